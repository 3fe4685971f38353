/**
 * Builds the log window's timestamp separator, title pieces and the layout positions of its text
 * area and status panel. It shares the seed of StringTableN; the two title pieces are keys that
 * LogWindow passes to Util.lookup.
 */
public class WindowStrings {
  public static final String timeSeparator = decode("b|");
  public static final String titleStartProperty = decode("2;&;n&7.8-*");
  public static final String titleMiddle = decode("|");
  public static final String titleEndProperty = decode("2;&;n&7*)3-.");
  public static final String logAreaPosition = decode("Y7.(7*");
  public static final String statusPanelPosition = decode("W;)(");

  public WindowStrings() {}

  // Shifts printable ASCII characters by the table's key.
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    int seed = 9607379;

    for (int i = 0; i < chars.length; i++) {
      char current = chars[i];

      if (current >= ' ' && current <= '~') {
        chars[i] = (char)(32 + (seed - current) % 95);
      }
    }

    return new String(chars);
  }
}
