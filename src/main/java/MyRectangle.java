/*
 * Holds an axis-aligned rectangle as public left, top, width and height fields, built from four
 * ints or copied from an AWT Rectangle, and tests whether a point lies inside it.
 */
import java.awt.Rectangle;

public class MyRectangle
{
  public int left;
  public int top;
  public int width;
  public int height;

  public String toString() { return new StringBuffer().append("MyRectangle(").append(this.left).append(",").append(this.top).append(",")
      .append(this.width).append(",").append(this.height).append(")").toString(); }

  
  public MyRectangle(int x, int y, int w, int h)
  {
    this.left = x;
    this.top = y;
    this.width = w;
    this.height = h;
  }

  
  public MyRectangle(Rectangle r)
  {
    this.left = r.x;
    this.top = r.y;
    this.width = r.width;
    this.height = r.height;
  }

  
  /**
   * Left and top edges count as inside, right and bottom edges do not: with left 10 and width 5, x
   * from 10 to 14 hits and 15 misses.
   */
  public boolean contains(int x, int y)
  {
    return ((x >= this.left) && (x - this.left < this.width) && (y >= this.top) && (y - this.top < this.height));
  }
}
