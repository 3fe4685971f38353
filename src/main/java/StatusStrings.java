/**
 * Holds the status texts and the tile limit message used by TiledScaler, each built once at class
 * load by passing a literal through decode.
 */
public class StatusStrings {
  public static final String statusIdle = decode("V5%[7C=?");
  public static final String statusLoading = decode("[7C=?%650%CAA?11;B8?");
  public static final String statusLoaded = decode("[7C=?%_2252");
  public static final String statusFailed = decode("[7C=?%V50%^5/6@");
  public static final String statusTooLarge = decode("[7C=?%055%8C2=?%|5/0%5>%7?752+{");
  public static final String tileLimitMessage = decode("X5-%W?752+");

  public StatusStrings() {}

  // Shifts printable ASCII characters by the table's key.
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    int seed = 9607387;

    for (int i = 0; i < chars.length; i++) {
      char current = chars[i];

      if (current >= ' ' && current <= '~') {
        // The seed minus a printable char stays positive, so % 95 gives 0 to 94 and adding 32
        // keeps the result printable; other chars pass through unchanged.
        chars[i] = (char)(32 + (seed - current) % 95);
      }
    }

    return new String(chars);
  }
}
