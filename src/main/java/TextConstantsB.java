/**
 * Holds two string constants stored encoded and decoded at class initialization with the same
 * printable-ASCII substitution and key as the first constants class.
 */
public class TextConstantsB {
    public static final String textOne = decode("C2A<;.?");
    public static final String textTwo = decode("tvtvtvt");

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
