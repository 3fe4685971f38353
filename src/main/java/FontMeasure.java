/*
 * Wraps a FontMetrics fixed at construction and passes height, ascent, descent and string-width
 * queries straight through to it.
 */
import java.awt.FontMetrics;

public class FontMeasure {
    private FontMetrics metrics;

    public int getHeight() {
        return metrics.getHeight();
    }

    public int getStringWidth(String a_text) {
        return metrics.stringWidth(a_text);
    }
    
    public int getAscent() {
        return metrics.getAscent();
    }
    
    public int getDescent() {
        return metrics.getDescent();
    }
    
    public FontMeasure(FontMetrics a_metrics) {
        metrics = a_metrics;
    }
}
