import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Touch button drawn from two images: the normal one, and the pressed one while a press rests on
 * it.
 */
public class Button {

    int x;
    int y;
    Image image;
    Image pressedImage;
    boolean pressed;

    public Button(int x, int y, String image, String pressedImage) throws IOException {
        this.x = x;
        this.y = y;
        this.image = Image.createImage(image);
        this.pressedImage = Image.createImage(pressedImage);
    }

    public void paint(Graphics g) {
        g.drawImage(pressed ? pressedImage : image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Says whether (px, py) is on the button, and shows it pressed when it is.
     */
    public boolean isPressed(int px, int py) {
        pressed = px >= x && px < x + image.getWidth() && py >= y && py < y + image.getHeight();
        return pressed;
    }

    /**
     * True when a press on the button is released on it. Either way the pressed look is cleared.
     */
    public boolean isReleased(int px, int py) {
        boolean released = pressed && isPressed(px, py);
        pressed = false;
        return released;
    }
}
