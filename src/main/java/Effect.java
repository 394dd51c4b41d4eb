// Stand-in for the match view's effect at the ball (its look is the renderer's): its value runs
// from minValue up to maxValue by a step each scene update, and it stops there.
public class Effect {
    boolean active = true;
    float value;
    float minValue;
    float maxValue;
    private float step;

    Effect(float x, float y, float z, float maxValue, float step, int frames, int color, int fadeColor, int flags, float originX, float originY) {
        this.maxValue = maxValue;
        this.step = step;
    }

    void update() {
        if (active) {
            value += step;
            if (value >= maxValue) {
                value = maxValue;
                active = false;
            }
        }
    }
}
