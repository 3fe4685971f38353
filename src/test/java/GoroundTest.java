/*
 * Tests the goround turntable applet by placing it on an example page over a numbered frame
 * pattern, waiting for its loading to settle and then calling its own mouse and key handlers
 * directly. Results are read back from private fields through reflection: the frame index, the
 * load gauge, the loading task, the spin direction and the overlay settings. The place helper
 * records each applet so the AfterEach step destroys it, and none keeps running into the next
 * test. Label pixels are compared by drawing onto an off-screen 200x160 image with the applet's
 * font and view size.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * drawContent of goround stops at its label check, so the tests watch loading, turning and
 * spinning in the applet's fields while driving it through its own handlers.
 */
public class GoroundTest {
    /**
     * The default pattern that place adds to every applet: frames 01 to 12, twelve frames in all.
     */
    static final String PATTERN = range("01", "12");

    /**
     * Each applet placed during the current test, for stopSpinning to destroy afterwards.
     */
    private final List<goround> placed = new ArrayList<>();

    /**
     * Joins the prefix, the first number, the last number and the suffix with the range markers
     * from UiStrings; the numbers are passed through as written, so "01" keeps its leading zero.
     */
    static String range(String first, String last) {
        return "frames/frame" + UiStrings.text10 + first + UiStrings.text11 + last + UiStrings.text12 + ".png";
    }

    /** A 200x160 turntable over frames 01..12 (plus the given parameters), fully loaded. */
    goround place(String page, String... params) throws Exception {
        // The name and the default pattern take the first four slots and the caller's pairs
        // follow, so a pattern passed by a test, as in the descending-range test, comes after the
        // default one.
        String[] all = new String[params.length + 4];
        all[0] = Texts.NAME_PARAM;
        all[1] = "turn";
        all[2] = UiStrings.patternKey;
        all[3] = PATTERN;
        System.arraycopy(params, 0, all, 4, params.length);
        // Each call opens its own example page and places the applet at the origin at 200x160;
        // dragToAngle relies on this size for its centre (100, 80).
        goround turn = (goround) TestPage.inExamples(page).place(new goround(), 0, 0, 200, 160, all);
        placed.add(turn);
        return turn;
    }

    /** Waits until loading has finished and gone back to the first frame. */
    static goround loaded(goround turn) {
        // All three conditions are needed: with a load delay the index advances while frames
        // arrive, so a full gauge alone could be seen while the index has not yet gone back to 0
        // or the task is still set.
        TestPage.waitFor(() -> (int) get(turn, "loadProgress") == 100 && get(turn, "loadingTask") == null && index(turn) == 0);
        return turn;
    }

    @AfterEach
    void stopSpinning() {
        // Destroys every applet the test placed, whether or not the test passed.
        for (goround turn : placed) turn.destroy();
    }

    /**
     * Only fields declared on the object's own class are found; any reflection failure becomes an
     * AssertionError so the test fails at that point.
     */
    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int index(goround turn) {
        return (int) get(turn, "index");
    }

    /**
     * Calls the handler itself rather than posting to the event queue, so the effect is visible as
     * soon as the call returns.
     */
    static void press(goround turn, int x, int y) {
        turn.mousePressed(TestPage.mouse(turn, MouseEvent.MOUSE_PRESSED, x, y, 0));
    }

    static void drag(goround turn, int x, int y) {
        turn.mouseDragged(TestPage.mouse(turn, MouseEvent.MOUSE_DRAGGED, x, y, 0));
    }

    /** Drags to the point at the given angle (counter-clockwise from the right) round the centre (100, 80). */
    static void dragToAngle(goround turn, double degrees) {
        // Radius 60 round (100, 80); screen y grows downwards, so the sine is subtracted: 40
        // degrees lands at (146, 41) and -40 degrees at (146, 119).
        double a = Math.toRadians(degrees);
        drag(turn, (int) Math.round(100 + 60 * Math.cos(a)), (int) Math.round(80 - 60 * Math.sin(a)));
    }

    static void arrow(goround turn, int keyCode) {
        // Arrow keys carry no character, hence CHAR_UNDEFINED.
        TestPage.key(turn, keyCode, KeyEvent.CHAR_UNDEFINED, 0);
    }

    @Test
    public void patternWithStepLoadsEveryStepthFrameInOrder() throws Exception {
        // Step 2 over 01..12 keeps 01, 03, 05, 07, 09 and 11: six frames, each read back as 120
        // pixels wide.
        goround turn = loaded(place("goround-step.html", UiStrings.stepKey, "2"));
        assertTrue(Arrays.equals(new String[] { "frames/frame01.png", "frames/frame03.png", "frames/frame05.png",
                "frames/frame07.png", "frames/frame09.png", "frames/frame11.png" }, (String[]) get(turn, "imageNames")), "frames in order");
        ImageHolder[] images = (ImageHolder[]) get(turn, "images");
        assertEquals(6, images.length);
        for (ImageHolder image : images) assertEquals(120, image.getWidth());
        assertEquals(0, index(turn));
    }

    @Test
    public void loadDelayShowsFramesAsTheyArriveWhileInputIsHeld() throws Exception {
        loaded(place("goround-delay-first.html")); // the frames are in the cache now and load at once
        // With a 1500 ms load delay the test waits until the index reaches 3, so frames are being
        // shown as they arrive.
        goround turn = place("goround-delay.html", UiStrings.loadDelayKey, "1500");
        TestPage.waitFor(() -> index(turn) >= 3);
        int progress = (int) get(turn, "loadProgress");
        assertTrue(progress > 0 && progress < 100, "gauge between empty and full while loading");
        // The press lands at the right edge while loadProgress is between 0 and 100; dragStart
        // stays null.
        press(turn, 190, 80);
        assertNull(get(turn, "dragStart"), "presses are ignored while loading");
        loaded(turn); // back to the first frame once all are in
        press(turn, 190, 80);
        assertNotNull(get(turn, "dragStart"));
    }

    @Test
    public void descendingRangeLoadsEachFrameOnceInReverse() throws Exception {
        goround turn = loaded(place("goround-down.html", UiStrings.patternKey, range("12", "01"), UiStrings.stepKey, "5"));
        // Frames 1, 6, 11 turned the other way, starting from the same first frame.
        assertTrue(Arrays.equals(new String[] { "frames/frame01.png", "frames/frame11.png", "frames/frame06.png" },
                (String[]) get(turn, "imageNames")), "frames in reverse");
    }

    @Test
    public void patternWithoutRangeLoadsNothingAndKeysStayHarmless() throws Exception {
        // The pattern has no range markers, so images stays null while loadProgress still reads
        // 100, and a right arrow leaves the index at 0.
        goround turn = place("goround-bad.html", UiStrings.patternKey, "frames/frame01.png");
        assertNull(get(turn, "images"));
        assertEquals(100, (int) get(turn, "loadProgress"));
        arrow(turn, KeyEvent.VK_RIGHT);
        assertEquals(0, index(turn));
    }

    @Test
    public void aLoadOutlastingTheWaitLeavesTheNewerLoadToFinish() throws Exception {
        // Served slowly: the first set's frame in 4 s, each of the next set's in 1 s.
        byte[] png = Files.readAllBytes(Paths.get("examples/frames/frame01.png"));
        // Port 0 takes any free port; closing the socket at the end of the try makes accept throw,
        // and the accepting thread then returns.
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                while (true) {
                    try {
                        Socket c = server.accept();
                        new Thread(() -> {
                            try (c) {
                                // Only the request line is read, to pick the delay from the path:
                                // 4 seconds under /old/, 1 second otherwise; every path is
                                // answered with the same PNG behind a minimal HTTP/1.0 header.
                                String request = new BufferedReader(new InputStreamReader(c.getInputStream())).readLine();
                                Util.sleep(request.contains(" /old/") ? 4000 : 1000);
                                c.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
                                c.getOutputStream().write(png);
                            } catch (IOException e) {
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            String at = "http://localhost:" + server.getLocalPort();
            // Loads the default frames first, then sets a one-frame pattern on the slow /old/ path
            // and at once a three-frame pattern on /new/; the test passes only if, once loading
            // settles, every entry of images is filled.
            goround turn = loaded(place("goround-slow.html"));
            turn.applyProperty(UiStrings.patternKey, at + "/old/" + range("1", "1"));
            turn.applyProperty(UiStrings.patternKey, at + "/new/" + range("1", "3"));
            loaded(turn);
            for (ImageHolder image : (ImageHolder[]) get(turn, "images")) assertNotNull(image);
        }
    }

    @Test
    public void draggingRoundTheCentreTurnsBothWays() throws Exception {
        goround turn = loaded(place("goround-round.html"));
        // The press at (160, 80) is 60 pixels right of the centre, the starting angle 0 for
        // dragToAngle.
        press(turn, 160, 80); // angle 0; 12 frames over 360 degrees: 30 degrees a frame
        dragToAngle(turn, 40);
        assertEquals(1, index(turn), "counter-clockwise turns forward");
        dragToAngle(turn, 0);
        assertEquals(0, index(turn));
        dragToAngle(turn, -40);
        assertEquals(11, index(turn), "clockwise by as much turns back by as much, wrapping");
        // A release anywhere clears dragStart.
        turn.mouseReleased(TestPage.mouse(turn, MouseEvent.MOUSE_RELEASED, 0, 0, 0));
        assertNull(get(turn, "dragStart"));
    }

    @Test
    public void sidewaysDragAndArrowKeysWrapAtFullSweep() throws Exception {
        // Drag mode 1 turns by sideways movement: 40 px to the right of the press gives frame 2
        // and 30 px to its left gives frame 11, one back with wrap; the change of y from 80 to 10
        // has no effect.
        goround turn = loaded(place("goround-side.html", UiStrings.dragModeKey, "1"));
        press(turn, 50, 80); // 200 px / 12 frames: 16 px a frame
        drag(turn, 90, 10);
        assertEquals(2, index(turn));
        drag(turn, 20, 80);
        assertEquals(11, index(turn));
        // Right from 11 wraps forward to 0 and up from 0 wraps back to 11, so right turns forward
        // and up turns back.
        arrow(turn, KeyEvent.VK_RIGHT);
        assertEquals(0, index(turn));
        arrow(turn, KeyEvent.VK_UP);
        assertEquals(11, index(turn));
    }

    @Test
    public void belowFullSweepTurningStopsAtTheEnds() throws Exception {
        // With a 180-degree sweep, left at frame 0 stays at 0, as there is no wrap.
        goround turn = loaded(place("goround-sweep.html", UiStrings.sweepKey, "180"));
        arrow(turn, KeyEvent.VK_LEFT);
        assertEquals(0, index(turn));
        press(turn, 160, 80); // 180 degrees over 12 frames: 15 degrees a frame
        // 40 degrees at 15 degrees a frame gives frame 3.
        dragToAngle(turn, 40);
        assertEquals(3, index(turn));
        // Passing through 179 keeps the drag going counter-clockwise beyond the sweep, and the
        // index holds at the last frame instead of wrapping.
        dragToAngle(turn, 179);
        dragToAngle(turn, 300);
        assertEquals(11, index(turn), "stops at the last frame");
        // Down at the last frame stays at 11: down turns forward and stops at the end.
        arrow(turn, KeyEvent.VK_DOWN);
        assertEquals(11, index(turn));
    }

    @Test
    public void autoSpinRunsInTheParameterDirectionAfterTheIdleTime() throws Exception {
        // No load delay, so only the spin moves the index away from the first frame.
        goround turn = place("goround-spin.html", UiStrings.loadDelayKey, "0", UiStrings.spinKey, "-1", UiStrings.idleKey, "1500");
        TestPage.waitFor(() -> index(turn) != 0);
        assertEquals(11, index(turn), "a negative value spins backwards");
        // After the arrow key the index is sampled and checked again 600 ms later, well within the
        // 1500 ms idle time, before waiting for the spin to move it again.
        arrow(turn, KeyEvent.VK_RIGHT);
        Util.sleep(150);
        int held = index(turn);
        Util.sleep(600);
        assertEquals(held, index(turn), "input holds the spin for the idle time");
        TestPage.waitFor(() -> index(turn) != held);
    }

    @Test
    public void autoSpinGoesBackAndForthBelowFullSweep() throws Exception {
        // Spin 1 over a 90-degree sweep: the direction field is expected to read -1 and then 1,
        // each time with the index inside the ends, so the spin reverses at both ends.
        goround turn = place("goround-swing.html", UiStrings.spinKey, "1", UiStrings.sweepKey, "90");
        TestPage.waitFor(() -> (int) get(turn, "direction") == -1 && index(turn) < 11);
        TestPage.waitFor(() -> (int) get(turn, "direction") == 1 && index(turn) > 0);
    }

    @Test
    public void keyDShowsFrameLabelInThePalette() throws Exception {
        // Three palette colours; two right arrows put the index at 2 before key D turns the label
        // on.
        goround turn = loaded(place("goround-label.html", UiStrings.paletteKey, "ff0000,00ff00,0000ff"));
        arrow(turn, KeyEvent.VK_RIGHT);
        arrow(turn, KeyEvent.VK_RIGHT);
        TestPage.key(turn, KeyEvent.VK_D, 'd', 0);
        // The expected label is drawText of the index, the separator and the frame count 12 at two
        // pixels above the bottom, in the palette colours; the private drawIndexLabel must match
        // it pixel for pixel.
        BufferedImage expected = render(turn, g -> turn.drawText(g, 2 + UiStrings.indexSeparator + 12, g.height - 2,
                new int[] { 0xff0000, 0x00ff00, 0x0000ff }));
        BufferedImage label = render(turn, g -> invokeLabel(turn, g));
        assertTrue(Arrays.stream(pixels(label)).anyMatch(p -> (p & 0xffffff) == 0xff0000), "label box in the palette's fill colour");
        assertArrayEquals(pixels(expected), pixels(label));
        // A second D turns the label off, so drawIndexLabel then leaves the image exactly as blank
        // as an empty paint.
        TestPage.key(turn, KeyEvent.VK_D, 'd', 0); // again: off
        assertArrayEquals(pixels(render(turn, g -> { })), pixels(render(turn, g -> invokeLabel(turn, g))));
    }

    @Test
    public void overlayImageLoadsAndItsDurationIsCapped() throws Exception {
        // An overlay time of 20000 reads back as 15000, a non-numeric value as 5000, and a null
        // overlay parameter clears the overlay.
        goround turn = loaded(place("goround-overlay.html", UiStrings.overlayKey, "splash.png", UiStrings.overlayTimeKey, "20000"));
        assertNotNull(get(turn, "overlay"));
        assertEquals(15000, (int) get(turn, "overlayDuration"));
        turn.applyProperty(UiStrings.overlayTimeKey, "x");
        assertEquals(5000, (int) get(turn, "overlayDuration"));
        turn.applyProperty(UiStrings.overlayKey, null);
        assertNull(get(turn, "overlay"));
    }

    /**
     * Calls the private drawIndexLabel with the given Graphics2, so the label can be drawn on its
     * own.
     */
    static void invokeLabel(goround turn, Graphics2 g) {
        try {
            Method m = goround.class.getDeclaredMethod("drawIndexLabel", Graphics2.class);
            m.setAccessible(true);
            m.invoke(turn, g);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The applet's font is set before painting so text metrics match its own drawing; Graphics2
     * wraps the image with the applet's view size.
     */
    static BufferedImage render(goround turn, java.util.function.Consumer<Graphics2> paint) {
        BufferedImage image = new BufferedImage(200, 160, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setFont(turn.getFont());
        paint.accept(new Graphics2(g, turn.getViewSize(), turn));
        g.dispose();
        return image;
    }

    /**
     * Every pixel as packed ARGB ints, row by row, for array comparison.
     */
    static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }
}
