/**
 * Holds string constants of two kinds. Constants built with decode are scrambled at rest: each
 * character from space to tilde becomes 32 + ((9607357 - c) mod 95), other characters pass
 * through, and applying the mapping twice undoes it. This mask gives different results from the
 * masks in the other string classes, so their encoded literals do not carry over. The rest are
 * plain literals: a system property key, a minimum version, class names in the form Class.forName
 * accepts (including the binary name of an Object array), and class names each paired with a
 * version string.
 */
public class SettingsKeys
{
  public static final String text1 =
      decode("{%o%Xy%w~X7${!#q"), text2 =
      decode("{%o%Xy%w~X3lrq!x"), text3 =
      decode("{%o%Xy%w~X3qs|w~"), text4 =
      decode("+:{%o%Xy%w~X7${!#qK"), text5 =
      decode("C%#}!Awqsl"), text6 =
      decode("{%o%X%uuy!qXEuuy!q"), text7 =
      decode("w!qr#%u!X{%o%r#s|uqX<37${!#q"), text8 =
      decode("{%o%X%nqX?s%u}|#rAwo|svwx!wq"), text9 =
      decode("UXT"), text10 =
      decode("{%o%X%nqX!o!wqX9vpr!/}!!y:|rq!w!s"), text11 =
      decode("UXR");
  public static final String text12 =
      decode("{%o%Xo!sr|vw"), text13 =
      decode("UXP");

  // Plain names of the classes VersionGate loads by name, and the version they need.
  public static final String versionPropertyKey = "java.version", minimumVersion = "1.4";
  public static final String stringClassName = "java.lang.String",
      scriptClassName = "netscape.javascript.JSObject",
      appletClassName = "java.applet.Applet",
      keyClassName = "java.lang.Object",
      objectArrayClassName = "[Ljava.lang.Object;",
      entryClassName = "CacheEntry",
      fontListClassName = "java.awt.GraphicsEnvironment";
  public static final String mouseWheelTableClassName = "MouseWheelTable", mouseWheelTableClassVersion = "1.4",
      focusableWindowClassName = "FocusableWindow", focusableWindowClassVersion = "1.4";

  private static String decode(String encodedString) {
    char[] chars = encodedString.toCharArray();
    int mask = 9607357;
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
