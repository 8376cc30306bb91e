/*
 * Plays a whole championship on the emulated phone: three races in a row. After the first race it
 * checks the progress stored in record S2. After the third it checks the summed time and the
 * unlock state, in memory and in S2. The race helper selects the next track, checks its index,
 * drives it to the finish and leaves it.
 */
package app.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChampionshipTest {

    @Test
    public void threeRacesStoredProgressTotalAndUnlocks() {
        GameView game = Phone.toMainMenu();
        Phone.choose(1);
        Phone.inMenu(10);
        assertEquals(1, game.itemCount);
        Phone.press(Phone.SELECT);
        Phone.inMenu(11);
        race(game, 0);
        Phone.inMenu(11);
        // Back in the main menu the progress is read from S2, as after a restart: continue.
        Phone.press(Phone.SOFT2);
        Phone.inMenu(3);
        byte[] progress = GameView.loadRecord("S2", 0);
        assertEquals(1, progress[4]);
        assertEquals(1, progress[5]);
        Phone.choose(1);
        Phone.inMenu(9);
        Phone.choose(1);
        Phone.inMenu(11);
        // Reading the stored progress back puts the championship on its second race, index 1.
        assertEquals(1, game.championshipRace);
        race(game, 1);
        Phone.inMenu(11);
        race(game, 2);
        Phone.inMenu(8);
        // The championship's result is the sum of the three race times. It must become the best
        // entry of high-score table 12.
        int total = game.partialTimes[0] + game.partialTimes[1] + game.partialTimes[2];
        assertEquals(total, game.highScoreTimes[12][0]);
        Phone.press(Phone.SELECT);
        Phone.inMenu(12);
        Phone.press(Phone.SELECT);
        Phone.inMenu(11);
        assertEquals(2, game.championship);
        assertEquals(2, game.unlockedLevel);
        assertEquals(63, game.unlockMask);
        progress = GameView.loadRecord("S2", 0);
        // Offset 10 of the progress record holds the unlock mask as a little-endian int, and byte
        // 14 holds the championship number.
        assertEquals(63, GameView.readInt(progress, 10));
        assertEquals(2, progress[14]);
    }

    private static void race(GameView game, int track) {
        Phone.press(Phone.SELECT);
        Phone.inScene(0);
        assertEquals(track, game.currentLevel);
        // Gives each track 90 seconds of real time before raceToFinish fails.
        Phone.raceToFinish(90000);
        Phone.leaveFinishedRace();
    }
}
