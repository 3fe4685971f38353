/*
 * Draws a live text report of memory and resource use for the pmvr applet. Its sections cover the
 * panorama, its tiles, an optional floor plan, the image cache, the offscreen buffer, JVM memory
 * and bytes downloaded. Each row's right-hand column shows an estimated size in KB. drawInfo adds
 * these estimates up so the JVM used-memory row can show the total beside the measured figure. A
 * runner started in the constructor keeps repainting the panel until detach clears the applet.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

public class StatusPanel extends Panel implements Task
{
  /**
   * Volatile because detach writes it on one thread while the loop in execute reads it on the
   * runner's thread. Without it, the loop might never see the null.
   */
  private volatile pmvr applet;

  /**
   * Clears the applet, so the refresh loop in execute() exits on its next pass.
   */
  public void detach() {
    applet = null;
  }

  /**
   * The applet is stored before the runner starts, because execute reads it on the new thread as
   * soon as start is called.
   */
  public StatusPanel(pmvr sourceApplet) {
    applet = sourceApplet;
    TaskRunner taskRunner =
        new TaskRunner(this, LabelStrings.statusThreadName);
    taskRunner.makeDaemon();
    taskRunner.start();
  }

  public void paint(Graphics awtGraphics) {
    // Wraps the AWT graphics with the panel's current size so drawInfo can read width for
    // full-width section bands and right-aligned sizes.
    drawInfo(new Graphics2(awtGraphics, new IntDimension(getSize()),
                                 this));
  }

  public void drawInfo(Graphics2 graphics) {
    // Each row's baseline is currentY * lineHeight. currentY is bumped after every row and starts
    // at 1, so the first baseline sits one line below the top. estimatedMemory collects the byte
    // count that each drawValueRow returns.
    FontMeasure fontMeasure = graphics.getFontMeasure();
    int lineHeight = fontMeasure.getHeight();
    int marginX = 2;
    int indentX = marginX + 2;
    int currentY = 1;
    int estimatedMemory = 0;
    drawSection(graphics, fontMeasure, LabelStrings.panoramaSection, marginX, currentY++ * lineHeight);

    TiledScaler scaler = applet.panorama;
    graphics.drawString(LabelStrings.sourceLabel + scaler.getSource(),
                       indentX, currentY++ * lineHeight);
    estimatedMemory += drawValueRow(graphics, fontMeasure,
                       LabelStrings.sizeLabel + formatDimensions(scaler.getMaxX(),
        scaler.getMaxY()), scaler.getByteSize(), indentX,
                                       currentY++ * lineHeight);

    graphics.drawString(LabelStrings.scaledSizeLabel + formatDimensions(scaler.getScaledWidth(),
        scaler.getScaledHeight()), indentX,
                       currentY++ * lineHeight);
    drawSection(graphics, fontMeasure, LabelStrings.tilesSection, marginX, currentY++ * lineHeight);

    // The stats array holds the total tile count first and the idle count second, so used tiles
    // are the difference.
    int[] tileStats = applet.panorama.getTileStats();
    int tileCount = tileStats[0];
    int idleTiles = tileStats[1];
    int usedTiles = tileCount - idleTiles;
    // Each used tile is counted as 256 * 256 * 8 bytes. For example, 10 used tiles count as
    // 5,242,880 bytes, shown as 5120 KB.
    int usedTileBytes = usedTiles * 256
                                   * 256 * 8;
    // Idle tiles are counted at half that, 256 * 256 * 4 bytes each.
    int idleTileBytes = idleTiles * 256
                                   * 256 * 4;
    // Passing 0 bytes prints no size for the count row and adds nothing to the estimate.
    estimatedMemory += drawValueRow(graphics, fontMeasure,
                       (LabelStrings.tileCountLabel +
                        tileCount), 0, indentX,
                       currentY++ * lineHeight);
    estimatedMemory += drawValueRow(graphics, fontMeasure,
                       (LabelStrings.usedLabel +
                        usedTiles),
                       usedTileBytes, indentX, currentY++ * lineHeight);
    estimatedMemory += drawValueRow(graphics, fontMeasure,
                       (LabelStrings.freeLabel +
                        idleTiles),
                       idleTileBytes, indentX, currentY++ * lineHeight);

    FloorPlan floorPlan = applet.getFloorPlan();
    if (floorPlan != null) {
      drawSection(graphics, fontMeasure,
                         LabelStrings.floorPlanSection, marginX, currentY++ * lineHeight);
      int[] planSize = floorPlan.getBitmapSize();
      int planWidth = planSize[0];
      int planHeight = planSize[1];
      int planPixels = planWidth * planHeight;
      // Plan rows appear only when the bitmap has pixels. For a 100 x 50 plan, 5000 pixels give
      // 20000, 20000 and 40000 bytes, shown as 19, 19 and 39 KB.
      if (planPixels > 0) {
        String planDimensions = formatDimensions(planWidth, planHeight);
        estimatedMemory += drawValueRow(graphics, fontMeasure,
                                       (LabelStrings.planImageLabel
                           + planDimensions),
                                       planPixels * 4, indentX,
                                       currentY++ * lineHeight);
        estimatedMemory += drawValueRow(graphics, fontMeasure,
                                       (LabelStrings.planTintedLabel
                           + planDimensions),
                                       planPixels * 4, indentX,
                                       currentY++ * lineHeight);
        estimatedMemory += drawValueRow(graphics, fontMeasure,
                                       (LabelStrings.planBufferLabel
                           + planDimensions),
                                       planPixels * 8, indentX,
                                       currentY++ * lineHeight);
      }
    }
    drawSection(graphics, fontMeasure,
                       LabelStrings.cacheSection, marginX,
                       currentY++ * lineHeight);
    // Cache stats are read by position: limit bytes, held bytes, entry count, queued count and
    // preloaded count. Only the held bytes join the estimate; the limit is drawn as plain text.
    int[] cacheStats = Globals.imageCache.getStats();
    int cacheLimitBytes = cacheStats[0];
    int cacheHeldBytes = cacheStats[1];
    graphics.drawString(LabelStrings.cacheLimitLabel
                       + formatKilobytes(cacheLimitBytes), indentX,
                       currentY++ * lineHeight);
    estimatedMemory += drawValueRow(graphics, fontMeasure,
                       LabelStrings.sizeLabel + cacheStats[2],
                       cacheHeldBytes, indentX, currentY++ * lineHeight);
    graphics.drawString(LabelStrings.cacheQueuedLabel
                       + cacheStats[3], indentX,
                       currentY++ * lineHeight);
    graphics.drawString(LabelStrings.cachePreloadedLabel
                       + cacheStats[4], indentX,
                       currentY++ * lineHeight);
    drawSection(graphics, fontMeasure,
                       LabelStrings.displaySection, marginX,
                       currentY++ * lineHeight);
    ImageHolder offscreenBuffer = BaseApplet.offscreenBuffer;
    int offscreenWidth = graphics.imageWidth(offscreenBuffer);
    int offscreenHeight = graphics.imageHeight(offscreenBuffer);
    // The offscreen buffer is counted at 4 bytes per pixel of its current image size.
    estimatedMemory += drawValueRow(graphics, fontMeasure,
                                   (LabelStrings.offscreenLabel
                       + formatDimensions(offscreenWidth,
        offscreenHeight)), offscreenWidth * offscreenHeight
                                   * 4, indentX,
                                   currentY++ * lineHeight);
    drawSection(graphics, fontMeasure,
                       LabelStrings.memorySection, marginX, currentY++ * lineHeight);
    long totalMemory = Util.totalMemory();
    long freeMemory = Util.freeMemory();
    // Used memory is total minus free, as Util reports them.
    long usedMemory = totalMemory - freeMemory;
    graphics.drawString(LabelStrings.totalLabel
                       + formatKilobytes(totalMemory), indentX,
                       currentY++ * lineHeight);
    graphics.drawString((LabelStrings.freeLabel +
                       formatKilobytes(freeMemory)), indentX,
                       currentY++ * lineHeight);
    // Puts the measured used memory in the label and the summed estimate on the right so the two
    // can be compared. The return value is dropped because the estimate is complete at this point.
    drawValueRow(graphics, fontMeasure,
                       (LabelStrings.usedLabel +
                        formatKilobytes(usedMemory)),
                       estimatedMemory, indentX,
                       currentY++ * lineHeight);
    drawSection(graphics, fontMeasure,
                       LabelStrings.downloadSection, marginX, currentY++
                       * lineHeight);
    long totalBytesRead = ResourceLoader.bytesRead;
    graphics.drawString(LabelStrings.bytesReadLabel
                       + formatKilobytes(totalBytesRead), indentX,
                       currentY++ * lineHeight);
  }

  /**
   * Fills a full-width band ending at the descent line below baseline currentY and one font height
   * tall. It then draws the title and leaves the colour set to black for the rows that follow.
   */
  private void drawSection(Graphics2 graphics,
                               FontMeasure fontMeasure, String sectionTitle,
                               int indentX, int currentY) {
    int height = fontMeasure.getHeight();
    int descent = fontMeasure.getDescent();
    graphics.setColor(15790320);
    graphics.fillRect(0, currentY - height + descent,
                       graphics.width, height);
    graphics.setColor(Globals.BLUE);
    graphics.drawString(sectionTitle, indentX, currentY);
    graphics.setColor(Globals.BLACK);
  }

  /**
   * Draws the label at the indent. For a positive byte count it also draws the KB figure,
   * right-aligned to end 3 pixels short of the right edge. The byte count is returned unchanged
   * even when nothing was printed, so callers can add it straight into their running total.
   */
  private int drawValueRow(Graphics2 graphics,
                               FontMeasure fontMeasure, String label,
                               int bytesUsed, int indentX, int currentY) {
    graphics.drawString(label, indentX, currentY);
    if (bytesUsed > 0) {
      String usageText = formatKilobytes(bytesUsed);
      int textWidth = fontMeasure.getStringWidth(usageText);
      graphics.drawString(usageText,
                         graphics.width - 2 -
                         1 - textWidth, currentY);
    }
    return bytesUsed;
  }

  /**
   * Asks for a 200-pixel width and no height; the preferred size is the same.
   */
  public Dimension getMinimumSize() {
    return new Dimension(200, 0);
  }

  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  /**
   * Repaints about three times a second, and only while the panel is showing. The loop stops once
   * detach() clears the applet.
   */
  public void execute() {
    while (applet != null) {
      if (isShowing()) {
        repaint();
      }
      Util.sleep(333L);
    }
  }

  private String formatDimensions(int width, int height) {
    return new StringBuffer().append(width)
      .append(LabelStrings.dimensionSeparator).append(height)
      .toString();
  }

  /**
   * Integer division truncates, so any count under 1024 bytes shows as 0 KB and 20000 bytes shows
   * as 19 KB.
   */
  private String formatKilobytes(long sizeBytes) {
    return new StringBuffer()
      .append(Util.formatNumber(sizeBytes / 1024L))
      .append(LabelStrings.kilobyteSuffix).toString();
  }
}
