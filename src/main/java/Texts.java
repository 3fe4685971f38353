/*
 * Holds the texts the applets share: parameter and setting names, value markers, separators and
 * prefixes, drawText markup tags, page script method names, and the pieces of status and log
 * messages. The Font import serves only FONT_NAME. Several constants are built from others
 * (ALT_FONT_PARAM, ALL_ELEMENTS, SETTING_LINK_PREFIX), so changing the source changes them too.
 */
import java.awt.Font;

/**
 * Plain keys, separators and messages of BaseApplet. Parameter names are lower case, since
 * applyProperty lowercases every name.
 */
public class Texts {
    // Parameters and setting keys.
    public static final String NAME_PARAM = "name";
    public static final String BASE_PARAM = "base";
    public static final String SETTINGS_PARAM = "settings";
    public static final String ANCHOR_SETTINGS_PARAM = "anchorsettings";
    public static final String SCRIPT_PARAM = "script";
    public static final String SCRIPTER_PARAM = "mayscript";
    public static final String BACK_COLOR_PARAM = "bgcolor";
    public static final String TEXT_COLOR_PARAM = "textcolor";
    public static final String KEY_PARAM = "key";
    public static final String COMMAND_PARAM = "command";
    public static final String FONT_PARAM = "font";
    // Label reads the secondary font spec back under its own key.
    public static final String ALT_FONT_PARAM = TextConstantsA.altFontParam;
    public static final String GAUGE_COLORS_PARAM = "gaugecolors";
    public static final String GAUGE_COLOR_PARAM = "gaugecolor";
    public static final String CORNER_IMAGE_PARAM = "cornerimage";
    public static final String AUDIO_PARAM = "audio";
    public static final String PROGRESS_FORMAT_KEY = "progressformat";
    public static final String CONDITION_KEY = "condition";
    public static final String IMAGE_KEY_SUFFIX = "image";

    // Values and markers.
    public static final String NULL_VALUE = "null";
    public static final String MARKER = "-";
    /**
     * Shares its text with ParamKeys.VALUE_TRUE, so the same value means both.
     */
    public static final String ALL_ELEMENTS = ParamKeys.VALUE_TRUE;
    public static final String UNDEFINED = "undefined";
    public static final String ANY_DOMAIN = "*";
    public static final String DOMAIN_DOT = ".";
    public static final String DEFAULT_TARGET = "_self";
    /**
     * Dialog is a Java logical font, so it maps to some installed font on any platform.
     */
    public static final String FONT_NAME = Font.DIALOG;
    public static final String RESOURCE_FILE = "licence.txt";
    public static final String DOMAINS_FILE_PREFIX = "domains-";
    public static final String DOMAINS_KEY = "s";
    public static final String EXPIRY_KEY = "e";

    // Separators and prefixes; the lengths noted are the ones the code relies on.
    public static final String SEPARATOR = " ";
    /**
     * Two characters, a bar then a space, unlike the single bar of TARGET_SEPARATOR.
     */
    public static final String GROUP_SEPARATOR = "| ";
    public static final String ASSIGN = "=";
    public static final String SECTION_START = "[";
    public static final String SECTION_END = "]";
    public static final String SECTION_SEPARATOR = ":";
    public static final String COMMENT_PREFIX = "#";
    public static final String TARGET_SEPARATOR = "|";
    public static final String HOST_PLACEHOLDER = "$HOST"; // 5 characters
    public static final String FILE_PLACEHOLDER = "$FILE"; // 5 characters
    public static final String SCRIPT_PREFIX = "js:"; // 3 characters
    public static final String SET_PREFIX = "set:"; // 4 characters
    public static final String INVOKE_PREFIX = "msg:"; // 4 characters
    /**
     * Same text as SET_PREFIX but a separate constant, so either can change without the other.
     */
    public static final String SET_LINK_PREFIX = "set:"; // 4 characters
    public static final String SCRIPT_LINK_PREFIX = "javascript:"; // 11 characters
    /**
     * Gives "settings="; renaming SETTINGS_PARAM changes this prefix with it.
     */
    public static final String SETTING_LINK_PREFIX = SETTINGS_PARAM + ASSIGN;
    public static final String PERCENT_PLACEHOLDER = "%p";
    /**
     * PERCENT_PLACEHOLDER followed by a literal percent sign: with %p replaced by 42 it reads
     * "42%".
     */
    public static final String DEFAULT_PROGRESS_FORMAT = "%p%";
    public static final String QUEUE_THREAD_PREFIX = "queue-";
    public static final String TIMER_THREAD_PREFIX = "timer-";

    // drawText markup: <b>, <i>, <center>, <right>, <br>, <big>, <small>, <20>, <ff0000>, and
    // </b> and so on to close.
    public static final String MARKUP_DELIMITERS = "</>";
    public static final String MARKUP_OPEN = "<";
    public static final String MARKUP_CLOSE = ">";
    public static final String MARKUP_NEGATE = "/";
    public static final String MARKUP_BOLD = "b";
    public static final String MARKUP_ITALIC = "i";
    public static final String MARKUP_CENTER = "center";
    public static final String MARKUP_RIGHT = "right";
    public static final String MARKUP_NEWLINE = "br";
    public static final String MARKUP_LARGER = "big";
    public static final String MARKUP_SMALLER = "small";

    // Page script calls (the JSObject API).
    public static final String GET_WINDOW_METHOD = "getWindow";
    public static final String EVAL_METHOD = "eval";
    public static final String GET_MEMBER_METHOD = "getMember";
    public static final String CALL_METHOD = "call";
    /**
     * The window member that ExamplePage.main sets before it places any applet.
     */
    public static final String SCRIPT_OBJECT_NAME = "appletMessage";
    /**
     * Same text as CONDITION_KEY.
     */
    public static final String CONDITION_TARGET = "condition";

    // Status and log texts.
    public static final String PROGRESS_PREFIX = "Loading ";
    public static final String PROGRESS_LABEL = "- ";
    public static final String PROGRESS_SUFFIX = "%";
    /**
     * RATE_PREFIX + Util.formatRate(400000) + RATE_SUFFIX gives " (400 kbit/s)".
     */
    public static final String RATE_PREFIX = " (";
    public static final String RATE_SUFFIX = "bit/s)";
    public static final String NOT_FOUND_PREFIX = "not found: ";
    public static final String WAITING_PREFIX = "waiting for ";
    public static final String COMMAND_ERROR = "command failed: ";
    public static final String READ_ERROR = ": cannot read: ";
    /**
     * WARNING_QUOTE, then a host, then HOST_WARNING_SUFFIX reads as the host in quotes followed by
     * "may not use this applet"; the suffix opens with the closing quote.
     */
    public static final String WARNING_QUOTE = "\"";
    public static final String HOST_WARNING_SUFFIX = "\" may not use this applet";
    /**
     * Ends in an opening quote, so the text placed after it should end with WARNING_QUOTE.
     */
    public static final String DOMAIN_WARNING_PREFIX = "Not licensed for \"";
    public static final String SCRIPTER_DISABLED = "scripting is off";
    public static final String SCRIPTER_MISSING = "no script class";
    public static final String SUCCESS = "ok";
    public static final String SCRIPT_LOG_PREFIX = "script ";
    public static final String RESULT_SEPARATOR = " -> ";
    public static final String NOT_DEFINED_SUFFIX = " is not defined";
    public static final String LOG_SEPARATOR = ": ";
    public static final String ARG_SEPARATOR = ", ";
    public static final String OPEN_LOG_PREFIX = "open";
    /**
     * Opens the bracket that TARGET_LOG_SUFFIX closes around a target name.
     */
    public static final String TARGET_LOG_PREFIX = " (target ";
    public static final String TARGET_LOG_SUFFIX = ")";
}
