import java.io.PrintStream;

/**
 * Watches memory. An allocation failure turns it constrained: frames are then drawn without the
 * offscreen buffer, the image cache keeps only its smaller limit and TiledScaler keeps fewer
 * tiles.
 */
public class Profiler {
    private BaseApplet applet;
    private boolean constrained;
    private int failures;
    private long peakUsed;

    /**
     * The first applet attached also sends the console, besides where it goes, to the log window.
     */
    public synchronized void attach(BaseApplet a) {
        if (applet == null) {
            System.setOut(copyToLog(System.out));
            System.setErr(copyToLog(System.err));
        }
        applet = a;
    }

    private static PrintStream copyToLog(final PrintStream console) {
        return new PrintStream(new ConsoleOutputStream() {
            public void write(int character) {
                console.write(character);
                if (character == '\n') console.flush();
                super.write(character);
            }
        }, true);
    }

    public boolean isConstrained() {
        return constrained;
    }

    public void recordFailure() {
        failures++;
        constrained = true;
        releaseMemory();
    }

    public void releaseMemory() {
        if (constrained) {
            Globals.imageCache.setSmallLimit();
        }
        System.gc();
    }

    /**
     * Samples the memory in use, after each preloaded image.
     */
    public void tick() {
        peakUsed = Util.max(peakUsed, Util.totalMemory() - Util.freeMemory());
    }

    /**
     * Logs the memory figures and the image cache, and shows the first line as the status.
     */
    public void report() {
        tick();
        long max = Runtime.getRuntime().maxMemory();
        int[] cache = Globals.imageCache.getStats();
        String memory = "memory: used " + (Util.totalMemory() - Util.freeMemory()) / 1024 + " KB, peak " + peakUsed / 1024
                + " KB, max " + max / 1024 + " KB, failures " + failures + (constrained ? ", constrained" : "");
        Util.log(memory);
        Util.log("image cache: limit " + cache[0] / 1024 + " KB, held " + cache[1] / 1024 + " KB in " + cache[2]
                + " images, " + cache[3] + " queued, " + cache[4] + " preloaded");
        if (applet != null) {
            applet.showStatus(memory);
        }
    }
}
