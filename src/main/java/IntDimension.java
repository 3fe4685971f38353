/*
 * Holds a mutable width and height pair, built from two ints or copied from an AWT Dimension, and
 * is equal to another IntDimension only when both fields match.
 */
import java.awt.Dimension;

public class IntDimension {
  public int width;
  public int height;

  public IntDimension(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public IntDimension(Dimension dimension) {
    width = dimension.width;
    height = dimension.height;
  }

  public boolean equals(Object other) {
    if (other instanceof IntDimension) {
      IntDimension target = (IntDimension)other;

      if (width == target.width && height == target.height) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }
}
