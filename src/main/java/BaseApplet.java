/*
 * Runs an applet framework that subclasses build on. A daemon queue thread executes queued script,
 * setting and page-function commands. Name=value settings from applet parameters, script files and
 * other applets on the page change fonts, colours, images, audio and subclass state. Frames are
 * drawn through drawFrame, which re-enters itself once through drawWithTiming, optionally via a
 * static offscreen buffer shared by all instances. Text is drawn with inline markup, and
 * image-map-like elements are drawn or hit-tested. init must run first: it computes the base
 * location, reads the resource text, starts the queue thread, registers the instance and applies
 * parameters in a fixed order.
 */
import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

public abstract class BaseApplet extends Applet implements Task, MouseListener, MouseMotionListener, KeyListener {
    /**
     * Static, so shared by every instance in the JVM: maps cacheKey values (document URL, marker,
     * lowercase name) to live applets. init and start add the entry, stop removes it, and
     * findApplet polls it so applets on one page can reach each other.
     */
    private static ResourceMap appInstances = new ResourceMap();
    /**
     * Static cache from a resolved script URL to its lines. Each file is read once per JVM, and
     * its image references are handed to the image cache once, before the lines are stored.
     */
    private static ResourceMap scriptCache = new ResourceMap();
    /**
     * Appended to the first message when resolveText picks it for the 'v' key.
     */
    protected String separator = Texts.SEPARATOR;
    /**
     * Last key code seen by handleKey; it becomes 0 when the same key arrives twice in a row, and
     * resolveText chooses its output from it.
     */
    protected int lastKey;
    /**
     * Started once in init as a daemon; its name carries QUEUE_THREAD_PREFIX, which execute uses
     * to route the thread into processQueue.
     */
    private TaskRunner queueThread;
    /**
     * Holds command strings; element 0 is the one processQueue is running. The list is also the
     * monitor for the queue's wait/notify.
     */
    private ObjectList commandQueue = new ObjectList();
    /**
     * Keys are lowercased, trimmed names and values are trimmed strings; a null value or one equal
     * to NULL_VALUE leaves no entry.
     */
    private ResourceMap properties = new ResourceMap();
    /**
     * MapArea entries addressed by list position; that position is the index returned by hit tests
     * and passed to processLink.
     */
    private ObjectList elements = new ObjectList();
    /**
     * Keys findApplet has already waited for once, so later lookups for the same key do not block
     * again.
     */
    private ResourceMap waitedKeys = new ResourceMap();
    /**
     * Set once in init; scripts, images and audio named by relative paths resolve against it.
     */
    private ResourceLocation baseLocation;
    /**
     * True between start and stop.
     */
    private boolean running;
    /**
     * Built lazily by drawMessage on its first call and then reused; an empty string means nothing
     * is drawn.
     */
    private String message;
    private ImageHolder cornerImage;
    /**
     * Audio path set by the audio setting and consumed by drawFrame, which clears it before
     * creating the player.
     */
    private String pendingAudio;
    /**
     * When true, drawProgress leaves the background alone and skips the percentage text.
     */
    private boolean noBackground = false;

    /**
     * Guards the one-time load of the static resourceText.
     */
    private static Object resourceLock = new Object();
    /**
     * Null until the first readResource call. After that it holds text from the class path, else
     * from the code base, else an empty string.
     */
    private static String resourceText;

    /**
     * One buffer shared by all instances; it is replaced only when the view grows beyond it, and
     * dropped on stop, on a drawing error, or when buffering is off.
     */
    public static ImageHolder offscreenBuffer;
    /**
     * Static, and changed only under drawLock: true while an outer drawWithTiming call is running,
     * so the nested drawFrame call from inside it draws content instead of starting another frame.
     */
    private static boolean drawing = false;
    private static Object drawLock = new Object();
    /**
     * Guards wakeThread and nextWake between scheduleWake and waitWake.
     */
    private Object timerLock = new Object();
    private TaskRunner wakeThread;
    /**
     * Absolute time, in Util.currentTime units, at which the wake thread stops waiting and
     * repaints.
     */
    private long nextWake;
    /**
     * Nesting depth of adjustBusy calls; any positive count shows the wait cursor.
     */
    private int busyCount = 0;
    /**
     * -1 until setCursorType is called. new Cursor(-1) throws, and updateCursor swallows that, so
     * the cursor stays unchanged until a real type is set.
     */
    private int cursorType = -1;
    /**
     * Static gate that drawFrame asks before calling drawContent.
     */
    private static ResourceGate gate = new ResourceGate();
    // Container auf dem gezeichnet wird; ist keiner gesetzt, das Applet selbst.
    private Container container;

    /**
     * Returns the text between the section delimiters. The raw line must start with SECTION_START,
     * and after trimming it must end with SECTION_END. Exactly one character is cut from each end
     * of the trimmed line, so a 7-character header yields its 5 inner characters. Any other line
     * gives null.
     */
    private static String extractQuoted(String s) {
        if (Util.startsWith(s, Texts.SECTION_START)) {
            String t = Util.trim(s);
            if (Util.endsWith(t, Texts.SECTION_END)) {
                return Util.substring(t, 1, Util.length(t) - 1);
            }
        }
        return null;
    }

    /**
     * Raw applet parameter passed through Util.clean; callers treat null as not given.
     */
    public String getParameterValue(String name) {
        return Util.clean(getParameter(name));
    }

    /**
     * Chooses the text by the last key: 'v', 'c' and 'p' take entries 0, 1 and 2 of the array,
     * which must be non-null; 'k' gives the length of the resource text in decimal. 's' and 'e'
     * read the resource entry named by that letter. Any other key gives null.
     */
    public String resolveText(String[] meldungen) {
        String result = null;
        if (lastKey == 'v' && meldungen != null) {
            result = meldungen[0]+separator;
        } else if (lastKey == 'c' && meldungen != null) {
            result = meldungen[1];
        } else if (lastKey == 'p' && meldungen != null) {
            result = meldungen[2];
        } else if (lastKey == 'k') {
            // Reads the static resource text as loaded so far; meldungen is not needed here.
            result = "" + Util.length(resourceText);
        } else if (lastKey == 's' || lastKey == 'e') {
            result = readResource(meldungen, "" + (char) lastKey);
            if (result != null && lastKey == 's') {
                // For 's' the entry is a '+'-separated list. Tokens are joined by spaces, and
                // GROUP_SEPARATOR follows every third token. Tokens a+b+c+d give "a b c " +
                // GROUP_SEPARATOR + "d"; the last token gets no trailing space.
                Tokenizer st = new Tokenizer(result, "+");
                result = "";
                for (int i = 1; st.hasMoreTokens(); i++) {
                    result += st.nextToken() + (st.hasMoreTokens() ? " " + (i % 3 == 0 ? Texts.GROUP_SEPARATOR : "") : "");
                }
                return result;
            }
        }
        return result;
    }



    /**
     * Appends at the tail; it never replaces a waiting command.
     */
    private void enqueue(String s) {
        enqueueReplace(null, s);
    }

    /**
     * With a prefix, the first waiting command starting with it is overwritten in place. Only the
     * newest such message then waits, and it keeps its queue position. The head is running (or
     * about to), so it is never overwritten. notify wakes processQueue when it waits on an empty
     * queue.
     */
    private void enqueueReplace(String prefix, String s) {
        synchronized (commandQueue) {
            boolean replaced = false;
            if (prefix != null) {
                int n = commandQueue.size();
                for (int i = 1; i < n; i++) {
                    if (((String) (commandQueue.get(i))).startsWith(prefix)) {
                        commandQueue.set(i, s);
                        replaced = true;
                        break;
                    }
                }
            }
            if (!replaced) {
                commandQueue.Add(s);
            }
            commandQueue.notify();
        }
    }

    /**
     * Resolves against the document URL, not the base location used for scripts and images.
     */
    public ResourceLocation resolveUrl(String name) {
        return new ResourceLocation(getDocumentUrl(), name);
    }

    public ResourceLocation getDocumentUrl() {
        return new ResourceLocation(getDocumentBase());
    }

    /**
     * state[0] is a delay before the first drawing, state[1] the last shown percentage, and
     * state[2] the start time, where 0 means not yet set. total must be non-zero, or the integer
     * division throws ArithmeticException. Example: done=250 of total=1000 gives 25.
     */
    public void drawProgress(int[] state, int done, int total) {
        int progress = (int) (done * 100L / total);
        int ttime = (int) Util.currentTime();
        if (state[2] == 0) {
            state[2] = ttime;
        }
        int elapsed = ttime - state[2];
        // Nothing is drawn until the configured delay has passed since the first call.
        if (elapsed < state[0]) return; // dont draw yet

        int prevProgress = state[1];
        // The shown percentage never goes down and is capped at 100: previous 40 with a new 35
        // stays 40.
        progress = Util.min(100, Util.max(prevProgress, progress));
        boolean changed = prevProgress != progress;
        state[1] = progress;
        // Redraws only when the value changed, and always at 0 and 100 so the start and the
        // clearing of the status line show.
        if (changed || progress == 0 || progress == 100) {
            if (progress < 100) {
                // The total size is shown only once some data has arrived and the total exceeds
                // 100.
                String sizeText = done > 0 && total > 100 ? Util.formatSize(total) + " " : "";
                // With elapsed in milliseconds, done*8000/elapsed is eight times the amount per
                // second, which is bits per second if done counts bytes. Example: 50000 done in
                // 400 ms gives 1000000.
                String rateText = total > 100 && elapsed > 0 ? Texts.RATE_PREFIX + Util.formatRate(done * 8000L / elapsed) + Texts.RATE_SUFFIX : "";
                showStatus(Texts.PROGRESS_PREFIX + sizeText + Texts.PROGRESS_LABEL + progress + Texts.PROGRESS_SUFFIX + rateText);
            } else {
                showStatus("");
            }

            // Draws straight onto the host component's graphics outside paint, so progress shows
            // while loading blocks the normal repaint path.
            Graphics2 g2 = new Graphics2(getHostComponent().getGraphics(), getViewSize(), getHostComponent());
            int h = g2.height;
            int w = g2.width;
            if (!noBackground) {
                g2.setColor(backColor);
                g2.fillRect(0, 0, w, h);
            }
            // The gauge sits 5 pixels above the bottom edge and spans the middle half of the
            // width. Colour 1 draws a 3-pixel-high frame, colour 0 the rest still to go and colour
            // 2 the part done. For w=400 and 50%: x=100, dx=200, ppx=100+199*50/100=199.
            int y = h - 5;
            int x = (1 * w / 4);
            int dx = (w / 2);
            g2.setColor(gaugeColors, 1);
            g2.fillRect(x, y - 1, dx + 1, 3);
            int ppx = x + (dx - 1) * progress / 100;
            g2.setColor(gaugeColors, 0);
            g2.drawLine(ppx, y, x + dx - 1, y);
            g2.setColor(gaugeColors, 2);
            g2.drawLine(x + 1, y, ppx, y);
            if (!noBackground) {
                String fmt = get(Texts.PROGRESS_FORMAT_KEY);
                if (fmt == null) fmt = Texts.DEFAULT_PROGRESS_FORMAT;
                String text = Util.replace(fmt, Texts.PERCENT_PLACEHOLDER, "" + progress);
                if (Util.length(text) > 0) {
                    // Font size is h/15, clamped to 16..48; h=300 gives 20. It is written as
                    // <size> in front of the text, a token of at most two digits that drawText's
                    // markup handling can read as a font size.
                    int size = Util.min(48, Util.max(16, h / 15));
                    text = "<" + size + ">" + text;
                    // The colour array gives the box fill, the box border and the text colour, in
                    // that order.
                    drawText(g2, text, h / 2, new int[]{backColor, backColor, gaugeColor[0]});
                }
            }
            g2.dispose();
        }
    }

    /**
     * Cursor goes to the container when one is set, so it shows over the area actually drawn on.
     */
    public void setCursor(Cursor cursor) {
        if (container != null) {
            container.setCursor(cursor);
        } else {
            super.setCursor(cursor);
        }
    }

    /**
     * Only a changed type triggers updateCursor.
     */
    public void setCursorType(int type) {
        if (type != cursorType) {
            cursorType = type;
            updateCursor();
        }
    }

    /**
     * Subclasses paint their content here. drawFrame calls it only in the nested pass and only
     * when the gate allows it.
     */
    abstract void drawContent(Graphics2 g2);

    /**
     * Size of the container when one is set, else of the applet itself.
     */
    public IntDimension getViewSize() {
        Component c = container;
        return new IntDimension(c != null ? c.getSize() : super.getSize());
    }

    /**
     * A busy count above zero overrides cursorType. Failures, such as the initial type of -1, are
     * swallowed and leave the cursor unchanged.
     */
    private void updateCursor() {
        try {
            setCursor(new Cursor(busyCount > 0 ? Cursor.WAIT_CURSOR : cursorType));
        } catch (Throwable t) {
        }
    }

    /**
     * Callers pair +1 with -1, as loadBitmap does in try/finally, so the wait cursor ends when the
     * count returns to zero.
     */
    public void adjustBusy(int n) {
        busyCount += n;
        updateCursor();
    }

    /**
     * Hook for subclasses; this base version reports that it handled nothing.
     */
    public boolean handleRegion(Graphics2 g2, int x, int y, int w, int h) {
        return false;
    }

    protected MapArea getElement(int i) {
        return (MapArea) (elements.get(i));
    }

    /**
     * Font for markup text, and for the part before '~' in applyTextStyle; set by FONT_PARAM.
     */
    protected Font primaryFont;
    /**
     * Set by ALT_FONT_PARAM. When non-null, applyTextStyle draws the part after '~', and
     * deriveFont asks FontResolver for fonts.
     */
    protected Font secondaryFont;
    protected int backColor;
    protected int textColor;
    /**
     * Three gauge colours as drawProgress uses them: index 0 the remaining part, 1 the frame, 2
     * the part done.
     */
    protected int[] gaugeColors;
    /**
     * Only index 0 is read here, as the percentage text colour in drawProgress.
     */
    protected int[] gaugeColor;
    /**
     * Runs forever on the queue thread. It peeks at the head, runs it and only then removes it, so
     * the running command stays at index 0 and enqueueReplace cannot overwrite it. Commands with
     * an unknown prefix are removed without effect.
     */
    private void processQueue() {
        while (true) {
            if (commandQueue.size() <= 0) {
                synchronized (commandQueue) {
                    // Checking the size again while holding the monitor ensures a command added
                    // between the unlocked check and wait() is not missed.
                    if (commandQueue.size() == 0) {
                        try {
                            commandQueue.wait();
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                String cmd = (String) (commandQueue.get(0));
                if (Util.startsWith(cmd, Texts.SCRIPT_PREFIX)) {
                    // The offset 3 must equal the length of SCRIPT_PREFIX, and the offset 4 below
                    // the lengths of SET_PREFIX and INVOKE_PREFIX.
                    runScript(Util.substring(cmd, 3));
                } else if (Util.startsWith(cmd, Texts.SET_PREFIX)) {
                    String arg = Util.substring(cmd, 4);
                    int p = Util.indexOf(arg, '=');
                    // Requires a non-empty name before the first '='; anything else is dropped.
                    // The value may contain further '=' characters.
                    if (p > 0) {
                        applyProperty(Util.substring(arg, 0, p), Util.substring(arg, p + 1));
                    }
                } else if (Util.startsWith(cmd, Texts.INVOKE_PREFIX)) {
                    String arg = Util.substring(cmd, 4);
                    int p = Util.indexOf(arg, '=');
                    if (p > 0) {
                        invokeWithArgs(Util.substring(arg, 0, p), Util.substring(arg, p + 1));
                    }
                }
                synchronized (commandQueue) {
                    commandQueue.removeAt(0);
                }
            }
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * A line of the form applet.name=value, with the dot before '=', is forwarded to the applet
     * registered under that name on the same page, waiting up to 5*10 polls of 100 ms (about 5 s).
     * Example: "chart.color=red" runs applySetting("color=red") on the applet named chart. Without
     * '=', or with '=' first, the line is ignored.
     */
    public void applySetting(String line) {
        int i = Util.indexOf(line, '=');
        int p = Util.indexOf(line, '.');
        if (p > 0 && p < i) {
            String appletName = Util.substring(line, 0, p);
            Object a = findApplet(Util.trim(appletName), 5);
            if (a instanceof BaseApplet) {
                ((BaseApplet) a).applySetting(Util.substring(line, p + 1));
            } else {
                Util.log(Texts.NOT_FOUND_PREFIX + line);
            }
        } else if (i > 0) {
            applyProperty(Util.substring(line, 0, i), Util.substring(line, i + 1));
        }
    }

    /**
     * Receives the lowercased, trimmed name and the trimmed value (null for NULL_VALUE) for every
     * name applyProperty does not handle itself.
     */
    abstract void onSetting(String name, String val);

    abstract void onInit();

    /**
     * Synchronized on the applet, the same lock as init, paint and update, so settings and drawing
     * do not interleave. The entry is removed first, so a null or NULL_VALUE value leaves it
     * removed. The name is then dispatched to its built-in handler or to onSetting.
     */
    public synchronized void applyProperty(String name, String value) {
        try {
            String valueOrig = value;
            String lname = Util.trim(Util.toLowerCase(name));
            properties.remove(lname);
            if ((value) != null) {
                value = Util.trim(value);
                if (Util.isEqual(value, Texts.NULL_VALUE)) {
                    value = null;
                }
            }
            if ((value) != null) {
                properties.put(lname, value);
            }

            // Matched by prefix, so every name starting with SETTINGS_PARAM loads a settings file.
            if (Util.startsWith(lname, Texts.SETTINGS_PARAM)) {
                loadSettings(value);
            } else if (Util.isEqual(lname, Texts.ANCHOR_SETTINGS_PARAM)) {
                // The document URL's fragment names a section of the given file. Entries are
                // expanded once to test that the section gives at least one line, and only then
                // loaded.
                String tag = getDocumentUrl().getRef();
                if (tag != null) {
                    String values = value + Texts.SECTION_SEPARATOR + tag;
                    String[] items = expandEntries(values);
                    if (Util.length(items) > 0) {
                        loadSettings(values);
                    }
                }
            } else if (Util.isEqual(lname, Texts.SCRIPT_PARAM)) {
                queueScript(value);
            } else if (Util.isEqual(lname, Texts.BACK_COLOR_PARAM)) {
                // The default is set before parsing, so a parse that throws (caught below) leaves
                // the default. The same holds for the text color and the image; in the gauge colour
                // lists, the entries before the bad one are already set.
                backColor = 0x00F0F0F0;
                backColor = Util.parseColor(value);
            } else if (Util.isEqual(lname, Texts.TEXT_COLOR_PARAM)) {
                textColor = Globals.BLACK;
                textColor = Util.parseColor(value);
            } else if (Util.isEqual(lname, Texts.KEY_PARAM)) {
                // Uses the untrimmed original value; text that does not parse gives key 0.
                handleKey(Util.parseInt(valueOrig, 0), 0);
            } else if (Util.isEqual(lname, Texts.COMMAND_PARAM)) {
                executeCommand(value);
            } else if (Util.isEqual(lname, Texts.FONT_PARAM)) {
                primaryFont = FontResolver.findFont(value, false);
            } else if (Util.isEqual(lname, Texts.ALT_FONT_PARAM)) {
                // A null value clears the second font, so applyTextStyle falls back to the text
                // before '~'.
                secondaryFont = value != null ? FontResolver.findFont(value, true) : null;
            } else if (Util.isEqual(lname, Texts.GAUGE_COLORS_PARAM)) {
                gaugeColors = new int[]{Globals.WHITE, 0x00404040, Globals.BLUE};
                gaugeColors = Util.parseColors(value, gaugeColors);
            } else if (Util.isEqual(lname, Texts.GAUGE_COLOR_PARAM)) {
                gaugeColor = new int[]{0x00808080};
                gaugeColor = Util.parseColors(value, gaugeColor);
            } else if (Util.isEqual(lname, Texts.CORNER_IMAGE_PARAM)) {
                cornerImage = null;
                cornerImage = loadBitmap(value);
            } else if (Util.isEqual(lname, Texts.AUDIO_PARAM)) {
                pendingAudio = value;
            } else {
                onSetting(lname, value);
            }
        } catch (Throwable t) {
            if (value != null) {
                Util.logError(t);
            }
        }
        // Any property change asks for a repaint about 50 ms later, merged with a wake that is
        // already pending.
        scheduleWake(50);
    }

    /**
     * The cache key is the resolved URL, so equal paths written differently share one entry after
     * normalizePath. Image references are preloaded before the lines are cached.
     */
    private String[] loadScripts(String filename) {
        ResourceLocation url = new ResourceLocation(getBaseLocation(), Util.normalizePath(filename));
        String[] items = (String[]) (scriptCache.get(url));
        if (items == null) {
            items = ResourceLoader.readLines(url);
            preloadScripts(items);
            scriptCache.put(url, items);
        }
        return items;
    }

    /**
     * Splits "url" + TARGET_SEPARATOR + "target". A separator at position 0, or none at all, makes
     * the whole string the URL with DEFAULT_TARGET.
     */
    private void executeCommand(String cmd) {
        try {
            String targetSeparator = Texts.TARGET_SEPARATOR;
            int separatorPos = Util.indexOf(cmd, targetSeparator);
            String url = separatorPos > 0 ? Util.substring(cmd, 0, separatorPos) : cmd;
            String target = separatorPos > 0 ? Util.substring(cmd, separatorPos + Util.length(targetSeparator)) : Texts.DEFAULT_TARGET;
            openUrl(resolveUrl(url), target);
        } catch (Throwable t) {
            Util.log(Texts.COMMAND_ERROR + t);
        }
    }

    /**
     * Builds an INVOKE_PREFIX command that processQueue splits at the first '=' after the prefix
     * into function name and argument. With exclusive set, a waiting message to the same function
     * is replaced instead of queued again.
     */
    public void postMessage(String theText, boolean exclusive, String text) {
        String msgPrefix = Texts.INVOKE_PREFIX + theText + Texts.ASSIGN;
        enqueueReplace(exclusive ? msgPrefix : null, msgPrefix + text);
    }

    public ResourceLocation getBaseLocation() {
        return baseLocation;
    }

    /**
     * Returns the index of the first element containing the point, or -1.
     */
    protected int findElementAt(int x, int y) {
        // suche, ob cursor-position in einer Element-Region liegt
        return hitTestElements(null, x, y, null, null, null);
    }

    public void mouseReleased(MouseEvent e) {
        // Focus is requested after every release so later key presses reach the host component.
        onRelease(new MouseSnapshot(e));
        Util.requestFocus(getHostComponent());
    }

    void onMove(MouseSnapshot m) {
    }

    void onRelease(MouseSnapshot m) {
    }

    /**
     * Passing this instead of null tells hitTestElements to draw only elements that have their own
     * image. A given image is used for elements without one.
     */
    protected void drawImageElement(Graphics2 g2, ImageHolder image, WeightedValue view) {
        hitTestElements(g2, 0, 0, null, image != null ? image : this, view);
    }

    void onEnter(MouseSnapshot m) {
    }

    void onDrag(MouseSnapshot m) {
    }

    void onIdle() {
    }

    void onKeyAction(int key, int modifiers) {
    }

    public void setContainer(Container c) {
        container = c;
    }

    public Container getHostComponent() {
        return container != null ? container : this;
    }

    void onClick(MouseSnapshot m) {
    }

    /**
     * what is a comma-separated list of element indexes, or ALL_ELEMENTS; without an image the
     * shapes are drawn as outlines.
     */
    protected void drawElement(Graphics2 g2, String what, WeightedValue view) {
        hitTestElements(g2, 0, 0, what, null, view);
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Names starting with MARKER do nothing. The offsets 4 and 11 must equal the lengths of
     * SET_LINK_PREFIX and SCRIPT_LINK_PREFIX. Any other link opens its URL relative to the
     * document, in its target.
     */
    protected void processLink(int i) {
        // -1 is the no-element result of findElementAt and is ignored.
        if (i != -1) {
            try {
                MapArea element = getElement(i);
                if (Util.startsWith(element.link, Texts.MARKER)) {
                    return;
                }
                if (Util.startsWith(element.link, Texts.SET_LINK_PREFIX)) {
                    applySetting(Util.substring(element.link, 4));
                } else if (Util.startsWith(element.link, Texts.SCRIPT_LINK_PREFIX)) {
                    queueScript(Util.substring(element.link, 11));
                } else if (Util.startsWith(element.link, Texts.SETTING_LINK_PREFIX)) {
                    applySetting(element.link);
                } else {
                    openUrl(resolveUrl(Util.normalizePath(element.getUrl())), element.getTarget());
                }
            } catch (Throwable t) {
                Util.logError(t);
            }
        }
    }

    /**
     * Each name is read from the applet parameters and applied in array order; a missing parameter
     * applies null, which clears that property.
     */
    public void applyParams(String[] s) {
        for (int i = 0, n = Util.length(s); i < n; i++) {
            applyProperty(s[i], getParameterValue(s[i]));
        }
    }

    public void mouseEntered(MouseEvent e) {
        onEnter(new MouseSnapshot(e));
    }

    /**
     * Task entry shared by every thread created with this applet as its task. The wake thread is
     * recognised by identity and the queue thread by name prefix; any other thread runs onIdle.
     */
    public void execute() {
        TaskRunner t = TaskRunner.currentTask();
        String tname = t.getThreadName();
        if (t == wakeThread) {
            waitWake();
        } else if (Util.startsWith(tname, Texts.QUEUE_THREAD_PREFIX)) {
            processQueue();
        } else {
            onIdle();
        }
    }

    /**
     * When code and document come from the same host (compared case-insensitively), the document
     * is the base. Otherwise a document with an empty host is accepted. Any other host must appear
     * in a DOMAINS_FILE_PREFIX file next to the code; failing that, hostWarning is set for
     * drawMessage. The base is then the code location, and a valid BASE_PARAM resolved against the
     * chosen location replaces it.
     */
    private ResourceLocation computeBaseLocation() {
        ResourceLocation base = getDocumentUrl();
        ResourceLocation code = getCodeLocation();
        String baseHost = Util.toLowerCase(base.getHost());
        boolean ok = Util.isEqual(Util.toLowerCase(code.getHost()), baseHost);
        if (!ok) {
            boolean allowed = Util.length(baseHost) == 0;
            if (!allowed) {
                try {
                    String[] meldungen = ResourceLoader.readLines(new ResourceLocation(code, Texts.DOMAINS_FILE_PREFIX + baseHost));
                    // Stops at the first line that matches; a file that cannot be read leaves the
                    // host not allowed.
                    for (int i = 0, n = Util.length(meldungen); i < n && !allowed; i++) {
                        String domain = Util.toLowerCase(Util.trim(meldungen[i]));
                        allowed = matchesHost(baseHost, domain);
                    }
                } catch (Exception e) {
                }
            }
            hostWarning = allowed ? null : Texts.WARNING_QUOTE + baseHost + Texts.HOST_WARNING_SUFFIX;
        }
        ResourceLocation wanted = ok ? base : code;
        ResourceLocation def = new ResourceLocation(wanted, getParameterValue(Texts.BASE_PARAM));
        if (def.isValid()) {
            return def;
        }
        return wanted;
    }

    /**
     * Content and a pending URL are only handled in the nested pass, where drawWithTiming returns
     * true. pendingAudio is cleared before use, so the player is created once per setting.
     */
    public void drawFrame(Graphics2 g2) {
        if (drawWithTiming(g2, frameTimings)) {
            if (gate.isUnlocked(g2, this)) {
                drawContent(g2);
            }
            if (pendingAudio != null) {
                String url = pendingAudio;
                pendingAudio = null;
                AudioHolder.setPlayer(new AudioPlayer(this, new ResourceLocation(getBaseLocation(), url)));
            }
        }
    }

    public void mouseExited(MouseEvent e) {
        onExit(new MouseSnapshot(e));
    }

    void onExit(MouseSnapshot m) {
    }

    private String expandVariables(String line, String fileName) {
        int p;
        if ((p = Util.indexOf(line, Texts.HOST_PLACEHOLDER)) >= 0) {
            String host = getDocumentUrl().getHost();
            line = expandVariables(Util.substring(line, 0, p), fileName) + host + expandVariables(Util.substring(line, p + 5), fileName);
        } else if ((p = Util.indexOf(line, Texts.FILE_PLACEHOLDER)) >= 0) {
            line = expandVariables(Util.substring(line, 0, p), fileName) + fileName + expandVariables(Util.substring(line, p + 5), fileName);
        }
        return line;
    }

    /**
     * Synchronized with applyProperty and paint. The base location is computed before anything
     * resolves paths. The queue thread is created only if none exists, so a repeated init does not
     * start a second one. Visual parameters are applied before onInit and settings and script
     * parameters after it, so settings can rely on subclass state and override earlier values.
     */
    public synchronized void init() {
        addKeyListener(this);
        addMouseListener(this);
        addMouseMotionListener(this);
        baseLocation = computeBaseLocation();
        /* fruehzeitig Resource lesen*/
        readResource(null, null);
        if (queueThread == null) {
            // The name starts with QUEUE_THREAD_PREFIX; execute relies on that to send this thread
            // into processQueue.
            queueThread = new TaskRunner(this, Texts.QUEUE_THREAD_PREFIX + Util.idOf(this));
            queueThread.makeDaemon();
            queueThread.start();
        }
        // Registers under this applet's own name so other applets' findApplet calls can reach it.
        appInstances.put(cacheKey(null), this);
        setFont(new Font(Texts.FONT_NAME, Font.PLAIN, 14));
        applyParams(new String[]{Texts.FONT_PARAM, Texts.ALT_FONT_PARAM, Texts.BACK_COLOR_PARAM, Texts.TEXT_COLOR_PARAM,
                Texts.GAUGE_COLORS_PARAM, Texts.GAUGE_COLOR_PARAM, Texts.CORNER_IMAGE_PARAM});
        onInit();
        applyParams(new String[]{Texts.SETTINGS_PARAM, Texts.SCRIPT_PARAM});
    }

    /**
     * Durations of the last 50 frames in milliseconds, newest at index 0.
     */
    private int[] frameTimings = new int[50];

    /**
     * Holding the static drawLock serialises frames across all instances. The outer call sets
     * drawing, calls drawFrame, and that nested call gets true and draws content, while the outer
     * call returns false. Buffering needs double buffering on, no constrained profile, and
     * width*height*4 below 4000000: 800x600 gives 1920000 and is buffered, 1280x1024 gives 5242880
     * and is drawn directly.
     */
    private boolean drawWithTiming(Graphics2 g2, int[] timings) {
        synchronized (drawLock) {
            if (drawing) {
                return true;
            } else {
                try {
                    long t0 = Util.preciseTime();
                    IntDimension thisSize = getViewSize();
                    drawing = true;

                    boolean drawSimple = Globals.profiler.isConstrained() || !Globals.doubleBuffering;
                    boolean bufferedDrawing = !drawSimple
                            && (thisSize.width * thisSize.height * 4) < 4000000;
                    if (drawSimple) {
                        offscreenBuffer = null;
                    } else if (bufferedDrawing) {
                        // The buffer is reused while it is at least as large as the view; it never
                        // shrinks.
                        if (offscreenBuffer == null || thisSize.width > offscreenBuffer.getWidth()
                                || thisSize.height > offscreenBuffer.getHeight()) {
                            offscreenBuffer = null;
                            offscreenBuffer = ImageHolder.fromComponent(this, thisSize.width, thisSize.height);
                        }
                    }
                    ImageHolder tmpBuffer = bufferedDrawing ? offscreenBuffer : null;
                    if (tmpBuffer != null) {
                        // The buffer may be larger than the view, so drawing is clipped to the
                        // view size; colour and font are copied from the real graphics.
                        Graphics2 og2 = new Graphics2(tmpBuffer.graphicsWithColor(textColor), thisSize, getHostComponent());
                        og2.setClip(0, 0, thisSize.width, thisSize.height);
                        og2.setColor(g2.getColor());
                        og2.setFont(g2.getFont());
                        drawFrame(og2);
                        g2.drawImage(tmpBuffer, 0, 0);
                        og2.dispose();
                    } else {
                        drawFrame(g2);
                    }

                    // preciseTime deltas divided by 1000 give milliseconds. The display divides by
                    // 100 again for tenths of a second: 2345 shows as "2.3".
                    int ttime = (int) ((Util.preciseTime() - t0) / 1000);
                    // Shifts every entry one slot right; the oldest timing drops off the end.
                    Util.arraycopy(timings, 0, timings, 1, Util.length(timings) - 1);
                    timings[0] = ttime;
                    if (Globals.showFrameTimings) {
                        g2.setColor(Globals.BLUE);
                        int h = g2.getFontMeasure().getHeight();
                        for (int i = 0, n = Util.length(timings); i < n; i++) {
                            int d = timings[i] / 100; // 1/10 Sekunden
                            g2.drawString(d / 10 + "." + d % 10, 2, h * (i + 1));
                        }
                        return false;
                    }
                } catch (Exception e) {
                    offscreenBuffer = null;
                    Util.logError(e);
                    int h = g2.getFontMeasure().getHeight();
                    g2.setColor(Globals.RED);
                    g2.drawString(e.toString(), 2, h);
                } finally {
                    // Cleared in finally so a failed frame does not leave later frames stuck in
                    // the nested branch.
                    drawing = false;
                }
                return false;
            }
        }
    }

    /**
     * Each quarter of the corner image goes into the matching corner, clipped to half the view
     * and half the image. A 200x100 image on 800x600 gives corners of 100x50.
     */
    public void drawCorners(Graphics2 g2) {
        ImageHolder image = cornerImage;
        int imageWidth = g2.imageWidth(image);
        int imageHeight = g2.imageHeight(image);
        int cx = Util.min(g2.width / 2, imageWidth / 2);
        int cy = Util.min(g2.height / 2, imageHeight / 2);
        // A view or image under 2 pixels in either direction gives cx or cy of 0, and nothing is
        // drawn.
        if (cx > 0 && cy > 0) {
            g2.setClip(0, 0, cx, cy);
            g2.drawImage(image, 0, 0);
            g2.setClip(g2.width - cx, 0, cx, cy);
            // The image's right edge is aligned with the view's right edge, so only its
            // upper-right quarter shows through the clip.
            g2.drawImage(image, g2.width - imageWidth, 0);
            g2.setClip(0, g2.height - cy, cx, cy);
            g2.drawImage(image, 0, g2.height - imageHeight);
            g2.setClip(g2.width - cx, g2.height - cy, cx, cy);
            g2.drawImage(image, g2.width - imageWidth, g2.height - imageHeight);
            g2.resetClip();
        }
    }

    public void mouseClicked(MouseEvent e) {
        onClick(new MouseSnapshot(e));
    }

    public void mousePressed(MouseEvent e) {
        onPress(new MouseSnapshot(e));
    }

    void onPress(MouseSnapshot m) {
    }

    public void mouseMoved(MouseEvent e) {
        onMove(new MouseSnapshot(e));
    }

    public void mouseDragged(MouseEvent e) {
        onDrag(new MouseSnapshot(e));
    }

    /**
     * Lowercases but does not trim the name, while applyProperty trims stored names, so names with
     * surrounding spaces do not match.
     */
    public String get(String name) {
        return (String) (properties.get(Util.toLowerCase(name)));
    }

    public void stop() {
        running = false;
        appInstances.remove(cacheKey(null));
        // The buffer is static, so stopping any instance discards it for all of them.
        offscreenBuffer = null;
    }

    /**
     * Calls paint directly instead of the default update, which would clear the background first.
     */
    public synchronized void update(Graphics g) {
        paint(g);
    }

    /**
     * Only queued; the property changes later, on the queue thread.
     */
    public void set(String name, String val) {
        enqueue(Texts.SET_PREFIX + name + Texts.ASSIGN + val);
    }

    public void start() {
        running = true;
        appInstances.put(cacheKey(null), this);
    }

    public void keyPressed(KeyEvent e) {
        char c = e.getKeyChar();
        // Keys with a character use its code; keys without one map to 10000 + key code, so VK_F1
        // (112) becomes 10112.
        handleKey((c == '\0' || c == KeyEvent.CHAR_UNDEFINED) ? 10000 + e.getKeyCode() : c, e.getModifiers());
    }

    /**
     * Runs only when SCRIPTER_PARAM is given and the scripting class was found. It reflects that
     * class's window lookup for this applet and calls eval on the window with the script. The
     * outcome, or the exception thrown inside the call, is logged.
     */
    private void runScript(String script) {
        String reason = getParameterValue(Texts.SCRIPTER_PARAM) == null ? Texts.SCRIPTER_DISABLED : VersionGate.scriptClass == null ? Texts.SCRIPTER_MISSING : null;
        if (reason == null) {
            try {
                Class jsObjectClass = VersionGate.scriptClass;
                Object window = Util.invoke(Util.getMethod(jsObjectClass, Texts.GET_WINDOW_METHOD, new Class[]{VersionGate.appletClass}), null, new Object[]{this});
                Util.invoke(Util.getMethod(jsObjectClass, Texts.EVAL_METHOD, new Class[]{VersionGate.stringClass}), window, new Object[]{script});
                reason = Texts.SUCCESS;
            } catch (InvocationTargetException e) {
                reason = "" + e.getTargetException();
            } catch (Throwable e) {
                reason = "" + e;
            }
        }
        Util.log(Texts.SCRIPT_LOG_PREFIX + script + Texts.RESULT_SEPARATOR + reason);
    }

    /**
     * Gets the window member named SCRIPT_OBJECT_NAME. Only if it exists and is not UNDEFINED is
     * it called with functionName and arg as its two arguments. Every outcome, including a
     * disabled or missing scripting class, is logged with the function name and argument.
     */
    private void invokeWithArgs(String functionName, String arg) {
        String scriptObjectName = Texts.SCRIPT_OBJECT_NAME;
        String reason = getParameterValue(Texts.SCRIPTER_PARAM) == null ? Texts.SCRIPTER_DISABLED : VersionGate.scriptClass == null ? Texts.SCRIPTER_MISSING : null;
        if (reason == null) {
            try {
                Class jsObjectClass = VersionGate.scriptClass;
                Object window = Util.invoke(Util.getMethod(jsObjectClass, Texts.GET_WINDOW_METHOD, new Class[]{VersionGate.appletClass}), null, new Object[]{this});
                Object result = Util.invoke(Util.getMethod(jsObjectClass, Texts.GET_MEMBER_METHOD, new Class[]{VersionGate.stringClass}), window, new Object[]{scriptObjectName});
                if (result != null && !Util.isEqual(result, Texts.UNDEFINED)) {
                    Util.invoke(Util.getMethod(jsObjectClass, Texts.CALL_METHOD, new Class[]{VersionGate.stringClass, VersionGate.objectArrayClass}),
                            window, new Object[]{scriptObjectName, new Object[]{functionName, arg}});
                    reason = Texts.SUCCESS;
                } else {
                    reason = scriptObjectName + Texts.NOT_DEFINED_SUFFIX;
                }
            } catch (InvocationTargetException e) {
                reason = "" + e.getTargetException();
            } catch (Throwable e) {
                reason = "" + e;
            }
        }
        Util.log(scriptObjectName + Texts.LOG_SEPARATOR + functionName + Texts.ARG_SEPARATOR + arg + Texts.RESULT_SEPARATOR + reason);
    }

    /**
     * A null script is ignored.
     */
    private void queueScript(String value) {
        if (value != null) {
            enqueue(Texts.SCRIPT_PREFIX + value);
        }
    }

    /**
     * Synchronized with applyProperty, so a frame never sees a half-applied setting.
     */
    public synchronized void paint(Graphics g) {
        Graphics2 g2 = new Graphics2(g, getViewSize(), getHostComponent());
        drawFrame(g2);
    }

    /**
     * A property named like the target supplies the actual frame name; otherwise the target is
     * used as given. Failures in showDocument are logged, not thrown.
     */
    public void openUrl(ResourceLocation location, String target) {
        String targetSpec = get(target);
        if (targetSpec == null) {
            targetSpec = target;
        }
        Util.log(Texts.OPEN_LOG_PREFIX + Texts.LOG_SEPARATOR + location + Texts.ARG_SEPARATOR + target
                + Texts.TARGET_LOG_PREFIX + targetSpec + Texts.TARGET_LOG_SUFFIX);
        try {
            getAppletContext().showDocument(location.toUrl(), targetSpec);
        } catch (Throwable t) {
            Util.logError(t);
        }
    }

    /**
     * With show set, the wait cursor is on during loading, and finally turns it off even if
     * loading throws. A null path gives null.
     */
    public ImageHolder loadBitmap(String str, boolean show) {
        if (str != null) {
            BaseApplet applet = show ? this : null;
            try {
                if (applet != null) applet.adjustBusy(1);
                return Globals.imageCache.load(new ResourceLocation(getBaseLocation(), Util.normalizePath(str)), applet);
            } finally {
                if (applet != null) applet.adjustBusy(-1);
            }
        }
        return null;
    }

    public ImageHolder loadBitmap(String path) {
        return loadBitmap(path, false);
    }

    /**
     * FontResolver is asked only when a second font is configured. A plain AWT font is used
     * otherwise, and also when the resolver returns null.
     */
    protected Font deriveFont(String name, int style, int size) {
        Font font = secondaryFont != null ? FontResolver.findFont(name, style, size, true) : null;
        if (font != null) {
            return font;
        }
        return new Font(name, style, size);
    }

    // Text vor '~' gilt fuer die Hauptschrift, Text danach fuer die Zweitschrift
    protected String applyTextStyle(Graphics2 g2, String text) {
        boolean primary = true;
        int p;
        // Example "Hallo~Hello": with a second font set, "Hello" is drawn in it; without one,
        // "Hallo" in the primary font. Only the first '~' splits.
        if ((p = Util.indexOf(text, '~')) >= 0) {
            if (secondaryFont != null) {
                text = Util.substring(text, p + 1);
                primary = false;
            } else {
                text = Util.substring(text, 0, p);
            }
        }
        if (g2 != null) {
            g2.setFont(primary ? primaryFont : secondaryFont);
        }
        return text;
    }

    /**
     * Centres the text block horizontally in the view.
     */
    protected IntDimension drawText(Graphics2 g2, String text, int ypos, int[] cols) {
        return drawText(g2, text, g2.width / 2, ypos, cols);
    }

    /**
     * Makes two passes over the markup. Pass 0 measures each row's width, height and descent
     * without drawing. Pass 1 runs only when cols is given and draws a box (fill cols[0] unless
     * -1, border cols[1]) and the text in cols[2]. ypos is the bottom edge of the block. At most
     * 100 rows fit the arrays. The result is the widest row by the total height.
     */
    protected IntDimension drawText(Graphics2 g2, String text, int xstart, int ypos, int[] cols) {
        Font tmpFont = g2.getFont();
        String txt = applyTextStyle(g2, text);
        Font curFont = g2.getFont();
        FontMeasure fm = g2.getFontMeasure();
        int fs = g2.getFont().getSize();

        int dx = 0;

        int MAXROWCOUNT = 100;
        int[] height = new int[MAXROWCOUNT];
        int[] descent = new int[MAXROWCOUNT];
        int[] xsize = new int[MAXROWCOUNT];

        int align = 0;
        boolean initRow = true;
        int rows = 1;
        int maxLen = 0;

        for (int n = 0, N = cols != null ? 2 : 1; n < N; n++) {
            // Pass 1 centres the measured block around xstart.
            int xpos = (n == 0) ? 0 : xstart - maxLen / 2;

            if (n == 1) {
                if (cols != null && cols[0] != -1) {
                    int sdy = 0;
                    for (int i = 0; i < rows; i++) sdy += height[i];

                    g2.setColor(cols, 0);
                    g2.fillRect(xpos - 3, ypos - sdy, maxLen + 3 + 3, sdy);
                    g2.setColor(cols, 1);
                    g2.drawRect(xpos - 3, ypos - sdy, maxLen + 3 + 3, sdy);
                }
                g2.setColor(cols, 2);

                // Moves ypos up from the block bottom to the bottom of the first row; each newline
                // later moves it down by the next row's height.
                for (int i = 1; i < rows; i++) {
                    ypos -= height[i];
                }

                // Row, font and alignment state return to their start so pass 1 replays the same
                // layout that pass 0 measured.
                rows = 1;
                g2.setFont(curFont);
                fm = g2.getFontMeasure();

                align = 0;
                initRow = true;
            }

            // Delimiters come back as tokens, so tag brackets can be told apart from text.
            Tokenizer st = new Tokenizer(txt, Texts.MARKUP_DELIMITERS, true);
            int txtStat = 0;
            int out = 0;
            String calcTxt = "";
            dx = 0;
            while (st.hasMoreTokens()) {
                String s = st.nextToken();

                // State 1 means inside a tag. calcTxt collects the tag's raw text so a tag that is
                // not understood can be drawn literally.
                if (txtStat == 0 && Util.isEqual(Texts.MARKUP_OPEN, s)) {
                    txtStat = 1;
                    calcTxt = s;
                    out = 0;
                } else {
                    boolean paintString = true;
                    if (txtStat == 0) {
                        // NORMALE Zeichen
                    } else if (txtStat == 1) {
                        calcTxt += s;
                        // Statuswechsel
                        if (Util.isEqual(Texts.MARKUP_CLOSE, s)) {
                            txtStat = 0;
                            // Collected text of two characters, an opening and a closing token of
                            // one character each with nothing between, is drawn literally; any
                            // other closing token is swallowed.
                            paintString = Util.length(calcTxt) == 2;
                        } else if (Util.isEqual(Texts.MARKUP_NEGATE, s)) {
                            paintString = false;
                            // The negate marker makes later words in the same tag undo their
                            // effect: bold and italic turn off, alignment returns to left, and
                            // size changes reverse.
                            out = 1;
                        } else if (Util.isEqual(Texts.MARKUP_BOLD, s)) {
                            Font f = g2.getFont();
                            int style = out != 0 ? f.getStyle() & ~Font.BOLD : f.getStyle() | Font.BOLD;
                            g2.setFont(deriveFont(f.getName(), style, f.getSize()));
                            fm = g2.getFontMeasure();
                            paintString = false;
                        } else if (Util.isEqual(Texts.MARKUP_ITALIC, s)) {
                            Font f = g2.getFont();
                            int style = out != 0 ? f.getStyle() & ~Font.ITALIC : f.getStyle() | Font.ITALIC;
                            g2.setFont(deriveFont(f.getName(), style, f.getSize()));
                            fm = g2.getFontMeasure();
                            paintString = false;
                        } else if (Util.isEqual(Texts.MARKUP_CENTER, s)) {
                            paintString = false;
                            align = out != 0 ? 0 : 1;
                        } else if (Util.isEqual(Texts.MARKUP_RIGHT, s)) {
                            paintString = false;
                            align = out != 0 ? 0 : 2;
                        } else if (Util.isEqual(Texts.MARKUP_NEWLINE, s)) {
                            paintString = false;
                            ypos += n == 1 ? height[rows] : 0;
                            rows++;
                            initRow = true;
                        } else if (Util.isEqual(Texts.MARKUP_LARGER, s) || Util.isEqual(Texts.MARKUP_SMALLER, s)) {
                            paintString = false;
                            int delta = Util.isEqual(Texts.MARKUP_LARGER, s) ? 1 : -1;
                            Font f = g2.getFont();
                            int size = f.getSize();
                            // Each larger or smaller tag changes the size by 2 points, in the
                            // opposite direction after the negate marker.
                            g2.setFont(deriveFont(f.getName(), f.getStyle(), size + delta * (out != 0 ? -1 : 1) * 2));
                            fm = g2.getFontMeasure();
                        } else if (Util.length(s) <= 2) {
                            int ndx = -1;
                            try {
                                ndx = Util.parseInt(s);
                            } catch (Exception ignore) {
                            }
                            if (ndx >= 0) {
                                Font f = g2.getFont();
                                g2.setFont(deriveFont(f.getName(), f.getStyle(), ndx > 0 ? ndx : fs));
                                fm = g2.getFontMeasure();
                                paintString = false;
                            }
                        } else if (Util.length(s) == 6) {
                            int col = -1;
                            try {
                                col = Util.parseColor(s);
                            } catch (Exception ignore) {
                            }
                            if (col >= 0) {
                                g2.setColor(col);
                                paintString = false;
                            }
                        }

                        // A tag that is not understood is painted as its collected raw text, and
                        // parsing returns to normal text.
                        if (paintString) {
                            s = calcTxt;
                            txtStat = 0;
                        }
                    }

                    if (paintString) {
                        // The first painted token of a row sets its start using pass-0 widths:
                        // with maxLen 200 and a 120-wide centred row, ddx=80 and the row starts 40
                        // pixels in. Pass 0 always starts at 0.
                        if (initRow) {
                            initRow = false;
                            int ddx = maxLen - xsize[rows - 1];
                            dx = xpos + (n == 0 ? 0 : (align == 1 ? ddx / 2 : align == 2 ? ddx : 0));
                        }

                        if (n == 1 && cols != null) {
                            g2.drawString(s, dx, ypos - descent[rows - 1]);
                        }

                        dx += fm.getStringWidth(s);
                        // Row height and descent grow in both passes, so pass 1 has them when it
                        // draws and steps down rows.
                        height[rows - 1] = Util.max(height[rows - 1], fm.getHeight());
                        descent[rows - 1] = Util.max(descent[rows - 1], fm.getDescent());
                        // Only pass 0 records widths, so pass 1 can align against the final
                        // widths.
                        if (n == 0) {
                            xsize[rows - 1] = Util.max(xsize[rows - 1], dx);
                            maxLen = Util.max(maxLen, dx);
                        }
                    }
                }
            }
        }
        g2.setFont(tmpFont);

        int sdy = 0;
        for (int i = 0; i < rows; i++) sdy += height[i];

        return new IntDimension(maxLen, sdy);
    }

    // Bei Aufruf mit Grafik werden die Elemente gezeichnet, sonst wird der Index des Elements an (x, y) gesucht
    private int hitTestElements(Graphics2 g2, int x, int y, String what, Object image, WeightedValue area) {
        try {
            // A null what means every element; otherwise ",1,3," contains ",3," and selects
            // element 3 but not 13.
            boolean all = what == null || Util.isEqual(what, Texts.ALL_ELEMENTS);
            String list = "," + what + ",";
            for (int i = 0; i < elements.size(); i++) {
                MapArea element = getElement(i);
                if (element != null && (all || Util.indexOf(list, "," + i + ",") >= 0)) {
                    int[] coords = element.getScaledCoordinates(area);
                    int n = Util.length(coords);
                    // null image draws outlines for all elements. this draws only elements with
                    // their own image. A given image is used where an element has none.
                    ImageHolder img = image == null ? null : element.image != null ? element.image : image != this ? (ImageHolder) image : null;
                    if (image == null || img != null) {
                        // Two coordinates form a vertical band between two x values, as tall as
                        // the area (10000 without one); three a circle by centre and radius; four
                        // a rectangle by corners; more a polygon.
                        if (n == 2) {
                            if (g2 != null) {
                                int h = area != null ? area.height : 10000;
                                if (img != null) {
                                    g2.drawImageCentered(img, (coords[1] + coords[0]) / 2, h / 2);
                                } else {
                                    g2.drawRect(coords[0], 0, coords[1] - coords[0], h - 1);
                                }
                            } else if (x >= coords[0] && x <= coords[1]) {
                                return i;
                            }
                        } else if (n == 3) {
                            // Point within squared radius: centre (50,50), radius 10 and point
                            // (56,58) give 36+64=100 <= 100, a hit.
                            int ddx = x - coords[0];
                            int ddy = y - coords[1];
                            if (g2 != null) {
                                if (img != null) {
                                    g2.drawImageCentered(img, coords[0], coords[1]);
                                } else {
                                    g2.drawOval(coords[0] - coords[2], coords[1] - coords[2], coords[2] * 2, coords[2] * 2);
                                }
                            } else if (ddx * ddx + ddy * ddy <= coords[2] * coords[2]) {
                                return i;
                            }
                        } else if (n == 4) {
                            if (g2 != null) {
                                if (img != null) {
                                    g2.drawImageCentered(img, (coords[2] + coords[0]) / 2, (coords[3] + coords[1]) / 2);
                                } else {
                                    g2.drawRect(coords[0], coords[1], coords[2] - coords[0], coords[3] - coords[1]);
                                }
                            } else if (x >= coords[0] && x <= coords[2] && y >= coords[1] && y <= coords[3]) {
                                return i;
                            }
                        } else if (n > 4) {
                            PolygonShape shape = MapArea.toPolygon(coords);
                            if (g2 != null) {
                                if (img != null) {
                                    Point center = MapArea.getCentroid(shape);
                                    g2.drawImageCentered(img, center.posX, center.posY);
                                } else {
                                    g2.drawPolygon(shape);
                                }
                            } else if (shape.containsPoint(x, y)) {
                                return i;
                            }
                        }
                    }
                }
            }
            // The first element in list order that contains the point wins; any exception also
            // gives -1.
            return -1;
        } catch (Exception e) {
        }
        return -1;
    }

    protected void addElement(String s) {
        // A null entry clears the list by replacing it with a fresh one.
        if (s == null) {
            elements = new ObjectList();
            return;
        }
        MapArea element = MapArea.parse(this, s);
        if (element != null) {
            elements.Add(element);
        }
    }

    /**
     * '1' raises the global menu level and '0' resets it. 'q' followed by 'p' dumps the properties
     * to standard output. Every key also reaches onKeyAction and triggers a repaint.
     */
    private void handleKey(int key, int modifiers) {
        if (key == '1') {
            Globals.menuLevel++;
        } else if (key == '0') {
            Globals.menuLevel = 0;
        } else if (lastKey == 'q' && key == 'p') {
            properties.dump(System.out);
        }

        onKeyAction(key, modifiers);
        // Pressing the same key twice clears lastKey, so a second 'v' turns off what resolveText
        // showed for the first.
        lastKey = key == lastKey ? 0 : key;
        requestRepaint();
    }

    public void requestRepaint() {
        if (container != null) {
            container.repaint();
        } else {
            super.repaint();
        }
    }

    public void disableBackground() {
        noBackground = true;
    }

    /**
     * Backgrounds with brightness below 0.43 get white, others black.
     */
    protected int contrastColor() {
        double[] hsb = Util.toHsb(backColor);
        return hsb[2]<.43?Globals.WHITE:Globals.BLACK;
    }
    /**
     * Set by computeBaseLocation for a document host that is not allowed; drawMessage shows it
     * before any other message.
     */
    private String hostWarning;
    /**
     * The text after ':' in the settings spec is the section name. If any loaded line's trimmed,
     * lowercased name equals CONDITION_KEY, that section name is sent as a non-exclusive message
     * to CONDITION_TARGET.
     */
    private void handleCondition(String script, String[] items) {
        int p = Util.indexOf(script, ':');
        String condition = p >= 0 ? Util.substring(script, p + 1) : null;
        if (condition != null) {
            boolean ok = false;
            for (int i = 0, n = Util.length(items); !ok && i < n; i++) {
                String item = items[i];
                p = Util.indexOf(item, '=');
                String lhs = p > 0 ? Util.toLowerCase(Util.trim(Util.substring(item, 0, p))) : null;
                ok = Util.isEqual(Texts.CONDITION_KEY, lhs);
            }
            if (ok) {
                postMessage(Texts.CONDITION_TARGET, false, condition);
            }
        }
    }

    /**
     * Lines are applied in file order, so later lines override earlier ones; the condition check
     * runs after all of them.
     */
    private void loadSettings(String s) {
        String[] items = expandEntries(s);
        for (int i = 0, n = Util.length(items); i < n; i++) {
            applySetting(items[i]);
        }
        handleCondition(s, items);
    }

    /**
     * Tracks the most recent section title as the description, which is UNDEFINED before the first
     * header. Every line whose lowercased name ends with IMAGE_KEY_SUFFIX registers its value with
     * the image cache as a pending image.
     */
    private void preloadScripts(String[] items) {
        String description = Texts.UNDEFINED;
        for (int i = 0, n = Util.length(items); i < n; i++) {
            String line = items[i];
            String title = extractQuoted(line);
            if (title != null) {
                description = title;
            }
            int p = Util.indexOf(line, '=');
            if (p > 0) {
                String lhs = Util.toLowerCase(Util.trim(Util.substring(line, 0, p)));
                if (Util.endsWith(lhs, Texts.IMAGE_KEY_SUFFIX)) {
                    String reference = Util.trim(Util.substring(line, p + 1));
                    Globals.imageCache.addPending(getBaseLocation(), reference, description);
                }
            }
        }
    }

    /**
     * spec is "file" or "file:section", with host and file placeholders expanded first (the file
     * name counts as empty there). Comment lines are skipped and header lines switch the section.
     * Without a section every other line is taken; with one, only lines in matching sections are,
     * even if the name occurs twice. More than 1000 taken lines overflow the array.
     */
    protected String[] expandEntries(String s) {
        String spec = expandVariables(s, "");
        int p = Util.indexOf(spec, ':');
        String filename = p >= 0 ? Util.substring(spec, 0, p) : spec;
        String section = p >= 0 ? Util.substring(spec, p + 1) : null;
        String[] fileLines = loadScripts(filename);
        boolean sectionFound = false, inSection = false;

        String[] expanded = new String[1000];
        int n = 0;
        for (int i = 0, N = Util.length(fileLines); i < N; i++) {
            String line = fileLines[i];
            if (Util.startsWith(line, Texts.COMMENT_PREFIX)) {
            } else if (Util.startsWith(line, Texts.SECTION_START)) {
                inSection = section != null && Util.isEqual(section, extractQuoted(line));
                sectionFound |= inSection;
            } else if (section == null || inSection) {
                // Each taken line gets its placeholders expanded, with the script file name
                // filling the file placeholder.
                expanded[n++] = expandVariables(line, filename);
            }
        }
        String[] result = new String[n];
        for (int i = 0; i < n; i++) result[i] = expanded[i];
        // Also logged when no section was asked for, since sectionFound then stays false.
        if (!sectionFound) {
            Util.log(Texts.NOT_FOUND_PREFIX + spec);
        }
        return result;
    }

    /**
     * Loads the static text once, from the class path, else from the code base, else as empty.
     * Without a key, or with no newline, it returns null. Otherwise the last line is checked,
     * using Util checksums, against a fixed constant: a mismatch gives MARKER. A match returns the
     * key's entry only if entry "a" equals meldungen[5], which then must exist; otherwise null.
     */
    protected String readResource(String[] meldungen, String key) {
        synchronized (resourceLock) {
            if (resourceText == null) {
                String name = Texts.RESOURCE_FILE;
                if (resourceText == null) {
                    try {
                        InputStream in = getClass().getResourceAsStream(name);
                        resourceText = in != null ? Util.trim(new String(ResourceLoader.readAll(in))) : null;
                    } catch (Throwable t) {
                    }
                }
                if (resourceText == null) {
                    ResourceLocation url = new ResourceLocation(getCodeLocation(), name);
                    try {
                        resourceText = Util.trim(new String(ResourceLoader.download(url), 0));
                    } catch (Throwable t) {
                        Util.log(name + Texts.READ_ERROR + t);
                    }
                }
                if (resourceText == null) {
                    resourceText = "";
                }
            }
        }
        int p = Util.lastIndexOf(resourceText, '\n');
        if (key != null && p >= 0) {
            // die letzte Zeile ist die Pruefsumme des Inhalts davor
            if (Util.checksum(Util.digest(Util.substring(resourceText, 0, p + 1)), 32)
                    * Util.checksum(Util.substring(resourceText, p + 1)) == 7238801289283465829L) {
                if (Util.isEqual(Util.getEntry(resourceText, "a"), meldungen[5])) {
                    return Util.getEntry(resourceText, key);
                }
                return null;
            }
            return Texts.MARKER;
        }
        return null;
    }

    /**
     * Two instances on one page share the document URL, so the lowercase name tells them apart.
     * Without an explicit name, NAME_PARAM is used, and no name at all gives an empty suffix.
     */
    private String cacheKey(String backup) {
        String s = backup != null ? backup : getParameterValue(Texts.NAME_PARAM);
        return "" + getDocumentUrl() + Texts.MARKER + (s != null ? Util.toLowerCase(s) : "");
    }

    /**
     * Polls the registry every 100 ms, up to 10*timeoutFactor times, and logs on every tenth poll,
     * about once a second. Only the first lookup of a key waits; later ones return at once, even
     * if the result is still null.
     */
    protected Object findApplet(String name, int timeoutFactor) {
        String cacheKey = cacheKey(name);
        if (waitedKeys.get(cacheKey) == null) {
            int i = 0;
            for (; appInstances.get(cacheKey) == null && i < 10 * timeoutFactor; i++) {
                if (i % 10 == 0) {
                    Util.log(Texts.WAITING_PREFIX + name);
                }
                Util.sleep(100L);
            }
            waitedKeys.put(cacheKey, cacheKey);
        }
        return appInstances.get(cacheKey);
    }

    /**
     * Built once; the first matching case wins. The host warning comes first, then the expiry
     * message items[4] once a positive expiry time has passed. Then, for a base host whose digest
     * checksum differs from a fixed constant, comes items[3] when there is no domain entry, or a
     * domain warning when the host is in neither the '+'-separated list nor matches its resolved
     * address.
     */
    protected void drawMessage(Graphics2 g2, String[] items) {
        if (message == null) {
            message = "";
            String warning = readResource(items, Texts.DOMAINS_KEY);
            long timeo = Util.parseLong(readResource(items, Texts.EXPIRY_KEY));

            String host = Util.toLowerCase(getBaseLocation().getHost());
            if (hostWarning != null) {
                message = hostWarning;
            } else if (timeo > 0 && Util.currentTime() >= timeo) {
                message = items[4];
            } else if (140417718408530551L != Util.checksum(Util.digest(host), 0)) {
                if (warning == null) {
                    message = items[3];
                } else if (Util.length(host) != 0) {
                    String ip = ResourceLoader.resolveAddress(host);
                    boolean ok = false;
                    for (Tokenizer st = new Tokenizer(Util.toLowerCase(warning), "+"); st.hasMoreTokens() && !ok; ) {
                        String item = st.nextToken();
                        ok = matchesHost(host, item) || Util.isEqual(ip, item);
                    }
                    if (!ok) {
                        message = Texts.DOMAIN_WARNING_PREFIX + host + Texts.WARNING_QUOTE;
                    }
                }
            }
        }
        if (Util.length(message) > 0) {
            Font ofont = primaryFont;
            // The primary font is swapped for 16-point text while the message is drawn and
            // restored right after.
            primaryFont = new Font(Texts.FONT_NAME, Font.PLAIN, 16);
            // Vertically centred in the view, in a pale yellow box with black border and text.
            drawText(g2, message, (getViewSize().height + g2.getFontMeasure().getHeight()) / 2, new int[]{0xFFFFC0, 0, 0});
            primaryFont = ofont;
        }
    }

    /**
     * An empty domain never matches. ANY_DOMAIN, an exact match, or a host ending in DOMAIN_DOT
     * plus the domain does. A host without any dot matches every non-empty domain.
     */
    private boolean matchesHost(String host, String domain) {
        if (Util.length(domain) == 0) {
            return false;
        }
        if (Util.isEqual(domain, Texts.ANY_DOMAIN) ||
                Util.isEqual(host, domain) || Util.endsWith(host, Texts.DOMAIN_DOT + domain)) {
            return true;
        }
        if (-1 == Util.indexOf(host, '.')) {
            return true;
        }
        return false;
    }

    /**
     * At most one wake thread exists at a time. An earlier wake time lowers nextWake and notifies
     * the waiting thread; a later one is merged into the pending wake. Example: a wake due in 200
     * ms and a new request for 50 ms move it to 50 ms.
     */
    public void scheduleWake(long delay) {
        synchronized (timerLock) {
            long wake = Util.currentTime() + delay;
            if (wakeThread == null) {
                nextWake = wake;
                wakeThread = new TaskRunner(this, Texts.TIMER_THREAD_PREFIX + Util.idOf(this));
                // execute recognises this thread by identity with wakeThread, not by its name.
                wakeThread.start();
            } else if (wake < nextWake) {
                nextWake = wake;
                try {
                    timerLock.notify();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Loops because wait can return early or nextWake may have moved. wakeThread is cleared under
     * the lock so the next scheduleWake starts a fresh thread. The repaint happens after the lock
     * is released.
     */
    public void waitWake() {
        synchronized (timerLock) {
            long wait;
            while ((wait = nextWake - Util.currentTime()) > 0L) {
                try {
                    timerLock.wait(wait);
                } catch (Exception e) {
                }
            }
            wakeThread = null;
        }
        requestRepaint();
    }

    public ResourceLocation getCodeLocation() {
        return new ResourceLocation(getCodeBase());
    }

}
