/*
 * Fills table 0 with five times and saves them, then browses the high-score menu. Table 0 shows
 * six items and scrolls while DOWN is held. RIGHT moves to table 1, which has one item. LEFT twice
 * wraps from 1 past 0 to 15, the last of sixteen tables, whose heading names a championship.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoresTest {

    @Test
    public void sixteenTablesSwitchLeftRightAndScroll() {
        GameView game = Phone.toMainMenu();
        for (int k = 0; k < 5; k++) {
            // Times 1000 to 1004, all with initials ABC, so each of the five rows is filled before
            // saveHighScores writes them.
            game.highScoreTimes[0][k] = 1000 + k;
            game.highScoreInitials[0][k] = "ABC".toCharArray();
        }
        game.saveHighScores();
        Phone.choose(2);
        Phone.inMenu(19);
        assertEquals(0, game.selectedIndex);
        assertEquals(6, game.itemCount);
        game.keyPressed(Phone.DOWN);
        Phone.sleep(500);
        assertTrue(game.menuScroll < 0);
        game.keyReleased(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.inMenu(19);
        assertEquals(1, game.selectedIndex);
        // Table 1 was never filled, and it lists a single item instead of six.
        assertEquals(1, game.itemCount);
        Phone.press(Phone.LEFT);
        Phone.inMenu(19);
        Phone.press(Phone.LEFT);
        Phone.inMenu(19);
        assertEquals(15, game.selectedIndex);
        assertEquals("Championship :@Lagoon Cup", GameView.substitutions[0].toString());
        Phone.press(Phone.SOFT2);
        Phone.inMenu(3);
    }
}
