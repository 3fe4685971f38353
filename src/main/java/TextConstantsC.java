/**
 * Holds two string constants decoded at class initialization by the same printable-ASCII
 * substitution as the other constants classes, but with a different key, so the character mapping
 * differs.
 */
public class TextConstantsC {
    public static final String versionPropertyKey = decode("gp[pD[lcmb_");
    public static final String minimumVersion = decode("%hn_b^bk]");

    private static String decode(String value) {
        char[] characters = value.toCharArray();
        int key = 9607337;
        for (int i = 0; i < characters.length; i++) {
            char c = characters[i];
            if (c >= 32 && c <= 126) {
                characters[i] = (char)(32 + (key - c) % 95);
            }
        }
        return new String(characters);
    }
}
