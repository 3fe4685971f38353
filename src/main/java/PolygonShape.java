/*
 * Wraps an AWT Polygon built from paired coordinate arrays. The point count is Util.min of the
 * Util.length of each array. The getters hand out the polygon's own point arrays and count, and
 * containsPoint delegates to Polygon.contains.
 */
import java.awt.Polygon;

public class PolygonShape
{
  public Polygon polygon;

  public int[] getXPoints() {
    return polygon.xpoints;
  }

  public PolygonShape(int[] xPoints, int[] yPoints) {
    polygon = new Polygon(xPoints, yPoints, Util.min(Util.length(xPoints), Util.length(yPoints)));
  }

  public boolean containsPoint(int x, int y) {
    return polygon.contains(x, y);
  }

  public int[] getYPoints() {
    return polygon.ypoints;
  }

  public int getPointCount() {
    return polygon.npoints;
  }
}
