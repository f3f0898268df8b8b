/*
 * Runs an underwater fishing game on a Canvas, with every screen laid out on a fixed 1280x720
 * grid. run() repaints once per frame, and paint() advances the key state, increments frame and
 * hands control to the one update method for the current screen, which both draws and reads input.
 * Screens change only through setScreen, which resets frame, records previousScreen, clears input
 * and does per-screen setup such as music or slot layout. Almost all state is static and shared:
 * the sprites, progress (money, levels, experience, album bits) and the 128-byte saveData buffer
 * kept in a record store. Loading is spread over many frames by initStep and loadStep, and
 * purchases build request strings for a payment service that answers through a callback.
 */
package com.pelrilia.android.NunderSea;

import android.os.Handler;
import android.view.KeyEvent;

import com.quabetra.forwardlock.ResourceLoader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * Game canvas: runs the screen state machine, draws every screen and keeps input, progress and save data.
 */
class GameScreen extends Canvas implements Runnable {
    /**
     * Set to 10 when a shark spawns and counted down once per frame in drawObjects; the warning
     * icon shows on the frames where the value modulo 5 is above zero.
     */
    public static int enemyAlertTimer;
    /**
     * Set to 13 when a catch attempt ends and decremented once per dive frame in updateGame until
     * it reaches zero.
     */
    public static int catchCooldown;
    /**
     * Number of leading entries of stockTypes that are valid; rebuildStockList recomputes it
     * whenever fish counts change.
     */
    public static int stockTypeCount;
    public static int stockCursor;
    /**
     * Number of fish chosen in the sell dialog; reset to 1 when the dialog opens and cycled by up
     * and down through 0 to the count held of that fish.
     */
    public static int sellAmount;
    public static int aquariumCount;
    /**
     * Radius of the aquarium selection circle; drawAquariumCursor shrinks it by 2 each frame and
     * restarts it at 60, so one pulse lasts 30 frames.
     */
    public static int cursorRadius;
    public static int albumRow;
    public static int albumColumn;
    /**
     * slotCount, slotSpacing, slotSpan and slotOriginX are all set together by layoutSlots and
     * read by drawUpgradeRow to place the upgrade icons.
     */
    public static int slotCount;
    public static int slotSpacing;
    public static int slotSpan;
    public static int slotOriginX;
    /**
     * X position of the scrolling description text; moves 5 px left each frame and wraps back to
     * 1280 once the whole text has left the screen.
     */
    public static int scrollX;
    /**
     * Set by setScreen; screens draw their static parts only while it is true and then clear it,
     * so those parts are drawn once per screen entry.
     */
    public static boolean needsRedraw;
    /**
     * Paints since the last setScreen. setScreen zeroes it and paint increments it before
     * dispatch, so a screen's first update sees 1; loading code uses it as a step counter.
     */
    public static int frame;
    public static String textBuffer;
    /**
     * Sixteen sprite sheets addressed by fixed index, filled by the loadSheet calls in initStep
     * and loadStep; getSheet bounds-checks the index.
     */
    public static SpriteSheet[] sheets;
    // key bit masks: pressed this frame, pending from key events, held, and bookkeeping
    static int keysPressed;
    /**
     * ORed by keyPressed and moved into keysPressed at the next updateKeyState, so each press is
     * visible to exactly one frame's update.
     */
    static int keysPending;
    static int keysReleased;
    static int keysLatched;
    static int keysHeld;
    /**
     * Frames the current key set has been held; reset to -1 when the held set changes and counted
     * up while any key is held.
     */
    static int holdFrames;
    static int releasedKeys;
    static int releasedPending;
    /**
     * Last non-empty keysPressed value; framesSinceKey counts the frames since it was recorded.
     */
    static int lastKeys;
    static int framesSinceKey;
    public static BitmapFont font;
    /**
     * Colour used by drawGlyph for the main glyph; drawText sets it per call and the colour
     * escapes change it mid-string.
     */
    public static int fontColor;
    /**
     * Glyph height from the loaded font; drawText uses it for bottom anchoring and adds 2 to it
     * for each '^' line break.
     */
    public static short fontHeight;
    /**
     * experience counts towards experienceNeeded for the next playerLevel; gainExperience carries
     * the remainder over on level-up.
     */
    public static int experience;
    public static int experienceNeeded;
    public static int playerLevel;
    public static int cameraOffset;
    /**
     * Top of the view in world pixels, clamped by updateCamera to 0..9280; every world sprite is
     * drawn at its y minus this value.
     */
    public static int cameraY;
    /**
     * Remaining frames of camera shake; each frame of shake moves the camera 8 px up or down in
     * turn.
     */
    public static int shakeFrames;
    public static Sprite cameraTarget;
    /**
     * True once initStep finishes and false after loadStep has loaded the game assets; the main
     * menu's start entry goes to the real loading screen 1 while it is true and to the short fake
     * loading screen 28 after that.
     */
    public static boolean needsLoading;
    public static Image[] backgroundImages;
    public static Image[] helpImages;
    public static Image[] hudImages;
    public static Image indicatorImage;
    public static Image cardImage;
    /**
     * Cursor shared by all menus and by the upgrade row; setScreen resets it to 0 except when
     * entering screens 10 and 21, which need the selection made before them.
     */
    public static int selectedIndex;
    /**
     * Dialog variant read by drawDialog: modes 0, 3 and 4 draw something, any other value draws
     * nothing; handleInput sets 1 when money is short.
     */
    public static byte dialogMode;
    public static String priceText;
    public static long frameStart;
    /**
     * purchaseItem is the product number last sent to the payment service; purchaseStep is 0 while
     * a purchase screen draws its frame and 1 when it sends the request.
     */
    public static int purchaseItem;
    public static int purchaseStep;
    /**
     * Upgrade offered on screen 25; it indexes upgradeTitleIds, ownedLevels and selects the
     * product for updateUpgradePurchase.
     */
    public static int upgradeOffer;
    /**
     * health runs from 100 down; oxygen from 1000 down, and both are reset by resetVitals.
     */
    public static int health;
    public static int oxygen;
    /**
     * Frames since the last oxygen drop; tickOxygen compares it with the oxygen upgrade level.
     */
    public static int oxygenTick;
    /**
     * Allows the half-oxygen warning once; cleared when the warning is shown and re-armed on
     * entering the shop screen 7.
     */
    public static boolean oxygenWarning;
    /**
     * Fish carried on the current dive, compared with column 4 of the fishTable row for the
     * catch-limit level; selling or moving fish lowers it again.
     */
    public static byte fishCaught;
    /**
     * Kept in 0..99999 by addMoney.
     */
    public static int money;
    public static int upgradePrice;
    /**
     * One bit per fish id, set by gainExperience; updateAlbum shows a card only when its bit is
     * set.
     */
    public static int albumFlags;
    /**
     * Text table indexed by id minus 1000 through getText and setText; id 1045 is the shared
     * message line that many screens rewrite.
     */
    public static String[] texts;
    /**
     * Rows read from fish.bb. Columns 1 to 3 are read by fish id (sell price, experience base,
     * catch chance); columns 4 and 5 are read by upgrade level (carry limit, aquarium capacity).
     */
    public static short[][] fishTable;
    /**
     * Set by saveRecord from byte 71 of the loaded record; loadSave returns early when it is
     * false.
     */
    public static boolean hasSave;
    /**
     * When true drawWorld skips the background fish and stars.
     */
    public static boolean hideBackdrop;
    public static long frameElapsed;
    /**
     * Allows one automatic upgrade offer per dive in updateGame; re-armed on entering screen 7.
     */
    private static boolean upgradeHintPending;
    /**
     * Whether the current screen shows its confirm dialog; while true, handleInput routes back and
     * confirm to the dialog instead of the menu.
     */
    private static boolean dialogOpen;
    public static int screen;
    public static int previousScreen;
    /**
     * While true run() skips repainting but still paces the loop.
     */
    public static boolean suspended;
    /**
     * Set at the end of every paint, even after an exception, so run() stops waiting for the
     * frame.
     */
    public static boolean frameDone;
    /**
     * Set once loadSave has run; run() saves on exit only when it is true.
     */
    public static boolean loaded;
    /**
     * When true paint draws straight onto the Graphics it is given; otherwise it draws into
     * backImage and copies that to the screen.
     */
    public static boolean directPaint;
    public static Image backImage;
    /**
     * Target of every static draw helper; in direct mode it is set at the start of paint and
     * nulled at the end, so drawing outside paint is not possible.
     */
    public static Graphics graphics;
    /**
     * Highest used slot count of objects; removeObject does not lower it but records freed slots
     * in freeSlots for addObject to reuse.
     */
    public static int objectCount;
    public static int drawCount;
    public static Sprite player;
    public static Sprite enemy;
    private static Random random = new Random();
    /**
     * Indices into soundPlayers and soundStreams; soundCount sizes both arrays.
     */
    public static byte soundMenu = 0;
    public static byte soundGame = 1;
    public static byte soundCount = 2;
    private static javax.microedition.sound.SoundPlayer[] soundPlayers = new javax.microedition.sound.SoundPlayer[GameScreen.soundCount];
    public static InputStream[] soundStreams = new InputStream[GameScreen.soundCount];
    public static String[] soundNames = {"menu", "game"};
    /**
     * Title text ids for the upgrade offer message, indexed by upgradeOffer.
     */
    public static final int[] upgradeTitleIds = {1086, 1009, 1003, 1011, 1054, 1024};
    /**
     * Ten characters indexed by the owned level of the offered upgrade when setScreen builds the
     * screen 25 message.
     */
    public static String[] numerals = {"\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d", "\u4e03", "\u516b",
            "\u4e5d", "\u5341"};
    /**
     * Pool of 12 extra world sprites; drawOrder is the per-frame sorted copy used for drawing.
     */
    public static Sprite[] objects = new Sprite[12];
    public static Sprite[] drawOrder = new Sprite[12];
    public static int[] freeSlots = new int[12];
    public static int freeCount = 0;
    /**
     * The seven live sea fish; a null slot means that fish was caught and spawnFish fills it
     * again.
     */
    public static Sprite[] fishes = new Sprite[7];
    /**
     * Count held per fish id, capped at 99 by addFishCount and saved as 16 bytes.
     */
    public static byte[] fishCounts = new byte[16];
    /**
     * Fish ids that have a positive count, in ascending order, with stockTypeCount valid entries.
     */
    public static byte[] stockTypes = new byte[16];
    /**
     * Per-action multipliers for the sell cursor: selectedIndex 0, 1 and 2 put it at x 745, 858
     * and 941.
     */
    public static final int[] sellCursorOffsets;
    /**
     * Aquarium fish kept packed in slots 0..aquariumCount-1 by removeFromAquarium; aquariumBuffer
     * is scratch space for compaction and neighbour search.
     */
    public static Sprite[] aquarium;
    public static Sprite[] aquariumBuffer;
    // [0] x, [1] y, [2] index into the aquarium
    public static int[] aquariumCursor;
    public static Image dialogImage;
    public static Image popupImage;
    public static final int[] itemTextIds;
    // per fish: [0] x, [1] speed, [2] direction, [3] y
    public static int[][] backgroundFish;
    public static int[][] stars;
    public static int starPhase;
    public static boolean bubblesReady;
    public static short[] bubbleX;
    public static short[] bubbleY;
    public static byte[] bubbleFrame;
    public static byte[] bubbleRise;
    public static byte[] bubbleDrift;
    public static byte[] bubbleNextDrift;
    /**
     * Fill colours for the four 180-px quarters of the depth gauge.
     */
    public static final int[] depthColors;
    public static String errorText;
    public static int errorCount;
    /**
     * Per menu id, maps selectedIndex to the action code that handleInput's switch runs; for
     * example menu 4 entry 1 gives action 16, moving a fish to the aquarium.
     */
    private static int[][] menuGroups;
    /**
     * Frame numbers in sheet 10 for the main menu (page 0) and the in-dive menu (page 1).
     */
    public static int[][] menuPages;
    static byte[] shortBuffer;
    public static int fontSpacing;
    public static boolean outlineText;
    public static final int[] upgradeNameIds;
    public static final int[] upgradeDescIds;
    public static final int[] upgradeIconOrder;
    /**
     * activeLevels is the level in use per upgrade and ownedLevels the level bought, both 1..9. By
     * use: 0 adds catch chance, 2 slows oxygen loss, 3 picks the carry-limit row, 4 the
     * aquarium-capacity row and 5 divides shark damage.
     */
    public static byte[] activeLevels;
    public static byte[] ownedLevels;
    /**
     * Prices indexed by level 0..9; the next upgrade costs the entry at active level plus one.
     */
    public static final int[] basePrices;
    public static final int[] upgradePrices;
    /**
     * Buffer for the single save record; saveGame and loadSave use the byte layout noted above
     * saveGame.
     */
    public static byte[] saveData;
    public static String accountName;
    public static String accountId;
    public static String accountToken;
    public static String accountInfo;
    public static ServerClient server;
    public static String appPayKey;
    public static String orderNo;
    public static String orderResult;
    public static String productPrice;
    public static String productCount;
    /**
     * Created during class initialisation with the midlet instance and a new Handler, so the
     * midlet must exist before this class is first used.
     */
    public static tv.huan.sdk.pay2.jar.h payService;
    public static Image passNumberImage;
    public static Image passBackImage;
    public static Image passFrameImage;
    public static int passReturnScreen;
    public static int passCursor;
    public static int passState;
    public static Image passImage;
    public static String[] passDigits;
    public static int passLength;
    public static int passAttempts;
    public static int passKey;
    public static int passTimer;
    public static int passStep;
    /**
     * Characters reached by repeated presses of each digit key 0..9; keypadKeyMasks gives each
     * digit's key mask, the same bits mapKeyCode produces.
     */
    public static final String[][] keypadLetters;
    public static final int[] keypadKeyMasks;
    /**
     * Board shown by drawRanking, 0..3; left and right cycle it and reload the page.
     */
    public static int rankingPage;
    /**
     * Header row, then entries from the server, then the player's own row last; null when the
     * server returned nothing.
     */
    public static String[][] rankingRows;
    public static int rankingReturnScreen;
    public static Image rankingImage;

    static {
        sellCursorOffsets = new int[]{0, 113, 98};
        aquarium = new Sprite[25];
        aquariumBuffer = new Sprite[25];
        aquariumCursor = new int[3];
        dialogImage = null;
        popupImage = null;
        itemTextIds = new int[]{-1, 1083, 1090, 1087, 1085, 1084};
        backgroundFish = new int[10][4];
        stars = new int[7][3];
        starPhase = 0;
        bubblesReady = false;
        bubbleX = new short[10];
        bubbleY = new short[10];
        bubbleFrame = new byte[10];
        bubbleRise = new byte[10];
        bubbleDrift = new byte[10];
        bubbleNextDrift = new byte[10];
        depthColors = new int[]{4879358, 1453054, 794297, 660560};
        errorText = "";
        errorCount = 0;
        menuGroups = new int[][]{{0, 1, 2}, {3, 4, 5, 6}, {7, 8, 9}, {10, 11, 12, 13, 14, 18}, {15, 16, 17}, {19},
                {20}};
        menuPages = new int[][]{{0, 1, 2}, {3, 4, 5}};
        shortBuffer = new byte[4];
        fontSpacing = 2;
        outlineText = false;
        upgradeNameIds = new int[]{1018, 1020, 1021, 1022, 1023, 1019};
        upgradeDescIds = new int[]{1050, 1052, 1053, 1054, 1055, 1051};
        upgradeIconOrder = new int[]{0, 2, 3, 4, 5, 1};
        activeLevels = new byte[6];
        ownedLevels = new byte[6];
        basePrices = new int[]{0, 0, 5000, 10000, 15000, 20000, 25000, 30000, 35000, 40000};
        upgradePrices = new int[]{0, 0, 5000, 10000, 15000, 20000, 25000, 30000, 35000, 40000};
        saveData = new byte[128];
        accountName = "";
        accountId = "";
        accountToken = "";
        accountInfo = "";
        server = null;
        appPayKey = "YOUR_APP_PAY_KEY";
        orderNo = null;
        orderResult = null;
        productPrice = null;
        productCount = null;
        payService = tv.huan.sdk.pay2.jar.h.a(JJSeedUnderSea.instance, new Handler());
        passNumberImage = null;
        passBackImage = null;
        passFrameImage = null;
        passReturnScreen = 0;
        passCursor = 0;
        passState = 0;
        passImage = null;
        passDigits = new String[24];
        passLength = 0;
        passAttempts = 0;
        passKey = 0;
        passTimer = 0;
        passStep = 0;
        keypadLetters = new String[][]{{"0"}, {"1"}, {"2", "a", "b", "c", "A", "B", "C"}, {"3", "d", "e", "f", "D", "E", "F"},
                {"4", "g", "h", "i", "G", "H", "I"}, {"5", "j", "k", "l", "J", "K", "L"},
                {"6", "m", "n", "o", "M", "N", "O"}, {"7", "p", "q", "r", "s", "P", "Q", "R", "S"},
                {"8", "t", "u", "v", "T", "U", "V"}, {"9", "w", "x", "y", "z", "W", "X", "Y", "Z"}};
        // Matches mapKeyCode: 131072 is the back/menu/numpad-0 mask and 2 up to 512 are numpad 1
        // to 9.
        keypadKeyMasks = new int[]{131072, 2, 4, 8, 16, 32, 64, 128, 256, 512};
        rankingPage = 0;
        rankingRows = null;
        rankingReturnScreen = 0;
        rankingImage = null;
    }

    /**
     * Order matters: sound streams must be open before createPlayer rewinds them, and screen 0
     * makes the first paints run initStep.
     */
    public GameScreen() {
        sheets = new SpriteSheet[16];
        hasSave = false;
        upgradeHintPending = true;
        dialogMode = 0;
        initDisplay();
        openSoundStreams(soundNames);
        createPlayer(soundMenu);
        createPlayer(soundGame);
        setScreen(0);
    }

    /**
     * Draws white specks as a flicker effect; positions are re-rolled on frames where frame modulo
     * 4 is 2 and kept on the others.
     */
    public static void drawStars() {
        graphics.setColor(16777215);
        graphics.setClip(0, 0, 1280, 720);
        if (frame % 4 == 2 || stars.length < 1) {
            for (int star = 0; star < stars.length; star++) {
                // abs of nextInt modulo 1280 gives 0..1279; values below 20 are retried so no
                // speck touches the left or top edge. Sizes are 1 or 2 px.
                while ((stars[star][0] = abs(random.nextInt() % 1280)) < 20) {}
                while ((stars[star][1] = abs(random.nextInt() % 720)) < 20) {}
                stars[star][2] = abs(random.nextInt() % 2) + 1;
            }
        }
        for (int star = 0; star < stars.length; star++) {
            graphics.fillRect(stars[star][0], stars[star][1], stars[star][2], stars[star][2]);
        }
    }

    /**
     * Frees the menu and help images and forces a collection before loading the four password
     * backgrounds and the keypad images, which are kept once loaded. The caller's screen is stored
     * so the input screen 34 can return to it.
     */
    public static void openPasswordInput(int returnScreen) {
        if (backgroundImages != null) {
            for (int index = 0; index < 4; index++) {
                backgroundImages[index] = null;
            }
            backgroundImages = null;
        }
        if (!directPaint && helpImages != null) {
            for (int index = 0; index < 3; index++) {
                helpImages[index] = null;
            }
            helpImages = null;
        }
        System.gc();
        try {
            backgroundImages = new Image[4];
            backgroundImages[0] = Image.createImage("/p1.a");
            backgroundImages[1] = Image.createImage("/p2.a");
            backgroundImages[2] = Image.createImage("/p3.a");
            backgroundImages[3] = Image.createImage("/p4.a");
            if (passNumberImage == null) {
                passNumberImage = Image.createImage("/pn.a");
            }
            if (passBackImage == null) {
                passBackImage = Image.createImage("/pb.a");
            }
            if (passFrameImage == null) {
                passFrameImage = Image.createImage("/pf.a");
            }
            if (passImage == null) {
                passImage = Image.createImage("/passwd.bin");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        passReturnScreen = returnScreen;
        passCursor = 0;
        passState = 1;
        purchaseStep = 0;
        passStep = 0;
        setScreen(34);
    }

    /**
     * First call seeds ten bubbles 16 px apart with random height and frame; each frame after that
     * moves, wraps and draws them.
     */
    public static void updateBubbles() {
        if (!bubblesReady) {
            for (int bubble = 0; bubble < 10; bubble++) {
                bubbleX[bubble] = (short) (bubble * 16);
                bubbleY[bubble] = (short) (randomRange(0, 100) * 720 / 100);
                bubbleFrame[bubble] = (byte) randomRange(0, 8);
                // randomRange excludes its upper bound, so rise is 2..7 plus 1, i.e. 3..8 px per
                // frame; drift is 0..4 and is negated half the time.
                bubbleRise[bubble] = (byte) (randomRange(2, 8) + 1);
                bubbleDrift[bubble] = (byte) randomRange(0, 5);
                // The spare drift is 0 for fast drifters and 4 for slow ones; the 1-in-300 swap
                // below alternates a bubble between the two.
                if (bubbleDrift[bubble] > 2) {
                    bubbleNextDrift[bubble] = 0;
                } else {
                    bubbleNextDrift[bubble] = 4;
                }
                if (randomRange(0, 2) == 0) {
                    bubbleDrift[bubble] = (byte) -bubbleDrift[bubble];
                }
            }
            bubblesReady = true;
        }
        for (int bubble = 0; bubble < 10; bubble++) {
            bubbleY[bubble] -= bubbleRise[bubble];
            bubbleX[bubble] += bubbleDrift[bubble];
            if (randomRange(0, 300) == 0) {
                byte drift = bubbleDrift[bubble];
                bubbleDrift[bubble] = bubbleNextDrift[bubble];
                bubbleNextDrift[bubble] = drift;
            }
            // A bubble leaving the screen gets a new frame before it is wrapped to the opposite
            // edge, so it reappears looking different.
            if (bubbleY[bubble] < 0 || bubbleY[bubble] > 720 || bubbleX[bubble] > 1280 || bubbleX[bubble] < 0) {
                bubbleFrame[bubble] = (byte) randomRange(0, 8);
            }
            while (bubbleY[bubble] < 0) {
                bubbleY[bubble] += 720;
            }
            while (bubbleY[bubble] > 720) {
                bubbleY[bubble] -= 720;
            }
            while (bubbleX[bubble] > 1280) {
                bubbleX[bubble] -= 1280;
            }
            while (bubbleX[bubble] < 0) {
                bubbleX[bubble] += 1280;
            }
            if (sheets[4] != null) {
                sheets[4].drawFrame(bubbleX[bubble], bubbleY[bubble], false, false, bubbleFrame[bubble]);
            }
        }
    }

    /**
     * Depth band of the player: each 2000 world pixels is one level, so posY 5000 gives level 2;
     * spawnFish and spawnEnemy read it.
     */
    public static int getDepthLevel() {
        return player.posY / 2000;
    }

    /**
     * Fills 15 bands of 50 px whose colour depends on cameraY, darkening as the camera goes
     * deeper. At cameraY 0 the top band is red 67, green 115, blue 255; at cameraY 9280 it is 8,
     * 8, 107. -16777216 sets the alpha byte.
     */
    public static void drawHorizonBands() {
        for (int band = cameraY; band < cameraY + 14 + 1; band++) {
            int color = -16777216 + (((band * -63 + 670000) / 10000 & 0xff) << 16)
                    | ((band * -115 + 1150000) / 10000 & 0xff) << 8 | (band * -159 + 2550000) / 10000 & 0xff;
            graphics.setColor(color);
            graphics.fillRect(0, band * 50 - cameraY * 50, 1280, 50);
        }
    }

    /**
     * Picks direction 0 (enters from the left, moving right) or 1 (enters from the right), a world
     * y inside the current view and a speed of 4..11 px per frame.
     */
    private static void resetBackgroundFish(int index) {
        backgroundFish[index][2] = abs(random.nextInt() % 2);
        backgroundFish[index][3] = randomRange(30, 720) + cameraY;
        // The fish starts 50..79 px off-screen, so it swims in rather than popping up.
        backgroundFish[index][0] = randomRange(50, 80);
        if (backgroundFish[index][2] == 0) {
            backgroundFish[index][0] = -backgroundFish[index][0];
        } else {
            backgroundFish[index][0] += 1280;
        }
        backgroundFish[index][1] = randomRange(4, 12);
    }

    /**
     * Draws a 15-px gauge in four coloured quarters with five ticks 23 px apart in each, then
     * places the depth marker from sheet 6.
     */
    public static void drawDepthGauge() {
        graphics.setClip(0, 0, 80, 720);
        for (int quarter = 0; quarter < 4; quarter++) {
            fillRect(depthColors[quarter], 0, quarter * 180, 15, 180);
            graphics.setColor(16757760);
            for (int tick = 0; tick < 5; tick++) {
                int tickY = tick * 23 + quarter * 720 / 4;
                graphics.drawLine(14, tickY, 16, tickY);
            }
        }
        graphics.setColor(16757760);
        for (int lineX = 0; lineX <= 14; lineX += 14) {
            graphics.drawLine(lineX, 0, lineX, 720);
        }
        for (int quarter = 0; quarter < 4; quarter++) {
            int lineY = quarter * 180;
            graphics.drawLine(0, lineY, 16, lineY);
        }
        graphics.drawLine(0, 719, 15, 719);
        // Maps world y 0..10000 onto the 720-px gauge, so player.posY 5000 puts the marker at 360.
        int markerY = player.posY * 720 / 10000;
        sheets[6].drawFrame(15, markerY, false, false, 10);
    }

    /**
     * Left or numpad 4 (4112) steps back, right or numpad 6 (8256) steps forward. Adding count-1
     * before the modulo steps back without going negative: with count 3, index 0 becomes 2.
     */
    private static void cycleSelection(int count) {
        if (isKeyPressed(4112)) {
            selectedIndex += count - 1;
            selectedIndex %= count;
        } else if (isKeyPressed(8256)) {
            selectedIndex++;
            selectedIndex %= count;
        }
    }

    /**
     * Shown only near the bottom: at cameraY 9280 the tiles sit at y 556. The fourth tile reuses
     * frame 0 to fill the 1280-px width.
     */
    public static void drawSeabed() {
        if (cameraY >= 8952) {
            sheets[5].drawFrame(0, 9836 - cameraY, false, false, 0);
            sheets[5].drawFrame(346, 9836 - cameraY, false, false, 1);
            sheets[5].drawFrame(692, 9836 - cameraY, false, false, 2);
            sheets[5].drawFrame(1038, 9836 - cameraY, false, false, 0);
        }
    }

    /**
     * Left/right keys (12368 combines left, right, 4 and 6) move the upgrade selection, rebuild
     * the price text with the upgrade's name in front, store it as text 1045 and restart the
     * scrolling description.
     */
    private static void switchUpgrade(int count) {
        if (isKeyPressed(12368)) {
            if (isKeyPressed(4112)) {
                selectedIndex += count - 1;
                selectedIndex %= count;
            } else {
                selectedIndex++;
                selectedIndex %= count;
            }
            if (isPaymentEnabled()) {
                updateUpgradePriceText();
            } else {
                // With payments off the text is text 1079, the colour escape and the number 3.
                setPriceText(1079, 3, 1081);
            }
            priceText = getText(upgradeNameIds[selectedIndex]) + priceText;
            scrollX = 1280;
            needsRedraw = true;
            setText(1045, priceText);
        }
    }

    /**
     * The top panel shows only while cameraY is below 40 and slides up as the camera descends; the
     * indicator bobs 0 or 2 px with frame.
     */
    public static void drawStatusPanel() {
        if (cameraY < 40) {
            sheets[6].drawFrame(528, -cameraY, false, false, 8);
            sheets[6].drawFrame(752, -cameraY, false, false, 9);
            graphics.setClip(523, 12 - cameraY, 235, 149);
            graphics.drawImage(indicatorImage, 523, (frame & 2) + 14 - cameraY, 20);
        }
        drawCatchCount(fishCaught, fishTable[activeLevels[3]][4]);
        sheets[6].drawFrame(1120, 570, false, false, 5);
        sheets[11].drawFrame(960, 710, false, false, 12);
        graphics.setClip(965, 536, 132, 78);
        // Bars fill from the right: health 50 gives width 64 drawn from x 1031 to 1095; oxygen
        // uses a 1000 scale for the same 128 px.
        int healthWidth = health * 128 / 100;
        fillRect(16711680, 128 - healthWidth + 967, 541, healthWidth, 13);
        int oxygenWidth = oxygen * 128 / 1000;
        fillRect(5814015, 128 - oxygenWidth + 967, 600, oxygenWidth, 13);
        drawNumber(activeLevels[0], 980, 700, true);
        drawNumber(activeLevels[5], 1050, 700, true);
        drawNumber(activeLevels[1], 1120, 700, true);
        drawNumber(activeLevels[2], 1190, 700, true);
    }

    /**
     * menu indexes menuGroups and picks the back target. Back is 131072; confirm is 327712 (enter,
     * centre or numpad 5). While a dialog is open these close or confirm it; otherwise confirm
     * runs the action code of the selected entry.
     */
    private static void handleInput(int menu) {
        if (dialogOpen) {
            if (isKeyPressed(131072)) {
                dialogOpen = false;
                dialogMode = 0;
                needsRedraw = true;
                frame = 0;
            } else if (isKeyPressed(327712)) {
                dialogOpen = false;
                // Menu 3 is the upgrade shop: a non-zero dialogMode only closes, possibly moving
                // to password input; payments on buy at once; payments off go to purchase screen
                // 10, which keeps selectedIndex.
                if (menu == 3) {
                    if (dialogMode != 0) {
                        if (dialogMode == 4 && ServerClient.statusText != null && ServerClient.statusValue == 0) {
                            openPasswordInput(screen);
                        }
                        needsRedraw = true;
                        dialogMode = 0;
                    } else if (isPaymentEnabled()) {
                        // addMoney with gain false deducts, stopping at zero, and the new level
                        // becomes both owned and active before the game is saved.
                        addMoney(upgradePrice, false);
                        ownedLevels[selectedIndex]++;
                        activeLevels[selectedIndex] = ownedLevels[selectedIndex];
                        updateUpgradePriceText();
                        setText(1045, priceText);
                        saveGame();
                        needsRedraw = true;
                    } else {
                        setScreen(10);
                    }
                } else if (menuGroups[menu][selectedIndex] == 15) {
                    addMoney(sellAmount * fishTable[stockTypes[stockCursor]][1], true);
                    consumeFish(stockTypes[stockCursor], sellAmount);
                    rebuildStockList();
                } else if (menuGroups[menu][selectedIndex] == 16) {
                    if (!isAquariumFull()) {
                        addFish(stockTypes[stockCursor], false, 0);
                        consumeFish(stockTypes[stockCursor], 1);
                        rebuildStockList();
                    }
                } else if (menuGroups[menu][selectedIndex] == 20) {
                    addMoney(fishTable[aquarium[aquariumCursor[2]].kind][1], true);
                    removeFromAquarium(aquarium[aquariumCursor[2]]);
                    setScreen(13);
                }
            }
        } else if (isKeyPressed(131072)) {
            // Back from the upgrade menu starts a fresh dive; from the game menu it resumes the
            // dive; from the shop sub-screens it goes to the shop menu 7; from aquarium selection
            // it returns to the aquarium.
            if (menu == 1) {
                startGame();
                setScreen(8);
            } else if (menu == 2) {
                setScreen(8);
            } else if (menu >= 3 && menu <= 5) {
                setScreen(7);
            } else if (menu == 6) {
                setScreen(13);
            }
        } else if (isKeyPressed(327712)) {
            switch (menuGroups[menu][selectedIndex]) {
                case 0:
                    // The start entry loads assets on first use and afterwards shows only the
                    // short fake loading screen.
                    if (needsLoading) {
                        setScreen(1);
                        break;
                    }
                    setScreen(28);
                    break;
                case 1:
                    setScreen(5);
                    break;
                case 2:
                    setScreen(11);
                    break;
                case 3:
                    setScreen(27);
                    break;
                case 4:
                    setScreen(26);
                    break;
                case 5:
                    albumRow = 0;
                    albumColumn = 0;
                    setScreen(15);
                    break;
                case 6:
                    setScreen(13);
                    break;
                case 7:
                    setScreen(8);
                    break;
                case 8:
                    setScreen(3);
                    break;
                case 9:
                    setScreen(11);
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 18:
                    // Level 9 is the maximum, so a maxed upgrade opens no dialog. With payments
                    // on, the next level's price is compared with money and mode 1 is set when it
                    // is short.
                    if (ownedLevels[selectedIndex] < 9) {
                        dialogOpen = true;
                        if (isPaymentEnabled()) {
                            int level = nextLevelIndex(selectedIndex);
                            int price = upgradePrice = upgradePrices[level];
                            if (money < price) {
                                dialogMode = 1;
                            }
                        }
                    }
                    break;
                case 15:
                    sellAmount = 1;
                    dialogOpen = true;
                    break;
                case 16:
                    dialogOpen = true;
                    break;
                // Action 17 opens the album on the card of the selected stock fish, with five
                // cards per row: fish 7 gives row 1, column 2.
                case 17:
                    albumRow = stockTypes[stockCursor] / 5;
                    albumColumn = stockTypes[stockCursor] % 5;
                    setScreen(15);
                    break;
                case 19:
                    if (aquariumCount > 0) {
                        moveAquariumCursor(true);
                        setScreen(19);
                    }
                    break;
                case 20:
                    dialogOpen = true;
                    break;
                case 21:
                    openRanking();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns a platform key code into one bit, so combined masks elsewhere are ORs of these bits;
     * for example 458784 is enter, back, centre or 5. Negative codes are treated by absolute
     * value, and unknown keys give 0 and are ignored.
     */
    private static int mapKeyCode(int keyCode) {
        int mask = 131072;
        switch (keyCode < 0 ? -keyCode : keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_NUMPAD_0:
                break;
            case KeyEvent.KEYCODE_STAR:
                mask = 2048;
                break;
            case KeyEvent.KEYCODE_POUND:
                mask = 1024;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                mask = 16384;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mask = 32768;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mask = 4096;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mask = 8192;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                mask = 65536;
                break;
            case KeyEvent.KEYCODE_ENTER:
                mask = 262144;
                break;
            case KeyEvent.KEYCODE_NUMPAD_1:
                mask = 2;
                break;
            case KeyEvent.KEYCODE_NUMPAD_2:
                mask = 4;
                break;
            case KeyEvent.KEYCODE_NUMPAD_3:
                mask = 8;
                break;
            case KeyEvent.KEYCODE_NUMPAD_4:
                mask = 16;
                break;
            case KeyEvent.KEYCODE_NUMPAD_5:
                mask = 32;
                break;
            case KeyEvent.KEYCODE_NUMPAD_6:
                mask = 64;
                break;
            case KeyEvent.KEYCODE_NUMPAD_7:
                mask = 128;
                break;
            case KeyEvent.KEYCODE_NUMPAD_8:
                mask = 256;
                break;
            case KeyEvent.KEYCODE_NUMPAD_9:
                mask = 512;
                break;
            default:
                mask = 0;
                break;
        }
        return mask;
    }

    /**
     * Draws the loading bar and lets fakeLoadStep switch to the dive at frame 47.
     */
    public static void updateFakeLoading() {
        drawLoadingScreen();
        fakeLoadStep(frame);
    }

    /**
     * Draws three entries 350 px apart from x 300; the selected one gets two wiggling arrows 145
     * px either side. Input goes to handleInput with menu 0.
     */
    public static void updateMainMenu() {
        drawBackground();
        for (int item = 0; item < menuPages[0].length; item++) {
            if (item == selectedIndex) {
                sheets[11].drawFrame(350 * item + 300 + 145 + frame % 4, 670, true, false, 10);
                sheets[11].drawFrame(350 * item + 300 - 145 - frame % 4, 670, false, false, 10);
            }
            sheets[10].drawFrame(300 + 350 * item, 670, false, false, menuPages[0][item]);
        }
        updateBubbles();
        if (isKeyPressed(4112)) {
            selectedIndex += menuPages[0].length - 1;
            selectedIndex %= menuPages[0].length;
        } else if (isKeyPressed(8256)) {
            selectedIndex++;
            selectedIndex %= menuPages[0].length;
        }
        handleInput(0);
    }

    /**
     * Screen 3 draws black, saves on frame 4 and returns to the main menu.
     */
    public static void updateSplash() {
        clearScreen(0);
        if (frame >= 4) {
            saveGame();
            setScreen(2);
        }
    }

    /**
     * Uses the active level: at level 2 the next price is upgradePrices[3], 10000. At level 9
     * priceText is left as it was.
     */
    public static void updateUpgradePriceText() {
        if (activeLevels[selectedIndex] < 9) {
            int level = nextLevelIndex(selectedIndex);
            setPriceText(1080, upgradePrices[level], 1082);
        }
    }

    /**
     * The help page is drawn over the live world; text 1093 blinks on frames where frame modulo 20
     * exceeds 10. Any of enter, back, centre or 5 returns to the dive.
     */
    public static void updateHelp() {
        drawHorizonBands();
        updateBackgroundFish();
        drawDepthGauge();
        updateBubbles();
        drawStatusPanel();
        graphics.setClip(0, 0, 1280, 720);
        fillRect(32938, 0, 60, 1280, 580);
        fillRect(8233243, 0, 58, 1280, 2);
        fillRect(8233243, 0, 640, 1280, 2);
        graphics.drawImage(helpImages[0], 180, 298, 20);
        graphics.drawImage(helpImages[1], 359, 128, 20);
        if (frame % 20 > 10) {
            drawText(getText(1093), 640, 610, 1, 0);
        }
        if (isKeyPressed(458784)) {
            setScreen(8);
        }
    }

    public static void updateGameMenu() {
        drawHorizonBands();
        drawObjects();
        drawMenuFrame(graphics);
        // Centres the list vertically: with three entries (720 - 120) >> 1 gives a top of 300.
        int top = 720 - (menuPages[1].length - 1) * 60 >> 1;
        for (int item = 0; item < menuPages[1].length; item++) {
            if (item == selectedIndex) {
                sheets[11].drawFrame(495 - frame % 4, 60 * item + top, false, false, 10);
                sheets[11].drawFrame(frame % 4 + 785, 60 * item + top, true, false, 10);
            }
            sheets[10].drawFrame(640, 60 * item + top, false, false, menuPages[1][item]);
        }
        updateBubbles();
        // Up or numpad 2 (16388) and down or numpad 8 (33024) move the selection with wrap-around.
        if (isKeyPressed(16388)) {
            selectedIndex += menuPages[1].length - 1;
            selectedIndex %= menuPages[1].length;
        } else if (isKeyPressed(33024)) {
            selectedIndex++;
            selectedIndex %= menuPages[1].length;
        }
        handleInput(2);
    }

    /**
     * Runs once per paint before the screen update. It records the last frame's keys, updates the
     * hold counter, then moves the keys gathered by keyPressed into keysPressed and empties the
     * pending masks, so each press is handled once.
     */
    public static void updateKeyState() {
        if (keysPressed != 0) {
            lastKeys = keysPressed;
            framesSinceKey = 0;
        }
        framesSinceKey++;
        if (keysHeld != keysLatched) {
            holdFrames = -1;
        }
        if (keysHeld != 0) {
            holdFrames++;
        }
        keysHeld = keysLatched;
        keysPressed = keysPending;
        releasedKeys = releasedPending;
        keysPending = 0;
        releasedPending = 0;
    }

    /**
     * Called by setScreen and keyPressed; it drops every key state so a press that changed screen
     * is not seen again by the new screen.
     */
    public static void clearInput() {
        keysLatched = 0;
        keysHeld = 0;
        keysPressed = 0;
        releasedKeys = 0;
        keysPending = 0;
        releasedPending = 0;
        keysReleased = 0;
    }

    /**
     * Reads fl16.font into the shared BitmapFont and takes fontHeight from it; a failure is logged
     * with stage 97 and shown in paint's error bar.
     */
    public static void loadFont() {
        InputStream stream = null;
        try {
            stream = ResourceLoader.getResourceAsStream("/fl16.font");
            font = new BitmapFont();
            font.loadFromStream(stream);
            fontHeight = (short) font.getSize();
            stream.close();
        } catch (Exception e) {
            logError(e, 97, "font");
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Hits count only while the player's animation id is below 4, so a player already playing hit
     * animation 4 or 5 is not hit again.
     */
    public static void checkEnemyHit() {
        if (player.animId < 4 && player.collidesWithSprite(enemy)) {
            byte armor = activeLevels[5];
            // Damage is 40 divided by the armour level, with levels of 0 or less treated as 1:
            // level 3 gives 13. When integer division gives 0, 2..4 is used instead.
            int damage = 40 / (armor <= 0 ? 1 : armor);
            int applied = damage <= 0 ? randomRange(2, 5) : damage;
            clearInput();
            shakeFrames = 4;
            health -= applied;
            if (health <= 0) {
                // Animation 5 marks a fatal hit and 4 a survivable one; both go to screen 23,
                // which reports the hit before any game over.
                player.setAnimation(5, 1);
            } else {
                player.setAnimation(4, 1);
            }
            setText(1045, getText(1010));
            setScreen(23);
        }
    }

    /**
     * Sets the experience requirement for the next level and refills health to 100 and oxygen to
     * 1000.
     */
    public static void resetVitals() {
        computeExperienceNeeded(playerLevel + 1);
        health = 100;
        oxygen = 1000;
        oxygenTick = 0;
    }

    /**
     * Oxygen drops by 2 every (oxygen level + 1) frames: at level 1 every second frame, so a full
     * tank lasts 1000 frames.
     */
    public static void tickOxygen() {
        if (oxygen > 0) {
            if (++oxygenTick > activeLevels[2]) {
                oxygenTick = 0;
                oxygen -= 2;
                // The warning fires once, when oxygen first falls below 500 after oxygenWarning
                // was re-armed.
                if (oxygenWarning && oxygen < 500) {
                    setScreen(24);
                    setText(1045, getText(1074));
                    oxygenWarning = false;
                }
            }
        } else {
            setText(1045, getText(1075));
            setScreen(12);
        }
    }

    public static boolean isCatchLimitReached() {
        return fishCaught >= fishTable[activeLevels[3]][4];
    }

    /**
     * common.st starts with a little-endian string count followed by strings in DataInputStream's
     * UTF format. On error the array is returned as far as it was filled, or null if it was never
     * created.
     */
    public static String[] loadStrings() {
        String[] result = null;
        try {
            InputStream stream = ResourceLoader.getResourceAsStream("/common.st");
            DataInputStream input = new DataInputStream(stream);
            short count = readLittleEndianShort(input);
            result = new String[count];
            for (int index = 0; index < count; index++) {
                result[index] = input.readUTF();
            }
            input.close();
            stream.close();
            return result;
        } catch (Exception e) {}
        return result;
    }

    /**
     * fish.bb holds big-endian row and column counts followed by the values row by row. On error
     * fishTable keeps whatever it held before.
     */
    public static void loadFishTable() {
        try {
            InputStream stream = ResourceLoader.getResourceAsStream("/fish.bb");
            DataInputStream input = new DataInputStream(stream);
            short rows = input.readShort();
            short columns = input.readShort();
            fishTable = new short[rows][columns];
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    fishTable[row][column] = input.readShort();
                }
            }
            input.close();
            stream.close();
        } catch (Exception e) {}
    }

    /**
     * Reads back the layout written by saveGame. Without a save the new game's values stay.
     * Aquarium fish are rebuilt into their original slots through addFish with atIndex set.
     */
    public static void loadSave() {
        // Reads the stored record into saveData, setting hasSave from byte 71.
        saveRecord(false);
        if (!hasSave) {
            loaded = true;
            return;
        }
        money = readInt(saveData, 0);
        playerLevel = readByte(saveData, 4);
        experience = readInt(saveData, 5);
        albumFlags = readInt(saveData, 9);
        readBytes(saveData, 13, fishCounts);
        readBytes(saveData, 54, activeLevels);
        readBytes(saveData, 60, ownedLevels);
        fishCaught = readByte(saveData, 66);
        // The count is read before the fish so the loop bound is known; addFish with atIndex true
        // places each fish in its slot without changing the count.
        aquariumCount = readInt(saveData, 67);
        for (int index = 0; index < aquariumCount; index++) {
            addFish(readByte(saveData, index + 29), true, index);
        }
        loaded = true;
    }

    // save layout: money 0, level 4, experience 5, album 9, fish counts 13, aquarium ids 29,
    // active levels 54, owned levels 60, caught 66, aquarium count 67, saved flag 71
    public static void saveGame() {
        writeInt(saveData, 0, money);
        writeByte(saveData, 4, playerLevel);
        writeInt(saveData, 5, experience);
        writeInt(saveData, 9, albumFlags);
        writeBytes(saveData, 13, fishCounts);
        writeBytes(saveData, 54, activeLevels);
        writeBytes(saveData, 60, ownedLevels);
        writeByte(saveData, 66, fishCaught);
        writeInt(saveData, 67, aquariumCount);
        // Byte 71 set to 1 is what loadSave later reads as a save being present.
        writeByte(saveData, 71, 1);
        // One byte per aquarium fish from offset 29, so 25 fish fill bytes 29..53, just before the
        // active levels at 54; fish counts take the 16 bytes 13..28.
        for (int index = 0; index < aquariumCount; index++) {
            writeByte(saveData, index + 29, aquarium[index].kind);
        }
        saveRecord(true);
    }

    /**
     * Shows two status lines on frame 1, then on the next frame goes to the failure screen 32 when
     * ServerClient.lastError is non-empty, or back to screen 0.
     */
    public static void updateLogin() {
        if (frame < 2) {
            clearScreen(0);
            graphics.setColor(16777215);
            graphics.drawString("\u6b63\u5728\u767b\u9646", 640, 336, 17);
            graphics.drawString("\u8bf7\u7a0d\u540e...", 640, 360, 17);
        } else {
            loaded = false;
            hideBackdrop = false;
            if (!ServerClient.lastError.equals("")) {
                setScreen(32);
            } else {
                setScreen(0);
            }
        }
    }

    /**
     * Returns a value from min up to but not including max, e.g. randomRange(0, 100) gives 0..99;
     * when min equals max it returns max.
     */
    public static int randomRange(int min, int max) {
        if (max != min) {
            int value = random.nextInt();
            max = min + abs(value) % (max - min);
        }
        return max;
    }

    /**
     * Reads two bytes into shortBuffer and combines them high byte first; returns -1 when the
     * stream throws.
     */
    static int readBigEndianShort(InputStream stream) {
        int result = -1;
        try {
            for (int index = 0; index < 2; index++) {
                shortBuffer[index] = (byte) stream.read();
            }
            return readUnsignedShort(shortBuffer, 0);
        } catch (Exception e) {}
        return result;
    }

    /**
     * Every glyph is counted as one font-size width; an escape of a backslash and two characters
     * adds nothing, since start skips both characters and the loop skips the backslash.
     */
    private static int measureText(String text, int start, int end) {
        int width = 0;
        for (; start < end; start++) {
            if (text.charAt(start) == '\\') {
                start += 2;
            } else {
                width += charWidth();
            }
        }
        return width;
    }

    /**
     * A null text draws nothing and returns x unchanged.
     */
    public static int drawText(String text, int x, int y, int anchor, int color) {
        return text != null ? drawText(text, x, y, anchor, color, 0, text.length()) : x;
    }

    /**
     * Draws text with the bitmap font. '^' starts a new line; "\c" followed by R, W, B or L switches
     * the colour or toggles the outline.
     */
    public static int drawText(String text, int x, int y, int anchor, int color, int start, int end) {
        // A negative colour draws nothing. The return value is the x just after the last glyph
        // drawn.
        if (text != null && color >= 0) {
            try {
                int lineStartX;
                // Anchor bits follow the Graphics constants: 1 centres, 8 right-aligns and 0x20
                // bottom-aligns. Centring 100 px of text adds 1 and halves, so it starts 50 px
                // left of x.
                if ((anchor & 9) != 0) {
                    int width = measureText(text, start, end);
                    if ((anchor & 1) != 0) {
                        width++;
                        lineStartX = x - (width >> 1);
                    } else {
                        lineStartX = x - width;
                    }
                } else {
                    lineStartX = x;
                }
                if ((anchor & 0x20) != 0) {
                    y -= fontHeight;
                }
                fontColor = color;
                x = lineStartX;
                for (; start < end; start++) {
                    char ch = text.charAt(start);
                    // '^' moves down by fontHeight + 2 and back to the line's starting x.
                    if (ch == '^') {
                        y += fontHeight + 2;
                        x = lineStartX;
                        continue;
                    }
                    // An escape takes the next two characters as kind and code; for kind C the
                    // colour or outline changes and nothing is drawn.
                    if (ch == '\\') {
                        start++;
                        char kind = text.charAt(start);
                        start++;
                        char code = text.charAt(start);
                        if (kind == 'C' || kind == 'c') {
                            if (code == 'R' || code == 'r') {
                                fontColor = 16776960;
                            } else if (code == 'W' || code == 'w') {
                                fontColor = 16777215;
                            } else if (code == 'B' || code == 'b') {
                                fontColor = 16777215;
                            } else if (code == 'L' || code == 'l') {
                                outlineText = !outlineText;
                            } else {
                                fontColor = 16510071;
                            }
                            continue;
                        }
                    }
                    drawGlyph(graphics, ch, x, y);
                    x += charWidth();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return x;
    }

    /**
     * Big-endian unsigned 16-bit read: bytes 01 FF give 511 (0x01FF).
     */
    static final int readUnsignedShort(byte[] data, int offset) {
        // Masking with 0xff stops the sign of the first byte spreading into the result.
        return (data[offset] & 0xff) << 8 | data[offset + 1] & 0xff;
    }

    /**
     * Returns the offset just past the written byte so writes can be chained.
     */
    static int writeByte(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        return offset + 1;
    }

    /**
     * Copies all of source to data at offset and returns the offset after it.
     */
    static int writeBytes(byte[] data, int offset, byte[] source) {
        System.arraycopy(source, 0, data, offset, source.length);
        return source.length + offset;
    }

    /**
     * Low byte first: bytes 34 12 give 0x1234.
     */
    public static short readLittleEndianShort(DataInputStream stream) throws IOException {
        return (short) ((stream.read() & 0xff) + ((stream.read() & 0xff) << 8));
    }

    /**
     * The screen is four 640x360 quarter images in reading order.
     */
    public static void drawBackground() {
        for (int index = 0; index < 4; index++) {
            int x = index % 2 * 640;
            int y = index / 2 * 360;
            graphics.drawImage(backgroundImages[index], x, y, 20);
        }
    }

    /**
     * The shared stream is rewound first so the same resource can be used for a new player; errors
     * are printed and the slot keeps its previous player.
     */
    public static void createPlayer(int index) {
        InputStream stream = null;
        try {
            stream = soundStreams[index];
            stream.reset();
            soundPlayers[index] = javax.microedition.sound.SoundPlayerFactory.createPlayer(stream, "audio/midi");
            stream.close();
        } catch (Exception e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }

    /**
     * Draws one icon per slot, in upgradeIconOrder when there are six, with level numbers on
     * screen 27, plus fixed arrows at x 350 and 930. On any screen other than 7 it also handles
     * the selection cursor and scrolling description.
     */
    public static void drawUpgradeRow(int y, int arrowY, int frameOffset) {
        if (slotCount == 6) {
            for (int slot = 0; slot < slotCount; slot++) {
                int x = slotSpacing * slot + slotOriginX;
                sheets[11].drawFrame(x, y, false, false, upgradeIconOrder[slot] + frameOffset);
                if (screen == 27) {
                    drawNumber(activeLevels[slot], x - 25, y + 100, true);
                }
            }
        } else {
            for (int slot = 0; slot < slotCount; slot++) {
                int x = slotSpacing * slot + slotOriginX;
                sheets[11].drawFrame(x, y, false, false, slot + frameOffset);
                if (screen == 27) {
                    drawNumber(activeLevels[slot], x - 20, y + 40, true);
                }
            }
        }
        sheets[11].drawFrame(350, y, false, false, 10);
        sheets[11].drawFrame(930, y, true, false, 10);
        if (screen != 7) {
            // For upgrade 1, up and down choose which owned level is active. cycleVertical gives
            // 0..owned-1 and 0 is turned into owned: with 3 owned, active cycles 1, 2, 3.
            if (selectedIndex == 1) {
                int bounce;
                if (ownedLevels[selectedIndex] > 1) {
                    int level = cycleVertical(ownedLevels[selectedIndex], activeLevels[selectedIndex]);
                    bounce = frame & 2;
                    activeLevels[selectedIndex] = (byte) level;
                    if (activeLevels[selectedIndex] <= 0) {
                        activeLevels[selectedIndex] = ownedLevels[selectedIndex];
                    }
                } else {
                    bounce = 0;
                }
                sheets[6].drawFrame(slotOriginX + selectedIndex * slotSpacing, arrowY - 35 - bounce, false, true, 0);
                sheets[6].drawFrame(slotOriginX + selectedIndex * slotSpacing, arrowY + 100 + bounce, false, false, 0);
            } else {
                sheets[6].drawFrame(slotOriginX + selectedIndex * slotSpacing, arrowY - 5, false, false, 0);
            }
            // The description scrolls only while no dialog covers it.
            if (!dialogOpen) {
                graphics.setClip(0, 515, 1280, 300);
                textBuffer = getText(upgradeDescIds[selectedIndex]);
                drawText(textBuffer, scrollX, 545, 20, 16510071);
                int width = measureText(textBuffer, 0, textBuffer.length());
                scrollX -= 5;
                if (scrollX < -width) {
                    scrollX = 1280;
                }
            }
        } else {
            // On screen 7 the cursor sits still and the caption comes from text 1046 plus the slot
            // index.
            sheets[6].drawFrame(slotOriginX + selectedIndex * slotSpacing, arrowY, false, false, 0);
            graphics.setClip(0, 670, 1280, 50);
            drawText(getText(selectedIndex + 1046), 640, 680, 1, 255);
        }
    }

    public static void fillRect(int color, int x, int y, int width, int height) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Digits come from sheet 6 frames 11..20 at 12-px steps, drawn from the lowest digit at the
     * right. For 305, three digits give 5 at x+36, 0 at x+24 and 3 at x+12; the suffix frame goes
     * 22 px after x+36. Negative values draw nothing.
     */
    public static void drawNumber(int value, int x, int y, boolean withSuffix) {
        if (value >= 0) {
            int digits = 0;
            for (int rest = value / 10; rest > 0; rest /= 10) {
                digits++;
            }
            digits++;
            int remaining = value / 10;
            int digit = value % 10;
            int endX = x + digits * 12;
            while (remaining > 0) {
                sheets[6].drawFrame(digits * 12 + x, y, false, false, digit + 11);
                digit = remaining % 10;
                remaining /= 10;
                digits--;
            }
            sheets[6].drawFrame(digits * 12 + x, y, false, false, digit + 11);
            if (withSuffix) {
                sheets[6].drawFrame(endX + 22, y + 2, false, false, 21);
            }
        }
    }

    public static void setText(int id, String text) {
        // Ids below 1000 are ignored.
        if (id >= 1000) {
            texts[id - 1000] = text;
        }
    }

    /**
     * gain true adds and caps at 99999; gain false subtracts and floors at 0.
     */
    public static void addMoney(int amount, boolean gain) {
        if (gain) {
            money += amount;
            if (money >= 99999) {
                money = 99999;
            }
        } else {
            money -= amount;
            if (money < 0) {
                money = 0;
            }
        }
    }

    /**
     * Ids of 10 and above use sheet 2 and animation id modulo 10 (13 gives animation 3); lower ids
     * use sheet 1. atIndex true writes that slot; false appends and raises aquariumCount, and the
     * callers first check isAquariumFull.
     */
    public static void addFish(int fishId, boolean atIndex, int index) {
        Sprite fish = new Sprite();
        fish.kind = (byte) fishId;
        if (fishId >= 10) {
            fish.type = 2;
            fish.animation = sheets[2];
            fishId %= 10;
        } else {
            fish.type = 1;
            fish.animation = sheets[1];
        }
        fish.setAnimation(fishId, 0);
        Sprite copy = new Sprite();
        copy.spawnFrom(fish);
        if (atIndex) {
            aquarium[index] = copy;
        } else {
            aquarium[aquariumCount++] = copy;
        }
    }

    /**
     * Releases and clears the first of the seven slots holding this sprite; a sprite not found
     * changes nothing.
     */
    public static void removeFish(Sprite fish) {
        for (int index = 0; index < 7; index++) {
            if (fishes[index] == fish) {
                fishes[index].release();
                fishes[index] = null;
                break;
            }
        }
    }

    /**
     * Any non-empty errorText makes paint draw it in a black bar across the top of every frame
     * from then on.
     */
    public static void logError(Exception e, int stage, String message) {
        errorCount++;
        errorText = stage + " == " + message + "     Errs == " + errorCount + "     " + e;
    }

    public static void loadSheet(String name, int index) {
        try {
            InputStream stream = ResourceLoader.getResourceAsStream("/" + name + ".a");
            sheets[index] = new SpriteSheet();
            sheets[index].load(stream, name);
            stream.close();
        } catch (Exception e) {
            logError(e, 99, name);
            e.printStackTrace();
        }
    }

    /**
     * An outline colour of 16711935 means no outline; otherwise eight copies offset by one pixel
     * are drawn before the text itself.
     */
    public static void drawOutlinedText(String text, int x, int y, int anchor, int color, int outlineColor) {
        if (outlineColor != 16711935) {
            graphics.setColor(outlineColor);
            graphics.drawString(text, x + 1, y + 1, anchor);
            graphics.drawString(text, x - 1, y - 1, anchor);
            graphics.drawString(text, x + 1, y - 1, anchor);
            graphics.drawString(text, x - 1, y + 1, anchor);
            graphics.drawString(text, x, y + 1, anchor);
            graphics.drawString(text, x, y - 1, anchor);
            graphics.drawString(text, x + 1, y, anchor);
            graphics.drawString(text, x - 1, y, anchor);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Parts drawn only while needsRedraw are not redrawn each frame; the lower bands are refilled
     * every frame because scrolling text and dialogs draw over them.
     */
    public static void drawShopScreen(String left, String right) {
        if (needsRedraw) {
            fillRect(13549220, 0, 0, 1280, 224);
            fillRect(10069098, 0, 224, 1280, 152);
            sheets[9].drawFrame(1020, 285, false, false, 0);
            sheets[9].drawFrame(1050, 315, false, false, 1);
        }
        graphics.setClip(0, 0, 1280, 720);
        if (needsRedraw) {
            fillRect(16747008, 0, 376, 1280, 137);
        }
        fillRect(9719553, 0, 513, 1280, 68);
        fillRect(13549220, 0, 581, 1280, 151);
        if (screen != 27) {
            fillRect(791333, 0, 585, 1280, 90);
        } else {
            fillRect(16747008, 0, 581, 1280, 8);
        }
        if (needsRedraw) {
            drawStripe(89);
            drawStripe(200);
        }
        if (screen == 27 && activeLevels[selectedIndex] < 9) {
            drawText(getText(1045), 640, 640, 1, 0);
        }
        drawFooter(left, right, 791333);
        drawMoney(false);
    }

    /**
     * Anchors 36 and 40 are bottom-left and bottom-right, so both labels sit on the bottom edge.
     */
    private static void drawFooter(String left, String right, int color) {
        if (left != null && left != "") {
            drawText(left, 200, 718, 36, color);
        }
        if (right != null && right != "") {
            drawText(right, 1080, 718, 40, color);
        }
    }

    /**
     * The outline is the glyph drawn four times at one-pixel offsets in a fixed colour; fontColor
     * is then restored before the main glyph.
     */
    public static void drawGlyph(Graphics canvas, char ch, int x, int y) {
        int savedColor = fontColor;
        if (outlineText) {
            fontColor = 12320768;
            canvas.setColor(fontColor);
            font.draw(canvas, ch, x + 1, y);
            font.draw(canvas, ch, x - 1, y);
            font.draw(canvas, ch, x, y + 1);
            font.draw(canvas, ch, x, y - 1);
        }
        fontColor = savedColor;
        canvas.setColor(fontColor);
        font.draw(canvas, ch, x, y);
    }

    /**
     * Does nothing while the aquarium is empty or a dialog is open. reset puts the cursor on slot
     * 0; otherwise a direction key (61780 is any arrow or 2, 4, 6, 8) calls selectNeighbor.
     */
    public static void moveAquariumCursor(boolean reset) {
        if (aquariumCount > 0 && !dialogOpen) {
            if (reset) {
                aquariumCursor[2] = 0;
                aquariumCursor[0] = aquarium[aquariumCursor[2]].posX;
                aquariumCursor[1] = aquarium[aquariumCursor[2]].posY;
                cursorRadius = 60;
            } else if (isKeyPressed(61780)) {
                if (isKeyPressed(49412)) {
                    if (isKeyPressed(16388)) {
                        selectNeighbor(0);
                    } else {
                        selectNeighbor(1);
                    }
                } else if (isKeyPressed(4112)) {
                    selectNeighbor(2);
                } else {
                    selectNeighbor(3);
                }
            }
        }
    }

    /**
     * On a failure every stream opened so far is closed and all slots are set to null, so
     * createPlayer then finds no stream.
     */
    public static void openSoundStreams(String[] names) {
        try {
            for (int index = 0; index < soundCount; index++) {
                soundStreams[index] = ResourceLoader.getResourceAsStream("/" + names[index] + ".mu");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                for (int index = 0; index < soundCount; index++) {
                    if (soundStreams[index] != null) {
                        soundStreams[index].close();
                    }
                    soundStreams[index] = null;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Direction 0 swims right with frame 8, direction 1 swims left with frame 9 mirrored; a fish
     * past x 1380 or -100 is re-rolled instead of drawn that frame.
     */
    private static void updateBackgroundFish() {
        for (int index = 0; index < 10; index++) {
            int frameIndex;
            int flip;
            if (backgroundFish[index][2] == 0) {
                backgroundFish[index][0] += backgroundFish[index][1];
                frameIndex = 8;
                flip = 0;
            } else {
                backgroundFish[index][0] -= backgroundFish[index][1];
                frameIndex = 9;
                flip = 1;
            }
            if (backgroundFish[index][0] <= -100 && backgroundFish[index][2] == 1
                    || backgroundFish[index][0] >= 1380 && backgroundFish[index][2] == 0) {
                resetBackgroundFish(index);
            } else {
                sheets[4].drawFrame(backgroundFish[index][0], backgroundFish[index][3] - cameraY, flip > 0, false,
                        frameIndex);
            }
        }
    }

    private static void drawLoadingScreen() {
        clearScreen(0);
        drawProgress(frame, 47);
    }

    /**
     * Puts the player back at the surface start, resets vitals and snaps the camera so the dive
     * does not begin with a pan.
     */
    private static void startGame() {
        player.setPosition(640, 150);
        player.setAnimation(1, 0);
        player.facing[0] = false;
        resetVitals();
        updateCamera(true);
    }

    private static int charWidth() {
        return font.getSize();
    }

    /**
     * The order number is a value from the payment SDK, then the timestamp, then a random
     * three-digit suffix.
     */
    public static String createOrderNumber() {
        return new tv.huan.sdk.a.b(ResourceLoader.getContext(), 1, null).a().a() + timestamp() + randomSuffix();
    }

    public static String timestamp() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // The month is 0-based, hence + 1, and the hour is on the 12-hour clock. twoDigits pads
        // only below 10, so the year gives 4 digits, milliseconds give 2 or 3, and the length
        // varies.
        return twoDigits(calendar.get(Calendar.YEAR)) + twoDigits(calendar.get(Calendar.MONTH) + 1)
                + twoDigits(calendar.get(Calendar.DAY_OF_MONTH))
                + twoDigits(calendar.get(Calendar.HOUR)) + twoDigits(calendar.get(Calendar.MINUTE))
                + twoDigits(calendar.get(Calendar.SECOND))
                + twoDigits(calendar.get(Calendar.MILLISECOND));
    }

    /**
     * hundreds is 1..9 and the remainder 0..99, so the suffix is always 100..999 and has three
     * digits.
     */
    public static String randomSuffix() {
        Random generator = new Random();
        int hundreds = Math.abs(generator.nextInt()) % 9 + 1;
        return String.valueOf(Math.abs(generator.nextInt()) % 100 + hundreds * 100);
    }

    /**
     * Maps the upgrade selection to a product number: 0→1, 1→2, 2→5, 3→3, 5→6 and any other
     * index→4.
     */
    public static int productForSelection() {
        return selectedIndex != 0 ? selectedIndex == 1 ? 2 : selectedIndex == 3 ? 3 : selectedIndex == 2 ? 5
                : selectedIndex == 5 ? 6 : 4 : 1;
    }

    /**
     * Screen 10 takes two frames: the first draws the shop with its dialog once, the second sends
     * the payment request and returns to the previous screen with the dialog open. selectedIndex
     * survives because setScreen does not reset it for screen 10.
     */
    public static void updateShopPurchase() {
        if (purchaseStep == 0) {
            drawShopScreen(null, null);
            if (needsRedraw) {
                drawShopKeeper();
                drawShopFish();
                needsRedraw = false;
            }
            drawDialogFrame();
            drawUpgradeRow(330, 300, 4);
            drawDialog();
            purchaseStep = 1;
        } else if (purchaseStep == 1) {
            payForItem(productForSelection());
            dialogOpen = true;
            setScreen(previousScreen);
        }
    }

    /**
     * Screen 21 draws the world and dialog on its first frame and sends the request on the second.
     * Offers map to products as 0→1, 1→2, 2→5, 3→3, 4→3 and 5→6.
     */
    public static void updateUpgradePurchase() {
        int product = 5;
        if (purchaseStep == 0) {
            drawWorld();
            updateCamera(false);
            dialogMode = 5;
            drawDialog();
            purchaseStep = 1;
        } else if (purchaseStep == 1) {
            if (upgradeOffer == 0) {
                product = 1;
            } else if (upgradeOffer == 5) {
                product = 6;
            } else if (upgradeOffer != 2) {
                product = upgradeOffer == 1 ? 2 : 3;
            }
            payForUpgrade(product);
            dialogOpen = true;
            setScreen(previousScreen);
        }
    }

    public static void openRanking() {
        rankingReturnScreen = screen;
        rankingPage = 0;
        setScreen(35);
    }

    /**
     * Advances the player, then the shark, then the pooled objects, then the sea fish, once each
     * per dive frame.
     */
    private static void updateObjects() {
        player.update();
        if (enemy != null) {
            enemy.update();
        }
        for (int index = 0; index < objectCount; index++) {
            if (objects[index] != null) {
                objects[index].update();
            }
        }
        for (int index = 0; index < 7; index++) {
            if (fishes[index] != null) {
                fishes[index].update();
            }
        }
    }

    /**
     * Sea fish are drawn first and only when visible; the rest are sorted by insertDrawOrder and
     * drawn after them, so they appear on top.
     */
    private static void drawObjects() {
        drawCount = 0;
        for (int index = 0; index < objectCount; index++) {
            if (objects[index] != null) {
                insertDrawOrder(objects[index]);
            }
        }
        insertDrawOrder(player);
        if (enemy != null) {
            insertDrawOrder(enemy);
        }
        for (int index = 0; index < 7; index++) {
            if (fishes[index] != null && fishes[index].isVisible(0, cameraY, 0)) {
                fishes[index].draw(0, cameraY);
            }
        }
        for (int index = 0; index < drawCount; index++) {
            drawOrder[index].draw(0, cameraY);
        }
        // The alert icon sits at the screen edge the shark comes from: x 25 for one facing and
        // 1255 for the other.
        if (enemy != null && enemyAlertTimer > 0) {
            if (enemyAlertTimer % 5 > 0) {
                sheets[6].drawFrame(!enemy.facing[0] ? 1255 : 25, enemy.posY - cameraY, false, false, 7);
            }
            enemyAlertTimer--;
        }
    }

    /**
     * Order per dive frame: cooldown, possible shark spawn, update, draw, camera, then the HUD
     * strip.
     */
    private static void updateGame() {
        if (catchCooldown > 0) {
            catchCooldown--;
        }
        spawnEnemy();
        updateObjects();
        drawWorld();
        updateCamera(false);
        graphics.setClip(0, 670, 1280, 50);
        graphics.drawImage(hudImages[0], 100, 670, 20);
        // The automatic offer for upgrade 1 comes once per dive after ownedLevels[1] × 250 frames:
        // owned level 2 waits until frame 501.
        if (upgradeHintPending && frame > ownedLevels[1] * 250 && ownedLevels[1] < 9) {
            upgradeOffer = 1;
            upgradeHintPending = false;
            setScreen(25);
        } else if (isKeyPressed(131072)) {
            setScreen(14);
        } else if (isKeyPressed(512)) {
            setScreen(20);
        }
    }

    /**
     * Screen 25 shows the offer message; confirm goes to purchase screen 21 and back returns to
     * the dive. After a purchase the dialog branch shows the result and any key returns, or moves
     * to password input in mode 4.
     */
    private static void updateUpgradeOffer() {
        drawWorld();
        updateCamera(false);
        if (dialogOpen) {
            drawDialog();
            if (isKeyPressed(458784)) {
                if (dialogMode == 4 && ServerClient.statusText != null && ServerClient.statusValue == 0
                        && isKeyPressed(327712)) {
                    dialogOpen = false;
                    dialogMode = 0;
                    frame = 0;
                    openPasswordInput(8);
                } else {
                    dialogOpen = false;
                    dialogMode = 0;
                    frame = 0;
                    setScreen(8);
                }
            }
        } else {
            drawMessage(0, 0);
            if (isKeyPressed(458784)) {
                if (isKeyPressed(327712)) {
                    setScreen(21);
                } else {
                    setScreen(8);
                }
            }
        }
    }

    /**
     * Serves screens 4, 16 and 30. On screen 4 confirm makes one catch attempt and back gives up;
     * either way cooldown starts and the targeted fish is cleared.
     */
    private static void updateCatchResult() {
        boolean caught = true;
        drawWorld();
        drawMessage(0, 0);
        updateCamera(false);
        if (screen != 30 && screen != 16) {
            if (isKeyPressed(458784)) {
                if (isKeyPressed(327712)) {
                    int roll = randomRange(0, 100);
                    Sprite.leader.fireProjectile(12, 12, 0, 0);
                    // The roll 0..99 must be below the fish's chance plus 10 per catch level above
                    // 1: a chance of 40 at level 3 needs a roll below 60.
                    if (roll < fishTable[Sprite.leader.kind][3] + (activeLevels[0] - 1) * 10) {
                        removeFish(Sprite.leader);
                        // The freed slot is refilled at once, so the sea keeps its fish count.
                        // Sprite.leader still holds the caught fish for the count and experience
                        // below.
                        spawnFish();
                        addFishCount(Sprite.leader.kind);
                        gainExperience(Sprite.leader.kind);
                        fishCaught++;
                    } else {
                        // A miss shows text 1008 on the escape screen 17.
                        caught = false;
                    }
                }
                catchCooldown = 13;
                Sprite.leader = null;
                if (caught) {
                    setScreen(8);
                } else {
                    setText(1045, getText(1008));
                    setScreen(17);
                }
            }
        } else if (isKeyPressed(458784)) {
            if (screen == 30) {
                catchCooldown = 13;
                if (ownedLevels[3] < 9) {
                    upgradeOffer = 3;
                    setScreen(25);
                } else {
                    setScreen(8);
                }
            } else {
                setScreen(20);
            }
        }
    }

    private static void updateAquariumFish() {
        for (int index = 0; index < aquariumCount; index++) {
            if (aquarium[index] != null) {
                aquarium[index].update();
            }
        }
    }

    private static void drawAquariumFish() {
        for (int index = 0; index < aquariumCount; index++) {
            aquarium[index].draw(0, 0);
        }
    }

    /**
     * The image is drawn twice, once as is and once mirrored, meeting at x 640, so the frame is
     * twice the image width and sits 30 px below the vertical centre.
     */
    private static void drawDialogFrame() {
        if (dialogImage != null) {
            int width = dialogImage.getWidth();
            int height = dialogImage.getHeight();
            int left = 640 - width;
            int top = 360 - (height >> 1) + 30;
            graphics.setClip(left, top, width * 2, height);
            graphics.drawRegion(dialogImage, 0, 0, width, height, 0, left, top, 20);
            graphics.drawRegion(dialogImage, 0, 0, width, height, 2, 640, top, 20);
        }
    }

    /**
     * Mode 0 is the yes/no confirm box; mode 4 shows a fixed message with buttons when
     * ServerClient reports status 0, or text 1093 otherwise; mode 3 shows text 1093 alone.
     */
    private static void drawDialog() {
        if (dialogMode == 0) {
            drawDialogFrame();
            drawText(getText(1026), 640, 350, 1, 16777215);
            drawDialogButtons(getText(1025), getText(1007), 435);
        } else if (dialogMode == 4) {
            if (ServerClient.statusText != null && ServerClient.statusValue == 0) {
                graphics.setClip(0, 0, 1280, 720);
                drawRect(0, 0, 303, 1279, 94);
                fillRect(6906154, 0, 305, 1279, 90);
                fillRect(14737600, 0, 305, 1279, 90);
                drawText("\u5143\u5b9d\u4e0d\u8db3\uff0c\u8bf7\u53bb\u5927\u5385\u5145\u503c\uff01", 640, 328, 1,
                        16711680);
                drawDialogButtons(getText(1025), getText(1007), 370);
            } else {
                graphics.setClip(0, 315, 1280, 90);
                fillRect(1304, 0, 315, 1279, 89);
                drawRect(10535825, 0, 315, 1279, 89);
                drawText(getText(1093), 640, 357, 17, 16711680);
            }
        } else if (dialogMode == 3) {
            graphics.setClip(0, 315, 1280, 90);
            fillRect(1304, 0, 315, 1279, 89);
            drawRect(10535825, 0, 315, 1279, 89);
            drawText(getText(1093), 640, 357, 1, 16711680);
        }
    }

    static byte readByte(byte[] data, int offset) {
        return data[offset];
    }

    /** Approximate distance for the given axis offsets. */
    public static int distance(int dx, int dy) {
        // Octagonal approximation: the larger offset plus about 3/8 of the smaller. For dx 30, dy
        // 40: 30/8 = 3 plus 70 - 15 - 7 = 48 gives 51, against an exact 50.
        int result;
        if (dx == 0 && dy == 0) {
            result = 0;
        } else {
            if (dx < 0) {
                dx = -dx;
            }
            if (dy < 0) {
                dy = -dy;
            }
            int shorter;
            if (dx > dy) {
                shorter = dy;
            } else {
                shorter = dx;
            }
            result = (shorter >> 3) + (dy + dx - (shorter >> 1) - (shorter >> 2));
        }
        return result;
    }

    /**
     * Returns the next byte or -1 when the stream throws.
     */
    static int readStreamByte(InputStream stream) {
        int result = -1;
        try {
            result = stream.read();
        } catch (Exception e) {}
        return result;
    }

    /**
     * Little-endian: 0x12345678 is stored as 78 56 34 12; readInt reverses this.
     */
    static int writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value & 0xff);
        data[offset + 1] = (byte) (value >>> 8 & 0xff);
        data[offset + 2] = (byte) (value >>> 16 & 0xff);
        data[offset + 3] = (byte) (value >>> 24 & 0xff);
        return offset + 4;
    }

    static int readBytes(byte[] data, int offset, byte[] target) {
        System.arraycopy(data, offset, target, 0, target.length);
        return target.length + offset;
    }

    /**
     * Starts the player with a loop count of 9999 so the music keeps repeating.
     */
    public static void playSound(int index) {
        startSound(index, 9999);
    }

    /**
     * The price follows the colour escape, so drawText shows the number in another colour after
     * the text. Only the first two arguments are used.
     */
    public static void setPriceText(int textId, int price, int unusedTextId) {
        priceText = getText(textId) + "\\cb" + price;
    }

    public static void drawRect(int color, int x, int y, int width, int height) {
        graphics.setColor(color);
        graphics.drawRect(x, y, width, height);
    }

    /**
     * Freed slots are reused last-freed first; when none are free and all 12 are used, the object
     * is not added.
     */
    public static void addObject(Sprite object) {
        if (freeCount > 0) {
            objects[freeSlots[--freeCount]] = object;
        } else if (objectCount < 12) {
            objects[objectCount++] = object;
        }
    }

    private static void drawSoftKeys(String left, String right) {
        if (left != null && left != "") {
            graphics.drawString(left, 4, 716, 36);
        }
        if (right != null && right != "") {
            graphics.drawString(right, 1276, 716, 40);
        }
    }

    private static void drawDialogButtons(String left, String right, int y) {
        if (left != null && left != "") {
            drawText(left, 200, y, 36, 16777215);
        }
        if (right != null && right != "") {
            drawText(right, 1080, y, 40, 16777215);
        }
    }

    /**
     * White bands above y 260 and below y 460, each edged by two dark lines with a lighter one
     * between, frame the in-dive menu.
     */
    private static void drawMenuFrame(Graphics canvas) {
        canvas.setClip(0, 0, 1280, 720);
        fillRect(16777215, 0, 0, 1280, 260);
        fillRect(16777215, 0, 460, 1280, 260);
        canvas.setClip(0, 0, 1280, 720);
        canvas.setColor(4144959);
        canvas.drawLine(0, 260, 1280, 260);
        canvas.drawLine(0, 258, 1280, 258);
        canvas.drawLine(0, 460, 1280, 460);
        canvas.drawLine(0, 462, 1280, 462);
        canvas.setColor(10132122);
        canvas.drawLine(0, 259, 1280, 259);
        canvas.drawLine(0, 461, 1280, 461);
    }

    /**
     * shifted moves the money display 480 px left, which the aquarium screens use.
     */
    public static void drawMoney(boolean shifted) {
        int offset = shifted ? 480 : 0;
        graphics.setClip(0, 0, 1280, 720);
        sheets[6].drawFrame(1040 - offset - 25, 20, false, false, 26);
        sheets[6].drawFrame(1040 - offset + 10, 20, false, false, 24);
        drawNumber(money, 1055 - offset, 20, false);
    }

    /**
     * Inverse of writeInt; the masks keep each byte unsigned before shifting.
     */
    static int readInt(byte[] data, int offset) {
        return data[offset] & 0xff | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    /**
     * Fish ids depend on depth: level L gives 3L..3L+2, so posY 4500 (level 2) spawns ids 6 to 8.
     * With no free slot the new fish is discarded.
     */
    public static void spawnFish() {
        int level = getDepthLevel();
        Sprite fish = new Sprite();
        fish.init(randomRange(level * 3, (level + 1) * 3));
        for (int index = 0; index < 7; index++) {
            if (fishes[index] == null) {
                fishes[index] = fish;
                break;
            }
        }
    }

    /**
     * A player in state 400 is stopped and one in state 300 is deallocated; exceptions are
     * printed.
     */
    public static void stopSound(int index) {
        try {
            if (soundPlayers[index] != null) {
                if (soundPlayers[index].getState() == 400) {
                    soundPlayers[index].stop();
                }
                if (soundPlayers[index].getState() == 300) {
                    soundPlayers[index].deallocate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if fewer than amount are held. fishCaught falls by the same amount, freeing
     * room under the carry limit; when a type runs out the cursors go back to the top.
     */
    public static void consumeFish(int type, int amount) {
        if (fishCounts[type] >= amount) {
            fishCounts[type] -= amount;
            fishCaught -= amount;
            if (fishCounts[type] == 0) {
                stockCursor = 0;
                selectedIndex = 0;
            }
        }
    }

    /**
     * The slot goes onto freeSlots for addObject; objectCount is not lowered, so loops still visit
     * it and skip the null.
     */
    public static void removeObject(Sprite object) {
        if (object != null) {
            for (int index = 0; index < objectCount; index++) {
                if (objects[index] == object) {
                    objects[index].release();
                    objects[index] = null;
                    freeSlots[freeCount++] = index;
                    return;
                }
            }
        }
    }

    public static void updateCamera(boolean snap) {
        // target position and speed are fixed point with 8 fraction bits
        int delta = (cameraTarget.fixedY >> 8) - 360 + (cameraOffset - cameraY);
        // delta is how far the view top must move to put the target 360 px from the top. Target at
        // y 1000 with cameraY 500 and no offset gives 140; snapping jumps straight to 640.
        if (snap) {
            cameraY = delta + cameraY;
        } else {
            // Otherwise approach limits the move to a few pixels plus the target's own speed, and
            // shake adds ±8 px on alternate frames.
            cameraY = approach(delta, cameraTarget.velY >> 8) + cameraY;
            if (shakeFrames > 0) {
                cameraY = (shakeFrames % 2 != 1 ? -8 : 8) + cameraY;
                shakeFrames--;
            }
        }
        // 9280 plus the 720-px view reaches world y 10000, the bottom of the depth gauge.
        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY > 9280) {
            cameraY = 9280;
        }
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * Only one shark at a time and none at depth level 0. randomRange(0, 200) ≤ level gives a
     * chance of (level + 1)/200 per frame: 3 in 200 at level 2.
     */
    public static void spawnEnemy() {
        int level = getDepthLevel();
        if (level != 0 && randomRange(0, 200) <= level && enemy == null) {
            int startX = 1400;
            int startY = player.posY;
            // By default the shark enters from x 1400 moving left at 15..19 px per frame; fromLeft
            // starts it at -120 moving right, at the player's current depth.
            int speed = -randomRange(15, 20);
            boolean fromLeft = randomRange(0, 2) % 2 == 0;
            Sprite shark = new Sprite();
            shark.type = 3;
            shark.animation = sheets[3];
            if (fromLeft) {
                speed = -speed;
                startX = -120;
            }
            shark.facing[0] = fromLeft;
            shark.setPosition(startX, startY);
            shark.setVelocity(speed, 0);
            shark.state = -1;
            shark.setAnimation(0, 0);
            enemyAlertTimer = 10;
            enemy = shark;
        }
    }

    /**
     * Rows are 34 px tall, the first line at y 200. The selected row is highlighted with the three
     * action labels and a cursor; counts and prices are drawn in a second pass after all
     * highlights.
     */
    public static void drawStockList(int width, int height) {
        graphics.setClip(290, 160, width, height);
        drawRect(0, 290, 160, width - 1, height - 1);
        fillRect(6906154, 291, 161, width - 2, height - 2);
        fillRect(14737600, 293, 163, width - 6, height - 6);
        for (int row = 0; row < stockTypeCount; row++) {
            int lineY = (row + 1) * 34 + 166;
            graphics.setColor(0);
            graphics.drawLine(293, lineY, 945, lineY);
            if (row == stockCursor) {
                fillRect(13158600, 293, lineY - 32, 655, 32);
                drawText(getText(1089), 680, lineY - 28, 20, 0);
                drawText(getText(1012), 760, lineY - 28, 20, 0);
                drawText(getText(1013), 870, lineY - 28, 20, 0);
                sheets[6].drawFrame(selectedIndex * sellCursorOffsets[selectedIndex] + 745 + (frame & 1), lineY - 14, false,
                        false, 25);
                graphics.setClip(0, 0, 1280, 720);
            }
            drawText(getText(stockTypes[row] + 1029), 310, lineY - 28, 20, 0);
            drawText(getText(1088), 500, lineY - 28, 20, 0);
        }
        for (int row = 0; row < stockTypeCount; row++) {
            int lineY = (row + 1) * 34 + 166;
            sheets[6].drawFrame(410, lineY - 12, false, false, 24);
            drawNumber(fishCounts[stockTypes[row]], 418, lineY - 13, false);
            drawNumber(fishTable[stockTypes[row]][1], 564, lineY - 13, false);
        }
    }

    /**
     * Clears the fish's slot, then copies the survivors to the front in their old order. Removing
     * slot 1 of three leaves the old slots 0 and 2 in slots 0 and 1 and a count of 2.
     */
    public static void removeFromAquarium(Sprite fish) {
        if (fish != null) {
            for (int slot = 0; slot < aquariumCount; slot++) {
                if (aquarium[slot] == fish) {
                    aquarium[slot].release();
                    aquarium[slot] = null;
                    break;
                }
            }
            int kept = 0;
            for (int slot = 0; slot < aquariumCount; slot++) {
                if (aquarium[slot] != null) {
                    aquariumBuffer[kept] = aquarium[slot];
                    kept++;
                }
            }
            aquariumCount--;
            for (int slot = 0; slot < kept; slot++) {
                aquarium[slot] = aquariumBuffer[slot];
            }
            for (int index = 0; index < aquariumCount; index++) {
                aquariumBuffer[index] = null;
            }
        }
    }

    /**
     * Opens the store, creating it if needed, for both directions. When getNumRecords() is not
     * positive, a load returns without touching saveData and a save adds the 128 bytes. Otherwise
     * the bytes are written to or read from id 1. Errors are only printed, so a failed save leaves the game
     * running on its in-memory values.
     */
    public static void saveRecord(boolean save) {
        try {
            javax.microedition.recordstore.RecordStore store = javax.microedition.recordstore.RecordStore.open("/undersea.sav", true);
            if (store.getNumRecords() <= 0) {
                if (!save) {
                    store.close();
                    return;
                }
                store.addRecord(saveData, 0, 128);
            } else if (save) {
                store.setRecord(1, saveData, 0, 128);
            } else {
                store.getRecord(1, saveData, 0);
                hasSave = readByte(saveData, 71) > 0;
            }
            store.close();
        } catch (Exception e) {
            System.out.println("ERROR during RecordStore " + (save ? "save" : "load"));
        }
    }

    /**
     * Draws back to front: gradient, background fish, seabed, gauge, sprites, bubbles, stars, then
     * the status panel on top.
     */
    public static void drawWorld() {
        drawHorizonBands();
        if (!hideBackdrop) {
            updateBackgroundFish();
        }
        drawSeabed();
        drawDepthGauge();
        drawObjects();
        updateBubbles();
        if (!hideBackdrop) {
            drawStars();
        }
        drawStatusPanel();
    }

    public static void clearScreen(int color) {
        graphics.setColor(color);
        graphics.setClip(0, 0, 1280, 720);
        graphics.fillRect(0, 0, 1280, 720);
    }

    /**
     * Centres the box on the 1280x720 screen: 500x200 gives left 390 and top 260. The clip is left
     * set to the box.
     */
    public static void drawCenteredBox(int width, int height) {
        int left = 1280 - width >> 1;
        int top = 720 - height >> 1;
        graphics.setClip(left, top, width, height);
        drawRect(0, left, top, width - 1, height - 1);
        fillRect(6906154, left + 1, top + 1, width - 2, height - 2);
        fillRect(14737600, left + 3, top + 3, width - 6, height - 6);
    }

    /**
     * Resets scroll and shake to the top; a null target keeps the previous one.
     */
    public static void setCameraTarget(Sprite target) {
        cameraOffset = 0;
        cameraY = 0;
        shakeFrames = 0;
        if (target != null) {
            cameraTarget = target;
        }
    }

    /**
     * Drops every carried fish; the restart path calls it, so fish still held at game over are
     * lost.
     */
    public static void clearStock() {
        for (int index = 0; index < 16; index++) {
            fishCounts[index] = 0;
            stockTypes[index] = 0;
        }
        stockTypeCount = 0;
        fishCaught = 0;
    }

    /**
     * Screen 26 rebuilds the stock list; 2 switches to menu music; 8 and 16 to game music; 7 lays
     * out four slots and re-arms both hints; 27 lays out six slots and sets the price text; 25
     * builds the offer message. Input is cleared last so the key that changed screen is not seen
     * again.
     */
    public static void setScreen(int next) {
        frame = 0;
        previousScreen = screen;
        screen = next;
        if (next != 10 && next != 21) {
            selectedIndex = 0;
            stockCursor = 0;
        } else {
            purchaseStep = 0;
        }
        needsRedraw = true;
        if (next == 26) {
            rebuildStockList();
        } else if (next == 2) {
            stopSound(soundGame);
            playSound(soundMenu);
        } else if (next != 16 && next != 8) {
            if (next == 7) {
                layoutSlots(4);
                oxygenWarning = true;
                upgradeHintPending = true;
            } else if (next == 27) {
                layoutSlots(6);
                setPriceText(1079, 3, 1081);
                priceText = getText(upgradeNameIds[selectedIndex]) + priceText;
                scrollX = 1280;
                setText(1045, priceText);
            } else if (next == 25) {
                String title = getText(upgradeTitleIds[upgradeOffer]);
                String suffix = getText(1000);
                setText(1045, title + numerals[ownedLevels[upgradeOffer]] + suffix);
            }
        } else {
            stopSound(soundMenu);
            playSound(soundGame);
        }
        clearInput();
    }

    /**
     * face picks the portrait frame from sheet 15; the buttons shown depend on screen, with the
     * game-over screen 12 showing only a left button.
     */
    public static void drawMessage(int face, int unused) {
        graphics.setClip(0, 370, 1280, 100);
        sheets[15].drawFrame(1250, 268, false, false, face);
        drawDialogFrame();
        drawText(getText(1045), 640, 380, 1, 16777215);
        if (face == 0 && screen != 30) {
            if (screen == 16) {
                drawDialogButtons(null, getText(1007), 460);
            } else if (screen == 25) {
                drawDialogButtons(getText(1006), getText(1007), 460);
            } else {
                drawDialogButtons(getText(1004), getText(1005), 460);
            }
        } else if (screen == 12) {
            drawDialogButtons(getText(1077), null, 460);
        } else {
            drawDialogButtons(null, getText(1007), 460);
        }
    }

    /**
     * Finds the first entry that should follow object and shifts the rest right. Sprites of the
     * same type are ordered by posY, so lower ones draw later and on top; different types are
     * ordered by owner.
     */
    private static void insertDrawOrder(Sprite object) {
        int index;
        for (index = 0; index < drawCount && (drawOrder[index].type == object.type ? drawOrder[index].posY < object.posY
                : drawOrder[index].owner < object.owner); index++) {}
        for (int position = drawCount; position > index; position--) {
            drawOrder[position] = drawOrder[position - 1];
        }
        drawOrder[index] = object;
        drawCount++;
    }

    /**
     * Lists fish ids with a positive count in ascending order: counts for ids 2 and 7 give
     * stockTypes 2, 7 and a count of 2.
     */
    public static int rebuildStockList() {
        int count = 0;
        stockTypeCount = 0;
        for (int index = 0; index < 16; index++) {
            stockTypes[index] = 0;
        }
        for (int type = 0; type < 16; type++) {
            if (fishCounts[type] > 0) {
                stockTypes[count] = (byte) type;
                count++;
            }
        }
        stockTypeCount = count;
        return count;
    }

    /**
     * Runs on screen 0 with frame as the step, loading one group of assets on each odd step from 1
     * to 13 so each frame stays short; step 14 goes to the main menu. Errors are logged with stage
     * 0.
     */
    public static void initStep(int step) {
        clearScreen(0);
        try {
            if (step == 1) {
                backgroundImages = new Image[4];
                helpImages = new Image[2];
                hudImages = new Image[2];
                backgroundImages[0] = Image.createImage("/s1.a");
            } else if (step == 3) {
                backgroundImages[1] = Image.createImage("/s2.a");
            } else if (step == 5) {
                backgroundImages[2] = Image.createImage("/s3.a");
            } else if (step == 7) {
                backgroundImages[3] = Image.createImage("/s4.a");
                indicatorImage = Image.createImage("/indicate.b");
            } else if (step == 9) {
                cardImage = Image.createImage("/cardb.a");
                loadSheet("shake", 3);
                helpImages[0] = Image.createImage("/h1.b");
                helpImages[1] = Image.createImage("/h2.b");
            } else if (step == 11) {
                loadSheet("upgrade", 11);
                loadSheet("plug", 4);
                hudImages[0] = Image.createImage("/cm.b");
                hudImages[1] = Image.createImage("/ch.b");
            } else if (step == 13) {
                texts = loadStrings();
                loadFishTable();
                loadSheet("menu", 10);
            } else if (step >= 14) {
                needsLoading = true;
                setScreen(2);
            }
        } catch (Exception e) {
            logError(e, 0, "first init");
        }
    }

    /**
     * At or over the limit the counter blinks, shown only when frame modulo 20 exceeds 10. Caught
     * values above 9 start 12 px further left to fit two digits.
     */
    public static void drawCatchCount(int caught, int limit) {
        int offset = caught > 9 ? 2 : 14;
        if (caught >= limit && frame % 20 > 10 || caught < limit) {
            if (screen == 8) {
                sheets[11].drawFrame(1140, 50, false, false, 13);
            }
            sheets[6].drawFrame(1200, 50, false, false, 23);
            drawNumber(caught, offset + 1160, 50, false);
            drawNumber(limit, 1200, 50, false);
        }
    }

    /** Step size for moving the camera by distance towards a target moving at speed. */
    public static int approach(int distance, int speed) {
        // When the distance is no larger than the speed it is returned whole, so the camera lands
        // exactly.
        if (Math.abs(distance) > Math.abs(speed)) {
            // Otherwise the target's speed is taken out if it points the same way, a step of 1, 2
            // or 4 is chosen by what remains (below 8, below 32, beyond), and the speed is added
            // back. Distance 140 with speed 10 gives 130, then 4, then 14.
            if (speed != 0 && distance / speed > 0) {
                distance -= speed;
            }
            if (distance > 0) {
                if (distance < 8) {
                    distance = 1;
                } else if (distance < 32) {
                    distance = 2;
                } else {
                    distance = 4;
                }
                if (speed > 0) {
                    distance += speed;
                }
            } else {
                if (distance > -8) {
                    distance = -1;
                } else if (distance > -32) {
                    distance = -2;
                } else {
                    distance = -4;
                }
                if (speed < 0) {
                    distance += speed;
                }
            }
        }
        return distance;
    }

    /**
     * With no stock only a message shows and back returns to the shop menu. Otherwise up and down
     * move the row and left and right the action, or, with the dialog open, up and down set the
     * amount.
     */
    public static void updateSellScreen() {
        int bounce = frame & 1;
        graphics.setColor(791333);
        graphics.setClip(0, 675, 1280, 60);
        graphics.fillRect(0, 675, 1280, 60);
        drawFooter(getText(1025), getText(1007), 16777215);
        drawStockList(700, 400);
        drawMoney(false);
        if (stockTypeCount <= 0) {
            graphics.setClip(0, 360, 1280, 34);
            drawText(getText(1056), 640, 360, 1, 0);
            if (isKeyPressed(131072)) {
                setScreen(7);
            }
        } else {
            sheets[6].drawFrame(965, 180 - bounce, false, true, 0);
            sheets[6].drawFrame(965, bounce + 540, false, false, 0);
            if (dialogOpen) {
                if (selectedIndex == 0) {
                    int arrowBounce = frame & 1;
                    byte type = stockTypes[stockCursor];
                    drawCenteredBox(500, 200);
                    // The amount moves 5 px further left when it has two digits; the total is the
                    // amount times the column 1 price.
                    int amountOffset = sellAmount > 9 ? 100 : 95;
                    drawNumber(sellAmount, 640 - amountOffset, 360, false);
                    drawNumber(fishTable[type][1], 610, 360, false);
                    drawNumber(sellAmount * fishTable[type][1], 670, 360, false);
                    sheets[6].drawFrame(590, 360, false, false, 24);
                    graphics.setClip(0, 0, 1280, 720);
                    sheets[6].drawFrame(740, 360, false, false, 26);
                    sheets[6].drawFrame(558, arrowBounce + 420, false, false, 0);
                    sheets[6].drawFrame(558, 300 - arrowBounce, false, true, 0);
                    // The count passed is the amount held plus one, so the amount can range from 0
                    // to everything held.
                    sellAmount = cycleVertical(fishCounts[type] + 1, sellAmount);
                } else {
                    drawCenteredBox(400, 100);
                    graphics.setClip(0, 360, 1280, 34);
                    if (!isAquariumFull()) {
                        drawText(getText(1014), 640, 360, 1, 0);
                    } else {
                        drawText(getText(1015), 640, 360, 1, 0);
                    }
                }
            } else {
                stockCursor = cycleVertical(stockTypeCount, stockCursor);
                cycleSelection(3);
            }
            handleInput(4);
        }
    }

    /**
     * Counts stop at 99.
     */
    public static void addFishCount(int type) {
        if (fishCounts[type] < 99) {
            fishCounts[type]++;
        }
    }

    /** Moves the aquarium cursor to the nearest fish in the given direction (0 up, 1 down, 2 left, 3 right). */
    public static Sprite selectNeighbor(int direction) {
        // Collects the fish strictly on the chosen side, then keeps the one closest along that
        // axis. Current fixedY 500 with others at 300, 450 and 700 going up leaves 300 and 450,
        // and 450 wins. With none on that side the cursor stays put.
        Sprite current = aquarium[aquariumCursor[2]];
        int candidates = 0;
        for (int index = 0; index < aquariumCount; index++) {
            Sprite fish = aquarium[index];
            if (fish != null && fish != current) {
                switch (direction) {
                    case 0:
                        if (fish.fixedY < current.fixedY) {
                            aquariumBuffer[candidates] = fish;
                            candidates++;
                        }
                        break;
                    case 1:
                        if (fish.fixedY > current.fixedY) {
                            aquariumBuffer[candidates] = fish;
                            candidates++;
                        }
                        break;
                    case 2:
                        if (fish.fixedX < current.fixedX) {
                            aquariumBuffer[candidates] = fish;
                            candidates++;
                        }
                        break;
                    case 3:
                        if (fish.fixedX > current.fixedX) {
                            aquariumBuffer[candidates] = fish;
                            candidates++;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        Sprite best = aquariumBuffer[0];
        for (int index = 0; index < aquariumCount; index++) {
            Sprite candidate = aquariumBuffer[index];
            if (candidate != null && candidate != best) {
                switch (direction) {
                    case 0:
                        if (candidate.fixedY > best.fixedY) {
                            best = candidate;
                        }
                        break;
                    case 1:
                        if (candidate.fixedY < best.fixedY) {
                            best = candidate;
                        }
                        break;
                    case 2:
                        if (candidate.fixedX > best.fixedX) {
                            best = candidate;
                        }
                        break;
                    case 3:
                        if (candidate.fixedX < best.fixedX) {
                            best = candidate;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        int bestIndex = candidates;
        for (int index = 0; index < aquariumCount; index++) {
            Sprite fish = aquarium[index];
            if (fish != null && fish == best) {
                bestIndex = index;
            }
        }
        if (best != null) {
            aquariumCursor[2] = bestIndex;
            aquariumCursor[0] = aquarium[aquariumCursor[2]].posX;
            aquariumCursor[1] = aquarium[aquariumCursor[2]].posY;
            cursorRadius = 60;
        }
        for (int index = 0; index < aquariumCount; index++) {
            aquariumBuffer[index] = null;
        }
        return best;
    }

    /**
     * Screen 24 shows the oxygen warning; any key offers the oxygen upgrade, or returns to the
     * dive when it is maxed.
     */
    public static void updateOxygenWarning() {
        drawWorld();
        drawMessage(1, 0);
        updateCamera(false);
        if (isKeyPressed(458784)) {
            if (ownedLevels[2] < 9) {
                upgradeOffer = 2;
                setScreen(25);
            } else {
                setScreen(8);
            }
        }
    }

    /**
     * Bar width is step × 1280 / total: step 20 of 47 gives 544 px and 42%. A sheet 3 sprite rides
     * the bar end with -4..3 px of vertical jitter.
     */
    static final void drawProgress(int step, int total) {
        int barWidth = step * 1280 / total;
        int jitter = randomRange(-4, 4);
        graphics.setColor(16777215);
        graphics.drawString(step * 100 / total + "%", 0, 0, 20);
        graphics.setClip(0, 600, 1280, 22);
        fillRect(4737096, 0, 600, 1280, 2);
        if (step > 0) {
            fillRect(16711680, 0, 600, barWidth, 2);
        }
        sheets[3].drawFrame(barWidth, jitter + 600, true, false, 0);
    }

    /**
     * The next level is computed from the active level, not the owned one.
     */
    public static int nextLevelIndex(int upgrade) {
        return activeLevels[upgrade] + 1;
    }

    /**
     * Screen 17 keeps type-12 objects animating, then any key offers the catch upgrade unless it
     * is maxed.
     */
    public static void updateFishEscaped() {
        for (int index = 0; index < objectCount; index++) {
            if (objects[index] != null && objects[index].type == 12) {
                objects[index].update();
            }
        }
        drawWorld();
        drawMessage(1, 0);
        updateCamera(false);
        if (isKeyPressed(458784)) {
            if (ownedLevels[0] < 9) {
                upgradeOffer = 0;
                setScreen(25);
            } else {
                setScreen(8);
            }
        }
    }

    /**
     * Screen 23 keeps the shark moving, then offers the armour upgrade.
     */
    public static void updateHit() {
        if (enemy != null) {
            enemy.update();
        }
        drawWorld();
        drawMessage(2, 0);
        updateCamera(false);
        if (isKeyPressed(458784)) {
            if (ownedLevels[5] < 9) {
                upgradeOffer = 5;
                setScreen(25);
            } else {
                setScreen(8);
            }
        }
    }

    /**
     * Spacing is always 88 px. Four slots give span 272 and origin (1280 - 272 - 10) >> 1 = 499;
     * six give span 408, 40 px more margin and origin 411.
     */
    public static void layoutSlots(int count) {
        slotCount = count;
        slotSpacing = 88;
        slotSpan = slotCount * 68;
        slotOriginX = 1280 - slotSpan - 10 - (count == 6 ? 40 : 0) >> 1;
    }

    /**
     * Only confirm leaves game over, going to the restart screen 31.
     */
    public static void updateGameOver() {
        drawWorld();
        drawMessage(2, 0);
        updateCamera(false);
        if (isKeyPressed(327712)) {
            setScreen(31);
        }
    }

    public static void drawStripe(int y) {
        fillRect(16747008, 50, y, 300, 18);
        fillRect(9719553, 50, y + 18, 300, 12);
    }

    /**
     * Frame 1 clears the carried fish and starts a new dive; frame 5 switches to it, leaving a
     * short black pause.
     */
    public static void updateRestart() {
        clearScreen(0);
        if (frame != 0) {
            if (frame == 1) {
                clearStock();
                startGame();
            } else if (frame >= 5) {
                setScreen(8);
            }
        }
    }

    /**
     * Called on screen 1 with frame as the step; unlisted steps do nothing, so loading is spread
     * over 47 frames. It returns true only at the final step.
     */
    public static boolean loadStep(int step) {
        try {
            if (step == 1) {
                if (!directPaint) {
                    for (int index = 0; index < 4; index++) {
                        backgroundImages[index] = null;
                    }
                    backgroundImages = null;
                    System.gc();
                }
            } else if (step == 12) {
                loadSheet("face", 15);
                loadSheet("card0", 13);
            } else if (step == 13) {
                resetAllBackgroundFish();
                loadSheet("card1", 14);
            } else if (step == 16) {
                loadSheet("hero", 0);
            } else if (step == 18) {
                loadSheet("fish", 1);
            } else if (step == 20) {
                loadSheet("fish1", 2);
            } else if (step == 22) {
                loadSheet("effect", 12);
            } else if (step != 24) {
                if (step == 26) {
                    loadSheet("ground", 5);
                } else if (step == 28) {
                    loadSheet("girl", 8);
                } else if (step == 30) {
                    loadSheet("interface", 6);
                } else if (step == 32) {
                    loadSheet("shop", 7);
                } else if (step == 34) {
                    loadSheet("plug2", 9);
                } else if (step == 36) {
                    player = new Sprite();
                    player.animation = sheets[0];
                    player.setAnimation(0, 0);
                    player.setPosition(640, 150);
                    player.width = 128;
                    player.halfWidth = player.width >> 1;
                    setCameraTarget(player);
                    resetVitals();
                    for (int index = 0; index < 6; index++) {
                        activeLevels[index] = 1;
                        ownedLevels[index] = 1;
                    }
                } else if (step == 38) {
                    oxygenWarning = true;
                    loadFont();
                } else if (step > 46) {
                    needsLoading = false;
                    for (int index = 0; index < 7; index++) {
                        if (fishes[index] == null) {
                            fishes[index] = new Sprite();
                            fishes[index].init(randomRange(0, 3));
                        }
                    }
                    loadSave();
                    return true;
                }
            }
        } catch (Exception e) {
            logError(e, step, "loading");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Capacity comes from column 5 of the row for the owned aquarium level.
     */
    public static boolean isAquariumFull() {
        return aquariumCount >= fishTable[ownedLevels[4]][5];
    }

    /**
     * Screen 28 shows the loading bar for 47 frames without loading anything, then starts a dive.
     */
    public static boolean fakeLoadStep(int step) {
        if (step > 46) {
            try {
                startGame();
                setScreen(8);
            } catch (Exception e) {
                logError(e, step, "loadingFake");
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Indexes outside 0..15 print an error and give null.
     */
    public static SpriteSheet getSheet(int index) {
        SpriteSheet sheet;
        if (index < 16 && index >= 0) {
            sheet = sheets[index];
        } else {
            System.out.println("ERROR : sprite index [" + index + "] is out of range");
            sheet = null;
        }
        return sheet;
    }

    public static void drawAquariumBackground() {
        clearScreen(4420607);
        sheets[5].drawFrame(0, 554, false, false, 3);
        sheets[5].drawFrame(346, 554, false, false, 4);
        sheets[5].drawFrame(692, 554, false, false, 5);
        sheets[5].drawFrame(1038, 554, false, false, 3);
        graphics.setClip(0, 500, 1280, 30);
    }

    /**
     * Does nothing when the player is already in state 400 or is null; otherwise it stops or frees
     * the player first, then sets the loop count and plays.
     */
    private static void startSound(int index, int loopCount) {
        if (index != -1 && (soundPlayers[index] == null || soundPlayers[index].getState() != 400)) {
            if (soundPlayers[index] != null) {
                stopSound(index);
                soundPlayers[index].setLoopCount(loopCount);
                try {
                    soundPlayers[index].play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Up or 2 steps back and down or 8 steps forward, wrapping: count 4 from 0 going up gives 3.
     */
    private static int cycleVertical(int count, int current) {
        if (isKeyPressed(16388)) {
            current = (count - 1 + current) % count;
        } else if (isKeyPressed(33024)) {
            current = (current + 1) % count;
        }
        return current;
    }

    /**
     * Screen 13 animates and draws the aquarium; the left label shows only when there is a fish to
     * select. Input uses menu 5.
     */
    public static void updateAquarium() {
        updateAquariumFish();
        drawAquariumBackground();
        if (aquariumCount > 0) {
            drawFooter(getText(1027), getText(1007), 16777215);
        } else {
            drawFooter(null, getText(1007), 16777215);
        }
        drawAquariumFish();
        drawMoney(true);
        updateBubbles();
        drawCatchCount(aquariumCount, fishTable[ownedLevels[4]][5]);
        handleInput(5);
    }

    public static boolean isKeyHeld(int mask) {
        return (keysHeld & mask) != 0;
    }

    /**
     * Draws a yellow circle around the selected fish that shrinks by 2 px per frame and restarts
     * at 60.
     */
    public static void drawAquariumCursor() {
        int left = aquarium[aquariumCursor[2]].posX - cursorRadius;
        int top = aquarium[aquariumCursor[2]].posY - cursorRadius;
        int size = cursorRadius << 1;
        graphics.setClip(left, top, size + 5, size + 5);
        graphics.setColor(16776960);
        graphics.drawArc(left, top, size, size, 0, 360);
        cursorRadius -= 2;
        if (cursorRadius <= 0) {
            cursorRadius = 60;
        }
    }

    /**
     * True if any bit of mask was pressed this frame, so combined masks accept any of their keys.
     */
    public static boolean isKeyPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    /**
     * Screen 19 moves the cursor between fish; with the dialog open it shows the selected fish's
     * price. Input uses menu 6.
     */
    public static void updateAquariumSelect() {
        moveAquariumCursor(false);
        drawAquariumBackground();
        drawFooter(getText(1027), getText(1007), 16777215);
        drawAquariumFish();
        drawMoney(true);
        updateBubbles();
        drawAquariumCursor();
        drawCatchCount(aquariumCount, fishTable[ownedLevels[4]][5]);
        if (dialogOpen) {
            drawCenteredBox(200, 50);
            graphics.setClip(0, 0, 1280, 720);
            sheets[6].drawFrame(610, 360, false, false, 26);
            drawNumber(fishTable[aquarium[aquariumCursor[2]].kind][1], 640, 360, false);
        }
        handleInput(6);
    }

    /**
     * Screen 7 shows the four shop entries; menu 1 maps them to upgrades, selling, album and
     * aquarium, and back starts a new dive.
     */
    public static void updateUpgradeMenu() {
        drawShopScreen(getText(1006), getText(1007));
        if (needsRedraw) {
            drawShopKeeper();
            drawShopFish();
            needsRedraw = false;
        }
        drawUpgradeRow(640, 610, 0);
        cycleSelection(4);
        handleInput(1);
    }

    /**
     * Loaded once and kept; a failed load leaves it null and drawDialogFrame then draws nothing.
     */
    public static void loadDialogImage() {
        if (dialogImage == null) {
            try {
                dialogImage = Image.createImage("/ui.a");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void unlockAlbum(int bits) {
        albumFlags |= bits;
    }

    /**
     * Screen 27 shows the six upgrades; left and right switch between them unless the confirm
     * dialog is open. Input uses menu 3.
     */
    public static void updateUpgradeShop() {
        drawShopScreen(getText(1006), getText(1007));
        if (needsRedraw) {
            drawShopKeeper();
            drawShopFish();
            needsRedraw = false;
            drawDialogFrame();
        }
        drawUpgradeRow(375, 345, 4);
        graphics.setClip(0, 0, 1280, 720);
        if (dialogOpen) {
            drawDialog();
        } else {
            switchUpgrade(6);
        }
        handleInput(3);
    }

    /**
     * Sets the album bit for the id and adds 3 times column 2 as experience. On a level-up,
     * experience becomes the remainder modulo the requirement and the next requirement is
     * computed. Reaching level 99 pins experience at the requirement, and no more is added.
     */
    public static void gainExperience(int fishId) {
        unlockAlbum(1 << fishId);
        if (playerLevel < 99) {
            experience += fishTable[fishId][2] * 3;
            if (experience >= experienceNeeded) {
                playerLevel++;
                if (playerLevel == 99) {
                    experience = experienceNeeded;
                } else {
                    experience %= experienceNeeded;
                    computeExperienceNeeded(playerLevel + 1);
                }
            }
        }
    }

    /**
     * Stores and returns 39L² + 63L + 30: level 1 needs 132 and level 2 needs 312.
     */
    public static int computeExperienceNeeded(int level) {
        return experienceNeeded = 39 * level * level + 63 * level + 30;
    }

    /**
     * While this returns false, confirming an upgrade goes through purchase screen 10 instead of
     * spending money.
     */
    public static boolean isPaymentEnabled() {
        return false;
    }

    /**
     * Ids below 1000 or past the end of texts give null.
     */
    public static String getText(int id) {
        if (id >= 1000) {
            int index = id - 1000;
            if (index < texts.length) {
                return texts[index];
            }
        }
        return null;
    }

    /**
     * Cards form a 3x5 grid 198 px apart across and 210 down; a card shows its fish only when its
     * album bit is set, from sheet 13 for cards 0..7 and 14 for 8..14. Back returns to the screen
     * that opened the album.
     */
    public static void updateAlbum() {
        int selected = albumRow * 5 + albumColumn;
        clearScreen(791333);
        drawFooter(null, getText(1007), 16777215);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 5; column++) {
                int y = row * 210 + 15;
                int x = column * 198 + 158;
                int card = row * 5 + column;
                if (selected == card) {
                    graphics.setClip(0, 0, 1280, 720);
                    fillRect(16711680, x - 4, y - 4, 186, 198);
                    if ((albumFlags & 1 << card) != 0) {
                        drawText(getText(card + 1057), 640, 630, 1, 16711680);
                    } else {
                        drawText(getText(1073), 640, 630, 1, 16711680);
                    }
                }
                graphics.setClip(x, y, 178, 190);
                graphics.drawImage(cardImage, x, y, 20);
                if ((albumFlags & 1 << card) != 0) {
                    SpriteSheet cardSheet = sheets[card / 8 + 13];
                    x += 89;
                    y += 95;
                    cardSheet.drawFrame(x, y, false, false, card % 8);
                }
            }
        }
        if (isKeyPressed(12368)) {
            if (isKeyPressed(4112)) {
                // Adding 5 before the modulo wraps column 0 to 4 instead of going negative; rows
                // wrap the same way with 3.
                albumColumn = (--albumColumn + 5) % 5;
            } else {
                albumColumn = ++albumColumn % 5;
            }
        } else if (isKeyPressed(49412)) {
            if (isKeyPressed(16388)) {
                albumRow = (--albumRow + 3) % 3;
            } else {
                albumRow = ++albumRow % 3;
            }
        } else if (isKeyPressed(131072)) {
            setScreen(previousScreen);
        }
    }

    /**
     * Pads only values below 10, so 7 gives "07" while 2024 stays four digits.
     */
    public static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static void drawShopKeeper() {
        sheets[7].drawFrame(207, 416, false, false, 0);
        sheets[7].drawFrame(1004, 456, false, false, 1);
        sheets[8].drawFrame(640, 310, false, false, 0);
    }

    public static void drawShopFish() {
        sheets[1].drawFrame(90, 75, false, false, 2);
        sheets[1].drawFrame(160, 75, false, false, 4);
        sheets[1].drawFrame(260, 75, false, false, 6);
        sheets[1].drawFrame(130, 185, false, false, 14);
        sheets[1].drawFrame(270, 185, false, false, 12);
    }

    /**
     * The payment service reports the result through PayCallback; purchaseItem records which
     * product was asked for. Exceptions are only printed.
     */
    public static void payForItem(int product) {
        purchaseItem = product;
        // ServerClient.PRODUCT_TABLE holds name and price pairs, so product 2 reads entries 4 and 5.
        // The request is a list of name=value pairs joined by '&'.
        String name = ServerClient.PRODUCT_TABLE[product << 1];
        productPrice = ServerClient.PRODUCT_TABLE[(product << 1) + 1];
        productCount = "1";
        String request = "appSerialNo=" + createOrderNumber() + "&appPayKey=" + appPayKey + "&productName=" + name
                + "&productCount=" + productCount + "&productDescribe=\u8d2d\u4e70" + name + "&productPrice="
                + productPrice + "&orderType=huan&paymentType=00&productDetailURL=&noticeUrl=&extension=no";
        try {
            payService.a(request, new PayCallback());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    public static void resetAllBackgroundFish() {
        for (int index = 0; index < 10; index++) {
            resetBackgroundFish(index);
        }
    }

    /**
     * Same request as payForItem, but the result goes to BonusPayCallback.
     */
    public static void payForUpgrade(int product) {
        purchaseItem = product;
        String name = ServerClient.PRODUCT_TABLE[product << 1];
        productPrice = ServerClient.PRODUCT_TABLE[(product << 1) + 1];
        productCount = "1";
        String request = "appSerialNo=" + createOrderNumber() + "&appPayKey=" + appPayKey + "&productName=" + name
                + "&productCount=" + productCount + "&productDescribe=\u8d2d\u4e70" + name + "&productPrice="
                + productPrice + "&orderType=huan&paymentType=00&productDetailURL=&noticeUrl=&extension=no";
        try {
            payService.a(request, new BonusPayCallback());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * When loadStep reports the last step, the dialog image is loaded and text 1078 is shown on
     * the message screen 16.
     */
    public void updateLoading() {
        drawLoadingScreen();
        if (loadStep(frame)) {
            loadDialogImage();
            setText(1045, getText(1078));
            setScreen(16);
        }
    }

    /**
     * Everything is laid out at 1280x720; setScale maps that to the view's actual size before
     * anything is drawn.
     */
    @Override
    public void paint(Graphics target) {
        // All layout is fixed at 1280x720; this passes the ratios of the view's width and height
        // to that size before anything is drawn.
        setScale(getWidth() / 1280.0F, getHeight() / 720.0F);
        try {
            // In direct mode the Graphics from the platform becomes the shared target for this
            // frame; otherwise drawing goes to backImage, which is copied to the screen at the
            // end.
            if (!directPaint) {
                graphics.setClip(0, 0, 1280, 720);
            } else {
                graphics = target;
            }
            // Key state must be updated before frame++ and dispatch so each screen sees this
            // frame's presses.
            updateKeyState();
            frame++;
            switch (screen) {
                case 0:
                    initStep(frame);
                    break;
                case 1:
                    updateLoading();
                    break;
                case 2:
                    updateMainMenu();
                    break;
                case 3:
                    updateSplash();
                    break;
                case 4:
                case 16:
                case 30:
                    updateCatchResult();
                    break;
                // Screen 5 draws the help page once and waits for back.
                case 5:
                    if (needsRedraw) {
                        clearScreen(32938);
                        graphics.drawImage(helpImages[0], 180, 298, 20);
                        graphics.drawImage(helpImages[1], 359, 128, 20);
                        graphics.setColor(0);
                        drawSoftKeys(null, getText(1007));
                        needsRedraw = false;
                    }
                    if (isKeyPressed(131072)) {
                        setScreen(2);
                    }
                    break;
                case 7:
                    updateUpgradeMenu();
                    break;
                case 8:
                    updateGame();
                    break;
                case 10:
                    updateShopPurchase();
                    break;
                case 12:
                    updateGameOver();
                    break;
                case 13:
                    updateAquarium();
                    break;
                case 14:
                    updateGameMenu();
                    break;
                case 15:
                    updateAlbum();
                    break;
                case 17:
                    updateFishEscaped();
                    break;
                case 19:
                    updateAquariumSelect();
                    break;
                case 20:
                    updateHelp();
                    break;
                case 21:
                    updateUpgradePurchase();
                    break;
                case 23:
                    updateHit();
                    break;
                case 24:
                    updateOxygenWarning();
                    break;
                case 25:
                    updateUpgradeOffer();
                    break;
                case 26:
                    updateSellScreen();
                    break;
                case 27:
                    updateUpgradeShop();
                    break;
                case 28:
                    updateFakeLoading();
                    break;
                case 31:
                    updateRestart();
                    break;
                // Screen 32 reports a failed login with the last error; back goes to screen 11,
                // which ends run()'s loop.
                case 32:
                    clearScreen(0);
                    graphics.setColor(16777215);
                    graphics.drawString("\u767b\u9646\u5931\u8d25", 640, 336, 17);
                    if (ServerClient.lastError != null) {
                        graphics.drawString(ServerClient.lastError, 640, 360, 17);
                    }
                    graphics.drawString("\u9000\u51fa(\u8fd4\u56de\u952e)", 1276, 716, 40);
                    if (isKeyPressed(131072)) {
                        setScreen(11);
                    }
                    break;
                case 33:
                    updateLogin();
                    break;
                case 35:
                    loadRanking();
                    break;
                case 36:
                    drawRanking();
                    break;
                default:
                    break;
            }
            // Once an error is logged its text covers the top 60 px of every later frame.
            if (errorText != "") {
                graphics.setClip(0, 0, 1280, 720);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 1280, 60);
                graphics.setColor(16777215);
                graphics.drawString(errorText, 5, 5, 20);
            }
            if (!directPaint) {
                target.drawImage(backImage, 0, 0, 20);
            } else {
                graphics = null;
            }
        } catch (Exception e) {
            logError(e, 98, "runing");
            e.printStackTrace();
        }
        // Set outside the try so a frame that throws still releases run() from its wait.
        frameDone = true;
    }

    /**
     * Screen 35 fetches one ranking page, then moves to screen 36 to show it. Entries are
     * separated by '|' and fields by ','; the last entry is the player's own record.
     */
    public void loadRanking() {
        String[] entries = null;
        if (rankingImage == null) {
            try {
                rankingImage = Image.createImage("/phinfo.a");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String data = server.loadScore(rankingPage);
        if (data != null && data.length() > 0) {
            entries = ServerClient.split(data, '|');
        }
        if (rankingRows != null) {
            for (int row = 0; row < rankingRows.length; row++) {
                if (rankingRows[row] != null) {
                    for (int column = 0; column < rankingRows[row].length; column++) {
                        rankingRows[row][column] = null;
                    }
                    rankingRows[row] = null;
                }
            }
        }
        rankingRows = null;
        if (entries != null) {
            int rowCount;
            // One header row plus up to ten entries and the own row: 5 entries give 6 rows, rows
            // 1..4 from entries 0..3 and row 5 from entry 4.
            if (entries.length > 11) {
                rowCount = 12;
            } else {
                rowCount = entries.length + 1;
            }
            rankingRows = new String[rowCount][];
            rankingRows[0] = new String[3];
            rankingRows[0][0] = "\u7528\u6237\u6392\u540d";
            rankingRows[0][1] = "\u7528\u6237ID";
            rankingRows[0][2] = "\u7528\u6237\u5f97\u5206";
            for (int row = 0; row < rowCount - 2; row++) {
                String[] fields = ServerClient.split(entries[row], ',');
                rankingRows[row + 1] = new String[3];
                // Entry fields are read as rank at index 3, id at 0 and score at 2.
                rankingRows[row + 1][0] = fields[3];
                rankingRows[row + 1][1] = fields[0];
                rankingRows[row + 1][2] = fields[2];
            }
            String[] ownFields = ServerClient.split(entries[entries.length - 1], ',');
            rankingRows[rowCount - 1] = new String[3];
            // The own record's first field holds the rank after a ':'; the id comes from
            // server.getPart(1) and the score from field 1.
            String[] rankParts = ServerClient.split(ownFields[0], ':');
            rankingRows[rowCount - 1][0] = rankParts[1];
            rankingRows[rowCount - 1][1] = server.getPart(1);
            rankingRows[rowCount - 1][2] = ownFields[1];
        }
        System.gc();
        setScreen(36);
    }

    /**
     * Draws the page title, the rows at x 320, 640 and 960 30 px apart, then the own row. An own
     * rank of 10000 or more shows a fixed message instead of the row. Input is read only when rows
     * exist.
     */
    public void drawRanking() {
        graphics.setClip(0, 0, 1280, 720);
        graphics.setColor(4354814);
        graphics.fillRect(0, 0, 1280, 720);
        String title = "";
        switch (rankingPage) {
            case 0:
                title = "\u6392\u884c\u603b\u699c";
                break;
            case 1:
                title = "\u6392\u884c\u65e5\u699c";
                break;
            case 2:
                title = "\u6392\u884c\u5468\u699c";
                break;
            case 3:
                title = "\u6392\u884c\u6708\u699c";
                break;
            default:
                break;
        }
        drawOutlinedText(title, 640, 30, 17, 16777215, 16711680);
        drawOutlinedText("<<", frame % 3 + 320, 30, 17, 16777215, 0);
        drawOutlinedText(">>", 960 - frame % 3, 30, 17, 16777215, 0);
        graphics.setColor(16777215);
        graphics.drawLine(270, 55, 1010, 55);
        if (rankingRows != null) {
            int row;
            for (row = 0; row < rankingRows.length - 1; row++) {
                drawOutlinedText(rankingRows[row][0], 320, 60 + 30 * row, 17, 16777215, 0);
                drawOutlinedText(rankingRows[row][1], 640, 30 * row + 60, 17, 16777215, 0);
                drawOutlinedText(rankingRows[row][2], 960, 30 * row + 60, 17, 16777215, 0);
                graphics.drawLine(290, 30 * row + 60 - 5, 990, 30 * row + 60 - 5);
            }
            drawOutlinedText("\u6211\u7684\u6392\u540d", 640, 30 * row + 60, 17, 16777215, 16711680);
            graphics.drawLine(270, 30 * row + 60 - 5, 1010, 30 * row + 60 - 5);
            row++;
            if (Integer.parseInt(rankingRows[rankingRows.length - 1][0]) < 10000) {
                drawOutlinedText(rankingRows[rankingRows.length - 1][0], 320, 60 + 30 * row, 17, 16777215, 0);
                drawOutlinedText(rankingRows[rankingRows.length - 1][1], 640, 30 * row + 60, 17, 16777215, 0);
                drawOutlinedText(rankingRows[rankingRows.length - 1][2], 960, 30 * row + 60, 17, 16777215, 0);
            } else {
                drawOutlinedText("\u6ca1\u6709\u4e0a\u699c", 640, 30 * row + 60, 17, 16777215, 0);
            }
            graphics.drawLine(290, 30 * row + 60 - 5, 990, 30 * row + 60 - 5);
            int lastRow = row + 1;
            graphics.drawLine(270, 30 * lastRow + 60 - 5, 1010, lastRow * 30 + 60 - 5);
            graphics.drawImage(rankingImage, 640, 480, 3);
            int page = rankingPage;
            // Left and right change the page modulo 4 and re-enter screen 35 to load it; back
            // returns to the screen that opened the ranking.
            if (isKeyPressed(4112)) {
                page += 3;
                page %= 4;
            } else if (isKeyPressed(8256)) {
                page++;
                page %= 4;
            } else if (isKeyPressed(131072)) {
                setScreen(rankingReturnScreen);
                return;
            }
            if (page != rankingPage) {
                rankingPage = page;
                setScreen(35);
            }
        }
    }

    /**
     * directPaint ends up true, so no off-screen image is created; the buffered branch would set
     * up the three-entry menu variants.
     */
    public void initDisplay() {
        directPaint = isDoubleBuffered();
        directPaint = true;
        if (!directPaint) {
            backImage = Image.createImage(1280, 720);
            graphics = backImage.getGraphics();
            menuPages[1] = new int[]{3, 4, 5};
            menuGroups[2] = new int[]{7, 8, 9};
        }
    }

    /**
     * Clearing first keeps only the latest press between two frames; the mapped bit is then marked
     * pending, held and latched.
     */
    @Override
    protected void keyPressed(int keyCode) {
        clearInput();
        keysPending |= mapKeyCode(keyCode);
        keysHeld |= keysPending;
        keysLatched |= keysPending;
    }

    /**
     * After repaint() the loop waits in 10 ms sleeps until paint() sets frameDone, then pads the
     * frame to at least 80 ms, so the game runs at most 12.5 frames a second. While suspended only
     * the padding sleep runs.
     */
    @Override
    public void run() {
        setFullScreenMode(true);
        // Screen 11 is the exit state, reached from the exit menu entries and from back on the
        // login-failure screen. Reaching it ends the loop and saves once more, if a game was
        // loaded: an exit before the first start keeps the stored save.
        while (screen != 11) {
            // The frame start is taken before the repaint so the 80 ms pacing below covers the
            // paint time too.
            frameStart = System.currentTimeMillis();
            if (!suspended) {
                frameDone = false;
                repaint();
                while (!frameDone) {
                    try {
                        Thread.sleep(10L);
                    } catch (Exception e) {}
                }
            }
            // A frame that took 30 ms sleeps another 50 ms.
            frameElapsed = System.currentTimeMillis() - frameStart;
            if (frameElapsed < 80L) {
                try {
                    Thread.sleep(80L - frameElapsed);
                } catch (Exception e) {}
            }
        }
        if (loaded) {
            saveGame();
        }
        // Clears the display and tells the midlet it is finished once the exit save is done.
        Display.getDisplay(JJSeedUnderSea.instance).setCurrent(null);
        JJSeedUnderSea.instance.notifyDestroyed();
    }

    /**
     * Releases are ignored; held keys are cleared only through clearInput.
     */
    @Override
    protected void keyReleased(int keyCode) {}
}
