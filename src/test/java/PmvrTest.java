/*
 * Tests the pmvr panorama viewer over panorama.jpg (800x200): loading and scaling, the tile pool,
 * panning, zooming, auto-pan, hotspots and outlines, go-to targets, fullscreen, the context menu
 * and the info line. Each test places a viewer on its own example page, drives it through
 * dispatched AWT events, key presses, menu actions or applyProperty, and reads private fields with
 * f. paint draws single elements onto an 800x240 off-screen image, so drawing methods can be
 * compared with expected pixels. Tests that change Globals flags set them back, to keep later
 * tests unaffected.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.CheckboxMenuItem;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.function.BiConsumer;
import org.junit.jupiter.api.Test;

public class PmvrTest {
    /**
     * Short names for the two mouse event ids the tests use most.
     */
    private static final int PRESS = MouseEvent.MOUSE_PRESSED, RELEASE = MouseEvent.MOUSE_RELEASED;

    /** A pmvr showing panorama.jpg (800x200), loaded and laid out. */
    private static pmvr pano(TestPage page, int w, int h, String... params) {
        // Name and image take the first four slots and the caller's pairs follow, so a caller's
        // image parameter, as "panorama.jpg?view", comes after the default one.
        String[] all = new String[params.length + 4];
        all[0] = Texts.NAME_PARAM; all[1] = "pano"; all[2] = StringTable.imageKey; all[3] = "panorama.jpg";
        System.arraycopy(params, 0, all, 4, params.length);
        pmvr p = (pmvr) page.place(new pmvr(), 0, 0, w, h, all);
        // One draw so layout and loading have started before the test reads any field.
        TestPage.draw(p);
        return p;
    }

    @SuppressWarnings("unchecked")
    private static <T> T f(Object o, String name) {
        // Walks up from the object's class through its superclasses until the field is found, so
        // inherited fields and those of TiledScaler are read the same way.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field x = c.getDeclaredField(name);
                x.setAccessible(true);
                return (T) x.get(o);
            } catch (ReflectiveOperationException e) {
            }
        }
    }

    private static int i(pmvr p, String name) { return PmvrTest.<Integer>f(p, name); }

    private static double zoom(pmvr p) { return PmvrTest.<Double>f(p, "zoom"); }

    private static int elements(pmvr p) { return PmvrTest.<ObjectList>f(p, "elements").size(); }

    /**
     * dispatchEvent processes the event on the calling thread through the component's own event
     * handling, unlike calling a listener directly.
     */
    private static void mouse(pmvr p, int id, int x, int y, int mods) { p.dispatchEvent(TestPage.mouse(p, id, x, y, mods)); }

    private static void click(pmvr p, int x, int y) { mouse(p, PRESS, x, y, 0); mouse(p, RELEASE, x, y, 0); }

    private static void key(pmvr p, int code, int mods) { TestPage.key(p, code, KeyEvent.CHAR_UNDEFINED, mods); }

    /**
     * Builds an old-style ACTION_EVENT whose target is the menu item held in the named field and
     * passes it to action, as a menu selection would.
     */
    private static boolean action(pmvr p, String item) { return p.action(new Event(f(p, item), Event.ACTION_EVENT, null), null); }

    /**
     * The WeightedValue pairs the panorama's scaled height with the current zoom, the extra
     * argument the element drawing methods take.
     */
    private static BufferedImage paint(pmvr p, BiConsumer<Graphics2, WeightedValue> draw) {
        BufferedImage image = new BufferedImage(800, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2 g = new Graphics2(image.getGraphics(), new IntDimension(800, 240), p);
        g.setColor(0xFFFFFF);
        draw.accept(g, new WeightedValue(p.panorama.getScaledHeight(), zoom(p)));
        return image;
    }

    @Test
    public void viewLoadsFitsAndDrawsTilesSmoothOrNearest() throws Exception {
        TestPage page = TestPage.inExamples("pmvr-view.html");
        pmvr p = pano(page, 480, 240, StringTable.imageKey, "panorama.jpg?view");
        // A paint on the event thread may be the one that loads it.
        TestPage.waitFor(() -> page.called("status " + Texts.PROGRESS_PREFIX) && zoom(p) == 240 / 199.0);
        assertNull(p.panorama.getStatus());
        assertEquals(240, p.panorama.getScaledHeight(), 1.0);
        // Zoom 200 makes each panorama pixel two screen pixels wide, so nearest scaling repeats it
        // in pairs while smoothing blends neighbours.
        p.applyProperty(StringTable.zoomKey, "200");
        boolean smooth = Globals.antialias;
        for (boolean on : new boolean[] {false, true}) {
            PmvrTest.<CheckboxMenuItem>f(p, "smoothScalingItem").setState(on);
            action(p, "smoothScalingItem");
            BufferedImage image = new BufferedImage(480, 240, BufferedImage.TYPE_INT_RGB);
            p.panorama.render(new Graphics2(image.getGraphics(), new IntDimension(480, 240), p), 0, 0, 480, 240, false, Globals.antialias, p);
            boolean blended = false;
            for (int x = 0; x < 480; x += 2) blended |= TestPage.rgb(image, x, 100) != TestPage.rgb(image, x + 1, 100);
            // The global flag is put back before the assertion, so a failure still leaves it as
            // found.
            Globals.antialias = smooth;
            assertEquals(on, blended, "nearest doubles each pixel at zoom 2, smoothing blends");
        }
        // A missing file ends in statusFailed; a text file gives some non-null status and a scaled
        // width of 0.
        p.applyProperty(StringTable.imageKey, "missing.jpg");
        TestPage.draw(p);
        assertEquals(StatusStrings.statusFailed, p.panorama.getStatus());
        p.applyProperty(StringTable.imageKey, "hotspots.txt");
        TestPage.draw(p);
        assertNotNull(p.panorama.getStatus());
        assertEquals(0, p.panorama.getScaledWidth());
    }

    @Test
    public void aTileTakenBackAfterLongIdleStaysPooled() throws Exception {
        pmvr p = pano(TestPage.inExamples("pmvr-tiles.html"), 400, 199);
        // A separate TiledScaler at scale 2: a full 1000-pixel render creates the tiles, the 101
        // narrow renders at x 256 use only a few of them, and the render at 1280 reads the column
        // checked below.
        TiledScaler s = new TiledScaler();
        s.load(p, "panorama.jpg");
        s.setScale(2);
        Graphics2 g = new Graphics2(new BufferedImage(1000, 200, BufferedImage.TYPE_INT_RGB).getGraphics(), new IntDimension(1000, 200), p);
        s.render(g, 0, 0, 1000, 200, false, false, p);
        for (int n = 0; n <= 100; n++) s.render(g, 256, 0, 10, 200, false, false, p);
        // The first pooled tile has been idle over 100 renders when column 5 takes it.
        s.render(g, 1280, 0, 10, 200, false, false, p);
        Sprite taken = PmvrTest.<Sprite[][]>f(s, "tiles")[0][5];
        ObjectList pool = f(s, "tilePool");
        boolean pooled = false;
        // The pool is searched by identity, not equality.
        for (int n = 0; n < pool.size(); n++) pooled |= pool.get(n) == taken;
        assertTrue(pooled);
    }

    @Test
    public void panByKeysDragEdgeZonesAndWrap() throws Exception {
        pmvr p = pano(TestPage.inExamples("pmvr-pan.html"), 400, 199);
        // Right, shift-right and left together leave panX at -10; panX grows negative as the view
        // moves right over the panorama.
        key(p, KeyEvent.VK_RIGHT, 0);
        key(p, KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK);
        key(p, KeyEvent.VK_LEFT, 0);
        assertEquals(-10, i(p, "panX"));
        // A drag 60 pixels right of the press, held: panning goes on while the button is down, so
        // the test waits for panX to pass -30.
        mouse(p, PRESS, 200, 100, 0);
        mouse(p, MouseEvent.MOUSE_DRAGGED, 260, 100, 0);
        TestPage.waitFor(() -> i(p, "panX") < -30);
        mouse(p, RELEASE, 260, 100, 0);
        int x = i(p, "panX");
        // A press in the bottom-right corner pans right by at least 24 pixels, and one in the
        // bottom-left corner pans back by as much.
        mouse(p, PRESS, 395, 195, 0);
        TestPage.waitFor(() -> i(p, "panX") <= x - 24);
        mouse(p, RELEASE, 395, 195, 0);
        int y = i(p, "panX");
        mouse(p, PRESS, 5, 195, 0);
        TestPage.waitFor(() -> i(p, "panX") >= y + 24);
        mouse(p, RELEASE, 5, 195, 0);
        // Fifty shift-lefts pin the view at the left edge, 0; after the wrap angle is set one more
        // left lands at the other end, -798.
        for (int n = 0; n < 50; n++) key(p, KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK);
        assertEquals(0, i(p, "panX"), "edge without wrap");
        p.applyProperty(StringTable.panAngleKey, StringTable.wrapAngle);
        key(p, KeyEvent.VK_LEFT, 0);
        assertEquals(1 - 799, i(p, "panX"), "360 degrees wrap round");
        // Zoom 200 gives the view vertical room, so a down key lowers panY by one.
        p.applyProperty(StringTable.zoomKey, "200");
        int top = i(p, "panY");
        key(p, KeyEvent.VK_DOWN, 0);
        assertEquals(top - 1, i(p, "panY"));
    }

    @Test
    public void zoomByKeysBarWheelAndSettingWithinRange() throws Exception {
        // Max zoom 300 and step 150: each 'a' multiplies by 1.5 (1.5, 2.25, then 3.375 held to 3,
        // then 3), and four 'z' presses return to the minimum 1.0.
        pmvr p = pano(TestPage.inExamples("pmvr-zoom.html"), 400, 199, StringTable.maxZoomKey, "300",
                StringTable.zoomStepKey, "150");
        assertEquals(1.0, PmvrTest.<Double>f(p, "minZoom"));
        for (double z : new double[] {1.5, 2.25, 3, 3}) {
            TestPage.key(p, KeyEvent.VK_A, 'a', 0);
            assertEquals(z, zoom(p), 1e-9);
        }
        for (int n = 0; n < 4; n++) TestPage.key(p, KeyEvent.VK_Z, 'z', 0);
        assertEquals(1.0, zoom(p));
        // The zoom bar runs along the bottom: x 300 gives the maximum 3 and x 200 gives the square
        // root of 3, so bar position maps to the exponent.
        mouse(p, PRESS, 300, 195, 0);
        assertEquals(3.0, zoom(p), 1e-9, "right end of the zoom bar");
        mouse(p, MouseEvent.MOUSE_DRAGGED, 200, 195, 0);
        assertEquals(Math.sqrt(3), zoom(p), 1e-9, "bar is logarithmic");
        mouse(p, RELEASE, 200, 195, 0);
        // Rotation -1 then 2: one step up multiplies by 1.1 and two steps down divide by 1.1
        // squared, 1.21.
        for (int r : new int[] {-1, 2}) {
            p.dispatchEvent(new MouseWheelEvent(p, MouseEvent.MOUSE_WHEEL, 0, 0, 200, 100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, r));
        }
        assertEquals(Math.sqrt(3) * 1.1 / 1.21, zoom(p), 1e-9, "wheel up zooms in by 1.1, down out");
        // A zoom setting of 250 gives 2.5 and 1000 is held to the maximum 3; a maximum of 1500
        // reads back as 10 once the image is reloaded.
        p.applyProperty(StringTable.zoomKey, "250");
        assertEquals(2.5, zoom(p));
        p.applyProperty(StringTable.zoomKey, "1000");
        assertEquals(3.0, zoom(p));
        p.applyProperty(StringTable.maxZoomKey, "1500");
        p.applyProperty(StringTable.imageKey, "panorama.jpg");
        TestPage.draw(p);
        assertEquals(10.0, PmvrTest.<Double>f(p, "maxZoom"), "capped at ten");
    }

    @Test
    public void autoPanStartsAfterIdleDelayAndTurnsBackAtEdge() throws Exception {
        // The shift key counts as input, so with a 60-second idle delay panX stays put for 400 ms.
        pmvr p = pano(TestPage.inExamples("pmvr-autopan.html"), 400, 199, StringTable.autoPanXKey, "20x20",
                StringTable.idleDelayKey, "60000");
        key(p, KeyEvent.VK_SHIFT, 0);
        int x = i(p, "panX");
        Util.sleep(400);
        assertEquals(x, i(p, "panX"), "waits for the idle delay");
        // From the left edge with idle delay 0, auto-pan moves panX below 0 in 20-pixel steps,
        // turns autoPanXRate negative at the far edge and then moves back.
        for (int n = 0; n < 50; n++) key(p, KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK);
        p.applyProperty(StringTable.idleDelayKey, "0");
        TestPage.waitFor(() -> i(p, "panX") < 0);
        assertEquals(0, i(p, "panX") % 20, "steps of 20 px");
        TestPage.waitFor(() -> i(p, "autoPanXRate") < 0);
        int edge = i(p, "panX");
        TestPage.waitFor(() -> i(p, "panX") > edge);
        // At zoom 200 a vertical auto-pan setting also moves panY.
        p.applyProperty(StringTable.autoPanYKey, "20x5");
        p.applyProperty(StringTable.zoomKey, "200");
        int y = i(p, "panY");
        TestPage.waitFor(() -> i(p, "panY") != y);
    }

    @Test
    public void hotspotsFromNumberedEntriesAndListHoverAndClick() throws Exception {
        TestPage page = TestPage.inExamples("pmvr-hotspots.html");
        // Two numbered entries give two elements, and the hotspots file adds two more.
        pmvr p = pano(page, 799, 199, StringTable.hotspotPrefix + 0, "10,20,a.html,A", StringTable.hotspotPrefix + 1, "1,2,b,B");
        assertEquals(2, elements(p));
        p.applyProperty(StringTable.hotspotsKey, "hotspots.txt");
        assertEquals(4, elements(p));
        // Hovering at (100, 100) shows its link in the status line, and a click opens it in a new
        // window.
        mouse(p, MouseEvent.MOUSE_MOVED, 100, 100, 0);
        assertTrue(page.called("status house.html"));
        click(p, 100, 100);
        assertTrue(page.called("showDocument " + new java.io.File("examples/house.html").toURI().toURL() + " _blank"));
        ObjectList queue = f(p, "commandQueue");
        // Console output is captured until the command queue is empty, where the rectangle's
        // script shows up.
        String log = TestPage.console(() -> {
            click(p, 700, 120);
            TestPage.waitFor(() -> queue.size() == 0);
        });
        assertTrue(log.contains("alert('shop')"), "the rectangle runs its script");
        click(p, 290, 100);
        assertEquals(1, page.count("showDocument"), "the marked polygon does nothing");
        assertEquals(0, queue.size());
        assertEquals(1.0, zoom(p));
        // Clicking the circle applies its setting and doubles the zoom.
        click(p, 520, 110);
        assertEquals(2.0, zoom(p), "the circle applies set:zoom=200");
        // Setting the first entry again leaves a single element.
        p.applyProperty(StringTable.firstHotspotKey, "1,2,c,C");
        assertEquals(1, elements(p));
    }

    @Test
    public void hotspotOutlinesAndCursorImage() throws Exception {
        // Outline 1 draws only the listed circle, not the band; after outlines are turned off,
        // space outlines all four shapes and a second space clears overlayText.
        pmvr p = pano(TestPage.inExamples("pmvr-outline.html"), 799, 199, StringTable.hotspotsKey, "hotspots.txt",
                StringTable.outlineKey, "1", StringTable.cursorImageKey, "point.png");
        BufferedImage one = paint(p, (g, wv) -> p.drawElement(g, f(p, "overlayText"), wv));
        assertEquals(0xFFFFFF, TestPage.rgb(one, 550, 110), "circle outlined");
        assertEquals(0, TestPage.rgb(one, 60, 50), "band not listed");
        p.applyProperty(StringTable.outlineKey, StringTable.noValue);
        TestPage.key(p, KeyEvent.VK_SPACE, ' ', 0);
        BufferedImage all = paint(p, (g, wv) -> p.drawElement(g, f(p, "overlayText"), wv));
        for (int[] xy : new int[][] {{60, 50}, {550, 110}, {650, 120}, {240, 70}}) {
            assertEquals(0xFFFFFF, TestPage.rgb(all, xy[0], xy[1]), "band, circle, rectangle, polygon");
        }
        TestPage.key(p, KeyEvent.VK_SPACE, ' ', 0);
        assertNull(f(p, "overlayText"));
        ImageHolder cursor = f(p, "cursorImage");
        // The cursor image loads in the background, so the test waits until drawing it leaves a
        // non-black pixel at (520, 110).
        TestPage.waitFor(() -> TestPage.rgb(paint(p, (g, wv) -> p.drawImageElement(g, cursor, wv)), 520, 110) != 0);
    }

    @Test
    public void goToTargetFollowingItsLinkOnceAndHeading() throws Exception {
        TestPage page = TestPage.inExamples("pmvr-goto.html");
        // Headings map 800 pixels to 360 degrees: heading 180 is x 400, centred in the 400-wide
        // view at panX -200.
        pmvr p = pano(page, 400, 199, StringTable.hotspotsKey, "hotspots.txt", StringTable.headingsKey, "0,0,800,360");
        p.applyProperty(StringTable.headingKey, "180");
        assertEquals(200 - 400, i(p, "panX"));
        // Target x 100 cannot be centred, so panX stops at 0 and targetPanX returns to -1 on
        // arrival.
        p.applyProperty(StringTable.targetXKey, "100");
        TestPage.waitFor(() -> i(p, "targetPanX") == -1);
        assertEquals(0, i(p, "panX"), "as near as the left edge allows");
        // This target ends at panX 200-520 and follows the hotspot's link on arrival; later
        // vertical targets do not follow it again.
        p.applyProperty(StringTable.targetXKey, "520:0");
        p.applyProperty(StringTable.targetYKey, "50");
        TestPage.waitFor(() -> page.called("showDocument"));
        assertEquals(200 - 520, i(p, "panX"), "link followed on arrival");
        p.applyProperty(StringTable.zoomKey, "200");
        p.applyProperty(StringTable.targetYKey, "100");
        // At zoom 2, target y 100 gives panY 99-200; target y 20 stops at the top edge, 0.
        TestPage.waitFor(() -> i(p, "panY") == 99 - 200);
        p.applyProperty(StringTable.targetYKey, "20");
        TestPage.waitFor(() -> i(p, "targetPanY") == -1);
        assertEquals(0, i(p, "panY"), "as near as the top edge allows");
        assertEquals(1, page.count("showDocument"), "link followed once");
        // A heading range from 350 across 0 to 10 makes 5 visible and 180 not.
        p.applyProperty(StringTable.headingsKey, "0,350,100,10");
        assertTrue(p.isHeadingVisible(5));
        assertFalse(p.isHeadingVisible(180));
    }

    @Test
    public void fullscreenByMenuKeysAndSetting() throws Exception {
        pmvr p = pano(TestPage.inExamples("pmvr-fullscreen.html"), 400, 199);
        // Three ways into fullscreen (menu item, F11, setting) are paired with three ways out
        // (Escape, F11, setting), the last made while holding the applet's lock as another thread
        // might.
        Runnable[] on = {() -> action(p, "fullscreenItem"), () -> key(p, KeyEvent.VK_F11, 0),
                () -> p.applyProperty(StringTable.fullscreenKey, StringTable.yesValue)};
        Runnable[] off = {() -> TestPage.key(p, KeyEvent.VK_ESCAPE, (char) 27, 0), () -> key(p, KeyEvent.VK_F11, 0), () -> {
            // As from another applet's thread: applyProperty holds the applet while the window paints.
            synchronized (p) {
                p.getHostComponent().repaint();
                Util.sleep(300);
                p.applyProperty(StringTable.fullscreenKey, StringTable.noValue);
            }
        }};
        for (int n = 0; n < 3; n++) {
            on[n].run();
            assertTrue(p.getHostComponent() instanceof CanvasPanel && p.getHostComponent().isShowing());
            // In fullscreen the view width follows the host panel's width.
            assertEquals(p.getHostComponent().getWidth(), p.getViewSize().width);
            // Each way out runs on its own thread joined for 5 seconds; if still alive it counts
            // as hung, and the interrupt frees it before the assertion.
            Thread t = new Thread(off[n]);
            t.start();
            t.join(5000);
            boolean hung = t.isAlive();
            t.interrupt(); // breaks a lock-up
            assertFalse(hung, "leaving fullscreen locks up painting");
            // After leaving, pmvr is its own host again at 400x199 and the window field is null.
            assertSame(p, p.getHostComponent());
            assertEquals(new IntDimension(400, 199), p.getViewSize());
            assertNull(f(p, "fullscreenWindow"));
        }
    }

    @Test
    public void contextMenuDiagnostics() throws Exception {
        TestPage page = TestPage.inExamples("pmvr-menu.html");
        pmvr p = pano(page, 400, 199);
        java.awt.PopupMenu menu = f(p, "contextMenu");
        String[] toggles = {"doubleBufferingItem", "smoothScalingItem", "tileOutlinesItem", "frameTimingsItem", "zoomPercentItem"};
        String[] flags = {"doubleBuffering", "antialias", "debugDraw", "showFrameTimings", "showZoomPercent"};
        boolean[] saved = new boolean[5];
        // The five global flags are saved here and restored in finally, along with closing the log
        // window and disposing the page.
        for (int n = 0; n < 5; n++) saved[n] = Globals.class.getField(flags[n]).getBoolean(null);
        page.setVisible(true);
        try {
            // Key '0' first, then '1' before each later press, giving menus of 3, 7 and 13 items.
            TestPage.key(p, KeyEvent.VK_0, '0', 0);
            int[] items = {3, 7, 13};
            for (int n = 0; n < 3; n++) {
                if (n > 0) TestPage.key(p, KeyEvent.VK_1, '1', 0);
                // A right-button press flagged as popup trigger, which opens the context menu.
                p.dispatchEvent(new MouseEvent(p, PRESS, 0, InputEvent.BUTTON3_DOWN_MASK, 50, 50, 1, true, MouseEvent.BUTTON3));
                assertEquals(items[n], menu.getItemCount());
            }
            // Each toggle first shows the current flag and then flips it through action.
            for (int n = 0; n < 5; n++) {
                CheckboxMenuItem item = f(p, toggles[n]);
                assertEquals(saved[n], item.getState(), "the menu shows the flag");
                item.setState(!saved[n]);
                assertTrue(action(p, toggles[n]));
                assertEquals(!saved[n], Globals.class.getField(flags[n]).getBoolean(null));
            }
            action(p, "memoryReportItem");
            assertTrue(page.called("status memory"));
            assertTrue(action(p, "collectGarbageItem"));
            // The log window is opened on the event thread and waited for.
            EventQueue.invokeAndWait(() -> action(p, "logWindowItem"));
            assertTrue(LogWindow.instance.isShowing());
            StatusPanel panel = (StatusPanel) LogWindow.instance.getComponent(1);
            BufferedImage image = new BufferedImage(200, 500, BufferedImage.TYPE_INT_RGB);
            panel.drawInfo(new Graphics2(image.getGraphics(), new IntDimension(200, 500), panel));
            assertEquals(0xF0F0F0, TestPage.rgb(image, 1, 5), "section band of the figures");
            // The panel is drawn once more after a failed load, which must not throw.
            p.applyProperty(StringTable.imageKey, "missing.jpg");
            TestPage.draw(p);
            panel.drawInfo(new Graphics2(image.getGraphics(), new IntDimension(200, 500), panel));
        } finally {
            EventQueue.invokeAndWait(() -> LogWindow.openWindow(null));
            TestPage.key(p, KeyEvent.VK_0, '0', 0);
            for (int n = 0; n < 5; n++) Globals.class.getField(flags[n]).setBoolean(null, saved[n]);
            page.dispose();
        }
    }

    @Test
    public void infoLineModesByKey() throws Exception {
        pmvr p = pano(TestPage.inExamples("pmvr-info.html"), 400, 200);
        // The private drawInfo takes a fallback text for when no info mode is on.
        java.lang.reflect.Method info = pmvr.class.getDeclaredMethod("drawInfo", Graphics2.class, String.class);
        info.setAccessible(true);
        BiConsumer<Graphics2, WeightedValue> line = (g, w) -> {
            try { info.invoke(p, g, "fallback"); } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
        };
        mouse(p, MouseEvent.MOUSE_MOVED, 100, 50, 0);
        String[] keys = {"x", "f", "v", "v"};
        // Expected texts in key order; the coordinates are the pointer's panorama position from
        // the move to (100, 50), offset by pan and divided by zoom.
        String[] shown = {(int) ((100 - i(p, "panX")) / zoom(p)) + StringTable.coordinateSeparator + (int) ((50 - i(p, "panY")) / zoom(p)),
                "1" + StringTable.countSeparator + "0", StringTable.text1 + Texts.SEPARATOR, "fallback"};
        for (int k = 0; k < keys.length; k++) {
            // The same key twice switches the mode off again, back to the fallback text.
            TestPage.key(p, keys[k].charAt(0), keys[k].charAt(0), 0);
            String text = shown[k];
            // Each expected line is drawText at y 190 in the overlay colours, and drawInfo must
            // match it pixel for pixel.
            BufferedImage expected = paint(p, (g, w) -> p.drawText(g, text, 190, PmvrTest.<int[]>f(p, "overlayColors")));
            assertTrue(java.util.Arrays.equals(expected.getRGB(0, 0, 800, 240, null, 0, 800),
                    paint(p, line).getRGB(0, 0, 800, 240, null, 0, 800)), "mode " + k);
        }
    }
}
