import javax.microedition.lcdui.Image;

// An ARGB pixel buffer for translucent composites, which a mutable MIDP Image cannot hold.
public class ImageBuffer {
    int width;
    int height;
    int[] pixels;

    static ImageBuffer create(int width, int height) {
        ImageBuffer buffer = new ImageBuffer();
        buffer.width = width;
        buffer.height = height;
        buffer.pixels = new int[width * height];
        return buffer;
    }

    BufferGraphics graphics() {
        return new BufferGraphics(this);
    }

    Image toImage() {
        return Image.createRGBImage(pixels, width, height, true);
    }
}
