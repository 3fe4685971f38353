/**
 * Holds string constants, each decoded once at class load. decode maps each character from space
 * to tilde to 32 + ((9607379 - c) mod 95), which always lands back in that range because 9607379 -
 * c is positive. Characters outside the range, such as the escaped non-ASCII one, pass through
 * unchanged. The mask matches LocalizedStrings and MarkerStrings, and applying decode twice
 * returns its input.
 */
public class UiStrings
{
  public static final String text1 = decode("U-J-'.8|fne;"), text2 =
      decode("\u00a9|kcccojlkj|X'91%;*7"), text3 =
      decode("G.*753)(7*78|F7*)3-."), text4 =
      decode("P397.)7|W$,3*78"), paletteKey =
      decode("9470,"), overlayKey =
      decode("0-5-"), overlayTimeKey =
      decode("0-5-(3/7"), stepKey =
      decode("*;(3-"), patternKey =
      decode("3/;57)"), text10 =
      decode("A"), text11 =
      decode("o"), text12 =
      decode("?"), loadThreadName =
      decode("U-J-'.8b0-;87*"), spinKey =
      decode(";'(-"), loadDelayKey =
      decode(");'(-"), idleKey =
      decode("870;#"), sweepKey =
      decode("&37%"), dragModeKey =
      decode("8*;5(#,7"), spinThreadName =
      decode("U-J-'.8b),3..7*"), padDigit =
      decode("l"), text21 =
      decode(":"), text22 =
      decode("|o|"), indexSeparator =
      decode("|-6|");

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
