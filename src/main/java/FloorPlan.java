/*
 * Shows a plan image with a centre point and two heading rays, tints the image on one side of the
 * sector between the rays, and lets the pointer pick elements or send a heading to a host.
 * Settings arrive through onSetting, which loads the image and builds a tinted copy in tintPixels.
 * Each frame, drawContent copies that tinted copy into the display buffer, puts original pixels
 * back on one side of the sector, and then draws points, rays, the marker, outlines and a label.
 * The mouse handlers rely on dragging, shiftX/shiftY and origin, and drawContent must set the last
 * two before hit tests and angles match the screen. The host receives heading and selection
 * updates, and any failure in those calls is ignored.
 */
import java.awt.Cursor;

public class FloorPlan extends BaseApplet {

    private int[] labelColors;
    private int[] gridColors;
    private int[] markerColors;
    private int[] handColors;
    private ImageHolder imageSource;
    /**
     * Centre point of the rays, in image pixels; drawContent draws rays and shading only when both
     * values are positive.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Compass headings in degrees, clockwise from up; toDisplayAngle turns them into drawing
     * angles, and equal headings mean there is no sector.
     */
    private int leftHeading;
    private int rightHeading;
    /**
     * Image-to-view offset from the last drawContent, used by angleFromPoint to place the centre
     * in view coordinates.
     */
    private Point origin = new Point(0, 0);
    private pmvr host;
    /**
     * Heading picked with the meta key during a drag, or -1 when there is none; onRelease clears
     * it.
     */
    private int markedAngle = -1;
    /**
     * Each entry is an Object[] holding int[]{x, y} and the ImageHolder drawn centred at that
     * point.
     */
    private Object[] pointList;
    private int selectedIndex = -1;
    /**
     * Scroll shift from the last drawContent; elementAt subtracts it so hit tests run in image
     * coordinates.
     */
    private int shiftX;
    private int shiftY;
    private boolean dragging;
    private Point pointerPos = new Point(0, 0);
    private Point pressPos = new Point(0, 0);
    private String outlinedElements;
    private boolean showIndex;
    private String indexMap;
    private int linkedIndex = -1;
    /**
     * Clamped to -100..100; its magnitude weights the tint colour, and its sign picks which side
     * of the sector keeps the original pixels.
     */
    private int tintPercent;
    private int tintColor;
    private PixelBuffer sourceBitmap;
    private ImageHolder bitmap;
    /**
     * Decoded original pixels. shadedPixels is the tinted copy of the same length, and
     * sourceBitmap is the buffer shown through bitmap, refilled from both arrays each frame.
     */
    private int[] pixels;
    private int[] shadedPixels;
    /**
     * Last heading sent to the host, so a drag sends only changes; the initial -1 makes the first
     * heading always go out.
     */
    private int lastAngle = -1;

    /**
     * Acts only during a drag. With the meta key the heading is just marked and redrawn locally.
     * Otherwise it goes to the host when it differs from lastAngle, and lastAngle is updated even
     * if the host call fails, so a failed value is not resent until the heading changes.
     */
    private void updateAngle(MouseSnapshot evt) {
        if (this.dragging) {
            int a = angleFromPoint(evt.pointX, evt.pointY);
            if (evt.metaDown) {
                this.markedAngle = a;
                requestRepaint();
            } else if (a != lastAngle) {
                try {
                    host.applyProperty(ParamKeys.KEY_ANGLE, "" + a);
                } catch (Exception e) {
                }

                lastAngle = a;
            }
        }
    }

    /**
     * Nothing is hit while dragging, so a drag never selects an element or follows a link.
     */
    private int elementAt(int x, int y) {
        return this.dragging ? -1 : findElementAt(x - this.shiftX, y - this.shiftY);
    }

    void onDrag(MouseSnapshot evt) {
        // Moving more than 3 pixels on either axis from the press starts a drag, e.g. a press at
        // (10,10) and a move to (14,10); the |= keeps the flag set until release.
        this.dragging |= Util.abs(evt.pointX - pressPos.posX) > 3 || Util.abs(evt.pointY - pressPos.posY) > 3;
        updateSelection(evt);
        updateAngle(evt);
    }

    void onPress(MouseSnapshot evt) {
        pressPos = new Point(evt.pointX, evt.pointY);
        // A press on empty space starts dragging at once, so the heading is set immediately; a
        // press on an element waits for the 3-pixel threshold.
        dragging = -1 == elementAt(evt.pointX, evt.pointY);
        updateAngle(evt);
    }

    void drawContent(Graphics2 g) {
        ImageHolder src = this.bitmap;
        int px = this.offsetX;
        int py = this.offsetY;
        int ix = toDisplayAngle(this.leftHeading);
        int iy = toDisplayAngle(this.rightHeading);
        int marked = this.markedAngle;
        int vw = g.width;
        int vh = g.height;
        int imgW = g.imageWidth(src);
        int imgH = g.imageHeight(src);
        int diffX = imgW - vw;
        int diffY = imgH - vh;
        // When the image is wider than the view, left centres offsetX in the view, clamped so no
        // border shows; otherwise the image is centred. Example: view 200, image 500, offsetX 120
        // gives 100 - 120 = -20.
        int left = diffX > 0 ? Util.max(vw - imgW, Util.min(0, vw / 2 - this.offsetX)) : -diffX / 2;
        int top = diffY > 0 ? Util.max(vh - imgH, Util.min(0, vh / 2 - this.offsetY)) : -diffY / 2;
        int scrollMarginX = vw / 5;
        int scrollMarginY = vh / 5;
        // Near either edge the shift snaps to that edge. In the example -left is 20, below diffX/2
        // = 150 and below the margin 40, so shiftX becomes 0. With offsetX 400, left is -300 and
        // diffX + left is 0, so shiftX is -300 (the right edge).
        int shiftX = diffX > 0 ? (-left < diffX / 2 ? (-left < scrollMarginX ? 0 : left) : (diffX + left < scrollMarginX ? -diffX : left)) : left;
        int shiftY = diffY > 0 ? (-top < diffY / 2 ? (-top < scrollMarginY ? 0 : top) : (diffY + top < scrollMarginY ? -diffY : top)) : top;
        g.setColor(this.backColor);
        g.fillBorders(vw, vh, shiftX, shiftY, Util.max(0, imgW), Util.max(0, imgH));
        // Stored for hit tests and angleFromPoint, so mouse handling matches the frame last drawn.
        this.shiftX = shiftX;
        this.shiftY = shiftY;
        g.translate(shiftX, shiftY);
        this.origin = new Point(shiftX, shiftY);
        if (imgW > 0 && imgH > 0) {
            if (this.bitmap != null) {
                // Each frame starts from the fully tinted copy; original pixels are then copied
                // back into the kept spans of each row.
                int[] tp = this.sourceBitmap.pixels;
                Util.arraycopy(this.shadedPixels, 0, tp, 0, Util.length(tp));
                // Needs a set centre, a nonzero tint and two distinct angles. Otherwise the whole
                // image stays tinted.
                if (px > 0 && py > 0 && tintPercent != 0 && ix != iy) {
                    double aa = ix * Util.pi() / 180.0;
                    double ab = iy * Util.pi() / 180.0;
                    double sa = Util.sin(aa);
                    double ca = Util.cos(aa);
                    double sb = Util.sin(ab);
                    double cb = Util.cos(ab);
                    // Only rows that can be on screen are processed; the other rows keep the
                    // tinted copy.
                    int start = Util.max(0, -shiftY);
                    int limit = Util.min(start + vh, imgH);
                    int shift = -px;
                    for (int y = start; y < limit; y++) {
                        int dy = py - y;
                        // a0 is the angle from the centre to the row's left edge (x = 0), in
                        // 0..2π; nudging it off both ray angles prevents ties in the inside test.
                        double a0 = Util.atan2(dy, shift);
                        a0 = a0 < 0.0 ? a0 + Util.pi() * 2.0 : a0;
                        while (a0 == aa || a0 == ab) {
                            a0 = a0 + 1.0E-6;
                        }

                        // whether this row starts inside the sector between the two angles
                        boolean inside = ix > iy ? a0 < aa && a0 > ab : a0 < aa || a0 > ab;

                        // fill and stroke are the x positions where the rays at aa and ab cross
                        // this row, or imgW when a ray does not cross right of the left edge.
                        // Above the centre only upward rays (sine > 0) can cross, and below it
                        // only downward ones.
                        int stroke = imgW;
                        int fill = imgW;
                        if (y < py) {
                            if (aa < a0 && sa > 0.0) {
                                // Crossing point x = px + dy·cos/sin, rounded. Example: centre
                                // (100,100), a ray at 45° and row 60 give dy 40, so x = 100 + 40 =
                                // 140.
                                fill = px + (int) (dy / sa * ca + 0.5);
                            }

                            if (ab < a0 && sb > 0.0) {
                                stroke = px + (int) (dy / sb * cb + 0.5);
                            }
                        } else if (y > py) {
                            if (aa > a0 && sa < 0.0) {
                                fill = px + (int) (dy / sa * ca + 0.5);
                            }

                            if (ab > a0 && sb < 0.0) {
                                stroke = px + (int) (dy / sb * cb + 0.5);
                            }
                        } else {
                            // On the centre row both rays pass through px, so the state flips
                            // there only when the left edge and the direction to the right (angle
                            // 0) differ in insideness.
                            boolean midInside = ix > iy ? 0.0 < aa && 0.0 > ab : 0.0 < aa || 0.0 > ab;
                            if (inside != midInside) {
                                fill = px;
                            }
                        }

                        fill = Util.min(fill, imgW);
                        stroke = Util.min(stroke, imgW);
                        // The row is cut into [0,lo), [lo,hi) and [hi,imgW). The state alternates
                        // across these spans, starting from the left edge's state, and only kept
                        // spans are copied back; empty spans are skipped.
                        int lo = Util.min(fill, stroke);
                        int hi = Util.max(fill, stroke);
                        boolean keepOriginal = inside;
                        // A negative tint swaps which side keeps the original pixels.
                        if (this.tintPercent < 0) {
                            keepOriginal = !inside;
                        }

                        for (int s = 0; s < 3; s++) {
                            if (keepOriginal) {
                                int length = s == 0 ? lo : (s == 1 ? hi - lo : imgW - hi);
                                if (length > 0) {
                                    int offset = y * imgW + (s == 0 ? 0 : (s == 1 ? lo : hi));
                                    Util.arraycopy(this.pixels, offset, tp, offset, length);
                                }
                            }

                            keepOriginal = !keepOriginal;
                        }
                    }
                }

                this.sourceBitmap.refresh();
            }

            g.drawImage(src, 0, 0);
            int count = Util.length(this.pointList);

            for (int j = 0; j < count; ++j) {
                Object[] item = (Object[]) this.pointList[j];
                int[] pos = (int[]) item[0];
                g.drawImageCentered((ImageHolder) item[1], pos[0], pos[1]);
            }

            // Rays and the marker are drawn only when a centre is set.
            if (px > 0 && py > 0) {
                // Makes the rays far longer than the view so they run out to its edges.
                int len = (vw + vh) * 2;
                double ax;
                double ay;
                if (ix != iy) {
                    // Colour index 0 is used with a host and 1 without one.
                    g.setColor(this.gridColors, host != null ? 0 : 1);
                    ax = Util.pi() * 2.0 * ix / 360.0;
                    ay = Util.pi() * 2.0 * iy / 360.0;
                    // Screen y grows downward, so the sine term is subtracted.
                    g.drawLine(px, py, px + (int) (len * Util.cos(ax)), py - (int) (len * Util.sin(ax)));
                    g.drawLine(px, py, px + (int) (len * Util.cos(ay)), py - (int) (len * Util.sin(ay)));
                }

                if (marked >= 0) {
                    // markedAngle holds an angle from angleFromPoint and is converted like the
                    // centre angles.
                    ax = Util.pi() * 2.0 * toDisplayAngle(marked) / 360.0;
                    g.setColor(Globals.RED);
                    g.drawLine(px, py, px + (int) (len * Util.cos(ax)), py - (int) (len * Util.sin(ax)));
                }

                g.drawMarker(px, py, this.markerColors);
            }
        }

        g.setColor(this.handColors, 0);
        String outlined;
        // Priority: linkedIndex, then outlinedElements, then the selected index if showIndex is
        // set.
        if (this.linkedIndex >= 0) {
            outlined = "" + this.linkedIndex;
        } else if (this.outlinedElements != null) {
            outlined = this.outlinedElements;
        } else {
            outlined = this.showIndex ? "" + this.selectedIndex : null;
        }

        WeightedValue ctx = new WeightedValue(imgH, 1.0);
        if (outlined != null) {
            drawElement(g, outlined, ctx);
        }

        drawImageElement(g, null, ctx);
        // Undoes the scroll shift so the corners and the label are placed in view coordinates.
        g.translate(-shiftX, -shiftY);
        drawCorners(g);
        String label = null;
        if (marked >= 0) {
            // The marked value is shown as the raw compass heading, not the drawing angle.
            label = marked + "°";
        } else if (this.selectedIndex >= 0) {
            try {
                label = getElement(this.selectedIndex).label;
            } catch (Exception e) {
            }

            if (Util.isEqual(ParamKeys.VALUE_INACTIVE_MARK, label)) {
                label = null;
            }
        } else if (this.lastKey == 'x') {
            // Key 'x' shows the pointer position in image coordinates; onMove repaints on every
            // move while this mode is on.
            label = imgW > 0 ? pointerPos.posX - this.shiftX + ParamKeys.VALUE_SEPARATOR + (pointerPos.posY - this.shiftY) : null;
        }

        if (label != null) {
            drawText(g, label, this.getViewSize().height - 2, this.labelColors);
        }

        // Small mark of four crossing lines centred at (8,8), shown while outlinedElements is set.
        if (this.outlinedElements != null) {
            g.setColor(this.handColors, 0);
            g.drawLine(3, 8, 13, 8);
            g.drawLine(4, 12, 12, 4);
            g.drawLine(8, 13, 8, 3);
            g.drawLine(12, 12, 4, 4);
        }

    }

    void onMove(MouseSnapshot evt) {
        pointerPos = new Point(evt.pointX, evt.pointY);
        if (this.lastKey == 'x') {
            requestRepaint();
        }

        updateSelection(evt);
    }

    void onRelease(MouseSnapshot evt) {
        // The hit test runs before dragging is cleared, so releasing after a drag yields -1 and
        // processLink gets no element.
        int item = elementAt(evt.pointX, evt.pointY);
        this.dragging = false;
        this.markedAngle = -1;
        processLink(item);
        requestRepaint();
        updateSelection(evt);
    }

    /**
     * Does nothing when the index is unchanged. Otherwise it shows the element's URL as status
     * (nothing for -1), repaints, and sends the host the value mapped to the index in indexMap, or
     * null when no entry matches.
     */
    private void selectIndex(int target) {
        if (target != this.selectedIndex) {
            String label = target >= 0 ? getElement(target).getUrl() : null;
            showStatus(label);
            this.selectedIndex = target;
            this.requestRepaint();
            label = null;
            String list = this.indexMap;
            if (list != null) {
                String key = this.selectedIndex + ParamKeys.SEPARATOR_VALUE;
                // The leading commas keep "1" from matching inside the entry of "11"; the position is
                // the same in the list.
                int pos = Util.indexOf("," + list, "," + key);
                if (pos >= 0) {
                    int end = Util.indexOf(list, ',', pos);
                    // With S standing for SEPARATOR_VALUE and the list "3Sdoor,11Shall", index 11
                    // searches ",3Sdoor,11Shall" for ",11S" and finds it at 7. The value runs from
                    // 7 + 3 to the end of the list, giving "hall", because no comma follows.
                    label = Util.substring(list, pos + Util.length(key), end > 0 ? end : Util.length(list));
                }
            }

            try {
                this.host.applyProperty(ParamKeys.EVENT_SELECT, label);
            } catch (Exception e) {
            }

        }
    }

    public synchronized void destroy() {
        applyProperty(ParamKeys.KEY_IMAGE, null);
    }

    /**
     * Turns a compass heading (clockwise from up) into a drawing angle (counter-clockwise from
     * right): 0 gives 90, 90 gives 0 and 180 gives 270. Negative values pass through unchanged.
     */
    private int toDisplayAngle(int s) {
        return s < 0 ? s : (360 - s + 90) % 360;
    }

    void onExit(MouseSnapshot evt) {
        this.selectIndex(-1);
    }

    /**
     * Called with the host and its current headings. It stores them under the lock and repaints
     * only when at least one of the three values changed; a failed cast leaves host unchanged, and
     * any error is ignored.
     */
    public void setup(BaseApplet caller, int leftHeading, int rightHeading, int linkedIndex) {
        try {
            this.host = (pmvr) caller;
            boolean notify = false;
            synchronized (this) {
                notify = leftHeading != this.leftHeading || rightHeading != this.rightHeading || linkedIndex != this.linkedIndex;
                this.linkedIndex = linkedIndex;
                this.leftHeading = leftHeading;
                this.rightHeading = rightHeading;
            }

            if (!notify) {
                return;
            }

            this.requestRepaint();
        } catch (Throwable e) {
        }

    }

    private void updateSelection(MouseSnapshot evt) {
        boolean headingVisible = false;
        try {
            // A missing or failing host counts as having no visible heading.
            headingVisible = this.host.isHeadingVisible(angleFromPoint(evt.pointX, evt.pointY));
        } catch (Throwable e) {
        }

        int item = elementAt(evt.pointX, evt.pointY);
        // Only a real element is checked for the inactive mark at the start of its link.
        boolean inactive = item == -1 ? false : Util.startsWith(getElement(item).link, ParamKeys.VALUE_INACTIVE_MARK);
        this.selectIndex(item);
        // Inactive elements get the default cursor, elements the hand, visible headings the
        // crosshair.
        int cursor = inactive ? Cursor.DEFAULT_CURSOR : (item != -1 ? Cursor.HAND_CURSOR : (headingVisible ? Cursor.CROSSHAIR_CURSOR : Cursor.DEFAULT_CURSOR));
        this.setCursorType(cursor);
    }

    /**
     * Measures the pointer from the centre in view coordinates, with y pointing up, and returns a
     * compass heading in 0..359. Straight above gives 90° → 0, straight right gives 0° → 90, and
     * straight left gives 180° → 270; degrees are truncated toward zero.
     */
    private int angleFromPoint(int x, int y) {
        int dx = x - (this.offsetX + this.origin.posX);
        int dy = this.offsetY + this.origin.posY - y;
        int b = (int) (Util.atan2(dy, dx) / Util.pi() * 180.0);
        return (360 - (360 + b) % 360 + 90) % 360;
    }

    void onSetting(String key, String value) {
        if (Util.isEqual(key, ParamKeys.KEY_IMAGE)) {
            ImageHolder old = this.imageSource;
            this.imageSource = null;
            if (value != null) {
                this.imageSource = this.loadBitmap(value);
            }

            // The old image is flushed and the bitmap rebuilt only when a different object was
            // loaded; old may be null, and the resulting failure is ignored.
            if (this.imageSource != old) {
                try {
                    old.flush();
                } catch (Exception e) {
                }

                this.bitmap = null;
                if (this.imageSource != null) {
                    Bitmap bmp = (new ImageDecoder(this.imageSource)).setApplet(null).decodeBitmap();
                    int[] px = bmp != null ? bmp.pixels : null;
                    // Only a decoded image with a positive size replaces the pixels; otherwise
                    // bitmap stays null and drawContent skips shading.
                    if (px != null && bmp.width > 0 && bmp.height > 0) {
                        bmp.fillTransparent(this.backColor);
                        this.pixels = px;
                        this.shadedPixels = new int[Util.length(px)];
                        this.sourceBitmap = new PixelBuffer(bmp.width, bmp.height);
                        this.bitmap = ImageHolder.fromPixels(this.sourceBitmap);
                        // Rebuilds the tinted copy for the new pixels.
                        this.tintPixels();
                    }

                    this.imageSource.flush();
                }
            }
        } else if (Util.isEqual(key, ParamKeys.KEY_X)) {
            this.offsetX = Util.parseInt(value);
        } else if (Util.isEqual(key, ParamKeys.KEY_Y)) {
            this.offsetY = Util.parseInt(value);
        } else if (Util.isEqual(key, ParamKeys.KEY_LEFT_HEADING)) {
            this.leftHeading = Util.parseInt(value);
        } else if (Util.isEqual(key, ParamKeys.KEY_RIGHT_HEADING)) {
            this.rightHeading = Util.parseInt(value);
        } else if (Util.isEqual(key, ParamKeys.KEY_LABEL_COLORS)) {
            // The array just built is passed to parseColors as the default.
            this.labelColors = new int[]{16777152, -1, -1};
            this.labelColors = Util.parseColors(value, this.labelColors);
        } else if (Util.isEqual(key, ParamKeys.KEY_GRID_COLORS)) {
            this.gridColors = new int[]{Globals.BLUE, 12632256};
            this.gridColors = Util.parseColors(value, this.gridColors);
        } else if (Util.isEqual(key, ParamKeys.KEY_MARKER_COLORS)) {
            this.markerColors = new int[]{Globals.YELLOW, Globals.BLUE};
            this.markerColors = Util.parseColors(value, this.markerColors);
        } else if (Util.isEqual(key, ParamKeys.KEY_HAND_COLOR)) {
            this.handColors = new int[]{Globals.RED};
            this.handColors = Util.parseColors(value, this.handColors);
        } else if (Util.isEqual(key, ParamKeys.KEY_SHOW_INDEX)) {
            this.showIndex = Util.isEqual(ParamKeys.VALUE_TRUE, value);
        } else if (Util.isEqual(key, ParamKeys.KEY_INDEX_MAP)) {
            this.indexMap = value;
        } else if (Util.isEqual(key, ParamKeys.KEY_TINT)) {
            this.tintPercent = 20;
            // Values outside -100..100 are clamped, e.g. 150 becomes 100 and -250 becomes -100.
            this.tintPercent = Util.min(100, Util.max(-100, Util.parseInt(value)));
            // The tint depends on both its percentage and its colour, so it is rebuilt after either
            // changes.
            this.tintPixels();
        } else if (Util.isEqual(key, ParamKeys.KEY_TINT_COLOR)) {
            this.tintColor = 0;
            this.tintColor = Util.parseColor(value);
            this.tintPixels();
        } else {
            int i;
            if (Util.isEqual(key, ParamKeys.KEY_ITEMS)) {
                // A full item list first clears the elements, then adds each entry through the
                // indexed item key.
                this.addElement(null);
                String[] items = this.expandEntries(value);
                int count = Util.length(items);

                for (i = 0; i < count; ++i) {
                    this.applyProperty(ParamKeys.KEY_ITEM_PREFIX + i, items[i]);
                }
            } else if (Util.startsWith(key, ParamKeys.KEY_ITEM_PREFIX)) {
                if (Util.isEqual(key, ParamKeys.KEY_ITEM_CLEAR)) {
                    // The clear key empties the list before its own entry is added; other indexed
                    // keys append.
                    this.addElement(null);
                }

                this.addElement(value);
            } else if (Util.isEqual(key, ParamKeys.KEY_OUTLINE)) {
                this.outlinedElements = Util.isEqual(ParamKeys.VALUE_NONE, value) ? null : value;
            } else if (Util.isEqual(key, ParamKeys.KEY_POINTS)) {
                // A full point list replaces all points, and each entry is appended through the
                // indexed point key.
                this.pointList = new Object[0];
                String[] list = this.expandEntries(value);
                int count = Util.length(list);

                for (i = 0; i < count; ++i) {
                    this.applyProperty(ParamKeys.KEY_POINT_PREFIX + i, list[i]);
                }
            } else if (Util.startsWith(key, ParamKeys.KEY_POINT_PREFIX)) {
                if (Util.isEqual(key, ParamKeys.KEY_POINT_CLEAR)) {
                    this.pointList = new Object[0];
                }

                // Each entry holds x, y and an image name, split by SEPARATOR_POINT.
                Tokenizer tok = new Tokenizer(value, ParamKeys.SEPARATOR_POINT);
                int[] coords = new int[]{Util.parseInt(tok.nextToken()), Util.parseInt(tok.nextToken())};
                Object[] item = new Object[]{coords, this.loadBitmap(tok.nextToken())};
                int count = Util.length(this.pointList);
                // The list grows by copying into an array one element longer, which keeps
                // insertion order.
                Object[] updated = new Object[count + 1];

                for (int j = 0; j < count; ++j) {
                    updated[j] = this.pointList[j];
                }

                updated[count] = item;
                this.pointList = updated;
            }
        }

    }

    void onInit() {
        // Parameters are read only while no image is loaded, e.g. on the first init.
        if (this.imageSource == null) {
            this.applyParams(new String[]{ParamKeys.KEY_IMAGE, ParamKeys.KEY_X, ParamKeys.KEY_Y,
                    ParamKeys.KEY_LEFT_HEADING, ParamKeys.KEY_RIGHT_HEADING, ParamKeys.KEY_ITEMS,
                    ParamKeys.KEY_GRID_COLORS, ParamKeys.KEY_MARKER_COLORS, ParamKeys.KEY_LABEL_COLORS,
                    ParamKeys.KEY_HAND_COLOR, ParamKeys.KEY_SHOW_INDEX, ParamKeys.KEY_POINTS,
                    ParamKeys.KEY_INDEX_MAP, ParamKeys.KEY_TINT, ParamKeys.KEY_TINT_COLOR,
                    ParamKeys.KEY_OUTLINE});
            int i = 0;

            String value;
            // Indexed entries are read from 0 upward until one is missing; at most 1000 of each
            // kind are applied.
            while ((value = this.getParameterValue(ParamKeys.KEY_ITEM_PREFIX + i)) != null && i < 1000) {
                this.applyProperty(ParamKeys.KEY_ITEM_PREFIX + i, value);
                ++i;
            }

            for (i = 0; (value = this.getParameterValue(ParamKeys.KEY_POINT_PREFIX + i)) != null && i < 1000; ++i) {
                this.applyProperty(ParamKeys.KEY_POINT_PREFIX + i, value);
            }
        }

    }

    /**
     * Blends each channel in linear light: out = toSrgb((mag·lin(alpha) + (100-mag)·lin(c)) /
     * 100). A tint of 20 gives 20% tint colour and 80% original. The pixels' top byte is dropped.
     */
    private void tintPixels() {
        int[] src = this.pixels;
        int[] dst = this.shadedPixels;
        // Does nothing until both arrays exist with equal length, so a tint set before the image
        // loads is applied when onSetting loads it.
        if (src != null && dst != null && Util.length(src) == Util.length(dst)) {
            // Only the magnitude weights the blend; drawContent uses the sign.
            int mag = Util.abs(this.tintPercent);
            int keep = 100 - mag;
            int ar = mag * GammaTables.srgbToLinear[this.tintColor >> 16 & 255];
            int ag = mag * GammaTables.srgbToLinear[this.tintColor >> 8 & 255];
            int ab = mag * GammaTables.srgbToLinear[this.tintColor & 255];
            // Per-channel lookup tables cover all 256 input levels, so each pixel costs three
            // lookups.
            int[] lr = new int[256];
            int[] lg = new int[256];
            int[] lb = new int[256];

            for (int j = 0; j < 256; ++j) {
                int keepScaled = keep * GammaTables.srgbToLinear[j];
                lr[j] = GammaTables.linearToSrgb[(ar + keepScaled) / 100];
                lg[j] = GammaTables.linearToSrgb[(ag + keepScaled) / 100];
                lb[j] = GammaTables.linearToSrgb[(ab + keepScaled) / 100];
            }

            int count = Util.length(src);

            for (int i = 0; i < count; ++i) {
                int val = src[i];
                dst[i] = lr[val >> 16 & 255] << 16 | lg[val >> 8 & 255] << 8 | lb[val & 255];
            }

        }
    }

    public int[] getBitmapSize() {
        ImageHolder img = this.bitmap;
        // Reports 0 by 0 when no image has been decoded.
        int w = img != null ? img.getWidth() : 0;
        int h = img != null ? img.getHeight() : 0;
        return new int[]{w, h};
    }

    void onKeyAction(int key, int modifiers) {
        // Only the space key has an effect here.
        if (key == ' ') {
            // Toggles outlinedElements between null and VALUE_TRUE.
            this.outlinedElements = this.outlinedElements != null ? null : ParamKeys.VALUE_TRUE;
        }

    }
}
