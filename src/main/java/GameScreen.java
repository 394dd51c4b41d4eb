/*
 * Draws the lower strip of the match screen, from y 360 down to 503, and two overlays on the pitch
 * view. The strip holds ten AnimatedBox widgets: a score header, two goal-scorer lists, a radar
 * with player and ball markers, two team bars, a gauge, a sliding fill and two player boxes. The
 * overlays are an icon that runs a short motion script and a text bar that plays queued lines with
 * scripted motion. The constructor builds the images and widgets, and setLayout swaps which
 * widgets slide in or out. draw runs once per frame: it advances every animation, then repaints
 * only the rectangles gathered in clipGroup and speechBar. Speech requests pass through
 * queueSpeech or queueSpeechAt, then startSpeechQueue, playNextSpeech and playBarCommand; draw
 * calls playBarCommand again each time a motion finishes. In match mode 33 the constructor stops
 * early, and draw and startSpeechQueue skip all widget and bar work.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends Panel {
    private Match match;
    private Ball ball;
    private Team[] teams;
    private Scene scene;

    /**
     * Two images passed to the constructor: index 0 goes at the left end of the header and index 1
     * at its right end.
     */
    Image[] buttonImages;

    /**
     * While true, draw writes the match minute followed by an apostrophe at textX, textY, and
     * extraText to its left.
     */
    boolean showText;
    private int textX = 342;
    private int textY = 5;
    /**
     * Drawn so that it ends 7 pixels before the left end of the minute text; draw measures that
     * text's width each frame.
     */
    byte[] extraText;
    /**
     * Despite the name, updateNames fills these with each team's goal count as encoded text. The
     * header and the team bars both draw them.
     */
    byte[][] nameBytes = new byte[2][];

    /**
     * Indexed as [random row][new layout]; each entry gives, in order, the directions passed to
     * show for that layout's widgets. Layout 0 uses widgets 2, 0 and 1; layout 1 uses 3, 4 and 5;
     * layout 2 uses 6 and 7; layout 4 uses 8; layout 5 uses 9. Layout 3 has no widgets, so its
     * entry is null.
     */
    private static final int[][][] layoutTable = {
        {{2, 0, 1}, {3, 1, 0}, {0, 1}, null, {2}, {3}},
        {{3, 2, 2}, {1, 2, 3}, {3, 3}, null, {2}, {3}},
        {{2, 3, 3}, {1, 0, 0}, {3, 1}, null, {2}, {3}}
    };
    /**
     * Same shape as layoutTable, but its entries feed the hide calls for the layout being left.
     */
    private static final int[][][] choiceTable = {
        {{2, 0, 1}, {1, 2, 3}, {0, 1}, null, {3}, {2}},
        {{2, 3, 3}, {1, 0, 0}, {3, 3}, null, {3}, {2}}
    };
    // Each script is a sequence of step commands with their arguments, ended by -1.
    private static short[][] pathPresets = {
        {0, 28, 1, 50, 3, 36, -1},
        {3, 36, -1},
        {0, 28, 1, 10, 2, 64, 8, 1, 30, 3, 36, -1}
    };

    /**
     * Current command of the icon script. It starts at -1, and after the script's -1 terminator
     * runs it is -1 again, so draw's icon switch does nothing. Tracing preset 2: slide in at 28,
     * hold 10 frames, blink for 64 frames in 8-frame phases, hold 30, slide out at 36, then stop.
     */
    private short stepType;
    private short[] stepScript;
    /**
     * Read position in stepScript; nextStep moves it past each command and its arguments.
     */
    private int scriptPos;

    /**
     * Image id of the icon; nextStep releases this image when the script ends.
     */
    private int iconId;
    private int iconWidth;
    private int iconHeight;
    /**
     * Number of strips drawn from the left-moving copy while the icon slides; set by setIcon.
     */
    private int rowCount;
    private int rowSpacing;
    /**
     * Left x of the copy that moves right; slideEnd is the left x of the copy that moves left.
     */
    private int slideX;
    private int slideEnd;
    /**
     * Icon top, chosen so the icon sits vertically centred in the scene view.
     */
    private int baseY;
    private int slideSpeed;
    /**
     * Frame number at which a hold or blink command ends.
     */
    private int stepUntil;
    /**
     * Length of each blink phase, in frames.
     */
    private int stepInterval;
    /**
     * By index: 0 and 1 are the goal lists, 2 the header, 3 the radar, 4 and 5 the team bars, 6
     * the gauge, 7 the fill slider, 8 and 9 the player boxes. The constructor fills all ten unless
     * mode is 33.
     */
    private AnimatedBox[] widgets = new AnimatedBox[10];
    /**
     * Starts at layout 3, which shows no widget and uses background 50.
     */
    private int layoutIndex = 3;

    /**
     * Set when any widget reports a change this frame; draw clears it after repainting.
     */
    private boolean dirty;
    /**
     * Gathers the changed widget rectangles each frame; draw resets it before the widgets update.
     */
    private DirtyRegion clipGroup;
    /**
     * Image id of the strip background: 50 in layout 3, 49 in the other layouts.
     */
    private byte backgroundId;
    /**
     * One row per layout, listing the widgets that do not belong to it; draw releases any of these
     * whose box has finished. Row 0 omits 0 to 2, row 1 omits 3 to 5, row 2 omits 6 and 7, row 3
     * lists all ten, and rows 4 and 5 omit both 8 and 9.
     */
    private int[][] drawOrder;

    /**
     * Built once in the constructor: background, both button images, a name banner and both team
     * names, merged into one image.
     */
    private Image headerImage;
    private int headerHalfWidth;
    /**
     * Width of the name banner; it sets the inner area passed to the header's AnimatedBox.
     */
    private int headerTextWidth;
    Image[] sideImages;

    /**
     * One list per side, holding the encoded scorer labels in arrival order; messageBytes holds
     * the same entries as an array for drawLines.
     */
    private Vector[] messageLists;
    byte[][][] messageBytes;
    /**
     * A whole number of lines, lineStep times 11, so the list box never shows part of a row.
     */
    private int listHeight;
    private int lineStep;
    private int textWidth;
    /**
     * Side 0 is drawn from its box's right edge and side 1 from its left edge; draw computes the x
     * for each side to match.
     */
    private static int[] listAnchors = {24, 20};
    /**
     * Total text height per side; appendMessage adds 11 for each entry.
     */
    private int[] messageHeights;
    /**
     * Pixels each list is scrolled up; it runs from 0 to the text height minus listHeight.
     */
    private int[] scrollOffsets;
    /**
     * Frame before which a list stays paused at one end of its scroll.
     */
    private int[] scrollTimes;
    private boolean[] scrollReverse;

    /**
     * One recoloured marker per team, built from the same shared image data with each team's
     * blended kit colour.
     */
    private Image[] markerImages;
    private Image pointerImage;
    private Image radarImage;
    private int radarWidth;
    private int radarHeight;
    /**
     * Radar centre minus half the marker size, plus 0.5, so the int cast in draw rounds to the
     * nearest pixel for positive coordinates.
     */
    private float markerOffsetX;
    private float markerOffsetY;
    private float pointerOffsetX;
    private float pointerOffsetY;
    /**
     * Offsets that centre a 25 by 25 square on the ball pointer.
     */
    private float pointerRectX;
    private float pointerRectY;
    /**
     * Pixels per world unit on each radar axis.
     */
    private float radarScaleX;
    private float radarScaleY;
    private int radarX;
    private int radarY;

    /**
     * One 200 by 16 bar per team, with the team name drawn in its left part.
     */
    private Image[] lampImages;
    /**
     * Position of the fill slider; draw bounces it between 0 and scrollMax while scrolling is
     * true.
     */
    float scrollPos;
    /**
     * Gauge position from 0 to 100; draw maps it to an offset of up to 37 pixels.
     */
    float gaugePercent;
    private float scrollMax;
    private float scrollStep;
    private boolean scrolling;

    private Image[] iconImages;
    private int iconImageWidth;
    private int iconImageHeight;
    // The second icon is drawn turned half a turn.
    private static int[] iconTransforms = {Sprite.TRANS_NONE, Sprite.TRANS_ROT180};
    /**
     * Fixed captions for the two player boxes, taken from strings 97 and 96.
     */
    private byte[][] labelBytes;
    /**
     * Text in the form number, space, name, set by setPrimaryValue and setSecondaryValue.
     */
    private byte[][] valueBytes;

    // Bar scripts: a command followed by its arguments, ended by -1.
    private static short[][] speechTable = {
        {0, 80, -1},
        {0, 30, -1},
        {2, 3, -1},
        {2, 5, -1},
        {2, 7, -1},
        {9, 64, 8, 3, 3, 4, 3, 7, 3, 0, 30, -1}
    };

    /**
     * Set whenever the text bar needs repainting; draw paints the bar and clears it in the same
     * frame.
     */
    private boolean speechPending;
    /**
     * Gathers the bar rectangles to repaint; each moving frame adds the union of the old and new
     * bar positions.
     */
    private DirtyRegion speechBar;
    /**
     * Lines currently playing. singleQueue and singleScript are reused one-entry arrays for
     * queueSpeech.
     */
    private byte[][] speechQueue;
    private byte[][] singleQueue;
    /**
     * When null, draw paints only the background under the bar.
     */
    private byte[] currentSpeech;
    /**
     * One speechTable row index per line. Row 5 traced: blink centred for 65 frames in 8-frame
     * phases, drop from y 472 until past 500, rise from 514 until above 486, slide down from 474
     * to 486 in 4 frames, hold 31 frames, then the next line.
     */
    private short[] speechScripts;
    private int queueIndex;
    private short[] singleScript;
    /**
     * Priority of the lines playing; a lower value wins. Integer.MAX_VALUE means idle, so any
     * request is accepted.
     */
    private int playingLevel;
    /**
     * Current bar motion; -1 leaves draw's bar switch idle.
     */
    private short barCommand;
    /**
     * Frame when the last queue started; queueSpeechIfReady waits 15 frames after it.
     */
    private int lastSpeechTime;
    private short[] barScript;
    private int commandIndex;
    private int barX;
    private int barY;
    private int barWidth;
    /**
     * Pixels moved per frame; its sign gives the direction.
     */
    private int barStep;
    /**
     * End frame for the hold, blink and precomputed slide commands.
     */
    private int barEndTime;
    /**
     * Blink phase length, in frames, for command 9.
     */
    private int barPeriod;

    /**
     * draw shows the selected player's shirt number only while this is true.
     */
    boolean firstFrame;

    /**
     * Countdown of frames left to show the shirt number.
     */
    private int shirtNumberFrames;
    private int shirtNumber;
    Effect activeEffect;
    /**
     * One row per startEffect index; its two values become the fourth and fifth Effect arguments.
     */
    private static short[][] effectTable = {
        {600, 16},
        {500, 13},
        {430, 12},
        {600, 13}
    };

    /**
     * Uses the away kit when kitChoice is 1 and the home kit otherwise. It looks up six palette
     * slots, offset by 1, and passes averageColor a six-entry list: slot 0 once, slot 1 twice, and
     * the blend of slots 2 to 5 three times. The repeats give those colours more weight in the
     * result.
     */
    private static int kitColor(Team team, int[] palette) {
        int kit = team.info.homeKit;
        if (team.kitChoice == 1) {
            kit = team.info.awayKit;
        }
        int first = palette[TeamInfo.colorIndex(kit, 0) + 1];
        int second = palette[TeamInfo.colorIndex(kit, 1) + 1];
        int rest = averageColor(new int[]{
            palette[TeamInfo.colorIndex(kit, 2) + 1],
            palette[TeamInfo.colorIndex(kit, 3) + 1],
            palette[TeamInfo.colorIndex(kit, 4) + 1],
            palette[TeamInfo.colorIndex(kit, 5) + 1]
        });
        return averageColor(new int[]{first, second, second, rest, rest, rest});
    }

    /**
     * Mode 33 returns before any image, widget or speech state is built, so later code must check
     * the same mode before touching them.
     */
    public GameScreen(Match match, Image[] buttons, Image[] side) {
        this.clipGroup = new DirtyRegion();
        this.backgroundId = 50;
        this.drawOrder = new int[][]{
            {3, 4, 5, 6, 7, 8, 9},
            {0, 1, 2, 6, 7, 8, 9},
            {0, 1, 2, 3, 4, 5, 8, 9},
            {6, 7, 0, 1, 2, 3, 4, 5, 8, 9},
            {6, 7, 0, 1, 2, 3, 4, 5},
            {6, 7, 0, 1, 2, 3, 4, 5}
        };
        this.messageLists = new Vector[]{new Vector(), new Vector()};
        this.messageBytes = new byte[2][][];
        this.messageHeights = new int[2];
        this.scrollOffsets = new int[2];
        this.scrollTimes = new int[2];
        this.scrollReverse = new boolean[2];
        this.markerImages = new Image[2];
        this.lampImages = new Image[2];
        this.labelBytes = new byte[][]{stringBytes(97), stringBytes(96)};
        this.valueBytes = new byte[2][];
        this.speechBar = new DirtyRegion();
        this.singleQueue = new byte[1][];
        this.singleScript = new short[1];
        this.firstFrame = true;
        buttonImages = buttons;
        sideImages = side;
        this.match = match;
        scene = match.scene;
        ball = match.ball;
        teams = match.teams;
        stepType = -1;
        // playingLevel and barCommand keep their defaults in this mode; draw returns before the
        // bar code, and startSpeechQueue ignores all requests.
        if (match.mode == 33) {
            return;
        }
        Image headerBack = loadImage(51);
        int width = headerBack.getWidth();
        int height = headerBack.getHeight();
        headerHalfWidth = width >> 1;
        TeamInfo info0 = teams[0].info;
        TeamInfo info1 = teams[1].info;
        Image nameBanner = loadImage(52);
        headerTextWidth = nameBanner.getWidth();
        // The composite is as wide as the header background and headerHeight tall. The background
        // sits 5 pixels down, the buttons 3 pixels in from each end, and each team name 4 pixels
        // inside its button.
        ImageBuffer composite = ImageBuffer.create(width, headerHeight);
        BufferGraphics graphicsCtx = composite.graphics();
        graphicsCtx.drawImage(headerBack, 0, 5, 20);
        graphicsCtx.drawImage(buttonImages[0], 3, 0, 20);
        graphicsCtx.drawImage(buttonImages[1], width - 3, 0, 24);
        graphicsCtx.drawImage(nameBanner, headerHalfWidth, 5, 17);
        labelFont.drawOnImage(info0.name, 3 + buttonWidth + 4, 7, 20, false, graphicsCtx, 1);
        labelFont.drawOnImage(info1.name, width - 3 - buttonWidth - 4, 7, 24, false, graphicsCtx, 1);
        headerImage = composite.toImage();
        releaseImages(51, 52);
        // Centres the header horizontally in the 360-pixel width; the icon boxes use the same x.
        int headerX = (360 - width) >> 1;
        widgets[2] = new AnimatedBox(headerX, 360.0F, width, headerHeight, clipGroup, headerHalfWidth - (headerTextWidth >> 1), 6, headerTextWidth, 14);
        textWidth = 136;
        // The lists start 5 pixels below the header's height, measured from y 360. The space down
        // to 483 is cut into 11 equal lines and the remainder is split above and below. For height
        // 20: top 385, space 98, lineStep 8, listHeight 88, top moved to 390.
        float listTop = 360.0F + height + 5.0F;
        int totalHeight = (int)(483.0F - listTop);
        lineStep = totalHeight / 11;
        listHeight = lineStep * 11;
        listTop += (totalHeight - listHeight) >> 1;
        // Both lists are 136 wide: the left one ends at x 171 and the right one starts at 189,
        // leaving an 18-pixel gap around x 180.
        widgets[0] = new AnimatedBox(171 - textWidth, listTop, textWidth, listHeight, clipGroup, 0, 0, textWidth, listHeight);
        widgets[1] = new AnimatedBox(189.0F, listTop, textWidth, listHeight, clipGroup, 0, 0, textWidth, listHeight);
        pointerImage = loadImage(31);
        // Blended kit colours that are written into the marker image data below.
        int colorA = kitColor(teams[0], Player.palette);
        int colorB = kitColor(teams[1], Player.palette);
        byte[] markerData0 = new byte[imageData[6][0].length];
        byte[] markerData1 = new byte[markerData0.length];
        // markerData1 is copied from markerData0 before markerData0's bytes 6 to 8 change, so both
        // start from the unmodified shared data; imageData[6][0] itself is never written. Bytes 6,
        // 7 and 8 take bits 16-23, 8-15 and 0-7 of each team's blended colour.
        System.arraycopy(imageData[6][0], 0, markerData0, 0, markerData0.length);
        System.arraycopy(markerData0, 0, markerData1, 0, markerData0.length);
        markerData0[6] = (byte)(colorA >> 16);
        markerData0[7] = (byte)(colorA >> 8);
        markerData0[8] = (byte)colorA;
        markerData1[6] = (byte)(colorB >> 16);
        markerData1[7] = (byte)(colorB >> 8);
        markerData1[8] = (byte)colorB;
        markerImages[0] = createImage(3, markerData0, imageMode);
        markerImages[1] = createImage(3, markerData1, imageMode);
        radarImage = loadImage(30);
        radarWidth = radarImage.getWidth();
        radarHeight = radarImage.getHeight();
        float halfW = radarWidth / 2f;
        float halfH = radarHeight / 2f;
        // A world posZ of 4016 maps to half the radar width and a posX of 2516 to half its height;
        // draw places markers at centre minus posZ and plus posX.
        radarScaleX = halfW / 4016f;
        radarScaleY = halfH / 2516f;
        // The same offsets are used for both teams, because both markers come from one template
        // image.
        markerOffsetX = halfW - markerImages[0].getWidth() / 2f + 0.5f;
        markerOffsetY = halfH - markerImages[0].getHeight() / 2f + 0.5f;
        pointerOffsetX = halfW - pointerImage.getWidth() / 2f + 0.5f;
        pointerOffsetY = halfH - pointerImage.getHeight() / 2f + 0.5f;
        pointerRectX = halfW - 12.5f;
        pointerRectY = halfH - 12.5f;
        // The radar's right edge lands at x 350.
        radarX = 350 - radarWidth;
        // Centres the radar in the 123-pixel band from y 360 to 483, rounding up. Height 100 puts
        // it at y 372.
        radarY = 360 + ((123 - radarHeight + 1) >> 1);
        widgets[3] = new AnimatedBox(radarX, radarY, radarWidth, radarHeight, clipGroup, 0, 0, radarWidth, radarHeight);
        // The two team bars sit 18 pixels apart, at y 405 and 423, centred in the space left of
        // the radar. Each is a 162-wide block and a 36-wide block, with a 2-pixel gap between
        // them; draw puts the goal count near the right end of the 36-wide block.
        int yOff = 405;
        int[] barColors = {0x80283C78, 0x80000000};
        for (int i = 0; i <= 1; i++) {
            ImageBuffer composite2 = ImageBuffer.create(200, 16);
            BufferGraphics graphicsCtx2 = composite2.graphics();
            graphicsCtx2.color = barColors[i];
            graphicsCtx2.fillRect(0, 0, 162, 16);
            graphicsCtx2.fillRect(164, 0, 36, 16);
            textFont.drawOnImage(teams[i].info.name, 3, 1, 20, false, graphicsCtx2, 0);
            lampImages[i] = composite2.toImage();
            widgets[i + 4] = new AnimatedBox((radarX - 200) >> 1, yOff, 200.0F, 16.0F, clipGroup, 164, 1, 36, 14);
            yOff += 18;
        }
        // Needs widgets 2, 4 and 5, which it invalidates, so it must come after they are built.
        updateNames();
        widgets[6] = new AnimatedBox(47.0F, 396.0F, 51.0F, 51.0F, clipGroup, 0, 0, 51, 51);
        widgets[7] = new AnimatedBox(178.0F, 408.0F, 113.0F, 28.0F, clipGroup, 0, 0, 113, 28);
        iconImages = new Image[]{loadIcon(0, 0), loadIcon(0, 1)};
        iconImageWidth = iconImages[0].getWidth();
        iconImageHeight = iconImages[0].getHeight();
        // Box height is the taller of the icon and image 51, plus 2.
        int iconBoxH = Math.max(iconImageHeight, loadImage(51).getHeight()) + 2;
        // Both player boxes share one position; layouts 4 and 5 each show only one of them.
        for (int w = 8; w <= 9; w++) {
            widgets[w] = new AnimatedBox(headerX, 361.0F, width, iconBoxH, clipGroup, 0, 0, width, iconBoxH);
        }
        // Lets the first request of any level play, and keeps the bar switch in draw idle until
        // then.
        playingLevel = Integer.MAX_VALUE;
        barCommand = -1;
    }

    /**
     * Per frame, in order: the shirt number and minute text, the icon script, widget updates and
     * releases, scroll states, then a clipped repaint of the strip and finally the text bar. The
     * icon steps run even in mode 33, which then only repaints the background on redraw.
     */
    public final void draw(boolean redraw) {
        if (firstFrame) {
            Player selected;
            // A selection resets the countdown to 8 each frame, so the number stays up while a
            // player is selected and for 7 frames after.
            if ((selected = match.control.selectedPlayer) != null) {
                shirtNumber = match.control.squad.shirtNumbers[selected.index];
                shirtNumberFrames = 8;
            }
            if (shirtNumberFrames > 0) {
                Match.drawNumber(shirtNumber, 10, 308, GameScreen.graphics);
                shirtNumberFrames--;
            }
        }
        if (showText) {
            byte[] minuteText = encode(match.minute + "'");
            textFont.drawStyled(minuteText, textX, textY, 24, false, GameScreen.graphics, 0);
            if (extraText != null) {
                labelFont.drawStyled(extraText, textX - textFont.stringWidth(minuteText) - 7, textY + 1, 24, false, GameScreen.graphics, 0);
            }
        }

        // Commands 0 and 3 move the two copies in opposite directions by slideSpeed. Command 0
        // stops when they meet, which nextStep makes exact; command 3 stops once slideX passes
        // 360. Command 2 blinks by phase: with interval 8 and 64 frames, the icon shows at 64
        // remaining frames, hides for 63 to 56, shows for 55 to 48, and so on.
        switch (stepType) {
            case 0:
                slideX += slideSpeed;
                slideEnd -= slideSpeed;
                if (slideX == slideEnd) {
                    drawIcon();
                    nextStep();
                } else {
                    drawIconStrips();
                }
                break;
            case 1:
                drawIcon();
                if (stepUntil <= frameCount) {
                    nextStep();
                }
                break;
            case 2:
                int remaining;
                if ((remaining = stepUntil - frameCount) < 0) {
                    drawIcon();
                    nextStep();
                } else if ((remaining / stepInterval & 1) == 0) {
                    drawIcon();
                }
                break;
            case 3:
                slideX += slideSpeed;
                slideEnd -= slideSpeed;
                if (slideX > 360) {
                    nextStep();
                } else {
                    drawIconStrips();
                }
                break;
            default:
                break;
        }

        if (match.mode == 33) {
            if (redraw) {
                resetClip(GameScreen.graphics);
                GameScreen.graphics.drawImage(loadImage(backgroundId), 0, 360, 20);
            }
            return;
        }

        // Each update's result is ORed into dirty, so a change in any widget forces a repaint.
        clipGroup.reset();
        for (int idx = 0; idx < 10; idx++) {
            dirty |= widgets[idx].update();
        }

        int widgetIdx;
        int[] layoutOrder = drawOrder[layoutIndex];
        // drawOrder[layoutIndex] lists the widgets checked here; finished ones let their images go
        // before release().
        for (int k = layoutOrder.length - 1; k >= 0; k--) {
            if (widgets[widgetIdx = layoutOrder[k]].finished) {
                // Widget 6 draws images 45 and 46, widget 7 draws 47 and 48, and widgets 8 and 9
                // draw 51, so those images are freed along with the box.
                switch (widgetIdx) {
                    case 6:
                        releaseImages(45, 46);
                        break;
                    case 7:
                        releaseImages(47, 48);
                        break;
                    case 8:
                    case 9:
                        releaseImage(51);
                        break;
                    default:
                        break;
                }
                widgets[widgetIdx].release();
            }
        }

        // The header and the team bars only need painting when their boxes change; the lists,
        // radar, gauge and slider follow.
        dirty |= widgets[2].paint();
        for (int id = 4; id <= 5; id++) {
            dirty |= widgets[id].paint();
        }

        for (int msgIdx = 0; msgIdx <= 1; msgIdx++) {
            AnimatedBox box;
            if ((box = widgets[msgIdx]).visible) {
                // A list scrolls only when its text is taller than the box and its pause has
                // expired. It moves one pixel per frame, and at each end it pauses 150 frames and
                // reverses. With 14 entries (height 154) and listHeight 88, it travels between 0
                // and 66.
                if (messageHeights[msgIdx] > listHeight && frameCount > scrollTimes[msgIdx]) {
                    boolean reachedEdge = false;
                    if (scrollReverse[msgIdx]) {
                        if (scrollOffsets[msgIdx] > 0) {
                            scrollOffsets[msgIdx]--;
                            box.dirty = true;
                        } else {
                            reachedEdge = true;
                        }
                    } else if (scrollOffsets[msgIdx] < messageHeights[msgIdx] - listHeight) {
                        scrollOffsets[msgIdx]++;
                        box.dirty = true;
                    } else {
                        reachedEdge = true;
                    }
                    if (reachedEdge) {
                        scrollTimes[msgIdx] = frameCount + 150;
                        scrollReverse[msgIdx] = !scrollReverse[msgIdx];
                    }
                }
                dirty |= box.paint();
            }
        }

        AnimatedBox widget;
        if ((widget = widgets[3]).visible) {
            // Markers move every frame, so the radar repaints whenever visible.
            widget.dirty = true;
            dirty |= widget.paint();
        }

        widget = widgets[6];
        // Maps the effect's value to its place between minValue and maxValue as a percentage; for
        // example, value 50 in a range of 0 to 200 gives 25.
        if (activeEffect != null && activeEffect.active) {
            widget.dirty = true;
            gaugePercent = (activeEffect.value - activeEffect.minValue) * 100.0f / (activeEffect.maxValue - activeEffect.minValue);
        }
        dirty |= widget.paint();
        widget = widgets[7];
        // At either end the position is clamped and the step's sign flips, so the fill moves back
        // and forth.
        if (scrolling) {
            widget.dirty = true;
            scrollPos += scrollStep;
            if (scrollPos >= scrollMax) {
                scrollPos = scrollMax;
                scrollStep = -scrollStep;
            } else if (scrollPos <= 0.0f) {
                scrollPos = 0.0f;
                scrollStep = -scrollStep;
            }
        }
        dirty |= widget.paint();

        // Keeps the gathered rectangles inside the strip; a full redraw adds the whole strip
        // instead.
        clipGroup.clamp(0, 360, 360, 483);
        if (redraw) {
            clipGroup.add(0, 360, 360, 483);
        }
        // The background goes first, then the widgets in a fixed order: team bars, radar, lists,
        // header, gauge, slider, player boxes. Later widgets cover earlier ones where they
        // overlap.
        if (redraw || dirty) {
            clipGroup.applyClip(GameScreen.graphics);
            GameScreen.graphics.drawImage(loadImage(backgroundId), 0, 360, 20);

            for (int lampIdx = 0; lampIdx <= 1; lampIdx++) {
                AnimatedBox lampWidget;
                if ((lampWidget = widgets[lampIdx + 4]).visible) {
                    int lampX = (int)lampWidget.x;
                    int lampY = (int)lampWidget.y;
                    GameScreen.graphics.drawImage(lampImages[lampIdx], lampX, lampY, 20);
                    textFont.drawStyled(nameBytes[lampIdx], lampX + 200 - 3, lampY + 1, 24, true, GameScreen.graphics, 0);
                    clipGroup.applyClip(GameScreen.graphics);
                }
            }

            if ((widget = widgets[3]).visible) {
                int wx = (int)widget.x;
                int wy = (int)widget.y;
                // World posZ runs leftward and posX downward on the radar. The ball uses the same
                // mapping, and the 25-pixel square around it shows during alternate 8-frame
                // phases.
                GameScreen.graphics.clipRect(wx, wy, radarWidth, radarHeight);
                GameScreen.graphics.drawImage(radarImage, wx, wy, 20);
                float centerX = widget.x + markerOffsetX;
                float centerY = widget.y + markerOffsetY;
                for (int teamIdx = 0; teamIdx <= 1; teamIdx++) {
                    Team team;
                    Player[] teamPlayers = (team = teams[teamIdx]).players;
                    for (int m = team.playerCount - 1; m >= 0; m--) {
                        Player player = teamPlayers[m];
                        GameScreen.graphics.drawImage(markerImages[teamIdx], (int)(centerX - player.posZ * radarScaleX), (int)(centerY + player.posX * radarScaleY), 20);
                    }
                }
                float px = widget.x - ball.posZ * radarScaleX;
                float py = widget.y + ball.posX * radarScaleY;
                GameScreen.graphics.drawImage(pointerImage, (int)(px + pointerOffsetX), (int)(py + pointerOffsetY), 20);
                if ((frameCount / 8 & 1) == 0) {
                    GameScreen.graphics.setColor(0xFFC7DBD5);
                    GameScreen.graphics.drawRect((int)(px + pointerRectX), (int)(py + pointerRectY), 25, 25);
                }
            }

            for (int msgDraw = 0; msgDraw <= 1; msgDraw++) {
                AnimatedBox listBox;
                if ((listBox = widgets[msgDraw]).visible) {
                    int mx = (int)listBox.x;
                    int my = (int)listBox.y;
                    clipGroup.applyClip(GameScreen.graphics);
                    GameScreen.graphics.clipRect(mx, my, textWidth, listHeight);
                    // labelFont's spacing is set to 0 for the lists and restored right after, so
                    // other text drawn with labelFont is unaffected.
                    int savedSpacing = labelFont.spacing;
                    labelFont.spacing = 0;
                    // The x is the box's right edge for side 0 (width times 1) and its left edge
                    // for side 1 (width times 0). The y moves up by the scroll offset, and the
                    // clip hides rows outside the box.
                    labelFont.drawLines(messageBytes[msgDraw], mx + (int)listBox.width * (1 - msgDraw), my - scrollOffsets[msgDraw], listAnchors[msgDraw], true, GameScreen.graphics, 1);
                    labelFont.spacing = savedSpacing;
                }
            }

            if ((widget = widgets[2]).visible) {
                int hx = (int)widget.x;
                int hy = (int)widget.y;
                clipGroup.applyClip(GameScreen.graphics);
                GameScreen.graphics.drawImage(headerImage, hx, hy, 20);
                int scoreY = hy + 6;
                // Team 0's count ends 4 pixels left of the header centre and team 1's starts 5
                // pixels right of it.
                textFont.drawStyled(nameBytes[0], hx + headerHalfWidth - 4, scoreY, 24, true, GameScreen.graphics, 0);
                textFont.draw(nameBytes[1], hx + headerHalfWidth + 5, scoreY, 20, true, GameScreen.graphics);
            }

            AnimatedBox sliderWidget;
            if ((sliderWidget = widgets[6]).visible) {
                int sx = (int)sliderWidget.x;
                int sy = (int)sliderWidget.y;
                clipGroup.applyClip(GameScreen.graphics);
                GameScreen.graphics.drawImage(loadImage(45), sx, sy, 20);
                // Image 46 shifts by 0.37 pixels per percent, so 50 percent moves it 18 pixels
                // (18.5 truncated).
                GameScreen.graphics.drawImage(loadImage(46), sx + (int)(gaugePercent * 0.37f), sy + 18, 20);
            }

            if ((sliderWidget = widgets[7]).visible) {
                int sx = (int)sliderWidget.x;
                int sy = (int)sliderWidget.y;
                clipGroup.applyClip(GameScreen.graphics);
                GameScreen.graphics.drawImage(loadImage(48), sx + 5, sy + 19, 20);
                // The slider splits at fillW pixels: to the left it shows image 47 shifted 113
                // pixels left, to the right it shows the image unshifted. scrollPos 50 gives fillW
                // 56 (51.5 plus 0.5, truncated, plus 4).
                int fillW = (int)(scrollPos * 1.03f + 0.5f) + 4;
                GameScreen.graphics.clipRect(sx, sy, fillW, 28);
                GameScreen.graphics.drawImage(loadImage(47), sx - 113, sy, 20);
                clipGroup.applyClip(GameScreen.graphics);
                GameScreen.graphics.clipRect(sx + fillW, sy, 113 - fillW, 28);
                GameScreen.graphics.drawImage(loadImage(47), sx, sy, 20);
            }

            for (int iconIdx = 0; iconIdx <= 1; iconIdx++) {
                AnimatedBox iconWidget;
                if ((iconWidget = widgets[iconIdx + 8]).visible) {
                    int rx = (int)iconWidget.x;
                    // Everything in the player box is centred on the box's vertical middle. Box
                    // 9's icon is drawn through iconTransforms, and the value text is centred at
                    // the box's horizontal middle.
                    int ry = (int)(iconWidget.y + iconWidget.height / 2.0f);
                    clipGroup.applyClip(GameScreen.graphics);
                    GameScreen.graphics.drawImage(loadImage(51), rx, ry, 6);
                    GameScreen.graphics.drawRegion(iconImages[iconIdx], 0, 0, iconImageWidth, iconImageHeight, iconTransforms[iconIdx], rx + 21, ry, 6);
                    int infoY = ry - 2;
                    int infoX = rx + iconImageWidth + 34;
                    labelFont.drawStyled(labelBytes[iconIdx], infoX, infoY, 6, true, GameScreen.graphics, 1);
                    infoX = (int)(iconWidget.x + iconWidget.width / 2.0f);
                    labelFont.draw(valueBytes[iconIdx], infoX, infoY, 3, true, GameScreen.graphics);
                }
            }
            dirty = false;
        }

        // A pending bar change repaints the whole text line from x 3 to 357.
        if (speechPending) {
            speechBar.add(3, 486, 357, 500);
        }

        // Cases 1 to 4 move until the bar has left the line: past x 357, its right end before x 3,
        // its top below y 500, or its bottom above y 486. Cases 5 to 8 stop at the end frame set
        // by playBarCommand. Each moving frame adds the union of the old and new bar positions
        // once, guarded by speechPending.
        switch (barCommand) {
            case 0:
                if (frameCount >= barEndTime) {
                    playBarCommand();
                }
                break;
            case 1:
                if (barX > 357) {
                    playBarCommand();
                } else {
                    int oldX = barX;
                    barX += barStep;
                    if (!speechPending) {
                        speechBar.add(oldX, barY, barX + barWidth, barY + 14);
                        speechPending = true;
                    }
                }
                break;
            case 2:
                if (barX + barWidth < 3) {
                    playBarCommand();
                } else {
                    int oldX = barX;
                    barX += barStep;
                    if (!speechPending) {
                        speechBar.add(barX, barY, oldX + barWidth, barY + 14);
                        speechPending = true;
                    }
                }
                break;
            case 3:
                if (barY > 500) {
                    playBarCommand();
                } else {
                    int oldY = barY;
                    barY += barStep;
                    if (!speechPending) {
                        speechBar.add(barX, oldY, barX + barWidth, barY + 14);
                        speechPending = true;
                    }
                }
                break;
            case 4:
                if (barY + 14 < 486) {
                    playBarCommand();
                } else {
                    int oldY = barY;
                    barY += barStep;
                    if (!speechPending) {
                        speechBar.add(barX, barY, barX + barWidth, oldY + 14);
                        speechPending = true;
                    }
                }
                break;
            case 5:
                if (frameCount > barEndTime) {
                    playBarCommand();
                } else {
                    int oldX = barX;
                    barX += barStep;
                    if (!speechPending) {
                        speechBar.add(barX, barY, oldX + barWidth, barY + 14);
                        speechPending = true;
                    }
                }
                break;
            case 6:
                if (frameCount > barEndTime) {
                    playBarCommand();
                } else {
                    int oldX = barX;
                    barX += barStep;
                    if (!speechPending) {
                        speechBar.add(oldX, barY, barX + barWidth, barY + 14);
                        speechPending = true;
                    }
                }
                break;
            case 7:
                if (frameCount > barEndTime) {
                    playBarCommand();
                } else {
                    int oldY = barY;
                    barY += barStep;
                    if (!speechPending) {
                        speechBar.add(barX, oldY, barX + barWidth, barY + 14);
                        speechPending = true;
                    }
                }
                break;
            case 8:
                if (frameCount > barEndTime) {
                    playBarCommand();
                } else {
                    int oldY = barY;
                    barY += barStep;
                    if (!speechPending) {
                        speechBar.add(barX, barY, barX + barWidth, oldY + 14);
                        speechPending = true;
                    }
                }
                break;
            case 9:
                // The bar only needs repainting when framesLeft is a multiple of barPeriod, since
                // that is when the blink phase flips.
                int framesLeft = barEndTime - frameCount;
                if (framesLeft <= 0) {
                    playBarCommand();
                } else if (framesLeft % barPeriod == 0 && !speechPending) {
                    speechBar.add(barX, barY, barX + barWidth, barY + 14);
                    speechPending = true;
                }
                break;
            default:
                break;
        }

        // A full redraw covers the band from 483 to 503; otherwise the gathered area is kept
        // inside it.
        if (redraw) {
            speechBar.add(0, 483, 360, 503);
        } else if (speechPending) {
            speechBar.clamp(0, 483, 360, 503);
        }

        if (redraw || speechPending) {
            speechBar.applyClip(GameScreen.graphics);
            GameScreen.graphics.drawImage(loadImage(backgroundId), 0, 360, 20);
            // During command 9 the text shows only in even phases of barPeriod. The text is
            // clipped to the line from x 3 to 357 and y 486 to 500, so a bar entering or leaving
            // is cut at those edges.
            if ((barCommand != 9 || ((barEndTime - frameCount) / barPeriod & 1) == 0) && currentSpeech != null) {
                GameScreen.graphics.clipRect(3, 486, 354, 14);
                textFont.drawStyled(currentSpeech, barX, barY, 20, true, GameScreen.graphics, 0);
            }
            speechPending = false;
        }
    }

    /**
     * baseY centres the icon in the scene view. rowSpacing is iconHeight divided by twice count,
     * rounded to nearest: height 40 with count 3 gives 43 / 6 = 7. The chosen preset starts at
     * once, because nextStep runs its first command.
     */
    public final void setIcon(int id, int count, int scriptIndex) {
        iconId = id;
        Image img = loadImage(iconId);
        iconWidth = img.getWidth();
        iconHeight = img.getHeight();
        baseY = Scene.viewY + ((Scene.viewHeight - iconHeight) >> 1);
        rowCount = count;
        rowSpacing = (iconHeight + count) / (count + count);
        stepScript = pathPresets[scriptIndex];
        scriptPos = 0;
        nextStep();
    }

    /**
     * Switches to preset 1, a slide out at 36, unless the icon is idle (-1) or already sliding out
     * (3).
     */
    public final void restartPath() {
        if (stepType != -1 && stepType != 3) {
            stepScript = pathPresets[1];
            scriptPos = 0;
            nextStep();
        }
    }

    /**
     * Clears any strip clip left by drawIconStrips, so the whole icon shows.
     */
    private void drawIcon() {
        resetClip(GameScreen.graphics);
        GameScreen.graphics.drawImage(loadImage(iconId), slideX, baseY, 20);
    }

    // Draws the icon in interleaved strips, alternating between the two sliding copies.
    private void drawIconStrips() {
        Image img = loadImage(iconId);
        int y = baseY;
        int rowHeight = rowSpacing + rowSpacing;
        for (int i = 0; i < rowCount; i++) {
            GameScreen.graphics.setClip(0, y, 360, rowSpacing);
            GameScreen.graphics.drawImage(img, slideX, baseY, 20);
            y += rowHeight;
        }
        y = baseY + rowSpacing;
        for (int i = rowCount - 1; i > 0; i--) {
            GameScreen.graphics.setClip(0, y, 360, rowSpacing);
            GameScreen.graphics.drawImage(img, slideEnd, baseY, 20);
            y += rowHeight;
        }
        GameScreen.graphics.setClip(0, y, 360, 503 - y);
        GameScreen.graphics.drawImage(img, slideEnd, baseY, 20);
    }

    /**
     * Command 0 rounds the travel up to a multiple of the speed, so the copies land exactly on the
     * centre. With icon width 100 and speed 28: centre 130, travel 252, slideX starts at -122 and
     * slideEnd at 382, and they meet after 9 frames. Any other value, such as the -1 terminator,
     * ends the script and frees the icon image.
     */
    private void nextStep() {
        stepType = stepScript[scriptPos++];
        switch (stepType) {
            case 0:
                slideSpeed = stepScript[scriptPos++];
                int centerX = (360 - iconWidth) >> 1;
                int travel = (centerX + iconWidth + slideSpeed - 1) / slideSpeed * slideSpeed;
                slideX = centerX - travel;
                slideEnd = centerX + travel;
                break;
            case 1:
                stepUntil = frameCount + stepScript[scriptPos++];
                break;
            case 2:
                stepUntil = frameCount + stepScript[scriptPos++];
                stepInterval = stepScript[scriptPos++];
                break;
            case 3:
                slideSpeed = stepScript[scriptPos++];
                break;
            default:
                releaseImage(iconId);
                stepScript = null;
                System.gc();
                break;
        }
    }

    /**
     * Builds the name, a space, the minute and an apostrophe; string 34 follows for an own goal.
     * Minute 37 gives the name followed by " 37'".
     */
    public static byte[] buildLabel(PlayerInfo info, int minute, boolean ownGoal) {
        StringBuffer sb = new StringBuffer();
        sb.append(decode(info.name));
        sb.append(" ").append(minute);
        sb.append("'");
        if (ownGoal) {
            sb.append(decode(stringBytes(34)));
        }
        return encode(sb.toString());
    }

    /**
     * Entries are added only while the credited team has fewer than 10 goals, so a list stops
     * growing at 10 entries (height 110). The goal count still goes up on every call, and
     * updateNames then refreshes the score text.
     */
    public final void appendMessage(Player scorer, boolean ownGoal) {
        int side = scorer.team.side;
        Team team = scorer.team;
        // An own goal is credited to the other team and its entry goes in that team's list.
        if (ownGoal) {
            side ^= 1;
            team = team.opponent;
        }
        if (team.stats.goals < 10) {
            byte[] encoded = buildLabel(scorer.info, match.minute, ownGoal);
            messageLists[side].addElement(encoded);
            messageBytes[side] = new byte[messageLists[side].size()][];
            messageLists[side].copyInto(messageBytes[side]);
            // Each entry adds 11 to the text height that draw compares with listHeight to decide
            // whether the list scrolls.
            messageHeights[side] += 11;
            widgets[side].invalidate();
        }
        team.stats.goals++;
        updateNames();
    }

    /**
     * Restarts the fill from 0; stopScroll freezes it wherever it is.
     */
    public final void setScrollRange(float target, float speed) {
        scrollPos = 0.0f;
        scrollMax = target;
        scrollStep = speed;
        scrolling = true;
    }

    public final void stopScroll() {
        scrolling = false;
    }

    public final void setPrimaryValue(Player player) {
        // The player number and a space are encoded, then joined with the player's name bytes.
        valueBytes[0] = concat(encode(player.info.number + " "), player.info.name);
    }

    public final void setSecondaryValue(Player player) {
        valueBytes[1] = concat(encode(player.info.number + " "), player.info.name);
    }

    public final void updateNames() {
        // Invalidating widgets 2, 4 and 5 makes the header and both team bars repaint the new
        // counts.
        nameBytes[0] = encode(String.valueOf(teams[0].stats.goals));
        nameBytes[1] = encode(String.valueOf(teams[1].stats.goals));
        widgets[2].invalidate();
        widgets[4].invalidate();
        widgets[5].invalidate();
    }

    /**
     * script is a speechTable row, and level is the priority checked against playingLevel.
     */
    public final void queueSpeech(byte[] speech, int script, int level) {
        // Lower levels win: a request is taken only if its level is at or below the one playing.
        // singleQueue is reused, so each call overwrites the previous entry.
        if (playingLevel >= level) {
            playingLevel = level;
            singleQueue[0] = speech;
            singleScript[0] = (short)script;
            startSpeechQueue(singleQueue, singleScript);
        }
    }

    public final void queueSpeechAt(byte[][] speeches, short[] scripts, int level) {
        // scripts holds one speechTable index per entry.
        if (playingLevel >= level) {
            playingLevel = level;
            startSpeechQueue(speeches, scripts);
        }
    }

    public final void queueSpeechIfReady(byte[] speech) {
        // Plays a centred line held for 31 frames (row 1) at level 20, but only if at least 15
        // frames have passed since the last queue started.
        if (frameCount >= lastSpeechTime + 15) {
            queueSpeech(speech, 1, 20);
        }
    }

    private void startSpeechQueue(byte[][] speeches, short[] scripts) {
        // In mode 33 the request is dropped, because the bar state was never set up.
        if (match.mode != 33) {
            speechQueue = speeches;
            speechScripts = scripts;
            queueIndex = 0;
            playNextSpeech();
            lastSpeechTime = frameCount;
        }
    }

    /**
     * playBarCommand falls back to this method on each script's -1. Once all lines have played,
     * everything is cleared and playingLevel returns to Integer.MAX_VALUE, so the next request of
     * any level plays.
     */
    private void playNextSpeech() {
        if (queueIndex < speechQueue.length) {
            currentSpeech = speechQueue[queueIndex];
            barWidth = textFont.stringWidth(currentSpeech);
            barScript = speechTable[speechScripts[queueIndex++]];
            commandIndex = 0;
            playBarCommand();
        } else {
            speechQueue = null;
            speechScripts = null;
            currentSpeech = null;
            barScript = null;
            playingLevel = Integer.MAX_VALUE;
        }
    }

    /**
     * Each command sets its start position and step from the next script values. Command 5 with
     * width 100 and step 4 starts at x 354 and reaches 130 after 56 frames. Command 6 with the
     * same numbers starts at -94 and moves right to 130. Command 7 with step 3 starts at y 474 and
     * reaches 486 in 4 frames.
     */
    private void playBarCommand() {
        barCommand = barScript[commandIndex++];
        switch (barCommand) {
            case 0:
                barX = (360 - barWidth) >> 1;
                barY = 486;
                barEndTime = frameCount + barScript[commandIndex++] + 1;
                break;
            case 1:
                barX = 3 - barWidth;
                barY = 486;
                barStep = barScript[commandIndex++];
                break;
            case 2:
                barX = 357;
                barY = 486;
                barStep = -barScript[commandIndex++];
                break;
            case 3:
                barX = (360 - barWidth) >> 1;
                barY = 472;
                barStep = barScript[commandIndex++];
                break;
            case 4:
                barX = (360 - barWidth) >> 1;
                barY = 514;
                barStep = -barScript[commandIndex++];
                break;
            case 5:
                barX = (360 - barWidth) >> 1;
                barY = 486;
                barStep = -barScript[commandIndex++];
                barEndTime = (357 - barX) / (-barStep);
                barX -= barStep * barEndTime;
                barEndTime += frameCount;
                break;
            case 6:
                barX = (360 - barWidth) >> 1;
                barY = 486;
                barStep = barScript[commandIndex++];
                barEndTime = (3 - barWidth - barX) / (-barStep);
                barX -= barStep * barEndTime;
                barEndTime += frameCount;
                break;
            case 7:
                barX = (360 - barWidth) >> 1;
                barY = 486;
                barStep = barScript[commandIndex++];
                barEndTime = (472 - barY) / (-barStep);
                barY -= barStep * barEndTime;
                barEndTime += frameCount;
                break;
            case 8:
                barX = (360 - barWidth) >> 1;
                barY = 486;
                barStep = -barScript[commandIndex++];
                barEndTime = (500 - barY) / (-barStep);
                barY -= barStep * barEndTime;
                barEndTime += frameCount;
                break;
            case 9:
                barX = (360 - barWidth) >> 1;
                barY = 486;
                barEndTime = frameCount + barScript[commandIndex++] + 1;
                barPeriod = barScript[commandIndex++];
                break;
            default:
                playNextSpeech();
                break;
        }
        // Makes draw repaint the bar at its new start position on the next frame.
        speechPending = true;
    }

    /**
     * Hides the old layout's widgets and shows the new layout's, taking directions from randomly
     * chosen rows of choiceTable and layoutTable. Leaving layout 3 swaps background 50 for 49, and
     * entering it swaps them back; both set canvas.repaintAll. layoutIndex changes last, and draw
     * then uses the new drawOrder row to release the hidden widgets once they finish.
     */
    public final void setLayout(int newLayout) {
        if (layoutIndex != newLayout) {
            int oldLayout = layoutIndex;
            int[] directions = choiceTable[random(choiceTable.length)][oldLayout];
            switch (oldLayout) {
                case 0:
                    widgets[2].hide(1, directions[0]);
                    widgets[0].hide(1, directions[1]);
                    widgets[1].hide(1, directions[2]);
                    break;
                case 1:
                    widgets[3].hide(1, directions[0]);
                    widgets[4].hide(1, directions[1]);
                    widgets[5].hide(1, directions[2]);
                    break;
                case 2:
                    widgets[6].hide(1, directions[0]);
                    widgets[7].hide(1, directions[1]);
                    break;
                case 3:
                    releaseImage(50);
                    backgroundId = 49;
                    loadImage(backgroundId);
                    System.gc();
                    canvas.repaintAll = true;
                    break;
                case 4:
                    widgets[8].hide(1, directions[0]);
                    break;
                case 5:
                    widgets[9].hide(1, directions[0]);
                    break;
                default:
                    break;
            }

            directions = layoutTable[random(layoutTable.length)][newLayout];
            switch (newLayout) {
                case 0:
                    widgets[2].show(directions[0]);
                    widgets[0].show(directions[1]);
                    widgets[1].show(directions[2]);
                    break;
                case 1:
                    widgets[3].show(directions[0]);
                    widgets[4].show(directions[1]);
                    widgets[5].show(directions[2]);
                    break;
                case 2:
                    widgets[6].show(directions[0]);
                    widgets[7].show(directions[1]);
                    // The gauge starts at its midpoint, 18 pixels across, until an active effect
                    // drives it.
                    gaugePercent = 50.0f;
                    break;
                case 3:
                    releaseImage(49);
                    backgroundId = 50;
                    loadImage(backgroundId);
                    System.gc();
                    canvas.repaintAll = true;
                    break;
                case 4:
                    widgets[8].show(directions[0]);
                    break;
                case 5:
                    widgets[9].show(directions[0]);
                    break;
                default:
                    break;
            }
            layoutIndex = newLayout;
        }
    }

    public final void startEffect(int index, float originX, float originY) {
        // The effect starts at the ball's position. While it is active, draw reads its value,
        // minValue and maxValue to move the gauge.
        activeEffect = new Effect(
            ball.posX, ball.posY, ball.posZ,
            effectTable[index][0], effectTable[index][1], 6,
            -66048, -110592, 1073741824, originX, originY
        );
        // Added to both scene layer 0 and the scene itself; endEffect removes it from both, so the
        // two calls must come in pairs.
        scene.layer(0).add(activeEffect);
        scene.add(activeEffect);
    }

    public final void endEffect() {
        scene.layer(0).remove(activeEffect);
        scene.remove(activeEffect);
        activeEffect = null;
    }
}
