/**
 * Plain holder of a view height and a scale; neither value is checked.
 */
public class WeightedValue {
	double scale;
	int height;
	public WeightedValue(int Newheight,double Newscale) {
		height=Newheight;
		scale=Newscale; }
}
