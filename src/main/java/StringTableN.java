/**
 * Builds seven text constants at class load with the same printable-range mapping as the other
 * string tables. Its seed is the one WindowStrings uses and differs from StatusStrings, so equal
 * literals give different text there.
 */
public class StringTableN {
  public static final String textA = decode(",()_");
  public static final String textB = decode("87)9");
  public static final String textC = decode("4*76");
  public static final String textD = decode("),-(");
  public static final String textE = decode(",()");
  public static final String textF = decode("|3.|");
  public static final String textG = decode("=)706");

  public StringTableN() {}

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
