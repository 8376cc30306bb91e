/*
 * Starts the MIDlet and checks that loading ends on the title scene after ten load ticks, coming
 * from scene 1. It then waits up to five seconds for the title music to reach STARTED. It checks
 * the frame counts of two stages before the title gives way to the language menu.
 */
package app.main;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadingBarSplashAndTitleWithMusicThenTheLanguageMenu() {
        final GameView game = Phone.start();
        Phone.inScene(2);
        assertEquals(3, game.phase);
        assertEquals(10, game.loadTicks);
        assertEquals(1, game.prevScene);
        Phone.await("the title music", new Phone.Condition() {
            public boolean holds() {
                return game.midiPlayer.getState() == Player.STARTED;
            }
        }, 5000);
        // The digits' stage and the start stage, read from the frame table.
        assertEquals(16, game.spriteWidths[game.stageSlots[5]].length);
        assertEquals(3, game.spriteWidths[game.stageSlots[7]].length);
        Phone.leaveTitle();
        Phone.inMenu(22);
    }
}
