/**
 * Holds short constants decoded once at class load. decode maps each character from space to tilde
 * to 32 + ((9607379 - c) mod 95) and leaves any other character as it is. It uses the same mask as
 * LocalizedStrings and UiStrings.
 */
public class MarkerStrings
{
  public static final String text1 = decode("|A"), text2 =
      decode("|:#(7)|3.|"), text3 =
      decode("|/)?"), loadErrorPrefix =
      decode("57(S/;57t"), text5 =
      decode("s_"), evictLogPrefix =
      decode("o"), workerThreadName =
      decode("SLP"), preloadMessageName =
      decode(",*70-;8");

  private static String decode(String encodedString) {
    char[] chars = encodedString.toCharArray();
    int mask = 9607379;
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
