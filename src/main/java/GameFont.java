import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A system font that draws the byte text of Panel.encode. The style picks the colour; the shadow
// flag draws a one-pixel dark shadow first.
public class GameFont {
    private static final int[] styleColors = {0xFFFFFF, 0x102030};
    private static final int shadowColor = 0x000000;

    int spacing;
    private Font font;
    private int lineHeight;

    GameFont(int size, int lineHeight) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size);
        this.lineHeight = lineHeight;
    }

    int stringWidth(byte[] text) {
        return font.stringWidth(Panel.decode(text));
    }

    void draw(byte[] text, int x, int y, int anchor, boolean shadow, Graphics g) {
        drawStyled(text, x, y, anchor, shadow, g, 0);
    }

    // Graphics.drawString refuses VCENTER, so it becomes TOP half a line higher.
    void drawStyled(byte[] text, int x, int y, int anchor, boolean shadow, Graphics g, int style) {
        if (text == null) {
            return;
        }
        String s = Panel.decode(text);
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight >> 1;
            anchor ^= Graphics.VCENTER | Graphics.TOP;
        }
        g.setFont(font);
        if (shadow) {
            g.setColor(shadowColor);
            g.drawString(s, x + 1, y + 1, anchor);
        }
        g.setColor(styleColors[style]);
        g.drawString(s, x, y, anchor);
    }

    void drawLines(byte[][] lines, int x, int y, int anchor, boolean shadow, Graphics g, int style) {
        if (lines == null) {
            return;
        }
        for (int i = 0; i < lines.length; i++) {
            drawStyled(lines[i], x, y + i * (lineHeight + spacing), anchor, shadow, g, style);
        }
    }

    // Draws white text on black into a mutable Image and lays its brightness into the buffer
    // as the alpha of the text colour.
    void drawOnImage(byte[] text, int x, int y, int anchor, boolean shadow, BufferGraphics g, int style) {
        String s = Panel.decode(text);
        int width = font.stringWidth(s);
        int height = font.getHeight();
        Image mask = Image.createImage(width, height);
        Graphics mg = mask.getGraphics();
        mg.setColor(0);
        mg.fillRect(0, 0, width, height);
        mg.setColor(0xFFFFFF);
        mg.setFont(font);
        mg.drawString(s, 0, 0, Graphics.TOP | Graphics.LEFT);
        int[] rgb = new int[width * height];
        mask.getRGB(rgb, 0, width, 0, 0, width, height);
        for (int pass = shadow ? 0 : 1; pass <= 1; pass++) {
            int color = pass == 0 ? shadowColor : styleColors[style];
            int[] argb = new int[rgb.length];
            for (int i = 0; i < rgb.length; i++) {
                argb[i] = (rgb[i] & 0xFF) << 24 | color;
            }
            g.drawImage(Image.createRGBImage(argb, width, height, true), x + 1 - pass, y + 1 - pass, anchor);
        }
    }
}
