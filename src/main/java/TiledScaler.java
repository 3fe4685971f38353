/**
 * Scales a decoded panorama bitmap and paints it as a grid of 256-pixel tiles that are built on
 * demand, cached and recycled. load decodes the image. setScale fills xMap and yMap with the
 * source coordinate for each scaled one. render walks the visible rows and columns, building
 * missing tiles by nearest, box-averaged or interpolated sampling. Each grid row is moved sideways
 * by tileShift. Pooled tiles carry an idleRenders count that render ages and getTile resets; it
 * decides which tiles are reused, dropped or release their images.
 */
public class TiledScaler {
  public TiledScaler() {}

  /**
   * Row index to the scaled y where that row starts, e.g. row 2 starts at 512.
   */
  private int tileOffset(int tile) {
    return tile * 256;
  }

  /**
   * Nearest-neighbour fill: each tile pixel copies the source pixel at (yMap, xMap). Tile rows are
   * 256 ints apart in the tile buffer, whatever the tile's width.
   */
  private Sprite createTileSimple(int scrollX, int scrollY) {
    Sprite tile = acquireTile(scrollX, scrollY);

    int sourceX = sourceOffset(scrollX, scrollY);
    int sourceY = tileOffset(scrollY);
    int width = tileWidthAt(scrollX, scrollY);
    int height = tileHeightAt(scrollY);
    int[] pixels = tile.getPixels();
    int[] xTable = new int[width];
    int[] yTable = new int[height];
    int xLength = Util.length(xTable);

    for (int index = 0; index < xLength; index++) {
      xTable[index] = xMap[sourceX + index];
    }

    int yLength = Util.length(yTable);

    for (int index = 0; index < yLength; index++) {
      yTable[index] = yMap[sourceY + index];
    }

    for (int y = 0; y < height; y++) {
      int row = yTable[y] * stride;
      int offset = y * 256;

      for (int x = 0; x < width; x++) {
        pixels[offset++] = this.pixels.getPixel(row + xTable[x]);
      }
    }

    return tile;
  }

  /**
   * Source column for each scaled column, so its length is the scaled width; yMap does the same
   * for rows.
   */
  private int[] xMap = new int[0];

  /**
   * With blockSize 128, even rows get 0 and odd rows 128, so an odd row's column 0 is 128 wide and
   * its column 1 starts at scaled x 128.
   */
  private int tileShift(int row) {
    return (256 - alignedOffset(row)) % 256;
  }

  /**
   * Tiles indexed [row][column]. A null slot is built on the next painting pass, and a rebuild
   * empties every slot while the tiles stay in tilePool.
   */
  private Sprite[][] tiles;

  // Returns the index within the run of equal entries in the low byte and the run length above it.
  private int runLength(int[] map, int start) {
    int first = start;
    int last = start;

    while (first > 0 && map[first - 1] == map[first]) {
      first--;
    }

    int length = Util.length(map);

    while (last + 1 < length && map[last] == map[last + 1]) {
      last++;
    }

    // For xMap 0,0,0,1,1,1 (scale 3) and start 4, the run spans indices 3 to 5, giving 1 | 3 * 256
    // = 769.
    return (start - first) | (last - first + 1) * 256;
  }

  /**
   * Box filter for downscaling: each tile pixel sums the source block from its mapped position up
   * to the next mapped position. At scale 0.5 xMap steps by 2, so each pixel averages a 2 by 2
   * block of area 4.
   */
  private Sprite createTileSampled(int scrollX, int scrollY) {
    Sprite tile = acquireTile(scrollX, scrollY);

    int sourceX = sourceOffset(scrollX, scrollY);
    int sourceY = tileOffset(scrollY);
    int width = tileWidthAt(scrollX, scrollY);
    int height = tileHeightAt(scrollY);
    int[] pixels = tile.getPixels();
    int limitX = getScaledWidth();
    int limitY = getScaledHeight();
    int[] xTable = new int[width];
    int[] yTable = new int[height];
    int[] xWeight = new int[width];
    int[] yWeight = new int[height];
    int xLength = Util.length(xTable);

    for (int index = 0; index < xLength; index++) {
      int sampleX = sourceX + index;
      xTable[index] = xMap[sampleX];
      // The last scaled column has no next entry and gets weight 1, and max keeps the weight at
      // least 1 where two entries coincide.
      xWeight[index] = sampleX + 1 < limitX ? Util.max(1, xMap[sampleX + 1] - xMap[sampleX]) : 1;
    }

    int yLength = Util.length(yTable);

    for (int index = 0; index < yLength; index++) {
      int sampleY = sourceY + index;
      yTable[index] = yMap[sampleY];
      yWeight[index] = sampleY + 1 < limitY ? Util.max(1, yMap[sampleY + 1] - yMap[sampleY]) : 1;
    }

    for (int y = 0; y < height; y++) {
      int row = yTable[y] * stride;
      int offset = y * 256;
      int weightY = yWeight[y];

      for (int x = 0; x < width; x++) {
        int left = xTable[x];
        int weightX = xWeight[x];
        int sample = row + left;
        int area = weightX * weightY;

        // An area of 1 copies the pixel directly and skips the wide sum.
        if (area != 1) {
          long total = 0;
          int py = 0;

          while (py < weightY) {
            int position = sample + py * stride;

            for (int px = 0; px < weightX; px++) {
              // The wide form holds two channel sums in 16-bit lanes in the low 32 bits and the
              // third from bit 40 up, so pixels add without carries between channels.
              total += this.pixels.getPixelWide(position++);
            }

            py++;
          }

          // Divides the packed channel sums by the number of summed samples.
          switch (area) {
            case 2:
              pixels[offset++] = ((((int)total) & 0x01fe01fe) | (((int)(total >> 32)) & 0x01fe00)) >> 1;
              break;

            // The mask keeps only the bits that survive the shift, e.g. a lane sum of 362 is
            // masked to 360 and shifted to 90, the same as 362 / 4.
            case 4:
              pixels[offset++] = ((((int)total) & 0x03fc03fc) | (((int)(total >> 32)) & 0x03fc00)) >> 2;
              break;

            case 16:
              pixels[offset++] = ((((int)total) & 0x0ff00ff0) | (((int)(total >> 32)) & 0x0ff000)) >> 4;
              break;

            // Other areas divide each lane on its own and put each quotient back at its byte
            // position.
            default:
              pixels[offset++] =
                ((((int)total) & 0x0000ffff) / area) |
                (((((int)total) >>> 16) / area) << 16) |
                ((((int)(total >> 40)) / area) << 8);
              break;
          }
        } else {
          pixels[offset++] = this.pixels.getPixel(sample);
        }
      }
    }

    return tile;
  }

  public String getSource() {
    return source;
  }

  private int blockSize = 128;

  /**
   * 256 divided by the number of 256-pixel rows the screen height spans, with at least 2 rows
   * counted. A height of 400 gives 128, 600 gives 85 and 1200 gives 51. tileShift depends on the
   * size, so a change rebuilds the grid.
   */
  private void updateBlockSize(int screenWidth, int screenHeight) {
    int size = 256 / Util.max(2, (screenHeight + 255) / 256);

    if (size != blockSize) {
      blockSize = size;
      rebuildTiles();
    }
  }

  /**
   * With graphics null it only calls getTile, which marks existing tiles used without building
   * missing ones. Otherwise it builds, clips to and draws each tile from startCol to endCol,
   * clamped to the row, and passes each region to applet.handleRegion.
   */
  private void renderTiles(Graphics2 graphics, int screenX, int screenY, int startCol, int endCol, int scrollY, BaseApplet applet) {
    boolean paint = graphics != null;
    int maxCol = Util.min(Util.length(tiles[scrollY]) - 1, endCol);

    for (int col = Util.max(0, startCol); col <= maxCol; col++) {
      Sprite tile = getTile(col, scrollY, paint);

      if (paint) {
        int destX = screenX + sourceOffset(col, scrollY);
        int destY = screenY + tileOffset(scrollY);
        int width = tileWidthAt(col, scrollY);
        int height = tileHeightAt(scrollY);

        graphics.setClip(destX, destY, width, height);
        Sprite.drawWithLabel(tile, graphics, destX, destY, width, height);
        applet.handleRegion(graphics, destX, destY, width, height);
      }
    }
  }

  private String source;

  /**
   * Takes the first pooled tile whose idleRenders exceeds minIdleRenders and detaches it from its
   * grid slot.
   */
  private Sprite findFreeTile(int minIdleRenders) {
    int length = tilePool.size();

    for (int index = 0; index < length; index++) {
      Sprite tile = (Sprite)tilePool.get(index);

      if (tile.idleRenders > minIdleRenders) {
        removeTile(tile);
        return tile;
      }
    }

    return null;
  }

  public int getScaledWidth() {
    return Util.length(xMap);
  }

  private Sprite getTile(int scrollX, int scrollY, boolean enabled) {
    Sprite tile = tiles[scrollY][scrollX];

    if (tiles[scrollY][scrollX] == null && enabled) {
      try {
        // delta compares the scaled width with lastX. With smoothing off, or at scale 1 where
        // delta is 0, tiles use nearest sampling. A wider result, e.g. lastX 1000 at scale 2 with
        // delta 1000, is interpolated, and a narrower one is box-averaged.
        int delta = getScaledWidth() - lastX;

        if (!(delta != 0 && smoothing)) {
          tile = createTileSimple(scrollX, scrollY);
        } else if (delta > 0) {
          tile = createTileFiltered(scrollX, scrollY);
        } else {
          tile = createTileSampled(scrollX, scrollY);
        }

        tile.refresh();
      } catch (Throwable e) {
        Globals.profiler.releaseMemory();
        Util.logError(e);
      }

      tiles[scrollY][scrollX] = tile;
    }

    if (tile != null) {
      // idleRenders 0 marks the tile as used in this render, so findFreeTile will not recycle it.
      tile.idleRenders = 0;
    }

    return tile;
  }

  private double scale = 1;

  private int tileHeightAt(int scrollY) {
    return Util.min(256, getScaledHeight() - tileOffset(scrollY));
  }

  private boolean smoothing;

  /**
   * wrapMode -1 matches neither mode, so the closing setWrap(false) always refills the last column
   * for the new bitmap. status ends null, which lets render draw, only for a bitmap of at least 2
   * by 2 pixels. Otherwise it keeps the idle, loaded, failed or too-large text.
   */
  public void load(BaseApplet applet, String path) {
    source = path;
    wrapMode = -1;

    rebuildTiles();

    pixels = null;

    ImageDecoder decoder = null;

    status = StatusStrings.statusIdle;

    if (path != null) {
      status = StatusStrings.statusLoading;

      ImageHolder holder = null;

      try {
        // An exception from loading counts the same as a null result.
        holder = applet.loadBitmap(path, true);
      } catch (Throwable e) {}

      status = (holder != null) ? StatusStrings.statusLoaded : StatusStrings.statusFailed;

      if (holder != null) {
        decoder = new ImageDecoder(holder, 1, 1).setApplet(applet);

        holder.flush();
      }
    }

    Bitmap bitmap = (decoder != null) ? decoder.decodeBitmap() : null;

    // A bitmap with a size but no pixel array is reported with statusTooLarge and dropped.
    if (bitmap != null && bitmap.width > 0 && bitmap.height > 0 &&
        bitmap.pixels == null) {
      status = StatusStrings.statusTooLarge;

      Globals.profiler.releaseMemory();
      bitmap = null;
    }

    // lastX and lastY are the last column and row indexes. setScale never maps them, since (int)(i
    // / scale) stays below lastX, so they serve only as the right and lower neighbours that
    // createTileFiltered reads.
    int width = (bitmap != null) ? bitmap.width - 1 : -1;

    lastX = width;
    stride = width + 1;
    lastY = ((bitmap != null) ? bitmap.height - 1 : -1);
    pixels = bitmap;

    if (lastX > 0 && lastY > 0 && pixels != null) {
      status = null;
      pixels.clearAlpha();

      // Copies the second-to-last row into the last row.
      for (int index = 0; index < lastX; index++) {
        pixels.setPixel(lastY * stride + index, pixels.getPixel((lastY - 1) * stride + index));
      }

      // Rebuilds the maps for the new size with the scale kept from earlier calls.
      setScale(scale);
      setWrap(false);
    }
  }

  public void render(Graphics2 graphics, int offsetX, int offsetY, int width, int height, boolean wrap, boolean smooth, BaseApplet applet) {
    if (getStatus() != null) {
      return;
    }

    updateBlockSize(width, height);
    setWrap(wrap);
    setSmooth(smooth);

    // Every pooled tile ages by one here and getTile resets the ones used below, so afterwards
    // only tiles outside the view have idleRenders above 0.
    ageTiles();

    int pass = 0;

    // The first pass only prepares the tiles, the second one paints them.
    do {
      // Pass 0 marks the visible tiles that are already built as used before anything is built, so
      // acquireTile in pass 1 cannot recycle a tile that is on screen in this render.
      Graphics2 painter = (pass == 0) ? null : graphics;
      int maxRow = Util.min(Util.length(tiles) - 1, (offsetY + height) / 256);

      for (int row = Util.max(0, offsetY / 256); row <= maxRow; row++) {
        int shift = tileShift(row);
        // Column c covers scaled x from c * 256 - shift, so x lies in column (x + shift) / 256;
        // shift 128 and offsetX 300 give column 1, spanning 128 to 383.
        int startCol = (shift + offsetX) / 256;
        int endCol = (shift + offsetX + width) / 256;

        renderTiles(painter, -offsetX, -offsetY, startCol, endCol, row, applet);

        if (wrap) {
          // Screen x where the next copy of the panorama begins. Scaled width 2000, offsetX 1800
          // and width 640 put it at 200, so the columns covering scaled x 0 to 440 are drawn again
          // from there.
          int wrappedX = -offsetX + getScaledWidth();

          if (wrappedX < width) {
            renderTiles(painter, wrappedX, -offsetY, shift / 256, (shift + width - wrappedX) / 256, row, applet);
          }
        }
      }
    } while (++pass < 2);

    graphics.resetClip();
    // Frees the images of tiles not used in this render; the tiles stay pooled for reuse.
    releaseIdleTiles();
  }

  /**
   * Column 0 starts at 0 and is narrowed by tileWidthAt; later columns start at c * 256 minus the
   * row's shift.
   */
  private int sourceOffset(int scrollX, int scrollY) {
    if (scrollX > 0) {
      return scrollX * 256 - tileShift(scrollY);
    } else {
      return 0;
    }
  }

  private void rebuildTiles() {
    // Columns include the row's shift before rounding up: width 600 and shift 128 give 3 columns
    // of 128, 256 and 216 pixels.
    int rows = (getScaledHeight() + 255) / 256;
    int width = getScaledWidth();

    tiles = new Sprite[rows][];

    for (int index = 0; index < rows; index++) {
      int columns = (tileShift(index) + width + 255) / 256;

      tiles[index] = new Sprite[columns];
    }
  }

  private int lastX;

  /**
   * Bilinear interpolation for upscaling: each tile pixel blends the source pixel at its mapped
   * position with the ones to its right and below, weighted by its place in the run of equal map
   * entries. At scale 3 the three pixels mapped to column 5 weigh columns 5 and 6 as 3:0, 2:1 and
   * 1:2.
   */
  private Sprite createTileFiltered(int scrollX, int scrollY) {
    Sprite tile = acquireTile(scrollX, scrollY);

    int sourceX = sourceOffset(scrollX, scrollY);
    int sourceY = tileOffset(scrollY);
    int width = tileWidthAt(scrollX, scrollY);
    int height = tileHeightAt(scrollY);
    int[] pixels = tile.getPixels();
    int[] xTable = new int[width];
    int[] yTable = new int[height];
    int[] xSpan = new int[width];
    int[] ySpan = new int[height];
    int xLength = Util.length(xTable);

    for (int index = 0; index < xLength; index++) {
      int sampleX = sourceX + index;

      xTable[index] = xMap[sampleX];
      xSpan[index] = runLength(xMap, sampleX);
    }

    int yLength = Util.length(yTable);

    for (int index = 0; index < yLength; index++) {
      int sampleY = sourceY + index;

      yTable[index] = yMap[sampleY];
      ySpan[index] = runLength(yMap, sampleY);
    }

    for (int y = 0; y < height; y++) {
      int row = yTable[y] * stride;
      int offset = y * 256;
      int lastLeft = -1;

      int ySpanValue = ySpan[y];
      // The row below is weighted by the position in the run and the mapped row by the rest, so
      // the two weights add up to the run length.
      int yWeight1 = ySpanValue >> 8;
      int yWeight2 = ySpanValue & 0xff;
      int yWeight3 = yWeight1 - yWeight2;

      long value1 = 0;
      long value2 = 0;
      long total = 0;
      int area = 1;
      int sample = row + xTable[0];

      // Starting right at column xTable[0] means the first step copies it into left.
      long right = this.pixels.getPixelWide(sample) * yWeight3 + this.pixels.getPixelWide(sample + stride) * yWeight2;
      long left = right;

      for (int x = 0; x < width; x++) {
        int currentLeft = xTable[x];

        if (currentLeft != lastLeft) {
          lastLeft = currentLeft;
          left = right;
          // When upscaling, the map advances by at most one source column per step, so the old
          // right column is the new left one and only one new column is read.
          sample = row + currentLeft + 1;
          right = this.pixels.getPixelWide(sample) * yWeight3 + this.pixels.getPixelWide(sample + stride) * yWeight2;

          int xSpanValue = xSpan[x];
          int xWeight1 = xSpanValue >> 8;

          area = xWeight1 * yWeight1;

          int xWeight2 = xSpanValue & 0xff;
          int xWeight3 = xWeight1 - xWeight2;

          total = left * xWeight3 + right * xWeight2;
        } else {
          // Within a run the weight moves one step from left to right, so adding right - left
          // gives the next blend without multiplying.
          total += right - left;
        }

        // Divides the packed channel sums by the total weight.
        switch (area) {
          case 1:
            pixels[offset++] = (((int)total) & 0x00ff00ff) | (((int)(total >> 32)) & 0xff00);
            break;

          case 2:
            pixels[offset++] = ((((int)total) & 0x01fe01fe) | (((int)(total >> 32)) & 0x01fe00)) >> 1;
            break;

          case 4:
            pixels[offset++] = ((((int)total) & 0x03fc03fc) | (((int)(total >> 32)) & 0x03fc00)) >> 2;
            break;

          case 16:
            pixels[offset++] = ((((int)total) & 0x0ff00ff0) | (((int)(total >> 32)) & 0x0ff000)) >> 4;
            break;

          default:
            pixels[offset++] =
              ((((int)total) & 0x0000ffff) / area) |
              (((((int)total) >>> 16) / area) << 16) |
              ((((int)(total >> 40)) / area) << 8);
            break;
        }
      }
    }

    return tile;
  }

  /**
   * Entry i is (int)(i / scale): scale 0.5 gives 0, 2, 4 and scale 2 gives 0, 0, 1, 1.
   */
  private int[] buildMap(int mappedSize, int sourceMax, double scale) {
    int[] result = new int[mappedSize];

    for (int index = 0; index < mappedSize; index++) {
      result[index] = (int)(index / scale);
    }

    return result;
  }

  private int tileWidthAt(int scrollX, int scrollY) {
    // Column 0 is alignedOffset wide, or a full 256 when that is 0.
    int width = scrollX == 0 ? alignedOffset(scrollY) : 256;

    if (width == 0) {
      width = 256;
    }

    return Util.min(width, getScaledWidth() - sourceOffset(scrollX, scrollY));
  }

  public int[] getTileStats() {
    // Pool size and the idle count from the last render's releaseIdleTiles.
    return new int[] { tilePool.size(), idleCount };
  }

  private Bitmap pixels;

  public int getByteSize() {
    // 0 while no panorama is loaded, so the status panel can show it then too.
    return (pixels != null) ? pixels.byteSize() : 0;
  }

  private void setSmooth(boolean enabled) {
    if (enabled != smoothing) {
      smoothing = enabled;
      // Built tiles used the other filter, so the grid is emptied.
      rebuildTiles();
    }
  }

  private void removeTile(Sprite tile) {
    try {
      // Only clears the slot if it still holds this tile. Coordinates from before a rebuild can
      // fall outside the new grid, and that index error is ignored.
      if (tile == tiles[tile.scrollY][tile.scrollX]) {
        tiles[tile.scrollY][tile.scrollX] = null;
      }
    } catch (Exception e) {}
  }

  public void setScale(double value) {
    scale = value;
    // Maps are sized from lastX and lastY, e.g. lastX 1000 at scale 0.5 gives 500 entries; with no
    // bitmap they are empty.
    xMap = buildMap((lastX > 0) ? ((int)(lastX * value)) : 0, lastX, value);
    yMap = buildMap((lastY > 0) ? ((int)(lastY * value)) : 0, lastY, value);

    rebuildTiles();
  }

  private int lastY;

  // Fills the last column from the first column when wrapping, else from the column before it.
  private void setWrap(boolean enabled) {
    int nextMode = enabled ? 1 : 0;

    // Only a change of mode refills the column and empties the grid.
    if (nextMode != wrapMode) {
      for (int index = 0; index <= lastY; index++) {
        int row = index * stride;

        // Wrapping copies column 0 so that interpolation at the right edge blends toward the left
        // edge.
        pixels.setPixel(row + lastX, pixels.getPixel(row + (enabled ? 0 : lastX - 1)));
      }

      wrapMode = nextMode;
      rebuildTiles();
    }
  }

  private int alignedOffset(int value) {
    // Cycles through multiples of blockSize: with blockSize 85, rows 0, 1, 2 and 3 give 0, 85, 170
    // and 0.
    return value % (256 / blockSize) * blockSize;
  }

  private void ageTiles() {
    int length = tilePool.size();

    for (int index = 0; index < length; index++) {
      ((Sprite)tilePool.get(index)).idleRenders++;
    }
  }

  private String status;

  public int getScaledHeight() {
    return Util.length(yMap);
  }

  public double computeScale(int width, int height) {
    // The larger ratio makes the image fill both view sides, clamped to 0.1 to 4. lastX 1000,
    // lastY 250 and a 640 by 480 view give max(0.64, 1.92) = 1.92. 1 is used while a status is
    // set.
    return Util.max(0.1, Util.min(4.0, (status != null) ? 1 : Util.max(((double)height) / lastY, ((double)width) / lastX)));
  }

  /**
   * Reuses the first tile not used in this render or creates one. A constrained profiler with more
   * than 10 pooled tiles throws instead of growing. After a reuse it drops up to limit tiles idle
   * for over 100 renders from the pool.
   */
  private Sprite acquireTile(int scrollX, int scrollY) {
    Sprite tile = findFreeTile(0);

    if (tile == null) {
      if (Globals.profiler.isConstrained() && tilePool.size() > 10) {
        throw new RuntimeException(StatusStrings.tileLimitMessage);
      }

      tile = new Sprite();
      tilePool.Add(tile);
    } else {
      int limit = Globals.profiler.isConstrained() ? 10 : 1;
      Sprite stale;

      // The tile taken is in use now, so the search for stale tiles must not find it.
      tile.idleRenders = 0;

      for (int index = 0; (stale = findFreeTile(100)) != null && index < limit; index++) {
        tilePool.remove(stale);
      }
    }

    tile.scrollX = scrollX;
    tile.scrollY = scrollY;

    return tile;
  }

  /**
   * Every tile created and not yet dropped as stale; grid slots point into it.
   */
  private ObjectList tilePool = new ObjectList();

  /**
   * Counts pooled tiles with idleRenders above 0, meaning tiles not touched in this render, and
   * releases their images.
   */
  private void releaseIdleTiles() {
    idleCount = 0;

    int length = tilePool.size();

    for (int index = 0; index < length; index++) {
      Sprite tile = (Sprite)tilePool.get(index);

      if (tile.idleRenders > 0) {
        idleCount++;

        tile.releaseImage();
      }
    }
  }

  private int stride;

  private int[] yMap = new int[0];

  /**
   * -1 after load, else 1 when the last column holds wrapped pixels and 0 when it holds copied
   * ones.
   */
  private int wrapMode;

  private int idleCount;

  public int getMaxY() {
    return lastY;
  }

  public String getStatus() {
    return status;
  }

  public int getMaxX() {
    return lastX;
  }

  public double capAtTen(double value) {
    return Util.min(10.0, value);
  }
}
