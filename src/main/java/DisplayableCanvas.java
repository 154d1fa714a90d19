/*
 * Runs a tower-stacking game on a MIDP canvas: a swing carries a tyre across the top of the field,
 * a touch release drops it, and the tyre must land on a pole or on the tyre below it for the stack
 * to grow. A thread started in the constructor ticks about every 15 ms, advances whichever
 * GAME_MODE is active and repaints. The pointer callbacks run on the event thread and change the
 * same fields to fire drops and switch modes. Within a play tick the order is: camera step,
 * contact tests, swing and fall animation, shake, fall or landing, then the loss and win checks.
 * loadImages must run before any levelReset or resetTyreState call, because those position the
 * sprites it creates.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The class is both the screen and the Runnable for its own game loop; that loop keeps running
 * only while t1 still refers to the thread executing it.
 */
public class DisplayableCanvas extends Canvas implements Runnable {

    /**
     * midlet is used for vibration, ds draws numbers and strings, and menu paints and handles the
     * MENU mode and supplies trackIndex, onoffs and isContinue.
     */
    ShipMidlet midlet;
    DrawString ds;
    MainMenu menu;
    Thread t1;
    long duration;
    /**
     * WTX and WTY are the camera target. paint shifts the world by minus WTX and minus the live
     * camera WY, and during play WY steps one unit per tick toward WTY.
     */
    int WTX;
    int WTY;
    //World Coordinates and Dimensions
    int WORLD_HEIGHT = 1000;
    int WY;             //Camera Y Position
    /**
     * Mode codes for GAME_MODE; run, paint and the pointer handlers all switch on them.
     */
    final byte MENU = 0;  //Main Menu Mode
    final byte GAME_PLAY = 1;   //Game Play Mode
    final byte GAME_PAUSED = 2; //Game Paused Mode
    final byte LEVEL_COMPLETE = 3;
    final byte GAME_OVER = 4;
    final byte TOUCH_TO_CONTINUE = 5;
    final byte LEVEL_BEGIN = 6;
    /**
     * GAME_MODE is written by resetMode, and also directly when LEVEL_BEGIN hands over to
     * GAME_PLAY. lastMode records GAME_PLAY whenever play is interrupted for the menu.
     */
    byte GAME_MODE;
    byte lastMode;
    /**
     * tyreState holds one of the swing codes and selects both the frame stepping in frameCounter
     * and the drawing in paintTyre; tyreFallState holds one of the fall codes.
     */
    int tyreState;
    int tyreFallState;
    /**
     * Swing and fall state codes.
     */
    final int movingL = 0;
    final int movingR = 1;
    final int movingL2 = 2;
    final int movingR2 = 3;
    /**
     * fallStrait through fallOffR are the fall codes kept in tyreFallState; the codes around them
     * are swing codes kept in tyreState, so the two sets are never mixed in one switch.
     */
    final int fallStrait = 4;
    final int fallLeft = 5;
    final int fallRight = 6;
    final int fallOffL = 7;
    final int fallOffR = 8;
    /**
     * T states move a loaded swing; F states load it while keeping the empty swing's frame; G
     * states empty it while keeping the loaded swing's frame; the plain L and R states are the
     * empty swing's own cycle.
     */
    final int movingTL = 9;
    final int movingTR = 10;
    final int movingTL2 = 11;
    final int movingTR2 = 12;
    final int movingFL = 13;
    final int movingFR = 14;
    final int movingFL2 = 15;
    final int movingFR2 = 16;
    final int movingGL = 17;
    final int movingGR = 18;
    final int movingGL2 = 19;
    final int movingGR2 = 20;
    //Game Dimensions
    int GAME_WIDTH;
    /**
     * The layout is fixed at 360 by 640 units. The device size kept in WIDTH and HEIGHT sets only
     * the clip, the white clear and the home button's corner.
     */
    int GAME_HEIGHT;
    /**
     * KEY holds the code stored for the last recognised key press and is reset to 0 on any
     * release; the two soft-key values are what keyPressed stores for the soft keys.
     */
    int KEY = 0;
    int KEY_LEFT_SOFT = 6;
    int KEY_RIGHT_SOFT = 7;
    /**
     * counter rises every tick. Play resets it whenever the camera steps, and game over zeroes it
     * and then adds two per tick. counter2 is incremented here once per tick; it paces the cloud
     * drift and the startup guard on drops.
     */
    int counter;
    int counter2;
    int menuIndex;
    /**
     * scoreY is the y of the floating perfect label. It is set 5 below the landing tyre's y and
     * then raised 4 per tick while perfectScore holds.
     */
    int scoreY;
    /**
     * feedCounter counts the ticks of the landing bounce; scoreCounter counts the ticks of the
     * perfect label, which ends after 51.
     */
    int feedCounter;
    int scoreCounter;
    /**
     * fired blocks a second drop from release until that tyre lands or is recycled. collision
     * marks a tyre that is falling away and suspends the contact tests. perfect is set at a
     * perfect contact and becomes smokin, the smoke animation, on landing.
     */
    boolean fired;
    boolean collision;
    boolean smokin;
    boolean perfect;
    boolean lost;
    boolean won;
    /**
     * These record which lean direction shakeTower ran last, so a change of side first snaps every
     * stacked tyre back to its recorded x.
     */
    boolean shakeBool, shakeBool2;
    boolean pressed;
    /**
     * noContact is true after a tyre misses the tower entirely and false after any touch; on
     * recycle it decides whether the tyre beneath is taken away too.
     */
    boolean noContact;
    /**
     * forceFeedback drives the small bounce of the tyre just landed; perfectScore keeps the rising
     * label alive.
     */
    boolean forceFeedback;
    boolean perfectScore;
    int WIDTH, HEIGHT;
    /**
     * frameSlower counts ticks toward frameSpeed for swing frames; frameSlower2 counts to 2 for
     * fall frames.
     */
    int frameSlower;
    int frameSlower2;
    /**
     * direction is 1 in TL, TL2, FL and FL2 and 2 in TR, TR2, FR and FR2. It picks the release
     * table in setFallPosition and the tilt side in switchTyreFallState.
     */
    int direction;
    /**
     * slowSmoke halves the smoke frame rate.
     */
    int slowSmoke;
    /**
     * shakeCounter is the shake phase, 0 to 9, and advances every shakeSpeed calls as counted by
     * shakeReducer.
     */
    int shakeCounter;
    int shakeReducer;
    /**
     * tyreCounter is both the index of the tyre now on the swing or falling and the number of
     * slots beneath it; the tower is drawn from index 0 up to tyreCounter - 1.
     */
    int tyreCounter = 0;
    /**
     * plainFrame indexes spriteSwing for an empty swing. swingFrame indexes spriteSwing and
     * spriteFall for a loaded one. fallFrame indexes spriteTyre. dropFrame is kept at 4 -
     * swingFrame by the loaded states and picks the release x.
     */
    int plainFrame = 0;
    int fallFrame = 0;
    int swingFrame = 0;
    int dropFrame;
    /**
     * collideCounter counts the ticks since the current fall-away began and sets the phases in
     * collisionFall.
     */
    int collideCounter;
    int smokeFrame;
    /**
     * swingX and swingY are the swing sprite position, which resetTyreState sets to 0 and swingY.
     */
    int swingX;
    int swingY;
    int fallX;
    int fallY;
    int tyreSX;
    int tyreSY;
    /**
     * fallDirection 1 topples toward smaller x and 2 toward larger x. fallType 1 is a straight
     * drop after a clean miss; fallType 2 is a topple, which above the pole also carries the tyre
     * beneath.
     */
    int fallDirection;
    int fallType;
    /**
     * These count off-centre landings on each side; shakeTower compares them to choose which way
     * to push first, with a tie counting as increasing x.
     */
    int lCollision;
    int rCollision;
    /**
     * currentTyre counts tyres landed or lost this level; stackedTyres counts only landings.
     */
    int currentTyre;
    int stackedTyres;
    /**
     * The run loop sets both from the tower height before each shakeTower call, which uses them as
     * divisors.
     */
    int shakeSpeed;
    int shakeSlower;
    Random rand;
    RecordStore rs;
    Player mp;
    Player mp2;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    Button playAgain;
    Button goMenu;
    Button home;
    Image imgGameBg;
    Image imgtouchToStart;
    Image imgGameover;
    Image imgLevelComplete;
    Image imgWin;
    Image imgLose;
    Image imgScore;
    Image imgBox;
    Image cloud;
    Image imgTyre;
    Image imgPole;
    Image imgHome;
    Image imgPause;
    Image imgTarget;
    Image imgLvl;
    Image imgScore2;
    Image imgShadow;
    Image imgShadow2;
    Image imgLife;
    Image imgLife2;
    /**
     * Each animation has five frames. loadImages fills the Image arrays, wraps them in the
     * matching Sprite arrays and then drops the swing and fall Image references.
     */
    Image tyreSmoke[] = new Image[5];
    Image plainSwing[] = new Image[5];
    Image tyreSwing[] = new Image[5];
    Image tyreFall[] = new Image[5];
    Sprite spriteSwing[] = new Sprite[5];
    Sprite spriteTyre[] = new Sprite[5];
    Sprite spriteFall[] = new Sprite[5];
    /**
     * tyre is a pool indexed by stack position and rebuilt each level. tempX and tempY hold each
     * landed tyre's rest position so that shaking and bouncing can be undone.
     */
    Tyre tyre[];
    int tempX[];
    int tempY[];
    int moveX = 3;
    int movX = 1;
    /**
     * cloudX moves left one unit every 12 ticks and wraps to 359 once it drops below -248.
     */
    int cloudX = 200;
    /**
     * tyreW is the width used in every overlap test and tyreH the stacking pitch, so slot n rests
     * at y = 550 - 40n; slot 3, for example, rests at 430.
     */
    int tyreW;
    int tyreH;
    /**
     * Pole rectangle in world units; poleCheck tests the first five tyres against it.
     */
    int poleX;
    int poleY;
    int poleW;
    /**
     * tyreTransY mirrors WTY during play; a waiting tyre is parked at tyreTransY + 120.
     */
    int tyreTransY;
    /**
     * Ticks per swing frame, so a lower value swings faster; the run loop overrides it every play
     * tick from the tower height.
     */
    int frameSpeed = 3;
    /**
     * Positions for the carried-tyre sprites: entry 1 is used by movingTR, entry 2 by movingTL2,
     * and entry 0 by every other loaded state.
     */
    int tyreXs[] = {0, 360, -360};
    int tyreYs[] = {23, 23, 23};
    /**
     * Set to 10 + 3 * level, so 16 on level 2.
     */
    int targetTyre;
    int score;
    /**
     * Starts at -1 so that the first levelReset brings it to 0.
     */
    int level = -1;
    /**
     * tyresMissed counts clean misses and fall-offs. Play ends when it equals maxMiss, and the HUD
     * shows the difference as lives.
     */
    int tyresMissed;
    int maxMiss;
    /**
     * tY is the fall speed, 25 units per tick; tyY accumulates the falling tyre's y.
     */
    int tY = 25;
    int tyY;

    /**
     * Builds the menu once, starts the loop and preloads both sound players. The loop thread is
     * already running before rand and the players exist, and it starts in MENU because GAME_MODE
     * defaults to 0.
     */
    public DisplayableCanvas(ShipMidlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        WIDTH = getWidth();
        HEIGHT = getHeight();
        GAME_WIDTH = 360;
        GAME_HEIGHT = 640;
        if (menu == null) {
            if (ds == null) {
                ds = new DrawString();
            }
            menu = new MainMenu(this, ds);
        }
        menu.resetSplash();
        startThread();
        rand = new Random();
        // Type 0 matches neither branch in playSound, so this call only creates the players.
        playSound(0);

    }

    /**
     * Resets the score and the per-game flags. level returns to -1, so the levelReset that callers
     * run next starts at level 0.
     */
    public void initGame() {
        swingY = -230;
        tyreW = 148;
        tyreH = 40;
        dropFrame = 4;
        poleX = 164;
        poleY = 413;
        poleW = 30;
        score = 0;
        tyresMissed = 0;
        collideCounter = 0;
        smokeFrame = 0;
        stackedTyres = 0;
        frameSpeed = 3;
        smokin = false;
        perfect = false;
        lost = false;
        won = false;
        fired = collision = false;
        level = -1;
    }

    /**
     * Starts the next level. It increments level, rebuilds a 340-slot pool with every tyre centred
     * and hidden, parks tyre 0 at y 120, zeroes the camera and counters, and ends in LEVEL_BEGIN
     * with the swing in movingTL. The sprites must already exist, because resetTyreState positions
     * them.
     */
    void levelReset() {
        level++;
        maxMiss = 5;
        frameSpeed = 3;
        tempX = new int[340];
        tempY = new int[340];
        tyre = null;
        tyre = new Tyre[340];
        for (int i = 0; i < tyre.length; i++) {
            // (360 >> 1) - 75 is 105, the x that every parked tyre returns to.
            tyre[i] = new Tyre((GAME_WIDTH >> 1) - 75, 0, 148, 44, false);
        }
        targetTyre = 10 + (level * 3);
        tyresMissed = 0;
        currentTyre = 0;
        tyreCounter = 0;
        stackedTyres = 0;
        WY = 0;
        WTY = 0;
        tyreTransY = 0;
        tyre[tyreCounter].y = tyreTransY + 120;
        tyY = tyreTransY + 120;
        swingY = -230;
        tyreW = 148;
        tyreH = 40;
        dropFrame = 4;
        poleX = 164;
        poleY = 413;
        poleW = 30;
        collideCounter = 0;
        smokeFrame = 0;
        feedCounter = scoreCounter = 0;
        smokin = false;
        perfect = false;
        lost = false;
        won = false;
        fired = collision = false;
        shakeBool = shakeBool2 = false;
        forceFeedback = false;
        perfectScore = false;
        tyreFallState = fallStrait;
        resetTyreState(movingTL);
        // Because levelReset switches to LEVEL_BEGIN, any resetMode case that calls it is left in
        // that mode unless the case switches again afterwards.
        resetMode(LEVEL_BEGIN);
    }

    /**
     * Rebuilds the current level without changing level or mode. maxMiss falls as level rises: 4
     * for levels 0-4, 3 for 5-9, 2 for 10-14, 1 for 15-19, and otherwise unchanged. The pool holds
     * 15 + 3 * level tyres, so 21 on level 2.
     */
    void resetCurrentLevel() {
        if (level < 5) {
            maxMiss = 4;
        } else if (level > 4 && level < 10) {
            maxMiss = 3;
        } else if (level > 9 && level < 15) {
            maxMiss = 2;
        } else if (level > 14 && level < 20) {
            maxMiss = 1;
        }
        // frameSpeed is 3 below level 3 and 2 from then on; both of the later branches give 2.
        if (level < 3) {
            frameSpeed = 3;
        } else if (level < 18) {
            frameSpeed = 2;
        } else {
            frameSpeed = 2;
        }
        // Only tempX is resized here; tempY keeps the array from the last levelReset.
        tempX = new int[15 + (level * 3)];
        tyre = null;
        tyre = new Tyre[15 + (level * 3)];
        for (int i = 0; i < tyre.length; i++) {
            tyre[i] = new Tyre((GAME_WIDTH >> 1) - 75, 0, 148, 44, false);
        }
        targetTyre = 10 + (level * 3);
        tyresMissed = 0;
        currentTyre = 0;
        tyreCounter = 0;
        stackedTyres = 0;
        WY = 0;
        WTY = 0;
        tyreTransY = 0;
        tyre[tyreCounter].y = tyreTransY + 120;
        tyY = tyreTransY + 120;
        swingY = -230;
        tyreW = 148;
        tyreH = 40;
        dropFrame = 4;
        poleX = 164;
        poleY = 413;
        poleW = 30;
        collideCounter = 0;
        smokeFrame = 0;
        smokin = false;
        perfect = false;
        lost = false;
        won = false;
        fired = collision = false;
        shakeBool = shakeBool2 = false;
    }

    /**
     * Assigning a new thread to t1 makes any older loop leave its while test after the current
     * tick, because that test compares itself against t1.
     */
    public void startThread() {
        t1 = new Thread(this);
        t1.start();
    }

    /**
     * Ascending thresholds, scaled so that 1024 is the last entry, at index 45. findAngle searches
     * them and returns the index it stops at as whole degrees.
     */
    public static final short tanValue[] = {
        0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218,
        236, 255, 274, 294, 313, 333, 353, 373, 393, 414, 435,
        456, 477, 499, 522, 544, 568, 591, 615, 640, 665, 691,
        717, 744, 772, 800, 829, 859, 890, 922, 955, 989, 1024
    };
    /**
     * randy backs randomN.
     */
    Random randy = new Random();

    /**
     * Only play is interrupted when the canvas is hidden: the mode goes to MENU with isContinue
     * set, so the menu can offer to resume.
     */
    protected void hideNotify() {
        if (GAME_MODE == GAME_PLAY) {
            lastMode = GAME_MODE;
            menu.isContinue = true;
            resetMode(MENU);
        }
    }

    /**
     * Creates each player on first use from a bundled WAV resource. It then starts the fall sound
     * for type 1 or the collide sound for type 2, but only while menu.onoffs is true. Every
     * exception is caught and dropped here, so sound problems do not reach the game loop.
     */
    void playSound(int type) {
        try {
            if (mp == null) {
                InputStream is = this.getClass().getResourceAsStream("/res/sounds/fall.wav");
                mp = Manager.createPlayer(is, "audio/x-wav");
            }
        } catch (Exception e) {
        }

        try {
            if (mp2 == null) {
                InputStream is = this.getClass().getResourceAsStream("/res/sounds/collide.wav");
                mp2 = Manager.createPlayer(is, "audio/x-wav");
            }
        } catch (Exception e) {
        }
        if (type == 1) {
            System.out.println("sou" + menu.onoffs);
            if (menu.onoffs) {
                try {
                    mp.start();
                } catch (Exception e) {
                }
            }
        } else if (type == 2) {
            System.out.println("sou" + menu.onoffs);
            if (menu.onoffs) {
                try {
                    mp2.start();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Vibration is delegated to the midlet.
     */
    void vibrate() {
        midlet.vibrate();
    }

    /**
     * Returns a value from min up to max - 1, so randomN(40, 60) gives 40 to 59. max must exceed
     * min, because equal bounds make the modulus zero.
     */
    public int randomN(int min, int max) {
        return min + Math.abs(randy.nextInt()) % (max - min);
    }

    /**
     * Returns the direction from (ox, oy) to (tx, ty) in whole degrees, 0 to 359, with y growing
     * downward. A target straight below gives 90, and one up and to the right at equal offsets
     * gives 315. The angle within an octant comes from the smaller offset divided by the larger,
     * scaled by 1024.
     */
    public static final int findAngle(int ox, int oy, int tx, int ty) {
        int dx = Math.abs(tx - ox);
        int dy = Math.abs(ty - oy);

        // ratio stays 0 when either offset is zero, which gives 0 or 90 after the swap below;
        // identical points give 0.
        int ratio = 0;
        if ((dx != 0) && (dy != 0)) {
            if (dx >= dy) {
                ratio = (dy << 10) / dx;
            } else {
                ratio = (dx << 10) / dy;
            }
        }

        int result = 0;
        switch (ratio) {
            case 0:
                result = ratio;
                break;

            case 1024:
                result = 45;
                break;

            // The first guess lands near the answer, and the loop then climbs to the first entry
            // not below the ratio. For dx 100 and dy 20 the ratio is 204: the guess is 10, then 11
            // and 12, where 218 stops the loop, so the result is 12.
            default:
                if (ratio < 181) {
                    result = 1;
                } else if (ratio < 353) {
                    result = 10;
                } else if (ratio < 544) {
                    result = 19;
                } else if (ratio < 772) {
                    result = 28;
                } else {
                    result = 37;
                }

                while (ratio > tanValue[result]) {
                    result++;
                }
                break;
        }
        // When dy is the larger offset, the table angle is measured from the y axis, so it is
        // mirrored as 90 - result.
        result = (dx >= dy) ? result : (90 - result);

        // A target left of the origin reflects across the vertical and one above it reflects
        // across the horizontal, so tx < ox with dy 0 gives 180.
        if (tx < ox) {
            result = 180 - result;
        }

        if (ty < oy) {
            result = 360 - result;
        }

        return result;
    }

    /**
     * Integer square root by Newton steps: 16 gives 4 and 10 gives 3. A negative input returns 0,
     * and 0 to 2 return 1, so sqrt(0) is 1.
     */
    public static int sqrt(long i) {
        if (i < 0) {
            return 0;
        } else if (i < 3) {
            return 1;
        }

        // For 16: i becomes 15, then j runs 15, 8, 5, 4, 4 and the loop stops when two successive
        // estimates match.
        i--;
        long j = i;
        for (long k = 0; j != k; j = (j + i / j + 1) >> 1) {
            k = j;
        }
        return (int) j;
    }

    /**
     * Loads the play graphics and buttons once. Only imgGameBg is tested, so clearImages must null
     * it before a later call will load again, for example with another menu.trackIndex background.
     * An IOException ends loading silently and leaves the remaining fields as they were.
     */
    public void loadImages() {
        try {
            if (imgGameBg == null) {
                for (int i = 0; i < 5; i++) {
                    plainSwing[i] = Image.createImage("/res/plainswing/ps" + i + ".png");
                    tyreSwing[i] = Image.createImage("/res/tyreswing/ts" + i + ".png");
                    tyreFall[i] = Image.createImage("/res/tyrefall/tf" + i + ".png");
                }
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i] = new Sprite(plainSwing[i]);
                    spriteTyre[i] = new Sprite(tyreSwing[i]);
                    spriteFall[i] = new Sprite(tyreFall[i]);
                }
                // The Sprites keep their own images, so these array entries are no longer needed
                // once wrapped.
                for (int i = 0; i < 5; i++) {
                    plainSwing[i] = null;
                    tyreSwing[i] = null;
                    tyreFall[i] = null;
                }
                System.gc();
                for (int i = 0; i < 5; i++) {
                    tyreSmoke[i] = Image.createImage("/res/poof/poof" + i + ".png");
                }
                imgPole = Image.createImage("/res/Pole.png");
                imgGameBg = null;
                imgGameBg = Image.createImage("/res/bg" + menu.trackIndex + ".jpg");
                imgBox = Image.createImage("/res/box.png");
                imgScore = Image.createImage("/res/score1.png");
                imgScore2 = Image.createImage("/res/score.png");
                imgShadow = Image.createImage("/res/shadow.png");
                imgShadow2 = Image.createImage("/res/sha.png");
                imgLife = Image.createImage("/res/thumb.png");
                imgGameover = Image.createImage("/res/gameover.png");
                imgTyre = Image.createImage("/res/tyred.png");
                cloud = Image.createImage("/res/clo.png");
                playAgain = new Button(74, 342, "/res/again0.png", "/res/again1.png");
                goMenu = new Button(125, 407, "/res/menu0.png", "/res/menu1.png");
                // home is placed from the device size, 48 by 50 units in from the bottom-right
                // corner, while the other two buttons use fixed coordinates.
                home = new Button(WIDTH - 48, HEIGHT - 50, "/res/menu/back0.png", "/res/menu/back1.png");
            }
        } catch (IOException e) {
        }
    }

    /**
     * Drops the play graphics, including imgGameBg, so the next loadImages reloads. imgBox,
     * imgScore and the buttons keep their references.
     */
    public void clearImages() {
        try {
            for (int i = 0; i < 5; i++) {
                plainSwing[i] = null;
                tyreSwing[i] = null;
                tyreFall[i] = null;
            }
            for (int i = 0; i < 5; i++) {
                spriteSwing[i] = null;
                spriteTyre[i] = null;
                spriteFall[i] = null;
            }
            for (int i = 0; i < 5; i++) {
                plainSwing[i] = null;
                tyreSwing[i] = null;
                tyreFall[i] = null;
            }
            System.gc();
            for (int i = 0; i < 5; i++) {
                tyreSmoke[i] = null;
            }
            imgPole = null;
            imgGameBg = null;
            imgTyre = null;
            imgScore2 = null;
            imgShadow = null;
            imgShadow2 = null;
            imgLife = null;
            imgGameover = null;
            cloud = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the new mode first, so a nested call made from a case overrides it. LEVEL_COMPLETE
     * runs levelReset, which lands in LEVEL_BEGIN, and it moves on to GAME_OVER with won set once
     * level passes 19. GAME_PLAY, GAME_PAUSED and LEVEL_BEGIN have no side effects here.
     */
    public void resetMode(byte gameMode) {
        GAME_MODE = gameMode;
        switch (GAME_MODE) {
            case MENU:
                menu.resetMainMenu();
                menu.MENU_MODE = 1;
                break;
            case LEVEL_COMPLETE:
                levelReset();
                if (level > 19) {
                    won = true;
                    resetMode(GAME_OVER);
                }
                break;
            case GAME_OVER:
                // counter restarts so that the game-over buttons stay inert for about 18 ticks.
                counter = 0;
                break;
            case TOUCH_TO_CONTINUE:
                // A level is built only when the images are not loaded. Resuming with the images
                // still present keeps the current tower and level and only resets the swing.
                if (imgGameBg == null) {
                    try {
                        loadImages();
                        levelReset();
                    } catch (Exception e) {
                    }
                }
                resetTyreState(movingTL);
                resetMode(LEVEL_BEGIN);
                break;

        }
    }

    // Game Loop
    public void run() {
        // Each pass is one tick: the cloud moves, the active mode updates, the canvas repaints,
        // and the thread sleeps out the rest of 15 ms, so 6 ms of work leaves a 9 ms sleep.
        // Exceptions are printed and the loop carries on with the next tick.
        Thread t2 = Thread.currentThread();
        while (t2 == t1) {
            duration = System.currentTimeMillis();
            try {
                counter++;
                counter2++;
                if (counter2 % 12 == 0) {
                    cloudX--;
                    if (cloudX < -248) {
                        cloudX = 359;
                    }
                }
                input();
                switch (GAME_MODE) {
                    //Main Menu
                    case MENU:
                        menu.run();
                        break;
                    //Game Play
                    case GAME_PLAY:
                        // WY decreases one unit per tick toward WTY; counter % 1 is always 0, so
                        // every tick steps. A landing pushes WY 4 units the other way, and this
                        // step takes that back over the next ticks.
                        if (WY > WTY) {
                            if (counter % 1 == 0) {
                                WY--;
                                counter = 0;
                            }
                        }
                        tyreTransY = WTY;
                        // Contact tests run only while no tyre is falling away; poleCheck handles
                        // the first five slots and tyreCollision the rest.
                        if (!collision) {
                            poleCheck();
                            tyreCollision();
                        }
                        frameCounter();
                        frameTyreCounter();
                        // Shaking starts at 10 slots and speeds up with height. 10-13 give speeds
                        // 10 and 8 (the later assignment wins), 14-19 give 9 and 7, 20-25 give 8
                        // and 6, 26-30 give 7 and 5, and anything higher gives 6 and 4.
                        if (tyreCounter > 9) {
                            if (tyreCounter > 8 & tyreCounter < 14) {
                                shakeSpeed = 10;
                                shakeSlower = 4;
                                shakeSlower = 8;
                            } else if (tyreCounter > 13 & tyreCounter < 20) {
                                shakeSpeed = 9;
                                shakeSlower = 7;
                            } else if (tyreCounter > 19 & tyreCounter < 26) {
                                shakeSpeed = 8;
                                shakeSlower = 6;
                            } else if (tyreCounter > 25 & tyreCounter < 31) {
                                shakeSpeed = 7;
                                shakeSlower = 5;
                            } else {
                                shakeSpeed = 6;
                                shakeSlower = 4;
                            }
                            shakeTower();
                        }
                        // While the tyre still sits at its parked height, tyreTransY + 120, its x
                        // follows the swing through setFallPosition, so a release drops it
                        // wherever the swing was.
                        if (tyre[tyreCounter].y < tyreTransY + 121) {
                            setFallPosition();
                        }

                        // After a fall-away, the tyre is parked again once it is 640 below the
                        // camera top. Above the pole, a topple also took the tyre beneath, so that
                        // slot is parked too and tyreCounter steps back, making the lower slot the
                        // next one to drop. A clean miss leaves the tower unchanged.
                        if (collision) {
                            collisionFall();
                            if ((tyre[tyreCounter].y) > (tyreTransY + 640)) {
                                if (tyreCounter > 4) {
                                    if (!noContact) {
                                        tyre[tyreCounter].visible = false;
                                        tyre[tyreCounter].x = (GAME_WIDTH >> 1) - 75;
                                        tyre[tyreCounter].y = tyreTransY + 120;
                                        tyY = tyreTransY + 120;
                                        tyreCounter--;
                                    }
                                }
                                tyre[tyreCounter].visible = false;
                                tyre[tyreCounter].x = (GAME_WIDTH >> 1) - 75;
                                tyre[tyreCounter].y = tyreTransY + 120;
                                tyY = tyreTransY + 120;
                                collideCounter = 0;
                                collision = false;
                                currentTyre++;
                                resetTyreFallState(fallStrait);
                                swapTyreState();
                                fired = false;
                            }
                        } else if (tyre[tyreCounter].visible) {
                            if (tyre[tyreCounter].y <= 550 - (tyreCounter * tyreH)) {
                                tyY += tY;
                                tyre[tyreCounter].y = tyY;
                            } else if (tyre[tyreCounter].y != 550 - (tyreCounter * tyreH)) {
                                playSound(1);
                                scoreY = tyre[tyreCounter].y + 5;
                                WY += 4;
                                tyre[tyreCounter].y = 550 - (tyreCounter * tyreH);
                                tempY[tyreCounter] = tyre[tyreCounter].y;
                                tempX[tyreCounter] = tyre[tyreCounter].x;
                                tyreCounter++;
                                forceFeedback = true;
                                feedCounter = 0;
                                if (perfect) {
                                    smokin = true;
                                }
                                currentTyre++;
                                stackedTyres++;
                                translateMap();
                                tyreTransY = WTY;
                                tyre[tyreCounter].y = tyreTransY + 120;
                                tyY = tyreTransY + 120;
                                swapTyreState();
                                fired = false;
                            }
                        }
                        // Bounce trace: feedCounter 1 does nothing, 2 raises the landed tyre 3, 4
                        // lowers it 1, and 6 raises it 1 and ends the bounce. On the next tick the
                        // branch below pins it back to tempY.
                        if (forceFeedback) {
                            feedCounter++;
                            if (feedCounter < 2) {
                                if ((feedCounter % 2) == 0) {
                                    tyre[tyreCounter - 1].y += 3;
                                }
                            } else if (feedCounter < 4) {
                                if ((feedCounter % 2) == 0) {
                                    tyre[tyreCounter - 1].y -= 3;
                                }
                            } else if (feedCounter < 6) {
                                if ((feedCounter % 2) == 0) {
                                    tyre[tyreCounter - 1].y += 1;
                                }
                            } else if (feedCounter < 8) {
                                if ((feedCounter % 2) == 0) {
                                    tyre[tyreCounter - 1].y -= 1;
                                    forceFeedback = false;
                                }
                            }
                        } else if (tyreCounter > 0 && !collision) {
                            // Outside a bounce, the top tyre is pinned to its recorded y every
                            // tick.
                            tyre[tyreCounter - 1].y = tempY[tyreCounter - 1];
                        }
                        // Fewer than 20 slots give 3 ticks per frame, 20 to 39 give 2, and 40 or
                        // more give 1; where the ranges overlap, the first matching branch wins.
                        if (tyreCounter < 20) {
                            frameSpeed = 3;
                        } else if (tyreCounter >= 19 && tyreCounter < 40) {
                            frameSpeed = 2;
                        } else if (tyreCounter >= 39 && tyreCounter < 60) {
                            frameSpeed = 1;
                        } else if (tyreCounter >= 60 && tyreCounter < 80) {
                            frameSpeed = 1;
                        }

                        else {
                            frameSpeed = 1;
                        }
                        // The loss waits until no tyre is falling away, so the last fall finishes
                        // first, and it needs tyresMissed to equal maxMiss exactly.
                        if (tyresMissed == maxMiss && !collision) {
                            lost = true;
                            resetMode(GAME_OVER);
                        }
                        // A tower of more than 300 slots wins the game.
                        if (tyreCounter > 300) {
                            won = true;
                            resetMode(GAME_OVER);
                        }
                        break;
                    //Game Paused
                    case GAME_PAUSED:
                        break;
                    //Level Complete
                    case LEVEL_COMPLETE:
                        // WY climbs back by 3 per tick and is clamped at 0, so -10 goes to -7, -4,
                        // -1, 2 and then 0.
                        if (WY >= 0) {
                            WY = 0;
                        } else if (WY < 0) {
                            WY += 3;
                        }
                        break;
                    case GAME_OVER:
                        // This second increment, on top of the one at the start of the tick, lets
                        // counter pass 35 after 18 game-over ticks.
                        counter++;
                        break;
                    case TOUCH_TO_CONTINUE:
                        break;
                    case LEVEL_BEGIN:
                        // LEVEL_BEGIN lasts a single tick before play resumes.
                        GAME_MODE = GAME_PLAY;
                        break;
                    default:
                        break;
                }
                repaint();
                duration = System.currentTimeMillis() - duration;
                if (duration < 15) {
                    Thread.sleep(15 - duration);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Translates world height to top of current tower
    void translateMap() {
        // Once more than five tyres stand and the top one's y is at most 400 (half of 640 plus
        // 80), WTY is set so that this tyre shows at screen y 400. The sixth tyre, resting at 350,
        // gives WTY -50.
        if (tyreCounter > 5) {
            if (tyre[tyreCounter - 1].y <= (GAME_HEIGHT >> 1) + 80) {
                WTY = tyre[tyreCounter - 1].y - (GAME_HEIGHT >> 1) - 80;
            }
        }
    }

    //Shakes the tower
    void shakeTower() {
        // Moves every stacked tyre one unit per shakeSlower calls: one way during phases 0-4 and
        // back during phases 5-9, with the phase advancing every shakeSpeed calls. Speeds 10 and 8
        // give 50 ticks each way, with six or seven one-unit steps per tyre. When the leaning side
        // changes, tempX is restored at phase 0 first.
        shakeReducer++;
        if (shakeReducer % shakeSpeed == 0) {
            shakeCounter++;
        }
        for (int i = 0; i < tyreCounter; i++) {
            if (rCollision >= lCollision) {
                shakeBool = true;
                if (shakeCounter < 5) {
                    if (shakeCounter < 1 && shakeBool2) {
                        for (int j = 0; j < tyreCounter; j++) {
                            tyre[j].x = tempX[j];
                        }
                        shakeBool2 = false;
                    }
                    if (shakeReducer % shakeSlower == 0) {
                        tyre[i].x++;
                    }
                } else if (shakeCounter < 10) {
                    if (shakeReducer % shakeSlower == 0) {
                        tyre[i].x--;
                    }
                } else {
                    shakeCounter = 0;
                }
            } else if (rCollision < lCollision) {
                shakeBool2 = true;
                if (shakeCounter < 5) {
                    if (shakeCounter < 1 && shakeBool) {
                        for (int j = 0; j < tyreCounter; j++) {
                            tyre[j].x = tempX[j];
                        }
                        shakeBool = false;
                    }
                    if (shakeReducer % shakeSlower == 0) {
                        tyre[i].x--;
                    }
                } else if (shakeCounter < 10) {
                    if (shakeReducer % shakeSlower == 0) {
                        tyre[i].x++;
                    }
                } else {
                    shakeCounter = 0;
                }
            }

        }
    }

    //Tyre falls away after a collision
    void collisionFall() {
        // A topple (fallType 2) slides the tyre while it drops: 3 across and 7 down per tick for
        // ticks 1-7, then 4 and 11 for ticks 8-13, then 16 straight down. Above the pole the tyre
        // beneath moves at 4 and 9, 8 and 13, then 15. Over the first 13 ticks the falling tyre
        // moves 45 across and 115 down. A clean miss drops 4 per tick for 7 ticks and then 8.
        collideCounter++;
        if (fallType == 2) {
            //Left
            if (fallDirection == 1) {
                if (collideCounter < 8) {
                    tyre[tyreCounter].y += 7;
                    tyre[tyreCounter].x -= 3;
                    if (tyreCounter > 4) {
                        tyre[tyreCounter - 1].y += 9;
                        tyre[tyreCounter - 1].x -= 4;
                    }
                } else if (collideCounter < 14) {
                    tyre[tyreCounter].x -= 4;
                    tyre[tyreCounter].y += 11;
                    if (tyreCounter > 4) {
                        tyre[tyreCounter - 1].x -= 8;
                        tyre[tyreCounter - 1].y += 13;
                    }
                } else {
                    tyre[tyreCounter].y += 16;
                    if (tyreCounter > 4) {
                        tyre[tyreCounter - 1].y += 15;
                    }
                }
            } else {
                if (collideCounter < 8) {
                    tyre[tyreCounter].y += 7;
                    tyre[tyreCounter].x += 3;
                    if (tyreCounter > 4) {
                        tyre[tyreCounter - 1].y += 9;
                        tyre[tyreCounter - 1].x += 4;
                    }
                } else if (collideCounter < 14) {
                    tyre[tyreCounter].x += 4;
                    tyre[tyreCounter].y += 11;
                    if (tyreCounter > 4) {
                        tyre[tyreCounter - 1].x += 8;
                        tyre[tyreCounter - 1].y += 13;
                    }
                } else {
                    tyre[tyreCounter].y += 16;
                    if (tyreCounter > 4) {
                        tyre[tyreCounter - 1].y += 15;
                    }
                }
            }
        } else {
            if (collideCounter < 8) {
                tyre[tyreCounter].y += 4;
            } else {
                tyre[tyreCounter].y += 8;
            }
        }
    }

    //Sets Position for tyre falling
    void setFallPosition() {
        // Maps dropFrame to a release x. For direction 1, frames 0-4 give 95, 77, 53, 28 and 4;
        // for direction 2 they give 105, 131, 155, 180 and 204. Across the loaded cycle the tyre
        // therefore sweeps 4 to 95, 105 to 204, back to 105, then back to 4.
        if (direction == 1) {
            switch (dropFrame) {

                case 0:
                    tyre[tyreCounter].x = 95;
                    break;
                case 1:
                    tyre[tyreCounter].x = 77;
                    break;
                case 2:
                    tyre[tyreCounter].x = 53;
                    break;
                case 3:
                    tyre[tyreCounter].x = 28;
                    break;
                case 4:
                    tyre[tyreCounter].x = 4;
                    break;
            }
        } else if (direction == 2) {
            switch (dropFrame) {

                case 0:
                    tyre[tyreCounter].x = 105;
                    break;
                case 1:
                    tyre[tyreCounter].x = 131;
                    break;
                case 2:
                    tyre[tyreCounter].x = 155;
                    break;
                case 3:
                    tyre[tyreCounter].x = 180;
                    break;
                case 4:
                    tyre[tyreCounter].x = 204;
                    break;
            }
        }
    }

    //Tyre On Tyre Collision
    void tyreCollision() {
        // Above the pole (slot 5 and up), once the falling tyre's bottom reaches one unit above
        // the top of the tyre beneath, its x is compared with that tyre's x. Fully clear on either
        // side is a miss. An overhang of more than 44 (half of 148, less 30) topples both tyres.
        // Anything smaller lands and scores 40-59, or 100 for an exact match. With the lower tyre
        // at 105, x 53 topples and x 77 lands.
        if (tyreCounter > 4) {
            if ((tyre[tyreCounter].y + tyreH) >= tyre[(tyreCounter) - 1].y - 1) {
                if (tyre[tyreCounter].x + tyreW < tyre[(tyreCounter) - 1].x) {
                    System.out.println("No Con1");
                    collision = true;
                    noContact = true;
                    fallType = 1;
                    vibrate();
                    tyresMissed++;
                    // The 50-point penalty applies only when the score exceeds 50, so 60 becomes
                    // 10 while 50 or less is kept.
                    if (score > 50) {
                        score -= 50;
                    }
                } else if (tyre[tyreCounter].x > tyre[(tyreCounter) - 1].x + tyreW) {
                    System.out.println("No Con2");
                    collision = true;
                    noContact = true;
                    fallType = 1;
                    vibrate();
                    tyresMissed++;

                    if (score > 50) {
                        score -= 50;
                    }
                } //Left Fall off
                else if (tyre[tyreCounter].x + ((tyreW / 2) - 30) < tyre[(tyreCounter) - 1].x) {
                    System.out.println("L FALL!");
                    noContact = false;
                    // Hiding the tyre beneath removes it from the tower drawing; PaintTyreFall
                    // draws it instead as part of the topple.
                    tyre[(tyreCounter) - 1].visible = false;
                    // resetTyreFallState sets collision and fallType for a topple, so this branch
                    // does not assign them.
                    resetTyreFallState(fallOffL);
                    playSound(2);
                    vibrate();
                    tyresMissed++;
                    if (score > 50) {
                        score -= 50;
                    }
                } //Right Fell off
                else if (tyre[tyreCounter].x + ((tyreW / 2) + 30) > tyre[(tyreCounter) - 1].x + tyreW) {
                    System.out.println("R FALL");
                    noContact = false;
                    tyre[(tyreCounter) - 1].visible = false;
                    resetTyreFallState(fallOffR);
                    playSound(2);
                    vibrate();
                    tyresMissed++;
                    if (score > 50) {
                        score -= 50;
                    }
                } else if (tyre[tyreCounter].x < tyre[(tyreCounter) - 1].x) {
                    System.out.println("L LAND");
                    noContact = false;
                    lCollision++;
                    score += randomN(40, 60);
                } else if (tyre[tyreCounter].x + tyreW > tyre[(tyreCounter) - 1].x + tyreW) {
                    System.out.println("R LAND");
                    noContact = false;
                    rCollision++;
                    score += randomN(40, 60);
                } else if (tyre[tyreCounter].x == tyre[(tyreCounter) - 1].x) {
                    System.out.println("PERFECT LAND");
                    noContact = false;
                    // perfect makes the coming landing start the smoke animation.
                    perfect = true;
                    perfectScore = true;
                    score += 100;
                }
            }
        }
    }

    //Tyre Pole Collision
    void poleCheck() {
        // The first five slots are judged when the tyre's bottom lies in 414-435, just below the
        // pole top. With WTY at 0 the parked y of 120 grows by 25, so only y 395 (bottom 435)
        // falls in that band and each drop is judged once. By release x: 77, 95, 105 and 131 are
        // perfect; 28 and 53 fall off left; 155 and 180 fall off right; 4 and 204 miss cleanly.
        if (tyreCounter < 5) {
            //Perfect
            if (tyre[tyreCounter].x + 12 < poleX && tyre[tyreCounter].x + 130 > poleX + poleW) {
                if (tyre[tyreCounter].y + tyreH > poleY && tyre[tyreCounter].y + tyreH < poleY + 23) {
                    System.out.println("perfect!");
                    if (tyreCounter == 0) {
                        perfect = true;
                        perfectScore = true;
                        score += 100;
                    } else {
                        // Slots 1 to 4 also need an x identical to the slot below to score 100;
                        // otherwise they score 60-79.
                        if (tyre[tyreCounter].x == tyre[(tyreCounter) - 1].x) {
                            System.out.println("PERFECT LAND");
                            perfect = true;
                            perfectScore = true;
                            score += 100;
                        } else {
                            score += randomN(60, 80);
                        }
                    }
                }
            } //Left side of Tyre
            else if (tyre[tyreCounter].x + (tyreW / 2) < poleX + poleW && tyre[tyreCounter].x + tyreW >= poleX) {
                // Coming after the perfect test, which takes x from 65 to 151, this branch covers
                // x from 16 to 64, and the next branch covers 152 to 194.
                if (tyre[tyreCounter].y + tyreH > poleY && tyre[tyreCounter].y + tyreH < poleY + 23) {
                    System.out.println("LEFT FALL");
                    resetTyreFallState(fallOffL);
                    playSound(2);
                    vibrate();
                    tyresMissed++;
                    if (score > 50) {
                        score -= 50;
                    }
                }
            } //Right side of Tyre
            else if (tyre[tyreCounter].x + (tyreW / 2) > poleX && tyre[tyreCounter].x <= poleX + poleW) {
                if (tyre[tyreCounter].y + tyreH > poleY && tyre[tyreCounter].y + tyreH < poleY + 23) {
                    System.out.println("RIGHT FALL");
                    resetTyreFallState(fallOffR);
                    playSound(2);
                    vibrate();
                    tyresMissed++;
                    if (score > 50) {
                        score -= 50;
                    }
                }
            } else if (tyre[tyreCounter].x + tyreW < poleX) {
                // The remaining x values, below 16 or above 194, clear the pole entirely, and the
                // tyre drops straight without toppling.
                if (tyre[tyreCounter].y + tyreH > poleY && tyre[tyreCounter].y + tyreH < poleY + 23) {
                    System.out.println("No Contact1");
                    collision = true;
                    fallType = 1;
                    vibrate();
                    tyresMissed++;
                    if (score > 50) {
                        score -= 50;
                    }
                }
            } else if (tyre[tyreCounter].x > poleX + poleW) {
                if (tyre[tyreCounter].y + tyreH > poleY && tyre[tyreCounter].y + tyreH < poleY + 23) {
                    System.out.println("No Contact2");
                    collision = true;
                    fallType = 1;
                    vibrate();
                    tyresMissed++;
                    if (score > 50) {
                        score -= 50;
                    }
                }
            }
        }
    }

    //Regulates Tyre Swing Frame
    synchronized void frameCounter() {
        // Steps the swing one frame every frameSpeed ticks and changes state at each end frame.
        // Empty cycle: L rises 0 to 4, R falls back, R2 rises, L2 falls, then L again. Loaded
        // cycle: TL, TR, TR2, TL2, with dropFrame moving opposite to swingFrame. F states rejoin
        // the loaded cycle after one quarter and G states join the empty one. At frameSpeed 3 a
        // quarter takes 12 ticks. This method is synchronized like switchTyreState, which the
        // event thread calls.
        switch (tyreState) {
            //Moving Right
            case movingL:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (plainFrame < 4) {
                        plainFrame++;
                    }
                    frameSlower = 0;
                }
                if (plainFrame == 4) {
                    resetTyreState(movingR);
                }
                break;
            //Moving Left
            case movingR:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (plainFrame > 0) {
                        plainFrame--;
                    }
                    frameSlower = 0;
                }
                if (plainFrame == 0) {
                    resetTyreState(movingR2);
                }
                break;
            //Swing Between Left and Right
            case movingL2:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (plainFrame > 0) {
                        plainFrame--;
                    }
                    frameSlower = 0;
                }
                if (plainFrame == 0) {
                    resetTyreState(movingL);
                }
                break;
            case movingR2:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (plainFrame < 4) {
                        plainFrame++;
                    }
                    frameSlower = 0;
                }
                if (plainFrame == 4) {
                    resetTyreState(movingL2);
                }
                break;
            //Moving Right
            case movingTL:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (swingFrame < 4) {
                        swingFrame++;
                        dropFrame--;
                    }
                    frameSlower = 0;
                }
                if (swingFrame == 4) {
                    resetTyreState(movingTR);
                }
                break;
            //Moving Left
            case movingTR:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (swingFrame > 0) {
                        swingFrame--;
                        dropFrame++;
                    }
                    frameSlower = 0;
                }
                if (swingFrame == 0) {
                    resetTyreState(movingTR2);
                }
                break;
            //Swing Between Left and Right
            case movingTL2:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (swingFrame > 0) {
                        swingFrame--;
                        dropFrame++;
                    }
                    frameSlower = 0;
                }
                if (swingFrame == 0) {
                    resetTyreState(movingTL);
                }
                break;
            case movingTR2:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (swingFrame < 4) {
                        swingFrame++;
                        dropFrame--;
                    }
                    frameSlower = 0;
                }
                if (swingFrame == 4) {
                    resetTyreState(movingTL2);
                }
                break;
            //Moving Right
            case movingFL:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (swingFrame < 4) {
                        swingFrame++;
                        dropFrame--;
                    }
                    frameSlower = 0;
                }
                if (swingFrame == 4) {
                    resetTyreState(movingTR);
                }
                break;
            //Moving Left
            case movingFR:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (swingFrame > 0) {
                        swingFrame--;
                        dropFrame++;
                    }
                    frameSlower = 0;
                }
                if (swingFrame == 0) {
                    resetTyreState(movingTR2);
                }
                break;
            //Swing Between Left and Right
            case movingFL2:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (swingFrame > 0) {
                        swingFrame--;
                        dropFrame++;
                    }
                    frameSlower = 0;
                }
                if (swingFrame == 0) {
                    resetTyreState(movingTL);
                }
                break;
            case movingFR2:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (swingFrame < 4) {
                        swingFrame++;
                        dropFrame--;
                    }
                    frameSlower = 0;
                }
                if (swingFrame == 4) {
                    resetTyreState(movingTL2);
                }
                break;
            //Moving Right    
            case movingGL:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (plainFrame < 4) {
                        plainFrame++;
                    }
                    frameSlower = 0;
                }
                if (plainFrame == 4) {
                    resetTyreState(movingR);
                }
                break;
            //Moving Left
            case movingGR:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (plainFrame > 0) {
                        plainFrame--;
                    }
                    frameSlower = 0;
                }
                if (plainFrame == 0) {
                    resetTyreState(movingR2);
                }
                break;
            //Swing Between Left and Right
            case movingGL2:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (plainFrame > 0) {
                        plainFrame--;
                    }
                    frameSlower = 0;
                }
                if (plainFrame == 0) {
                    resetTyreState(movingL);
                }
                break;
            case movingGR2:
                frameSlower++;
                if (frameSlower == frameSpeed) {
                    if (plainFrame < 4) {
                        plainFrame++;
                    }
                    frameSlower = 0;
                }
                if (plainFrame == 4) {
                    resetTyreState(movingL2);
                }
                break;
        }
        // Smoke advances every 2 ticks and ends when the frame reaches 4, so frames 0 to 3 are
        // drawn; ending it also clears perfect.
        if (smokin) {
            slowSmoke++;
            if (slowSmoke == 2) {
                smokeFrame++;
                slowSmoke = 0;
            }
            if (smokeFrame == 4) {
                smokeFrame = 0;
                perfect = false;
                smokin = false;
            }
        }
        // The label rises 4 units a tick for 51 ticks, about 204 units in all.
        if (perfectScore) {
            scoreCounter++;
            scoreY -= 4;
            if (scoreCounter > 50) {
                scoreCounter = 0;
                perfectScore = false;
            }
        }
    }

    //Regulates Tyre Fall Frame
    void frameTyreCounter() {
        // Tilted falls run fallFrame from 0 to 4 at one step per 2 ticks and then return to a
        // straight fall. Topples run it down from 4 to 0 and hold at 0, and only while collision
        // is set. fallStrait needs no stepping.
        switch (tyreFallState) {
            case fallLeft:
                frameSlower2++;
                if (frameSlower2 == 2) {
                    fallFrame++;
                    frameSlower2 = 0;
                }
                if (fallFrame == 4) {
                    fallFrame = 0;
                    resetTyreFallState(fallStrait);
                }
                break;
            case fallRight:
                frameSlower2++;
                if (frameSlower2 == 2) {
                    fallFrame++;
                    frameSlower2 = 0;
                }
                if (fallFrame == 4) {
                    fallFrame = 0;
                    resetTyreFallState(fallStrait);
                }
                break;
            //Fall Over tyre On Left Side
            case fallOffL:
                if (collision) {
                    frameSlower2++;
                    if (frameSlower2 == 2) {
                        if (fallFrame > 0) {
                            fallFrame--;
                        }
                        frameSlower2 = 0;
                    }
                }
                break;
            //Fall over tyre on right side
            case fallOffR:
                if (collision) {
                    frameSlower2++;
                    if (frameSlower2 == 2) {
                        if (fallFrame > 0) {
                            fallFrame--;
                        }
                        frameSlower2 = 0;
                    }
                }
                break;

        }
    }

    //Reset Tyre State
    void resetTyreState(int state) {
        // Enters a swing state: clears the frame timer, sets the frame counters the state starts
        // from, places and mirrors the five swing sprites (and the carried-tyre sprites for loaded
        // states), and stores the state last. spriteSwing and, for loaded states, spriteFall must
        // already be filled.
        switch (state) {
            case movingL:
                frameSlower = 0;
                plainFrame = 0;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    spriteSwing[i].setTransform(Sprite.TRANS_NONE);
                }
                break;
            case movingR:
                frameSlower = 0;
                plainFrame = 4;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    // setRefPixelPosition replaces the position just set, anchoring the mirrored
                    // swing at x 360, the right edge of the field.
                    spriteSwing[i].setRefPixelPosition(360, -230);
                    spriteSwing[i].setTransform(Sprite.TRANS_MIRROR);
                }
                break;
            case movingL2:
                frameSlower = 0;
                plainFrame = 4;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    // L2 and GL2 anchor the unmirrored swing at x -5; TL2 uses 0.
                    spriteSwing[i].setRefPixelPosition(-5, -230);
                    spriteSwing[i].setTransform(Sprite.TRANS_NONE);
                }
                break;
            case movingR2:
                frameSlower = 0;
                plainFrame = 0;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    spriteSwing[i].setTransform(Sprite.TRANS_MIRROR);
                }
                break;

            case movingTL:
                direction = 1;
                frameSlower = 0;
                plainFrame = 0;
                // With dropFrame 4 and direction 1, a fresh level starts the tyre at the outer
                // release x of 4.
                dropFrame = 4;
                swingFrame = 0;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    spriteSwing[i].setTransform(Sprite.TRANS_NONE);
                }
                for (int i = 0; i < 5; i++) {
                    spriteFall[i].setPosition(tyreXs[0], tyreYs[0]);
                    spriteFall[i].setTransform(Sprite.TRANS_NONE);
                }
                break;
            case movingTR:
                direction = 2;
                frameSlower = 0;
                plainFrame = 4;
                // TR keeps the swingFrame of 4 left by TL and counts dropFrame back up from 0.
                dropFrame = 0;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    spriteSwing[i].setRefPixelPosition(360, -230);
                    spriteSwing[i].setTransform(Sprite.TRANS_MIRROR);
                }
                for (int i = 0; i < 5; i++) {
                    spriteFall[i].setPosition(tyreXs[1], tyreYs[1]);
                    spriteFall[i].setTransform(Sprite.TRANS_MIRROR);
                }
                break;
            case movingTL2:
                direction = 1;
                frameSlower = 0;
                plainFrame = 4;
                dropFrame = 0;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    spriteSwing[i].setRefPixelPosition(0, -230);
                    spriteSwing[i].setTransform(Sprite.TRANS_NONE);
                }
                for (int i = 0; i < 5; i++) {
                    spriteFall[i].setPosition(tyreXs[2], tyreYs[2]);
                    spriteFall[i].setTransform(Sprite.TRANS_NONE);
                }
                break;
            case movingTR2:
                direction = 2;
                frameSlower = 0;
                plainFrame = 0;
                dropFrame = 4;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    spriteSwing[i].setTransform(Sprite.TRANS_MIRROR);
                }
                for (int i = 0; i < 5; i++) {
                    spriteFall[i].setPosition(tyreXs[0], tyreYs[0]);
                    spriteFall[i].setTransform(Sprite.TRANS_MIRROR);
                }
                break;

            case movingFL:
                direction = 1;
                frameSlower = 0;
                // F states continue from the plain swing's current frame so the swing does not
                // jump when a new tyre appears, with dropFrame opposite it as in the T states. G
                // states below copy the other way.
                swingFrame = plainFrame;
                // For example, plainFrame 3 gives swingFrame 3 and dropFrame 1, which parks the
                // tyre at x 77 on the FL side.
                dropFrame = 4 - swingFrame;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    spriteSwing[i].setTransform(Sprite.TRANS_NONE);
                }
                for (int i = 0; i < 5; i++) {
                    spriteFall[i].setPosition(tyreXs[0], tyreYs[0]);
                    spriteFall[i].setTransform(Sprite.TRANS_NONE);
                }
                break;
            case movingFR:
                direction = 2;
                frameSlower = 0;
                swingFrame = plainFrame;
                dropFrame = 4 - swingFrame;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    spriteSwing[i].setTransform(Sprite.TRANS_MIRROR);
                }
                for (int i = 0; i < 5; i++) {
                    spriteFall[i].setPosition(tyreXs[0], tyreYs[0]);
                    spriteFall[i].setTransform(Sprite.TRANS_MIRROR);
                }
                break;
            case movingFL2:
                direction = 1;
                frameSlower = 0;
                swingFrame = plainFrame;
                dropFrame = 4 - swingFrame;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    spriteSwing[i].setTransform(Sprite.TRANS_NONE);
                }
                for (int i = 0; i < 5; i++) {
                    spriteFall[i].setPosition(tyreXs[0], tyreYs[0]);
                    spriteFall[i].setTransform(Sprite.TRANS_NONE);
                }
                break;
            case movingFR2:
                direction = 2;
                frameSlower = 0;
                swingFrame = plainFrame;
                dropFrame = 4 - swingFrame;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    spriteSwing[i].setTransform(Sprite.TRANS_MIRROR);
                }
                for (int i = 0; i < 5; i++) {
                    spriteFall[i].setPosition(tyreXs[0], tyreYs[0]);
                    spriteFall[i].setTransform(Sprite.TRANS_MIRROR);
                }
                break;
            case movingGL:
                frameSlower = 0;
                // A tyre released at swingFrame 2 leaves the empty swing continuing from frame 2.
                plainFrame = swingFrame;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    spriteSwing[i].setTransform(Sprite.TRANS_NONE);
                }
                break;
            case movingGR:
                frameSlower = 0;
                plainFrame = swingFrame;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    spriteSwing[i].setRefPixelPosition(360, -230);
                    spriteSwing[i].setTransform(Sprite.TRANS_MIRROR);
                }
                break;
            case movingGL2:
                frameSlower = 0;
                plainFrame = swingFrame;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    spriteSwing[i].setRefPixelPosition(-5, -230);
                    spriteSwing[i].setTransform(Sprite.TRANS_NONE);
                }
                break;
            case movingGR2:
                frameSlower = 0;
                plainFrame = swingFrame;
                swingX = 0;
                for (int i = 0; i < 5; i++) {
                    spriteSwing[i].setPosition(swingX, swingY);
                    spriteSwing[i].setTransform(Sprite.TRANS_MIRROR);
                }
                break;

        }
        // Stored after the sprites are placed; frameCounter and paintTyre read it on the next
        // tick.
        tyreState = state;
    }

    //Reset Tyre Fall State
    void resetTyreFallState(int state) {
        // Sets the fall state and its starting frame. The topple states also set collision,
        // fallType 2 and fallDirection, which is what starts collisionFall. PaintTyreFall replaces
        // the sprite positions set here before each paint, and these loops read tyre[0] to
        // tyre[4], so the pool needs at least five slots.
        tyreFallState = state;
        switch (state) {

            case fallLeft:
                fallFrame = 0;
                frameSlower2 = 0;
                for (int i = 0; i < 5; i++) {
                    spriteTyre[i].setPosition(tyre[i].x, tyre[i].y);
                    spriteTyre[i].setTransform(Sprite.TRANS_NONE);
                }
                break;
            case fallRight:
                fallFrame = 0;
                frameSlower2 = 0;
                for (int i = 0; i < 5; i++) {
                    spriteTyre[i].setPosition(tyre[i].x, tyre[i].y);
                    spriteTyre[i].setTransform(Sprite.TRANS_MIRROR);
                }
                break;
            //Fall Over tyre on Left Side
            case fallOffL:
                fallType = 2;
                collision = true;
                fallDirection = 1;
                // Topples start at frame 4 and count down.
                fallFrame = 4;
                frameSlower2 = 0;
                for (int i = 0; i < 5; i++) {
                    spriteTyre[i].setPosition(tyre[i].x, tyre[i].y);
                    spriteTyre[i].setTransform(Sprite.TRANS_MIRROR);
                }
                break;
            //Fall Over tyre on right side
            case fallOffR:
                fallType = 2;
                collision = true;
                fallDirection = 2;
                fallFrame = 4;
                frameSlower2 = 0;
                for (int i = 0; i < 5; i++) {
                    spriteTyre[i].setPosition(tyre[i].x, tyre[i].y);
                    spriteTyre[i].setTransform(Sprite.TRANS_NONE);
                }
                break;
        }
    }

    //Change Tyre State On Reset
    synchronized void switchTyreState() {
        // Under Go Swing To Plain;
        if (tyreState == movingTL) {
            // TL goes to GL, TL2 to GL2, TR to GR, and anything else to GR2. The swing carries on
            // empty while the released tyre drops.
            resetTyreState(movingGL);
        } else if (tyreState == movingTL2) {
            // G states carry over only plainFrame; direction and dropFrame stay as the release
            // left them, and switchTyreFallState has already used them.
            resetTyreState(movingGL2);
        } else if (tyreState == movingTR) {
            resetTyreState(movingGR);
        } else {
            resetTyreState(movingGR2);
        }

    }

    //Swap Tyre State
    void swapTyreState() {
        //Go Plain To Falling
        if (tyreState == movingGL) {
            // After a landing or a recycled miss, the swing takes a new tyre. G states map to F
            // states, and plain L, L2, R map to FL, FL2, FR. Anything else, R2 included, maps to
            // FR2.
            resetTyreState(movingFL);
        } else if (tyreState == movingGL2) {
            resetTyreState(movingFL2);
        } else if (tyreState == movingGR) {
            resetTyreState(movingFR);
        } else if (tyreState == movingGR2) {
            resetTyreState(movingFR2);
        }
        //Go Swinging To Falling
        else if (tyreState == movingL) {
            // Once a G state finishes its quarter, the swing is in the empty cycle, and these
            // plain branches load it.
            resetTyreState(movingFL);
        } else if (tyreState == movingL2) {
            resetTyreState(movingFL2);
        } else if (tyreState == movingR) {
            resetTyreState(movingFR);
        } else {
            resetTyreState(movingFR2);
        }
    }

    //Change Tyre Fall State
    void switchTyreFallState() {
        // Chooses the fall animation at release: dropFrame 2 to 4 tilts toward the swing's side,
        // while 0 and 1 fall straight. Direction 1 with dropFrame 3 releases at x 28 with a left
        // tilt.
        if (direction == 1 && dropFrame > 1) {
            resetTyreFallState(fallLeft);
        } else if (direction == 2 && dropFrame > 1) {
            resetTyreFallState(fallRight);
        } else {
            resetTyreFallState(fallStrait);
        }
    }

    //Paint Swing Tyre
    void paintTyre(Graphics g) {
        // Draws in screen coordinates, because paint calls it with the camera shift undone, so the
        // swing stays at the top of the view however tall the tower grows. Loaded states draw the
        // carried tyre with the same frame index as the swing.
        switch (tyreState) {
            case movingL:
            case movingR:
            case movingL2:
            case movingR2:
                spriteSwing[plainFrame].paint(g);
                break;

            case movingTL:
            case movingTR:
            case movingTL2:
            case movingTR2:
                spriteSwing[swingFrame].paint(g);
                spriteFall[swingFrame].paint(g);
                break;
            case movingFL:
            case movingFR:
            case movingFL2:
            case movingFR2:
                spriteSwing[swingFrame].paint(g);
                spriteFall[swingFrame].paint(g);
                break;
            case movingGL:
            case movingGR:
            case movingGL2:
            case movingGR2:
                spriteSwing[plainFrame].paint(g);
                break;

        }
    }

    //Paint Falling Tyre
    void PaintTyreFall(Graphics g) {
        // Draws the falling tyre in world coordinates. The straight image appears only below the
        // parked height, so a waiting tyre is not drawn over the one on the swing. Topples above
        // the pole also draw the tyre beneath, using the same frame.
        switch (tyreFallState) {
            case fallStrait:
                if (tyre[tyreCounter].y > tyreTransY + 121) {
                    g.drawImage(imgTyre, tyre[tyreCounter].x, tyre[tyreCounter].y, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case fallLeft:

                spriteTyre[fallFrame].setPosition(tyre[tyreCounter].x, tyre[tyreCounter].y);
                spriteTyre[fallFrame].paint(g);
                break;
            case fallRight:

                spriteTyre[fallFrame].setPosition(tyre[tyreCounter].x, tyre[tyreCounter].y);
                spriteTyre[fallFrame].paint(g);
                break;
            case fallOffL:
                if (tyreCounter > 4) {
                    spriteTyre[fallFrame].setPosition(tyre[(tyreCounter) - 1].x, tyre[(tyreCounter) - 1].y);
                    spriteTyre[fallFrame].paint(g);
                }
                spriteTyre[fallFrame].setPosition(tyre[tyreCounter].x, tyre[tyreCounter].y);
                spriteTyre[fallFrame].paint(g);
                break;
            case fallOffR:
                if (tyreCounter > 4) {
                    spriteTyre[fallFrame].setPosition(tyre[(tyreCounter) - 1].x, tyre[(tyreCounter) - 1].y);
                    spriteTyre[fallFrame].paint(g);
                }
                spriteTyre[fallFrame].setPosition(tyre[tyreCounter].x, tyre[tyreCounter].y);
                spriteTyre[fallFrame].paint(g);
                break;

        }
    }

    public void input() {
    }

    //Painting And Managing
    public void paint(Graphics g) {
        // Clears the canvas to white, then draws according to the mode. In play, world items
        // (background, pole, clouds, tower, falling tyre and smoke) are drawn through
        // translate(-WTX, -WY). Each block undoes that shift afterwards, so the swing and HUD stay
        // in screen space.
        g.setClip(0, 0, WIDTH, HEIGHT);
        g.setColor(0xffffff);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        g.setFont(font);
        switch (GAME_MODE) {
            //Main Menu
            case MENU:
                menu.paint(g);
                break;
            case GAME_PLAY:
                if (menu.trackIndex == 0) {
                    g.setColor(0x25d0fb);
                } else if (menu.trackIndex == 1) {
                    g.setColor(0xdff3fe);
                } else {
                    g.setColor(0x727272);
                }
                // The sky colour for the track fills the whole field before the world shift.
                g.fillRect(0, 0, 360, 640);
                g.translate(-WTX, -WY);
                g.drawImage(imgGameBg, 0, 6, Graphics.TOP | Graphics.LEFT);
                g.drawImage(imgShadow2, poleX - 6, poleY + 168, Graphics.TOP | Graphics.LEFT);
                g.drawImage(imgPole, poleX, poleY, Graphics.TOP | Graphics.LEFT);


                // One cloud per 660 units of climb. The loop walks from 0 down to WY and draws at
                // each multiple, so WY -700 puts clouds at y -200 and -860, while WY 0 draws none.
                for (int i = 0; i > WY; i--) {
                    if (Math.abs(i) % 660 == 0) {
                        g.drawImage(cloud, cloudX, i - 200, Graphics.TOP | Graphics.LEFT);
                    }
                }

                g.translate(WTX, WY);
                //Paints Tower
                for (int i = 0; i <= tyreCounter; i++) {
                    // Only slots below tyreCounter belong to the tower. The shadow appears once
                    // the first tyre has landed, centred 72 units right of tyre 0's x.
                    if (i != tyreCounter) {
                        g.translate(-WTX, -WY);
                        if (tyreCounter > 0) {
                            if (i == 0) {
                                g.drawImage(imgShadow, tyre[0].x + 72, 590, Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                        if (tyre[i].visible) {
                            g.drawImage(imgTyre, tyre[i].x, tyre[i].y, Graphics.TOP | Graphics.LEFT);
                        }
                        g.translate(WTX, WY);
                    }
                }
                //Paints Tyre Fall
                g.translate(-WTX, -WY);
                PaintTyreFall(g);
                g.translate(WTX, WY);
                //Paints Tyre Swing
                paintTyre(g);

                //Paints Perfect Smoke
                g.translate(-WTX, -WY);
                // The 100 label and the smoke sit on the tyre just landed, at tyreCounter - 1.
                if (smokin) {
                    if (tyreCounter > 0) {
                        ds.drawNumber1(Integer.toString(100), g, tyre[tyreCounter - 1].x + (tyreW / 2), scoreY, 0);
                        g.drawImage(tyreSmoke[smokeFrame], tyre[tyreCounter - 1].x, tyre[tyreCounter - 1].y + 22, Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.translate(WTX, WY);
                g.drawImage(imgScore2, 2, 3, Graphics.TOP | Graphics.LEFT);
                ds.drawNumber(Integer.toString(score), g, 2 + 4 + imgScore2.getWidth(), 15, 0);
                g.drawImage(imgLife, 260, 3, Graphics.TOP | Graphics.LEFT);
                // Lives shown are maxMiss - tyresMissed.
                ds.drawNumber(Integer.toString(maxMiss - tyresMissed), g, 260 + 3 + imgLife.getWidth(), 15, 0);
                home.paint(g);
                break;
            case GAME_PAUSED:
            case LEVEL_COMPLETE:
                if (menu.trackIndex == 0) {
                    g.setColor(0x33d4fb);
                } else if (menu.trackIndex == 1) {
                    g.setColor(0xddf2fd);
                } else {
                    g.setColor(0x727272);
                }
                g.translate(-WTX, -WY);
                // These modes lay out a 240-unit-wide panel centred at x 120.
                g.fillRect(0, -700, 240, 1000);
                g.drawImage(imgGameBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(imgPole, poleX, poleY, Graphics.TOP | Graphics.LEFT);
                g.translate(WTX, WY);

                for (int i = 0; i <= tyreCounter; i++) {
                    if (i != tyreCounter) {
                        g.translate(-WTX, -WY);
                        if (tyre[i].visible) {
                            g.drawImage(imgTyre, tyre[i].x, tyre[i].y, Graphics.TOP | Graphics.LEFT);
                        }
                        g.translate(WTX, WY);
                    }
                }
                g.drawImage(imgBox, 120 - (imgBox.getWidth() >> 1), 160 - (imgBox.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                if (menu.trackIndex == 2) {
                    g.drawImage(imgLevelComplete, 120 - (imgLevelComplete.getWidth() >> 1), 116, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(imgLevelComplete, 120 - (imgLevelComplete.getWidth() >> 1), 116, Graphics.TOP | Graphics.LEFT);
                }
                g.drawImage(imgScore2, (120 - (imgScore2.getWidth() >> 1)) + 2, 178, Graphics.HCENTER | Graphics.VCENTER);
                ds.drawString(Integer.toString(score), g, 32, 167, 1, 240, 1);

                ds.drawString("Press 5 To Continue", g, 0, 260, 1, 240, 1);
                break;
            case GAME_OVER:
                g.drawImage(imgGameBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(imgBox, 180 - (imgBox.getWidth() >> 1), 320 - (imgBox.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                g.drawImage(imgGameover, 180 - (imgGameover.getWidth() >> 1), 156, Graphics.TOP | Graphics.LEFT);
                g.drawImage(imgScore, 180 - (imgScore.getWidth() >> 1), 220, Graphics.TOP | Graphics.LEFT);
                // The score moves 8 units left per extra digit to stay centred: 175 for one digit,
                // 167 for two, 159 for three, and 151 for four or more.
                if (Integer.toString(score).length() == 1) {
                    ds.drawNumber1(Integer.toString(score), g, 175, 277, 0);
                } else if (Integer.toString(score).length() == 2) {
                    ds.drawNumber1(Integer.toString(score), g, 167, 277, 0);
                } else if (Integer.toString(score).length() == 3) {
                    ds.drawNumber1(Integer.toString(score), g, 159, 277, 0);
                } else {
                    ds.drawNumber1(Integer.toString(score), g, 151, 277, 0);
                }
                playAgain.paint(g);
                goMenu.paint(g);
                break;
            case TOUCH_TO_CONTINUE:
                g.drawImage(imgGameBg, 0, 6, Graphics.TOP | Graphics.LEFT);
                break;
        }
        g.setColor(0x000000);
    }

    /**
     * Maps raw codes 6 or 21 and 7 or 22 (compared by absolute value) to the soft keys, and the
     * numeric keys to themselves. Other keys are mapped by game action to a numeric code through a
     * recursive call, which the numeric branches end.
     */
    protected void keyPressed(int keyCode) {
        if (Math.abs(keyCode) == 6 || Math.abs(keyCode) == 21) {
            KEY = KEY_LEFT_SOFT;
        } else if (Math.abs(keyCode) == 7 || Math.abs(keyCode) == 22) {
            KEY = KEY_RIGHT_SOFT;
        } else if (keyCode == KEY_NUM2) {
            KEY = KEY_NUM2;
        } else if (keyCode == KEY_NUM4) {
            KEY = KEY_NUM4;
        } else if (keyCode == KEY_NUM5) {
            KEY = KEY_NUM5;
        } else if (keyCode == KEY_NUM6) {
            KEY = KEY_NUM6;
        } else if (keyCode == KEY_NUM8) {
            KEY = KEY_NUM8;
        } else if (keyCode == KEY_STAR) {
            KEY = KEY_STAR;
        } else if (keyCode == KEY_POUND) {
            KEY = KEY_POUND;
        } else {
            switch (getGameAction(keyCode)) {
                case UP:
                    keyPressed(KEY_NUM2);
                    break;
                case LEFT:
                    keyPressed(KEY_NUM4);
                    break;
                case RIGHT:
                    keyPressed(KEY_NUM6);
                    break;
                case DOWN:
                    keyPressed(KEY_NUM8);
                    break;
                // FIRE falls through into default, which only breaks.
                case FIRE:
                    keyPressed(KEY_NUM5);
                default:
                    break;

            }
        }
    }

    /**
     * Any release clears KEY, whichever key it was.
     */
    protected void keyReleased(int keyCode) {
        KEY = 0;
    }

    protected void keyRepeated(int keyCode) {
    }

    /**
     * In play, a press arms the drop through pressed and also tests the home button. In game over,
     * result starts false, so playAgain is always tested; a hit sets menuIndex to 1, and otherwise
     * goMenu is tested.
     */
    protected void pointerPressed(int x, int y) {
        boolean result = false;
        switch (GAME_MODE) {
            case MENU:
                menu.pointerPressed(x, y);
                break;
            case GAME_PLAY:
                pressed = true;
                result = home.isPressed(x, y);
                break;
            case GAME_OVER:
                if (!result) {
                    result = playAgain.isPressed(x, y);
                    if (!result) {
                        result = goMenu.isPressed(x, y);
                    } else {
                        menuIndex = 1;
                    }
                } else {
                    menuIndex = 0;
                }
                break;
        }
    }

    /**
     * Release handling: in play it either leaves for the menu or fires the armed drop; in the
     * other modes it advances or restarts.
     */
    protected void pointerReleased(int x, int y) {
        boolean result = false;
        switch (GAME_MODE) {
            case MENU:
                menu.pointerReleased(x, y);
                break;
            case GAME_PLAY:
                // A home release pauses to the menu, as hideNotify does.
                result = home.isReleased(x, y);
                if (result) {
                    lastMode = GAME_MODE;
                    menu.isContinue = true;
                    resetMode(MENU);
                } else {
                    // A drop needs a press that began in play, no tyre already in flight, more
                    // than 10 ticks since the canvas started, and a camera that has reached its
                    // target. The fall state is chosen before the swing empties, from the
                    // direction and dropFrame left at release.
                    if (pressed) {
                        if (!fired) {
                            if (counter2 > 10) {
                                if (WY <= WTY) {
                                    fired = true;
                                    tyre[tyreCounter].visible = true;
                                    switchTyreFallState();
                                    switchTyreState();
                                }
                            }
                        }
                    }
                }
                break;
            case LEVEL_COMPLETE:
                resetMode(LEVEL_BEGIN);
                break;
            case GAME_OVER:
                // Both outcomes restart the same way: initGame, then levelReset to level 0 in
                // LEVEL_BEGIN. counter > 35 ignores touches during the first 18 game-over ticks.
                if (playAgain.isReleased(x, y) && counter > 35) {
                    if (won) {
                        initGame();
                        levelReset();
                        resetMode(LEVEL_BEGIN);
                    } else {
                        initGame();
                        levelReset();
                        resetMode(LEVEL_BEGIN);
                    }
                }
                // Going to the menu drops the play graphics, so a later TOUCH_TO_CONTINUE reloads
                // them and builds a level.
                if (goMenu.isReleased(x, y) && counter > 35) {
                    clearImages();
                    menu.isContinue = false;
                    resetMode(MENU);

                }
                break;
            case LEVEL_BEGIN:
                resetTyreState(movingTL);
                resetTyreFallState(fallStrait);
                // run also switches LEVEL_BEGIN to GAME_PLAY on its own next tick.
                GAME_MODE = GAME_PLAY;
                break;
        }
        // pressed is cleared on every release, so each drop needs its own press.
        pressed = false;
    }

    /**
     * Drags are forwarded only while the menu is showing.
     */
    protected void pointerDragged(int x, int y) {
        switch (GAME_MODE) {
            case MENU:
                menu.pointerDragged(x, y);
                break;
        }
    }
}
