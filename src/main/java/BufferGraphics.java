/*
 * Composites ARGB pixels over an ImageBuffer by the source-over rule. fillRect blends the one
 * colour across a rectangle, and drawImage reads an Image through getRGB and blends each pixel.
 * Both go through blend, which drops pixels outside the buffer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws into an ImageBuffer, laying each pixel over the buffer by its alpha.
public class BufferGraphics {
    int color;
    private ImageBuffer buffer;

    BufferGraphics(ImageBuffer buffer) {
        this.buffer = buffer;
    }

    void fillRect(int x, int y, int width, int height) {
        for (int row = y; row < y + height; row++) {
            for (int col = x; col < x + width; col++) {
                blend(col, row, color);
            }
        }
    }

    void drawImage(Image img, int x, int y, int anchor) {
        int width = img.getWidth();
        int height = img.getHeight();
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            // A 56-wide image drawn with HCENTER at x 152 starts at x 124. The y value is always
            // the top edge.
            x -= width >> 1;
        }
        int[] rgb = new int[width * height];
        img.getRGB(rgb, 0, width, 0, 0, width, height);
        for (int i = 0; i < rgb.length; i++) {
            blend(x + i % width, y + i / width, rgb[i]);
        }
    }

    private void blend(int x, int y, int argb) {
        if (x < 0 || y < 0 || x >= buffer.width || y >= buffer.height) {
            return;
        }
        int i = y * buffer.width + x;
        int under = buffer.pixels[i];
        int alpha = argb >>> 24;
        // The share of the pixel below that shows through: alpha 128 over opaque 255 gives
        // 255*127/255 = 127, so outAlpha is 255.
        int underAlpha = (under >>> 24) * (255 - alpha) / 255;
        int outAlpha = alpha + underAlpha;
        // When both pixels are fully transparent the pixel is left as it is, and the division
        // below never sees zero.
        if (outAlpha == 0) {
            return;
        }
        int rgb = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            rgb |= ((argb >> shift & 0xFF) * alpha + (under >> shift & 0xFF) * underAlpha) / outAlpha << shift;
        }
        buffer.pixels[i] = outAlpha << 24 | rgb;
    }
}
