/**
 * Plain keys and separators of cpad. A region is "reg0=rect=x,y,w,h;delay=500;repeat=100", an
 * action "action0=setting^setting", a mark "index=2;color=ff0000".
 */
public class CpadKeys {
    /**
     * Plain key names; the others below are the prefixes, field keys and separators used inside
     * values.
     */
    public static final String BACKGROUND_KEY = "background";
    public static final String OVERLAY_KEY = "overlay";
    public static final String HIGHLIGHT_KEY = "highlight";
    public static final String MARKER_KEY = "marker";
    public static final String MARKER_POSITION_KEY = "markerpos";
    public static final String SELECTOR_KEY = "selector";
    public static final String GROUPS_KEY = "groups";
    public static final String MARK_KEY = "mark";
    public static final String MARK_INDEX_KEY = "index";
    public static final String MARK_COLOR_KEY = "color";
    /**
     * Each prefix takes an index, as reg0 to reg3, action0 to action3 and select0 in ExamplePage.
     */
    public static final String REGION_PREFIX = "reg";
    public static final String ACTION_PREFIX = "action";
    public static final String SELECT_PREFIX = "select";
    public static final String RECT_KEY = "rect";
    public static final String REPEAT_DELAY_KEY = "delay";
    public static final String REPEAT_INTERVAL_KEY = "repeat";
    /**
     * One parameter uses this mark at two levels, as "reg0" set to "rect=5,5,70,50;delay=400".
     */
    public static final String ASSIGN_MARK = "=";
    public static final String FIELD_SEPARATOR = ";";
    /**
     * Both separators are ","; in "groups" a value such as "0,1;2,3" uses FIELD_SEPARATOR between
     * groups and the comma inside one.
     */
    public static final String VALUE_SEPARATOR = ",";
    public static final String LIST_SEPARATOR = ",";
    /**
     * Joins settings in one action, as "pano.key=97^pad.mark=index=2".
     */
    public static final String COMMAND_SEPARATOR = "^";
    public static final String TIMER_THREAD_NAME = "cpad-repeat";
    public static final String BAD_RECT_MESSAGE = "bad region ";
    public static final String MISSING_ACTION_MESSAGE = "no action ";
}
