package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest {

    @Test
    public void firstTrackFromTheGreenLightToTheFinish() {
        GameView game = Phone.startFirstTrack();
        int limit = game.stats[2];
        Phone.raceToFinish(90000);
        // The go-start at the green light, a checkpoint's time bonus, the finishing time.
        assertTrue(game.stats[10] > 36);
        assertTrue(game.stats[2] > limit);
        assertTrue(game.playerState[16] > 0);
        assertEquals(1, game.gameState);
        // A time that does not rank among the track's five best goes back to the main menu.
        game.highScoreTimes[0] = new int[] {1, 2, 3, 4, 5};
        Phone.leaveFinishedRace();
        Phone.inMenu(3);
        assertEquals(5, game.selectedSlot);
    }
}
