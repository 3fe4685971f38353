/**
 * Plain keys and separators of MapArea. A link is "url" or "url|target", as the command
 * parameter is.
 */
public class MapStrings {
    public static final String targetSeparator = Texts.TARGET_SEPARATOR;
    public static final String defaultTarget = Texts.DEFAULT_TARGET;
    public static final String keyValueMarker = "=";
    public static final String labelKey = "label";
    public static final String linkKey = "link";
    public static final String imageKey = "image";
    public static final String coordinatesKey = "coords";
}
