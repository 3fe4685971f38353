/*
 * Tests the Label applet by placing it on an example page, drawing it and measuring its dark
 * pixels. It checks that text is sized to the height, aligned left, right or in the middle and
 * styled, that the image parameter becomes the background, and that text after a tilde uses the
 * secondary font. ink gives the box and count of the dark pixels, and same compares two drawings
 * pixel by pixel.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

public class LabelTest {
    /** Left, right, top and bottom of the dark pixels, and their count. */
    private static int[] ink(BufferedImage image) {
        // Minimums start at MAX_VALUE and maximums at -1, so the first dark pixel sets all four;
        // with no dark pixel the box stays in this state and the count is 0.
        int[] box = {Integer.MAX_VALUE, -1, Integer.MAX_VALUE, -1, 0};
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = TestPage.rgb(image, x, y);
                // Dark means each channel is below 0x80; shifting by 16 works only because
                // TestPage.rgb gives the colour without alpha, as its comparisons with 0xFFFFFF
                // elsewhere show.
                if ((rgb >> 16) < 0x80 && (rgb >> 8 & 0xFF) < 0x80 && (rgb & 0xFF) < 0x80) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.max(box[1], x);
                    box[2] = Math.min(box[2], y);
                    box[3] = Math.max(box[3], y);
                    box[4]++;
                }
            }
        return box;
    }

    /**
     * Assumes both images share a size; the full ARGB values are compared and the loop stops at
     * the first difference.
     */
    private static boolean same(BufferedImage a, BufferedImage b) {
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++) if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
        return true;
    }

    @Test
    public void textFillsHeightAlignedStyledOverImage() throws Exception {
        TestPage page = TestPage.inExamples("label-text.html");
        Label label = (Label) page.place(new Label(), 0, 0, 300, 40, Texts.NAME_PARAM, "title",
                TextConstantsA.textParam, "Hg", TextConstantsA.alignParam, TextConstantsA.alignLeft);
        int[] left = ink(TestPage.draw(label));
        // Left alignment puts the first ink within 8 pixels of the left edge.
        assertTrue(left[0] < 8);
        // The largest font that fits: "Hg" from cap top to descender spans most of the 40 pixels.
        assertTrue(left[3] - left[2] > 28 && left[2] >= 0 && left[3] < 40);
        label.applyProperty(TextConstantsA.alignParam, TextConstantsA.alignRight);
        int[] right = ink(TestPage.draw(label));
        // Right alignment puts the last ink within 8 pixels of the right edge, column 299.
        assertTrue(right[1] > 291);
        label.applyProperty(TextConstantsA.alignParam, "middle");
        int[] centre = ink(TestPage.draw(label));
        // Centred text leaves margins on both sides that differ by at most 4 pixels.
        assertTrue(Math.abs(centre[0] - (299 - centre[1])) <= 4);
        // Bold is heavier; bold italic is another shape; a new style replaces the old one.
        label.applyProperty(TextConstantsA.styleParam, TextConstantsA.boldStyle);
        BufferedImage bold = TestPage.draw(label);
        // Bold must have over 1.2 times the ink of the regular style.
        assertTrue(ink(bold)[4] > centre[4] * 1.2);
        label.applyProperty(TextConstantsA.styleParam, TextConstantsA.boldStyle + " " + TextConstantsA.italicStyle);
        assertFalse(same(bold, TestPage.draw(label)));
        label.applyProperty(TextConstantsA.styleParam, TextConstantsA.italicStyle);
        // Italic alone has less ink than bold, so the bold style was dropped and not added to.
        assertTrue(ink(TestPage.draw(label))[4] < ink(bold)[4]);
        // The image parameter is the background.
        label.applyProperty(TextConstantsA.imageParam, "label.png");
        BufferedImage expected = ImageIO.read(new File("examples/label.png"));
        // The image loads in the background, so the test waits until the top-left pixel matches
        // the file's pixel without alpha.
        TestPage.waitFor(() -> TestPage.rgb(TestPage.draw(label), 0, 0) == (expected.getRGB(0, 0) & 0xFFFFFF));
    }

    @Test
    public void textAfterTildeUsesSecondaryFontOnlyWhenOneIsGiven() throws Exception {
        TestPage page = TestPage.inExamples("label-tilde.html");
        BufferedImage[] views = new BufferedImage[4];
        // Four setups: the tilde text with a secondary font, its second part alone in that font as
        // the main font, the tilde text with no secondary font, and its first part alone.
        String[][] params = {
                {TextConstantsA.textParam, "Hg~Wm", Texts.ALT_FONT_PARAM, "Serif"},
                {TextConstantsA.textParam, "Wm", Texts.FONT_PARAM, "Serif"},
                {TextConstantsA.textParam, "Hg~Wm"},
                {TextConstantsA.textParam, "Hg"}};
        for (int i = 0; i < 4; i++) {
            String[] all = new String[params[i].length + 2];
            all[0] = Texts.NAME_PARAM;
            all[1] = "label" + i;
            System.arraycopy(params[i], 0, all, 2, params[i].length);
            // Each label is 200x40 and placed 50 pixels lower than the previous one, so all views
            // have the same size for same.
            views[i] = TestPage.draw((Label) page.place(new Label(), 0, 50 * i, 200, 40, all));
        }
        // With a secondary font the label draws like the part after the tilde in that font;
        // without one it draws like the part before the tilde alone.
        assertTrue(same(views[0], views[1]));
        assertTrue(same(views[2], views[3]));
        assertFalse(same(views[1], views[3]));
    }
}
