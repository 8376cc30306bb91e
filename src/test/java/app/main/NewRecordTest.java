package app.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewRecordTest {

    @Test
    public void aRankingTimeAsksForInitialsAndStoresTheTable() {
        GameView game = Phone.startFirstTrack();
        Phone.raceToFinish(90000);
        // A tie ranks after the equal times; the fifth row drops out.
        int time = game.playerState[16];
        game.highScoreTimes[0] = new int[] {time - 1, time, time, time + 1, time + 2};
        Phone.leaveFinishedRace();
        Phone.inMenu(8);
        assertEquals(3, game.selectedSlot);
        assertArrayEquals(new int[] {time - 1, time, time, time, time + 1}, game.highScoreTimes[0]);
        // Multi-tap: 2 twice is B, 3 moves on and is D; right moves on, up cycles A to B.
        Phone.press('2', '2', '3', Phone.RIGHT, Phone.UP);
        assertEquals("BDB", game.inputText.toString());
        Phone.press(Phone.SELECT);
        Phone.inMenu(19);
        assertEquals("BDB", new String(game.highScoreInitials[0][3]));
        byte[] table = GameView.loadRecord("S1", 0);
        assertEquals(647, GameView.readInt(table, 0));
        assertEquals(time, GameView.readInt(table, 7 + 4 * 3));
        assertEquals("BDB", new String(table, 327 + 3 * 3, 3));
    }
}
