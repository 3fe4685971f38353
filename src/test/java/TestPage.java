import java.applet.AudioClip;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The example page as the tests host it: what the host is asked (documents, status, audio) is
 * recorded in calls, and console output can be captured.
 */
public class TestPage extends ExamplePage {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static {
        // The archive check runs once, started by the first frame drawn, which draws the content
        // until the check has failed: it is settled here, before any test's applet is drawn.
        try {
            java.lang.reflect.Field gate = BaseApplet.class.getDeclaredField("gate");
            java.lang.reflect.Field status = ResourceGate.class.getDeclaredField("status");
            gate.setAccessible(true);
            status.setAccessible(true);
            Label probe = new Label();
            new TestPage(new File("examples/probe.html").toURI().toURL()).place(probe, 0, 0, 1, 1);
            probe.drawFrame(new Graphics2(new java.awt.image.BufferedImage(1, 1, 1).getGraphics(), new IntDimension(1, 1), probe));
            waitFor(() -> {
                try { return status.getInt(gate.get(null)) == 0; } catch (IllegalAccessException e) { throw new AssertionError(e); }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public TestPage(URL base) {
        super(base);
        addNotify();
    }

    /**
     * A page in the examples folder, with a page name of its own so that applets of different
     * tests never find each other.
     */
    public static TestPage inExamples(String page) throws Exception {
        return new TestPage(new File("examples/" + page).toURI().toURL());
    }

    public void showDocument(URL url, String target) {
        calls.add("showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
        calls.add("status " + status);
    }

    public AudioClip getAudioClip(final URL url) {
        return new AudioClip() {
            public void play() { calls.add("play " + url); }
            public void loop() { }
            public void stop() { calls.add("stop " + url); }
        };
    }

    public long count(String prefix) {
        synchronized (calls) {
            return calls.stream().filter(c -> c.startsWith(prefix)).count();
        }
    }

    public boolean called(String prefix) {
        return count(prefix) > 0;
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Util.sleep(20);
        }
    }

    public static void key(BaseApplet applet, int code, char ch, int modifiers) {
        applet.keyPressed(new KeyEvent(applet, KeyEvent.KEY_PRESSED, 0, modifiers, code, ch));
    }

    public static MouseEvent mouse(java.awt.Component source, int id, int x, int y, int modifiers) {
        return new MouseEvent(source, id, 0, modifiers, x, y, 1, false);
    }

    /**
     * Console output while it runs, besides the console.
     */
    public static String console(Runnable run) {
        PrintStream old = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true) {
            public void write(byte[] b, int off, int len) { super.write(b, off, len); old.write(b, off, len); }
        });
        try {
            run.run();
        } finally {
            System.setOut(old);
        }
        return captured.toString();
    }

    /**
     * The applet's drawContent on an image of its size.
     */
    public static java.awt.image.BufferedImage draw(BaseApplet applet) {
        IntDimension size = applet.getViewSize();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size.width, size.height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setFont(applet.getFont());
        applet.drawContent(new Graphics2(g, size, applet));
        g.dispose();
        return image;
    }

    public static int rgb(java.awt.image.BufferedImage image, int x, int y) {
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    /**
     * Pixels of the colour in the rectangle.
     */
    public static int count(java.awt.image.BufferedImage image, int rgb, int x0, int y0, int w, int h) {
        int n = 0;
        for (int y = y0; y < y0 + h; y++) for (int x = x0; x < x0 + w; x++) if (rgb(image, x, y) == rgb) n++;
        return n;
    }
}
