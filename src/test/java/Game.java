import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts ShipMidlet once per run through MicroEmulator's Headless host, and drives
 * the canvas it makes as the host and a player would.
 */
public class Game {

    static DisplayableCanvas canvas;
    static boolean splashShown;

    /**
     * Polls for a state that the game thread brings about, failing after ten seconds.
     */
    abstract static class Until {

        abstract boolean done();

        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out in mode " + canvas.GAME_MODE);
                }
                Thread.sleep(5);
            }
        }
    }

    static DisplayableCanvas start() throws InterruptedException {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "360", "640", "ShipMidlet"});
            new Until() {
                boolean done() {
                    return MIDletBridge.getCurrentMIDlet() != null && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null;
                }
            }.await();
            canvas = (DisplayableCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            splashShown = canvas.menu.MENU_MODE == 0;
            new Until() {
                boolean done() {
                    return canvas.menu.MENU_MODE == 1;
                }
            }.await();
        }
        return canvas;
    }

    static void waitMode(final int mode) throws InterruptedException {
        new Until() {
            boolean done() {
                return canvas.GAME_MODE == mode;
            }
        }.await();
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    // 0 Play or Continue, 1 Sound, 2 Track.
    static void tapMenu(int button) {
        tap(100, 270 + (button * 80));
    }

    static void play() throws InterruptedException {
        tapMenu(0);
        waitMode(canvas.GAME_PLAY);
    }

    /**
     * Runs the open game out of lives and waits until the score screen's buttons take taps.
     */
    static void gameOver() throws InterruptedException {
        canvas.tyresMissed = canvas.maxMiss;
        waitMode(canvas.GAME_OVER);
        new Until() {
            boolean done() {
                return canvas.counter > 35;
            }
        }.await();
    }

    /**
     * Ends any open game and takes the score screen's Menu button.
     */
    static void toMenu() throws InterruptedException {
        if (canvas.GAME_MODE == canvas.MENU && canvas.menu.isContinue) {
            play();
        }
        if (canvas.GAME_MODE != canvas.MENU) {
            gameOver();
            tap(180, 430);
            assertEquals(canvas.MENU, canvas.GAME_MODE);
        }
    }

    static void newGame() throws InterruptedException {
        toMenu();
        play();
    }

    // Ends the game loop the way startThread does; canvas.startThread() starts it again.
    static void stop() throws InterruptedException {
        Thread loop = canvas.t1;
        canvas.t1 = null;
        loop.join();
    }

    /**
     * Releases the swinging tyre where setFallPosition puts it for this direction and dropFrame,
     * and waits until it has landed or left the screen.
     */
    static void drop(int direction, int dropFrame) throws InterruptedException {
        new Until() {
            boolean done() {
                return canvas.WY <= canvas.WTY;
            }
        }.await();
        stop();
        canvas.direction = direction;
        canvas.dropFrame = dropFrame;
        tap(180, 300);
        canvas.startThread();
        new Until() {
            boolean done() {
                return !canvas.fired;
            }
        }.await();
    }

    /**
     * Stands n tyres at their resting slots at x, with the camera on the top one, as n landings
     * would leave them.
     */
    static void stack(int n, int x) throws InterruptedException {
        stop();
        canvas.tyreCounter = n;
        for (int i = 0; i < n; i++) {
            canvas.tyre[i].visible = true;
            canvas.tyre[i].x = canvas.tempX[i] = x;
            canvas.tyre[i].y = canvas.tempY[i] = 550 - (i * canvas.tyreH);
        }
        canvas.translateMap();
        canvas.WY = canvas.tyreTransY = canvas.WTY;
        canvas.tyre[n].y = canvas.tyY = canvas.WTY + 120;
        canvas.startThread();
    }
}
