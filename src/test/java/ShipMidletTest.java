/*
 * Plays the game end to end through the canvas the Headless host made, using Game's taps, drops
 * and waits while the game loop runs as it would on a device. Every test shares the one started
 * midlet, so each begins with newGame or toMenu instead of assuming a fresh state. Sound is
 * checked through the lines SilentMixerProvider prints, vibration through a counting proxy around
 * MicroEmulator's Device, and the background through pixels painted into an offscreen image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * One test for each thing a player can do, through the ShipMidlet that the Headless host starts.
 */
public class ShipMidletTest {

    DisplayableCanvas canvas;

    @Before
    public void startGame() throws InterruptedException {
        // Only the first call starts the host; later tests get the same canvas in whatever mode
        // the last test left it.
        canvas = Game.start();
    }

    @Test
    public void startShowsTheSplashThenTheMenuFullScreen() {
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof ShipMidlet);
        assertEquals(360, canvas.getWidth());
        assertEquals(640, canvas.getHeight());
        assertTrue(canvas.t1.isAlive());
        // splashShown is recorded when start first sees the canvas, before it waits for the menu.
        assertTrue(Game.splashShown);
        assertEquals(1, canvas.menu.MENU_MODE);
    }

    @Test
    public void playStartsANewGame() throws InterruptedException {
        Game.newGame();
        // The second newGame must throw away this score, so Play after a finished game starts from
        // zero with five lives.
        canvas.score = 300;
        Game.newGame();
        assertEquals(0, canvas.score);
        assertEquals(5, canvas.maxMiss - canvas.tyresMissed);
        assertEquals(0, canvas.tyreCounter);
    }

    @Test
    public void aTapDropsTheSwingingTyre() throws InterruptedException {
        Game.newGame();
        // The centre slot puts the first tyre at x 95, resting at y 550, for a full 100.
        Game.drop(1, 0);
        assertEquals(1, canvas.tyreCounter);
        assertEquals(95, canvas.tyre[0].x);
        assertEquals(550, canvas.tempY[0]);
        assertEquals(100, canvas.score);
    }

    @Test
    public void soundButtonSwitchesLandingAndTipOffSounds() throws InterruptedException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Autoflush is on so that each clip line reaches the buffer as soon as it is printed.
        System.setOut(new PrintStream(out, true));
        try {
            // Two rounds, so that both settings are tried whichever one is current.
            for (int round = 0; round < 2; round++) {
                Game.toMenu();
                boolean on = canvas.menu.onoffs;
                Game.tapMenu(1);
                assertEquals(!on, canvas.menu.onoffs);
                Game.play();
                out.reset();
                Game.drop(1, 0);
                // After the tap the sound setting is !on, so a clip line is expected exactly when
                // sound is now on; the landing clip has 2205 frames and the tip-off clip 4410,
                // which tells them apart.
                assertEquals(!on, out.toString().indexOf("clip started, 2205 frames") >= 0);
                Game.drop(1, 2);
                assertEquals(!on, out.toString().indexOf("clip started, 4410 frames") >= 0);
            }
        } finally {
            System.setOut(console);
        }
    }

    @Test
    public void trackButtonPicksTheNextGamesBackgroundAndSky() throws InterruptedException, IOException {
        int skies[] = {0x25d0fb, 0xdff3fe, 0x727272};
        for (int i = 0; i < 3; i++) {
            Game.toMenu();
            int track = canvas.menu.trackIndex;
            Game.tapMenu(2);
            // The track wraps as the menu's does: 2 becomes 0.
            track = (track + 1) % 3;
            assertEquals(track, canvas.menu.trackIndex);
            Game.play();
            Image screen = Image.createImage(360, 640);
            canvas.paint(screen.getGraphics());
            // The sky colour at the top row depends on the track alone.
            assertEquals(skies[track], pixel(screen, 10, 2));
            // The test expects row 294 of the track's image at screen row 300, an offset of 6 at
            // the start of a game.
            assertEquals(pixel(Image.createImage("/res/bg" + track + ".jpg"), 10, 294), pixel(screen, 10, 300));
        }
    }

    int pixel(Image image, int x, int y) {
        int rgb[] = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB, and the mask drops the alpha so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void missesAndTipOffsVibrate() throws InterruptedException {
        final int vibrations[] = {0};
        final Device device = DeviceFactory.getDevice();
        // The proxy counts vibrate calls and forwards every call to the real device, so the
        // emulator behaves as before.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getName().equals("vibrate")) {
                    vibrations[0]++;
                }
                return method.invoke(device, args);
            }
        }));
        try {
            Game.newGame();
            // A landing does not vibrate; a miss at (1, 4) and a tip-off at (2, 2) each add one.
            Game.drop(1, 0);
            assertEquals(0, vibrations[0]);
            Game.drop(1, 4);
            assertEquals(1, vibrations[0]);
            Game.drop(2, 2);
            assertEquals(2, vibrations[0]);
        } finally {
            DeviceFactory.setDevice(device);
        }
    }

    @Test
    public void homeButtonLeavesForTheMenuAndContinueResumes() throws InterruptedException {
        Game.newGame();
        Game.drop(1, 0);
        // The home button sits 24 pixels in from the right edge and 25 up from the bottom.
        Game.tap(canvas.WIDTH - 24, canvas.HEIGHT - 25);
        assertLeftAndResumes();
    }

    @Test
    public void hidingTheCanvasDuringPlayActsAsHome() throws InterruptedException {
        Game.newGame();
        Game.drop(1, 0);
        canvas.hideNotify();
        assertLeftAndResumes();
    }

    /**
     * Continue must bring back the same score, the stacked tyre and all five lives.
     */
    void assertLeftAndResumes() throws InterruptedException {
        assertEquals(canvas.MENU, canvas.GAME_MODE);
        assertTrue(canvas.menu.isContinue);
        Game.play();
        assertEquals(100, canvas.score);
        assertEquals(1, canvas.tyreCounter);
        assertEquals(5, canvas.maxMiss - canvas.tyresMissed);
    }

    @Test
    public void lastLifeEndsTheGameWithPlayAgainAndMenu() throws InterruptedException {
        Game.newGame();
        canvas.score = 200;
        canvas.tyresMissed = canvas.maxMiss - 1;
        Game.drop(1, 4);
        Game.waitMode(canvas.GAME_OVER);
        assertTrue(canvas.lost);
        // On the last life a miss ends the game and takes 50 of the 200 points.
        assertEquals(150, canvas.score);
        Game.toMenu();
        // Going back to the menu after a loss drops the game background and offers Play instead of
        // Continue.
        assertNull(canvas.imgGameBg);
        assertFalse(canvas.menu.isContinue);
        Game.play();
        Game.gameOver();
        // (180, 360) is Play Again on the score screen, above Menu at (180, 430).
        Game.tap(180, 360);
        Game.waitMode(canvas.GAME_PLAY);
        assertEquals(0, canvas.score);
        assertEquals(5, canvas.maxMiss - canvas.tyresMissed);
    }

    @Test
    public void stackingMoreThan300TyresWins() throws InterruptedException {
        Game.newGame();
        // The tower stands at x 95, the slot where drop(1, 0) lands, so that landing makes 301
        // tyres.
        Game.stack(300, 95);
        Game.drop(1, 0);
        Game.waitMode(canvas.GAME_OVER);
        assertTrue(canvas.won);
    }

    @Test
    public void findAngleAndSqrtGiveTheirWorkedValues() {
        assertEquals(45, DisplayableCanvas.findAngle(0, 0, 10, 10));
        assertEquals(225, DisplayableCanvas.findAngle(0, 0, -10, -10));
        assertEquals(270, DisplayableCanvas.findAngle(0, 0, 0, -5));
        // atan(50 / 100) is about 26.6 degrees, which rounds to 27; just below the x axis, 2000
        // and -1 give 360, not 0.
        assertEquals(27, DisplayableCanvas.findAngle(0, 0, 100, 50));
        assertEquals(360, DisplayableCanvas.findAngle(0, 0, 2000, -1));
        assertEquals(3, DisplayableCanvas.sqrt(9));
        // sqrt rounds to the nearest whole number (13 gives 4, 3 gives 2, 2 gives 1) and gives 0
        // for a negative input.
        assertEquals(4, DisplayableCanvas.sqrt(13));
        assertEquals(2, DisplayableCanvas.sqrt(3));
        assertEquals(1, DisplayableCanvas.sqrt(2));
        assertEquals(0, DisplayableCanvas.sqrt(-4));
    }
}
