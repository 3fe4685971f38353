/**
 * Holds short string constants, each unscrambled once at class load by decode. decode maps every
 * character from space to tilde to 32 + ((9607417 - c) mod 95), leaves other characters alone, and
 * reverses itself when applied twice.
 */
public class ShortStrings
{
  public static final String text1 = decode("W"), text2 =
      decode("TaTSnYU]"), text3 =
      decode("uSMO]kZ]]V"), text4 =
      decode("|yj)C<"), text5 =
      decode("<C6%C<"), text6 =
      decode("<"), text7 =
      decode("=@"), text8 =
      decode("("), text9 =
      decode("[]NvS_aV{PaRZY_O}TLYPSTU]TN"), text10 =
      decode("[]NuaJYUMUkYT^SK!SMT^O");

  private static String decode(String encodedString) {
    char[] chars = encodedString.toCharArray();
    int mask = 9607417;
    for (int i = 0; i < chars.length; i++) {
      char ch = chars[i];
      if (ch >= 32 && ch <= 126) {
        int n = mask - ch;
        n %= 95;
        n = 32 + n;
        chars[i] = (char)n;
      }
    }
    return new String(chars);
  }
}
