// A panel widget that slides in from a side of the panel (x 0-360, y 360-483) to its place and
// out again, adding what it covers to the region to repaint.
public class AnimatedBox {
    /**
     * Pixels moved on each axis per update: a box 100 pixels from its target arrives on the fifth
     * update (24, 48, 72, 96, then clamped to 100).
     */
    private static final float slideSpeed = 24.0f;

    float x;
    float y;
    float width;
    float height;
    boolean visible;
    boolean dirty;
    boolean finished;

    private float homeX;
    private float homeY;
    private float targetX;
    private float targetY;
    private boolean leaving;
    private DirtyRegion region;
    /**
     * Offset and size, from the box's position, of the rectangle that paint adds to the region. A
     * move adds the whole box instead.
     */
    private int dx;
    private int dy;
    private int dw;
    private int dh;

    AnimatedBox(float x, float y, float width, float height, DirtyRegion region, int dx, int dy, int dw, int dh) {
        this.x = homeX = targetX = x;
        this.y = homeY = targetY = y;
        this.width = width;
        this.height = height;
        this.region = region;
        this.dx = dx;
        this.dy = dy;
        this.dw = dw;
        this.dh = dh;
    }

    // Sides: 0 left, 1 right, 2 top, 3 bottom. A box still on screen slides back from where it
    // is.
    void show(int dir) {
        if (!visible) {
            x = outsideX(dir);
            y = outsideY(dir);
        }
        visible = true;
        finished = false;
        leaving = false;
        targetX = homeX;
        targetY = homeY;
    }

    void hide(int how, int dir) {
        // Only the target changes here. The box stays visible, update carries it out, and finished
        // is set when it arrives.
        leaving = true;
        targetX = outsideX(dir);
        targetY = outsideY(dir);
    }

    private float outsideX(int dir) {
        // Top and bottom keep homeX, so that slide is vertical. Left puts the right edge on x 0.
        return dir == 0 ? -width : dir == 1 ? 360.0f : homeX;
    }

    private float outsideY(int dir) {
        // Top puts the bottom edge on y 360, the panel's top.
        return dir == 2 ? 360.0f - height : dir == 3 ? 483.0f : homeY;
    }

    boolean update() {
        if (!visible || finished || (x == targetX && y == targetY)) {
            return false;
        }
        // The box's area is added both before and after the step, so the strip it leaves behind is
        // repainted too.
        addRect(0, 0, (int)width, (int)height);
        x = x < targetX ? Math.min(x + slideSpeed, targetX) : Math.max(x - slideSpeed, targetX);
        y = y < targetY ? Math.min(y + slideSpeed, targetY) : Math.max(y - slideSpeed, targetY);
        addRect(0, 0, (int)width, (int)height);
        // Reaching home after show leaves finished false. Only a completed leave sets it, and from
        // then on update returns false until show is called again.
        finished = leaving && x == targetX && y == targetY;
        return true;
    }

    boolean paint() {
        if (!dirty) {
            return false;
        }
        addRect(dx, dy, dw, dh);
        dirty = false;
        return true;
    }

    void invalidate() {
        dirty = true;
    }

    void release() {
        visible = false;
        finished = false;
    }

    private void addRect(int left, int top, int w, int h) {
        region.add((int)x + left, (int)y + top, (int)x + left + w, (int)y + top + h);
    }
}
