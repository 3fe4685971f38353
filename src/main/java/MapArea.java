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

    public String link;

    public ImageHolder image;

    public int[] coordinates;

    public String getUrl() {
        int index = Util.indexOf(link, MapStrings.targetSeparator);

        if (index > 0) {
            return Util.substring(link, 0, index);
        }

        return link;
    }

    /**
     * The result depends on the number of scaled values. Four values are treated as two corners,
     * so (10,20,30,40) gives (20,30). Two values are a band: its middle, at half the view height.
     * Three values return the first two. More than four are read as polygon pairs. Any other count
     * returns null.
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
     * whose last two items are the link and the label, with every earlier item a coordinate.
     * For example, "1,2,3,4,f,L" gives coordinates [1,2,3,4], link "f" and label "L". Any
     * exception returns null.
     */
    public static MapArea parse(BaseApplet a_applet, String a_source) {
        try {
            String label = null;
            String link = null;
            int[] coordinates = null;
            String imageName = null;

            if ((Util.indexOf(a_source, "\t") > 0) && (Util.indexOf(a_source, MapStrings.keyValueMarker) >= 0)) {
                Tokenizer tokenizer = new Tokenizer(a_source, "\t");

                while (tokenizer.hasMoreTokens()) {
                    String token = tokenizer.nextToken();
                    int index = Util.indexOf(token, MapStrings.keyValueMarker);

                    // A token with no '=' or a leading '=' is skipped. If a name repeats, the
                    // later value overwrites the earlier one.
                    if (index > 0) {
                        String name = Util.substring(token, 0, index);
                        String value = Util.substring(token, (index + 1));

                        if (Util.isEqual(name, MapStrings.labelKey)) {
                            label = value;
                        } else if (Util.isEqual(name, MapStrings.linkKey)) {
                            link = value;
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

                link = tokenizer.nextToken();
                label = tokenizer.nextToken();
            }

            // Label, link and coordinates are all required. The image is optional.
            if ((label == null) || (link == null) || (coordinates == null)) {
                return null;
            }

            MapArea area = new MapArea();
            area.label = label;
            area.link = link;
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
     * The position must be greater than 0, so a link that starts with the separator falls back to
     * the default target.
     */
    public String getTarget() {
        String separator = MapStrings.targetSeparator;
        int index = Util.indexOf(link, separator);

        if (index > 0) {
            return Util.substring(link, index + Util.length(separator));
        }

        return MapStrings.defaultTarget;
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
