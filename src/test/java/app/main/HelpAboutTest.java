/*
 * Opens the help menu with its two topics and picks the second one, whose text is taller than the
 * room below menuTop. Holding DOWN scrolls it. The test then backs out to the main menu, opens the
 * about screen and leaves it.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest {

    @Test
    public void helpTopicsAndAboutScrollAndGoBack() {
        GameView game = Phone.toMainMenu();
        Phone.choose(4);
        Phone.inMenu(14);
        assertEquals(2, game.itemCount);
        Phone.choose(1);
        Phone.inMenu(15);
        assertTrue(game.itemSize[1] > 160 - game.menuTop);
        // DOWN is held for 600 ms instead of tapped, so several frames see it down and menuScroll
        // goes below 0.
        game.keyPressed(Phone.DOWN);
        Phone.sleep(600);
        game.keyReleased(Phone.DOWN);
        assertTrue(game.menuScroll < 0);
        Phone.press(Phone.UP);
        Phone.press(Phone.SOFT2);
        Phone.inMenu(14);
        Phone.press(Phone.SOFT2);
        Phone.inMenu(3);
        Phone.choose(5);
        Phone.inMenu(4);
        Phone.press(Phone.SOFT2);
        Phone.inMenu(3);
    }
}
