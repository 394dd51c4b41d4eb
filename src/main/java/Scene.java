import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Stand-in for the game's match view (its renderer is not part of this project): it keeps the
// effects added to it, updates them each frame, and paints the view band in one flat pitch
// colour.
public class Scene {
    static int viewY = 0;
    static int viewHeight = 360;

    Vector objects = new Vector();
    private Scene[] layers;

    Scene layer(int index) {
        if (layers == null) {
            layers = new Scene[]{new Scene()};
        }
        return layers[index];
    }

    void add(Effect effect) {
        objects.addElement(effect);
    }

    void remove(Effect effect) {
        objects.removeElement(effect);
    }

    void update() {
        for (int i = 0; i < objects.size(); i++) {
            ((Effect)objects.elementAt(i)).update();
        }
    }

    void paint(Graphics g) {
        g.setClip(0, viewY, 360, viewHeight);
        g.setColor(0x2E7D32);
        g.fillRect(0, viewY, 360, viewHeight);
    }
}
