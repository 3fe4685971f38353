import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;

public class FloorPlanTest {
    private static final String POINT = ParamKeys.SEPARATOR_POINT.substring(0, 1);

    /** A 400x200 pmvr named pano over the 800 wide panorama, headings 0..360 across it, laid out once. */
    private static pmvr pano(TestPage page) {
        pmvr pano = (pmvr) page.place(new pmvr(), 0, 0, 400, 200, Texts.NAME_PARAM, "pano",
                StringTable.imageKey, "panorama.jpg", StringTable.headingsKey, "0,0,800,360");
        TestPage.draw(pano);
        return pano;
    }

    private static FloorPlan plan(TestPage page, String... params) {
        String[] all = new String[params.length + 8];
        System.arraycopy(new String[]{Texts.NAME_PARAM, "plan", ParamKeys.KEY_IMAGE, "plan.png",
                ParamKeys.KEY_X, "100", ParamKeys.KEY_Y, "100"}, 0, all, 0, 8);
        System.arraycopy(params, 0, all, 8, params.length);
        FloorPlan plan = (FloorPlan) page.place(new FloorPlan(), 400, 0, 200, 200, all);
        TestPage.draw(plan);
        return plan;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Whether pmvr's view is centred on panorama x (within the rounding of its zoom). */
    private static boolean centredOn(pmvr pano, int x) {
        try {
            return Math.abs((200 - (Integer) field(pano, "panX")) / (Double) field(pano, "zoom") - x) < 1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void mouse(FloorPlan plan, int id, int x, int y, int modifiers) {
        MouseEvent e = TestPage.mouse(plan, id, x, y, modifiers);
        if (id == MouseEvent.MOUSE_PRESSED) plan.mousePressed(e);
        else if (id == MouseEvent.MOUSE_DRAGGED) plan.mouseDragged(e);
        else if (id == MouseEvent.MOUSE_RELEASED) plan.mouseReleased(e);
        else plan.mouseMoved(e);
    }

    private static int count(BufferedImage image, int rgb) {
        return TestPage.count(image, rgb, 0, 0, image.getWidth(), image.getHeight());
    }

    /** Dark pixels inside the box of the colour, its edge rows and columns left out. */
    private static int darkInsideBox(BufferedImage image, int box) {
        int x0 = image.getWidth(), y0 = image.getHeight(), x1 = -1, y1 = -1, n = 0;
        for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) {
            if (TestPage.rgb(image, x, y) == box) { x0 = Math.min(x0, x); y0 = Math.min(y0, y); x1 = Math.max(x1, x); y1 = Math.max(y1, y); }
        }
        for (int y = y0 + 1; y < y1; y++) for (int x = x0 + 1; x < x1; x++) {
            int c = TestPage.rgb(image, x, y);
            if ((c >> 16) + (c >> 8 & 255) + (c & 255) < 0x180) n++;
        }
        return n;
    }

    @Test
    public void planShowsScrolledImageTintedOutsideSectorWithRaysMarkerAndPoints() throws Exception {
        TestPage page = TestPage.inExamples("plan-view.html");
        FloorPlan plan = (FloorPlan) page.place(new FloorPlan(), 0, 0, 100, 100, Texts.NAME_PARAM, "plan",
                ParamKeys.KEY_IMAGE, "plan.png", ParamKeys.KEY_X, "150", ParamKeys.KEY_Y, "150",
                ParamKeys.KEY_TINT, "40", ParamKeys.KEY_TINT_COLOR, "000060",
                ParamKeys.KEY_GRID_COLORS, "00ff00,ff00ff", ParamKeys.KEY_MARKER_COLORS, "ffff00,0000ff",
                ParamKeys.KEY_POINT_PREFIX + 0, "170" + POINT + "130" + POINT + "point.png");
        plan.setup(null, 90, 180, -1);
        // The point image (170,130) shows once loaded; the plan's centre (150,150) is scrolled to (50,50).
        TestPage.waitFor(() -> TestPage.rgb(TestPage.draw(plan), 70, 30) == 0xFF0000);
        BufferedImage view = TestPage.draw(plan);
        assertEquals(0xFFFF00, TestPage.rgb(view, 50, 50));
        assertEquals(0x0000FF, TestPage.rgb(view, 47, 47));
        // Rays at headings 90 (right) and 180 (down), in the second grid colour without pmvr.
        assertEquals(0xFF00FF, TestPage.rgb(view, 75, 50));
        assertEquals(0xFF00FF, TestPage.rgb(view, 50, 75));
        // White floor: as is inside the sector, tinted towards the blue alpha colour outside.
        assertEquals(0xFFFFFF, TestPage.rgb(view, 80, 80));
        int tinted = TestPage.rgb(view, 20, 20);
        assertTrue(tinted != 0xFFFFFF && (tinted & 0xFF) > (tinted >> 16));
        // A negative zoom tints the sector instead.
        plan.applyProperty(ParamKeys.KEY_TINT, "-40");
        view = TestPage.draw(plan);
        assertEquals(tinted, TestPage.rgb(view, 80, 80));
        assertEquals(0xFFFFFF, TestPage.rgb(view, 20, 20));
    }

    @Test
    public void dragTurnsPanoramaAndMetaDragOnlyMarksAngle() throws Exception {
        TestPage page = TestPage.inExamples("plan-turn.html");
        pmvr pano = pano(page);
        FloorPlan plan = plan(page);
        plan.setup(pano, 315, 45, -1);
        // Straight below the centre is heading 180, x 400 of the panorama.
        mouse(plan, MouseEvent.MOUSE_PRESSED, 100, 180, 0);
        assertTrue(centredOn(pano, 400));
        // With meta, heading 90 (right) is only drawn as a red ray.
        mouse(plan, MouseEvent.MOUSE_DRAGGED, 180, 100, InputEvent.META_DOWN_MASK);
        assertTrue(centredOn(pano, 400));
        assertEquals(0xFF0000, TestPage.rgb(TestPage.draw(plan), 150, 100));
    }

    @Test
    public void hoverOutlinesPanoramaHotspotAndClickFollowsLinkButDragDoesNot() throws Exception {
        TestPage page = TestPage.inExamples("plan-items.html");
        pmvr pano = pano(page);
        String sep = ParamKeys.SEPARATOR_VALUE;
        FloorPlan plan = plan(page, ParamKeys.KEY_ITEMS, "planitems.txt",
                ParamKeys.KEY_INDEX_MAP, "0" + sep + "7,11" + sep + "9,1" + sep + "8");
        plan.setup(pano, 315, 45, -1);
        // Hovering item 0 (rectangle 20,20 to 90,90) outlines hotspot 7, shows its link and its label box.
        mouse(plan, MouseEvent.MOUSE_MOVED, 50, 50, 0);
        assertEquals(7, field(pano, "overrideIndex"));
        assertTrue(page.called("status set:pano.targetx=110"));
        BufferedImage hover = TestPage.draw(plan);
        assertTrue(count(hover, 0xFFFFC0) > 50);
        assertTrue(darkInsideBox(hover, 0xFFFFC0) > 10, "the default label colours give dark text");
        // Item 1's entry, not the one of item 11 that ends in the same text.
        mouse(plan, MouseEvent.MOUSE_MOVED, 150, 150, 0);
        assertEquals(8, field(pano, "overrideIndex"));
        mouse(plan, MouseEvent.MOUSE_MOVED, 180, 30, 0);
        assertEquals(-1, field(pano, "overrideIndex"));
        assertEquals(0, count(TestPage.draw(plan), 0xFFFFC0));
        // A press on item 1 (circle at 150,150) dragged away turns pmvr and follows no link.
        mouse(plan, MouseEvent.MOUSE_PRESSED, 150, 150, 0);
        mouse(plan, MouseEvent.MOUSE_DRAGGED, 150, 190, 0);
        mouse(plan, MouseEvent.MOUSE_RELEASED, 150, 190, 0);
        assertEquals(-1, field(pano, "targetPanX"));
        // A click follows its link, which turns pmvr to x 520.
        mouse(plan, MouseEvent.MOUSE_PRESSED, 150, 150, 0);
        mouse(plan, MouseEvent.MOUSE_RELEASED, 150, 150, 0);
        TestPage.waitFor(() -> centredOn(pano, 520));
    }

    @Test
    public void spaceOutlinesAllItemsXShowsCoordinatesAndShowIndexOutlinesChosenItem() throws Exception {
        TestPage page = TestPage.inExamples("plan-keys.html");
        FloorPlan plan = plan(page, ParamKeys.KEY_ITEM_PREFIX + 0, "20,20,90,90,room.html,North room",
                ParamKeys.KEY_ITEM_PREFIX + 1, "150,150,25,dome.html,Dome room",
                ParamKeys.KEY_SHOW_INDEX, ParamKeys.VALUE_TRUE);
        // Space: every item outlined in the hand colour, plus the mark at (8,8); again: off.
        TestPage.key(plan, KeyEvent.VK_SPACE, ' ', 0);
        BufferedImage view = TestPage.draw(plan);
        assertEquals(0xFF0000, TestPage.rgb(view, 8, 8));
        assertEquals(0xFF0000, TestPage.rgb(view, 50, 20));
        assertEquals(0xFF0000, TestPage.rgb(view, 175, 150));
        TestPage.key(plan, KeyEvent.VK_SPACE, ' ', 0);
        view = TestPage.draw(plan);
        assertNotEquals(0xFF0000, TestPage.rgb(view, 8, 8));
        assertNotEquals(0xFF0000, TestPage.rgb(view, 50, 20));
        // Show-index outlines only the hovered item, and a click opens its link.
        mouse(plan, MouseEvent.MOUSE_MOVED, 150, 150, 0);
        view = TestPage.draw(plan);
        assertEquals(0xFF0000, TestPage.rgb(view, 175, 150));
        assertNotEquals(0xFF0000, TestPage.rgb(view, 50, 20));
        mouse(plan, MouseEvent.MOUSE_PRESSED, 150, 150, 0);
        mouse(plan, MouseEvent.MOUSE_RELEASED, 150, 150, 0);
        assertTrue(page.called("showDocument " + new java.io.File("examples/dome.html").toURI().toURL()));
        // pmvr's index wins over the hovered one.
        plan.setup(null, 0, 0, 0);
        view = TestPage.draw(plan);
        assertEquals(0xFF0000, TestPage.rgb(view, 50, 20));
        assertNotEquals(0xFF0000, TestPage.rgb(view, 175, 150));
        // Key x: off an item, the pointer's plan coordinates show in the label box.
        mouse(plan, MouseEvent.MOUSE_MOVED, 180, 30, 0);
        assertEquals(0, count(TestPage.draw(plan), 0xFFFFC0));
        TestPage.key(plan, KeyEvent.VK_X, 'x', 0);
        assertTrue(count(TestPage.draw(plan), 0xFFFFC0) > 50);
    }
}
