/*
 * Checks the panel below the match view by driving a MainCanvas by hand. Each frame ticks the
 * clock and the scene, then paints into a 360x640 mutable image whose pixels the tests sample. The
 * class setup runs the whole MIDlet headlessly once, waits for frames, then stops that loop so it
 * no longer advances the shared Panel.frameCount. Each test then builds a fresh canvas, which
 * writes the Panel statics again and shares its image cache. Private GameScreen fields are read
 * through reflection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

// Runs the panel as the game joins it: each test builds the start's MainCanvas and draws its
// frames into a 360x640 image, then reads the pixels or the fields a job changes.
public class GameScreenTest {
    // Colours of the placeholder art and the view stand-in.
    private static final int PITCH = 0x2E7D32;
    private static final int BACKGROUND_49 = 0x8AA4BE;
    private static final int BACKGROUND_50 = 0x3F5F7F;
    private static final int HEADER_51 = 0xD8DEE6;
    private static final int BANNER_52 = 0x1E3A66;
    private static final int RADAR_30 = 0x3A9A48;

    /**
     * The frame count the headless run reached before it was stopped; the first test checks it.
     */
    private static int framesAtStart;

    private MainCanvas canvas;
    private GameScreen screen;
    private Match match;
    /**
     * Never cleared between frames, so it keeps whatever was last drawn. The mode 33 test relies
     * on this.
     */
    private Image image = Image.createImage(360, 640);

    // MicroEmulator loads the MIDlet as the start command does, without a window; its frame loop
    // is stopped once frames have run, and the tests drive their own canvases.
    @BeforeClass
    public static void startGame() throws InterruptedException {
        // The system class loader makes the MIDlet's classes the test's own, so Panel.frameCount
        // and Panel.canvas read below are the ones the running game sets.
        Headless.main(new String[] {"--resizableDevice", "360", "640", "--appclassloader", "system", "GameMIDlet"});
        // Waits at most 200 sleeps of 50 ms, about 10 seconds, for five frames.
        for (int i = 0; i < 200 && Panel.frameCount < 5; i++) {
            Thread.sleep(50);
        }
        framesAtStart = Panel.frameCount;
        // Panel.canvas is still the MIDlet's canvas here. The 200 ms sleep lets its current 50 ms
        // pause run out, so the loop has ended before any test ticks.
        Panel.canvas.running = false;
        Thread.sleep(200);
    }

    @Before
    public void build() {
        // Builds a new Match and GameScreen from the resources. repaintAll starts true, so the
        // first frame draws the whole panel.
        canvas = new MainCanvas();
        screen = canvas.screen;
        match = canvas.match;
        frames(1);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            // The same order as run, without repaint or sleep, so a test knows exactly how many
            // frames pass and that frameCount rises by one each.
            canvas.tick();
            canvas.paint(image.getGraphics());
        }
    }

    private int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha is dropped so pixels compare with 0xRRGGBB constants.
        return rgb[0] & 0xFFFFFF;
    }

    // How many pixels of the rectangle are not the given colour.
    private int differing(int x, int y, int width, int height, int color) {
        int count = 0;
        for (int i = x; i < x + width; i++) {
            for (int j = y; j < y + height; j++) {
                count += pixel(i, j) == color ? 0 : 1;
            }
        }
        return count;
    }

    private Object get(String name) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        // The fields read are private to GameScreen.
        field.setAccessible(true);
        return field.get(screen);
    }

    private AnimatedBox widget(int index) throws Exception {
        return ((AnimatedBox[]) get("widgets"))[index];
    }

    private static String text(byte[] bytes) {
        return Panel.decode(bytes);
    }

    @Test
    public void startRunsFramesAndShowsLayout3() {
        assertTrue(framesAtStart >= 5);
        // Rows above 360 are the scene's flat pitch; rows from 360 belong to the panel.
        assertEquals(PITCH, pixel(10, 100));
        assertEquals(BACKGROUND_50, pixel(10, 361));
        assertEquals(BACKGROUND_50, pixel(350, 502));
    }

    @Test
    public void panelBuildsHeaderRadarMarkersAndLampBars() throws Exception {
        screen.setLayout(0);
        // Twelve frames are enough for the layout's widgets to finish moving before pixels are
        // read.
        frames(12);
        assertEquals(0xE0A030, pixel(35, 362));
        assertEquals(HEADER_51, pixel(130, 382));
        assertEquals(BANNER_52, pixel(153, 384));
        // Any pixel other than the header colour in these boxes means text was drawn there.
        assertTrue(differing(57, 372, 40, 12, HEADER_51) > 0);
        assertTrue(differing(240, 372, 40, 12, HEADER_51) > 0);

        Player[] home = match.teams[0].players;
        Player[] away = match.teams[1].players;
        for (int i = 0; i < 11; i++) {
            home[i].posZ = 2008;
            away[i].posZ = -2008;
        }
        screen.setLayout(1);
        frames(12);
        // Home kit 200322: red once, red twice, and the average of blue, white, white and red
        // three times; the away side's away kit 755588 likewise.
        assertEquals(0xC55B6B, pixel(245, 422));
        assertEquals(0x5C6466, pixel(315, 422));
        int bar = pixel(150, 412);
        // The bar colour is sampled rather than fixed; the left block must then hold other pixels
        // as well.
        assertTrue(bar != BACKGROUND_49 && bar != 0x283C78);
        assertTrue(differing(8, 406, 60, 14, bar) > 0);
    }

    @Test
    public void layoutsSlideInFromTheTablesAndReleaseFinishedWidgets() throws Exception {
        screen.setLayout(0);
        // setLayout asks for a full repaint, and paint clears the flag once that frame is drawn.
        assertTrue(canvas.repaintAll);
        frames(1);
        assertEquals(BACKGROUND_49, pixel(10, 500));
        // Every layoutTable row brings the header in from the top or the bottom.
        assertEquals(30.0f, widget(2).x, 0.0f);
        assertTrue(widget(2).y != 360.0f);
        frames(10);
        // Eleven frames in, the header has reached y 360.
        assertEquals(360.0f, widget(2).y, 0.0f);
        assertEquals(35.0f, widget(0).x, 0.0f);

        screen.setLayout(2);
        frames(12);
        // After the leave finishes, the widgets of layout 0 are released and no longer visible.
        assertFalse(widget(2).visible || widget(0).visible || widget(1).visible);
        assertEquals(BACKGROUND_49, pixel(100, 370));
        assertTrue(Panel.images.containsKey(new Integer(47)));
        screen.setLayout(0);
        frames(12);
        assertFalse(widget(6).visible || widget(7).visible);
        // Going back to layout 0 releases widgets 6 and 7 and drops images 45 and 47 from the
        // cache.
        assertFalse(Panel.images.containsKey(new Integer(45)) || Panel.images.containsKey(new Integer(47)));

        screen.setLayout(3);
        assertTrue(canvas.repaintAll);
        frames(1);
        assertEquals(BACKGROUND_50, pixel(10, 500));
        // Layout 3 repaints everything and lets image 49 go from the cache.
        assertFalse(Panel.images.containsKey(new Integer(49)));
    }

    @Test
    public void goalsGoToTheCreditedTeamsListAndScore() throws Exception {
        // The minute goes into each scorer line, as in "Irving 23'".
        match.minute = 23;
        screen.appendMessage(match.teams[0].players[8], false);
        // An own goal by a home player goes to the away list and count, marked "(og)".
        screen.appendMessage(match.teams[0].players[2], true);
        assertEquals("Irving 23'", text(screen.messageBytes[0][0]));
        assertEquals("Carver 23' (og)", text(screen.messageBytes[1][0]));
        assertEquals("1", text(screen.nameBytes[0]));
        assertEquals("1", text(screen.nameBytes[1]));
        screen.setLayout(0);
        frames(12);
        assertTrue(differing(100, 390, 70, 11, BACKGROUND_49) > 0);
        assertTrue(differing(190, 390, 70, 11, BACKGROUND_49) > 0);
        // Each list holds one entry, so its second line stays empty.
        assertEquals(0, differing(100, 404, 70, 8, BACKGROUND_49));
    }

    @Test
    public void listsStopAtTenEntriesAndScrollWithPauses() throws Exception {
        for (int i = 0; i < 12; i++) {
            screen.appendMessage(match.teams[1].players[i % 11], false);
        }
        // Twelve goals keep only ten list entries, while the count still reads 12.
        assertEquals(10, screen.messageBytes[1].length);
        assertEquals("12", text(screen.nameBytes[1]));
        // The array is read once; later checks see the values GameScreen writes into it.
        int[] offsets = (int[]) get("scrollOffsets");
        screen.setLayout(0);
        // Ten lines of 11 in a box of 88 scroll 22 pixels, wait 150 frames, then come back.
        frames(30);
        assertEquals(22, offsets[1]);
        assertEquals(0, offsets[0]);
        frames(140);
        // At 170 frames the list is still waiting at the end of its scroll.
        assertEquals(22, offsets[1]);
        frames(20);
        // By 190 frames it has started back.
        assertTrue(offsets[1] < 22);
    }

    @Test
    public void radarPlacesMarkersAndBlinksTheBallSquare() throws Exception {
        screen.setLayout(1);
        frames(12);
        match.teams[0].players[0].posX = 1300;
        match.teams[0].players[0].posZ = -2100;
        // Brings frameCount to the next multiple of 16 for a known blink phase, e.g. 3 frames from
        // 13 to 16, or a full 16 from 32.
        frames(16 - Panel.frameCount % 16);
        // Centre 277 + 36 across and 419 + 25 down, marker centre 3 further.
        assertEquals(0xC55B6B, pixel(316, 447));
        assertEquals(0xFFFFFF, pixel(280, 422));
        // The ball square is lit on this phase and shows the radar colour again 8 frames later.
        assertEquals(0xC7DBD5, pixel(270, 409));
        frames(8);
        assertEquals(RADAR_30, pixel(270, 409));
    }

    @Test
    public void powerBarBouncesAndStops() throws Exception {
        screen.setLayout(2);
        frames(12);
        screen.setScrollRange(100.0f, 30.0f);
        frames(4);
        // The position runs to 100 in four frames and back to 0 in four more.
        assertEquals(100.0f, screen.scrollPos, 0.0f);
        frames(4);
        assertEquals(0.0f, screen.scrollPos, 0.0f);
        frames(1);
        screen.stopScroll();
        frames(5);
        // After stopScroll it comes to rest on the value given as the second argument.
        assertEquals(30.0f, screen.scrollPos, 0.0f);
        // 30 fills 35 pixels with the right half of image 47.
        assertEquals(0xE05030, pixel(178 + 34, 420));
        // The 36th pixel is past the fill and shows the empty track.
        assertEquals(0x505A68, pixel(178 + 35, 420));
    }

    @Test
    public void effectDrivesTheGaugeUntilItEnds() throws Exception {
        screen.setLayout(2);
        frames(12);
        screen.startEffect(0, 1.0f, 2.0f);
        Effect effect = screen.activeEffect;
        // The effect is added both to the scene and to its first layer.
        assertTrue(match.scene.objects.contains(effect) && match.scene.layer(0).objects.contains(effect));
        frames(15);
        // 15 updates of 16 out of 600 put the needle 14 pixels right.
        assertEquals(40.0f, screen.gaugePercent, 0.01f);
        assertEquals(0xF0C020, pixel(47 + 14, 414));
        // The pixel just left of the needle shows the gauge track.
        assertEquals(0x404858, pixel(47 + 13, 414));
        // The last value shown is the last one while active: 37 updates of 16.
        frames(30);
        assertEquals(592 * 100.0f / 600, screen.gaugePercent, 0.01f);
        assertEquals(0xF0C020, pixel(47 + 36, 414));
        screen.endEffect();
        assertNull(screen.activeEffect);
        // endEffect removes the effect from both lists and clears the field.
        assertFalse(match.scene.objects.contains(effect) || match.scene.layer(0).objects.contains(effect));
    }

    @Test
    public void playerValuesShowBesideTheIcons() throws Exception {
        screen.setPrimaryValue(match.teams[0].players[4]);
        screen.setSecondaryValue(match.teams[1].players[9]);
        // Each value reads as the shirt number, a space, then the name.
        assertEquals("5 Ellison", text(((byte[][]) get("valueBytes"))[0]));
        assertEquals("10 Upton", text(((byte[][]) get("valueBytes"))[1]));
        screen.setLayout(4);
        frames(12);
        assertEquals(0x30B040, pixel(60, 372));
        assertTrue(differing(82, 366, 20, 12, HEADER_51) > 0);
        assertTrue(differing(150, 366, 60, 12, HEADER_51) > 0);
        screen.setLayout(5);
        frames(12);
        // The icon in layout 4 is green and in layout 5 red.
        assertEquals(0xD03030, pixel(60, 372));
    }

    @Test
    public void speechShowsCentredAndLeavesTheBarWhenDone() throws Exception {
        screen.queueSpeech(Panel.encode("Kick off"), 0, 5);
        frames(1);
        int width = Panel.textFont.stringWidth(Panel.encode("Kick off"));
        // The text is centred on x 180 at row 486.
        assertTrue(differing(180 - width / 2, 486, width, 14, BACKGROUND_50) > 0);
        assertEquals(0, differing(3, 486, 170 - width / 2, 14, BACKGROUND_50));
        frames(79);
        assertTrue(differing(180 - width / 2, 486, width, 14, BACKGROUND_50) > 0);
        frames(1);
        // Eighty frames after it is queued the text still shows; on the 81st the bar is empty, and
        // a full repaint keeps it empty.
        assertEquals(0, differing(3, 486, 354, 14, BACKGROUND_50));
        canvas.repaintAll = true;
        frames(1);
        assertEquals(0, differing(3, 486, 354, 14, BACKGROUND_50));
    }

    @Test
    public void speechLevelsAndTheFifteenFrameWait() throws Exception {
        byte[] first = Panel.encode("first");
        screen.queueSpeech(first, 0, 10);
        screen.queueSpeech(Panel.encode("refused"), 0, 11);
        // Level 11 is refused while level 10 is showing.
        assertEquals(first, get("currentSpeech"));
        byte[] lower = Panel.encode("lower");
        screen.queueSpeech(lower, 0, 9);
        // Level 9 replaces it, so a lower number wins.
        assertEquals(lower, get("currentSpeech"));
        frames(90);
        // Ninety frames later nothing is queued.
        assertNull(get("currentSpeech"));

        screen.queueSpeech(first, 0, 30);
        frames(14);
        screen.queueSpeechIfReady(Panel.encode("early"));
        // Fourteen frames after the last speech a request is refused; at fifteen it is taken.
        assertEquals(first, get("currentSpeech"));
        frames(1);
        byte[] ready = Panel.encode("ready");
        screen.queueSpeechIfReady(ready);
        assertEquals(ready, get("currentSpeech"));
    }

    @Test
    public void barScriptsEndWhereTheyAim() throws Exception {
        byte[] text = Panel.encode("Corner");
        int width = Panel.textFont.stringWidth(text);
        screen.queueSpeechAt(new byte[][] {text, text}, new short[] {2, 5}, 5);
        int lastX = 0;
        // barCommand is read as a Number so the loop works whatever integer type the field has.
        // The 300 cap keeps a script that never moves on from hanging the test.
        for (int i = 0; i < 300 && ((Number) get("barCommand")).intValue() == 2; i++) {
            lastX = ((Integer) get("barX")).intValue();
            frames(1);
        }
        // Script 2 moves left until the text is past x 3.
        assertTrue(lastX + width < 3 && lastX + width >= 0);
        int lastY = 0;
        // Records each y until the script reaches command 0.
        for (int i = 0; i < 300 && ((Number) get("barCommand")).intValue() != 0; i++) {
            lastY = ((Integer) get("barY")).intValue();
            frames(1);
        }
        // Script 5's last slide (command 7) lands exactly on y 486 before the hold.
        assertEquals(486, lastY);
    }

    @Test
    public void bannerSlidesInStripsMeetsAtTheCentreAndLeaves() throws Exception {
        screen.setIcon(52, 3, 0);
        frames(4);
        // Image 52 is 56 wide: the copies start 224 either side of x 152 and move 28 a frame;
        // strips of 3 rows alternate from y 170.
        assertEquals(BANNER_52, pixel(45, 171));
        assertEquals(PITCH, pixel(45, 174));
        assertEquals(BANNER_52, pixel(270, 174));
        frames(4);
        assertEquals(BANNER_52, pixel(153, 171));
        assertEquals(BANNER_52, pixel(153, 174));
        assertEquals(PITCH, pixel(151, 174));
        frames(20);
        assertEquals(BANNER_52, pixel(153, 174));
        screen.restartPath();
        frames(8);
        assertEquals(0, differing(0, 170, 360, 20, PITCH));
        // The second restartPath lets the banner leave within eight frames and releases image 52.
        assertFalse(Panel.images.containsKey(new Integer(52)));
        screen.restartPath();
        // A further restartPath after the exit leaves no step running.
        assertEquals(-1, ((Short) get("stepType")).shortValue());
    }

    @Test
    public void clockShowsTheMinuteAndExtraText() {
        match.minute = 23;
        screen.showText = true;
        screen.extraText = Panel.encode("+2");
        frames(1);
        int minuteWidth = Panel.textFont.stringWidth(Panel.encode("23'"));
        // The minute is right-aligned to x 342 and nothing is drawn in the 17 columns to its
        // right.
        assertTrue(differing(342 - minuteWidth, 5, minuteWidth, 14, PITCH) > 0);
        assertEquals(0, differing(343, 0, 17, 30, PITCH));
        // The extra text sits left of the minute.
        assertTrue(differing(342 - minuteWidth - 20, 6, 13, 12, PITCH) > 0);
        screen.showText = false;
        frames(1);
        // With showText off the whole top right is pitch again.
        assertEquals(0, differing(250, 0, 110, 30, PITCH));
    }

    @Test
    public void shirtNumberStaysEightFramesAfterTheSelection() {
        match.control.selectedPlayer = match.teams[0].players[6];
        frames(3);
        assertTrue(differing(10, 308, 12, 15, PITCH) > 0);
        match.control.selectedPlayer = null;
        frames(7);
        assertTrue(differing(10, 308, 12, 15, PITCH) > 0);
        frames(1);
        // The number is still drawn seven frames after the selection is cleared and is gone on the
        // eighth.
        assertEquals(0, differing(0, 300, 40, 30, PITCH));
    }

    @Test
    public void mode33BuildsNothingAndOnlyRepaintsTheBackground() throws Exception {
        match.mode = 33;
        // A screen built in mode 33 creates no header image.
        screen = canvas.screen = new GameScreen(match, screen.buttonImages, null);
        assertNull(get("headerImage"));
        // A new Graphics draws in black, so this paints the panel band black.
        image.getGraphics().fillRect(0, 360, 360, 143);
        frames(1);
        // An ordinary frame leaves that black in place.
        assertEquals(0, pixel(10, 400));
        canvas.repaintAll = true;
        frames(1);
        // Only a full repaint redraws the background.
        assertEquals(0, differing(0, 360, 360, 143, BACKGROUND_50));
    }
}
