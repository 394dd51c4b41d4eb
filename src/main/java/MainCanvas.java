import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game canvas: builds the match and the panel under it, and runs the frame loop.
public class MainCanvas extends Canvas implements Runnable {
    boolean repaintAll = true;
    boolean running;
    Match match;
    GameScreen screen;

    MainCanvas() {
        setFullScreenMode(true);
        Panel.canvas = this;
        Panel.textFont = new GameFont(Font.SIZE_MEDIUM, 14);
        Panel.labelFont = new GameFont(Font.SIZE_SMALL, 11);
        Image[] buttons = {Panel.loadIcon(1, 0), Panel.loadIcon(1, 1)};
        Panel.buttonWidth = buttons[0].getWidth();
        Panel.headerHeight = 5 + Panel.loadImage(51).getHeight();
        match = new Match();
        screen = new GameScreen(match, buttons, null);
    }

    void start() {
        running = true;
        new Thread(this).start();
    }

    // One frame of the match: the clock every timer counts in, then the scene's objects.
    void tick() {
        Panel.frameCount++;
        match.scene.update();
    }

    public void run() {
        while (running) {
            tick();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    protected void paint(Graphics g) {
        Panel.graphics = g;
        match.scene.paint(g);
        screen.draw(repaintAll);
        repaintAll = false;
    }
}
