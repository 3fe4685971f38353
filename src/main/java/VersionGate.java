/*
 * Loads optional classes by name at class initialization, each only when the running version read
 * through Util.lookup is at least a required version. Names are resolved with
 * ClassResolver.forName, and any Throwable gives null. parseVersion packs versions into comparable
 * numbers, and isVersionSupported checks the running version against minimumVersion the same way.
 */
import app.classes.ClassResolver;

public class VersionGate {
  public static final Class primitiveIntClass = Integer.TYPE;

  public static final Class stringClass = loadClass(SettingsKeys.stringClassName);
  public static final Class scriptClass = loadClass(SettingsKeys.scriptClassName);
  public static final Class appletClass = loadClass(SettingsKeys.appletClassName);
  public static final Class keyClass = loadClass(SettingsKeys.keyClassName);

  public static final Class objectArrayClass = loadClass(SettingsKeys.objectArrayClassName);
  public static final Class entryArrayType = loadClass(SettingsKeys.entryClassName);
  public static final Class fontListClass = loadClass(SettingsKeys.fontListClassName);

  public static final Class mouseWheelTableClass = loadClassIfVersionAtLeast(SettingsKeys.mouseWheelTableClassName, SettingsKeys.mouseWheelTableClassVersion);
  public static final Class focusableWindowClass = loadClassIfVersionAtLeast(SettingsKeys.focusableWindowClassName, SettingsKeys.focusableWindowClassVersion);

  public VersionGate() {}

  public static final Class loadClass(String name) {
    // An empty required version packs to 0.
    return loadClassIfVersionAtLeast(name, "");
  }

  public static final Class loadClassIfVersionAtLeast(String name, String version) {
    if (parseVersion(Util.lookup(SettingsKeys.versionPropertyKey)) >= parseVersion(version)) {
      try {
        return ClassResolver.forName(name);
      } catch (Throwable e) {
        return null;
      }
    }

    return null;
  }

  // Packs up to four numeric version components, four decimal digits each.
  static long parseVersion(String text) {
    char[] chars = text.toCharArray();
    int length = Util.length(chars);
    int index = 0;
    int count = 0;
    long value = 0;

    while (true) {
      // Skips separators and letters, so only digit runs count as components.
      while (index < length && (chars[index] < '0' || chars[index] > '9')) {
        index++;
      }

      int part = 0;
      int hasDigit = 0;

      while (index < length && chars[index] >= '0' && chars[index] <= '9') {
        part = part * 10 + (chars[index++] - '0');
        hasDigit |= 1;
      }

      // "1.4.2_03" packs as 1, 4, 2 and 3 into 1000400020003, and "1.5" as 1000500000000 since
      // missing parts count 0.
      value = value * 10000 + (hasDigit != 0 ? part : 0);

      // Exactly four components are packed; further ones are ignored.
      if (++count >= 4) {
        return value;
      }
    }
  }

  public static boolean isVersionSupported() {
    if (parseVersion(Util.lookup(SettingsKeys.versionPropertyKey)) < parseVersion(SettingsKeys.minimumVersion)) {
      return false;
    }

    return true;
  }
}
