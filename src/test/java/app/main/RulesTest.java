/*
 * Checks low-level GameView rules inside one MIDlet, brought to the main menu once for the whole
 * class. It covers little-endian int packing, saving and loading records, and the marker ints that
 * make each store count in readSaveFlags. It also covers the key queue and key-to-bit mapping and
 * the line counts of wrapped text. The last test moves the shared game through menus, so it relies
 * on the main menu still being shown.
 */
package app.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, in the running MIDlet (its record stores, fonts and menus). */
public class RulesTest {

    /**
     * One running game shared by every test. Phone starts it with memory record stores, so records
     * written here last only for this run.
     */
    static GameView game;

    @BeforeClass
    public static void start() {
        game = Phone.toMainMenu();
    }

    @Test
    public void intsAreLittleEndianAndKeepTheirSign() {
        byte[] bs = new byte[8];
        // writeInt returns 4, the number of bytes it wrote.
        assertEquals(4, GameView.writeInt(-123456, bs, 0));
        assertEquals(-123456, GameView.readInt(bs, 0));
        GameView.writeInt(647, bs, 4);
        // 647 is 2 * 256 + 135, and 135 as a signed byte is -121. The low byte comes first:
        // little-endian.
        assertArrayEquals(new byte[] {-121, 2, 0, 0}, new byte[] {bs[4], bs[5], bs[6], bs[7]});
        // Four 0xFF bytes read back as -1, so the sign of the top byte carries into the int.
        assertEquals(-1, GameView.readInt(new byte[] {-1, -1, -1, -1}, 0));
    }

    @Test
    public void recordsArePaddedReplacedAndMissingOnesReadAsNull() {
        // saveRecord returns the length it stored, here 3.
        assertEquals(3, GameView.saveRecord("T", 2, 3, new byte[] {1, 2, 3}));
        assertArrayEquals(new byte[] {1, 2, 3}, GameView.loadRecord("T", 2));
        // A length of 2 with three bytes given stores only the first two. Record 2 is replaced,
        // not added to.
        assertEquals(2, GameView.saveRecord("T", 2, 2, new byte[] {9, 9, 9}));
        assertArrayEquals(new byte[] {9, 9}, GameView.loadRecord("T", 2));
        // Record 3 was never written and store none does not exist; both load as null.
        assertNull(GameView.loadRecord("T", 3));
        assertNull(GameView.loadRecord("none", 0));
    }

    @Test
    public void eachStoreCountsOnlyWithItsMarker() {
        byte[] table = new byte[647];
        // 646 is not S1's marker, so readSaveFlags leaves bit 2 off and loadHighScores leaves the
        // table row at -1.
        GameView.writeInt(646, table, 0);
        GameView.saveRecord("S1", 0, 647, table);
        game.saveProgress();
        game.saveSettings();
        assertEquals(1 | 4, game.readSaveFlags());
        game.loadHighScores();
        assertEquals(-1, game.highScoreTimes[3][2]);
        GameView.writeInt(647, table, 0);
        // Offset 7 + 4*2 + 3*20 = 75. After the 7-byte head, each table takes five 4-byte times,
        // 20 bytes, so this is table 3, row 2.
        GameView.writeInt(1234, table, 7 + 4 * 2 + 3 * 20);
        GameView.saveRecord("S1", 0, 647, table);
        // With marker 647 in place, S1 adds bit 2 to the flags of progress (1) and settings (4).
        assertEquals(1 | 2 | 4, game.readSaveFlags());
        game.loadHighScores();
        assertEquals(1234, game.highScoreTimes[3][2]);
    }

    @Test
    public void aTapBetweenTwoFramesIsSeenPressedThenReleased() {
        // A separate GameView whose key queue the test steps by hand, with 16-slot rings given
        // before resetInput.
        GameView ring = new GameView(Phone.midlet);
        ring.keyQueueDown = new int[16];
        ring.keyQueueUp = new int[16];
        ring.resetInput();
        ring.keyPressed(Phone.UP);
        ring.keyReleased(Phone.UP);
        // Press and release both arrive before updateKeyEdges, yet the tap is not lost.
        // pressedKeys is still 0 here. Two advances later newlyPressed holds bit 4, UP's bit, and
        // one more advance leaves nothing pressed.
        ring.updateKeyEdges();
        assertEquals(0, ring.pressedKeys);
        ring.advanceKeyQueue();
        ring.advanceKeyQueue();
        assertEquals(4, ring.newlyPressed);
        ring.advanceKeyQueue();
        assertEquals(0, ring.pressedKeys);
        // Digits give eight-way input, 5 and * select, 0 is its own key, # goes back.
        int[][] keys = {{'1', 5}, {'2', 4}, {'3', 6}, {'4', 1}, {'5', 16}, {'6', 2}, {'7', 9}, {'8', 8}, {'9', 10},
            {'0', 32}, {'*', 48}, {'#', 128}, {Phone.SELECT, 80}};
        // Each key sets its bits on press and clears them on release. Diagonals are sums, for
        // example 1 gives 4 + 1. * and SELECT add 32 or 64 to the 16 of 5.
        for (int[] key : keys) {
            ring.keyPressed(key[0]);
            assertEquals(key[1], ring.keyState);
            ring.keyReleased(key[0]);
            assertEquals(0, ring.keyState);
        }
        // The left soft key selects in menus and pauses a race.
        ring.scene = 3;
        ring.keyPressed(Phone.SOFT1);
        assertEquals(16, ring.keyState);
        ring.keyReleased(Phone.SOFT1);
        ring.scene = 0;
        ring.keyPressed(Phone.SOFT1);
        assertEquals(128, ring.keyState);
    }

    @Test
    public void wrappedTextBreaksAtTheMarkAndAtTheWidthAndSubstitutes() {
        Font font = Font.getFont(0, 0, 8);
        // The result is 12 per line: @ forces a break, so two lines give 24.
        assertEquals(24, GameView.drawWrappedText(new StringBuffer("one@two"), null, 66, 0, 17, 0, 0, 8, 12, 122, -1, 0, 0));
        int narrow = font.stringWidth("aaa bbb") + 1;
        // narrow fits aaa bbb with one pixel to spare, so ccc wraps onto a second line.
        assertEquals(24, GameView.drawWrappedText(new StringBuffer("aaa bbb ccc"), null, 66, 0, 17, 0, 0, 8, 12, narrow, -1, 0, 0));
        StringBuffer[] substitutions = GameView.substitutions;
        // &1 becomes the first substitution. maxTextWidth then measures the replaced text, and the
        // shared array is restored for later tests.
        GameView.substitutions = new StringBuffer[] {new StringBuffer("1/3")};
        assertEquals(12, GameView.drawWrappedText(new StringBuffer("Race &1"), null, 66, 0, 17, 0, 0, 8, 12, 122, -1, 0, 0));
        assertEquals(font.stringWidth("Race 1/3"), GameView.maxTextWidth);
        GameView.substitutions = substitutions;
    }

    @Test
    public void theFourthChampionshipEndsWithThePicture() {
        Phone.choose(1);
        Phone.inMenu(10);
        Phone.press(Phone.SELECT);
        Phone.inMenu(11);
        // Instead of racing, the test sets the state of a won fourth championship and jumps
        // sceneTarget straight to 12.
        game.unlockMask = 0xfff;
        game.unlockedLevel = 4;
        game.championship = 4;
        game.sceneTarget = 12;
        Phone.inMenu(12);
        Phone.press(Phone.SELECT);
        Phone.inScene(13);
        // After the ending, the championship counter is back to 0 while the unlocks stay. Byte 4
        // of S2 is stored as 0.
        assertEquals(0, game.championship);
        assertEquals(4, game.unlockedLevel);
        assertEquals(0xfff, game.unlockMask);
        assertEquals(0, GameView.loadRecord("S2", 0)[4]);
        Phone.press('5');
        Phone.inMenu(3);
    }
}
