package app.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LanguageOrderTest {

    @Test
    public void eachMenuItemLoadsTheLanguageItNamesInAnyPropertyOrder() throws Exception {
        // Language blocks 1, 2, 0, 3, 4, 5: German first, then French and English.
        String manifest = new String(Files.readAllBytes(new File("src/main/midlet/MANIFEST.MF").toPath()), "UTF-8");
        File properties = new File("target/language-order.jad");
        Files.write(properties.toPath(), manifest.replace("Kaolink-Language: 012345", "Kaolink-Language: 120345").getBytes("UTF-8"));
        GameView game = Phone.start(properties.getPath());
        Phone.leaveTitle();
        Phone.inMenu(22);
        assertEquals("Deutsch", GameView.substitutions[0].toString());
        Phone.press(Phone.SELECT);
        Phone.inMenu(3);
        assertEquals("Einzelrennen", game.textTable[16].toString());
        // A race drops the texts; back in the main menu they are read again in the same language.
        Phone.choose(0);
        Phone.inMenu(6);
        Phone.press(Phone.SELECT);
        Phone.inScene(0);
        Phone.press(Phone.SOFT2);
        Phone.inScene(23);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        Phone.inMenu(3);
        assertEquals("Einzelrennen", game.textTable[16].toString());
    }
}
