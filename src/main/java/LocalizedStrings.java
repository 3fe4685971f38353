/**
 * Holds public string constants, each produced once at class load by passing a scrambled literal
 * through decode. decode maps every character from space to tilde to 32 + ((9607379 - c) mod 95).
 * Because 9607379 - c is always positive, the result stays in that same 95-character range.
 * Characters outside it, such as the escaped non-ASCII ones in several literals, are left
 * unchanged. Applying the mapping twice returns the original character. The mask matches
 * MarkerStrings and UiStrings, so one encoded literal yields the same constant in any of the three
 * classes.
 */
public class LocalizedStrings
{
  public static final String specSeparator = decode("b"), styleSeparator = decode("q"), familySeparator =
      decode("p"), text4 = decode("I'."), defaultFontName =
      decode("T70&7(39;"), noFontWarning =
      decode("WJJMJb|SkdN|6-.(|.-(|6-'.8n||S.)(;00|u[*3;0|G.39-87|OIu|t-*|;,,*-,*3;(7s|G.39-87|6-.(t)sn"), text7 =
      decode("(*;83(3-.;0943.7)7"), text8 =
      decode("O3.5P3G"), text9 =
      decode("pLO3.5P3G"), text10 =
      decode("p[,,07|P3U-(439"), text11 =
      decode("p\u7d30\u660e\u9ad4");
  public static final String text12 = decode(")3/,036378943.7)7"), text13 =
      decode("OI|I-.5"), text14 = decode("pOI|T73"), text15 =
      decode("pI3/I'."), text16 = decode("pT73"), text17 =
      decode("p\u5b8b\u4f53");
  public static final String text18 = decode("2;,;.7)7"), text19 =
      decode("OI|U-(439"), text20 =
      decode("pOI|O3.94-"), text21 = decode("pM);1;"), text22 =
      decode("p\uff2d\uff33|\u30b4\u30b7\u30c3\u30af");
  public static final String text23 =
      decode("p\uff2d\uff33|\u660e\u671d"), text24 = decode("1-*7;."), text25 =
      decode("U'03/Y47"), text26 = decode("pZ;(;.5");
  public static final String text27 =
      decode("pZ;(;.5Y47"), text28 = decode("p[,,07U-(439");
  public static final String text29 =
      decode("p\uad74\ub9bc"), text30 = decode("p\ubc14\ud0d5");
  public static final String fallbackFontName =
      decode("[*3;0|G.39-87|OI"), text32 =
      decode("57(P-9;0U*;,439)W.&3*-./7.("), text33 =
      decode("57([&;30;:07V-.(V;/30#N;/7)"), text34 =
      decode("9-/n/)n;%(nV-.(D"), text35 = decode("57(V-.(P3)("), text36 =
      decode("57(V-.(");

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
