/*
 * Exercises the applet base behaviour through Label, cpad and pmvr applets placed on TestPage
 * pages. The areas covered are settings files, settings sent between applets, the message queue,
 * page scripting, the image cache, the progress gauge, text markup, corner images, parameter
 * parsing, audio, keys and console logging. The helpers build a page inside a JUnit temporary
 * folder and write files beside it. settle waits for an applet's queue to drain, and calls filters
 * the calls a TestPage has recorded. Tests that check page calls first put the script object name
 * on the JSObject window and capture console text with TestPage.console. Tests that touch
 * process-wide state (Globals.menuLevel, System.out and System.err, the profiler's applet) put it
 * back in finally blocks.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import netscape.javascript.JSObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BaseAppletTest {
    /**
     * JUnit injects a fresh directory for each test. page() and write() both resolve into it, so
     * files a test writes sit beside the page and resolve against its URL.
     */
    @TempDir
    Path dir;

    /** A page in the temporary folder on host localhost, so that $HOST has a value. */
    private TestPage page(String anchor) throws Exception {
        // The host part is localhost, and the raw path of an existing directory ends in a slash,
        // so "page.html" lands inside it. For example, anchor "tour" gives a URL ending in
        // "page.html#tour", which the settings test relies on to pick its [tour] section.
        return new TestPage(new URL("file://localhost" + dir.toUri().getRawPath() + "page.html" + (anchor != null ? "#" + anchor : "")));
    }

    private void write(String name, String... lines) throws Exception {
        // Each string becomes one line of the file, and any earlier file of that name is replaced.
        Files.write(dir.resolve(name), Arrays.asList(lines));
    }

    /** Waits until the applet's queue has run everything queued before. */
    private static void settle(BaseApplet applet) {
        // The value only has to be non-null. It goes in through set, so it appears only once
        // everything queued before it has run.
        applet.set("settled", "" + System.nanoTime());
        TestPage.waitFor(() -> applet.get("settled") != null);
        // Clearing the marker is needed: a later settle on the same applet would otherwise see the
        // old value and return at once.
        applet.applyProperty("settled", null);
    }

    private static String pageCall(String function, String arg) {
        // For example, pageCall("f", "second") gives "page call: " + the script object name + "[f"
        // + ARG_SEPARATOR + "second]", which is the form the tests search for in captured console
        // text.
        return "page call: " + Texts.SCRIPT_OBJECT_NAME + "[" + function + Texts.ARG_SEPARATOR + arg + "]";
    }

    private static List<String> calls(TestPage page, String... prefixes) {
        List<String> found = new ArrayList<>();
        // Applet threads may add to page.calls while this loop reads it, so the loop holds the
        // list's lock. The order of the recorded calls is kept. A call that matches two prefixes
        // is added once for each.
        synchronized (page.calls) {
            for (String call : page.calls) for (String prefix : prefixes) if (call.startsWith(prefix)) found.add(call);
        }
        return found;
    }

    @Test
    public void settingsFileSectionAnchorPlaceholdersAndCondition() throws Exception {
        // The file has a line before any header, a comment line and three sections. With host
        // localhost, the settings parameter "$HOST-set.txt:start" names this file and its [start]
        // section.
        write("localhost-set.txt",
                "top=1",
                "# comment=1",
                "[start]",
                "where=$HOST/$FILE",
                Texts.CONDITION_KEY + "=yes",
                "[tour]",
                "anchored=1",
                "[other]",
                "other=1");
        // Registers the script object on the window before the applet is placed, as every test
        // here that expects page calls in the console does.
        JSObject.getWindow(null).setMember(Texts.SCRIPT_OBJECT_NAME, "function");
        TestPage page = page("tour");
        // A one-element array, because the lambda cannot assign a local variable.
        Label[] label = new Label[1];
        String out = TestPage.console(() -> {
            label[0] = (Label) page.place(new Label(), 0, 0, 100, 20, Texts.NAME_PARAM, "settings",
                    Texts.SCRIPTER_PARAM, "yes", Texts.SETTINGS_PARAM, "$HOST-set.txt:start");
            // Applying the anchor settings file is what brings in the [tour] section, matching the
            // page's "#tour" anchor, as the "anchored" assertion shows.
            label[0].applyProperty(Texts.ANCHOR_SETTINGS_PARAM, "localhost-set.txt");
            settle(label[0]);
        });
        Label l = label[0];
        // Shows both placeholders replaced: $HOST by localhost and $FILE by the settings file
        // name.
        assertEquals("localhost/localhost-set.txt", l.get("where"));
        assertEquals("yes", l.get(Texts.CONDITION_KEY));
        assertEquals("1", l.get("anchored"));
        assertNull(l.get("top"));
        assertNull(l.get("other"));
        // The condition key in [start] produces a page call to CONDITION_TARGET with the section
        // name as its argument. [tour] has no such key, so no call names "tour".
        assertTrue(out.contains(pageCall(Texts.CONDITION_TARGET, "start")));
        assertFalse(out.contains(pageCall(Texts.CONDITION_TARGET, "tour")));

        // Without a section every line but comments and headers counts.
        l.applyProperty(Texts.SETTINGS_PARAM, "localhost-set.txt");
        // "top" sits before any header and "other" sits in a section not asked for, yet both are
        // read now.
        assertEquals("1", l.get("top"));
        assertEquals("1", l.get("other"));
        assertNull(l.get("# comment"));
    }

    @Test
    public void settingReachesNamedAppletOnceItStarts() throws Exception {
        // The sender addresses " late ." with a leading space and a lower-case name, before any
        // applet of that name exists. The test expects the setting to reach "Late" once it is
        // placed.
        TestPage page = TestPage.inExamples("base-between.html");
        Label from = (Label) page.place(new Label(), 0, 0, 100, 20, Texts.NAME_PARAM, "from");
        Thread sender = new Thread(() -> from.applySetting(" late ." + Texts.TEXT_COLOR_PARAM + "=ff0000"));
        sender.start();
        // Gives the sender time to issue the setting before the target applet exists.
        Util.sleep(300);
        Label late = (Label) page.place(new Label(), 0, 30, 100, 20, Texts.NAME_PARAM, "Late");
        // Waits at most ten seconds for the sender, which the assertions below expect to have
        // delivered to "Late".
        sender.join(10000);
        assertEquals(0xff0000, late.textColor);
        // The prefixed setting went to the other applet only, not to the sender.
        assertNull(from.get(Texts.TEXT_COLOR_PARAM));
        // A dot after '=' stays local.
        from.applySetting("zoom=1.5");
        assertEquals("1.5", from.get("zoom"));
    }

    @Test
    public void setCommandAndPostMessageRunInOrderThroughOneQueue() throws Exception {
        // The same script object registration as in the settings test, needed for the "f" page
        // calls below.
        JSObject.getWindow(null).setMember(Texts.SCRIPT_OBJECT_NAME, "function");
        TestPage page = TestPage.inExamples("base-queue.html");
        Label label = (Label) page.place(new Label(), 0, 0, 100, 20, Texts.NAME_PARAM, "queue", Texts.SCRIPTER_PARAM, "yes");
        // "popup" is an ordinary property here, and the command's target after TARGET_SEPARATOR
        // refers to it. The expected showDocument call shows it resolved to "_blank".
        label.applyProperty("popup", "_blank");
        URL one = new URL(label.getDocumentBase(), "one.html"), two = new URL(label.getDocumentBase(), "two.html");
        String out = TestPage.console(() -> {
            // Holding the applet stops the queue at its first set, so the rest waits queued.
            synchronized (label) {
                // This first set is where the queue stops while the lock is held, so the three
                // calls after it are still waiting when they are added.
                label.set(Texts.COMMAND_PARAM, "one.html" + Texts.TARGET_SEPARATOR + "popup");
                label.postMessage("f", true, "first");
                label.set(Texts.COMMAND_PARAM, "two.html");
                // Replaces the waiting "first" in its place, before two.html.
                label.postMessage("f", true, "second");
            }
            settle(label);
        });
        // The command with no target opens in DEFAULT_TARGET. There are exactly two showDocument
        // calls, in the order they were queued.
        assertEquals(Arrays.asList("showDocument " + one + " _blank", "showDocument " + two + " " + Texts.DEFAULT_TARGET),
                calls(page, "showDocument"));
        // indexOf gives -1 when a text is missing. The chained test below requires opened to be at
        // least 0 and strictly ordered before called and last, so all three must be present.
        int opened = out.indexOf(one.toString()), called = out.indexOf(pageCall("f", "second")), last = out.indexOf(two.toString());
        assertTrue(opened >= 0 && opened < called && called < last);
        // "first" never ran, because it was replaced while still queued.
        assertFalse(out.contains(pageCall("f", "first")));
    }

    @Test
    public void exclusiveMessageWaitsBehindARunningOneOfItsKind() throws Exception {
        JSObject.getWindow(null).setMember(Texts.SCRIPT_OBJECT_NAME, "function");
        // Placed with no name, so the queue thread is found by the id instead.
        Label label = (Label) TestPage.inExamples("base-running.html").place(new Label(), 0, 0, 100, 20, Texts.SCRIPTER_PARAM, "yes");
        // The queue thread is named QUEUE_THREAD_PREFIX plus Util.idOf of the applet. get() throws
        // if no such thread exists, which fails the test.
        Thread queue = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals(Texts.QUEUE_THREAD_PREFIX + Util.idOf(label))).findFirst().get();
        String out = TestPage.console(() -> {
            // Holding the console stops the running "first" as it prints its page call.
            synchronized (System.out) {
                label.postMessage("f", true, "first");
                // BLOCKED means the queue thread is waiting for the System.out lock, so "first" is
                // already running when "second" is posted.
                TestPage.waitFor(() -> queue.getState() == Thread.State.BLOCKED);
                label.postMessage("f", true, "second");
            }
            settle(label);
        });
        // Unlike a waiting message in the previous test, a running one is not replaced: both calls
        // appear.
        assertTrue(out.contains(pageCall("f", "first")) && out.contains(pageCall("f", "second")));
    }

    @Test
    public void scriptParameterAndScriptLinkRunInThePageOnlyWhenScriptingIsOn() throws Exception {
        TestPage page = TestPage.inExamples("base-script.html");
        String out = TestPage.console(() -> {
            // "on" has scripting enabled. Its SCRIPT parameter and a link built from
            // SCRIPT_LINK_PREFIX are both expected to be evaluated in the page.
            Label on = (Label) page.place(new Label(), 0, 0, 100, 20, Texts.NAME_PARAM, "on",
                    Texts.SCRIPTER_PARAM, "yes", Texts.SCRIPT_PARAM, "document.title='x'");
            on.addElement("0,0,10,10," + Texts.SCRIPT_LINK_PREFIX + "go(1),L");
            // Fires element 0, the script link just added, whose script is "go(1)".
            on.processLink(0);
            // "off" has no scripter parameter. Its script and its message are only logged, each
            // followed by RESULT_SEPARATOR and SCRIPTER_DISABLED.
            Label off = (Label) page.place(new Label(), 0, 30, 100, 20, Texts.NAME_PARAM, "off", Texts.SCRIPT_PARAM, "document.title='y'");
            off.postMessage("f", false, "x");
            settle(on);
            settle(off);
        });
        assertTrue(out.contains("page eval: document.title='x'"));
        assertTrue(out.contains("page eval: go(1)"));
        assertFalse(out.contains("page eval: document.title='y'"));
        assertTrue(out.contains(Texts.SCRIPT_LOG_PREFIX + "document.title='y'" + Texts.RESULT_SEPARATOR + Texts.SCRIPTER_DISABLED));
        assertTrue(out.contains(Texts.SCRIPT_OBJECT_NAME + Texts.LOG_SEPARATOR + "f" + Texts.ARG_SEPARATOR + "x"
                + Texts.RESULT_SEPARATOR + Texts.SCRIPTER_DISABLED));
    }

    @Test
    public void imageCacheLoadsEachImageOnceAndDropsTheLeastRecentlyUsed() throws Exception {
        // Three files of 200 KB each, so holding all three comes to 600 KB, the figure the smaller
        // limit below is checked against.
        for (String name : new String[]{"a", "b", "c"}) Files.write(dir.resolve(name + ".png"), new byte[200 * 1024]);
        ResourceLocation base = new ResourceLocation(dir.toUri().toURL());
        ResourceCache cache = new ResourceCache();
        ImageHolder a = cache.load(new ResourceLocation(base, "a.png"), null);
        // The short sleeps give each load a distinct time, making the use order a, b, c. Loading a
        // again below leaves b as the least recently used.
        Util.sleep(5);
        ImageHolder b = cache.load(new ResourceLocation(base, "b.png"), null);
        Util.sleep(5);
        ImageHolder c = cache.load(new ResourceLocation(base, "c.png"), null);
        Util.sleep(5);
        assertSame(a, cache.load(new ResourceLocation(base, "a.png"), null));
        // A missing file gives null and is not held: the count of held entries, element 2 of
        // getStats, stays at 3.
        assertNull(cache.load(new ResourceLocation(base, "missing.png"), null));
        assertEquals(3, cache.getStats()[2]);

        // 600 KB held: the smaller limit drops b, now the least recently used.
        cache.setSmallLimit();
        assertEquals(2, cache.getStats()[2]);
        assertSame(a, cache.load(new ResourceLocation(base, "a.png"), null));
        assertSame(c, cache.load(new ResourceLocation(base, "c.png"), null));
        // b was dropped, so loading it again yields a new holder, while a and c come back as the
        // same objects.
        assertNotSame(b, cache.load(new ResourceLocation(base, "b.png"), null));
    }

    @Test
    public void referenceLinesArePreloadedInTheBackgroundAndAnnounced() throws Exception {
        // The settings file pairs a "[Room one]" header with a key ending in IMAGE_KEY_SUFFIX that
        // names the copied image. The "other" line carries no image.
        Files.copy(Paths.get("examples/room2.jpg"), dir.resolve("room.jpg"));
        write("refs.txt", "[Room one]", "room" + Texts.IMAGE_KEY_SUFFIX + "=room.jpg", "other=1");
        JSObject.getWindow(null).setMember(Texts.SCRIPT_OBJECT_NAME, "function");
        TestPage page = page(null);
        Label label = (Label) page.place(new Label(), 0, 0, 100, 20, Texts.NAME_PARAM, "preload",
                Texts.SCRIPTER_PARAM, "yes", Texts.SETTINGS_PARAM, "refs.txt");
        URL room = new URL(label.getDocumentBase(), "room.jpg");
        String out = TestPage.console(() -> {
            Globals.imageCache.requestLoad(label);
            // Element 3 of getStats reaching zero is taken as the end of the background loading.
            TestPage.waitFor(() -> Globals.imageCache.getStats()[3] == 0);
            settle(label);
        });
        // A "+" before the URL is what the console shows when the image is loaded. The preload
        // message carries the section name "Room one".
        assertTrue(out.contains("+" + room));
        assertTrue(out.contains(pageCall(MarkerStrings.preloadMessageName, "Room one")));
        String again = TestPage.console(() -> assertNotNull(label.loadBitmap("room.jpg")));
        // No second "+" line appears, so loadBitmap was served from the cache filled in the
        // background.
        assertFalse(again.contains("+" + room));
    }

    @Test
    public void progressGaugeDrawsItsColoursAndShowsSizeAndRate() throws Exception {
        TestPage page = TestPage.inExamples("base-gauge.html");
        // A 400 by 100 label with three gauge colours and one separate gauge colour on a black
        // background. The pixel checks below read these values back.
        Label label = (Label) page.place(new Label(), 0, 0, 400, 100, Texts.NAME_PARAM, "gauge", Texts.BACK_COLOR_PARAM, "000000",
                Texts.GAUGE_COLORS_PARAM, "ff0000,00ff00,0000ff", Texts.GAUGE_COLOR_PARAM, "ffff00");
        BufferedImage image = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
        // The label draws through its container's graphics, so this container hands out the test
        // image and the drawing can be inspected.
        Container host = new Container() {
            public Graphics getGraphics() { return image.getGraphics(); }
        };
        host.setSize(400, 100);
        label.setContainer(host);
        // The third entry is a start time ten seconds ago, from which the rate in the status text
        // is derived.
        int[] state = {0, 0, (int) Util.currentTime() - 10000};
        // Half of 6375000 bytes is done. 6375000 / 1048576 ≈ 6.08 is shown as "6.0 MB" and the
        // percentage as 50.
        label.drawProgress(state, 3187500, 6375000);
        assertEquals("status " + Texts.PROGRESS_PREFIX + "6.0 MB " + Texts.PROGRESS_LABEL + "50" + Texts.PROGRESS_SUFFIX
                + Texts.RATE_PREFIX + "2.5 M" + Texts.RATE_SUFFIX, page.calls.get(page.calls.size() - 1));
        // Gauge 5 pixels above the bottom over the middle half: done in colour 2, the rest in 0,
        // framed in 1; the percentage in the gauge colour on the background.
        assertEquals(0x0000ff, TestPage.rgb(image, 150, 95));
        assertEquals(0xff0000, TestPage.rgb(image, 250, 95));
        assertEquals(0x00ff00, TestPage.rgb(image, 150, 94));
        assertEquals(0x000000, TestPage.rgb(image, 50, 95));
        assertTrue(TestPage.count(image, 0xffff00, 0, 30, 400, 21) > 0);
        // Past 21 MB done * 100 no longer fits an int.
        label.drawProgress(new int[3], 30000000, 40000000);
        assertEquals("status " + Texts.PROGRESS_PREFIX + "38.1 MB " + Texts.PROGRESS_LABEL + "75" + Texts.PROGRESS_SUFFIX,
                page.calls.get(page.calls.size() - 1));
        // When everything is done the status text is emptied and the whole bar takes the done
        // colour, hence blue at x 250.
        label.drawProgress(state, 6375000, 6375000);
        assertEquals("status ", page.calls.get(page.calls.size() - 1));
        assertEquals(0x0000ff, TestPage.rgb(image, 250, 95));
    }

    @Test
    public void drawTextMarkupSizesStylesColoursAndAlignment() throws Exception {
        TestPage page = TestPage.inExamples("base-markup.html");
        Label label = (Label) page.place(new Label(), 0, 0, 300, 100, Texts.NAME_PARAM, "markup");
        // The Graphics2 wraps a 1x1 image, because these calls only measure. The four-argument
        // drawText returns the size of the laid-out text.
        Graphics2 g2 = new Graphics2(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics(), new IntDimension(300, 100), label);
        IntDimension plain = label.drawText(g2, "WWW", 0, null);
        assertTrue(label.drawText(g2, "<b>WWW</b>", 0, null).width > plain.width);
        // Empty bold and italic pairs add no width, and the size tags behave the same way.
        assertEquals(plain.width, label.drawText(g2, "<b></b><i></i>WWW", 0, null).width);
        assertEquals(2 * plain.height, label.drawText(g2, "WWW<br>WWW", 0, null).height);
        assertTrue(label.drawText(g2, "<big>WWW", 0, null).width > plain.width);
        assertTrue(label.drawText(g2, "<small>WWW", 0, null).width < plain.width);
        assertEquals(plain.width, label.drawText(g2, "<big></big>WWW", 0, null).width);
        assertTrue(label.drawText(g2, "<30>WWW", 0, null).height > plain.height);
        // The asserted width equals plain text, so a later "<0>" undoes the earlier "<30>".
        assertEquals(plain.width, label.drawText(g2, "<30><0>WWW", 0, null).width);
        // An unknown tag is text.
        java.awt.FontMetrics fm = g2.measure(label.primaryFont);
        // The expected width measures "<xyz" and ">" as separate pieces, which is how drawText
        // measures an unknown tag.
        assertEquals(fm.stringWidth("<xyz") + fm.stringWidth(">") + fm.stringWidth("WWW"), label.drawText(g2, "<xyz>WWW", 0, null).width);

        // The colour array used for every drawn test below, with which the text comes out white on
        // black.
        int[] white = {-1, -1, 0xffffff};
        BufferedImage colours = drawn(label, "W<ff0000>W", white);
        assertTrue(TestPage.count(colours, 0xffffff, 0, 0, 150, 100) > 0);
        assertTrue(TestPage.count(colours, 0xff0000, 150, 0, 150, 100) > 0);
        // With two lines drawn above y 90, the first line occupies rows 90 - 2h to 90 - h, where h
        // is the plain line height.
        int rowTop = 90 - 2 * plain.height, rowBottom = 90 - plain.height;
        int[] left = xRange(drawn(label, "i<br>WWWWWWWW", white), rowTop, rowBottom);
        int[] right = xRange(drawn(label, "<right>i<br>WWWWWWWW", white), rowTop, rowBottom);
        int[] centre = xRange(drawn(label, "<center>i<br>WWWWWWWW", white), rowTop, rowBottom);
        // The narrow "i" line is aligned within the block set by the wider second line, which is
        // centred on x 150. Left alignment ends before x 120 and right alignment starts after 180.
        // Centred, the midpoint (centre[0] + centre[1]) / 2 lies within 3 pixels of 150.
        assertTrue(left[1] < 120 && right[0] > 180 && Math.abs(centre[0] + centre[1] - 300) <= 6);
    }

    /** The text drawn centred on x = 150 above y = 90 on black. */
    private static BufferedImage drawn(Label label, String text, int[] cols) {
        BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        label.drawText(new Graphics2(image.getGraphics(), new IntDimension(300, 100), label), text, 150, 90, cols);
        return image;
    }

    /** Leftmost and rightmost x of anything but black in the rows y0 to y1. */
    private static int[] xRange(BufferedImage image, int y0, int y1) {
        // If no pixel in the rows is non-black, the result stays {Integer.MAX_VALUE, -1}.
        int[] range = {Integer.MAX_VALUE, -1};
        for (int y = y0; y < y1; y++)
            for (int x = 0; x < image.getWidth(); x++)
                if (TestPage.rgb(image, x, y) != 0) { range[0] = Math.min(range[0], x); range[1] = Math.max(range[1], x); }
        return range;
    }

    @Test
    public void backgroundImageGoesIntoTheCorners() throws Exception {
        // Builds a 40 by 20 image in four 20 by 10 quarters. i % 2 picks the column and i / 2 the
        // row, so red is top left, green top right, blue bottom left and white bottom right.
        BufferedImage quarters = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = quarters.getGraphics();
        int[] colours = {0xff0000, 0x00ff00, 0x0000ff, 0xffffff};
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(colours[i]));
            g.fillRect(i % 2 * 20, i / 2 * 10, 20, 10);
        }
        ImageIO.write(quarters, "png", dir.resolve("quarters.png").toFile());
        Label label = (Label) page(null).place(new Label(), 0, 0, 100, 60, Texts.NAME_PARAM, "corners",
                Texts.BACK_COLOR_PARAM, "000000", Texts.CORNER_IMAGE_PARAM, "quarters.png");
        // The image arrives asynchronously, so the test redraws until the red quarter shows in the
        // top-left corner.
        TestPage.waitFor(() -> TestPage.rgb(TestPage.draw(label), 19, 9) == 0xff0000);
        BufferedImage image = TestPage.draw(label);
        // Each quarter is expected in the matching corner of the 100 by 60 applet, with the black
        // background in between.
        assertEquals(0x00ff00, TestPage.rgb(image, 80, 0));
        assertEquals(0x0000ff, TestPage.rgb(image, 0, 59));
        assertEquals(0xffffff, TestPage.rgb(image, 99, 50));
        assertEquals(0x000000, TestPage.rgb(image, 20, 5));
        assertEquals(0x000000, TestPage.rgb(image, 79, 55));
        assertEquals(0x000000, TestPage.rgb(image, 50, 30));
    }

    @Test
    public void colourAndFontParameters() throws Exception {
        // The font spec separates family, size and styles with localized separators. The requested
        // size 8 comes back as 10.
        String sep = LocalizedStrings.specSeparator;
        Label label = (Label) TestPage.inExamples("base-params.html").place(new Label(), 0, 0, 100, 20, Texts.NAME_PARAM, "params",
                Texts.FONT_PARAM, "Serif" + sep + "8" + sep + "bold" + LocalizedStrings.styleSeparator + "italic",
                Texts.BACK_COLOR_PARAM, "no colour", Texts.TEXT_COLOR_PARAM, "#102030", Texts.GAUGE_COLORS_PARAM, "ff0000");
        assertEquals("Serif", label.primaryFont.getFamily());
        assertEquals(10, label.primaryFont.getSize());
        assertTrue(label.primaryFont.isBold() && label.primaryFont.isItalic());
        // An unparsable back colour gives 0xf0f0f0, and a leading "#" is accepted on the text
        // colour.
        assertEquals(0xf0f0f0, label.backColor);
        assertEquals(0x102030, label.textColor);
        // A single gauge colour is filled out to three entries with 0x404040 and 0x0000ff. The
        // separate gauge colour, not given, is 0x808080.
        assertArrayEquals(new int[]{0xff0000, 0x404040, 0x0000ff}, label.gaugeColors);
        assertArrayEquals(new int[]{0x808080}, label.gaugeColor);
    }

    @Test
    public void audioPlaysThroughTheHostOnTheNextPaintOneAtATime() throws Exception {
        TestPage page = TestPage.inExamples("base-audio.html");
        cpad pad = (cpad) page.place(new cpad(), 0, 0, 160, 120, Texts.NAME_PARAM, "audio");
        URL click = new URL(pad.getDocumentBase(), "click.wav"), other = new URL(pad.getDocumentBase(), "other.wav");
        pad.applyProperty(Texts.AUDIO_PARAM, "click.wav");
        // Setting the audio parameter plays nothing until the next paint.
        assertTrue(calls(page, "play").isEmpty());
        pad.paint(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB).getGraphics());
        assertEquals(Arrays.asList("play " + click), calls(page, "play"));
        pad.applyProperty(Texts.AUDIO_PARAM, "other.wav");
        pad.paint(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB).getGraphics());
        pad.paint(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB).getGraphics());
        // A new sound stops the one playing before starting. The second paint with no change plays
        // nothing more, so exactly three calls are recorded.
        assertEquals(Arrays.asList("play " + click, "stop " + click, "play " + other), calls(page, "play", "stop"));
    }

    @Test
    public void digitKeysSetTheDiagnosticsLevelAndQThenPDumpsTheProperties() throws Exception {
        Label label = (Label) TestPage.inExamples("base-keys.html").place(new Label(), 0, 0, 100, 20, Texts.NAME_PARAM, "keys");
        label.applyProperty("marker", "m1");
        try {
            // After a 0 and three 1s, the last given through KEY_PARAM as 49 (the char code of
            // '1'), the level is 3. Another 0 sets it back to 0.
            TestPage.key(label, KeyEvent.VK_0, '0', 0);
            TestPage.key(label, KeyEvent.VK_1, '1', 0);
            TestPage.key(label, KeyEvent.VK_1, '1', 0);
            label.applyProperty(Texts.KEY_PARAM, "" + (int) '1');
            assertEquals(3, Globals.menuLevel);
            TestPage.key(label, KeyEvent.VK_0, '0', 0);
            assertEquals(0, Globals.menuLevel);
            // q pressed twice is switched off again.
            String none = TestPage.console(() -> {
                TestPage.key(label, KeyEvent.VK_Q, 'q', 0);
                TestPage.key(label, KeyEvent.VK_Q, 'q', 0);
                TestPage.key(label, KeyEvent.VK_P, 'p', 0);
            });
            String dump = TestPage.console(() -> {
                TestPage.key(label, KeyEvent.VK_Q, 'q', 0);
                TestPage.key(label, KeyEvent.VK_P, 'p', 0);
            });
            assertFalse(none.contains("marker=m1"));
            assertTrue(dump.contains(": marker=m1"));
        } finally {
            // menuLevel is process-wide, so it is reset even when an assertion fails.
            Globals.menuLevel = 0;
        }
    }

    @Test
    public void consoleOutputReachesTheLogWindowOneLineEach() throws Exception {
        // Profiler.attach installs the copy only for the first applet of the process; the test
        // starts from no attached applet and puts the streams back afterwards.
        Field attached = Profiler.class.getDeclaredField("applet");
        // Both fields are private. Profiler's "applet" is read from the shared Globals.profiler
        // instance, and LogWindow's "logArea" is static, hence get(null).
        attached.setAccessible(true);
        Object before = attached.get(Globals.profiler);
        PrintStream out = System.out, err = System.err;
        Field area = LogWindow.class.getDeclaredField("logArea");
        area.setAccessible(true);
        TextArea log = (TextArea) area.get(null);
        try {
            // With no attached applet, the pmvr placed next is treated as the first applet and
            // gets the console copy.
            attached.set(Globals.profiler, null);
            pmvr pano = (pmvr) TestPage.inExamples("base-log.html").place(new pmvr(), 0, 0, 200, 100, Texts.NAME_PARAM, "logpano");
            pano.stop();
            // Only text added after this offset is examined, since the log area is shared by the
            // whole process.
            int start = log.getText().length();
            // Mixing "\r\n" and "\n" checks that each line arrives once with its time separator,
            // and that no empty entry appears for the line ends.
            System.out.print("log-one\r\nlog-two\n");
            List<String> lines = Arrays.asList(log.getText().substring(start).split("\n"));
            assertTrue(lines.stream().anyMatch(line -> line.endsWith(WindowStrings.timeSeparator + "log-one")));
            assertTrue(lines.stream().anyMatch(line -> line.endsWith(WindowStrings.timeSeparator + "log-two")));
            assertFalse(lines.stream().anyMatch(line -> line.endsWith(WindowStrings.timeSeparator)));
        } finally {
            // Puts back the original streams and attached applet, so later tests write to the
            // normal console.
            System.setOut(out);
            System.setErr(err);
            attached.set(Globals.profiler, before);
        }
    }
}
