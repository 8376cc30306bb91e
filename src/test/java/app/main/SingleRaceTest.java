/*
 * In the track menu, LEFT from track 0 wraps to 11, and four RIGHTs reach 3. Selecting locked
 * track 3 with vibration on makes it blink and vibrate but stays in the menu, while track 2 starts
 * a race.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SingleRaceTest {

    @Test
    public void lockedTracksShakeAndVibrateOpenTracksStart() {
        GameView game = Phone.toMainMenu();
        game.vibrateEnabled = 1;
        Phone.choose(0);
        Phone.inMenu(6);
        assertEquals(0, game.selectedIndex);
        Phone.press(Phone.LEFT);
        assertEquals(11, game.selectedIndex);
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(3, game.selectedIndex);
        // SELECT is held by hand so the blink and the vibration can be seen before release.
        game.keyPressed(Phone.SELECT);
        Phone.sleep(160);
        assertTrue(game.blinkCounter > 0);
        assertEquals(1, game.vibrating);
        game.keyReleased(Phone.SELECT);
        Phone.sleep(400);
        assertEquals(6, game.scene);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SELECT);
        Phone.inScene(0);
        assertEquals(2, game.currentLevel);
        // levelParams[46] repeats the chosen track index, 2.
        assertEquals(2, game.levelParams[46]);
    }
}
