/*
 * Walks the options menu: it picks the third language, turns vibration on and music off, and
 * checks bytes 4 to 6 of record S0. It then flips both flags in memory and returns to the title.
 * The title must read the stored values back, and it must keep the same MIDI player object.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void languageVibrationAndMusicAreStoredAndReadBack() {
        GameView game = Phone.toMainMenu();
        // Kept so the player seen after the title is shown again can be compared by identity.
        Player titleMusic = game.midiPlayer;
        Phone.choose(3);
        Phone.inMenu(16);
        Phone.choose(0);
        Phone.inMenu(22);
        Phone.choose(2);
        Phone.inMenu(16);
        assertEquals("Langue", game.textTable[39].toString());
        Phone.choose(1);
        Phone.inMenu(17);
        Phone.choose(1);
        Phone.inMenu(16);
        assertEquals(1, game.vibrateEnabled);
        Phone.choose(2);
        Phone.inMenu(18);
        Phone.choose(0);
        Phone.inMenu(16);
        byte[] settings = GameView.loadRecord("S0", 0);
        assertEquals(1, settings[4]);
        assertEquals(0, settings[5]);
        // Byte 4 is vibration, byte 5 music and byte 6 the language index, 2 for the third entry.
        assertEquals(2, settings[6]);
        // The title reads the settings back: with music off it plays nothing.
        Phone.press(Phone.SOFT2);
        Phone.inMenu(3);
        // These values are the opposite of the stored ones, so the checks after the title prove it
        // reloaded S0.
        game.musicOn = 1;
        game.vibrateEnabled = 0;
        Phone.press(Phone.SOFT2);
        Phone.inScene(2);
        assertEquals(0, game.musicOn);
        assertEquals(1, game.vibrateEnabled);
        assertSame(titleMusic, game.midiPlayer);
    }
}
