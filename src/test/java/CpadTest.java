/*
 * Tests the cpad applet. Its regions are given as "regN" and "rect=..." parameter pairs, and it is
 * driven by direct calls to its mouse handlers. The checks cover hover selection and cursor, press
 * actions that set properties on other applets, timed repeats while held, logged errors for bad
 * rects and missing actions, a selector Choice, images with highlight and marker, and marks kept
 * once per group. Helpers capture System.err around an action, place a cpad named "pad" on a 160
 * by 120 area, join parameter arrays, route synthetic mouse events, and read the private selection
 * index by reflection.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Choice;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

public class CpadTest {
    /**
     * A 2x2 grid of 70 by 50 regions with 10-pixel gaps: reg0 at (5,5), reg1 at (85,5), reg2 at
     * (5,65) and reg3 at (85,65).
     */
    static final String[] FOUR_REGIONS = { "reg0", "rect=5,5,70,50", "reg1", "rect=85,5,70,50",
            "reg2", "rect=5,65,70,50", "reg3", "rect=85,65,70,50" };

    /**
     * Unlike Runnable, run may throw checked exceptions, so the lambdas can call reflective and
     * I/O helpers.
     */
    interface Action { void run() throws Exception; }

    /** What the applets log as errors while it runs. */
    static String errors(Action action) throws Exception {
        PrintStream old = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The finally block puts the old stream back even when the action throws, so later tests
        // still log normally.
        System.setErr(new PrintStream(captured, true));
        try {
            action.run();
        } finally {
            System.setErr(old);
        }
        return captured.toString();
    }

    static cpad place(TestPage page, String... params) {
        // The name comes first, so every pad is called "pad", which action lines such as
        // "pad.mark=..." address.
        String[] all = new String[params.length + 2];
        all[0] = Texts.NAME_PARAM;
        all[1] = "pad";
        System.arraycopy(params, 0, all, 2, params.length);
        return (cpad) page.place(new cpad(), 0, 0, 160, 120, all);
    }

    static String[] with(String[] a, String... b) {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    static void mouse(cpad pad, int id, int x, int y) {
        MouseEvent e = TestPage.mouse(pad, id, x, y, 0);
        // Any id other than moved, pressed or released is sent to mouseExited.
        if (id == MouseEvent.MOUSE_MOVED) pad.mouseMoved(e);
        else if (id == MouseEvent.MOUSE_PRESSED) pad.mousePressed(e);
        else if (id == MouseEvent.MOUSE_RELEASED) pad.mouseReleased(e);
        else pad.mouseExited(e);
    }

    static int selected(cpad pad) throws Exception {
        // selectedIndex is private. The hover test expects -1 when no region is under the mouse.
        Field f = cpad.class.getDeclaredField("selectedIndex");
        f.setAccessible(true);
        return f.getInt(pad);
    }

    static BufferedImage read(String name) throws Exception {
        return ImageIO.read(new File("examples/" + name));
    }

    /** The pixel as stored: grey images without the colour space conversion ImageIO applies. */
    static int pixel(BufferedImage image, int x, int y) {
        // For a grey image the raw sample is copied into all three channels, so sample 0x80
        // becomes 0x808080. Other images go through TestPage.rgb.
        return image.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY
                ? image.getRaster().getSample(x, y, 0) * 0x010101 : TestPage.rgb(image, x, y);
    }

    @Test
    public void pressingRegionFiresActionOnAnotherApplet() throws Exception {
        TestPage page = TestPage.inExamples("cpad1.html");
        Label target = (Label) page.place(new Label(), 0, 0, 100, 20, Texts.NAME_PARAM, "title");
        // action0 holds three lines joined by COMMAND_SEPARATOR: title's text colour, a key of 49,
        // and a mark on the pad itself whose value carries index and colour.
        cpad pad = (cpad) page.place(new cpad(), 0, 30, 160, 120, Texts.NAME_PARAM, "pad",
                "reg0", "rect=5,5,70,50", "action0", "title." + Texts.TEXT_COLOR_PARAM + "=ff0000" + CpadKeys.COMMAND_SEPARATOR
                + Texts.KEY_PARAM + "=49" + CpadKeys.COMMAND_SEPARATOR + "pad." + CpadKeys.MARK_KEY + "=index=0;color=ff00ff");
        pad.mousePressed(TestPage.mouse(pad, MouseEvent.MOUSE_PRESSED, 10, 10, 0));
        // The setting on the other applet is waited for rather than asserted at once.
        TestPage.waitFor(() -> "ff0000".equals(target.get(Texts.TEXT_COLOR_PARAM)));
        // A mark with its colour is one setting line of the action.
        assertEquals(0xff00ff, TestPage.rgb(TestPage.draw(pad), 5, 5));
        assertNull(pad.get(CpadKeys.MARK_COLOR_KEY));
    }

    @Test
    public void imagesShowWithHighlightInHoveredRegionAndMarkerAtItsPosition() throws Exception {
        cpad pad = place(TestPage.inExamples("cpad-images.html"), CpadKeys.BACKGROUND_KEY, "pad.png",
                CpadKeys.OVERLAY_KEY, "pad-overlay.png", CpadKeys.HIGHLIGHT_KEY, "pad-hi.png",
                CpadKeys.MARKER_KEY, "marker.png", CpadKeys.MARKER_POSITION_KEY, "80,60",
                "reg0", "rect=5,5,70,50", "reg1", "rect=85,5,70,50");
        // Hovering at (20,20) selects reg0, whose area should then show the highlight image.
        mouse(pad, MouseEvent.MOUSE_MOVED, 20, 20);
        BufferedImage back = read("pad.png"), hi = read("pad-hi.png"), over = read("pad-overlay.png"), marker = read("marker.png");
        // A point of the overlay's glyphs outside the highlighted region.
        int gx = 85, gy = 5;
        // Scans reg1's area row by row from (85,5), wrapping x at 155 (85 + 70), until it finds a
        // fully opaque overlay pixel.
        while ((over.getRGB(gx, gy) >>> 24) != 255) if (++gx == 155) { gx = 85; gy++; }
        int x = gx, y = gy, dot = pixel(marker, marker.getWidth() / 2, marker.getHeight() / 2);
        // Images load in the background, so the test redraws until all four points match. These
        // are the highlight inside the hovered region, the background in the other region, the
        // overlay glyph, and the marker's centre at 80,60.
        TestPage.waitFor(() -> {
            BufferedImage shown = TestPage.draw(pad);
            return TestPage.rgb(shown, 60, 40) == pixel(hi, 60, 40) && TestPage.rgb(shown, 140, 40) == pixel(back, 140, 40)
                    && TestPage.rgb(shown, x, y) == pixel(over, x, y) && TestPage.rgb(shown, 80, 60) == dot;
        });
        // These make the check above meaningful: at each point the expected image differs from the
        // plain background.
        assertNotEquals(pixel(back, 60, 40), pixel(hi, 60, 40));
        assertNotEquals(pixel(back, x, y), pixel(over, x, y));
        assertNotEquals(pixel(back, 80, 60), dot);
    }

    @Test
    public void hoveringSelectsRegionWithHandCursorAndBadRegionsAreLoggedAndSkipped() throws Exception {
        TestPage page = TestPage.inExamples("cpad-hover.html");
        cpad[] pad = new cpad[1];
        // reg2's rect has only three numbers. It is logged with its index 2 and skipped, so
        // (10,80), inside where it would be, selects nothing.
        String log = errors(() -> pad[0] = place(page, "reg0", "rect=5,5,70,50", "reg1", "rect=85,5,70,50", "reg2", "rect=5,65,70"));
        assertTrue(log.contains(CpadKeys.BAD_RECT_MESSAGE + 2));
        mouse(pad[0], MouseEvent.MOUSE_MOVED, 100, 20);
        assertEquals(1, selected(pad[0]));
        assertEquals(Cursor.HAND_CURSOR, pad[0].getCursor().getType());
        mouse(pad[0], MouseEvent.MOUSE_MOVED, 10, 80);
        assertEquals(-1, selected(pad[0]));
        assertEquals(Cursor.DEFAULT_CURSOR, pad[0].getCursor().getType());
        mouse(pad[0], MouseEvent.MOUSE_MOVED, 10, 10);
        assertEquals(0, selected(pad[0]));
        // Leaving the applet clears the selection to -1.
        mouse(pad[0], MouseEvent.MOUSE_EXITED, 200, 10);
        assertEquals(-1, selected(pad[0]));
    }

    @Test
    public void pressAppliesActionLinesInOrderAndRepeatsAfterDelayWhileHeld() throws Exception {
        TestPage page = TestPage.inExamples("cpad-repeat.html");
        Label title = (Label) page.place(new Label(), 0, 0, 100, 20, Texts.NAME_PARAM, "title");
        // reg0 waits 400 ms before repeating and then repeats every 100 ms. Its action sets
        // title's colour twice, then issues a command.
        cpad pad = place(page, "reg0", "rect=5,5,70,50;delay=400;repeat=100", "action0", "title." + Texts.TEXT_COLOR_PARAM
                + "=ff0000" + CpadKeys.COMMAND_SEPARATOR + "title." + Texts.TEXT_COLOR_PARAM + "=00ff00" + CpadKeys.COMMAND_SEPARATOR
                + Texts.COMMAND_PARAM + "=next.html");
        mouse(pad, MouseEvent.MOUSE_PRESSED, 10, 10);
        // The press applies the lines at once and in order, so the second colour wins and one
        // document is shown.
        assertEquals("00ff00", title.get(Texts.TEXT_COLOR_PARAM));
        assertEquals(1, page.count("showDocument"));
        // 250 ms is inside the 400 ms delay, so no repeat has happened yet.
        Util.sleep(250);
        assertEquals(1, page.count("showDocument"), "no repeat before the delay");
        TestPage.waitFor(() -> page.count("showDocument") >= 4);
        mouse(pad, MouseEvent.MOUSE_RELEASED, 10, 10);
        // Lets a repeat already under way finish before taking the count.
        Util.sleep(50);
        long fired = page.count("showDocument");
        Util.sleep(300);
        assertEquals(fired, page.count("showDocument"), "release stops the repeat");
    }

    @Test
    public void missingActionIsLoggedAndPressOutsideRegionsFiresNothing() throws Exception {
        TestPage page = TestPage.inExamples("cpad-missing.html");
        // Only reg0 has an action.
        cpad pad = place(page, "reg0", "rect=5,5,70,50", "reg1", "rect=85,5,70,50", "action0", Texts.COMMAND_PARAM + "=next.html");
        // Pressing in reg1 logs MISSING_ACTION_MESSAGE followed by its index 1.
        assertTrue(errors(() -> mouse(pad, MouseEvent.MOUSE_PRESSED, 100, 10)).contains(CpadKeys.MISSING_ACTION_MESSAGE + 1));
        // (80,60) lies in the gap between the four rect areas, so nothing is logged and no
        // document is shown.
        assertEquals("", errors(() -> mouse(pad, MouseEvent.MOUSE_PRESSED, 80, 60)));
        assertEquals(0, page.count("showDocument"));
    }

    @Test
    public void choosingSelectorItemFiresItsSelectAction() throws Exception {
        TestPage page = TestPage.inExamples("cpad-selector.html");
        Label title = (Label) page.place(new Label(), 0, 0, 100, 20, Texts.NAME_PARAM, "title");
        // The selector value lists x, y, width and height, then the item labels. select0 and
        // select1 give the action for each item.
        cpad pad = place(page, CpadKeys.SELECTOR_KEY, "5,80,150,24,Start,Dome",
                "select0", "title." + Texts.TEXT_COLOR_PARAM + "=ff0000", "select1", "title." + Texts.TEXT_COLOR_PARAM + "=0000ff");
        Choice choice = (Choice) pad.getComponent(0);
        assertEquals(new Rectangle(5, 80, 150, 24), choice.getBounds());
        assertEquals(2, choice.getItemCount());
        assertEquals("Dome", choice.getItem(1));
        // Choice.select does not fire item listeners, so the test dispatches the ItemEvent itself.
        choice.select(1);
        choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, "Dome", ItemEvent.SELECTED));
        assertEquals("0000ff", title.get(Texts.TEXT_COLOR_PARAM));
        // Removing the selector parameter removes the Choice from the pad.
        pad.applyProperty(CpadKeys.SELECTOR_KEY, null);
        assertEquals(0, pad.getComponentCount());
    }

    @Test
    public void markOutlinesOneRegionPerGroup() throws Exception {
        // Groups "0,1;2,3" pair the top regions and the bottom ones. The mark outlines reg2 in
        // red.
        cpad pad = place(TestPage.inExamples("cpad-mark.html"),
                with(FOUR_REGIONS, CpadKeys.GROUPS_KEY, "0,1;2,3", CpadKeys.MARK_KEY, "index=2;color=ff0000"));
        BufferedImage shown = TestPage.draw(pad);
        assertEquals(0xff0000, TestPage.rgb(shown, 5, 65));
        // The outline also covers (4,64), one pixel outside the region's corner.
        assertEquals(0xff0000, TestPage.rgb(shown, 4, 64), "two pixels wide");
        assertNotEquals(0xff0000, TestPage.rgb(shown, 85, 65));
        // Marking reg3 clears reg2's mark in the same group, then reg0 gets a green mark in the
        // other group.
        pad.applySetting(CpadKeys.MARK_KEY + "=index=3");
        pad.applySetting(CpadKeys.MARK_KEY + "=index=0;color=00ff00");
        pad.applyProperty(CpadKeys.GROUPS_KEY, null); // every region in its own group again
        // After the groups reset, reg1 is in its own group, so marking it leaves reg0's mark. With
        // no colour given it uses yellow.
        pad.applySetting(CpadKeys.MARK_KEY + "=index=1");
        shown = TestPage.draw(pad);
        assertEquals(0x00ff00, TestPage.rgb(shown, 5, 5), "other group keeps its mark");
        assertEquals(0xffff00, TestPage.rgb(shown, 85, 5), "default colour");
        assertNotEquals(0xff0000, TestPage.rgb(shown, 5, 65), "cleared by the mark in its group");
        assertEquals(0xffff00, TestPage.rgb(shown, 85, 65));
    }
}
