/*
 * Delegates every call to a java.util.StringTokenizer. Each delimiter character splits on its own,
 * and runs of delimiters never give empty tokens. Passing true to the three-argument constructor
 * also returns each delimiter as a one-character token. nextToken throws NoSuchElementException
 * once the tokens are used up.
 */
import java.util.StringTokenizer;

public class Tokenizer {
    private StringTokenizer tokenizer;

    public int countTokens() {
        return this.tokenizer.countTokens();
    }

    public String nextToken() {
        return this.tokenizer.nextToken();
    }

    public Tokenizer(String str, String delim, boolean returnTokens) {
        this.tokenizer = new StringTokenizer(str, delim, returnTokens);
    }

    public Tokenizer(String str, String delim) {
        this.tokenizer = new StringTokenizer(str, delim);
    }

    public boolean hasMoreTokens() {
        return this.tokenizer.hasMoreTokens();
    }
}
