/*
 * Selecting the last main-menu item, reached by wrapping UP from the first, must end the MIDlet.
 * Within five seconds the host stops returning it as current, and its state reads 0.
 */
package app.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void lastMainMenuItemEndsTheMidlet() {
        Phone.toMainMenu();
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        Phone.await("the host to take the MIDlet back", new Phone.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != Phone.midlet;
            }
        }, 5000);
        assertEquals(0, Phone.midlet.state);
    }
}
