import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The state and helpers that the game's screens share: the frame being drawn, the fonts, and the
// images and strings loaded from the resources.
public class Panel {
    static Graphics graphics;
    static int frameCount;
    static MainCanvas canvas;
    static GameFont textFont;
    static GameFont labelFont;
    static int headerHeight;
    static int buttonWidth;

    static byte[][][] imageData = readImageData();
    static boolean imageMode = true;

    static Hashtable images = new Hashtable();
    private static Random randomizer = new Random();

    static Image loadImage(int id) {
        Integer key = new Integer(id);
        Image image = (Image)images.get(key);
        if (image == null) {
            image = readImage("/img/" + id + ".png");
            images.put(key, image);
        }
        return image;
    }

    // Lets a cached image go; the next loadImage reads it again.
    static void releaseImage(int id) {
        images.remove(new Integer(id));
    }

    static void releaseImages(int a, int b) {
        releaseImage(a);
        releaseImage(b);
    }

    // Each icon set is one image holding its square icons side by side.
    static Image loadIcon(int set, int index) {
        Image icons = readImage("/img/icons" + set + ".png");
        int size = icons.getHeight();
        return Image.createImage(icons, index * size, 0, size, size, 0);
    }

    private static Image readImage(String name) {
        try {
            return Image.createImage(Panel.class.getResourceAsStream(name));
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e.toString());
        }
    }

    // Groups of raw images: a count of groups, then for each its count of images and for each
    // image its length and bytes.
    private static byte[][][] readImageData() {
        try {
            DataInputStream in = new DataInputStream(Panel.class.getResourceAsStream("/images.dat"));
            byte[][][] data = new byte[in.readByte()][][];
            for (int i = 0; i < data.length; i++) {
                data[i] = new byte[in.readByte()][];
                for (int j = 0; j < data[i].length; j++) {
                    in.readFully(data[i][j] = new byte[in.readShort()]);
                }
            }
            in.close();
            return data;
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    // Type 3 is indexed colour: width, height, the palette size n, n RGB triples (entry 0 is
    // transparent), then one palette index a pixel.
    static Image createImage(int type, byte[] data, boolean processAlpha) {
        int width = data[0] & 0xFF;
        int height = data[1] & 0xFF;
        int[] palette = new int[data[2] & 0xFF];
        for (int i = 1; i < palette.length; i++) {
            int p = 3 + i * 3;
            palette[i] = 0xFF000000 | (data[p] & 0xFF) << 16 | (data[p + 1] & 0xFF) << 8 | (data[p + 2] & 0xFF);
        }
        int[] rgb = new int[width * height];
        int start = 3 + palette.length * 3;
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = palette[data[start + i] & 0xFF];
        }
        return Image.createRGBImage(rgb, width, height, processAlpha);
    }

    // Reads a text resource, one element a line.
    static Vector readLines(String name) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            InputStream in = Panel.class.getResourceAsStream(name);
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char)c);
                }
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(name + ": " + e.toString());
        }
        lines.addElement(line.toString());
        return lines;
    }

    // The string table holds "id=text" lines.
    static byte[] stringBytes(int id) {
        Vector lines = readLines("/strings.txt");
        String key = id + "=";
        for (int i = 0; i < lines.size(); i++) {
            String line = (String)lines.elementAt(i);
            if (line.startsWith(key)) {
                return encode(line.substring(key.length()));
            }
        }
        return null;
    }

    // The fonts draw text as one byte a character (ISO-8859-1).
    static byte[] encode(String text) {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)text.charAt(i);
        }
        return bytes;
    }

    static String decode(byte[] bytes) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            text.append((char)(bytes[i] & 0xFF));
        }
        return text.toString();
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    static int random(int n) {
        return randomizer.nextInt(n);
    }

    static void resetClip(Graphics g) {
        g.setClip(0, 0, 360, 640);
    }

    // Channel-by-channel average of 0xRRGGBB colours.
    static int averageColor(int[] colors) {
        int color = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            int sum = 0;
            for (int i = 0; i < colors.length; i++) {
                sum += colors[i] >> shift & 0xFF;
            }
            color |= sum / colors.length << shift;
        }
        return color;
    }
}
