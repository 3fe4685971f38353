import java.awt.Canvas;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.PixelGrabber;

/**
 * Grabs the pixels of an ImageHolder into a Bitmap, taking every stepX-th column and stepY-th
 * row. A Bitmap with a size but no pixels means there was no memory for them.
 */
public class ImageDecoder {
    private ImageHolder holder;
    private int stepX;
    private int stepY;
    private Component applet;

    public ImageDecoder(ImageHolder holder) {
        this(holder, 1, 1);
    }

    public ImageDecoder(ImageHolder holder, int stepX, int stepY) {
        this.holder = holder;
        this.stepX = stepX;
        this.stepY = stepY;
    }

    /**
     * The applet waits for the image to load; without one a plain component does.
     */
    public ImageDecoder setApplet(BaseApplet applet) {
        this.applet = applet;
        return this;
    }

    /**
     * Null when the image does not load.
     */
    public Bitmap decodeBitmap() {
        try {
            Image image = holder.image;
            MediaTracker tracker = new MediaTracker(applet != null ? applet : new Canvas());
            tracker.addImage(image, 0);
            tracker.waitForAll();
            int w = image.getWidth(null) / stepX;
            int h = image.getHeight(null) / stepY;
            if (tracker.isErrorAny() || w < 0 || h < 0) {
                return null;
            }
            if (stepX > 1 || stepY > 1) {
                image = image.getScaledInstance(w, h, Image.SCALE_FAST);
            }
            Bitmap bitmap = new Bitmap(w, h);
            try {
                bitmap.allocate();
            } catch (OutOfMemoryError e) {
                return bitmap;
            }
            new PixelGrabber(image, 0, 0, w, h, bitmap.pixels, 0, w).grabPixels();
            return bitmap;
        } catch (InterruptedException e) {
            return null;
        }
    }
}
