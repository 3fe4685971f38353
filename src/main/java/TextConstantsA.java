/**
 * Holds string constants stored encoded and decoded once, at class initialization, by a character
 * substitution over printable ASCII.
 */
public class TextConstantsA {
    public static final String textParam = decode("0?,0");
    public static final String alignParam = decode("C8;=6");
    public static final String alignLeft = decode("8?>0");
    public static final String alignRight = decode("2;=<0");
    public static final String styleParam = decode("10+8?");
    public static final String boldStyle = decode("B58@");
    public static final String italicStyle = decode(";0C8;A");
    public static final String imageParam = decode("0;8?");
    public static final String textNine = decode(">560");
    public static final String textTen = decode("1AC8?");
    public static final String altFontParam = decode(">CA?");

    /**
     * Each character from space to tilde becomes 32 + (key − c) mod 95, staying in that range;
     * applying it twice returns the input, so one routine serves both ways. Other characters are
     * copied unchanged.
     */
    private static String decode(String value) {
        char[] characters = value.toCharArray();
        int key = 9607387;
        for (int i = 0; i < characters.length; i++) {
            char c = characters[i];
            if (c >= 32 && c <= 126) {
                characters[i] = (char)(32 + (key - c) % 95);
            }
        }
        return new String(characters);
    }
}
