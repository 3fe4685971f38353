/**
 * Holds three constants decoded at class load. It uses the same mask and mapping as FileStrings,
 * so a literal encoded for one class decodes the same way in the other.
 */
public class ResourceStrings
{
  public static final String text1 = decode("W?752+W56;052"), text2 =
      decode("5/05>7?752+"), text3 =
      decode("<004juu---v@/A9-C2?vA57u47.2u;6A2?C1?C448?07?752+v<078");

  private static String decode(String encodedString) {
    char[] chars = encodedString.toCharArray();
    int mask = 9607387;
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
