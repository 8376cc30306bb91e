/*
 * Drives the pause scene 23 during a race. The test pauses and resumes, then hides and shows the
 * canvas, which pauses the race by itself. Restarting from there winds frameNumber back. Setting
 * stats[2] to 1 forces a time-out that leads through the time-over item to the restart/quit list,
 * and quitting returns to the main menu.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    @Test
    public void pauseResumeRestartAndTimeOverQuit() {
        final GameView game = Phone.startFirstTrack();
        Phone.await("the race", new Phone.Condition() {
            public boolean holds() {
                // Waits until past frame 45 so the race is under way before SOFT2 pauses it.
                return game.scene == 0 && game.frameNumber > 45;
            }
        }, 10000);
        Phone.press(Phone.SOFT2);
        Phone.inScene(23);
        assertEquals(0, game.selectedIndex);
        Phone.press(Phone.SELECT);
        Phone.inScene(0);
        // The phone hides the game: the race pauses; restart begins the countdown anew.
        game.hideNotify();
        game.showNotify();
        Phone.inScene(23);
        int frame = game.frameNumber;
        Phone.press(Phone.DOWN, Phone.SELECT);
        Phone.inScene(0);
        // A lower frame number than before the restart shows the race began again from its
        // countdown.
        assertTrue(game.frameNumber < frame);
        // The time runs out: the time-over item, then the restart / quit list.
        game.stats[2] = 1;
        Phone.inScene(23);
        assertEquals(1, game.stats[0]);
        Phone.press(Phone.SELECT);
        Phone.await("restart or quit", new Phone.Condition() {
            public boolean holds() {
                // quitRequest 1 marks the restart/quit list after the time-over item.
                return game.scene == 23 && game.quitRequest == 1;
            }
        }, 5000);
        Phone.sleep(200);
        // DOWN moves to the second item of that list, which leads to the main menu.
        Phone.press(Phone.DOWN, Phone.SELECT);
        Phone.inMenu(3);
    }
}
