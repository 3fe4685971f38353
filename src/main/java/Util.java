import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import app.classes.ClassResolver;

/**
 * Static helpers shared by all applets: null-safe text and number handling, time, reflection,
 * the program's log and a few AWT conveniences.
 */
public class Util {

    /**
     * Null-safe compare: two nulls are equal, a null and a value are not.
     */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Length of a string or an array; null gives 0.
     */
    public static int length(Object o) {
        return o == null ? 0 : o instanceof String ? ((String) o).length() : Array.getLength(o);
    }

    public static String orEmpty(String s) {
        return s != null ? s : "";
    }

    public static String trim(String s) {
        return s != null ? s.trim() : null;
    }

    public static String toLowerCase(String s) {
        return s != null ? s.toLowerCase() : null;
    }

    /**
     * Trimmed and lower case, for comparing names; null gives "".
     */
    public static String normalize(String s) {
        return orEmpty(s).trim().toLowerCase();
    }

    /**
     * A parameter value trimmed; a missing or empty one gives null.
     */
    public static String clean(String s) {
        s = trim(s);
        return length(s) > 0 ? s : null;
    }

    public static String normalizePath(String path) {
        return path != null ? path.replace('\\', '/') : null;
    }

    public static boolean startsWith(String s, String prefix) {
        return s != null && prefix != null && s.startsWith(prefix);
    }

    public static boolean endsWith(String s, String suffix) {
        return s != null && suffix != null && s.endsWith(suffix);
    }

    public static int indexOf(String s, int ch) {
        return indexOf(s, ch, 0);
    }

    public static int indexOf(String s, int ch, int from) {
        return s != null ? s.indexOf(ch, from) : -1;
    }

    public static int indexOf(String s, String part) {
        return indexOf(s, part, 0);
    }

    public static int indexOf(String s, String part, int from) {
        return s != null && part != null ? s.indexOf(part, from) : -1;
    }

    public static int lastIndexOf(String s, int ch) {
        return s != null ? s.lastIndexOf(ch) : -1;
    }

    public static String substring(String s, int from) {
        return s.substring(from);
    }

    public static String substring(String s, int from, int to) {
        return s.substring(from, to);
    }

    public static String replace(String s, String part, String with) {
        return s != null ? s.replace(part, with) : null;
    }

    public static String padNumber(long value, int width) {
        String s = "" + value;
        while (s.length() < width) s = "0" + s;
        return s;
    }

    /**
     * Throws NumberFormatException for null or text that is no whole number.
     */
    public static int parseInt(String s) {
        if (s == null) throw new NumberFormatException();
        return Integer.parseInt(s.trim());
    }

    public static int parseInt(String s, int fallback) {
        try {
            return parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Null or text that is no number gives 0.
     */
    public static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Hexadecimal 0xRRGGBB, with or without a leading '#'.
     */
    public static int parseColor(String s) {
        s = s.trim();
        return Integer.parseInt(startsWith(s, "#") ? s.substring(1) : s, 16);
    }

    /**
     * A comma list of colours written over the given defaults, which come back unchanged for a
     * null list. Values past the length of the defaults are ignored.
     */
    public static int[] parseColors(String list, int[] defaults) {
        if (list != null) {
            Tokenizer st = new Tokenizer(list, ",");
            for (int i = 0; i < defaults.length && st.hasMoreTokens(); i++) {
                defaults[i] = parseColor(st.nextToken());
            }
        }
        return defaults;
    }

    public static double[] toHsb(int rgb) {
        float[] hsb = Color.RGBtoHSB(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, null);
        return new double[]{hsb[0], hsb[1], hsb[2]};
    }

    /**
     * Two version strings compared part by part, as VersionGate packs them; null counts as "".
     */
    public static int compareVersions(String a, String b) {
        return Long.compare(VersionGate.parseVersion(orEmpty(a)), VersionGate.parseVersion(orEmpty(b)));
    }

    public static String formatNumber(long n) {
        return String.format("%,d", n);
    }

    /**
     * Bytes with a unit: 900 gives "900 B", 120000 gives "117 KB", 3500000 gives "3.3 MB".
     */
    public static String formatSize(long bytes) {
        return bytes < 1024 ? bytes + " B" : bytes < 1048576 ? bytes / 1024 + " KB" : bytes / 104858 / 10.0 + " MB";
    }

    /**
     * A rate with a decimal prefix: 400000 gives "400 k", 2500000 gives "2.5 M".
     */
    public static String formatRate(long perSecond) {
        return perSecond < 1000 ? perSecond + " " : perSecond < 1000000 ? perSecond / 1000 + " k" : perSecond / 100000 / 10.0 + " M";
    }

    public static int min(int a, int b) {
        return Math.min(a, b);
    }

    public static long min(long a, long b) {
        return Math.min(a, b);
    }

    public static double min(double a, double b) {
        return Math.min(a, b);
    }

    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    public static long max(long a, long b) {
        return Math.max(a, b);
    }

    public static double max(double a, double b) {
        return Math.max(a, b);
    }

    public static int abs(int a) {
        return Math.abs(a);
    }

    public static long abs(long a) {
        return Math.abs(a);
    }

    public static int truncate(double d) {
        return (int) d;
    }

    public static double pi() {
        return Math.PI;
    }

    public static double sin(double a) {
        return Math.sin(a);
    }

    public static double cos(double a) {
        return Math.cos(a);
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static double logOf(double d) {
        return Math.log(d);
    }

    public static double expOf(double d) {
        return Math.exp(d);
    }

    public static double power(double base, double exponent) {
        return Math.pow(base, exponent);
    }

    /**
     * Seconds to milliseconds; the sign is dropped.
     */
    public static long toMillis(int seconds) {
        return Math.abs(seconds) * 1000L;
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Microseconds from an arbitrary origin, for timing frames.
     */
    public static long preciseTime() {
        return System.nanoTime() / 1000;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static long totalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public static long freeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public static void arraycopy(Object src, int srcPos, Object dst, int dstPos, int n) {
        System.arraycopy(src, srcPos, dst, dstPos, n);
    }

    public static Object[] newArray(Class type, int n) {
        return (Object[]) Array.newInstance(type, n);
    }

    public static String idOf(Object o) {
        return Integer.toHexString(System.identityHashCode(o));
    }

    /**
     * The low byte of each character, as ClassResolver.hash reads text.
     */
    public static byte[] getBytes(String s) {
        byte[] bytes = new byte[s.length()];
        s.getBytes(0, bytes.length, bytes, 0);
        return bytes;
    }

    public static byte[] digest(String s) {
        return getBytes(ClassResolver.hash(s));
    }

    /**
     * The 64-bit number formed by the (at most) eight bytes from offset, most significant first.
     */
    public static long checksum(byte[] bytes, int offset) {
        long sum = 0;
        for (int i = offset; i < offset + 8 && i < bytes.length; i++) {
            sum = sum << 8 | bytes[i] & 255;
        }
        return sum;
    }

    public static long checksum(String s) {
        return checksum(getBytes(s), 0);
    }

    /**
     * The value of the first "key=value" line for key, or null.
     */
    public static String getEntry(String text, String key) {
        for (Tokenizer st = new Tokenizer(orEmpty(text), "\r\n"); st.hasMoreTokens(); ) {
            String line = st.nextToken();
            if (startsWith(line, key + "=")) {
                return line.substring(key.length() + 1);
            }
        }
        return null;
    }

    /**
     * Gzip data is unpacked; anything else comes back as it is.
     */
    public static byte[] unpack(byte[] data) {
        if (length(data) > 2 && (data[0] & 255) == 0x1f && (data[1] & 255) == 0x8b) {
            try {
                return ResourceLoader.readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
            } catch (Exception e) {
                logError(e);
            }
        }
        return data;
    }

    public static String lookup(String name) {
        try {
            return System.getProperty(name);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Sets a system property from "name=value".
     */
    public static void setProperty(String assignment) {
        int p = indexOf(assignment, '=');
        try {
            System.setProperty(assignment.substring(0, p), assignment.substring(p + 1));
        } catch (Throwable t) {
            logError(t);
        }
    }

    /**
     * Keeps the program's title as the system property applet.title, beside the locations that
     * pmvr sets.
     */
    public static void setTitle(String title) {
        setProperty("applet.title=" + title);
    }

    public static Method getMethod(Class type, String name, Class... parameterTypes) throws Exception {
        return type.getMethod(name, parameterTypes);
    }

    public static Object invoke(Method method) throws Exception {
        return invoke(method, null, null);
    }

    public static Object invoke(Method method, Object target) throws Exception {
        return invoke(method, target, null);
    }

    public static Object invoke(Method method, Object target, Object[] args) throws Exception {
        return method.invoke(target, args);
    }

    /**
     * The program's log: console output, which the log window also shows.
     */
    public static void log(String message) {
        System.out.println(message);
    }

    public static void logError(Object problem) {
        System.err.println(problem);
    }

    public static String[] availableFontNames() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

    /**
     * Registers the mouse wheel of the component for the applet, through the class that
     * VersionGate loads only on a VM that has wheel events.
     */
    public static void registerMouseWheel(Component component, BaseApplet applet) {
        try {
            ((Hashtable) VersionGate.mouseWheelTableClass.getDeclaredConstructor().newInstance()).put(component, applet);
        } catch (Throwable t) {
            logError(t);
        }
    }

    public static void requestFocus(Component c) {
        c.requestFocus();
    }

    public static Frame findFrame(Component c) {
        while (c != null && !(c instanceof Frame)) {
            c = c.getParent();
        }
        return (Frame) c;
    }

    public static Point screenLocation(Component c) {
        try {
            java.awt.Point p = c.getLocationOnScreen();
            return new Point(p.x, p.y);
        } catch (Throwable t) {
            return new Point(0, 0);
        }
    }

    public static MyRectangle fullscreenBounds() {
        return new MyRectangle(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getBounds());
    }
}
