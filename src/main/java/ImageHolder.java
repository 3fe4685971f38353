/*
 * Wraps an AWT Image made from encoded bytes, from a pixel buffer or from a component's offscreen
 * buffer, and records in ownsImage whether it came from bytes. withTransparentColor decodes the
 * wrapped image through ImageDecoder, zeroes the pixels equal to one color and wraps the result in
 * a new holder; the other methods forward to the Image.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

public class ImageHolder {
  public Image image;
  public boolean ownsImage;

  public static ImageHolder fromBytes(byte[] data) {
    return new ImageHolder(Globals.toolkit.createImage(data), true);
  }

  public static ImageHolder fromPixels(PixelBuffer pixels) {
    return new ImageHolder(Globals.toolkit.createImage(pixels.source), false);
  }

  public static ImageHolder fromComponent(Component component, int width, int height) {
    try {
      return new ImageHolder(component.createImage(width, height), false);
    } catch (Throwable e) {
      return null;
    }
  }

  public ImageHolder withTransparentColor(int color) {
    // Sets the alpha byte so a color given without alpha, e.g. 0x00ff00, is compared as
    // 0xff00ff00.
    color |= 0xff000000;

    Bitmap bitmap = new ImageDecoder(this).setApplet(null).decodeBitmap();
    int[] pixels = bitmap != null ? bitmap.pixels : null;

    if (pixels != null) {
      int length = Util.length(pixels);

      for (int index = 0; index < length; index++) {
        if (color == pixels[index]) {
          // A zero pixel has all bits clear, including alpha, so matched pixels become fully
          // transparent.
          pixels[index] = 0;
        }
      }

      return fromPixels(new PixelBuffer(pixels, bitmap.width, bitmap.height, 32));
    } else {
      return null;
    }
  }

  private ImageHolder(Image image, boolean ownsImage) {
    this.image = image;
    this.ownsImage = ownsImage;
  }

  public Graphics graphicsWithColor(int color) {
    Graphics graphics = image.getGraphics();
    graphics.setColor(new Color(color));

    return graphics;
  }

  public int getHeight() {
    return image.getHeight(null);
  }

  public void flush() {
    image.flush();
  }

  public int getWidth() {
    return image.getWidth(null);
  }
}
