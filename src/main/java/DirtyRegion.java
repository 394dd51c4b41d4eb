/*
 * Grows one rectangle by union as add is called. clamp trims it to a bound, and applyClip sets it
 * as the Graphics clip, which is zero-sized while the region is empty.
 */
import javax.microedition.lcdui.Graphics;

// The bounding box of the screen parts to repaint; right and bottom exclusive.
public class DirtyRegion {
    private int x1;
    private int y1;
    private int x2;
    private int y2;

    void reset() {
        // Collapsing to zero size makes the next add take its rectangle whole.
        x2 = x1;
        y2 = y1;
    }

    private boolean isEmpty() {
        return x1 >= x2 || y1 >= y2;
    }

    void add(int ax1, int ay1, int ax2, int ay2) {
        if (isEmpty()) {
            x1 = ax1;
            y1 = ay1;
            x2 = ax2;
            y2 = ay2;
        } else {
            x1 = Math.min(x1, ax1);
            y1 = Math.min(y1, ay1);
            x2 = Math.max(x2, ax2);
            y2 = Math.max(y2, ay2);
        }
    }

    void clamp(int cx1, int cy1, int cx2, int cy2) {
        x1 = Math.max(x1, cx1);
        y1 = Math.max(y1, cy1);
        x2 = Math.min(x2, cx2);
        y2 = Math.min(y2, cy2);
    }

    void applyClip(Graphics g) {
        if (isEmpty()) {
            g.setClip(0, 0, 0, 0);
        } else {
            g.setClip(x1, y1, x2 - x1, y2 - y1);
        }
    }
}
