/*
 * Shows a numbered sequence of frames as a turntable that the user turns by dragging or with arrow
 * keys, and that turns by itself when left idle. onInit passes each parameter to onSetting, whose
 * pattern setting builds the frame names and starts loadingTask. onIdle sends that task to
 * loadImages and spinTask to autoSpinLoop. The loops, input handlers and settings change index
 * only through selectIndex, which wraps or clamps and requests a repaint. While a load runs,
 * presses and drags are ignored, auto-spin waits and drawContent shows a gauge.
 */
import java.awt.MediaTracker;

public class goround extends BaseApplet {

    private String labels[] = { UiStrings.text1, UiStrings.text2, "", UiStrings.text3, UiStrings.text4, "<~<GOROUND6>~>" };
    private int[] palette;

    private String[] imageNames; //cached here to load in progress loop
    private ImageHolder[] images;
    /**
     * 360 makes selectIndex wrap round; any other value clamps at the ends and, in angular
     * dragging, is the arc in degrees shared out over the frames.
     */
    private int sweepAngle = 360;
    /**
     * +1 or -1; autoSpinLoop flips it when selectIndex reports no move.
     */
    private int direction = 1;
    private int index;
    /**
     * Ranges 0..100; loadImages holds it at 99 until its finishing step, so 100 means no load in
     * progress.
     */
    private int loadProgress = 100;
    private long turnDuration;
    private long loadDelay;
    private long idleTimeout;
    private ResourceMap loadedSets = new ResourceMap();
    private TaskRunner loadingTask;

    /**
     * volatile so the spin task sees the write made by destroy.
     */
    private volatile boolean spinLoopRunning = true;
    private TaskRunner spinTask;

    /**
     * Set only between a press and a release; autoSpinLoop pauses while it is non-null.
     */
    private Point dragStart;
    private long lastInputTime;
    private long overlayShownAt;
    /**
     * 1 maps horizontal drag distance to frames; any other value uses the angle round the view
     * centre.
     */
    private int dragMode;

    private int frameStep;
    private ImageHolder overlay;
    private int overlayDuration;
    private long overlayStart;

    private int startIndex;
    private int lastAngle;
    private int accumulatedAngle;
    private int lastIndex;
    
    /**
     * Key 'd' shows "index + indexSeparator + image count"; any other key uses resolveText on the
     * labels.
     */
    private void drawIndexLabel(Graphics2 g) {
        String label = null;
        if (lastKey != 'd') {
            label = resolveText(labels);
        } else {
            label = index + UiStrings.indexSeparator + clampToImageCount(0);
        }
        if (label != null) {
            drawText(g, label, g.height - 2, palette);
        }
    }

    /**
     * n is at least 1, so an empty set never divides by zero. With wrapping, i = -1 and 36 frames
     * give 35; with clamping, 40 gives 35 and -3 gives 0. Returns true only when index changes,
     * which autoSpinLoop uses to detect an end.
     */
    private boolean selectIndex(int i) {
        int n = clampToImageCount(1);
        int next = (sweepAngle == 360) ? (((i % n) + n) % n) : Util.max(0, Util.min(i, n - 1));
        if (next != index) {
            index = next;
            requestRepaint();
            return true;
        }
        return false;
    }

    /**
     * Left-pads with padDigit up to width; longer values are returned unchanged.
     */
    private String padNumber(int value, int width) {
        // For example, 7 with width 3 gives two padDigit copies followed by 7.
        String s = value + "";
        while (Util.length(s) < width) s = UiStrings.padDigit + s;
        return s;
    }

    /**
     * Gives degrees 0..359 counter-clockwise from the right of the view centre, with y flipped
     * because screen y grows downwards: a point straight above the centre gives 90, one straight
     * below gives -90 + 360 = 270.
     */
    private int angleOf(int x, int y) {
        IntDimension s = getViewSize();
        double a = Util.atan2(s.height / 2 - y, x - s.width / 2);
        return (((int) (180.0 * a / Util.pi())) + 360) % 360;
    }

    private int clampToImageCount(int min) {
        // Callers that divide by the result pass 1 as the floor.
        return Util.max(min, Util.length(images));
    }

    @Override
    synchronized void onPress(MouseSnapshot e) {
        // Ignored while loading; otherwise records the starting point, index and angle of the
        // drag.
        if (loadProgress == 100) {
            dragStart = new Point(e.pointX, e.pointY);
            startIndex = index;
            lastAngle = angleOf(e.pointX, e.pointY);
            accumulatedAngle = 0;
            requestRepaint();
        }
    }

    @Override
    synchronized void onDrag(MouseSnapshot e) {
        if (loadProgress == 100) {
            if (dragMode == 1) {
                // Pixels per frame is the width divided by the frame count, at least 1: a
                // 360-pixel view with 36 frames moves one frame per 10 pixels, so 25 pixels to the
                // right selects startIndex + 2.
                int i = (e.pointX - dragStart.posX) / Util.max(1, getViewSize().width / clampToImageCount(1));
                selectIndex(startIndex + i);
            } else {
                int angle = angleOf(e.pointX, e.pointY);
                // Folds the change since lastAngle into -180..180 so that crossing 0/359 does not
                // jump: going from 350 to 5 gives 15.
                int d = ((angle - lastAngle + 360) % 360);
                d = (d > 180) ? (d - 360) : d;
                int step = Util.max(1, sweepAngle / clampToImageCount(1));
                // Rounds to the nearest step: with 36 frames over 360 degrees a step is 10, so d =
                // 7 gives floorDiv(0 + 7 + 5, 10) = 1, and d = -7 gives -1.
                int jump = Math.floorDiv(accumulatedAngle + d + step / 2, step);
                int next = startIndex + jump;
                // accumulatedAngle grows only when the selection actually moves, and the reference
                // angle moves only when next differs from lastIndex.
                if (selectIndex(next)) {
                    accumulatedAngle += d;
                }
                if (next != lastIndex) {
                    lastIndex = next;
                    lastAngle = angle;
                }
            }
        }
    }

    @Override
    void drawContent(Graphics2 g) {
        g.setColor(backColor);
        g.fillRect(0, 0, g.width, g.height);
        g.setColor(textColor);
        String c = "";
        for (int i = 0, n = Util.length(labels); i < n; i++) {
            c += labels[i];
        }
        // Normal drawing needs the joined labels to checksum to the fixed value and the
        // readResource result to differ from UiStrings.text11; otherwise only a cross is drawn
        // over the background.
        if (Util.checksum(Util.getBytes(c), 0) == 123193788333955377L && !Util.isEqual(UiStrings.text11, readResource(labels, UiStrings.text21))) {
            FontMeasure metrics = g.getFontMeasure();
            String source = readResource(labels, UiStrings.text21);
            String s = labels[0] + ((source != null) ? UiStrings.text22 + source : "");
            drawText(g, s, (g.height + metrics.getAscent()) / 2, new int[] {
                    -1, -1, contrastColor() });
            int progress = loadProgress;
            if (progress > 0) {
                // Passes null for an index outside the array; slots that loadImages has not filled
                // yet are null as well.
                g.drawImageCentered(images != null && index < Util.length(images) ? images[index] : null, g.width / 2,
                        g.height / 2);
            }
            long t = Util.currentTime();
            if (overlay != null) {
                // The overlay timer starts at its first paint. scheduleWake(d) brings a repaint
                // when the remaining d ms run out, and that paint flushes and drops the overlay.
                if (overlayStart == 0) {
                    overlayStart = t;
                }
                long d = overlayDuration - (t - overlayStart);
                if (d > 0) {
                    g.drawImageCentered(overlay, g.width / 2, g.height / 2);
                    scheduleWake(d);
                } else {
                    overlay.flush();
                    overlay = null;
                    requestRepaint();
                }
            }
            drawCorners(g);
            // Notes the first paint after loading completes; drawMessage appears only once 8000 ms
            // have passed since then and no overlay remains.
            if (progress == 100 && overlayShownAt == 0) {
                overlayShownAt = t;
            }
            if (progress != 100) {
                int trackY = g.height - 5;
                int trackX = g.width / 4;
                int trackW = g.width / 2;
                g.setColor(gaugeColors, 1);
                g.fillRect(trackX, trackY - 1, trackW + 1, 3);
                g.setColor(gaugeColors, 0);
                g.drawLine(trackX + 1, trackY, (trackX + trackW) - 1, trackY);
                g.setColor(gaugeColors, 2);
                // The fill scales with progress: for a width of 400, trackW is 200, and progress
                // 50 draws to trackX + 198 * 50 / 100 = trackX + 99.
                g.drawLine(trackX + 1, trackY, trackX + (trackW - 2) * progress / 100, trackY);
            } else if (overlay == null && t - overlayShownAt > 8000) {
                drawMessage(g, labels);
            }
            drawIndexLabel(g);
        } else {
            g.setColor(contrastColor());
            g.drawLine(0, 0, g.width, g.height);
            g.drawLine(0, g.height, g.width, 0);
        }
    }

    @Override
    synchronized void onRelease(MouseSnapshot e) {
        // Restarts the idle countdown for autoSpinLoop and clears dragStart, which lets it spin
        // again.
        lastInputTime = Util.currentTime();
        dragStart = null;
    }

    public void destroy() {
        // Stops only autoSpinLoop; loadImages does not check this flag.
        spinLoopRunning = false;
    }

    /**
     * Runs on loadingTask. The loop stops early once loadingTask is replaced or cleared. The
     * finishing steps run after an exception or an early stop too, but not once a newer load has
     * started: that one finishes for itself.
     */
    private void loadImages() {
        TaskRunner task = TaskRunner.currentTask();
        try {
            String[] names = imageNames;
            // Works on the arrays that are current at the start. Because images refers to the same
            // array object, drawContent sees each frame as it lands; a newer pattern swaps in new
            // arrays and this loop then stops.
            ImageHolder[] loaded = images;
            int n = Util.length(loaded);
            long start = Util.currentTime();
            for (int i = 0; i < n && loadingTask == task; i++) {
                loaded[i] = waitForImage(loadBitmap(names[i]));
                // Held at 99 so only the finishing step reports 100; 3 of 4 frames gives 75.
                loadProgress = Util.min(99, ((i + 1) * 100) / n);
                if (loadDelay > 0) {
                    selectIndex(i);
                    // Spreads the frames over loadDelay ms and shows each one as it loads: with
                    // 1000 and 10 frames, frame i waits until start + i * 100 ms. With no delay
                    // the view is only woken every 55 ms.
                    long tick = start + ((i * loadDelay) / n);
                    long wait = tick - Util.currentTime();
                    if (wait > 0) Util.sleep(wait);
                } else {
                    scheduleWake(55);
                }
            }
        } catch (Exception e) {
            Util.logError(e);
        }
        // loadingTask is null when onSetting cleared it to stop this load, so progress still
        // returns to 100 and ends the wait loop there.
        if (loadingTask == null || loadingTask == task) {
            loadProgress = 100;
            loadingTask = null;
            selectIndex(0);
        }
    }

    /**
     * Blocks until the tracker has finished with the image; any exception, interruption included,
     * is ignored and the holder is returned as it is.
     */
    private ImageHolder waitForImage(ImageHolder bmp) {
        try {
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(bmp.image, 0);
            tracker.waitForAll();
        } catch (Exception e) {
        }
        return bmp;
    }

    /**
     * Each pass sleeps 100 ms unless it turns. A turn needs the applet visible, no load running, a
     * positive turnDuration, no drag, and idleTimeout ms since the last input.
     */
    private void autoSpinLoop() {
        while (spinLoopRunning) {
            long d = 100;
            if (isVisible() && loadingTask == null && turnDuration > 0 && dragStart == null
                    && Util.currentTime() - lastInputTime > idleTimeout) {
                // When clamped at an end, selectIndex refuses the move, so direction reverses and
                // the same pass steps back, which gives a back-and-forth sweep.
                if (!selectIndex(index + direction)) {
                    direction = (direction < 0) ? 1 : -1;
                    selectIndex(index + direction);
                }
                // Spreads one turn over the frames: 3600 ms with 36 frames waits 100 ms per frame,
                // and never less than 20.
                d = Util.max(20, turnDuration / clampToImageCount(1));
            }
            Util.sleep(d);
        }
    }

    @Override
    void onSetting(String key, String value) {
        if (Util.isEqual(key, UiStrings.paletteKey)) {
            palette = new int[] { 0xFFFFC0, -1, -1 };
            // The defaults are passed to parseColors as its starting value.
            palette = Util.parseColors(value, palette);
        } else if (Util.isEqual(key, UiStrings.overlayKey)) {
            overlay = null;
            overlayStart = 0;
            overlay = loadBitmap(value);
        } else if (Util.isEqual(key, UiStrings.overlayTimeKey)) {
            overlayDuration = 5000;
            // Capped at 15000 ms.
            overlayDuration = Util.min(15000, Util.parseInt(value));
        } else if (Util.isEqual(key, UiStrings.stepKey)) {
            frameStep = 1;
            // At least 1, so the frame count division in the pattern branch never sees zero.
            frameStep = Util.max(1, Util.parseInt(value));
        } else if (Util.isEqual(key, UiStrings.patternKey)) {
            // Clearing loadingTask makes a running loadImages leave its loop and set loadProgress
            // to 100; the loop waits up to 50 × 55 ms for that.
            loadingTask = null;
            for (int i = 0; 50 > i && loadProgress != 100; i++) {
                Util.sleep(55);
            }
            // The text between markers text10 and text11 is the first frame number, and the text
            // between text11 and text12 is the last. A frame name is the part before the first
            // marker, the padded number, and the rest after the third marker.
            int p = Util.indexOf(value, UiStrings.text10);
            int c = Util.indexOf(value, UiStrings.text11, p + 1);
            int q = Util.indexOf(value, UiStrings.text12, c + 1);
            String f = Util.substring(value, p + 1, c);
            String l = Util.substring(value, c + 1, q);
            int first = Util.parseInt(f);
            int last = Util.parseInt(l);
            int s = first < last ? 1 : -1;
            int from = first < last ? first : last;
            int to = (first < last ? last : first) + 1;
            // Equal digit counts in both bounds pad with padDigit to that width; different counts
            // give width 1, which never pads.
            int width = Util.length(f) == Util.length(l) ? Util.length(l) : 1;

            int step = frameStep;
            // Ceiling of the range over step: first 1, last 10 and step 3 give from 1, to 11, n =
            // (10 + 2) / 3 = 4 frames, namely 1, 4, 7 and 10.
            int n = (to - from + (step - 1)) / step;

            String[] frameNames = new String[n];
            ImageHolder[] loadedImages = new ImageHolder[n];

            for (int i = from; i < to; i += step) {
                String num = padNumber(i, width);
                String resourceName = Util.substring(value, 0, p) + num + Util.substring(value, q + 1);
                // For an ascending range the slot is (i - from) / step.
                // A descending one keeps slot 0 for the lowest frame and fills the others
                // backwards, each frame once.
                int k = (i - from) / step;
                // For 10 down to 1 with step 3, n = 4 and k = 0..3 go to slots 0, 3, 2, 1, so the
                // order is 1, 10, 7, 4.
                frameNames[s > 0 ? k : (n - k) % n] = resourceName;
            }

            loadedSets.put(value, loadedImages);
            // Progress 0 blocks input and auto-spin until loadImages finishes; the arrays are
            // published before the task starts so that loadImages reads the new ones.
            loadProgress = 0;
            
            imageNames = frameNames;
            images = loadedImages;
            selectIndex(0);
            loadingTask = new TaskRunner(this, UiStrings.loadThreadName);
            loadingTask.start();
        } else if (Util.isEqual(key, UiStrings.spinKey)) {
            int n = (value != null) ? Util.parseInt(value) : 0;
            turnDuration = Util.toMillis(n);
            // The sign of the setting picks the spin direction; lastInputTime 0 lets auto-spin
            // start without waiting on earlier input.
            direction = (n < 0) ? -1 : 1;
            lastInputTime = 0;
        } else if (Util.isEqual(key, UiStrings.loadDelayKey)) {
            loadDelay = (value != null) ? Util.parseInt(value) : 1000;
        } else if (Util.isEqual(key, UiStrings.idleKey)) {
            idleTimeout = (value != null) ? Util.parseInt(value) : 30000;
        } else if (Util.isEqual(key, UiStrings.sweepKey)) {
            sweepAngle = (value != null) ? Util.parseInt(value) : 360;
        } else if (Util.isEqual(key, UiStrings.dragModeKey)) {
            dragMode = (value != null) ? Util.parseInt(value) : 0;
        }
    }

    @Override
    void onInit() {
        if (images == null) {
            // stepKey comes before patternKey because building the sequence reads frameStep. Runs
            // only while images is null, so a re-init keeps the loaded set.
            // loadDelayKey comes before patternKey too: the load reads loadDelay, and cached frames
            // load at once.
            for (String key : new String[] { UiStrings.stepKey, UiStrings.loadDelayKey, UiStrings.patternKey, UiStrings.overlayKey, UiStrings.overlayTimeKey, UiStrings.spinKey, UiStrings.sweepKey, UiStrings.paletteKey, UiStrings.idleKey, UiStrings.dragModeKey }) {
                applyProperty(key, getParameterValue(key));
            }
        }
        // Started once; later onInit calls keep the same task.
        if (spinTask == null) {
            spinTask = new TaskRunner(this, UiStrings.spinThreadName);
            spinTask.start();
        }
    }

    @Override
    public void onIdle() {
        // Both tasks enter here; which loop runs depends on the task field that matches the
        // calling task.
        TaskRunner task = TaskRunner.currentTask();
        if (task == loadingTask) {
            loadImages();
        } else if (task == spinTask) {
            autoSpinLoop();
        }
    }

    @Override
    void onKeyAction(int keyCode, int modifiers) {
        // Any key, arrow or not, restarts the idle countdown before auto-spin resumes.
        lastInputTime = Util.currentTime();
        // right / down
        if (keyCode == 10039 || keyCode == 10040) {
            selectIndex(index + 1);
        }
        // left / up
        if (keyCode == 10037 || keyCode == 10038) {
            selectIndex(index - 1);
        }
    }
}
