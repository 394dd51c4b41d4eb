/*
 * Creates the canvas on the first startApp only and shows it. Pausing or destroying stops its
 * frame loop by clearing running.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    private MainCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new MainCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp() {
        canvas.running = false;
    }

    protected void destroyApp(boolean unconditional) {
        canvas.running = false;
    }
}
