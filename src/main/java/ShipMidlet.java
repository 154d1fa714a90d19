import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It creates the game canvas once, makes it current, and passes the
 * canvas's vibrate requests on to the host.
 */
public class ShipMidlet extends MIDlet {

    DisplayableCanvas canvas;

    protected void startApp() {
        // The host calls startApp again after a pause, so the running game is kept.
        if (canvas == null) {
            canvas = new DisplayableCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    void vibrate() {
        Display.getDisplay(this).vibrate(200);
    }
}
