/**
 * Holds, as constants, the setting keys, values and separators that the plan view uses. Each
 * constant is produced once, when the class loads, by passing a stored string through decode.
 */
public class ParamKeys {

    public static final String KEY_IMAGE = decode("3/;57");
    public static final String KEY_X = decode("$");
    public static final String KEY_Y = decode("#");
    public static final String KEY_LEFT_HEADING = decode("076(");
    public static final String KEY_RIGHT_HEADING = decode("*354(");
    public static final String KEY_LABEL_COLORS = decode("9470,");
    public static final String KEY_GRID_COLORS = decode("903.7");
    public static final String KEY_MARKER_COLORS = decode("98-(");
    public static final String KEY_HAND_COLOR = decode("94-(");
    public static final String KEY_SHOW_INDEX = decode("4-&7*");
    public static final String VALUE_TRUE = decode("#7)");
    public static final String KEY_INDEX_MAP = decode("00");
    public static final String KEY_TINT = decode("5*;#");
    public static final String KEY_TINT_COLOR = decode("95*;#");
    public static final String KEY_ITEMS = decode("03.1)");
    public static final String KEY_ITEM_PREFIX = decode("03.1");
    public static final String KEY_ITEM_CLEAR = decode("03.1l");
    public static final String KEY_OUTLINE = decode(")4-%03.1)");
    public static final String VALUE_NONE = decode(".-");
    public static final String KEY_POINTS = decode("),-()");
    public static final String KEY_POINT_PREFIX = decode("),-(");
    public static final String KEY_POINT_CLEAR = decode("),-(l");
    public static final String SEPARATOR_POINT = decode("pa");
    public static final String VALUE_INACTIVE_MARK = decode("o");
    public static final String VALUE_SEPARATOR = decode("p");
    public static final String KEY_ANGLE = decode("875");
    public static final String SEPARATOR_VALUE = decode("_");
    public static final String EVENT_SELECT = decode("-4-(");

    /**
     * Maps each printable ASCII character (space to tilde) to 32 + (key - c) % 95. The result
     * always lands back in that range, because key is far larger than any char, so the remainder
     * is between 0 and 94. Other characters are copied unchanged, and every result keeps the
     * length of its input.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int key = 9607379;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= ' ' && c <= '~') {
                chars[i] = (char) (32 + (key - c) % 95);
            }
        }
        return new String(chars);
    }
}
