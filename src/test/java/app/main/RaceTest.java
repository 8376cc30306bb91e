package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest {

    @Test
    public void firstTrackFromTheGreenLightToTheFinish() {
        final GameView game = Phone.toMainMenu();
        Phone.choose(0);
        Phone.inMenu(6);
        Phone.press(Phone.SELECT);
        Phone.inScene(0);
        int limit = game.stats[2];
        Phone.raceToFinish(90000);
        // The go-start at the green light, a checkpoint's time bonus, the finishing time.
        assertTrue(game.stats[10] > 36);
        assertTrue(game.stats[2] > limit);
        assertTrue(game.playerState[16] > 0);
        assertEquals(1, game.gameState);
        Phone.await("stop", new Phone.Condition() {
            public boolean holds() {
                return game.playerState[6] == 0;
            }
        }, 10000);
        // A time that does not rank among the track's five best goes back to the main menu.
        game.highScoreTimes[0] = new int[] {1, 2, 3, 4, 5};
        Phone.press('5');
        Phone.inMenu(3);
        assertEquals(5, game.selectedSlot);
    }
}
