package app.main;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Two threads touch this object: run() drives renderFrame on its own thread, while keyPressed,
 * keyReleased, showNotify and hideNotify arrive as platform callbacks; only the key ring methods
 * are synchronized.
 */
public class GameView extends GameCanvas implements Runnable {
    /**
     * Loading progress bits: bit 1 is set once every audio step has run and bit 2 once every stage
     * step has run. renderFrame treats the value 3 as loading finished and moves on to scene
     * handling.
     */
    public int phase = 0;
    /**
     * Counts loading steps done, audio and stage alike; the progress bar scales it against
     * stageCount() + audioStageCount().
     */
    public int loadTicks = 0;
    public int progress = 0;
    /**
     * Frames since the current scene began. Code that wants first-frame setup on the next frame
     * sets it to -1, because renderFrame increments it before any scene code runs. resetInput also
     * uses it as a loop counter and leaves it at 16.
     */
    public int frameCount = 0;
    public static Graphics gfx;
    public static Graphics gfxAlt;
    public int audioIndex = 0;
    /**
     * Byte length of each audio resource, indexed by the number in the resource's name; loadMidi
     * reads exactly this many bytes.
     */
    public int[] audioLengths = {1513};
    /**
     * Indexed by musicOn: entry 0 makes playMidi return without playing, and entry 1 is multiplied
     * by 99 before it reaches VolumeControl.setLevel.
     */
    public static final int[] volumeLevels = {0, 99};
    public Player midiPlayer;
    public ByteArrayInputStream[] midiStreams;
    public byte[][] midiData;
    /**
     * Slot of the tune last started, or -1 when none is known to be playing; setVolume does
     * nothing while it is -1.
     */
    public byte currentMidi;
    public int midiCount = 0;
    /**
     * 0 turns vibrateFor into a no-op; scene 17 writes 0 or 1 here from the menu selection, and
     * the value is saved in the settings record.
     */
    public int vibrateEnabled = 0;
    /**
     * Absolute time in milliseconds at which updateVibration stops the motor, compared against
     * System.currentTimeMillis().
     */
    public long vibrateUntil;
    /**
     * 1 from vibrateFor until updateVibration or stopVibrate clears it. Callers check it through
     * isVibrating() so that a new buzz does not restart one that is still running.
     */
    public int vibrating = 0;
    public static Font font;
    public static int maxTextWidth;
    /**
     * Texts spliced into drawWrappedText output by &n tokens, where &1 reads entry 0. Scenes fill
     * the entries they need right before building the item that embeds them.
     */
    public static StringBuffer[] substitutions;
    /**
     * Ring read index, advanced by advanceKeyQueue only while it trails keyTail.
     */
    public int keyHead;
    /**
     * Ring write index, advanced by every setKeyDown and setKeyUp call and wrapped to 0-15.
     */
    public int keyTail;
    /**
     * Live mask of the keys held now, changed at once by the event callbacks; the race reads it
     * directly through updateKeyEdges.
     */
    public int keyState;
    /**
     * Held-key mask rebuilt one queued event at a time by advanceKeyQueue. Menu scenes use it, so
     * a tap that is pressed and released between two frames still shows up for one frame.
     */
    public int keyStateAcc;
    /**
     * Ring slots of key bits pressed and released, 16 each, allocated in initGame and zeroed as
     * advanceKeyQueue consumes them.
     */
    public int[] keyQueueDown;
    public int[] keyQueueUp;
    /**
     * Key bits seen this frame. Bit 1 is left, 2 right, 4 up, 8 down, 16 select (number 5, fire or
     * a game key), 32 from 0 or star, 64 only from fire, and 128 back. Diagonal number keys set
     * two direction bits at once; for example, 7 gives 1 | 8 = 9.
     */
    public int pressedKeys;
    public int prevKeys;
    /**
     * Bits set this frame that were clear the frame before, i.e. fresh presses. Menus and toggles
     * react to this rather than to pressedKeys, so holding a key acts once.
     */
    public int newlyPressed;
    public int lastKey;
    public int lastKeyTime;
    /**
     * Count of consecutive presses of the same key code; updateTextInput uses it to cycle through
     * the letters on one number key.
     */
    public int keyRepeat;
    public int pendingKeys = 0;
    /**
     * Names of the six languages, read from the block after the six text tables in Data.dat and
     * offered through substitutions in the language menu.
     */
    public StringBuffer[] languageStrings;
    /**
     * All 75 texts of the active language. They are released while racing and reloaded on the
     * first frame of the next menu scene.
     */
    public StringBuffer[] textTable;
    /**
     * The first 11 texts, kept in a separate array so they survive releaseTextTables; hints and
     * the pause list read them during a race.
     */
    public StringBuffer[] uiTexts;
    /**
     * Indexed by stage number: the slot (0-7) whose tables hold that stage's frames, or -1 when
     * the stage is not loaded.
     */
    public byte[] stageSlots;
    /**
     * Per slot, then per frame: the frame's left edge in the stage's sheet image. The six tables
     * here share the same slot-then-frame indexing.
     */
    public short[][] spriteOffsetX;
    public short[][] spriteOffsetY;
    /**
     * Frame width in pixels in the low 15 bits; bit 15 tells drawSprite to mirror the frame.
     */
    public short[][] spriteWidths;
    public short[][] spriteHeights;
    /**
     * Anchor offsets subtracted from the draw position, so the x, y passed to drawSprite mark the
     * frame's anchor rather than its corner.
     */
    public short[][] spriteAnchorX;
    public short[][] spriteAnchorY;
    /**
     * Sheet image per slot; a null entry marks the slot as free for acquireStageSlot.
     */
    public Image[] stageImages;
    /**
     * Software clip rectangle that drawSprite applies to every frame, separate from the Graphics
     * clip. drawObject and drawPlayer narrow it to hide objects behind a hill crest or sunk below
     * ground.
     */
    public int clipLeft;
    public int clipTop;
    public int clipWidth;
    public int clipHeight;
    /**
     * Next stage number that loadStageStep will visit during loading.
     */
    public int loadIndex = 0;
    public int initialScene = 1;
    /**
     * Road width in world units for the current level, read from its record; road rows are
     * projected at viewWidth * 16 / (depth + 16) pixels.
     */
    public int viewWidth;
    /**
     * Set each frame to 54 minus the hill height under the camera, so that a column level with the
     * camera's ground projects with the base value 54.
     */
    public int horizonBase;
    /**
     * Scratch value: the projected height of the current column during road projection, and the
     * divisor during row interpolation.
     */
    public int slopeY;
    /**
     * Highest screen row (smallest y) the road reached this frame. It starts at 177, one row past
     * the screen; rows above it show sky or background.
     */
    public int minScreenY;
    /**
     * Depth column of the first crest, where the road's screen y stops rising. Objects further
     * than this are clipped at minLineY so that the hill hides them.
     */
    public int peakIndex;
    // Per section of the ring: its curve, roadside kind and hill type (hillProfile is scaled by it).
    public byte[] curves;
    public byte[] terrainTypes;
    public byte[] hillProfile;
    public byte[] sectionTypes;
    /**
     * Screen row of that first crest.
     */
    public int minLineY;
    /**
     * Running minimum of screen y during projection. It is set to -10000 once the road turns back
     * down, which freezes minLineY and peakIndex at the first crest.
     */
    public int lastMinY;
    /**
     * Per screen row 0-176: the road's left pixel, its width in pixels, and the world column it
     * shows. Rows still at width 0 after projection are filled by interpolation.
     */
    public int[] scanX;
    public int[] scanWidth;
    public int[] scanDepth;
    /**
     * Columns left before the camera's section ends. A curve's bend accumulates with the camera
     * section's curve up to this point and with the next section's curve beyond it.
     */
    public int flatDistance;
    /**
     * Sideways slope reached at that section boundary (flatDistance times the current curve),
     * continued linearly past it.
     */
    public int slopeStep;
    /**
     * Accumulated sideways offset at the boundary, (flatDistance + 1) * flatDistance * curve / 2,
     * so the arc beyond the boundary starts where the near part ended.
     */
    public int slopeBase;
    /**
     * Screen rows covered by the start or finish strip, start inclusive and end exclusive; both
     * stay at 176 when the strip is off screen.
     */
    public int clipStartLine;
    public int clipEndLine;
    /**
     * Row ranges of the first and second rough-zone spans in view. Starts of 176 and ends of -1
     * leave a drawing loop with no rows.
     */
    public int lowerStart;
    public int lowerEnd;
    public int upperStart;
    public int upperEnd;
    /**
     * Track played next: 0-11 select a level record, while 12-15 only index the high-score tables
     * for championship totals.
     */
    public int currentLevel = 1;
    public int idleTicks = 0;
    // 0 in a single race, else the championship (1-4) being raced; currentLevel is its track.
    public int championship = 0;
    /**
     * Frames since the race started. The countdown runs while this is below 42, and updatePlayer
     * waits until it passes 36.
     */
    public int frameNumber;
    /**
     * 0 while racing and 1 after crossing the finish. updatePlayer receives it as its no-input
     * argument, so the player coasts to a halt.
     */
    public int gameState;
    public int finishCount;
    /**
     * Camera's sideways position, in the same 8.8 units as playerState[1]; each frame it moves a
     * quarter of the way to the player.
     */
    public int cameraX;
    /**
     * Camera position on the ring: bits 16 and up pick the section, bits 8-15 the column and bits
     * 0-7 the fraction. It is kept three columns behind the player.
     */
    public int cameraScroll;
    public int dropTicks;
    public int lastSpeed;
    public int floorY;
    /**
     * Camera travel that never wraps, so scenery stretches keep getting new seeds lap after lap.
     */
    public int worldOffset;
    /**
     * parallaxX is the background scroll in 8.8 pixels, wrapped to 0-32767 (0-127 pixels);
     * parallaxOffset and parallaxPrev hold its values from one and two frames before, for bands
     * that lag.
     */
    public int parallaxPrev = 0;
    public int parallaxOffset = 0;
    public int parallaxX = 0;
    /**
     * Seed for decorRandom, redrawn every other frame, so ground sparkle and rough-zone dots
     * change at half the frame rate.
     */
    public int noiseSeed = 0;
    /**
     * Reseeded from world positions before each use, so scenery placement and per-row jitter come
     * out the same every frame.
     */
    public Random visualRandom;
    /**
     * Per-frame noise source, reseeded from noiseSeed at the start of ground drawing.
     */
    public Random decorRandom;
    /**
     * Vertical offset of the time display on the results screen.
     */
    public int baseY;
    /**
     * Background group 0-3 while startLevel reads the level. It is then replaced by (group + 1) <<
     * 16, the packed id of frame 0 of stage group + 1, which renderFrame draws as the background.
     */
    public int biome;
    public int skyColor;
    public int[] playerState;
    /**
     * Eight roadside scenery slots rebuilt every frame by drawWorld: two for each 30-column
     * stretch, even slots on the right of the road and odd ones on the left.
     */
    public int[] objectX;
    public int[] objectY;
    public int[] objectSprite;
    /**
     * Track objects, two ints each: the world column, then a packed word with the signed sideways
     * offset in bits 24-31, the kind in bits 16-23, a height in bits 8-15 and a span length in
     * bits 0-7. Each ring section owns 32 ints (16 objects) in ascending column order.
     */
    public int[] spawnList;
    /**
     * Per object: the frame from which it is live. 0 makes it live at once, and Integer.MAX_VALUE
     * marks an unused filler entry.
     */
    public int[] spawnTimers;
    /**
     * Top speed: 64 for each leading nonzero entry of stepTable, so speed >> 6 stays a valid table
     * index below it.
     */
    public int maxSpeed;
    /**
     * Speed gain per frame, indexed by speed >> 6; a 0 entry ends the usable range.
     */
    public int[] stepTable;
    /**
     * [0] is the sideways impulse per steering frame and [1] the cap on sideways velocity.
     */
    public int[] accelLimits;
    public boolean finished;
    /**
     * Seeded from each level's record, so a level's sections and objects come out the same on
     * every play.
     */
    public Random gameRandom;
    /**
     * Level settings: 0 race length in sections, 1-13 curve and section-type odds with their
     * limits and growth, 14-40 object odds, counts and growth, 41 a flag set after a ramp row,
     * 42/43 terrain codes inside and outside safe ranges, 44 the obstacle kind, 45 the background
     * group and 46 the level number.
     */
    public int[] levelParams;
    /**
     * Pairs of inclusive race-section numbers; sections inside a pair use terrain code
     * levelParams[42] and the rest use levelParams[43].
     */
    public int[] safeRanges;
    /**
     * Pairs of race-section number and time bonus. A bonus is zeroed once collected, so each
     * section pays out once.
     */
    public int[] checkpoints;
    /**
     * Race counters: 0 time-out flag, 1 frame at which the blink and banner flags end (0 arms it,
     * -1 idle), 2 time allowance, 3 last bonus shown, 4 time left, 5 is 73 on rough ground, 6 next
     * ring section to rebuild, 7 race section under the camera, 8 frame holding back acceleration,
     * 9 column of a warned obstacle, 10 frame the start-boost spray ends, 11 race ticks.
     */
    public int[] stats;
    /**
     * Ring section being built by generateSection; spawnIndex and spawnEnd below bound the free
     * part of its object range while the spawn helpers fill it.
     */
    public int sectionIndex = 0;
    /**
     * 1 when the section being built lies outside every safe range, which picks levelParams[43]
     * over [42].
     */
    public int safeSection = 0;
    public int spawnIndex = 0;
    public int spawnEnd = 0;
    /**
     * 0 or 1, an index into volumeLevels, saved in the settings record.
     */
    public int musicOn = 1;
    /**
     * 0 while the current menu is still building its item images, one per frame; 1 once they are
     * all built.
     */
    public byte menuPhase = 0;
    public byte languageIndex = 0;
    /**
     * Scene now showing: 0 race, 1 splash, 2 title, 3 main menu, 7 filing a race time, 8 initials
     * entry, 19 high scores, 23 pause; the other numbers are menus or text pages.
     */
    public byte scene = 1;
    /**
     * Scene seen by the previous renderFrame. A mismatch with scene marks a scene change, which
     * resets input and frameCount.
     */
    public byte sceneRequest = 0;
    /**
     * Scene to switch to once the exit slide of the current scene finishes.
     */
    public byte sceneTarget = 1;
    public byte prevScene;
    /**
     * Menu slide state: 0 items sliding in, 1 idle and accepting input, 2 items sliding out.
     */
    public byte transitionMode = 0;
    /**
     * Ticks since the current slide began; items reach their place after 10 ticks when sliding in
     * and leave after 5 ticks when sliding out.
     */
    public int animTicks = 0;
    public byte vibrateTicks;
    /**
     * ORed into the no-input argument of updatePlayer.
     */
    public byte flagBits = 0;
    public int slideOffset = 0;
    public int slideStep;
    public int slideRate;
    /**
     * Free-running counter whose low two bits wiggle the selection arrows by 0-3 pixels.
     */
    public int animPhase = 0;
    /**
     * Cursor row in the current menu, or -1 on text pages that scroll instead. The level and table
     * screens use it as the level or table number.
     */
    public int selectedIndex = 1;
    /**
     * Selection of the previous frame, compared with selectedIndex to spot a change.
     */
    public int lastSelected = 1;
    /**
     * Selection before the last change; the high-score scene draws its times from this table
     * index.
     */
    public int lastMenuIndex = 1;
    /**
     * Top edge of the menu item area, reset to 48 when a menu is entered from the splash, title or
     * race.
     */
    public int menuTop = 0;
    public int itemCount = 0;
    /**
     * Per item, two ints: rest x and rest y. drawMenuList reuses the first entries as row y
     * values.
     */
    public int[] itemX;
    /**
     * Per item: where drawMenuItem last drew it, used to place arrows and time digits next to it.
     */
    public int[] itemPos;
    public Image[] itemImages;
    /**
     * Per item: image width and height, both rounded up to a multiple of 8.
     */
    public int[] itemSize;
    /**
     * Per scene: the cursor row to restore when the scene is entered again; -1 marks a page with
     * no cursor.
     */
    public int[] savedSelection;
    /**
     * Side that items slide in from: 0 above, 1 below with each item 77 pixels further out, 2
     * left, 3 right.
     */
    public int layoutMode = 1;
    /**
     * Per item: the off-screen x, y it slides in from and out to.
     */
    public int[] itemTargetPos;
    /**
     * Current vertical scroll of the item list; each frame it eases half way toward menuScroll.
     */
    public int scrollY;
    public int menuScroll;
    /**
     * Frames left of shaking the locked-level picture after a refused selection.
     */
    public int blinkCounter = 0;
    /**
     * Character position being edited in inputText.
     */
    public int cursorPos;
    public StringBuffer inputText;
    /**
     * animTicks value when the current number key was first pressed; 15 ticks later the cursor
     * moves on by itself.
     */
    public int cursorStartTick;
    /**
     * Number key whose letters are being cycled, or 0 when none is.
     */
    public int lastInputKey;
    /**
     * Number of championships offered in the championship list, raised as championships are won.
     */
    public int unlockedLevel = 1;
    /**
     * Races finished in the current championship, 0-3.
     */
    public int championshipRace = 0;
    public int saveDirty = 0;
    /**
     * Bit n set means level n can be chosen in the level list; it starts at 7, i.e. levels 0-2.
     */
    public int unlockMask;
    /**
     * Rank 0-4 that the new time took in its table, or 5 when it made no table.
     */
    public int selectedSlot;
    public char[] playerInitials;
    /**
     * Per table (16) and rank (5): three initials and a time, with -1 marking an empty rank. Lower
     * times rank higher.
     */
    public char[][][] highScoreInitials;
    public int[][] highScoreTimes;
    /**
     * 0 hides the selection arrows that drawMenuItem draws.
     */
    public int menuVisible = 1;
    /**
     * 1 after the time ran out and the player confirmed, so the pause scene offers restart or
     * quit.
     */
    public int quitRequest = 0;
    /**
     * Finish time of each championship race, by race number 0-2, summed after the third race.
     */
    public int[] partialTimes;
    private MainMidlet midlet;
    /**
     * Set by showNotify and hideNotify; run() renders only once it is true, and no method of this
     * class clears it.
     */
    public boolean needsRedraw = false;
    /**
     * Tells the next renderFrame to clear the screen, reset input and pause a running race.
     */
    public boolean justShown = false;
    public StringBuffer hintTop = null;
    public StringBuffer hintBottom = null;
    /**
     * Minimum milliseconds between frames: 83 in a race, 66 in menus, and -1 while loading so that
     * loading steps run back to back.
     */
    public long frameDelayMs;
    public long lastPaintTime;
    public static Graphics liveGraphics;

    public int audioStageCount() {
        return 2;
    }

    /**
     * Runs one audio loading step per call and returns true after the last one. Step 0 allocates
     * one slot; step n loads the resource named "S" + (n - 1), retrying until it loads without an
     * exception.
     */
    public boolean loadAudioStep() {
        if (audioIndex != 0) {
            boolean loaded = false;
            while (!loaded) {
                try {
                    // A name without a leading slash resolves relative to this class's package.
                    InputStream resourceAsStream = this.getClass()
                            .getResourceAsStream(new StringBuffer().append("S").append(audioIndex - 1).toString());
                    loadMidi((byte) (audioIndex - 1), resourceAsStream, audioLengths[audioIndex - 1]);
                    resourceAsStream.close();
                    loaded = true;
                } catch (Exception e) {
                    loaded = false;
                }
            }
        } else {
            allocateMidi(2, 1);
        }
        audioIndex++;
        return audioIndex == audioStageCount();
    }

    public void allocateMidi(int slot, int count) {
        if (count <= 0) {
            return;
        }
        this.midiStreams = new ByteArrayInputStream[count];
        this.midiData = new byte[count][];
        this.midiCount = count;
        this.currentMidi = -1;
        for (int idx = 0; idx < this.midiCount; idx++) {
            this.midiStreams[idx] = null;
        }
    }

    /**
     * Loads a slot only once. The whole byte count is read, however many calls the stream takes,
     * and kept, so playMidi can rebuild the stream later.
     */
    public void loadMidi(byte slot, InputStream stream, int length) throws Exception {
        if (this.midiStreams[slot] == null) {
            byte[] data = new byte[length];
            new DataInputStream(stream).readFully(data, 0, length);
            this.midiData[slot] = data;
            this.midiStreams[slot] = new ByteArrayInputStream(data);
            // The player built here is left unrealized; playMidi closes it and builds its own
            // before starting playback.
            this.midiPlayer = Manager.createPlayer(this.midiStreams[slot], "audio/midi");
        }
    }

    public void playMidi(byte slot, int unused, int volume, int loops) {
        // A zero volume (music switched off) returns before touching the current player, so any
        // tune already playing keeps playing.
        if (volume == 0) {
            return;
        }
        if (slot > this.midiCount) {
            return;
        }
        try {
            // Each call closes the previous player first, so only one player holds the audio at a
            // time.
            if (this.midiPlayer != null) {
                this.midiPlayer.stop();
                this.midiPlayer.deallocate();
                this.midiPlayer.close();
            }
            // The stream is rebuilt from the kept bytes if it was dropped, then rewound to its
            // start, since the previous player may have read it to the end.
            if (this.midiStreams[slot] == null) {
                this.midiStreams[slot] = new ByteArrayInputStream(this.midiData[slot]);
            }
            this.midiStreams[slot].reset();
            this.midiPlayer = Manager.createPlayer(this.midiStreams[slot], "audio/midi");
            this.midiPlayer.realize();
            // realize() is followed by polling: the loop yields until the state reads REALIZED,
            // and the same is done for STARTED below.
            while (this.midiPlayer.getState() != Player.REALIZED) {
                Thread.yield();
            }
            // loops is passed straight through; the title scene asks for 1, a single play.
            this.midiPlayer.setLoopCount(loops);
            this.midiPlayer.start();
            while (this.midiPlayer.getState() != Player.STARTED) {
                Thread.yield();
            }
            this.currentMidi = slot;
            VolumeControl control = (VolumeControl) this.midiPlayer.getControl("VolumeControl");
            control.setMute(false);
            // volumeLevels[1] is 99, so the title scene passes 99 * 99 here.
            control.setLevel(volume * 99);
            return;
        } catch (Exception e) {
            // Any failure leaves currentMidi at -1, which makes later setVolume calls do nothing.
            this.currentMidi = -1;
        }
    }

    public void setVolume(int unused, int volume) {
        if (this.midiPlayer == null) {
            return;
        }
        if (this.currentMidi == -1) {
            return;
        }
        try {
            // Only a started player is adjusted; a volume of 0 also mutes it.
            if (this.midiPlayer.getState() == Player.STARTED) {
                VolumeControl control = (VolumeControl) this.midiPlayer.getControl("VolumeControl");
                if (volume == 0) {
                    control.setMute(true);
                } else {
                    control.setMute(false);
                }
                control.setLevel(volume);
            }
        } catch (Exception e) {}
    }

    /**
     * Only forgets the current slot; the player itself keeps its state.
     */
    public void resetMidi(int ignored) {
        this.currentMidi = -1;
    }

    /**
     * Starts the motor for ms milliseconds and records when it should end. It does nothing while
     * vibrateEnabled is 0, and any exception from the display is ignored.
     */
    public void vibrateFor(int ignored, long ms) {
        if (this.vibrateEnabled == 0) {
            return;
        }
        try {
            this.midlet.display.vibrate((int) ms);
        } catch (Exception e) {}
        // The end time is stored even when vibrate threw, so isVibrating still reports 1 for the
        // requested span.
        this.vibrateUntil = ms + System.currentTimeMillis();
        this.vibrating = 1;
    }

    public void stopVibrate() {
        this.vibrating = 0;
        try {
            this.midlet.display.vibrate(0);
        } catch (Exception e) {}
    }

    /**
     * Called at the end of each renderFrame; stops the motor once the recorded end time has
     * passed.
     */
    public void updateVibration() {
        if (this.vibrating == 1 && System.currentTimeMillis() > this.vibrateUntil) {
            stopVibrate();
        }
    }

    public int isVibrating() {
        return this.vibrating;
    }

    // Little-endian 32-bit value.
    public static int readInt(byte[] bs, int offset) {
        // Each of the low three bytes is turned from signed to 0-255 before being placed. Example:
        // bytes 0x87, 0x02, 0, 0 give b0 = -121 + 256 = 135 and low16 = 135 | 512 = 647, the
        // high-score marker.
        int b0 = bs[offset++];
        if (b0 < 0) b0 = 256 + b0;
        int b1 = bs[offset++];
        if (b1 < 0) b1 = 256 + b1;
        int low16 = b0 | (b1 << 8);
        int b2 = bs[offset++];
        if (b2 < 0) b2 = 256 + b2;
        // The top byte needs no fix: shifting it left 24 drops its sign-extended bits anyway.
        return low16 | (b2 << 16) | (bs[offset] << 24);
    }

    /**
     * Writes value least significant byte first and returns the offset just past the four bytes.
     */
    public static int writeInt(int value, byte[] bs, int offset) {
        bs[offset++] = (byte) (value & 0xff);
        bs[offset++] = (byte) ((value >> 8) & 0xff);
        bs[offset++] = (byte) ((value >> 16) & 0xff);
        bs[offset++] = (byte) ((value >> 24) & 0xff);
        return offset;
    }

    /**
     * Writes length bytes of data as record index + 1 of the named store, creating the store if
     * needed. Returns length on success, and -1 on any failure or when the store lacks room.
     */
    public static int saveRecord(String name, int index, int length, byte[] data) {
        // Record ids start at 1, so index 0 maps to record 1.
        index++;
        int result;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            // Empty records are added until record index exists, so setRecord always has a target.
            for (int numRecords = store.getNumRecords(); numRecords < index; numRecords++) {
                store.addRecord(null, 0, 0);
            }
            // The room check counts the free space plus the bytes the old record will give back.
            if (store.getSizeAvailable() + store.getRecordSize(index) < length) {
                store.closeRecordStore();
                return -1;
            }
            store.setRecord(index, data, 0, length);
            result = length;
            if (store != null) {
                store.closeRecordStore();
            }
            return result;
        } catch (Exception e) {
            result = -1;
            // A store left open by a failed call is closed, so its open count does not grow.
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e2) {
            }
        }
        return result;
    }

    /**
     * Returns record index + 1 of the named store, or null when the store is missing
     * (openRecordStore with false throws), the record is absent, or anything else fails.
     */
    public static byte[] loadRecord(String name, int index) {
        index++;
        byte[] record;
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            if (store.getNumRecords() < index) {
                store.closeRecordStore();
                return null;
            }
            record = store.getRecord(index);
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            record = null;
        }
        return record;
    }

    /**
     * Draws the text nine times, at every offset from -1 to 1 on both axes, in the current colour.
     * Drawing the text again on top in another colour leaves a one-pixel outline.
     */
    public static void drawOutlinedString(String text, Graphics graphics, int x, int y, int anchor) {
        for (int dx = -1; dx < 2; dx++) {
            for (int dy = -1; dy < 2; dy++) {
                graphics.drawString(text, x + dx, y + dy, anchor);
            }
        }
    }

    // "@" forces a line break, "&n" inserts substitutions[n - 1]; flag 2 centres the block vertically.
    public static int drawWrappedText(StringBuffer buffer, Graphics graphics, int x, int y, int anchor, int face, int style, int size, int lineHeight, int maxWidth, int color, int flags, int outlineColor) {
        String text = buffer.toString();
        // The font is kept in the static field so callers can measure with it afterwards; likewise
        // maxTextWidth holds the widest line once the call returns. A null graphics only measures.
        font = Font.getFont(face, style, size);
        if (graphics != null) {
            graphics.setFont(font);
        }
        // lineStart indexes the next unread character of text. consumed counts characters already
        // placed or dropped, so textLength - consumed is what remains.
        int lineStart = 0;
        int consumed = 0;
        int textLength = text.length();
        StringBuffer lineBuf = new StringBuffer();
        maxTextWidth = 0;
        int origY = y;
        // For centring, a first pass lays the text out from y = 0 without drawing (flag 2 blocks
        // drawing below) just to learn its height.
        if ((flags & 2) != 0) {
            y = 0;
        }
        while (consumed < textLength) {
            // A word runs up to and including the next space; with no space left, it runs to the
            // last character.
            int spaceIdx = text.indexOf(" ", lineStart);
            if (spaceIdx == -1) {
                spaceIdx = text.length() - 1;
            }
            String word = text.substring(lineStart, spaceIdx + 1);
            int atIdx = word.indexOf("@");
            // An '@' cuts the word before it and forces the line to end below; the '@' itself is
            // counted as consumed.
            if (atIdx != -1) {
                word = word.substring(0, atIdx);
                consumed++;
            } else if (word.indexOf("&") != -1) {
                int subNum = 0;
                int subLen;
                // Reads the decimal digits after '&', so "&12" selects
                // substitutions[11]. The spliced text replaces the token in place, and textLength
                // grows to match.
                for (subLen = 1; subLen < word.length(); subLen++) {
                    subNum = 10 * subNum + (word.charAt(subLen) - '0');
                }
                // The substitution entry must be filled by the caller before drawing, since its
                // toString() is read here.
                String subText = substitutions[subNum - 1].toString();
                text = new StringBuffer().append(text.substring(0, lineStart)).append(subText).append(text.substring(lineStart + subLen)).toString();
                consumed += subLen;
                textLength += subText.length();
                // The spliced text is not placed now; on the next passes the loop reads it as
                // ordinary words from lineStart.
                word = "";
            } else {
                lineStart += word.length();
            }
            // A line is flushed when the word would push it past maxWidth, when everything left is
            // already in the line, or when an '@' was met. Otherwise the word just joins the line
            // at the bottom of the loop.
            if (font.stringWidth(new StringBuffer().append(word).append(lineBuf.toString()).toString()) > maxWidth || consumed + lineBuf.length() >= textLength || atIdx != -1) {
                if (atIdx != -1) {
                    // After an '@', the part before it joins this line only if it still fits;
                    // lineStart then skips past the '@'.
                    if (font.stringWidth(new StringBuffer().append(word).append(lineBuf.toString()).toString()) < maxWidth) {
                        lineBuf.append(word);
                        lineStart += atIdx + 1;
                    }
                    word = "";
                }
                // Drawing and width tracking are skipped in the measuring pass of a centred block.
                if ((flags & 2) == 0) {
                    if (graphics != null) {
                        // Flag 1 draws the outline first, so the main colour lands on top.
                        if ((flags & 1) != 0) {
                            graphics.setColor(outlineColor);
                            drawOutlinedString(lineBuf.toString(), graphics, x, y, anchor);
                        }
                        graphics.setColor(color);
                        graphics.drawString(lineBuf.toString(), x, y, anchor);
                    }
                    int lineWidth = font.stringWidth(lineBuf.toString());
                    if (lineWidth > maxTextWidth) {
                        maxTextWidth = lineWidth;
                    }
                }
                consumed += lineBuf.length();
                lineBuf.setLength(0);
                // Every flushed line, drawn or not, moves y down by lineHeight, so the return
                // value is the y below the last line.
                y += lineHeight;
            }
            // A word that overflowed starts the next line.
            lineBuf.append(word);
        }
        if ((flags & 2) != 0) {
            // Second pass: starts half the measured height above the requested y, with flag 2
            // cleared so that it draws. Example: 3 lines at lineHeight 12 measure 36, so drawing
            // starts at y - 18.
            return drawWrappedText(buffer, graphics, x, origY - (y >> 1), anchor, face, style, size, lineHeight, maxWidth, color, flags ^ 2, outlineColor);
        }
        return y;
    }

    /**
     * Mirrors keyPressed's key-to-bit table exactly, so a release clears the same bits its press
     * set.
     */
    public void keyReleased(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            setKeyUp(5);
        } else if (keyCode == Canvas.KEY_NUM2) {
            setKeyUp(4);
        } else if (keyCode == Canvas.KEY_NUM3) {
            setKeyUp(6);
        } else if (keyCode == Canvas.KEY_NUM4) {
            setKeyUp(1);
        } else if (keyCode == Canvas.KEY_NUM5) {
            setKeyUp(16);
        } else if (keyCode == Canvas.KEY_NUM6) {
            setKeyUp(2);
        } else if (keyCode == Canvas.KEY_NUM7) {
            setKeyUp(9);
        } else if (keyCode == Canvas.KEY_NUM8) {
            setKeyUp(8);
        } else if (keyCode == Canvas.KEY_NUM9) {
            setKeyUp(10);
        } else if (keyCode == Canvas.KEY_NUM0) {
            setKeyUp(32);
        } else if (keyCode == -61) {
            // These negative device-specific codes map to bits 1, 2, 4 and 8, the same bits that
            // LEFT, RIGHT, UP and DOWN produce below.
            setKeyUp(1);
        } else if (keyCode == -62) {
            setKeyUp(2);
        } else if (keyCode == -59) {
            setKeyUp(4);
        } else if (keyCode == -60) {
            setKeyUp(8);
        } else if (keyCode == -1 && this.scene != 0) {
            // Code -1 means select (16) outside the race and back (128) during it; renderFrame
            // releases it by itself after each frame.
            setKeyUp(16);
        } else if (keyCode == -1 && this.scene == 0) {
            setKeyUp(128);
        } else if (keyCode == -4) {
            setKeyUp(128);
        } else if (keyCode == -11) {
            setKeyUp(16);
        } else if (keyCode == -12) {
            setKeyUp(128);
        } else if (keyCode == Canvas.KEY_POUND) {
            setKeyUp(128);
        } else if (keyCode == Canvas.KEY_STAR) {
            // Star releases 48, the select bit 16 together with bit 32.
            setKeyUp(48);
        } else {
            int gameAction = getGameAction(keyCode);
            if (gameAction == Canvas.UP) {
                setKeyUp(4);
            } else if (gameAction == Canvas.DOWN) {
                setKeyUp(8);
            } else if (gameAction == Canvas.LEFT) {
                setKeyUp(1);
            } else if (gameAction == Canvas.RIGHT) {
                setKeyUp(2);
            } else if (gameAction == Canvas.FIRE) {
                // Fire carries 80, the select bit 16 plus bit 64.
                setKeyUp(80);
            } else if (gameAction == Canvas.GAME_A) {
                setKeyUp(16);
            } else if (gameAction == Canvas.GAME_B) {
                setKeyUp(16);
            } else if (gameAction == Canvas.GAME_C) {
                setKeyUp(16);
            } else if (gameAction == Canvas.GAME_D) {
                setKeyUp(16);
            }
        }
    }

    /**
     * Records when and how often this key code was pressed before translating it into key bits.
     */
    public void keyPressed(int keyCode) {
        this.lastKeyTime = this.frameCount;
        // keyRepeat counts repeated presses of one code and restarts at 0 when a different code
        // arrives.
        if (this.lastKey == keyCode) {
            this.keyRepeat++;
        } else {
            this.keyRepeat = 0;
        }
        this.lastKey = keyCode;
        if (keyCode == Canvas.KEY_NUM1) {
            setKeyDown(5);
        } else if (keyCode == Canvas.KEY_NUM2) {
            setKeyDown(4);
        } else if (keyCode == Canvas.KEY_NUM3) {
            setKeyDown(6);
        } else if (keyCode == Canvas.KEY_NUM4) {
            setKeyDown(1);
        } else if (keyCode == Canvas.KEY_NUM5) {
            setKeyDown(16);
        } else if (keyCode == Canvas.KEY_NUM6) {
            setKeyDown(2);
        } else if (keyCode == Canvas.KEY_NUM7) {
            setKeyDown(9);
        } else if (keyCode == Canvas.KEY_NUM8) {
            setKeyDown(8);
        } else if (keyCode == Canvas.KEY_NUM9) {
            setKeyDown(10);
        } else if (keyCode == Canvas.KEY_NUM0) {
            setKeyDown(32);
        } else if (keyCode == -61) {
            // Same device-specific codes as in keyReleased, mapped to the left, right, up and down
            // bits.
            setKeyDown(1);
        } else if (keyCode == -62) {
            setKeyDown(2);
        } else if (keyCode == -59) {
            setKeyDown(4);
        } else if (keyCode == -60) {
            setKeyDown(8);
        } else if (keyCode == -1 && this.scene != 0) {
            // Code -1 is select outside the race and back during it, chosen by the scene at press
            // time.
            setKeyDown(16);
        } else if (keyCode == -1 && this.scene == 0) {
            setKeyDown(128);
        } else if (keyCode == -4) {
            setKeyDown(128);
        } else if (keyCode == -11) {
            setKeyDown(16);
        } else if (keyCode == -12) {
            setKeyDown(128);
        } else if (keyCode == Canvas.KEY_POUND) {
            setKeyDown(128);
        } else if (keyCode == Canvas.KEY_STAR) {
            // Star sets 48: the select bit 16 and bit 32.
            setKeyDown(48);
        } else {
            // Codes not matched above fall back to the platform's game action for the key.
            int gameAction = getGameAction(keyCode);
            if (gameAction == Canvas.UP) {
                setKeyDown(4);
            } else if (gameAction == Canvas.DOWN) {
                setKeyDown(8);
            } else if (gameAction == Canvas.LEFT) {
                setKeyDown(1);
            } else if (gameAction == Canvas.RIGHT) {
                setKeyDown(2);
            } else if (gameAction == Canvas.FIRE) {
                setKeyDown(80);
            } else if (gameAction == Canvas.GAME_A) {
                setKeyDown(16);
            } else if (gameAction == Canvas.GAME_B) {
                setKeyDown(16);
            } else if (gameAction == Canvas.GAME_C) {
                setKeyDown(16);
            } else if (gameAction == Canvas.GAME_D) {
                setKeyDown(16);
            }
        }
    }

    /**
     * Each event takes the next of 16 ring slots, and the tail wraps with & 0xf. keyState changes
     * at once, while the queued copy lets advanceKeyQueue see a press and its release on separate
     * frames. More than 16 events between two frames overwrite the oldest unread slots. The ring is
     * changed by the event thread and the game thread, each under the canvas's lock.
     */
    public synchronized void setKeyDown(int key) {
        this.keyState |= key;
        this.keyQueueDown[this.keyTail] |= key;
        this.keyTail = (this.keyTail + 1) & 0xf;
    }

    public synchronized void setKeyUp(int key) {
        // 255 - key is the complement of key within the low eight bits, so every bit of a combined
        // code is cleared; for example, 255 - 80 = 175 clears both 64 and 16.
        this.keyState &= 255 - key;
        this.keyQueueUp[this.keyTail] |= key;
        this.keyTail = (this.keyTail + 1) & 0xf;
    }

    /**
     * Used by the race: takes the live mask at once with no queue, so a key acts on the very frame
     * it is held.
     */
    public void updateKeyEdges() {
        this.pressedKeys = this.keyState;
        this.newlyPressed = (this.pressedKeys ^ this.prevKeys) & this.pressedKeys;
        this.prevKeys = this.pressedKeys;
    }

    public synchronized void advanceKeyQueue() {
        // Applies the head slot's release before its press, then zeroes the slot so that it is not
        // applied twice.
        this.keyStateAcc &= 255 - this.keyQueueUp[this.keyHead];
        this.keyStateAcc |= this.keyQueueDown[this.keyHead];
        this.keyQueueDown[this.keyHead] = 0;
        this.keyQueueUp[this.keyHead] = 0;
        // The head moves only while it is behind the tail; once caught up it keeps reading the
        // tail slot, which the next event will fill. After resetInput the head sits at 15, so the
        // first call reads the empty slot 15 and steps to 0.
        if (this.keyHead != this.keyTail) {
            this.keyHead = this.keyHead + 1 & 0xf;
        }
        this.pressedKeys = this.keyStateAcc;
        this.newlyPressed = (this.pressedKeys ^ this.prevKeys) & this.pressedKeys;
        this.prevKeys = this.pressedKeys;
    }

    /**
     * Clears both queues, every key mask and the repeat tracking. frameCount doubles as the loop
     * counter and is left at 16, so callers that need a first-frame value set it afterwards.
     */
    public synchronized void resetInput() {
        this.frameCount = 0;
        while (this.frameCount < 16) {
            this.keyQueueUp[this.frameCount] = 0;
            this.keyQueueDown[this.frameCount] = 0;
            this.frameCount++;
        }
        this.keyRepeat = 0;
        this.lastKeyTime = 0;
        this.lastKey = 0;
        this.newlyPressed = 0;
        this.prevKeys = 0;
        this.pressedKeys = 0;
        this.keyStateAcc = 0;
        this.keyState = 0;
        this.keyTail = 0;
        // head = 15 and tail = 0 put the head one slot behind the tail.
        this.keyHead = 15;
    }

    /**
     * Drops the text table and the substitution slots. uiTexts is not touched, so its 11 strings
     * stay usable while the race runs with the rest released.
     */
    public void releaseTextTables() {
        font = null;
        if (this.textTable != null) {
            for (int i = 0; i < 75; i++) {
                this.textTable[i] = null;
            }
            this.textTable = null;
        }
        if (substitutions != null) {
            for (int i = 0; i < 20; i++) {
                substitutions[i] = null;
            }
            substitutions = null;
        }
        System.gc();
    }

    /**
     * Data.dat begins with one block per language, each holding 75 zero-terminated strings. lang
     * whole blocks are skipped by reading up to each terminator, then the chosen block is read one
     * byte per char.
     */
    public void loadLanguageTexts(int lang) {
        releaseTextTables();
        boolean loaded = false;
        // Any exception restarts the whole read, from a fresh stream, until it succeeds.
        while (!loaded) {
            try {
                InputStream resourceAsStream = this.getClass().getResourceAsStream("Data.dat");
                this.textTable = new StringBuffer[75];
                for (; lang > 0; lang--) {
                    for (int i2 = 0; i2 < 75; i2++) {
                        for (int read = resourceAsStream.read(); read != 0; read = resourceAsStream.read()) {
                        }
                    }
                }
                for (int i2 = 0; i2 < 75; i2++) {
                    this.textTable[i2] = new StringBuffer();
                    for (int read = resourceAsStream.read(); read != 0; read = resourceAsStream.read()) {
                        this.textTable[i2].append((char) read);
                    }
                }
                resourceAsStream.close();
                loaded = true;
            } catch (Exception e) {
                loaded = false;
            }
        }
        this.uiTexts = null;
        System.gc();
        // uiTexts shares the first 11 StringBuffer objects with textTable rather than copying
        // them.
        this.uiTexts = new StringBuffer[11];
        for (int i2 = 0; i2 < 11; i2++) {
            this.uiTexts[i2] = this.textTable[i2];
        }
        // Substitutions start empty for the new language; scenes refill the slots they use.
        substitutions = new StringBuffer[20];
    }

    public int stageCount() {
        return 8;
    }

    /**
     * Reloads at most one stage per call, the next stage number, and only if that stage already
     * has a slot. Returns true once all eight stage numbers have been visited.
     */
    public boolean loadStageStep() {
        if (this.stageSlots[this.loadIndex] >= 0) {
            loadStage(this.loadIndex, this.stageSlots[this.loadIndex]);
        }
        this.loadIndex++;
        return this.loadIndex == stageCount();
    }

    public void unloadStage(int slot) {
        byte slotId = this.stageSlots[slot];
        if (slotId > 0) {
            this.stageImages[slotId] = null;
            this.spriteAnchorY[slotId] = null;
            this.spriteAnchorX[slotId] = null;
            this.spriteHeights[slotId] = null;
            this.spriteWidths[slotId] = null;
            this.spriteOffsetY[slotId] = null;
            this.spriteOffsetX[slotId] = null;
            this.stageSlots[slot] = -1;
            System.gc();
        }
    }

    public int acquireStageSlot(int i) {
        if (this.stageSlots[i] > 0) {
            return this.stageSlots[i];
        }
        for (int free = 1; free < 8; free++) {
            if (this.stageImages[free] == null) {
                return loadStage(i, free);
            }
        }
        return loadStage(i, 0);
    }

    public int loadStage(int stage, int slot) {
        for (int k = 0; k < 8; k++) {
            if (this.stageSlots[k] == slot) {
                this.stageSlots[k] = -1;
            }
        }
        this.stageImages[slot] = null;
        this.spriteAnchorY[slot] = null;
        this.spriteAnchorX[slot] = null;
        this.spriteHeights[slot] = null;
        this.spriteWidths[slot] = null;
        this.spriteOffsetY[slot] = null;
        this.spriteOffsetX[slot] = null;
        System.gc();
        boolean ok = false;
        while (!ok) {
            try {
                InputStream resourceAsStream = this.getClass().getResourceAsStream("Data.dat");
                for (long left = 6956L; left > 0; left -= resourceAsStream.skip(left)) {
                }
                int offsetSum = 0;
                for (int k = 0; k < stage; k++) {
                    offsetSum += resourceAsStream.read() | (resourceAsStream.read() << 8);
                }
                int count = resourceAsStream.read() | (resourceAsStream.read() << 8);
                for (int k = 0; k < (8 - stage - 1) * 2; k++) {
                    resourceAsStream.read();
                }
                for (long left = offsetSum * 12; left > 0; left -= resourceAsStream.skip(left)) {
                }
                this.spriteOffsetX[slot] = new short[count];
                this.spriteOffsetY[slot] = new short[count];
                this.spriteWidths[slot] = new short[count];
                this.spriteHeights[slot] = new short[count];
                this.spriteAnchorX[slot] = new short[count];
                this.spriteAnchorY[slot] = new short[count];
                for (int k = 0; k < count; k++) {
                    this.spriteOffsetX[slot][k] = (short) resourceAsStream.read();
                    this.spriteOffsetX[slot][k] |= (resourceAsStream.read() << 8);
                    this.spriteOffsetY[slot][k] = (short) resourceAsStream.read();
                    this.spriteOffsetY[slot][k] |= (resourceAsStream.read() << 8);
                    this.spriteWidths[slot][k] = (short) resourceAsStream.read();
                    this.spriteWidths[slot][k] |= (resourceAsStream.read() << 8);
                    this.spriteHeights[slot][k] = (short) resourceAsStream.read();
                    this.spriteHeights[slot][k] |= (resourceAsStream.read() << 8);
                    this.spriteAnchorX[slot][k] = (short) resourceAsStream.read();
                    this.spriteAnchorX[slot][k] |= (resourceAsStream.read() << 8);
                    this.spriteAnchorY[slot][k] = (short) resourceAsStream.read();
                    this.spriteAnchorY[slot][k] |= (resourceAsStream.read() << 8);
                }
                resourceAsStream.close();
                this.stageImages[slot] = Image.createImage(new StringBuffer().append("/Z/BS").append(stage).append(".png").toString());
                ok = true;
            } catch (Exception e1) {
                ok = false;
            }
        }
        this.stageSlots[stage] = (byte) slot;
        return slot;
    }

    public int getSpriteWidth(int packed) {
        int sec = packed >> 16;
        int idx = packed & 0xffff;
        int slot = this.stageSlots[sec];
        if (slot < 0) {
            slot = loadStage(sec, 0);
        }
        return this.spriteWidths[slot][idx] & 0x7fff;
    }

    public int getSpriteHeight(int packed) {
        int sec = packed >> 16;
        int idx = packed & 0xffff;
        int slot = this.stageSlots[sec];
        if (slot < 0) {
            slot = loadStage(sec, 0);
        }
        return this.spriteHeights[slot][idx] & 0x7fff;
    }

    public void setClipRect(int left, int top, int width, int height) {
        this.clipLeft = left;
        this.clipTop = top;
        this.clipWidth = width;
        this.clipHeight = height;
    }

    // Draws a sub-rectangle of a sprite by temporarily shrinking its frame.
    public void drawSpriteClipped(int x, int y, int packed, Graphics graphics, Graphics graphics1, int offX, int offY, int clipW, int clipH) {
        int sec = packed >> 16;
        int idx = packed & 0xffff;
        int slot = this.stageSlots[sec];
        if (slot < 0) {
            slot = loadStage(sec, 0);
        }
        short origW = this.spriteWidths[slot][idx];
        short origH = this.spriteHeights[slot][idx];
        this.spriteOffsetX[slot][idx] += offX;
        this.spriteOffsetY[slot][idx] += offY;
        this.spriteWidths[slot][idx] = (short) ((this.spriteWidths[slot][idx] & 0x8000) | ((this.spriteWidths[slot][idx] & 0x7fff) - offX));
        this.spriteHeights[slot][idx] = (short) ((this.spriteHeights[slot][idx] & 0x8000) | ((this.spriteHeights[slot][idx] & 0x7fff) - offY));
        if ((this.spriteWidths[slot][idx] & 0x7fff) > clipW) {
            this.spriteWidths[slot][idx] = (short) ((this.spriteWidths[slot][idx] & 0x8000) | clipW);
        }
        if ((this.spriteHeights[slot][idx] & 0x7fff) > clipH) {
            this.spriteHeights[slot][idx] = (short) ((this.spriteHeights[slot][idx] & 0x8000) | clipH);
        }
        drawSprite(x, y, packed, graphics, graphics1);
        this.spriteOffsetX[slot][idx] -= offX;
        this.spriteOffsetY[slot][idx] -= offY;
        this.spriteWidths[slot][idx] = origW;
        this.spriteHeights[slot][idx] = origH;
    }

    // Packed sprite id: stage in the high 16 bits, frame in the low 16 bits; bit 15 of the width mirrors it.
    public void drawSprite(int x, int y, int packed, Graphics graphics, Graphics graphics1) {
        int sec = packed >> 16;
        int idx = packed & 0xffff;
        int slot = this.stageSlots[sec];
        if (slot < 0) {
            slot = loadStage(sec, 0);
        }
        int flip = Sprite.TRANS_NONE;
        if ((this.spriteWidths[slot][idx] & 0x8000) != 0) {
            flip = Sprite.TRANS_MIRROR;
        }
        int dx = x - this.spriteAnchorX[slot][idx];
        int dy = y - this.spriteAnchorY[slot][idx];
        int srcX = dx;
        int srcY = dy;
        int w = this.spriteWidths[slot][idx] & 0x7fff;
        int h = this.spriteHeights[slot][idx] & 0x7fff;
        if (srcX + w > this.clipLeft + this.clipWidth) {
            w = (this.clipLeft + this.clipWidth) - srcX;
        }
        if (srcY + h > this.clipTop + this.clipHeight) {
            h = (this.clipTop + this.clipHeight) - srcY;
        }
        if (srcX < this.clipLeft) {
            w -= this.clipLeft - srcX;
            srcX = this.clipLeft;
        }
        if (srcY < this.clipTop) {
            h -= this.clipTop - srcY;
            srcY = this.clipTop;
        }
        if (w > 0 && h > 0) {
            if (flip != Sprite.TRANS_NONE) {
                graphics.drawRegion(this.stageImages[slot], this.spriteOffsetX[slot][idx] + ((this.spriteWidths[slot][idx] & 0x7fff) - srcX + dx) - w, this.spriteOffsetY[slot][idx] + srcY - dy, w, h, flip, srcX, srcY, 0);
            } else {
                graphics.drawRegion(this.stageImages[slot], this.spriteOffsetX[slot][idx] + srcX - dx, this.spriteOffsetY[slot][idx] + srcY - dy, w, h, flip, srcX, srcY, 0);
            }
        }
    }

    public void startLevel(int level, int variant) {
        this.stats = new int[12];
        this.levelParams = new int[47];
        this.stats[5] = -1;
        releaseLevelImages();
        this.levelParams[46] = 0;
        if (level < 3) {
            this.biome = 0;
            this.levelParams[42] = 0;
            this.levelParams[43] = 4;
            this.levelParams[44] = 27;
            this.levelParams[46] = level;
        }
        if (6 <= level && level < 9) {
            this.biome = 2;
            this.levelParams[42] = 146;
            this.levelParams[43] = 150;
            this.levelParams[44] = 56;
            this.levelParams[46] = level;
        } else if (9 <= level && level < 12) {
            this.biome = 3;
            this.levelParams[42] = 73;
            this.levelParams[43] = 77;
            this.levelParams[44] = 63;
            if (this.levelParams[46] == 0) {
                this.levelParams[46] = level;
            }
        } else if (3 <= level && level < 6) {
            this.biome = 1;
            this.levelParams[42] = 219;
            this.levelParams[43] = 223;
            this.levelParams[44] = 49;
            this.levelParams[46] = level;
        }
        boolean loaded = false;
        while (!loaded) {
            try {
                InputStream resourceAsStream = this.getClass().getResourceAsStream("Data.dat");
                for (long left = 8616L; left > 0; left -= resourceAsStream.skip(left)) {
                }
                this.hillProfile = new byte[256];
                new DataInputStream(resourceAsStream).readFully(this.hillProfile, 0, 256);
                this.accelLimits = new int[2];
                for (int i3 = 0; i3 < 2; i3++) {
                    this.accelLimits[i3] = resourceAsStream.read();
                    this.accelLimits[i3] |= (resourceAsStream.read() << 8);
                }
                this.stepTable = new int[65];
                for (int i3 = 0; i3 < 65; i3++) {
                    this.stepTable[i3] = resourceAsStream.read();
                }
                for (int s = 0; s <= this.levelParams[46]; s++) {
                    if (s == this.levelParams[46]) {
                        if (this.biome == 0) {
                            this.skyColor = 7851263;
                        } else if (this.biome == 2) {
                            this.skyColor = 13413000;
                        } else if (this.biome == 3) {
                            this.skyColor = 5605580;
                        } else {
                            this.skyColor = 2263210;
                        }
                        this.levelParams[45] = this.biome;
                        this.biome = (this.biome + 1) << 16;
                    }
                    this.viewWidth = resourceAsStream.read();
                    if (this.viewWidth < 0) {
                        this.viewWidth += 256;
                    }
                    this.gameRandom.setSeed(resourceAsStream.read());
                    for (int k = 0; k <= 14; k++) {
                        this.levelParams[k] = resourceAsStream.read();
                    }
                    this.safeRanges = new int[resourceAsStream.read() * 2];
                    for (int k = 0; k < this.safeRanges.length; k++) {
                        this.safeRanges[k] = resourceAsStream.read();
                    }
                    for (int k = 0; k <= 25; k++) {
                        this.levelParams[15 + k] = resourceAsStream.read();
                    }
                    this.stats[2] = resourceAsStream.read();
                    this.checkpoints = new int[resourceAsStream.read() * 2];
                    for (int k = 0; k < this.checkpoints.length; k++) {
                        this.checkpoints[k] = resourceAsStream.read();
                    }
                }
                this.stats[0] = 0;
                this.stats[1] = -1;
                this.stats[9] = 0;
                this.levelParams[41] = 0;
                this.sectionTypes = new byte[2];
                this.curves = new byte[2];
                this.terrainTypes = new byte[2];
                this.spawnList = new int[64];
                this.spawnTimers = new int[32];
                for (int k = 0; k < this.spawnTimers.length; k++) {
                    this.spawnTimers[k] = 0;
                }
                generateSection(0, 0);
                this.stats[7] = -1;
                this.stats[8] = 0;
                this.stats[6] = 0;
                System.gc();
                resourceAsStream.close();
                loaded = true;
            } catch (Exception e) {
                loaded = false;
            }
        }
        this.playerState = new int[216];
        this.playerState[1] = 0;
        this.playerState[8] = 3328;
        this.playerState[3] = (this.playerState[8] + (this.curves.length << 16)) % (this.curves.length << 16);
        this.playerState[9] |= 16;
        this.playerState[16] = 0;
        this.playerState[17] = 0;
        this.playerState[10] = 0;
        this.playerState[6] = 0;
        this.playerState[15] = -1;
        int i3;
        for (i3 = 0; i3 < this.stepTable.length && this.stepTable[i3] != 0; i3++) {
        }
        this.maxSpeed = i3 << 6;
        this.objectX = new int[8];
        this.objectY = new int[8];
        this.objectSprite = new int[8];
        this.gameState = 0;
        this.finishCount = 0;
        this.stats[11] = 0;
        this.frameNumber = 0;
        this.finished = false;
        this.lastSpeed = 0;
        this.dropTicks = 0;
        int camTarget = this.playerState[3] - 768;
        if (camTarget < 0) {
            camTarget += this.curves.length << 16;
        }
        this.worldOffset = this.cameraScroll = (camTarget + (this.curves.length << 16)) % (this.curves.length << 16);
        this.cameraX = this.playerState[1];
        this.baseY = 4;
        acquireStageSlot(0);
        System.gc();
    }

    /**
     * The first argument is unused. noInput nonzero means no input: the race is over or paused, and
     * the player coasts to a stop. playerState slots: 1 lateral x, 2 height, 3 ring position, 4
     * lateral velocity, 5 vertical velocity, 6 forward speed, 8 distance and 9 flags. Slots 11-14
     * keep last frame's 1, 2, 3 and 6.
     */
    public void updatePlayer(int unused, int noInput) {
        this.playerState[11] = this.playerState[1];
        this.playerState[12] = this.playerState[2];
        this.playerState[13] = this.playerState[3];
        this.playerState[14] = this.playerState[6];
        if (this.stats[0] == 1 || noInput != 0) {
            this.playerState[9] &= -5;
            if (this.playerState[6] > 0 && this.gameState == 1) {
                this.playerState[6] -= 64;
            } else {
                this.playerState[6] -= this.maxSpeed >> 7;
            }
            if (this.playerState[6] < 0) {
                this.playerState[6] = 0;
            }
            if (this.playerState[14] == this.playerState[6]) {
                this.playerState[6] = 0;
                if (this.stats[0] == 1) {
                    this.scene = 23;
                    this.sceneTarget = 23;
                }
            }
        }
        if (noInput == 0) {
            if (this.playerState[6] <= 0) {
                this.playerState[9] &= -5;
            }
            if ((this.pressedKeys & 4) == 0 && ((this.pressedKeys & 3) == 0 || this.playerState[6] >= 1024)) {
                if ((this.pressedKeys & 8) != 0 && this.playerState[2] == 0) {
                    this.playerState[6] -= 128;
                }
            } else if (this.stats[0] == 0) {
                this.playerState[9] |= 4;
            }
            if ((this.playerState[9] & 64) == 0 && this.playerState[2] == 0) {
                int steer = this.accelLimits[0];
                if ((this.pressedKeys & 1) != 0) {
                    this.playerState[4] -= steer;
                } else if ((this.pressedKeys & 2) != 0) {
                    this.playerState[4] += steer;
                }
            }
            if ((this.pressedKeys & 8) == 0 && (this.playerState[9] & 4) != 0 && this.playerState[6] >= 0 && (this.playerState[6] >> 6) < this.stepTable.length) {
                if (this.stats[8] > 0) {
                    if (this.frameNumber > this.stats[8]) {
                        this.playerState[6] += this.stepTable[this.playerState[6] >> 6];
                        this.stats[8] = 0;
                    }
                } else {
                    this.playerState[6] += this.stepTable[this.playerState[6] >> 6];
                }
            }
            if ((this.newlyPressed & 16) != 0) {
                if (this.playerState[17] > 0) {
                    this.playerState[17] = 0;
                } else {
                    this.playerState[17] = 1;
                }
            }
        }
        if ((this.playerState[9] & 160) != 0) {
            if (this.stats[1] == 0) {
                this.stats[1] = this.frameNumber + 15;
            }
            if (this.frameNumber == this.stats[1]) {
                this.playerState[9] &= -161;
                this.stats[1] = -1;
            }
        }
        this.playerState[9] &= -3;
        if ((this.playerState[9] & 64) == 0 && this.playerState[2] <= 0) {
            if (this.playerState[17] == 1) {
                if (this.playerState[6] > this.maxSpeed) {
                    this.playerState[6] -= 32;
                }
                if (this.playerState[6] < this.maxSpeed >> 1 && this.stats[8] == 0) {
                    this.stats[8] = this.frameNumber + 3;
                } else {
                    this.playerState[9] |= 4;
                }
            } else if (this.playerState[6] > this.maxSpeed >> 1) {
                this.playerState[9] &= -5;
                this.playerState[6] -= 32;
            }
        }
        if (this.playerState[6] < 0) {
            this.playerState[6] = 0;
        }
        int speedCap = this.playerState[6] * 4;
        if (Math.abs(this.playerState[4]) > speedCap) {
            if (this.playerState[4] < 0) {
                this.playerState[4] = -speedCap;
            } else {
                this.playerState[4] = speedCap;
            }
        }
        this.playerState[4] -= this.playerState[4] >> 2;
        int accelCap = this.accelLimits[1];
        if (Math.abs(this.playerState[4]) > accelCap) {
            if (this.playerState[4] < 0) {
                this.playerState[4] = -accelCap;
            } else {
                this.playerState[4] = accelCap;
            }
        }
        int drag = this.curves[(this.playerState[3] >> 16) % this.curves.length] * this.playerState[6] / 16;
        this.playerState[1] += this.playerState[4];
        this.playerState[7] = this.playerState[4];
        if (noInput == 0) {
            this.playerState[1] -= drag;
        } else if (this.playerState[4] == 0) {
            this.playerState[7] = drag;
        }
        if (Math.abs(this.playerState[1]) > ((this.viewWidth / 2) + 36) << 8) {
            if (this.playerState[1] > 0) {
                this.playerState[1] = ((this.viewWidth / 2) + 36) << 8;
                if (this.playerState[4] > 0) {
                    this.playerState[4] = 0;
                }
            } else {
                this.playerState[1] = -(((this.viewWidth / 2) + 36) << 8);
                if (this.playerState[4] < 0) {
                    this.playerState[4] = 0;
                }
            }
        }
        if (this.playerState[2] == 0) {
            int jumpCap = this.accelLimits[0] << 1;
            if (((drag > 0 && this.playerState[4] > jumpCap) && drag > this.playerState[4] >> 1) || ((drag < 0 && this.playerState[4] < -jumpCap) && drag < this.playerState[4] >> 1)) {
                this.playerState[6] -= 32;
            }
        }
        if (Math.abs(this.playerState[1] >> 7) > this.viewWidth || (this.playerState[2] == 0 && (this.playerState[9] & 256) != 0)) {
            this.playerState[9] |= 2;
            if (this.playerState[6] > 768 && this.playerState[17] == 1) {
                this.playerState[6] -= 256;
            } else if (this.playerState[6] > 768) {
                this.playerState[6] -= 32;
                this.playerState[9] |= 4;
            }
        }
        if (this.playerState[6] < 0) {
            this.playerState[6] = 0;
        }
        int gravity;
        if ((this.playerState[9] & 1024) != 0) {
            gravity = 768;
        } else {
            gravity = 2304;
        }
        this.playerState[5] -= gravity;
        this.playerState[2] += this.playerState[5];
        if (this.playerState[2] < 0) {
            this.playerState[2] = 0;
            this.playerState[9] &= -1025;
            this.playerState[9] |= 2048;
            this.playerState[5] = -this.playerState[5] / 2;
        }
        this.playerState[8] += this.playerState[6];
        this.playerState[3] = (this.playerState[8] + (this.curves.length << 16)) % (this.curves.length << 16);
        this.stats[5] = -1;
        this.playerState[9] &= -257;
        int si;
        for (si = this.spawnList.length - 2; si >= 0 && this.spawnList[si] > (this.playerState[3] + 3584) >> 8; si -= 2) {
        }
        while (si >= 0 && this.spawnList[si] + (this.spawnList[si + 1] & 255) > (this.playerState[3] - 3584) >> 8) {
            if (this.spawnTimers[si >> 1] - this.frameNumber <= 0) {
                int objY = (this.spawnList[si + 1] >> 24) << 8;
                int objKind = (this.spawnList[si + 1] >> 16) & 255;
                int objH;
                if (objKind == 2) {
                    objY = (-this.viewWidth / 2) << 8;
                    objH = this.viewWidth << 8;
                } else {
                    objH = getSpriteWidth(objKind);
                    if (objKind == 34) {
                        objH <<= 6;
                    }
                }
                if (objKind == 2) {
                    if ((this.playerState[3] >> 8) < this.spawnList[si] + (this.spawnList[si + 1] & 255) && (this.playerState[3] >> 8) > this.spawnList[si]) {
                        this.playerState[9] |= 256;
                    }
                } else if (objKind == 35) {
                    if ((this.playerState[9] & 128) == 0) {
                        this.playerState[9] |= 128;
                        for (int cp = 0; cp < this.checkpoints.length; cp += 2) {
                            if (this.checkpoints[cp] == this.stats[7] + 1 && this.checkpoints[cp + 1] != 0) {
                                this.stats[2] += this.checkpoints[cp + 1];
                                this.stats[3] = this.checkpoints[cp + 1];
                                this.checkpoints[cp + 1] = 0;
                            }
                        }
                        this.stats[1] = 0;
                        this.stats[0] = 0;
                        this.gameState = 0;
                    }
                } else if (objY - 3328 - objH <= this.playerState[1] && this.playerState[1] <= (objY - 3328) + 6912 + objH && this.playerState[2] <= 2048 && this.spawnList[si] - 10 < this.playerState[3] >> 8 && this.playerState[3] >> 8 < this.spawnList[si] + 10) {
                    this.playerState[9] &= -1025;
                    this.playerState[9] |= 2048;
                    if (objKind == 34) {
                        if (this.playerState[6] >= this.maxSpeed / 4 && (this.playerState[9] & 64) == 0) {
                            if (this.playerState[6] > this.maxSpeed) {
                                this.playerState[6] = this.maxSpeed;
                            } else if (this.playerState[6] < this.maxSpeed - this.maxSpeed / 10) {
                                this.playerState[6] += this.maxSpeed / 10;
                            }
                        } else {
                            this.playerState[6] = this.maxSpeed / 3;
                        }
                        this.playerState[5] = 4992 + this.playerState[6] * 3;
                        break;
                    }
                    if (objKind == this.levelParams[44]) {
                        int steerStep = this.playerState[6] << 1;
                        if ((this.playerState[9] & 64) != 0) {
                            this.playerState[6] = this.maxSpeed / 3;
                        } else if (this.playerState[1] < objY - 1109) {
                            this.playerState[4] -= steerStep;
                        } else if (this.playerState[1] > objY + 2304) {
                            this.playerState[4] += steerStep;
                        } else if (this.playerState[6] > (this.maxSpeed / 2) + 64) {
                            this.playerState[6] = (3 * this.maxSpeed) / 4;
                            this.playerState[5] = 4992 + this.playerState[6] * 4;
                            this.playerState[9] |= 64;
                            if (isVibrating() == 0) {
                                vibrateFor(50, 300L);
                            }
                        } else {
                            this.playerState[4] = (this.gameRandom.nextInt() & 1) == 0 ? this.playerState[4] - steerStep : this.playerState[4] + steerStep;
                        }
                        if ((this.playerState[9] & 32) == 0) {
                            this.playerState[6] = this.playerState[6] >> 1;
                        }
                    }
                    break;
                }
            }
            si -= 2;
        }
        // A ramp fires when the player crosses column 195 of a section whose type is 4 or more.
        // Vertical velocity is the hillProfile drop times the type times 48.
        if ((this.playerState[9] & 32) == 0 && this.playerState[2] == 0 && this.sectionTypes[this.stats[7] % this.curves.length] >= 4 && (this.playerState[13] >> 8 & 255) <= 195 && 195 <= (this.playerState[3] >> 8 & 255)) {
            this.playerState[9] &= -2049;
            this.playerState[9] |= 1024;
            int jumpDiff = this.hillProfile[this.playerState[13] >> 8 & 255] - this.hillProfile[this.playerState[3] >> 8 & 255];
            if (jumpDiff > 0) {
                this.playerState[5] = jumpDiff * this.sectionTypes[this.stats[7] % this.curves.length] * 48;
            }
        }
    }

    public int outsideSafeRanges() {
        int pos = this.playerState[8] >> 16;
        for (int k = 0; k < this.safeRanges.length; k += 2) {
            if (this.safeRanges[k] <= pos && pos <= this.safeRanges[k + 1]) {
                return 0;
            }
        }
        return 1;
    }

    /**
     * Places a random cluster of the level's obstacle kind, stopping at the section's spawnEnd.
     * When a ramp row was just placed, the next call is skipped and clears that flag.
     */
    public int spawnObstacle(int i) {
        int x = this.sectionIndex * 256 + i + Math.abs(this.gameRandom.nextInt() % 24);
        if (this.levelParams[41] == 1 && this.levelParams[40] == 1) {
            this.levelParams[41] = 0;
            return i;
        }
        if (Math.abs(this.gameRandom.nextInt() % 100) < this.levelParams[20] && this.sectionTypes[this.sectionIndex] < 7) {
            x = spawnRampRow(x, this.levelParams[23], this.levelParams[24]);
        }
        int count = Math.abs(this.gameRandom.nextInt() % ((this.levelParams[19] - this.levelParams[18]) + 1)) + this.levelParams[18];
        int offY = this.gameRandom.nextInt() % (this.viewWidth / 2);
        for (int k = 0; k < count && this.spawnIndex < this.spawnEnd; k++) {
            this.spawnList[this.spawnIndex + 1] = (this.levelParams[44] & 65535) << 16;
            this.spawnList[this.spawnIndex] = x;
            this.spawnList[this.spawnIndex + 1] |= offY << 24;
            this.spawnTimers[this.spawnIndex / 2] = 0;
            if ((this.gameRandom.nextInt() & 1) == 1) {
                offY += (k + 1) * getSpriteWidth(this.levelParams[44]);
            } else {
                offY -= (k + 1) * getSpriteWidth(this.levelParams[44]);
            }
            if (offY <= (-this.viewWidth) / 2) {
                offY += this.viewWidth;
            } else if (offY >= this.viewWidth / 2) {
                offY -= this.viewWidth;
            }
            int step = getSpriteHeight(this.levelParams[44]);
            if ((this.gameRandom.nextInt() & 1) == 1) {
                step >>= 1;
            }
            x += Math.abs(this.gameRandom.nextInt() % step);
            this.spawnIndex += 2;
        }
        return i;
    }

    public int spawnRoughZone(int i) {
        int x = this.sectionIndex * 256 + i;
        if (Math.abs(this.gameRandom.nextInt() % 100) < this.levelParams[30]) {
            x = spawnRampRow(x, this.levelParams[33], this.levelParams[34]);
        }
        if (this.spawnIndex < this.spawnEnd) {
            this.sectionTypes[this.sectionIndex] = 0;
            this.spawnList[this.spawnIndex + 1] = 131072;
            this.spawnList[this.spawnIndex] = x;
            this.spawnList[this.spawnIndex + 1] |= Math.abs(this.gameRandom.nextInt() % ((this.levelParams[39] - this.levelParams[38]) + 1)) + this.levelParams[38];
            this.spawnTimers[this.spawnIndex / 2] = 0;
            this.spawnIndex += 2;
        }
        return i;
    }

    public int spawnRampRow(int x, int minCount, int maxCount) {
        int offY = this.gameRandom.nextInt() % (this.viewWidth / 2);
        int count = Math.abs(this.gameRandom.nextInt() % ((maxCount - minCount) + 1)) + minCount;
        for (int k = 0; k < count && this.spawnIndex < this.spawnEnd; k++) {
            this.spawnList[this.spawnIndex + 1] = 2228224;
            this.spawnList[this.spawnIndex] = x;
            this.spawnList[this.spawnIndex + 1] |= offY << 24;
            this.spawnTimers[this.spawnIndex / 2] = 0;
            if ((this.gameRandom.nextInt() & 1) == 1) {
                offY += (k + 1) * 33;
            } else {
                offY -= (k + 1) * 33;
            }
            if (offY <= (-this.viewWidth) / 2) {
                offY += this.viewWidth;
            } else if (offY >= this.viewWidth / 2) {
                offY -= this.viewWidth;
            }
            int step = 8;
            if ((this.gameRandom.nextInt() & 1) == 1) {
                step >>= 1;
            }
            x += Math.abs(this.gameRandom.nextInt() % step);
            this.spawnIndex += 2;
        }
        this.levelParams[41] = count != 0 ? 1 : 0;
        x += 8;
        return x;
    }

    public void generateSection(int sec, int level) {
        this.sectionIndex = sec;
        this.spawnIndex = this.sectionIndex * 32;
        this.spawnEnd = this.spawnIndex + 32;
        if (Math.abs(this.gameRandom.nextInt() % 100) <= this.levelParams[1]) {
            int h = this.gameRandom.nextInt() % this.levelParams[2];
            this.curves[this.sectionIndex] = (byte) h;
        }
        this.safeSection = 1;
        for (int k = 0; k < this.safeRanges.length; k += 2) {
            if (this.safeRanges[k] <= level && level <= this.safeRanges[k + 1]) {
                this.safeSection = 0;
                break;
            }
        }
        this.terrainTypes[this.sectionIndex] = (byte) this.levelParams[42 + this.safeSection];
        if (Math.abs(this.gameRandom.nextInt() % 100) <= this.levelParams[8]) {
            int abs = Math.abs(this.gameRandom.nextInt() % this.levelParams[9]);
            this.sectionTypes[this.sectionIndex] = (byte) abs;
        }
        int step = 1;
        int k = 0;
        while (k < this.checkpoints.length) {
            if (this.checkpoints[k] != level || level == this.levelParams[0]) {
                k += 2;
            } else {
                this.spawnList[this.spawnIndex + 1] = 2293760;
                this.spawnList[this.spawnIndex] = this.sectionIndex * 256;
                this.spawnTimers[this.spawnIndex / 2] = 0;
                this.spawnIndex += 2;
                step += 64;
                break;
            }
        }
        int slopeMod = this.curves[this.sectionIndex] < this.levelParams[7] ? 1 : 0;
        // The first and last sections get no obstacles. The rest are filled in 64-column steps,
        // and each step picks an obstacle, a rough zone or a ramp row.
        if (level != 0 && level < this.levelParams[0]) {
            int count = 0;
            for (; step < 256; step += 64) {
                int chance = this.levelParams[15] * slopeMod;
                if (this.levelParams[14] == 1 && this.sectionTypes[this.sectionIndex] >= 4 && step >= 129) {
                    chance = 0;
                }
                if (Math.abs(this.gameRandom.nextInt() % 100) < chance) {
                    spawnObstacle(step);
                } else {
                    int roughZoneChance = this.levelParams[35];
                    if (count < 2 && Math.abs(this.gameRandom.nextInt() % 100) < roughZoneChance) {
                        spawnRoughZone(step);
                        count++;
                    } else if (slopeMod == 0) {
                        int flatChance = this.levelParams[25];
                        if (Math.abs(this.gameRandom.nextInt() % 100) < flatChance) {
                            spawnRampRow((this.sectionIndex * 256) + step + Math.abs(this.gameRandom.nextInt() % 40), this.levelParams[28], this.levelParams[29]);
                        }
                    }
                }
            }
        }
        for (int pos = this.spawnIndex; pos < this.spawnEnd; pos += 2) {
            this.spawnTimers[pos / 2] = Integer.MAX_VALUE;
            this.spawnList[pos + 1] = 2228224;
            this.spawnList[pos] = this.sectionIndex * 256 + 255;
        }
        if (this.levelParams[15] < this.levelParams[17]) {
            this.levelParams[15] += this.levelParams[16];
        }
        if (this.levelParams[20] > this.levelParams[22]) {
            this.levelParams[20] -= this.levelParams[21];
        }
        if (this.levelParams[25] < this.levelParams[27]) {
            this.levelParams[25] += this.levelParams[26];
        }
        if (this.levelParams[30] > this.levelParams[32]) {
            this.levelParams[30] -= this.levelParams[31];
        }
        if (this.levelParams[35] < this.levelParams[37]) {
            this.levelParams[35] += this.levelParams[36];
        }
        if (this.levelParams[9] < this.levelParams[13]) {
            this.levelParams[9] += this.levelParams[12];
        }
        if (this.levelParams[8] < this.levelParams[11]) {
            this.levelParams[8] += this.levelParams[10];
        }
        if (this.levelParams[2] < this.levelParams[6]) {
            this.levelParams[2] += this.levelParams[5];
        }
        if (this.levelParams[1] < this.levelParams[4]) {
            this.levelParams[1] += this.levelParams[3];
        }
    }

    public void drawWorld() {
        if (this.stats[7] <= 0 || this.stats[7] >= this.levelParams[0] - 1) {
            for (int row = this.clipStartLine; row < this.clipEndLine; row++) {
                gfx.setColor(16777215);
                gfx.drawLine(this.scanX[row], row, this.scanX[row] + this.scanWidth[row], row);
                gfx.setColor(0);
                for (int seg = (this.scanDepth[row] / 4) & 1; seg < 8; seg += 2) {
                    gfx.drawLine(this.scanX[row] + ((this.scanWidth[row] * seg) >> 3), row, this.scanX[row] + ((this.scanWidth[row] * (seg + 1)) >> 3), row);
                }
            }
        }
        for (int row = this.lowerStart; row <= this.lowerEnd; row++) {
            int shade = this.scanDepth[row] - (this.cameraScroll >> 8);
            gfx.setColor(2123421 + (shade >> 1 << 16 | shade >> 1 << 8 | shade >> 1));
            gfx.drawLine(0, row, 132, row);
            int star = (this.decorRandom.nextInt() & 63) + 192;
            gfx.setColor(star << 16 | star << 8 | 255);
            int starX = this.decorRandom.nextInt() % 132;
            gfx.drawLine(starX, row, starX, row);
        }
        for (int row = this.upperStart; row <= this.upperEnd; row++) {
            int shade = this.scanDepth[row] - (this.cameraScroll >> 8);
            gfx.setColor(2123421 + (shade >> 1 << 16 | shade >> 1 << 8 | shade >> 1));
            gfx.drawLine(0, row, 132, row);
            int star = (this.decorRandom.nextInt() & 63) + 192;
            gfx.setColor(star << 16 | star << 8 | 255);
            int starX = this.decorRandom.nextInt() % 132;
            gfx.drawLine(starX, row, starX, row);
        }
        int seg;
        for (seg = this.spawnList.length - 2; seg >= 0 && this.spawnList[seg] > (this.cameraScroll >> 8) + 96; seg -= 2) {
        }
        // Roadside scenery, regenerated from a seed per 30-unit stretch.
        int stride = 30;
        for (int col = 0; col < 8; col++) {
            int sec = ((this.worldOffset >> 8) / stride) + (col >> 1);
            this.visualRandom.setSeed(sec);
            int sx = ((sec * stride) + Math.abs(this.visualRandom.nextInt()) % stride) % (this.curves.length << 8);
            if (sx == 256) {
                sx++;
            }
            this.objectX[col] = sx << 8;
            byte type = this.terrainTypes[(sx >> 8) % this.curves.length];
            int spread = Math.abs(this.visualRandom.nextInt()) % this.viewWidth;
            if ((col & 1) == 0) {
                this.objectY[col] = (spread + ((this.viewWidth / 2) + 36)) << 8;
                if ((type & 3) == 2) {
                    if ((this.visualRandom.nextInt() & 1) == 0) {
                        this.objectSprite[col] = 196609;
                    } else {
                        this.objectSprite[col] = 56;
                    }
                    this.objectY[col] = ((this.viewWidth / 2) + 36) + (((this.viewWidth / 2) + 36) >> 2) << 8;
                } else if ((type & 3) == 0) {
                    if ((this.visualRandom.nextInt() & 1) == 0) {
                        this.objectSprite[col] = 65537;
                    } else {
                        this.objectSprite[col] = 65544;
                    }
                    this.objectY[col] = ((this.viewWidth / 2) + 36) + (((this.viewWidth / 2) + 36) >> 2) << 8;
                } else if ((type & 3) == 1) {
                    if ((this.visualRandom.nextInt() & 1) == 1) {
                        this.objectSprite[col] = 63;
                    } else {
                        this.objectSprite[col] = 262145;
                    }
                    this.objectY[col] = ((this.viewWidth / 2) + 36) + (((this.viewWidth / 2) + 36) >> 2) << 8;
                } else if ((type & 3) == 3) {
                    this.objectSprite[col] = 131073;
                    this.objectY[col] = ((this.viewWidth / 2) + 36) + (((this.viewWidth / 2) + 36) >> 2) << 8;
                }
            } else {
                this.objectY[col] = (-spread - ((this.viewWidth / 2) + 36)) << 8;
                if ((type & 192) == 128) {
                    if ((this.visualRandom.nextInt() & 1) == 0) {
                        this.objectSprite[col] = 56;
                    } else {
                        this.objectSprite[col] = 196609;
                    }
                    this.objectY[col] = -(((this.viewWidth / 2) + 36 + (((this.viewWidth / 2) + 36) >> 2)) << 8);
                } else if ((type & 192) == 0) {
                    if ((this.visualRandom.nextInt() & 1) == 0) {
                        this.objectSprite[col] = 65544;
                    } else {
                        this.objectSprite[col] = 65537;
                    }
                    this.objectY[col] = -(((this.viewWidth / 2) + 36 + (((this.viewWidth / 2) + 36) >> 2)) << 8);
                } else if ((type & 192) == 64) {
                    if ((this.visualRandom.nextInt() & 1) == 1) {
                        this.objectSprite[col] = 262145;
                    } else {
                        this.objectSprite[col] = 63;
                    }
                    this.objectY[col] = -(((this.viewWidth / 2) + 36 + (((this.viewWidth / 2) + 36) >> 2)) << 8);
                } else if ((type & 192) == 192) {
                    this.objectSprite[col] = 131073;
                    this.objectY[col] = -(((this.viewWidth / 2) + 36 + (((this.viewWidth / 2) + 36) >> 2)) << 8);
                }
                if (this.objectX[col] > this.objectX[col - 1]) {
                    int swap = this.objectX[col];
                    this.objectX[col] = this.objectX[col - 1];
                    this.objectX[col - 1] = swap;
                }
            }
        }
        int drawn = 0;
        int slotsLeft = 7;
        while (seg >= 0) {
            if (this.spawnList[seg] + (this.spawnList[seg + 1] & 255) < this.cameraScroll >> 8) {
                while (seg > 0 && ((this.spawnList[seg] + (this.curves.length << 8)) + (this.spawnList[seg + 1] & 255)) - 96 >= this.cameraScroll >> 8) {
                    seg -= 2;
                }
            }
            if ((this.spawnList[seg + 1] & 255) == 0 && this.spawnTimers[seg >> 1] - this.frameNumber <= 0) {
                int sx = this.spawnList[seg] << 8;
                if (sx < this.cameraScroll) {
                    sx += this.curves.length << 8;
                }
                int sy = (this.spawnList[seg + 1] >> 24) << 8;
                int sh = ((this.spawnList[seg + 1] >> 8) & 255) << 8;
                int sprite = (this.spawnList[seg + 1] >> 16) & 255;
                int mode = 0;
                if (slotsLeft >= 0 && this.objectX[slotsLeft] > sx) {
                    sx = this.objectX[slotsLeft];
                    sy = this.objectY[slotsLeft];
                    sh = 0;
                    sprite = this.objectSprite[slotsLeft];
                    mode = 2;
                }
                if (sprite > 1) {
                    drawObject(sy, sh, sx, sprite);
                }
                if (mode == 0) {
                    seg -= 2;
                } else if (mode == 1) {
                    drawn++;
                } else if (mode == 2) {
                    slotsLeft--;
                }
            } else {
                seg -= 2;
            }
        }
        while (slotsLeft >= 0) {
            int sx = this.objectX[slotsLeft];
            int sy = this.objectY[slotsLeft];
            int sh = 0;
            int sprite = this.objectSprite[slotsLeft];
            int mode = 2;
            if (sprite > 1) {
                drawObject(sy, sh, sx, sprite);
            }
            if (mode == 1) {
                drawn++;
            } else {
                slotsLeft--;
            }
        }
        drawPlayer(0);
        setClipRect(0, 0, 132, 176);
    }

    public void drawObject(int lateral, int height, int pos, int kind) {
        if (kind == 35) {
            int dist = (pos - this.cameraScroll) >> 8;
            if (dist < 0) {
                dist += this.curves.length << 8;
            }
            if (dist < 96) {
                int sec = (pos >> 16) % this.curves.length;
                int top = 176 - dist * (((this.hillProfile[(pos >> 8) & 255] * this.sectionTypes[sec]) >> 4) + this.horizonBase) / (dist + 16);
                int barW = 1408 / (dist + 16);
                int barStep = (barW / 6) + 1;
                int barHalf = barStep / 2;
                if (dist > this.peakIndex && top > this.minLineY) {
                    barW -= top - this.minLineY;
                    top = this.minLineY;
                }
                if (barW > 0) {
                    int base = (-this.viewWidth) / 2;
                    int barX;
                    if (dist < this.flatDistance) {
                        barX = ((dist + 1) * (dist * this.curves[sec])) / 2;
                    } else {
                        barX = ((((dist + 1) - this.flatDistance) * ((dist - this.flatDistance) * this.curves[sec])) / 2) + this.slopeBase + (this.slopeStep * (dist - this.flatDistance));
                    }
                    int drawX = 66 + (((barX >> 10) - (this.cameraX >> 8)) + ((base * 16) / (dist + 16)));
                    int drawW = (this.viewWidth * 16) / (dist + 16);
                    if (dist > this.peakIndex && (top - barW) + barStep > this.minLineY) {
                        barStep = barW;
                    }
                    gfx.setColor(16776960);
                    gfx.fillRect(drawX, top - barW, drawW, barStep);
                    gfx.setColor(0);
                    int clipX = gfx.getClipX();
                    int clipY = gfx.getClipY();
                    int clipW = gfx.getClipWidth();
                    int clipH = gfx.getClipHeight();
                    gfx.setClip(drawX, top - barW, drawW, barStep);
                    for (int stripe = 0; stripe < drawW; stripe += drawW / 8) {
                        gfx.fillRect((drawX + stripe), top - barW, drawW / 16, barHalf);
                        gfx.fillRect((drawX + stripe) + (drawW / 16), (top - barW) + barHalf, drawW / 16, barHalf + 1);
                    }
                    gfx.setClip(clipX, clipY, clipW, clipH);
                    gfx.drawLine(drawX, top, drawX, top - barW);
                    gfx.drawLine(drawX + drawW, top, drawX + drawW, top - barW);
                    return;
                }
            }
        } else {
            int dist = (pos - this.cameraScroll) >> 8;
            if (dist < 0) {
                dist += this.curves.length << 8;
            }
            if (dist < 96) {
                int band;
                if (dist < 3) {
                    band = 0;
                } else if (dist < 7) {
                    band = 1;
                } else if (dist < 12) {
                    band = 2;
                } else if (dist < 22) {
                    band = 3;
                } else if (dist < 35) {
                    band = 4;
                } else if (dist < 51) {
                    band = 5;
                } else {
                    band = 6;
                }
                int sec = (pos >> 16) % this.curves.length;
                int shade = this.horizonBase + ((this.hillProfile[(pos >> 8) & 255] * this.sectionTypes[sec]) >> 4);
                int topY = 176 - ((dist * (shade + (height >> 8))) / (dist + 16));
                int offset = lateral >> 8;
                int arcX;
                if (dist < this.flatDistance) {
                    arcX = ((dist + 1) * (dist * this.curves[sec])) / 2;
                } else {
                    arcX = ((((dist + 1) - this.flatDistance) * ((dist - this.flatDistance) * this.curves[sec])) / 2) + this.slopeBase + (this.slopeStep * (dist - this.flatDistance));
                }
                int drawX = 66 + (((arcX >> 10) - (this.cameraX >> 8)) + ((offset * 16) / (dist + 16)));
                if (kind == this.levelParams[44] && Math.abs(lateral >> 7) < this.viewWidth && band == 6 && this.stats[9] == 0) {
                    this.stats[9] = pos >> 8;
                }
                int spriteId;
                if (kind < 0) {
                    spriteId = kind - band;
                } else {
                    spriteId = kind + band;
                }
                if (dist > this.peakIndex && this.clipTop != this.minLineY) {
                    setClipRect(0, 0, 132, this.minLineY);
                } else if (this.clipTop != 176) {
                    setClipRect(0, 0, 132, 176);
                }
                drawSprite(drawX, topY, spriteId, gfx, gfxAlt);
            }
        }
    }

    public void drawPlayer(int i) {
        if ((this.playerState[9] & 32) == 0 || (this.frameNumber & 1) == 0) {
            int dist = (this.playerState[3] - this.cameraScroll) >> 8;
            if (dist < 0) {
                dist += this.curves.length << 8;
            }
            if (dist < 96) {
                int sec = (this.playerState[3] >> 16) % this.curves.length;
                int shadeCol = (this.playerState[3] >> 8) & 255;
                int shade = ((this.hillProfile[shadeCol] * this.sectionTypes[sec]) >> 4) + this.horizonBase;
                int groundY = 176 - dist * shade / (dist + 16);
                int shadowY = 176 - dist * (shade + (this.playerState[12] >> 8)) / (dist + 16);
                int bodyY = 176 - dist * (shade + (this.playerState[2] >> 8)) / (dist + 16);
                int lean = this.playerState[1] >> 8;
                int arcX;
                if (dist < this.flatDistance) {
                    arcX = ((dist + 1) * (dist * this.curves[sec])) / 2;
                } else {
                    arcX = ((((dist + 1) - this.flatDistance) * ((dist - this.flatDistance) * this.curves[sec])) / 2) + this.slopeBase + (this.slopeStep * (dist - this.flatDistance));
                }
                int drawX = 66 + (((arcX >> 10) - (this.cameraX >> 8)) + ((lean * 16) / (dist + 16)));
                // stats[5] == 73 marks riding over rough ground.
                if (outsideSafeRanges() == 0) {
                    if (this.playerState[2] == 0 && ((this.levelParams[42] & 0x3c) == 8 || (this.playerState[9] & 0x100) != 0)) {
                        this.stats[5] = 73;
                    } else {
                        this.stats[5] = -1;
                    }
                } else if (this.playerState[2] == 0 && ((this.playerState[9] & 2) != 0 && ((this.levelParams[43] & 0xc0) == 64 || (this.levelParams[43] & 3) == 1)
                        || (this.playerState[9] & 0x100) != 0)) {
                    this.stats[5] = 73;
                } else {
                    this.stats[5] = -1;
                }
                int sink;
                if ((this.playerState[9] & 2) != 0 && this.stats[5] == 73) {
                    int edge = Math.abs((this.viewWidth / 2) + 36 << 8) - Math.abs(this.playerState[1]);
                    if (edge == 0) {
                        sink = 6;
                    } else {
                        sink = 4 + edge % 3;
                    }
                } else if (this.stats[5] == 73) {
                    sink = 2;
                } else {
                    sink = 0;
                }
                setClipRect(0, 0, 132, groundY + 2);
                if ((this.playerState[9] & 0x40) != 0) {
                    if (this.playerState[2] > 0) {
                        this.stats[5] = -1;
                        if (this.playerState[5] > 0) {
                            drawSprite(drawX - 19, bodyY, 11, gfx, gfxAlt);
                            drawSprite(drawX, shadowY, 13, gfx, gfxAlt);
                        } else if (this.playerState[5] < 0) {
                            this.playerState[9] &= ~0x20;
                            drawSprite(drawX - 19, bodyY, 12, gfx, gfxAlt);
                            drawSprite(drawX, shadowY, 14, gfx, gfxAlt);
                        }
                    } else {
                        drawSprite(drawX - 19, bodyY + sink, 12, gfx, gfxAlt);
                        drawSprite(drawX, shadowY + sink, 15, gfx, gfxAlt);
                        this.playerState[9] &= ~4;
                        this.playerState[6] -= this.maxSpeed >> 3;
                        if (this.playerState[6] == this.playerState[14] && this.playerState[6] < this.maxSpeed / 8) {
                            this.playerState[9] &= ~0x40;
                            if (this.stats[0] != 1) {
                                this.playerState[9] |= 0x20;
                            }
                            this.playerState[9] |= 4;
                            this.playerState[17] = 0;
                            this.stats[8] = 0;
                            if (this.stats[0] != 1) {
                                this.stats[1] = 0;
                            }
                        }
                    }
                } else {
                    int tilt = (this.playerState[7] >> 8) + 1 >> 1;
                    if (tilt < -3) {
                        tilt = -3;
                    }
                    if (tilt > 3) {
                        tilt = 3;
                    }
                    int shake;
                    if (this.playerState[2] == 0) {
                        shake = this.playerState[6] >> 9;
                        if (shake != 0) {
                            if ((this.playerState[9] & 2) != 0 && (this.frameNumber & 1) == 0) {
                                bodyY--;
                            }
                            shake = this.visualRandom.nextInt() % shake % 4;
                        }
                        if (this.playerState[6] > this.maxSpeed / 2 && this.frameNumber % 3 == 0 && (this.playerState[9] & 2) == 0) {
                            bodyY--;
                        }
                    } else {
                        this.stats[5] = -1;
                        sink = 0;
                        if (this.playerState[5] > 0) {
                            shake = 1;
                        } else {
                            shake = -1;
                        }
                        if (tilt > 0) {
                            tilt = 1;
                        } else if (tilt < 0) {
                            tilt = -1;
                        }
                    }
                    if (tilt == 0) {
                        if (this.playerState[6] == 0) {
                            drawSprite(drawX, bodyY + sink, 7, gfx, gfxAlt);
                        } else if (this.playerState[2] > 0) {
                            if (this.playerState[5] > 0) {
                                drawSprite(drawX, bodyY, 2, gfx, gfxAlt);
                                drawSprite(drawX, bodyY + Math.abs(shake), 1, gfx, gfxAlt);
                                drawSprite(drawX, bodyY, 0, gfx, gfxAlt);
                            } else if (this.playerState[5] < 0) {
                                drawSprite(drawX, bodyY + Math.abs(shake), 2, gfx, gfxAlt);
                                drawSprite(drawX, bodyY, 1, gfx, gfxAlt);
                                drawSprite(drawX, bodyY, 0, gfx, gfxAlt);
                            } else {
                                drawSprite(drawX, bodyY, 2, gfx, gfxAlt);
                                drawSprite(drawX, bodyY, 1, gfx, gfxAlt);
                                drawSprite(drawX, bodyY, 0, gfx, gfxAlt);
                            }
                        } else {
                            drawSprite(drawX, bodyY + Math.abs(shake) + sink, 2, gfx, gfxAlt);
                            drawSprite(drawX, bodyY + Math.abs(shake) + sink, 1, gfx, gfxAlt);
                            drawSprite(drawX, bodyY + sink, 0, gfx, gfxAlt);
                        }
                    } else if (Math.abs(tilt) >= 3 && this.playerState[2] == 0 && this.playerState[6] > this.maxSpeed / 6) {
                        int spray;
                        if (tilt < 0) {
                            if (this.stats[5] == 73) {
                                spray = 20 + (this.frameNumber & 1);
                            } else {
                                spray = 16 + (this.frameNumber & 1);
                            }
                            drawSprite(drawX, bodyY + sink, 4, gfx, gfxAlt);
                        } else {
                            if (this.stats[5] == 73) {
                                spray = 25 + (this.frameNumber & 1);
                            } else {
                                spray = 18 + (this.frameNumber & 1);
                            }
                            drawSprite(drawX, bodyY + sink, 10, gfx, gfxAlt);
                        }
                        drawSprite(drawX, bodyY + sink, spray, gfx, gfxAlt);
                    } else {
                        drawSprite(drawX, bodyY + sink, 7 + tilt, gfx, gfxAlt);
                    }
                    if (this.playerState[6] > this.maxSpeed / 6 && Math.abs(tilt) < 3 && this.playerState[2] == 0) {
                        if (this.stats[5] == 73) {
                            drawSprite(drawX, bodyY + sink, 22 + this.frameNumber % 3, gfx, gfxAlt);
                        } else if (this.stats[5] == -1 && (this.playerState[9] & 2) != 0 && (this.playerState[9] & 0x100) == 0 || this.stats[10] > this.frameNumber) {
                            drawSprite(drawX, bodyY, 16 + (this.frameNumber & 1), gfx, gfxAlt);
                            drawSprite(drawX, bodyY, 18 + (this.frameNumber & 1), gfx, gfxAlt);
                        }
                    }
                    if (sink == 0) {
                        drawSprite(drawX + (groundY - bodyY), groundY + 1, 3, gfx, gfxAlt);
                    }
                }
            }
        }
    }

    public int readSaveFlags() {
        int flags = 0;
        byte[] bs = loadRecord("S0", 0);
        if (bs != null && readInt(bs, 0) == 7) {
            flags |= 1;
        }
        byte[] bs1 = loadRecord("S1", 0);
        if (bs1 != null && readInt(bs1, 0) == 647) {
            flags |= 2;
        }
        byte[] bs2 = loadRecord("S2", 0);
        if (bs2 != null && readInt(bs2, 0) == 15) {
            flags |= 4;
        }
        return flags;
    }

    /**
     * S0 layout: bytes 0-3 hold the marker 7, byte 4 holds vibrateEnabled, byte 5 holds musicOn
     * and byte 6 holds languageIndex.
     */
    public void saveSettings() {
        byte[] bs = new byte[7];
        bs[5] = (byte) this.musicOn;
        bs[4] = (byte) this.vibrateEnabled;
        bs[6] = this.languageIndex;
        writeInt(7, bs, 0);
        if (saveRecord("S0", 0, 7, bs) != 7) {
            writeInt(0, bs, 0);
            saveRecord("S0", 0, 4, bs);
        }
    }

    public void loadSettings() {
        byte[] bs = loadRecord("S0", 0);
        if (bs != null && (readSaveFlags() & 1) != 0) {
            this.musicOn = bs[5];
            this.vibrateEnabled = bs[4];
            this.languageIndex = bs[6];
        } else {
            this.musicOn = 1;
            this.vibrateEnabled = 0;
        }
    }

    public void saveHighScores() {
        byte[] bs = new byte[647];
        for (int k = 0; k < 3; k++) {
            bs[4 + k] = (byte) this.playerInitials[k];
        }
        int idx = 0;
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 5; col++) {
                writeInt(this.highScoreTimes[row][col], bs, 7 + (4 * col) + (row * 4 * 5));
                for (int ch = 0; ch < 3; ch++) {
                    bs[327 + (idx * 3) + ch] = (byte) this.highScoreInitials[row][col][ch];
                }
                idx++;
            }
        }
        writeInt(647, bs, 0);
        if (saveRecord("S1", 0, 647, bs) != 647) {
            writeInt(0, bs, 0);
            saveRecord("S1", 0, 4, bs);
        }
    }

    public void loadHighScores() {
        byte[] bs = loadRecord("S1", 0);
        if (bs != null && (readSaveFlags() & 2) != 0) {
            for (int k = 0; k < 3; k++) {
                this.playerInitials[k] = (char) bs[4 + k];
            }
            int idx = 0;
            for (int row = 0; row < 16; row++) {
                for (int col = 0; col < 5; col++) {
                    this.highScoreTimes[row][col] = readInt(bs, 7 + (4 * col) + (row * 4 * 5));
                    for (int ch = 0; ch < 3; ch++) {
                        this.highScoreInitials[row][col][ch] = (char) bs[327 + (idx * 3) + ch];
                    }
                    idx++;
                }
            }
            return;
        }
        for (int row = 0; row < 16; row++) {
            for (int col = 0; col < 5; col++) {
                this.highScoreTimes[row][col] = -1;
                for (int ch = 0; ch < 3; ch++) {
                    this.highScoreInitials[row][col][ch] = '\0';
                }
            }
        }
    }

    /**
     * S2 layout: bytes 0-3 hold the marker 15, byte 4 holds championship, byte 5 holds
     * championshipRace, bytes 10-13 hold unlockMask and byte 14 holds unlockedLevel. Bytes 6-9 stay
     * zero.
     */
    public void saveProgress() {
        byte[] bs = new byte[15];
        bs[4] = (byte) this.championship;
        bs[5] = (byte) this.championshipRace;
        writeInt(this.unlockMask, bs, 10);
        bs[14] = (byte) this.unlockedLevel;
        writeInt(15, bs, 0);
        if (saveRecord("S2", 0, 15, bs) != 15) {
            writeInt(0, bs, 0);
            saveRecord("S2", 0, 4, bs);
        }
    }

    public void loadProgress() {
        byte[] bs = loadRecord("S2", 0);
        if (bs != null && (readSaveFlags() & 4) != 0) {
            this.championship = bs[4];
            this.championshipRace = bs[5];
            this.unlockMask = readInt(bs, 10);
            this.unlockedLevel = bs[14];
        } else {
            this.championship = 0;
            this.championshipRace = 0;
        }
        this.saveDirty = 0;
    }

    public void releaseLevelImages() {
        for (int k = 0; k < 15; k++) {
            this.itemImages[k] = null;
        }
        releaseTextTables();
        System.gc();
    }

    public int createMenuItemImage(Graphics graphics, int textId, int index, int y, int unusedA, int unusedB, int fillColor, int align, int width) {
        int textH = drawWrappedText(this.textTable[textId], null, 66, 0, Graphics.TOP | Graphics.HCENTER, Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL, 12, width, -1, 0, 0) + 1;
        int innerH = textH + 2;
        int itemH = ((textH + 7) >> 3) << 3;
        int textY = (itemH - innerH) >> 1;
        int itemW = (((maxTextWidth + 6) + 7) >> 3) << 3;
        if (align == 0) {
            this.itemX[index << 1] = 15;
        } else if (align == 2) {
            this.itemX[index << 1] = (122 - itemW) - 5;
        } else {
            this.itemX[index << 1] = 5 + ((width - itemW) >> 1);
        }
        this.itemX[(index << 1) + 1] = y;
        this.itemImages[index] = Image.createImage(itemW, itemH);
        Graphics graphics1 = this.itemImages[index].getGraphics();
        graphics1.setColor(fillColor);
        graphics1.fillRect(0, 0, this.itemImages[index].getWidth(), this.itemImages[index].getHeight());
        drawWrappedText(this.textTable[textId], graphics1, this.itemImages[index].getWidth() >> 1, textY + 3, Graphics.TOP | Graphics.HCENTER, Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL, 12, width, -1, 1, 0);
        this.itemTargetPos[index << 1] = this.itemX[index << 1];
        this.itemTargetPos[(index << 1) + 1] = this.itemX[(index << 1) + 1];
        if (this.layoutMode == 3) {
            this.itemTargetPos[index << 1] = 10 + width;
        } else if (this.layoutMode == 2) {
            this.itemTargetPos[index << 1] = -itemW;
        } else if (this.layoutMode == 0) {
            this.itemTargetPos[(index << 1) + 1] = -itemH;
        } else if (this.layoutMode == 1) {
            this.itemTargetPos[(index << 1) + 1] = 160 + (index * 77);
        }
        this.itemSize[index << 1] = itemW;
        this.itemSize[(index << 1) + 1] = itemH;
        return itemH;
    }

    public void drawMenuItem(int index, boolean selected) {
        int x = this.itemX[index << 1];
        int y = this.itemX[(index << 1) + 1];
        if (this.transitionMode == 0) {
            x = this.itemTargetPos[index << 1] + ((this.animTicks * (x - this.itemTargetPos[index << 1])) / 10);
            y = this.itemTargetPos[(index << 1) + 1] + ((this.animTicks * (y - this.itemTargetPos[(index << 1) + 1])) / 10);
        } else if (this.transitionMode == 2) {
            x += ((this.animTicks * (this.itemTargetPos[index << 1] - x)) / 5);
            y += ((this.animTicks * (this.itemTargetPos[(index << 1) + 1] - y)) / 5);
        }
        gfx.setColor(16777215);
        gfx.drawLine(0, (y + this.scrollY) - 2, 132, (y + this.scrollY) - 2);
        gfx.drawLine(0, y + this.scrollY + this.itemImages[index].getHeight(), 132, y + this.scrollY + this.itemImages[index].getHeight());
        gfx.setColor(13473024);
        gfx.fillRect(0, (y + this.scrollY) - 1, 132, this.itemImages[index].getHeight() + 1);
        if (selected && index == this.selectedIndex && this.menuVisible == 1) {
            drawSprite(11 - (this.animPhase & 3), (y + this.scrollY) + (this.itemImages[index].getHeight() >> 1), 393216, gfx, gfxAlt);
            drawSprite(121 + (this.animPhase & 3), (y + this.scrollY) + (this.itemImages[index].getHeight() >> 1), 393217, gfx, gfxAlt);
        }
        gfx.drawImage(this.itemImages[index], x, y + this.scrollY, 0);
        this.itemPos[index << 1] = x;
        this.itemPos[(index << 1) + 1] = y;
    }

    public int drawMenuList(Graphics graphics, int first, int count) {
        int centerX = 66;
        int top = 88 - ((count * 18) + 6) / 2;
        if (this.frameCount == 0) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            if (graphics != null) {
                graphics.setFont(font);
            }
            this.itemSize[0] = 0;
            this.itemSize[1] = 0;
            for (int idx = 0; idx < count; idx++) {
                this.itemX[idx] = top + 6 + (idx * 18);
                if (font.stringWidth(this.uiTexts[first + idx].toString()) > this.itemSize[0]) {
                    this.itemSize[0] = font.stringWidth(this.uiTexts[first + idx].toString());
                }
            }
            this.itemSize[0] = this.itemSize[0] + 20;
            this.itemSize[1] = (count * 18) + 6;
            graphics.setColor(0);
            graphics.drawRect((centerX - (this.itemSize[0] >> 1)) - 1, top - 1, this.itemSize[0] + 1, this.itemSize[1] + 1);
        }
        graphics.setColor(13473024);
        if (this.frameCount == 0) {
            graphics.fillRect(centerX - (this.itemSize[0] >> 1), top, this.itemSize[0], this.itemSize[1]);
            for (int idx = 0; idx < count; idx++) {
                drawWrappedText(this.uiTexts[first + idx], graphics, centerX, this.itemX[idx], Graphics.TOP | Graphics.HCENTER, Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL, 12, 132, 16777215, 0, 0);
            }
        } else {
            graphics.fillRect(centerX - (this.itemSize[0] >> 1), top, 10, this.itemSize[1]);
        }
        drawSprite((centerX - (this.itemSize[0] >> 1)) + 3, this.itemX[this.selectedIndex] + 6, 327694, graphics, gfxAlt);
        if (this.selectedIndex != -1) {
            if ((this.newlyPressed & 128) != 0) {
                return -1;
            }
            if ((this.newlyPressed & 8) != 0) {
                this.selectedIndex++;
            } else if ((this.newlyPressed & 4) != 0) {
                this.selectedIndex--;
            } else if ((this.newlyPressed & 16) != 0) {
                return this.selectedIndex;
            }
            if (this.selectedIndex < 0) {
                this.selectedIndex = itemCount - 1;
            } else if (this.selectedIndex == itemCount) {
                this.selectedIndex = 0;
            }
        }
        return 128;
    }

    // Builds one item per call until all are created; returns the chosen index, -1 for back, or 128 | cursor.
    public int updateMenu(Graphics graphics, int firstId, int count, int unusedA, int unusedB, int fillColor, int align) {
        if (this.menuPhase == 0) {
            if (this.frameCount == 0) {
                for (int k = 0; k < 15; k++) {
                    this.itemImages[k] = null;
                }
            }
            System.gc();
            int y = this.menuTop + 2;
            if (this.itemCount != 0) {
                y = this.itemX[1 + ((this.itemCount - 1) << 1)] + this.itemSize[1 + ((this.itemCount - 1) << 1)] + 6;
            }
            this.selectedIndex = this.savedSelection[this.scene];
            createMenuItemImage(graphics, firstId + this.itemCount, this.itemCount, y, unusedA, unusedB, fillColor, align, 122);
            this.scrollY = 0;
            this.menuScroll = 0;
            this.itemCount++;
            if (this.itemCount != count) {
                return 128;
            }
            int bottomLimit = 155;
            if (this.itemX[1 + ((this.itemCount - 1) << 1)] + this.itemSize[1 + ((this.itemCount - 1) << 1)] < bottomLimit) {
                int shift = (bottomLimit - this.menuTop) - ((this.itemX[1 + ((this.itemCount - 1) << 1)] + this.itemSize[1 + ((this.itemCount - 1) << 1)]) - this.itemX[1]);
                for (int k = 0; k < this.itemCount; k++) {
                    this.itemX[1 + (k << 1)] += shift >> 1;
                    if (this.layoutMode == 2 || this.layoutMode == 3) {
                        this.itemTargetPos[1 + (k << 1)] += shift >> 1;
                    }
                }
            }
            this.menuPhase = 1;
            this.animTicks = 0;
        }
        if (this.transitionMode == 1) {
            if (this.selectedIndex != -1) {
                this.menuScroll = 0;
                if (this.itemX[(this.selectedIndex << 1) + 1] + this.itemSize[(this.selectedIndex << 1) + 1] > 155) {
                    this.menuScroll = 155 - (this.itemX[(this.selectedIndex << 1) + 1] + this.itemSize[(this.selectedIndex << 1) + 1]);
                }
            }
            int diff = this.scrollY - this.menuScroll;
            if (diff != 0) {
                this.scrollY -= diff >> 1;
            }
        }
        for (int k = 0; k < this.itemCount; k++) {
            drawMenuItem(k, true);
        }
        if (this.selectedIndex != -1) {
            if ((this.newlyPressed & 128) != 0) {
                return -1;
            }
            if ((this.newlyPressed & 8) != 0) {
                this.selectedIndex++;
            } else if ((this.newlyPressed & 4) != 0) {
                this.selectedIndex--;
            } else if ((this.newlyPressed & 16) != 0) {
                return this.selectedIndex;
            }
            if (this.selectedIndex < 0) {
                this.selectedIndex = count - 1;
            } else if (this.selectedIndex == count) {
                this.selectedIndex = 0;
            }
            return this.selectedIndex | 128;
        }
        if ((this.newlyPressed & 4) != 0) {
            this.menuScroll += 8;
        } else if ((this.newlyPressed & 8) != 0) {
            this.menuScroll -= 8;
        } else if ((this.pressedKeys & 4) != 0) {
            this.menuScroll += 2;
        } else if ((this.pressedKeys & 8) != 0) {
            this.menuScroll -= 2;
        } else if (this.newlyPressed != 0) {
            return -1;
        }
        if (this.itemSize[1] > 160 - this.menuTop) {
            if ((this.menuScroll + this.itemX[1]) + this.itemSize[1] + 5 < 160) {
                this.menuScroll = (155 - this.itemX[1]) - this.itemSize[1];
            }
            if (this.menuScroll > 0) {
                this.menuScroll = 0;
            }
        } else {
            this.menuScroll = 0;
        }
        return 0;
    }

    // Multi-tap initials entry: 0 while editing, 1 to accept, -1 to cancel, 128 when idle.
    public int updateTextInput(char[] chars, int maxLen) {
        if (this.animTicks == 0) {
            this.cursorPos = 0;
            this.inputText = new StringBuffer().append(chars);
            return 0;
        }
        if (this.newlyPressed != 0) {
            if (this.lastKey >= Canvas.KEY_NUM0 && this.lastKey <= Canvas.KEY_NUM9) {
                StringBuffer buffer = this.textTable[(this.lastKey - Canvas.KEY_NUM0) + 64];
                if (this.lastInputKey != this.lastKey) {
                    if (this.lastInputKey != 0 && this.cursorPos < maxLen - 1) {
                        this.cursorPos++;
                    }
                    this.keyRepeat = 0;
                    this.lastInputKey = this.lastKey;
                    this.cursorStartTick = this.animTicks;
                }
                this.inputText.setCharAt(this.cursorPos, buffer.charAt(this.keyRepeat % buffer.length()));
                return 0;
            }
            this.lastInputKey = 0;
            if (this.lastKey == Canvas.KEY_POUND) {
                return -1;
            }
            if (this.lastKey == Canvas.KEY_STAR) {
                return 1;
            }
            if (this.lastKey == -1) {
                return 1;
            }
            if (this.lastKey == -4) {
                return -1;
            }
            int gameAction = getGameAction(this.lastKey);
            if (this.lastKey == -1) {
                return 1;
            }
            if (this.lastKey == -4) {
                return -1;
            }
            if (gameAction == Canvas.FIRE) {
                return 1;
            }
            String s = this.textTable[63].toString();
            if (this.cursorPos > 0 && gameAction == Canvas.LEFT) {
                this.cursorPos--;
            }
            if (this.cursorPos < maxLen - 1 && gameAction == Canvas.RIGHT) {
                this.cursorPos++;
            }
            if (gameAction == Canvas.DOWN || gameAction == Canvas.UP) {
                int indexOf = s.indexOf(this.inputText.charAt(this.cursorPos));
                indexOf++;
                if (gameAction == Canvas.DOWN) {
                    indexOf -= 2;
                }
                if (indexOf >= s.length()) {
                    indexOf = 0;
                }
                if (indexOf < 0) {
                    indexOf = s.length() - 1;
                }
                this.inputText.setCharAt(this.cursorPos, s.charAt(indexOf));
                return 0;
            }
        } else if (this.animTicks - this.cursorStartTick > 15 && this.cursorPos < maxLen - 1 && this.lastInputKey != 0) {
            this.lastInputKey = 0;
            this.keyRepeat = 0;
            this.cursorPos++;
        }
        return 128;
    }

    public GameView(MainMidlet midlet) {
        super(false);
        this.midlet = midlet;
    }

    public void hideNotify() {
        this.needsRedraw = true;
        this.justShown = true;
    }

    public void showNotify() {
        this.needsRedraw = true;
        this.justShown = true;
    }

    public void initGame() {
        this.keyQueueDown = new int[16];
        this.keyQueueUp = new int[16];
        resetInput();
        boolean loaded = false;
        while (!loaded) {
            try {
                InputStream resourceAsStream = this.getClass().getResourceAsStream("Data.dat");
                for (int i1 = 0; i1 < 6; i1++) {
                    for (int i2 = 0; i2 < 75; i2++) {
                        for (int read = resourceAsStream.read(); read != 0; read = resourceAsStream.read()) {
                        }
                    }
                }
                this.languageStrings = new StringBuffer[6];
                for (int i1 = 0; i1 < 6; i1++) {
                    this.languageStrings[i1] = new StringBuffer();
                    for (int read = resourceAsStream.read(); read != 0; read = resourceAsStream.read()) {
                        this.languageStrings[i1].append((char) read);
                    }
                }
                resourceAsStream.close();
                loaded = true;
            } catch (Exception e) {
                loaded = false;
            }
        }
        loadLanguageTexts(this.midlet.getAppProperty("Kaolink-Language").charAt(0) - '0');
        setClipRect(0, 0, 132, 176);
        this.stageSlots = new byte[8];
        this.spriteOffsetX = new short[8][];
        this.spriteOffsetY = new short[8][];
        this.spriteWidths = new short[8][];
        this.spriteHeights = new short[8][];
        this.spriteAnchorX = new short[8][];
        this.spriteAnchorY = new short[8][];
        this.stageImages = new Image[8];
        int i1 = 0;
        while (i1 < 8) {
            this.stageSlots[i1++] = -1;
        }
        this.savedSelection = new int[24];
        this.itemX = new int[30];
        this.itemTargetPos = new int[30];
        this.itemPos = new int[30];
        this.itemSize = new int[30];
        this.itemImages = new Image[15];
        this.unlockMask = 7;
        this.playerInitials = new char[3];
        this.highScoreInitials = new char[16][5][3];
        this.highScoreTimes = new int[16][5];
        this.partialTimes = new int[3];
        acquireStageSlot(5);
        this.playerInitials[0] = 'A';
        this.playerInitials[1] = 'A';
        this.playerInitials[2] = 'A';
        this.currentLevel = 0;
        loadSettings();
        this.scanX = new int[177];
        this.scanWidth = new int[177];
        this.scanDepth = new int[177];
        this.visualRandom = new Random();
        this.decorRandom = new Random();
        this.gameRandom = new Random();
        this.midlet.mode = 0;
    }

    public void renderFrame(Graphics graphics) {
        this.midlet.mode = 1;
        if (graphics == null) {
            return;
        }
        gfx = graphics;
        gfxAlt = graphics;
        this.frameCount++;
        if (this.justShown) {
            gfx.setColor(-1);
            gfx.fillRect(0, 0, 132, 176);
            resetInput();
            if (!this.finished) {
                this.frameCount = 0;
                if (this.scene == 0) {
                    this.scene = 23;
                    this.sceneTarget = 23;
                }
            }
        }
        this.justShown = false;
        if (this.phase != 3) {
            // Loading screen: audio first, then sprite stages.
            this.frameDelayMs = -1L;
            if ((this.phase & 1) == 0) {
                if (loadAudioStep()) {
                    this.phase |= 1;
                }
                this.loadTicks++;
            } else if ((this.phase & 2) == 0) {
                if (loadStageStep()) {
                    this.phase |= 2;
                }
                this.loadTicks++;
            }
            gfx.setColor(-1);
            gfx.fillRect(0, 0, 132, 176);
            this.progress = 128;
            if (this.phase == 3) {
                System.gc();
                resetInput();
                this.frameCount = -1;
            } else {
                this.progress = this.loadTicks * this.progress / (stageCount() + audioStageCount());
                gfx.setColor(0);
                gfx.drawRect(0, 159, 131, 16);
                gfx.fillRect(2, 161, this.progress, 12);
            }
        } else {
            if (this.sceneRequest != this.scene) {
                resetInput();
                this.prevScene = this.sceneRequest;
                this.sceneRequest = this.scene;
                this.frameCount = 0;
            }
            if (this.scene == 0) {
                updateKeyEdges();
            } else {
                advanceKeyQueue();
            }
            if (this.scene == 0) {
                if ((this.newlyPressed & 128) != 0 && !this.finished || this.quitRequest == 1) {
                    this.scene = 23;
                    this.sceneTarget = 23;
                }
                this.frameDelayMs = 83L;
                if (this.frameNumber > 36) {
                    updatePlayer(0, this.gameState | this.flagBits);
                }
                int prevCameraScroll = this.cameraScroll;
                int camTarget = this.playerState[3] - 768;
                if (camTarget < 0) {
                    camTarget += this.curves.length << 16;
                }
                int camDelta = camTarget - this.cameraScroll;
                if (camDelta < 0) {
                    camDelta += this.curves.length << 16;
                }
                if (camDelta > this.maxSpeed && camDelta < 24576) {
                    camTarget = this.cameraScroll + this.maxSpeed + (camDelta - this.maxSpeed) / 4;
                }
                int camStep = this.playerState[1] - this.cameraX;
                this.cameraX += camStep / 4;
                this.cameraScroll = (camTarget + (this.curves.length << 16)) % (this.curves.length << 16);
                this.lastSpeed = this.playerState[6];
                int scrollStep = this.cameraScroll - prevCameraScroll;
                if (scrollStep < 0) {
                    scrollStep = this.cameraScroll + ((this.curves.length << 16) - prevCameraScroll);
                }
                this.worldOffset += scrollStep;
                int clearIdx = 0;
                while (clearIdx < 176) {
                    this.scanWidth[clearIdx++] = 0;
                }
                this.minScreenY = 177;
                this.peakIndex = 106;
                this.lastMinY = this.minLineY = this.minScreenY;
                this.horizonBase = 54 - ((this.hillProfile[(this.cameraScroll >> 8) & 255] * this.sectionTypes[(this.cameraScroll >> 16) % this.curves.length]) >> 4);
                int scrollCol = this.cameraScroll >> 8;
                this.flatDistance = 256 - (scrollCol & 255);
                this.slopeStep = this.flatDistance * this.curves[(scrollCol >> 8) % this.curves.length];
                this.slopeBase = ((this.flatDistance + 1) * (this.flatDistance * this.curves[(scrollCol >> 8) % this.curves.length])) / 2;
                // Project the road: finer depth steps close to the camera, coarser further away.
                int col = 0;
                while (col < 24) {
                    int screenY;
                    int arcX;
                    int sec = ((col + scrollCol) >> 8) % this.curves.length;
                    this.slopeY = this.horizonBase + ((this.hillProfile[(col + scrollCol) & 255] * this.sectionTypes[sec]) >> 4);
                    screenY = 176 - ((col * this.slopeY) / (col + 16));
                    if (screenY < this.lastMinY) {
                        this.lastMinY = screenY;
                        this.minLineY = screenY;
                        this.peakIndex = col;
                    } else if (screenY > this.lastMinY) {
                        this.lastMinY = -10000;
                    }
                    if (screenY >= 0 && this.minScreenY > screenY) {
                        if (col < this.flatDistance) {
                            arcX = ((col + 1) * (col * this.curves[sec])) / 2;
                        } else {
                            arcX = ((((col + 1) - this.flatDistance) * ((col - this.flatDistance) * this.curves[sec])) / 2)
                                    + this.slopeBase + (this.slopeStep * (col - this.flatDistance));
                        }
                        this.minScreenY = screenY;
                        this.scanWidth[screenY] = (this.viewWidth * 16) / (col + 16);
                        this.scanX[screenY] = 66 + (((arcX >> 10) - (this.cameraX >> 8)) - (this.scanWidth[screenY] >> 1));
                        this.scanDepth[screenY] = col + scrollCol;
                    }
                    col += 1;
                }
                while (col < 36) {
                    int screenY;
                    int arcX;
                    int sec = ((col + scrollCol) >> 8) % this.curves.length;
                    this.slopeY = this.horizonBase + ((this.hillProfile[(col + scrollCol) & 255] * this.sectionTypes[sec]) >> 4);
                    screenY = 176 - ((col * this.slopeY) / (col + 16));
                    if (screenY < this.lastMinY) {
                        this.lastMinY = screenY;
                        this.minLineY = screenY;
                        this.peakIndex = col;
                    } else if (screenY > this.lastMinY) {
                        this.lastMinY = -10000;
                    }
                    if (screenY >= 0 && this.minScreenY > screenY) {
                        if (col < this.flatDistance) {
                            arcX = ((col + 1) * (col * this.curves[sec])) / 2;
                        } else {
                            arcX = ((((col + 1) - this.flatDistance) * ((col - this.flatDistance) * this.curves[sec])) / 2)
                                    + this.slopeBase + (this.slopeStep * (col - this.flatDistance));
                        }
                        this.minScreenY = screenY;
                        this.scanWidth[screenY] = (this.viewWidth * 16) / (col + 16);
                        this.scanX[screenY] = 66 + (((arcX >> 10) - (this.cameraX >> 8)) - (this.scanWidth[screenY] >> 1));
                        this.scanDepth[screenY] = col + scrollCol;
                    }
                    col += 2;
                }
                while (col < 48) {
                    int screenY;
                    int arcX;
                    int sec = ((col + scrollCol) >> 8) % this.curves.length;
                    this.slopeY = this.horizonBase + ((this.hillProfile[(col + scrollCol) & 255] * this.sectionTypes[sec]) >> 4);
                    screenY = 176 - ((col * this.slopeY) / (col + 16));
                    if (screenY < this.lastMinY) {
                        this.lastMinY = screenY;
                        this.minLineY = screenY;
                        this.peakIndex = col;
                    } else if (screenY > this.lastMinY) {
                        this.lastMinY = -10000;
                    }
                    if (screenY >= 0 && this.minScreenY > screenY) {
                        if (col < this.flatDistance) {
                            arcX = ((col + 1) * (col * this.curves[sec])) / 2;
                        } else {
                            arcX = ((((col + 1) - this.flatDistance) * ((col - this.flatDistance) * this.curves[sec])) / 2)
                                    + this.slopeBase + (this.slopeStep * (col - this.flatDistance));
                        }
                        this.minScreenY = screenY;
                        this.scanWidth[screenY] = (this.viewWidth * 16) / (col + 16);
                        this.scanX[screenY] = 66 + (((arcX >> 10) - (this.cameraX >> 8)) - (this.scanWidth[screenY] >> 1));
                        this.scanDepth[screenY] = col + scrollCol;
                    }
                    col += 3;
                }
                while (col < 96) {
                    int screenY;
                    int arcX;
                    int sec = ((col + scrollCol) >> 8) % this.curves.length;
                    this.slopeY = this.horizonBase + ((this.hillProfile[(col + scrollCol) & 255] * this.sectionTypes[sec]) >> 4);
                    screenY = 176 - ((col * this.slopeY) / (col + 16));
                    if (screenY < this.lastMinY) {
                        this.lastMinY = screenY;
                        this.minLineY = screenY;
                        this.peakIndex = col;
                    } else if (screenY > this.lastMinY) {
                        this.lastMinY = -10000;
                    }
                    if (screenY >= 0 && this.minScreenY > screenY) {
                        if (col < this.flatDistance) {
                            arcX = ((col + 1) * (col * this.curves[sec])) / 2;
                        } else {
                            arcX = ((((col + 1) - this.flatDistance) * ((col - this.flatDistance) * this.curves[sec])) / 2)
                                    + this.slopeBase + (this.slopeStep * (col - this.flatDistance));
                        }
                        this.minScreenY = screenY;
                        this.scanWidth[screenY] = (this.viewWidth * 16) / (col + 16);
                        this.scanX[screenY] = 66 + (((arcX >> 10) - (this.cameraX >> 8)) - (this.scanWidth[screenY] >> 1));
                        this.scanDepth[screenY] = col + scrollCol;
                    }
                    col += 4;
                }
                int lastCol = 95;
                int lastSec = ((lastCol + scrollCol) >> 8) % this.curves.length;
                this.slopeY = this.horizonBase + ((this.hillProfile[(lastCol + scrollCol) & 255] * this.sectionTypes[lastSec]) >> 4);
                int lastScreenY = 176 - ((lastCol * this.slopeY) / (lastCol + 16));
                if (lastScreenY < this.lastMinY) {
                    this.lastMinY = lastScreenY;
                    this.minLineY = lastScreenY;
                    this.peakIndex = lastCol;
                } else if (lastScreenY > this.lastMinY) {
                    this.lastMinY = -10000;
                }
                if (lastScreenY >= 0 && this.minScreenY > lastScreenY) {
                    int lastArcX;
                    if (lastCol < this.flatDistance) {
                        lastArcX = ((lastCol + 1) * (lastCol * this.curves[lastSec])) / 2;
                    } else {
                        lastArcX = ((((lastCol + 1) - this.flatDistance) * ((lastCol - this.flatDistance) * this.curves[lastSec])) / 2)
                                + this.slopeBase + (this.slopeStep * (lastCol - this.flatDistance));
                    }
                    this.minScreenY = lastScreenY;
                    this.scanWidth[lastScreenY] = (this.viewWidth * 16) / (lastCol + 16);
                    this.scanX[lastScreenY] = 66 + (((lastArcX >> 10) - (this.cameraX >> 8)) - (this.scanWidth[lastScreenY] >> 1));
                    this.scanDepth[lastScreenY] = lastCol + scrollCol;
                }
                this.floorY = lastScreenY - getSpriteHeight(this.biome);
                // Fill rows skipped by the projection by interpolating their neighbours.
                for (int fillRow = this.minScreenY; fillRow < 176; fillRow++) {
                    if (this.scanWidth[fillRow] == 0) {
                        int nextRow;
                        for (nextRow = fillRow + 1; nextRow < 176 && this.scanWidth[nextRow] == 0; nextRow++) {
                        }
                        this.slopeY = nextRow - fillRow + 1;
                        int frac = 1;
                        int fillIdx = fillRow;
                        while (fillIdx < nextRow) {
                            this.scanWidth[fillIdx] = this.scanWidth[fillRow - 1]
                                    + ((this.scanWidth[nextRow] - this.scanWidth[fillRow - 1]) * frac) / this.slopeY;
                            this.scanX[fillIdx] = this.scanX[fillRow - 1]
                                    + ((this.scanX[nextRow] - this.scanX[fillRow - 1]) * frac) / this.slopeY;
                            this.scanDepth[fillIdx] = this.scanDepth[fillRow - 1]
                                    + ((this.scanDepth[nextRow] - this.scanDepth[fillRow - 1]) * frac) / this.slopeY;
                            fillIdx++;
                            frac++;
                        }
                        fillRow = fillIdx - 1;
                    }
                }
                this.parallaxPrev = this.parallaxOffset;
                this.parallaxOffset = this.parallaxX;
                this.parallaxX -= this.playerState[4];
                if (this.parallaxX < 0) {
                    this.parallaxX += 32768;
                } else if (this.parallaxX >= 32768) {
                    this.parallaxX -= 32768;
                }
                this.clipEndLine = 176;
                this.clipStartLine = 176;
                if (this.stats[7] <= 0 || this.stats[7] >= this.levelParams[0] - 1) {
                    int startX;
                    if (this.stats[7] <= 0) {
                        startX = 5;
                    } else {
                        startX = 5 + (this.levelParams[0] % this.curves.length << 8);
                    }
                    int spanW = 16;
                    if (startX < this.scanDepth[this.minScreenY] && startX + spanW > this.scanDepth[175]) {
                        int segIdx;
                        for (segIdx = this.minScreenY; segIdx < 176 && this.scanDepth[segIdx] > startX + spanW; segIdx++) {
                        }
                        this.clipStartLine = segIdx;
                        while (segIdx < 176 && this.scanDepth[segIdx] >= startX) {
                            segIdx++;
                        }
                        this.clipEndLine = segIdx;
                    } else if (startX + (this.curves.length << 8) < this.scanDepth[this.minScreenY]
                            && startX + spanW + (this.curves.length << 8) > this.scanDepth[175]) {
                        int segIdx;
                        for (segIdx = this.minScreenY; segIdx < 176
                                && this.scanDepth[segIdx] > startX + spanW + (this.curves.length << 8); segIdx++) {
                        }
                        this.clipStartLine = segIdx;
                        while (segIdx < 176 && this.scanDepth[segIdx] >= startX + (this.curves.length << 8)) {
                            segIdx++;
                        }
                        this.clipEndLine = segIdx;
                    }
                }
                this.upperStart = 176;
                this.lowerStart = 176;
                this.upperEnd = -1;
                this.lowerEnd = -1;
                for (int k = 0; k < this.spawnList.length; k += 2) {
                    if ((this.spawnList[k + 1] & 255) != 0
                            && this.spawnTimers[k >> 1] - this.frameNumber <= 0
                            && (this.spawnList[k + 1] & 0xff0000) == 131072) {
                        int spanStart = this.spawnList[k];
                        int spanLen = this.spawnList[k + 1] & 255;
                        if (spanStart < this.scanDepth[this.minScreenY] && spanStart + spanLen > this.scanDepth[175]) {
                            int segIdx;
                            for (segIdx = this.minScreenY; segIdx < 176 && this.scanDepth[segIdx] > spanStart + spanLen; segIdx++) {
                            }
                            if (this.lowerEnd == -1) {
                                this.lowerStart = segIdx;
                            } else {
                                this.upperStart = segIdx;
                            }
                            while (segIdx < 176 && this.scanDepth[segIdx] >= spanStart) {
                                segIdx++;
                            }
                            if (this.lowerEnd == -1) {
                                this.lowerEnd = segIdx;
                            } else {
                                this.upperEnd = segIdx;
                            }
                        } else if (spanStart + (this.curves.length << 8) < this.scanDepth[this.minScreenY]
                                && spanStart + spanLen + (this.curves.length << 8) > this.scanDepth[175]) {
                            int segIdx;
                            for (segIdx = this.minScreenY; segIdx < 176
                                    && this.scanDepth[segIdx] > spanStart + spanLen + (this.curves.length << 8); segIdx++) {
                            }
                            if (this.lowerEnd == -1) {
                                this.lowerStart = segIdx;
                            } else {
                                this.upperStart = segIdx;
                            }
                            while (segIdx < 176 && this.scanDepth[segIdx] >= spanStart + (this.curves.length << 8)) {
                                segIdx++;
                            }
                            if (this.lowerEnd == -1) {
                                this.lowerEnd = segIdx;
                            } else {
                                this.upperEnd = segIdx;
                            }
                        }
                    }
                }
                int waterH = 0;
                if (this.biome > 65536) {
                    if (this.biome == 196608) {
                        drawSpriteClipped(-128 + (this.parallaxX >> 8), this.floorY, this.biome, gfx, gfxAlt, 0, 0, getSpriteWidth(this.biome), 68);
                        drawSpriteClipped(this.parallaxX >> 8, this.floorY, this.biome, gfx, gfxAlt, 0, 0, getSpriteWidth(this.biome), 68);
                        drawSpriteClipped(128 + (this.parallaxX >> 8), this.floorY, this.biome, gfx, gfxAlt, 0, 0, getSpriteWidth(this.biome), 68);
                        gfx.setClip(-128 + (this.parallaxPrev >> 8), this.floorY + 68, getSpriteWidth(this.biome), 24);
                        drawSprite(-128 + (this.parallaxPrev >> 8), this.floorY, this.biome, gfx, gfxAlt);
                        gfx.setClip(this.parallaxPrev >> 8, this.floorY + 68, getSpriteWidth(this.biome), 24);
                        drawSprite(this.parallaxPrev >> 8, this.floorY, this.biome, gfx, gfxAlt);
                        gfx.setClip(128 + (this.parallaxPrev >> 8), this.floorY + 68, getSpriteWidth(this.biome), 24);
                        drawSprite(128 + (this.parallaxPrev >> 8), this.floorY, this.biome, gfx, gfxAlt);
                        waterH = 92;
                    } else {
                        if (this.biome == 131072) {
                            waterH = 54;
                        } else if (this.biome == 262144 && this.levelParams[46] % 3 > 0) {
                            waterH = 78;
                        }
                        if (waterH > 0) {
                            drawSpriteClipped(-128 + (this.parallaxOffset >> 8), this.floorY, this.biome, gfx, gfxAlt, 0, 0, getSpriteWidth(this.biome), waterH);
                            drawSpriteClipped(this.parallaxOffset >> 8, this.floorY, this.biome, gfx, gfxAlt, 0, 0, getSpriteWidth(this.biome), waterH);
                            drawSpriteClipped(128 + (this.parallaxOffset >> 8), this.floorY, this.biome, gfx, gfxAlt, 0, 0, getSpriteWidth(this.biome), waterH);
                        }
                    }
                }
                if (waterH == 0 && this.biome == 262144) {
                    gfx.setColor(this.skyColor);
                    gfx.fillRect(0, 0, 132, 176 - (this.floorY + (getSpriteHeight(this.biome) - 78)));
                    gfx.setClip(-128 + (this.parallaxX >> 8), this.floorY + (getSpriteHeight(this.biome) - 78), getSpriteWidth(this.biome), 78);
                    drawSprite(-128 + (this.parallaxX >> 8), this.floorY + (getSpriteHeight(this.biome) - 78), this.biome, gfx, gfxAlt);
                    gfx.setClip(this.parallaxX >> 8, this.floorY + (getSpriteHeight(this.biome) - 78), getSpriteWidth(this.biome), 78);
                    drawSprite(this.parallaxX >> 8, this.floorY + (getSpriteHeight(this.biome) - 78), this.biome, gfx, gfxAlt);
                    gfx.setClip(128 + (this.parallaxX >> 8), this.floorY + (getSpriteHeight(this.biome) - 78), getSpriteWidth(this.biome), 78);
                    drawSprite(128 + (this.parallaxX >> 8), this.floorY + (getSpriteHeight(this.biome) - 78), this.biome, gfx, gfxAlt);
                } else {
                    int bandX;
                    if (this.biome == 196608) {
                        bandX = this.parallaxOffset;
                    } else {
                        bandX = this.parallaxX;
                    }
                    gfx.setClip(-128 + (bandX >> 8), this.floorY + waterH, getSpriteWidth(this.biome), getSpriteHeight(this.biome) - waterH);
                    drawSprite(-128 + (bandX >> 8), this.floorY, this.biome, gfx, gfxAlt);
                    gfx.setClip(bandX >> 8, this.floorY + waterH, getSpriteWidth(this.biome), getSpriteHeight(this.biome) - waterH);
                    drawSprite(bandX >> 8, this.floorY, this.biome, gfx, gfxAlt);
                    gfx.setClip(128 + (bandX >> 8), this.floorY + waterH, getSpriteWidth(this.biome), getSpriteHeight(this.biome) - waterH);
                    drawSprite(128 + (bandX >> 8), this.floorY, this.biome, gfx, gfxAlt);
                }
                gfx.setClip(0, 0, 132, 176);
                gfx.setColor(this.skyColor);
                gfx.fillRect(0, 0, 132, this.floorY);
                if ((this.frameCount & 1) == 0) {
                    this.noiseSeed = this.decorRandom.nextInt();
                }
                this.decorRandom.setSeed(this.noiseSeed);
                // Ground rows are drawn in runs sharing the same 256-unit section.
                int colA = this.scanDepth[this.minScreenY] ^ 256;
                int colB = 65280;
                int fillB = 0;
                int fillA = 0;
                int fillC = 0;
                int fillD = 0;
                int fillE = 0;
                int segBase = this.scanDepth[this.minScreenY] & -256;
                int runStart = this.minScreenY;
                int lastRun = 0;
                int runEnd = this.minScreenY;
                while (lastRun == 0) {
                    if (runEnd >= 176) {
                        runEnd--;
                        lastRun = 1;
                    }
                    if (lastRun != 0 || segBase != (this.scanDepth[runEnd] & -256)) {
                        if (colA != (this.scanDepth[runStart] & 256)) {
                            colA = this.scanDepth[runStart] & 256;
                            if (colB != this.terrainTypes[(this.scanDepth[runStart] >> 8) % this.curves.length]) {
                                colB = this.terrainTypes[(this.scanDepth[runStart] >> 8) % this.curves.length];
                                fillD = 0;
                                fillE = 1;
                                fillC = (colB & 192) >> 6;
                                fillA = colB & 3;
                                if (fillC == 0) {
                                    fillC = 11837488;
                                } else if (fillC == 1) {
                                    fillC = 2123421;
                                } else if (fillC == 2) {
                                    fillC = 7158028;
                                } else if (fillC == 3) {
                                    fillC = 3894023;
                                }
                                if (fillA == 0) {
                                    fillA = 11837488;
                                } else if (fillA == 1) {
                                    fillA = 2123421;
                                } else if (fillA == 2) {
                                    fillA = 7158028;
                                } else if (fillA == 3) {
                                    fillA = 3894023;
                                }
                                if ((colB & 60) == 0) {
                                    fillB = 10720863;
                                } else if ((colB & 60) == 4) {
                                    fillB = 10452779;
                                } else if ((colB & 60) == 16) {
                                    fillB = 13086834;
                                } else if ((colB & 60) == 20) {
                                    fillB = 10452779;
                                } else if ((colB & 60) == 8) {
                                    fillB = 5546959;
                                } else if ((colB & 60) == 12) {
                                    fillB = 12628860;
                                } else if ((colB & 60) == 24) {
                                    fillB = 11642406;
                                } else {
                                    fillB = 9143076;
                                }
                            }
                        }
                        for (int row = runStart; row < runEnd + lastRun; row++) {
                            this.visualRandom.setSeed(this.scanDepth[row] / 2);
                            int jitter = ((this.visualRandom.nextInt() % 10) * this.scanWidth[row]) / this.viewWidth;
                            int depthRel = this.scanDepth[row] - (this.cameraScroll >> 8);
                            int depthCol = depthRel >> 1 << 16 | depthRel >> 1 << 8 | depthRel >> 1;
                            int lineX = this.scanX[row] + (jitter * fillE);
                            int lineW = this.scanWidth[row] + (jitter * fillD);
                            gfx.setColor(fillB + depthCol);
                            gfx.drawLine(lineX, row, lineX + lineW, row);
                            gfx.setColor(fillC + depthCol);
                            gfx.drawLine(0, row, lineX, row);
                            gfx.setColor(fillA + depthCol);
                            gfx.drawLine(lineX + lineW, row, 132, row);
                            if ((this.scanDepth[row] & 4) == 0) {
                                gfx.setColor((fillB + depthCol) - 2105376);
                                int streak = (Math.abs(this.visualRandom.nextInt()) % this.viewWidth) * lineW / this.viewWidth;
                                gfx.drawLine(lineX + streak, row, lineX + streak + (lineW >> 6), row);
                            }
                            if ((colB & 192) == 64 || (colB & 3) == 1) {
                                int flick = (this.decorRandom.nextInt() & 63) + 192;
                                gfx.setColor(fillB);
                                if ((colB & 192) == 64) {
                                    int flickX = lineX + ((this.decorRandom.nextInt() % 10) * lineW) / this.viewWidth;
                                    int flickW = ((this.decorRandom.nextInt() % 6) * lineW) / this.viewWidth;
                                    gfx.drawLine(flickX - flickW, row, flickX + flickW, row);
                                    int dotX = this.decorRandom.nextInt() % 132;
                                    if (dotX < flickX) {
                                        gfx.drawLine(dotX, row, dotX, row);
                                    }
                                }
                                if ((colB & 3) == 1) {
                                    int flickX = (lineX + lineW) - ((this.decorRandom.nextInt() % 10) * lineW) / this.viewWidth;
                                    int flickW = ((this.decorRandom.nextInt() % 6) * lineW) / this.viewWidth;
                                    gfx.drawLine(flickX - flickW, row, flickX + flickW, row);
                                    int dotX = this.decorRandom.nextInt() % 132;
                                    if (dotX > flickX) {
                                        gfx.drawLine(dotX, row, dotX, row);
                                    }
                                }
                            }
                        }
                        segBase = this.scanDepth[runEnd] & -256;
                        runStart = runEnd;
                    }
                    runEnd++;
                }
                drawWorld();
                if (this.gameState == 0) {
                    if ((this.playerState[9] & 64) == 0) {
                        if (this.stats[8] == 0) {
                            gfx.setColor(65280);
                        } else {
                            gfx.setColor(16711680);
                        }
                        int meter = (this.playerState[6] * 33) / this.maxSpeed;
                        if (meter > 33) {
                            meter = 33;
                        }
                        gfx.fillRect(51, 23, meter, 3);
                    }
                    drawSprite(0, 0, 41, gfx, gfxAlt);
                    if (this.stats[8] != 0 && (this.frameNumber & 1) == 0
                            || this.stats[8] == 0
                            || (this.playerState[17] == 0 && this.playerState[6] >= this.maxSpeed >> 1
                            && (this.frameNumber & 1) == 0)) {
                        drawSprite(120, 164, 46 + this.playerState[17], gfx, gfxAlt);
                    }
                    int timeMs = this.stats[11] - 36;
                    if (timeMs > 59999) {
                        timeMs = 59999;
                    }
                    int tens = (timeMs / 10) / 10;
                    int ones = (timeMs / 10) % 10;
                    if (this.stats[2] - (tens * 10 + ones) >= 0) {
                        this.stats[4] = this.stats[2] - (tens * 10 + ones);
                    }
                    if (timeMs >= 0 && this.gameState == 0 && this.frameNumber >= 48
                            && (this.stats[4] < 5 && (this.frameNumber & 1) == 0 || this.stats[4] >= 5)) {
                        drawSprite(58, 49, 327680 + this.stats[4] / 10, gfx, gfxAlt);
                        drawSprite(66, 49, 327680 + this.stats[4] % 10, gfx, gfxAlt);
                    }
                    if (this.stats[4] == 0) {
                        this.stats[0] = 1;
                    }
                    if ((this.playerState[9] & 128) != 0 && (this.frameNumber & 1) == 0) {
                        drawSprite(50, 62, 327693, gfx, gfxAlt);
                        drawSprite(58, 62, 327680 + this.stats[3] / 10, gfx, gfxAlt);
                        drawSprite(66, 62, 327680 + this.stats[3] % 10, gfx, gfxAlt);
                    }
                    int markY = 39;
                    if (this.stats[9] > this.cameraScroll >> 8 && (this.frameNumber & 1) == 1) {
                        drawSprite(66, markY, 48, gfx, gfxAlt);
                    } else if (this.stats[9] < this.cameraScroll >> 8) {
                        this.stats[9] = 0;
                    }
                } else if (this.stats[0] == 1) {
                    if ((this.newlyPressed & 16) != 0 && this.playerState[6] == 0) {
                        this.scene = 3;
                        this.sceneTarget = 3;
                        unloadStage(0);
                    }
                } else {
                    if (this.finished) {
                        if (this.championship != 0) {
                            int slot = this.levelParams[46] % 3;
                            this.partialTimes[slot] = this.playerState[16];
                        }
                        int bx = 32;
                        int by = 21;
                        int timeVal = this.playerState[16];
                        if (timeVal > 59999) {
                            timeVal = 59999;
                        }
                        int digit1 = timeVal / 10 / 60 / 10;
                        drawSprite(bx + 4 + 0, this.baseY + by + 4, 327680 + digit1, gfx, gfxAlt);
                        int digit2 = timeVal / 10 / 60 % 10;
                        drawSprite(bx + 4 + 8, this.baseY + by + 4, 327680 + digit2, gfx, gfxAlt);
                        drawSprite(bx + 4 + 16, this.baseY + by + 4, 327680 + 10, gfx, gfxAlt);
                        int digit3 = timeVal / 10 % 60 / 10;
                        drawSprite(bx + 4 + 24, this.baseY + by + 4, 327680 + digit3, gfx, gfxAlt);
                        int digit4 = timeVal / 10 % 60 % 10;
                        drawSprite(bx + 4 + 32, this.baseY + by + 4, 327680 + digit4, gfx, gfxAlt);
                        int sepId = 10;
                        drawSprite(bx + 4 + 40, this.baseY + by + 4, 327680 + sepId, gfx, gfxAlt);
                        drawSprite(bx + 48, this.baseY + by + 4, 327680 + sepId, gfx, gfxAlt);
                        int digit5 = timeVal % 10 * 1000 / 10 / 100;
                        drawSprite(bx + 56, this.baseY + by + 4, 327680 + digit5, gfx, gfxAlt);
                        drawSprite(76, 92, 44, gfx, gfxAlt);
                        drawSprite(56, 92, 45, gfx, gfxAlt);
                        if ((this.frameNumber & 3) == 0 && this.playerState[6] == 0) {
                            drawSprite(120, 165, 327694, gfx, gfxAlt);
                        }
                        if (this.playerState[6] == 0) {
                            setHintText(null, this.uiTexts[10]);
                        }
                    }
                    if (this.newlyPressed != 0 && this.playerState[6] == 0) {
                        if (this.finishCount != 1) {
                            if (this.playerState[15] == -1) {
                                this.finished = true;
                                this.playerState[15] = this.finishCount++;
                                this.playerState[16] = (((this.curves.length << 16) * this.levelParams[0] - this.playerState[8]) / this.maxSpeed) + this.frameNumber - 42;
                            }
                        }
                        this.scene = 7;
                        this.sceneTarget = 7;
                        unloadStage(0);
                    }
                }
                if (this.frameNumber < 42) {
                    // Start countdown.
                    if (this.frameNumber == 36) {
                        this.playerState[9] &= -17;
                    }
                    int cd = 1 + this.frameNumber / 6;
                    if (cd == 7) {
                        if ((this.newlyPressed & 16) != 0 || (this.newlyPressed & 4) != 0) {
                            if (isVibrating() == 0) {
                                vibrateFor(50, 300L);
                            }
                            this.playerState[6] = this.maxSpeed;
                            this.stats[10] = this.frameNumber + 8;
                        }
                        drawSprite(38, 73, 43, gfx, gfxAlt);
                        drawSprite(58, 73, 43, gfx, gfxAlt);
                        drawSprite(78, 73, 43, gfx, gfxAlt);
                    } else if ((cd & 1) == 1) {
                        drawSprite(38, 73, 42, gfx, gfxAlt);
                        drawSprite(58, 73, 42, gfx, gfxAlt);
                        drawSprite(78, 73, 42, gfx, gfxAlt);
                    }
                } else if (this.playerState[15] == -1 && (this.playerState[8] / (this.curves.length << 16) >= this.levelParams[0] || this.stats[7] >= this.levelParams[0]) && this.playerState[3] > 3328) {
                    setHintText(null, null);
                    this.finished = true;
                    this.playerState[15] = this.finishCount++;
                    this.playerState[16] = this.frameNumber - 42;
                    this.gameState = 1;
                    this.stats[0] = 0;
                }
                this.frameNumber++;
                if (this.stats[0] == 0) {
                    this.stats[11] = this.stats[11] + 1;
                }
                if (((this.cameraScroll >> 16) % this.curves.length) == this.stats[6]) {
                    this.stats[7] = this.stats[7] + 1;
                    this.stats[6] = (this.stats[6] + 1) % this.curves.length;
                    generateSection(this.stats[6], this.stats[7] + 1);
                }
            } else {
                if (this.scene == 7) {
                    // Race over: insert the time into the high-score table.
                    this.finished = false;
                    this.saveDirty = 1;
                    int total = 0;
                    if (this.championship != 0) {
                        this.championshipRace++;
                    }
                    int score;
                    if (this.championship != 0 && this.championshipRace == 3) {
                        for (int k = 0; k < 3; k++) {
                            total += this.partialTimes[k];
                        }
                        score = total;
                        this.currentLevel = 12;
                        if (3 <= this.levelParams[46] && this.levelParams[46] < 6) {
                            this.currentLevel = 13;
                        } else if (6 <= this.levelParams[46] && this.levelParams[46] < 9) {
                            this.currentLevel = 14;
                        } else if (9 <= this.levelParams[46] && this.levelParams[46] < 12) {
                            this.currentLevel = 15;
                        }
                    } else {
                        score = this.playerState[16];
                    }
                    if (this.championship == 0 || total != 0) {
                        this.selectedSlot = 0;
                        while (this.selectedSlot < 5 && this.highScoreTimes[this.currentLevel][this.selectedSlot] != -1 && this.highScoreTimes[this.currentLevel][this.selectedSlot] <= score) {
                            this.selectedSlot++;
                        }
                        if (this.selectedSlot != 5) {
                            for (int k = 4; k > this.selectedSlot; k--) {
                                this.highScoreTimes[this.currentLevel][k] = this.highScoreTimes[this.currentLevel][k - 1];
                                for (int ch = 0; ch < 3; ch++) {
                                    this.highScoreInitials[this.currentLevel][k][ch] = this.highScoreInitials[this.currentLevel][k - 1][ch];
                                }
                            }
                            this.highScoreTimes[this.currentLevel][this.selectedSlot] = score;
                            for (int k = 0; k < 3; k++) {
                                this.highScoreInitials[this.currentLevel][this.selectedSlot][k] = this.playerInitials[k];
                            }
                            this.sceneRequest = 8;
                        } else if (this.championship != 0) {
                            this.sceneRequest = 12;
                        } else {
                            this.sceneRequest = 3;
                        }
                        this.scene = this.sceneTarget = this.sceneRequest;
                    }
                    if (this.championship != 0 && this.championshipRace != 3) {
                        this.sceneRequest = 11;
                        this.sceneTarget = 11;
                        this.scene = 11;
                    }
                }
                this.frameDelayMs = 66L;
                if (this.frameCount == 0 && this.scene != 23) {
                    if (this.textTable == null) {
                        int langIdx = this.savedSelection[22] & 0x7f;
                        loadLanguageTexts(this.midlet.getAppProperty("Kaolink-Language").charAt(langIdx) - '0');
                    }
                    this.animTicks = 0;
                    if (this.prevScene == 2 || this.prevScene == 0 || this.prevScene == -1) {
                        this.menuTop = 48;
                        this.slideOffset = -32;
                        this.animPhase = 0;
                        this.slideStep = 3;
                        this.slideRate = 6;
                    }
                }
                if (this.scene != 2 && this.scene != 1 && this.scene != 13 && this.scene != 23) {
                    this.animPhase++;
                    if (this.transitionMode == 0) {
                        if (this.menuPhase == 1) {
                            this.slideOffset += this.slideStep;
                            if (this.slideOffset >= 0 || this.newlyPressed != 0) {
                                this.transitionMode = 1;
                                this.slideOffset = 0;
                                this.newlyPressed = 0;
                            }
                        }
                    } else if (this.transitionMode == 2) {
                        this.slideOffset -= this.slideRate;
                        if (this.slideOffset <= -32 || this.newlyPressed != 0) {
                            this.slideOffset = -32;
                            this.animTicks = 5;
                            this.newlyPressed = 0;
                        }
                    } else if (this.frameCount == 0) {
                        this.slideOffset = 0;
                    }
                    gfx.setColor(15978112);
                    gfx.fillRect(0, 0, 132, 160);
                    setClipRect(0, 0, 132, 160);
                    gfx.setClip(0, 0, 132, 160);
                    drawSprite(66, 87, 393219, gfx, gfxAlt);
                    if (this.hintTop == null && this.hintBottom == null) {
                        gfx.setClip(0, 48, 132, 128);
                        setClipRect(0, 48, 132, 128);
                    } else {
                        gfx.setClip(0, 48, 132, 112);
                        setClipRect(0, 48, 132, 112);
                    }
                } else {
                    setHintText(null, null);
                }
                if (this.scene == 1) {
                    if (this.frameCount == 0) {
                        setHintText(null, null);
                        gfx.setColor(-1);
                        drawSprite(66, 88, 458752, gfx, gfxAlt);
                        drawSprite(105, 169, 458754, gfx, gfxAlt);
                    } else if (this.frameCount > 24) {
                        this.sceneTarget = 2;
                        this.scene = 2;
                    }
                } else if (this.scene == 2) {
                    if (this.frameCount == 0) {
                        setHintText(this.uiTexts[6], null);
                    }
                    setClipRect(0, 0, 132, 176);
                    drawSprite(66, 88, 458753, gfx, gfxAlt);
                    if (this.frameCount == 0) {
                        loadSettings();
                        playMidi((byte) 0, 0, volumeLevels[this.musicOn], 1);
                    }
                    if ((this.animTicks & 3) == 0) {
                        drawSprite(120, 165, 327694, gfx, gfxAlt);
                    }
                    if (this.newlyPressed != 0 && this.frameCount > 5) {
                        resetMidi(0);
                        if (this.prevScene == 3) {
                            this.sceneTarget = 3;
                        } else {
                            this.sceneTarget = 22;
                        }
                    }
                } else if (this.scene == 22) {
                    if (this.frameCount == 0) {
                        this.savedSelection[this.scene] = this.languageIndex;
                        StringBuffer buffer = new StringBuffer().append(this.midlet.getAppProperty("Kaolink-Language"));
                        for (int k = 0; k < 6; k++) {
                            substitutions[k] = new StringBuffer().append((Object) this.languageStrings[buffer.charAt(k) - '0']);
                        }
                        if (this.prevScene == 16) {
                            setHintText(this.uiTexts[10], this.uiTexts[8]);
                        } else {
                            setHintText(this.uiTexts[10], null);
                        }
                    }
                    int choice = updateMenu(gfx, 23, 6, 13473024, 13473024, 13473024, 1);
                    if (choice == -1 && this.prevScene == 16) {
                        this.sceneTarget = 16;
                    } else if ((choice & 0x80) == 0) {
                        this.languageIndex = (byte) (choice & 0x7f);
                        loadLanguageTexts(this.midlet.getAppProperty("Kaolink-Language").charAt(this.languageIndex) - '0');
                        if (this.prevScene == 16) {
                            this.sceneTarget = 16;
                        } else {
                            this.sceneTarget = 3;
                        }
                        saveSettings();
                    }
                } else if (this.scene == 3) {
                    if (this.transitionMode == 0 && this.frameCount == 0) {
                        setHintText(this.uiTexts[10], this.uiTexts[8]);
                        loadHighScores();
                        loadProgress();
                        loadSettings();
                    }
                    int choice = updateMenu(gfx, 16, 7, 13473024, 13473024, 13473024, 1);
                    if (choice == -1) {
                        this.sceneTarget = 2;
                    } else if (choice == 0) {
                        this.championship = 0;
                        this.sceneTarget = 6;
                    } else if (choice == 1) {
                        if (this.championship != 0) {
                            this.sceneTarget = 9;
                        } else {
                            this.championship = 1;
                            this.sceneTarget = 10;
                        }
                    } else if (choice == 2) {
                        this.sceneTarget = 19;
                    } else if (choice == 3) {
                        this.sceneTarget = 16;
                    } else if (choice == 4) {
                        this.sceneTarget = 14;
                    } else if (choice == 5) {
                        this.sceneTarget = 4;
                    } else if (choice == 6) {
                        this.midlet.state = 0;
                    }
                } else if (this.scene == 6) {
                    int sub = 0;
                    if (this.menuPhase == 0) {
                        this.selectedIndex = this.currentLevel;
                    }
                    if (3 <= this.selectedIndex && this.selectedIndex < 6) {
                        sub = 1;
                    } else if (6 <= this.selectedIndex && this.selectedIndex < 9) {
                        sub = 2;
                    } else if (9 <= this.selectedIndex && this.selectedIndex < 12) {
                        sub = 3;
                    }
                    if (this.menuPhase == 0) {
                        setHintText(this.uiTexts[10], this.uiTexts[8]);
                        this.menuPhase = 1;
                        substitutions[0] = new StringBuffer().append(this.selectedIndex % 3 + 1);
                        createMenuItemImage(gfx, 46 + sub, 0, 50, 13473024, 13473024, 13473024, 1, 122);
                        this.blinkCounter = 0;
                    }
                    drawMenuItem(0, false);
                    drawSprite(6 - (this.animPhase & 3), this.itemPos[1] + (this.itemImages[0].getHeight() >> 1), 327695, gfx, gfxAlt);
                    drawSprite(126 + (this.animPhase & 3), this.itemPos[1] + (this.itemImages[0].getHeight() >> 1), 327694, gfx, gfxAlt);
                    drawSprite(20 - (this.animPhase & 3), this.itemPos[1] + (this.itemImages[0].getHeight() >> 1), 393217, gfx, gfxAlt);
                    drawSprite(112 + (this.animPhase & 3), this.itemPos[1] + (this.itemImages[0].getHeight() >> 1), 393216, gfx, gfxAlt);
                    int lockSprite = -1;
                    if ((this.unlockMask & 1 << this.selectedIndex) == 0) {
                        lockSprite = 393218;
                    }
                    int jx = 0;
                    int jy = 0;
                    if (this.blinkCounter > 0) {
                        this.blinkCounter--;
                        jx = this.visualRandom.nextInt() % 3;
                        jy = this.visualRandom.nextInt() % 3;
                    }
                    int baseX = 45;
                    int cursorY = this.itemX[1] + this.itemSize[1] + (160 - (this.itemX[1] + this.itemSize[1])) / 2 - 16;
                    if (this.transitionMode == 0) {
                        baseX = 174 + this.animTicks * (baseX - 132 - 42) / 10;
                    } else if (this.transitionMode == 2) {
                        baseX -= this.animTicks * (baseX - 132 - 42) / 5;
                    }
                    drawSprite(jx + baseX, jy + cursorY, 393221 + sub, gfx, gfxAlt);
                    if (lockSprite != -1) {
                        drawSprite(jy + baseX, jx + cursorY, lockSprite, gfx, gfxAlt);
                    }
                    if (this.transitionMode == 1) {
                        if ((this.newlyPressed & 128) != 0) {
                            this.sceneTarget = 3;
                        } else if ((this.newlyPressed & 1) != 0) {
                            this.selectedIndex--;
                            this.blinkCounter = 0;
                        } else if ((this.newlyPressed & 2) != 0) {
                            this.selectedIndex++;
                            this.blinkCounter = 0;
                        } else if ((this.newlyPressed & 16) != 0) {
                            if (lockSprite == -1) {
                                this.currentLevel = this.selectedIndex;
                                setHintText(this.uiTexts[9], null);
                                this.sceneTarget = 0;
                            } else {
                                this.blinkCounter = 10;
                                vibrateFor(50, 300L);
                            }
                        }
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = 11;
                        } else if (this.selectedIndex == 12) {
                            this.selectedIndex = 0;
                        }
                        if (this.lastSelected != this.selectedIndex) {
                            int sub2 = 0;
                            if (3 <= this.selectedIndex && this.selectedIndex < 6) {
                                sub2 = 1;
                            } else if (6 <= this.selectedIndex && this.selectedIndex < 9) {
                                sub2 = 2;
                            } else if (9 <= this.selectedIndex && this.selectedIndex < 12) {
                                sub2 = 3;
                            }
                            substitutions[0] = new StringBuffer().append(this.selectedIndex % 3 + 1);
                            createMenuItemImage(gfx, 46 + sub2, 0, 50, 13473024, 13473024, 13473024, 1, 122);
                        }
                    }
                } else if (this.scene != 19 && this.scene != 8) {
                    if (this.scene == 16) {
                        if (this.frameCount == 0) {
                            setHintText(this.uiTexts[10], this.uiTexts[8]);
                        }
                        int choice = updateMenu(gfx, 39, 3, 13473024, 13473024, 13473024, 1);
                        if (choice == -1) {
                            this.sceneTarget = 3;
                        } else if (choice == 0) {
                            this.sceneTarget = 22;
                        } else if (choice == 1) {
                            this.sceneTarget = 17;
                        } else if (choice == 2) {
                            this.sceneTarget = 18;
                        }
                    } else if (this.scene == 14) {
                        if (this.frameCount == 0) {
                            setHintText(this.uiTexts[10], this.uiTexts[8]);
                        }
                        int choice = updateMenu(gfx, 34, 2, 13473024, 13473024, 13473024, 1);
                        if (choice == -1) {
                            this.sceneTarget = 3;
                        } else if ((choice & 0x80) == 0) {
                            this.selectedIndex = choice & 0x7f;
                            this.sceneTarget = 15;
                        }
                    } else if (this.scene == 17) {
                        if (this.frameCount == 0) {
                            setHintText(this.uiTexts[10], this.uiTexts[8]);
                            this.savedSelection[this.scene] = this.vibrateEnabled;
                            this.vibrateTicks = 0;
                        }
                        int choice = updateMenu(gfx, 44, 2, 13473024, 13473024, 13473024, 1);
                        if (choice == -1) {
                            this.vibrateEnabled = this.savedSelection[this.scene];
                            stopVibrate();
                            this.sceneTarget = 16;
                        } else if ((choice & 0x80) == 0) {
                            this.vibrateEnabled = this.selectedIndex;
                            this.sceneTarget = 16;
                            stopVibrate();
                            saveSettings();
                        } else {
                            if (this.lastSelected != this.selectedIndex) {
                                this.vibrateEnabled = this.selectedIndex;
                                if (this.selectedIndex == 0) {
                                    stopVibrate();
                                } else {
                                    vibrateFor(50, 300L);
                                    this.vibrateTicks = 0;
                                }
                            }
                            if (this.selectedIndex == 1 && isVibrating() == 0) {
                                if (this.vibrateTicks == 20) {
                                    this.vibrateTicks = 0;
                                    vibrateFor(50, 300L);
                                }
                                this.vibrateTicks++;
                            }
                        }
                    } else if (this.scene == 18) {
                        if (this.frameCount == 0) {
                            setHintText(this.uiTexts[10], this.uiTexts[8]);
                            this.musicOn = this.musicOn > 0 ? 1 : 0;
                            this.savedSelection[18] = this.musicOn;
                        }
                        int choice = updateMenu(gfx, 42, 2, 13473024, 13473024, 13473024, 1);
                        if (choice == -1) {
                            this.sceneTarget = 16;
                        } else if ((choice & 0x80) == 0) {
                            this.musicOn = this.selectedIndex;
                            this.sceneTarget = 16;
                            saveSettings();
                        }
                    } else if (this.scene != 15 && this.scene != 4) {
                        if (this.scene == 9) {
                            if (this.frameCount == 0) {
                                setHintText(this.uiTexts[10], this.uiTexts[8]);
                            }
                            int choice = updateMenu(gfx, 54, 2, 13473024, 13473024, 13473024, 1);
                            if (choice == -1) {
                                this.sceneTarget = 3;
                            } else if (choice == 0) {
                                this.sceneTarget = 10;
                            } else if (choice == 1) {
                                this.sceneTarget = 11;
                            }
                        } else if (this.scene == 10) {
                            if (this.frameCount == 0) {
                                setHintText(this.uiTexts[10], this.uiTexts[8]);
                            }
                            int choice = updateMenu(gfx, 50, this.unlockedLevel, 13473024, 13473024, 13473024, 1);
                            if (choice == -1) {
                                this.sceneTarget = 3;
                            } else if ((choice & 0x80) == 0) {
                                this.championship = choice + 1;
                                this.championshipRace = 0;
                                this.sceneTarget = 11;
                            }
                        } else if (this.scene == 11) {
                            if (this.frameCount == 0) {
                                setHintText(this.uiTexts[10], this.uiTexts[8]);
                            }
                            if (this.menuPhase == 0) {
                                createMenuItemImage(gfx, 50 + (this.championship - 1), this.itemCount++, 50, 13473024, 13473024, 13473024, 1, 122);
                                substitutions[0] = new StringBuffer().append(this.championshipRace + 1).append("/3");
                                createMenuItemImage(gfx, 56, this.itemCount++, 50 + this.itemSize[1] + 5, 13473024, 13473024, 13473024, 1, 122);
                                this.saveDirty = 0;
                                this.menuPhase = 1;
                                saveProgress();
                            }
                            int sub = 0;
                            if (this.championship != 0) {
                                this.currentLevel = (this.championship - 1) * 3 + this.championshipRace;
                            }
                            if (3 <= this.currentLevel && this.currentLevel < 6) {
                                sub = 1;
                            } else if (6 <= this.currentLevel && this.currentLevel < 9) {
                                sub = 2;
                            } else if (9 <= this.currentLevel && this.currentLevel < 12) {
                                sub = 3;
                            }
                            int sx = 45;
                            if (this.transitionMode == 0) {
                                sx = 174 + this.animTicks * (sx - 132 - 42) / 10;
                            } else if (this.transitionMode == 2) {
                                sx -= this.animTicks * (sx - 132 - 42) / 5;
                            }
                            drawSprite(sx, this.itemX[3] + this.itemSize[3] + (160 - (this.itemX[3] + this.itemSize[3])) / 2 - 16, 393221 + sub, gfx, gfxAlt);
                            for (int k = 0; k < this.itemCount; k++) {
                                drawMenuItem(k, false);
                            }
                            int sy = this.itemX[3] + this.scrollY + this.itemSize[3] + 5;
                            if (this.transitionMode == 0) {
                                sy = 160 + this.animTicks * (sy - 160) / 10;
                            } else if (this.transitionMode == 2) {
                                sy -= this.animTicks * (sy - 160) / 5;
                            }
                            if ((this.newlyPressed & 16) != 0) {
                                if (this.championshipRace != 3) {
                                    this.currentLevel = (this.championship - 1) * 3 + this.championshipRace;
                                    setHintText(this.uiTexts[9], null);
                                    this.sceneTarget = 0;
                                }
                            } else if ((this.newlyPressed & 128) != 0) {
                                this.sceneTarget = 3;
                            }
                        } else if (this.scene == 12) {
                            if (this.frameCount == 0) {
                                setHintText(this.uiTexts[10], null);
                            }
                            int unlockBits = 0;
                            int levelNo = this.championship + 1;
                            this.menuVisible = 0;
                            this.savedSelection[12] = 0;
                            substitutions[0] = new StringBuffer().append((Object) this.textTable[59]);
                            if (levelNo != 5) {
                                unlockBits = 7 << this.championship * 3;
                                if (this.unlockedLevel < levelNo && levelNo <= 4) {
                                    substitutions[0].append("@").append((Object) this.textTable[60]);
                                }
                                if (unlockBits != 0 && (this.unlockMask & unlockBits) == 0) {
                                    substitutions[0].append("@").append((Object) this.textTable[61]);
                                }
                            }
                            int choice = updateMenu(gfx, 58, 1, 13473024, 13473024, 13473024, 1);
                            this.menuVisible = 1;
                            if (choice == -1 || (choice & 0x80) == 0) {
                                if (levelNo <= 4 && levelNo > this.unlockedLevel) {
                                    this.unlockedLevel = levelNo;
                                }
                                this.unlockMask |= unlockBits;
                                this.championship++;
                                this.championshipRace = 0;
                                if (levelNo == 5) {
                                    this.championship = 0;
                                    this.sceneTarget = 13;
                                } else {
                                    this.sceneTarget = 11;
                                }
                                saveProgress();
                            }
                        } else if (this.scene == 13) {
                            if (this.frameCount == 0) {
                                this.championshipRace = 0;
                                this.currentLevel = 0;
                                this.championship = 0;
                                setHintText(this.uiTexts[10], null);
                                gfx.setColor(16764040);
                                gfx.fillRect(0, 0, 132, 160);
                                setClipRect(0, 0, 132, 160);
                                drawSprite(66, 80, 393220, gfx, gfxAlt);
                            }
                            if (this.newlyPressed != 0) {
                                this.sceneTarget = 3;
                            }
                        } else if (this.scene == 23) {
                            // Pause menu.
                            if (this.frameCount == 0) {
                                this.selectedIndex = 0;
                            }
                            if (this.finished) {
                                setHintText(this.uiTexts[10], null);
                                this.sceneTarget = 0;
                                this.scene = 0;
                            } else if (this.quitRequest == 1) {
                                setHintText(this.uiTexts[10], null);
                                int choice = drawMenuList(gfx, 1, 2);
                                if (choice != -1 && choice != 1) {
                                    if (choice == 0) {
                                        setHintText(this.uiTexts[9], null);
                                        this.quitRequest = 0;
                                        this.sceneTarget = 0;
                                        this.scene = 0;
                                        startLevel(this.currentLevel, 0);
                                        this.frameCount = -1;
                                    }
                                } else {
                                    this.quitRequest = 0;
                                    unloadStage(0);
                                    this.sceneTarget = 3;
                                    this.scene = 3;
                                }
                            } else if (this.stats[0] == 1 && this.playerState[6] == 0) {
                                int choice = drawMenuList(gfx, 5, 1);
                                setHintText(this.uiTexts[10], null);
                                if (choice == -1 || choice == 0) {
                                    this.quitRequest = 1;
                                    this.frameCount = -1;
                                    this.sceneTarget = 0;
                                    this.scene = 0;
                                }
                            } else {
                                int choice = drawMenuList(gfx, 0, 3);
                                setHintText(this.uiTexts[10], null);
                                if (choice != -1 && choice != 0) {
                                    if (choice == 1) {
                                        setHintText(this.uiTexts[9], null);
                                        this.sceneTarget = 0;
                                        this.scene = 0;
                                        startLevel(this.currentLevel, 0);
                                        this.frameCount = -1;
                                    } else if (2 <= choice && choice < 3) {
                                        unloadStage(0);
                                        this.sceneTarget = 3;
                                        this.scene = 3;
                                    }
                                } else {
                                    setHintText(this.uiTexts[9], null);
                                    this.sceneTarget = 0;
                                    this.scene = 0;
                                }
                            }
                        }
                    } else {
                        if (this.frameCount == 0) {
                            if (this.scene == 4) {
                                this.selectedIndex = 2;
                            }
                            setHintText(null, this.uiTexts[8]);
                        }
                        this.savedSelection[this.scene] = -1;
                        if (updateMenu(gfx, 36 + this.selectedIndex, 1, 13473024, 13473024, 13473024, 1) == -1) {
                            if (this.scene == 4) {
                                this.sceneTarget = 3;
                            } else {
                                this.sceneTarget = 14;
                            }
                        }
                    }
                } else {
                    // High-score table (19) and new-entry initials (8).
                    if (this.scene == 8 && this.frameCount == 0) {
                        setHintText(this.uiTexts[10], null);
                        updateTextInput(this.playerInitials, 3);
                        this.savedSelection[19] = this.currentLevel;
                    } else if (this.scene == 19) {
                        setHintText(null, this.uiTexts[8]);
                    }
                    int rowGap = 15 - this.itemSize[1] >> 1;
                    if (this.menuPhase != 0) {
                        int scrollDiff = this.scrollY - this.menuScroll;
                        if (scrollDiff != 0) {
                            this.scrollY -= scrollDiff >> 1;
                        }
                        for (int k = 0; k < this.itemCount; k++) {
                            drawMenuItem(k, false);
                        }
                        if (this.scene == 19) {
                            drawSprite(6 - (this.animPhase & 3), this.itemPos[1] + (this.itemImages[0].getHeight() >> 1) + this.scrollY, 327695, gfx, gfxAlt);
                            drawSprite(126 + (this.animPhase & 3), this.itemPos[1] + (this.itemImages[0].getHeight() >> 1) + this.scrollY, 327694, gfx, gfxAlt);
                            drawSprite(20 - (this.animPhase & 3), this.itemPos[1] + (this.itemImages[0].getHeight() >> 1) + this.scrollY, 393217, gfx, gfxAlt);
                            drawSprite(112 + (this.animPhase & 3), this.itemPos[1] + (this.itemImages[0].getHeight() >> 1) + this.scrollY, 393216, gfx, gfxAlt);
                        }
                        for (int k = 0; k < 5 && this.highScoreTimes[this.lastMenuIndex][k] != -1; k++) {
                            int rowX;
                            int rowY;
                            if (this.scene == 8) {
                                rowX = this.itemPos[k + 2 << 1];
                                rowY = this.itemPos[1 + (k + 2 << 1)] + this.scrollY + 2;
                                if (this.scene == 8 && k == this.selectedSlot) {
                                    rowX -= this.animPhase & 3;
                                }
                            } else {
                                rowX = this.itemPos[k + 1 << 1];
                                rowY = this.itemPos[1 + (k + 1 << 1)] + this.scrollY + 2;
                            }
                            if (k == this.selectedSlot && this.scene == 8) {
                                rowX += this.animPhase & 3;
                            }
                            rowX += 2;
                            int rowW;
                            if (this.scene == 8) {
                                rowW = rowX + this.itemSize[k + 2 << 1];
                            } else {
                                rowW = rowX + this.itemSize[k + 1 << 1];
                            }
                            if (this.scene == 8) {
                                if (this.transitionMode == 0) {
                                    rowW = 132 + this.animTicks * (rowW - 132) / 10;
                                } else if (this.transitionMode == 2) {
                                    rowW -= this.animTicks * (rowW - 132) / 5;
                                }
                            }
                            int timeVal = this.highScoreTimes[this.lastMenuIndex][k];
                            if (timeVal > 59999) {
                                timeVal = 59999;
                            }
                            drawSprite(rowW, rowY, 327680 + timeVal / 10 / 60 / 10, gfx, gfxAlt);
                            rowW += 8;
                            drawSprite(rowW, rowY, 327680 + timeVal / 10 / 60 % 10, gfx, gfxAlt);
                            rowW += 8;
                            int sepId = 10;
                            drawSprite(rowW, rowY, 327680 + sepId, gfx, gfxAlt);
                            int rowX2 = rowW + 3 * getSpriteWidth(327680 + sepId) / 2;
                            drawSprite(rowX2, rowY, 327680 + timeVal / 10 % 60 / 10, gfx, gfxAlt);
                            rowX2 += 8;
                            drawSprite(rowX2, rowY, 327680 + timeVal / 10 % 60 % 10, gfx, gfxAlt);
                            rowX2 += 8;
                            int sepId2 = 10;
                            drawSprite(rowX2, rowY, 327680 + sepId2, gfx, gfxAlt);
                            int rowX3 = rowX2 + getSpriteWidth(327680 + sepId2);
                            drawSprite(rowX3, rowY, 327680 + sepId2, gfx, gfxAlt);
                            int rowX4 = rowX3 + 3 * getSpriteWidth(327680 + sepId2) / 2;
                            drawSprite(rowX4, rowY, 327680 + timeVal % 10 * 1000 / 10 / 100, gfx, gfxAlt);
                            rowX4 += 8;
                        }
                        if (this.transitionMode == 1) {
                            if (this.scene == 19) {
                                if ((this.newlyPressed & 128) != 0) {
                                    this.sceneTarget = 3;
                                } else if ((this.newlyPressed & 1) != 0) {
                                    this.selectedIndex--;
                                } else if ((this.newlyPressed & 2) != 0) {
                                    this.selectedIndex++;
                                } else if ((this.newlyPressed & 4) != 0) {
                                    this.menuScroll += 8;
                                } else if ((this.newlyPressed & 8) != 0) {
                                    this.menuScroll -= 8;
                                } else if ((this.pressedKeys & 4) != 0) {
                                    this.menuScroll += 2;
                                } else if ((this.pressedKeys & 8) != 0) {
                                    this.menuScroll -= 2;
                                } else if ((this.newlyPressed & 16) != 0) {
                                    this.sceneTarget = 3;
                                }
                                if (this.menuScroll + this.itemX[1 + ((this.itemCount - 1) << 1)] + this.itemSize[1 + ((this.itemCount - 1) << 1)] + 5 < 160) {
                                    this.menuScroll = 155 - this.itemX[1 + ((this.itemCount - 1) << 1)] - this.itemSize[1 + ((this.itemCount - 1) << 1)];
                                }
                                if (this.menuScroll > 0) {
                                    this.menuScroll = 0;
                                }
                                if (this.selectedIndex < 0) {
                                    this.selectedIndex = 15;
                                } else if (this.selectedIndex == 16) {
                                    this.selectedIndex = 0;
                                }
                                if (this.lastSelected != this.selectedIndex) {
                                    this.menuScroll = 0;
                                    this.menuPhase = 0;
                                    this.itemCount = 0;
                                    this.animTicks = 0;
                                    this.lastMenuIndex = this.lastSelected;
                                    this.savedSelection[19] = this.selectedIndex;
                                    int sub = 0;
                                    if (3 <= this.selectedIndex && this.selectedIndex < 6) {
                                        sub = 1;
                                    } else if (6 <= this.selectedIndex && this.selectedIndex < 9) {
                                        sub = 2;
                                    } else if (9 <= this.selectedIndex && this.selectedIndex < 12) {
                                        sub = 3;
                                    } else if (this.selectedIndex >= 12) {
                                        sub = this.selectedIndex % 4;
                                    }
                                    if (this.selectedIndex < 12) {
                                        substitutions[0] = new StringBuffer().append(this.selectedIndex % 3 + 1);
                                    } else {
                                        substitutions[0] = new StringBuffer().append("");
                                    }
                                    createMenuItemImage(gfx, 46 + sub, 0, 50, 13473024, 13473024, 13473024, 1, 122);
                                }
                            } else {
                                if ((this.frameCount & 2) == 2) {
                                    int stringWidth = font.stringWidth(this.inputText.toString());
                                    int stringWidth1 = font.stringWidth(this.inputText.toString().substring(0, this.cursorPos));
                                    int cx = (this.itemSize[2 + this.selectedSlot << 1] - stringWidth >> 1) + this.itemX[2 + this.selectedSlot << 1] + stringWidth1 - 1;
                                    int cy = this.itemX[(2 + this.selectedSlot << 1) + 1] + this.scrollY;
                                    gfx.setColor(-1);
                                    gfx.drawRect(cx, cy, font.stringWidth(this.inputText.toString().substring(this.cursorPos, this.cursorPos + 1)) + 2,
                                            this.itemSize[(2 + this.selectedSlot << 1) + 1] - 2);
                                }
                                if (this.menuScroll + this.itemX[1 + (this.selectedSlot + 2 << 1)] + this.itemSize[1 + (this.selectedSlot + 2 << 1)] + 5 > 160) {
                                    this.menuScroll -= 2;
                                }
                                int choice = updateTextInput(this.playerInitials, 3);
                                if ((choice & 0x80) == 0) {
                                    int ty = this.itemX[3] + this.itemSize[3] + (2 + this.selectedSlot) * 14 + this.selectedSlot * 15 + rowGap + 6;
                                    substitutions[2 + this.selectedSlot] = this.inputText;
                                    createMenuItemImage(gfx, 25 + this.selectedSlot, 2 + this.selectedSlot, ty, 13473024, 13473024, 13473024, 0, 132);
                                    int nx = 132 - this.itemSize[2 + this.selectedSlot << 1] - 40 - 2 * getSpriteWidth(327690) - 4 >> 1;
                                    this.itemX[2 + this.selectedSlot << 1] = nx;
                                }
                                if (choice == 1 || choice == -1) {
                                    this.playerInitials[0] = this.highScoreInitials[this.selectedIndex][this.selectedSlot][0] = this.inputText.charAt(0);
                                    this.playerInitials[1] = this.highScoreInitials[this.selectedIndex][this.selectedSlot][1] = this.inputText.charAt(1);
                                    this.playerInitials[2] = this.highScoreInitials[this.selectedIndex][this.selectedSlot][2] = this.inputText.charAt(2);
                                    saveHighScores();
                                    if (this.championship != 0) {
                                        this.sceneTarget = 12;
                                    } else {
                                        this.sceneTarget = 19;
                                    }
                                }
                            }
                        }
                    } else {
                        // Build the table one row per frame.
                        this.animTicks = 0;
                        if (this.scene == 8) {
                            this.selectedIndex = this.currentLevel;
                        } else {
                            this.selectedIndex = this.savedSelection[19];
                        }
                        this.lastMenuIndex = this.selectedIndex;
                        this.scrollY = 0;
                        this.menuScroll = 0;
                        if (this.itemCount == 0) {
                            int sub = 0;
                            if (3 <= this.selectedIndex && this.selectedIndex < 6) {
                                sub = 1;
                            } else if (6 <= this.selectedIndex && this.selectedIndex < 9) {
                                sub = 2;
                            } else if (9 <= this.selectedIndex && this.selectedIndex < 12) {
                                sub = 3;
                            } else if (this.selectedIndex >= 12) {
                                sub = this.selectedIndex % 4;
                            }
                            int textY = 50;
                            int titleId;
                            if (this.selectedIndex < 12) {
                                substitutions[0] = new StringBuffer().append(this.selectedIndex % 3 + 1);
                                titleId = 46 + sub;
                            } else {
                                substitutions[0] = new StringBuffer().append((Object) this.textTable[17]);
                                substitutions[0].append(" :@");
                                substitutions[0].append((Object) this.textTable[50 + sub]);
                                titleId = 58;
                            }
                            createMenuItemImage(gfx, titleId, this.itemCount++, textY, 13473024, 13473024, 13473024, 1, 122);
                            if (this.scene == 8) {
                                int shiftY = textY + (this.itemSize[1] + 6);
                                createMenuItemImage(gfx, 57, this.itemCount++, shiftY, 13473024, 13473024, 13473024, 1, 122);
                            }
                        } else {
                            int prevIdx = this.itemCount - 1;
                            if (this.scene == 8) {
                                prevIdx--;
                            }
                            if (this.highScoreTimes[this.selectedIndex][prevIdx] != -1) {
                                int itemYPos;
                                if (this.scene == 8) {
                                    itemYPos = this.itemX[3] + this.itemSize[3] + this.itemCount * 14 + (this.itemCount - 2) * 15 + rowGap;
                                } else {
                                    itemYPos = this.itemX[1] + this.itemSize[1] + this.itemCount * 14 + (this.itemCount - 1) * 15 + rowGap;
                                }
                                substitutions[this.itemCount] = new StringBuffer().append(this.highScoreInitials[this.selectedIndex][prevIdx]);
                                createMenuItemImage(gfx, 23 + this.itemCount, this.itemCount, itemYPos + 6, 13473024, 13473024, 13473024, 0, 132);
                                int nx2 = 132 - this.itemSize[this.itemCount << 1] - 40 - 2 * getSpriteWidth(327690) - 4 >> 1;
                                this.itemX[this.itemCount << 1] = nx2;
                                this.itemCount++;
                                if (prevIdx == 4) {
                                    this.menuPhase = 1;
                                }
                            } else {
                                this.menuPhase = 1;
                            }
                        }
                    }
                }
                if (this.scene != 2 && this.scene != 1 && this.scene != 13 && this.transitionMode == 2) {
                    this.scrollY >>= 1;
                    if (this.animTicks == 5) {
                        this.scrollY = 0;
                        this.menuPhase = 0;
                        this.prevScene = this.scene;
                        this.scene = this.sceneTarget;
                        this.animTicks = 0;
                        this.transitionMode = 0;
                        this.itemCount = 0;
                        if (this.layoutMode < 0) {
                            this.layoutMode = -this.layoutMode;
                        }
                    }
                }
                if ((this.hintTop != null || this.hintBottom != null) && this.frameCount == 0) {
                    gfx.setColor(-1);
                    gfx.setClip(0, 160, 132, 176);
                    gfx.fillRect(0, 160, 132, 16);
                    gfx.setColor(0);
                    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    gfx.setFont(font);
                    if (this.hintTop != null) {
                        gfx.drawString(this.hintTop.toString(), 130, 162, Graphics.TOP | Graphics.RIGHT);
                    }
                    if (this.hintBottom != null) {
                        gfx.drawString(this.hintBottom.toString(), 2, 162, Graphics.TOP | Graphics.LEFT);
                    }
                }
                this.animTicks++;
                if (this.scene == 0) {
                    if (!this.finished) {
                        setHintText(this.uiTexts[9], null);
                    }
                    releaseLevelImages();
                    if (this.prevScene != 0) {
                        startLevel(this.currentLevel, 0);
                        this.frameCount = -1;
                    }
                } else if (this.sceneTarget != this.scene) {
                    if (this.scene != 2 && this.scene != 13) {
                        this.lastMenuIndex = this.selectedIndex;
                        this.savedSelection[this.scene] = this.selectedIndex;
                        if (this.transitionMode != 2) {
                            this.transitionMode = 2;
                            this.animTicks = 0;
                        }
                    } else {
                        this.menuPhase = 0;
                        this.scene = this.sceneTarget;
                        this.animTicks = 0;
                        this.transitionMode = 0;
                        this.itemCount = 0;
                        if (this.layoutMode < 0) {
                            this.layoutMode = -this.layoutMode;
                        }
                    }
                } else if (this.selectedIndex != this.lastSelected) {
                    this.lastMenuIndex = this.lastSelected;
                    this.lastSelected = this.selectedIndex;
                }
            }
            updateVibration();
        }
        gfx.setClip(0, 0, 132, 176);
        gfx = null;
        gfxAlt = null;
        if (this.lastKey == -1 || this.lastKey == -4) {
            keyReleased(this.lastKey);
        }
    }

    public void setHintText(StringBuffer bottom, StringBuffer top) {
        this.hintBottom = bottom;
        this.hintTop = top;
    }

    public void run() {
        setFullScreenMode(true);
        liveGraphics = getGraphics();
        while (this.midlet.state != 0) {
            try {
                if (this.needsRedraw) {
                    this.lastPaintTime = System.currentTimeMillis();
                    if (liveGraphics == null) {
                        liveGraphics = getGraphics();
                    }
                    renderFrame(liveGraphics);
                    flushGraphics();
                    while (System.currentTimeMillis() - this.lastPaintTime < this.frameDelayMs) {
                        Thread.yield();
                    }
                    continue;
                }
                Thread.yield();
            } catch (Exception e) {
            }
        }
        this.midlet.destroyApp(false);
        this.midlet.notifyDestroyed();
    }
}
