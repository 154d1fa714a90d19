import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text and numbers. No font images exist, so the text is drawn with system
 * fonts: style 0 (drawNumber, the HUD and the menu) is medium bold, and style 1 (drawNumber1, the
 * final score and the +100 popup) is the canvas's large bold font. y is the middle of the text.
 */
public class DrawString {

    Font fonts[] = {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE)
    };

    public void drawNumber(String number, Graphics g, int x, int y, int align) {
        drawString(number, g, x, y, align, 0, 0);
    }

    public void drawNumber1(String number, Graphics g, int x, int y, int align) {
        drawString(number, g, x, y, align, 0, 1);
    }

    /**
     * align 0 starts the text at x, and align 1 centres it in the width that starts at x.
     */
    public void drawString(String text, Graphics g, int x, int y, int align, int width, int style) {
        Font font = fonts[style];
        g.setFont(font);
        g.setColor(0x000000);
        if (align == 1) {
            x += (width - font.stringWidth(text)) >> 1;
        }
        g.drawString(text, x, y - (font.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
    }
}
