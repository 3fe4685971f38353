/**
 * Builds two text constants at class load with the seed and mapping StatusStrings also uses, so
 * equal literals give equal text in both.
 */
public class StringTableP {
  public static final String textA = decode("4CA98;10vB;6");
  public static final String textB = decode("aURROTP%ZcR%cRa\\[N_");

  public StringTableP() {}

  // Shifts printable ASCII characters by the table's key.
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    int seed = 9607387;

    for (int i = 0; i < chars.length; i++) {
      char current = chars[i];

      if (current >= ' ' && current <= '~') {
        chars[i] = (char)(32 + (seed - current) % 95);
      }
    }

    return new String(chars);
  }
}
