/*
 * Turns a font description into an AWT Font by matching the requested family names against the
 * families the runtime reports. The spec-string findFont splits its input into name, size and
 * style and hands them to the other findFont. That method expands aliases with normalizeFontNames
 * and, when Globals.hasNewJvm is set, first tries a reflectively loaded name list with a
 * reflective factory. It then tries a second name list with the plain Font constructor. Both lists
 * live in static fields and are dropped together once a minute has passed. When no name matches,
 * the result is either a Font on the first requested name or null, with a one-time warning.
 */
import java.awt.Font;
import java.lang.reflect.Method;

public class FontResolver {
    /**
     * Set after the first not-found warning, so the warning is logged at most once per class load.
     */
    private static boolean fontWarningShown = false;
    /**
     * Names from loadFontNames, used by the first pass in findFont; null means they have not been
     * loaded since the last reset.
     */
    private static String[] cachedFontNames = null;
    /**
     * Names from loadSystemFontNames or Util.availableFontNames, used by the second pass in
     * findFont.
     */
    private static String[] fallbackFontNames = null;
    /**
     * Time of the last cache reset; starting at 0 makes the first lookup count as expired, so the
     * lists are loaded then.
     */
    private static long fontCacheTime = 0L;

    private static Font newFont(String name, int style, int size, int option) {
        try {
            String owner = LocalizedStrings.text34;
            Class owningClass = VersionGate.loadClass(owner);
            // Looks up a factory named by text36 taking (String, int, int, int); the null receiver
            // passed to invoke means it must be static. Any failure, including a missing class or
            // method, returns null.
            Method factoryMethod = Util.getMethod(owningClass, LocalizedStrings.text36, new Class[] { VersionGate.stringClass, VersionGate.primitiveIntClass, VersionGate.primitiveIntClass, VersionGate.primitiveIntClass });
            return (Font) Util.invoke(factoryMethod, null, new Object[] { name, new Integer(style), new Integer(size), new Integer(option) });
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Each family that normalizes to one of four alias strings is replaced by a fixed name built
     * from several parts. Any other family keeps its original spelling, not the normalized one.
     * For example, an empty value with includeFallback yields just the fallback name.
     */
    private static String normalizeFontNames(String value, boolean includeFallback) {
        String result = "";
        Tokenizer tokenizer = new Tokenizer(value, LocalizedStrings.familySeparator);

        while (tokenizer.hasMoreTokens()) {
            String name = tokenizer.nextToken();
            String normalized = Util.normalize(name);

            if (Util.isEqual(normalized, LocalizedStrings.text7)) {
                name = new StringBuffer().append(LocalizedStrings.text8)
                        .append(LocalizedStrings.text9)
                        .append(LocalizedStrings.text10)
                        .append(LocalizedStrings.text11)
                        .toString();
            } else if (Util.isEqual(normalized, LocalizedStrings.text12)) {
                name = new StringBuffer().append(LocalizedStrings.text13)
                        .append(LocalizedStrings.text14)
                        .append(LocalizedStrings.text15)
                        .append(LocalizedStrings.text16)
                        .append(LocalizedStrings.text17)
                        .toString();
            } else if (Util.isEqual(normalized, LocalizedStrings.text18)) {
                name = new StringBuffer().append(LocalizedStrings.text19)
                        .append(LocalizedStrings.text20)
                        .append(LocalizedStrings.text21)
                        .append(LocalizedStrings.text22)
                        .append(LocalizedStrings.text23)
                        .toString();
            } else if (Util.isEqual(normalized, LocalizedStrings.text24)) {
                name = new StringBuffer().append(LocalizedStrings.text25)
                        .append(LocalizedStrings.text26)
                        .append(LocalizedStrings.text27)
                        .append(LocalizedStrings.text28)
                        .append(LocalizedStrings.text29)
                        .append(LocalizedStrings.text30)
                        .toString();
            }

            result = appendWithSeparator(result, name);
        }

        if (includeFallback) {
            // The fallback goes last, so it is tried only after every requested family.
            result = appendWithSeparator(result, LocalizedStrings.fallbackFontName);
        }

        return result;
    }

    /**
     * Calls a static accessor to get the graphics environment, then asks it for family names. Any
     * failure yields null so the caller can try the next source.
     */
    private static String[] loadSystemFontNames() {
        try {
            Class environmentClass = VersionGate.fontListClass;
            String accessorName = LocalizedStrings.text32;
            Method accessor = Util.getMethod(environmentClass, accessorName);
            Object environment = Util.invoke(accessor);
            String namesMethodName = LocalizedStrings.text33;
            Method namesMethod = Util.getMethod(environmentClass, namesMethodName);
            Object result = Util.invoke(namesMethod, environment);
            return (String[]) result;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Linear scan with both sides passed through Util.normalize, so names that differ only in what
     * normalize folds still match; the first hit returns true.
     */
    private static boolean containsFontName(String[] names, String target) {
        String normalizedTarget = Util.normalize(target);
        int count = Util.length(names);

        for (int i = 0; i < count; i++) {
            String candidate = Util.normalize(names[i]);
            if (Util.isEqual(candidate, normalizedTarget)) {
                return true;
            }
        }

        return false;
    }

    private static String[] loadFontNames() {
        try {
            String owner = LocalizedStrings.text34;
            Class graphicsEnvironment = VersionGate.loadClass(owner);
            String namesMethodName = LocalizedStrings.text35;
            // Unlike newFont, this calls the names method with no receiver object, so that method
            // must be static on the class named by text34.
            Method namesMethod = Util.getMethod(graphicsEnvironment, namesMethodName);
            Object result = Util.invoke(namesMethod);
            return (String[]) result;
        } catch (Throwable e) {
            return null;
        }
    }

    private static String appendWithSeparator(String base, String part) {
        // The separator is added only when base is non-empty: ("", "A") gives "A", and ("A", "B")
        // gives "A", the separator, then "B".
        return new StringBuffer().append(base).append(Util.length(base) > 0 ? LocalizedStrings.familySeparator : "").append(part).toString();
    }

    public static Font findFont(String spec, boolean allowFallback) {
        // A null spec is read as empty, which leaves the name empty, the size 14 and the style
        // plain.
        Tokenizer tokenizer = new Tokenizer(spec != null ? spec : "", LocalizedStrings.specSeparator);

        String name = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
        // A missing size defaults to 14; the other findFont raises anything below 10 to 10.
        int size = tokenizer.hasMoreTokens() ? Util.parseInt(tokenizer.nextToken()) : 14;
        int style = parseStyle(tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "");

        return findFont(name, style, size, allowFallback);
    }

    /**
     * The returned bits are Font.BOLD and Font.ITALIC. For example, "bold italic" gives
     * 3. Unknown words are ignored, and an empty spec gives Font.PLAIN.
     */
    public static int parseStyle(String spec) {
        int styleFlags = 0;
        Tokenizer tokenizer = new Tokenizer(Util.normalize(spec), LocalizedStrings.styleSeparator);

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();

            if (Util.isEqual(token, "bold")) {
                styleFlags |= Font.BOLD;
            } else if (Util.isEqual(token, "italic")) {
                styleFlags |= Font.ITALIC;
            }
        }

        return styleFlags;
    }

    public static Font findFont(String families, int style, int size, boolean includeFallback) {
        // For example, size 8 becomes 10, while 14 stays 14.
        int adjustedSize = Util.max(10, size);
        String normalized = normalizeFontNames(families, includeFallback);
        Tokenizer tokenizer = new Tokenizer(normalized, LocalizedStrings.familySeparator);

        // With no candidate names at all, both lookups are skipped and the code goes straight to
        // the not-found handling.
        if (tokenizer.hasMoreTokens()) {
            // Cached font lists expire after one minute.
            long now = Util.currentTime();
            // Using abs also resets the lists when the clock moves backwards by more than a
            // minute.
            if (Util.abs(now - fontCacheTime) > 60000L) {
                fontCacheTime = now;
                cachedFontNames = null;
                fallbackFontNames = null;
            }

            try {
                // On a match, this returns newFont's result as is, even if the reflective call
                // failed and gave null; the second pass is then not tried.
                if (Globals.hasNewJvm) {
                    String[] loaded = cachedFontNames;
                    if (loaded == null) {
                        loaded = loadFontNames();
                    }

                    if (loaded != null) {
                        // Stored only when the load succeeded, so a failed load is retried on the
                        // next call.
                        cachedFontNames = loaded;

                        while (tokenizer.hasMoreTokens()) {
                            String name = tokenizer.nextToken();
                            if (containsFontName(loaded, name)) {
                                return newFont(name, style, adjustedSize, 0);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
            }

            String[] availableFamilies = fallbackFontNames;
            if (availableFamilies == null) {
                // Tries the reflective environment first, then Util.availableFontNames if that
                // gives null.
                availableFamilies = loadSystemFontNames();
                if (availableFamilies == null) {
                    availableFamilies = Util.availableFontNames();
                }
            }

            if (availableFamilies != null) {
                fallbackFontNames = availableFamilies;

                // The names again from the first, as the pass above may have used them all.
                tokenizer = new Tokenizer(normalized, LocalizedStrings.familySeparator);
                while (tokenizer.hasMoreTokens()) {
                    String name = tokenizer.nextToken();
                    if (containsFontName(availableFamilies, name)) {
                        // This pass builds the Font with the plain constructor instead of the
                        // reflective factory.
                        return new Font(name, style, adjustedSize);
                    }
                }
            }
        }

        if (!includeFallback) {
            // Uses the first requested family as given, before alias expansion; an empty request
            // uses defaultFontName instead.
            String fallbackName = Util.length(families) > 0
                    ? new Tokenizer(families, LocalizedStrings.familySeparator).nextToken()
                    : LocalizedStrings.defaultFontName;
            return new Font(fallbackName, style, adjustedSize);
        }

        // Reached only with includeFallback, where even the fallback name was not found. The
        // warning is logged once and null is returned.
        if (includeFallback && !fontWarningShown) {
            fontWarningShown = true;
            Util.log(LocalizedStrings.noFontWarning);
        }

        return null;
    }
}
