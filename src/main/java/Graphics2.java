import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Wraps a Graphics with the size of the view it draws on and the component that observes image
 * loading. Colours are 0xRRGGBB ints, and images may be null, which draws nothing.
 */
public class Graphics2 {
    public int width;
    public int height;
    private Graphics graphics;
    private Component host;
    private int translateX;
    private int translateY;

    public Graphics2(Graphics g, IntDimension size, Component host) {
        graphics = g;
        width = size.width;
        height = size.height;
        this.host = host;
    }

    public void setColor(int rgb) {
        graphics.setColor(new Color(rgb));
    }

    /**
     * Picks entry i of the list; a missing list or entry leaves the colour as it is, and an entry
     * of -1 (not given) draws in black, the default text colour.
     */
    public void setColor(int[] cols, int i) {
        if (i < Util.length(cols)) {
            setColor(cols[i] == -1 ? 0 : cols[i]);
        }
    }

    public int getColor() {
        return graphics.getColor().getRGB() & 0xFFFFFF;
    }

    public Font getFont() {
        return graphics.getFont();
    }

    public void setFont(Font font) {
        graphics.setFont(font);
    }

    public FontMeasure getFontMeasure() {
        return new FontMeasure(graphics.getFontMetrics());
    }

    public FontMetrics measure(Font font) {
        return graphics.getFontMetrics(font);
    }

    public void translate(int x, int y) {
        translateX += x;
        translateY += y;
        graphics.translate(x, y);
    }

    public void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    /**
     * Clips to the whole view again, wherever the origin has been moved.
     */
    public void resetClip() {
        graphics.setClip(-translateX, -translateY, width, height);
    }

    public void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    public void drawRect(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public void drawOval(int x, int y, int w, int h) {
        graphics.drawOval(x, y, w, h);
    }

    public void drawString(String s, int x, int y) {
        graphics.drawString(s, x, y);
    }

    public void drawPolygon(PolygonShape shape) {
        graphics.drawPolygon(shape.polygon);
    }

    public void fillPolygon(PolygonShape shape) {
        graphics.fillPolygon(shape.polygon);
    }

    /**
     * Fills the view around an image of w x h placed at x, y.
     */
    public void fillBorders(int viewWidth, int viewHeight, int x, int y, int w, int h) {
        fillRect(0, 0, viewWidth, y);
        fillRect(0, y + h, viewWidth, viewHeight - y - h);
        fillRect(0, y, x, h);
        fillRect(x + w, y, viewWidth - x - w, h);
    }

    /**
     * A 5 x 5 square centred on x, y in cols[0], framed in cols[1] when the list has one.
     */
    public void drawMarker(int x, int y, int[] cols) {
        setColor(cols, 0);
        fillRect(x - 2, y - 2, 5, 5);
        if (Util.length(cols) > 1) {
            setColor(cols, 1);
            drawRect(x - 3, y - 3, 6, 6);
        }
    }

    public int imageWidth(ImageHolder image) {
        return image != null ? image.getWidth() : 0;
    }

    public int imageHeight(ImageHolder image) {
        return image != null ? image.getHeight() : 0;
    }

    /**
     * x, y is the top left corner.
     */
    public void drawImage(ImageHolder image, int x, int y) {
        if (image != null) {
            graphics.drawImage(image.image, x, y, host);
        }
    }

    public void drawImageCentered(ImageHolder image, int x, int y) {
        drawImage(image, x - imageWidth(image) / 2, y - imageHeight(image) / 2);
    }

    /**
     * The image stretched behind the whole view.
     */
    public void drawBackground(ImageHolder image) {
        if (image != null) {
            graphics.drawImage(image.image, 0, 0, width, height, host);
        }
    }

    public void dispose() {
        graphics.dispose();
    }
}
