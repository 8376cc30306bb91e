/*
 * After the title, picks the second entry of the language menu. It checks that menu and interface
 * texts come back in German. It checks that record S0 keeps the choice in byte 6 behind marker 7
 * in its first int. Finally, the options' language item must reopen the menu with that entry
 * selected.
 */
package app.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void choosingDeutschReloadsEveryTextAndStoresTheChoice() {
        GameView game = Phone.start();
        Phone.leaveTitle();
        Phone.inMenu(22);
        assertEquals(6, game.itemCount);
        // The six names are read from the substitutions buffers, one per menu item.
        assertEquals("English Deutsch Français Español Italiano Português", names());
        Phone.choose(1);
        Phone.inMenu(3);
        assertEquals("Einzelrennen", game.textTable[16].toString());
        assertEquals("Zurück", game.uiTexts[8].toString());
        byte[] settings = GameView.loadRecord("S0", 0);
        assertEquals(7, GameView.readInt(settings, 0));
        assertEquals(1, settings[6]);
        // The options' language item opens the same menu with the stored language selected.
        Phone.choose(3);
        Phone.inMenu(16);
        Phone.choose(0);
        Phone.inMenu(22);
        assertEquals(1, game.selectedIndex);
    }

    private static String names() {
        StringBuffer all = new StringBuffer();
        // Joins the six names with single spaces and puts no space before the first.
        for (int k = 0; k < 6; k++) {
            all.append(k == 0 ? "" : " ").append(GameView.substitutions[k]);
        }
        return all.toString();
    }
}
