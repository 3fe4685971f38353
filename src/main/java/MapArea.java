public class MapArea {

    /**
     * Computes the polygon centroid with the shoelace formula. Each edge adds x_i*y_j - x_j*y_i to
     * the doubled area and weights the edge midpoint sums. The totals are then divided by six
     * times the area.
     */
    public static Point getCentroid(PolygonShape poly) {
        long signedArea = 0;
        long cx = 0;
        long cy = 0;
        int ii, jj;
        int count = poly.getPointCount();
        int[] xs = poly.getXPoints();
        int[] ys = poly.getYPoints();

        for (ii = 0; ii < count; ii++) {
            jj = (ii + 1) % count;
            long s = (xs[ii] * ys[jj]) - (xs[jj] * ys[ii]);
            signedArea += s;
            cx += (xs[ii] + xs[jj]) * s;
            cy += (ys[ii] + ys[jj]) * s;
        }

        double area3 = (signedArea / 2.0) * 6.0;
        return new Point((int) (cx / area3), (int) (cy / area3));
    }

    public String label;

    public String fileName;

    public ImageHolder image;

    public int[] coordinates;

    public String getBaseName() {
        int index = Util.indexOf(fileName, MapStrings.extensionSeparator);

        if (index > 0) {
            return Util.substring(fileName, 0, index);
        }

        return fileName;
    }

    /**
     * The result depends on the number of scaled values. Four values are treated as two corners,
     * so (10,20,30,40) gives (20,30). Three values return the first two. More than four are read
     * as polygon pairs. Any other count returns null.
     */
    public Point getCenter(WeightedValue a_eval) {
        int[] coords = getScaledCoordinates(a_eval);
        int count = Util.length(coords);

        if (count == 2) {
            return new Point(((coords[1] + coords[0]) / 2), (a_eval.height / 2));
        }

        if (count == 3) {
            return new Point(coords[0], coords[1]);
        }

        if (count == 4) {
            return new Point(((coords[0] + coords[2]) / 2), ((coords[1] + coords[3]) / 2));
        }

        if (count > 4) {
            return getCentroid(toPolygon(coords));
        }

        return null;
    }

    /**
     * Accepts two layouts. The first is tab-separated name=value pairs. The second is a comma list
     * whose last two items are the file name and the label, with every earlier item a coordinate.
     * For example, "1,2,3,4,f,L" gives coordinates [1,2,3,4], file "f" and label "L". Any
     * exception returns null.
     */
    public static MapArea parse(BaseApplet a_applet, String a_source) {
        try {
            String label = null;
            String fileName = null;
            int[] coordinates = null;
            String imageName = null;

            if ((Util.indexOf(a_source, "\t") > 0) && (Util.indexOf(a_source, MapStrings.keyValueMarker) >= 0)) {
                Tokenizer tokenizer = new Tokenizer(a_source, "\t");

                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    int index = Util.indexOf(token, '=');

                    // A token with no '=' or a leading '=' is skipped. If a name repeats, the
                    // later value overwrites the earlier one.
                    if (index > 0) {
                        String name = Util.substring(token, 0, index);
                        String value = Util.substring(token, (index + 1));

                        if (Util.isEqual(name, MapStrings.labelKey)) {
                            label = value;
                        } else if (Util.isEqual(name, MapStrings.fileNameKey)) {
                            fileName = value;
                        } else if (Util.isEqual(name, MapStrings.imageKey)) {
                            imageName = value;
                        } else if (Util.isEqual(name, MapStrings.coordinatesKey)) {
                            Tokenizer coordTokenizer = new Tokenizer(value, ",");
                            int coordCount = coordTokenizer.countTokens();
                            coordinates = new int[coordCount];

                            for (int ii = 0; ii < coordCount; ii++) {
                                token = coordTokenizer.nextToken();
                                coordinates[ii] = Util.parseInt(token);
                            }
                        }
                    }
                }
            } else {
                Tokenizer tokenizer = new Tokenizer(a_source, ",");
                // With fewer than two items the array size becomes negative. The exception that
                // follows is caught, and the method returns null.
                int coordCount = tokenizer.countTokens() - 2;
                coordinates = new int[coordCount];

                for (int ii = 0; ii < coordCount; ii++) {
                    String token = tokenizer.nextToken();
                    coordinates[ii] = Util.parseInt(token);
                }

                fileName = tokenizer.nextToken();
                label = tokenizer.nextToken();
            }

            // Label, file name and coordinates are all required. The image is optional.
            if ((label == null) || (fileName == null) || (coordinates == null)) {
                return null;
            }

            MapArea area = new MapArea();
            area.label = label;
            area.fileName = fileName;
            area.coordinates = coordinates;
            area.image = (imageName != null) ? a_applet.loadBitmap(imageName) : null;
            return area;
        } catch (Exception a_exception) {
        }

        return null;
    }

    /**
     * A null evaluator or a weight of exactly 1 returns the stored array itself, so callers must
     * not modify it. Scaled values are truncated toward zero, so 15 at weight 0.5 gives 7.
     */
    public int[] getScaledCoordinates(WeightedValue a_eval) {
        if ((a_eval == null) || (a_eval.scale == 1)) {
            return coordinates;
        }

        double weight = a_eval.scale;
        int count = Util.length(coordinates);
        int[] scaled = new int[count];

        for (int ii = 0; ii < count; ii++) {
            scaled[ii] = (int) (coordinates[ii] * weight);
        }

        return scaled;
    }

    /**
     * The position must be greater than 0, so a name that starts with the separator falls back to
     * the default extension.
     */
    public String getExtension() {
        String suffix = MapStrings.extensionSeparator;
        int index = Util.indexOf(fileName, suffix);

        if (index > 0) {
            return Util.substring(fileName, index + Util.length(suffix));
        }

        return MapStrings.defaultExtension;
    }

    /**
     * Reads the values as x,y pairs, and an odd trailing value is ignored. Five values give two
     * points plus the closing point, three in all.
     */
    public static PolygonShape toPolygon(int[] a_coords) {
        int count = Util.length(a_coords) / 2;
        int[] xs = new int[count + 1];
        int[] ys = new int[count + 1];

        for (int index = 0; index < count; index++) {
            xs[index] = a_coords[index * 2];
            ys[index] = a_coords[(index * 2) + 1];
        }

        // Close the polygon by repeating the first point.
        xs[count] = xs[0];
        ys[count] = ys[0];
        return new PolygonShape(xs, ys);
    }
}
