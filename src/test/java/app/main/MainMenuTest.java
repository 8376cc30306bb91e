/*
 * Moves the cursor past both ends of the seven-item main menu, then opens the first entry and
 * backs out twice. The first SOFT2 returns to the main menu, the second goes to the title, and
 * leaving the title again lands back in the main menu.
 */
package app.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void cursorWrapsSelectOpensBackReturnsToTheTitle() {
        GameView game = Phone.toMainMenu();
        assertEquals(7, game.itemCount);
        assertEquals(0, game.selectedIndex);
        Phone.press(Phone.DOWN);
        assertEquals(1, game.selectedIndex);
        // Two UPs from index 1 pass 0 and wrap to 6. One DOWN from 6 wraps back to 0.
        Phone.press(Phone.UP, Phone.UP);
        assertEquals(6, game.selectedIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, game.selectedIndex);
        Phone.press(Phone.SELECT);
        Phone.inMenu(6);
        Phone.press(Phone.SOFT2);
        Phone.inMenu(3);
        Phone.press(Phone.SOFT2);
        Phone.inScene(2);
        // Reached from the main menu, the title goes back to it.
        Phone.leaveTitle();
        Phone.inMenu(3);
    }
}
