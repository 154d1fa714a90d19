import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen and main menu, run and painted by the canvas while it is in MENU mode. MENU_MODE
 * is 0 for the splash and 1 for the menu. The menu's buttons are Play (Continue while a game is
 * left open), Sound On/Off and Track 1/2/3.
 */
public class MainMenu {

    DisplayableCanvas canvas;
    DrawString ds;
    boolean isContinue;
    boolean onoffs = true;
    int trackIndex;
    int MENU_MODE;
    int splashCounter;
    Image imgSplash;
    Image imgBg;
    Button buttons[] = new Button[3];

    public MainMenu(DisplayableCanvas canvas, DrawString ds) {
        this.canvas = canvas;
        this.ds = ds;
        try {
            imgSplash = Image.createImage("/res/menu/splash.png");
            imgBg = Image.createImage("/res/menu/bg.png");
            for (int i = 0; i < 3; i++) {
                buttons[i] = new Button(74, 260 + (i * 80), "/res/menu/button0.png", "/res/menu/button1.png");
            }
        } catch (IOException e) {
        }
    }

    void resetSplash() {
        MENU_MODE = 0;
        splashCounter = 0;
    }

    void resetMainMenu() {
        for (int i = 0; i < 3; i++) {
            buttons[i].pressed = false;
        }
    }

    void run() {
        // The splash stays for 134 ticks, about two seconds at 15 ms a tick.
        if (MENU_MODE == 0) {
            splashCounter++;
            if (splashCounter > 133) {
                canvas.resetMode(canvas.MENU);
            }
        }
    }

    void paint(Graphics g) {
        if (MENU_MODE == 0) {
            g.drawImage(imgSplash, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(imgBg, 0, 0, Graphics.TOP | Graphics.LEFT);
            String labels[] = {isContinue ? "Continue" : "Play", onoffs ? "Sound On" : "Sound Off",
                "Track " + (trackIndex + 1)};
            for (int i = 0; i < 3; i++) {
                buttons[i].paint(g);
                ds.drawString(labels[i], g, buttons[i].x, buttons[i].y + 26, 1, 212, 0);
            }
        }
    }

    void pointerPressed(int x, int y) {
        if (MENU_MODE == 1) {
            for (int i = 0; i < 3; i++) {
                buttons[i].isPressed(x, y);
            }
        }
    }

    // The pressed look follows the finger.
    void pointerDragged(int x, int y) {
        pointerPressed(x, y);
    }

    void pointerReleased(int x, int y) {
        if (MENU_MODE == 1) {
            if (buttons[0].isReleased(x, y)) {
                // TOUCH_TO_CONTINUE loads and resets a new game when no game is loaded, and
                // resumes the open one otherwise.
                if (!isContinue) {
                    canvas.initGame();
                }
                canvas.resetMode(canvas.TOUCH_TO_CONTINUE);
            } else if (buttons[1].isReleased(x, y)) {
                onoffs = !onoffs;
            } else if (buttons[2].isReleased(x, y)) {
                trackIndex = (trackIndex + 1) % 3;
            }
        }
    }
}
