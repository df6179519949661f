import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the small system font.
 */
public final class TextRenderer {

    public static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Draws text centred on x, its top at y.
    public static void draw(Graphics graphics, String text, int x, int y, int colour) {
        graphics.setFont(FONT);
        graphics.setColor(colour);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }
}
