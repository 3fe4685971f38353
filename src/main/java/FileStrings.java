/**
 * Holds one constant that decode produces at class load: each character from space to tilde
 * becomes 32 + ((9607387 - c) mod 95), and other characters pass unchanged.
 */
public class FileStrings
{
  public static final String text1 =
      decode("_RRURj%ZC.C%5/0%5>%7?752+");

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
