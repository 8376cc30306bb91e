package app.main;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs MainMidlet in MicroEmulator's headless mode in the test's JVM (one MIDlet per JVM) and
 * presses its keys with the codes the device profile sends.
 */
public class Phone {

    public static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, SOFT1 = -1, SOFT2 = -4, SELECT = -26;

    public interface Condition {
        boolean holds();
    }

    public static MainMidlet midlet;
    public static GameView game;

    public static GameView start() {
        return start("src/main/midlet/MANIFEST.MF");
    }

    /** Starts the MIDlet with the MIDlet properties of the given file. */
    public static GameView start(String properties) {
        Headless.main(new String[] {"--rms", "memory", "--device", "phone/device.xml", "--usesystemclassloader",
                "--propertiesjad", properties, "app.main.MainMidlet"});
        midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameCanvas;
        return game;
    }

    public static void await(String what, Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (scene " + game.scene + ")");
            }
            sleep(10);
        }
    }

    /** Waits until a menu scene has slid in and reads keys. */
    public static void inMenu(final int scene) {
        await("menu " + scene, new Condition() {
            public boolean holds() {
                return game.scene == scene && game.sceneRequest == scene && game.sceneTarget == scene
                        && game.transitionMode == 1 && game.menuPhase == 1;
            }
        }, 10000);
    }

    public static void inScene(final int scene) {
        await("scene " + scene, new Condition() {
            public boolean holds() {
                return game.scene == scene && game.sceneRequest == scene && game.sceneTarget == scene;
            }
        }, 10000);
        sleep(200);
    }

    /** A press and its release, each held for more than one frame. */
    public static void press(int... keys) {
        for (int key : keys) {
            game.keyPressed(key);
            sleep(160);
            game.keyReleased(key);
            sleep(160);
        }
    }

    /** Waits for the title screen to take keys, and presses one. */
    public static void leaveTitle() {
        await("title", new Condition() {
            public boolean holds() {
                return game.phase == 3 && game.scene == 2 && game.sceneRequest == 2 && game.frameCount > 6;
            }
        }, 20000);
        press('5');
    }

    /** Moves the cursor of the current menu to an item and chooses it. */
    public static void choose(int item) {
        while (game.selectedIndex != item) {
            press(game.selectedIndex < item ? DOWN : UP);
        }
        press(SELECT);
    }

    /** From the start to the main menu, through the title and the language menu (English). */
    public static GameView toMainMenu() {
        start();
        leaveTitle();
        inMenu(22);
        press(SELECT);
        inMenu(3);
        return game;
    }

    /** From the start to the countdown of the first track. */
    public static GameView startFirstTrack() {
        toMainMenu();
        choose(0);
        inMenu(6);
        press(SELECT);
        inScene(0);
        return game;
    }

    /** Once the rider has rolled to a stop past the finish, a key leaves the race. */
    public static void leaveFinishedRace() {
        await("the rider to stop", new Condition() {
            public boolean holds() {
                return game.playerState[6] == 0;
            }
        }, 10000);
        press('5');
    }

    /**
     * Races the current track: throttle at the green light (the go-start), low gear below half the
     * top speed and high gear above it, steering back to the middle of the road, until the finish.
     */
    public static void raceToFinish(long millis) {
        await("countdown", new Condition() {
            public boolean holds() {
                return game.scene == 0 && game.frameNumber >= 37;
            }
        }, 10000);
        game.keyPressed(UP);
        press('5');
        long end = System.currentTimeMillis() + millis;
        int held = 0;
        while (!game.finished) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no finish; section " + game.stats[7] + " time left " + game.stats[4]);
            }
            // Low gear below half the top speed, high gear above it.
            int speed = game.playerState[6];
            boolean high = game.playerState[17] == 1;
            if ((game.playerState[9] & 64) == 0 && (high ? speed < game.maxSpeed / 2 - 256 : speed >= game.maxSpeed / 2 - 64)) {
                press('5');
            }
            int x = game.playerState[1];
            int want = x > 2048 ? LEFT : x < -2048 ? RIGHT : 0;
            if (want != held) {
                if (held != 0) {
                    game.keyReleased(held);
                }
                if (want != 0) {
                    game.keyPressed(want);
                }
                held = want;
            }
            sleep(20);
        }
        if (held != 0) {
            game.keyReleased(held);
        }
        game.keyReleased(UP);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
