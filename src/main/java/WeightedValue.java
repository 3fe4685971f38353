/**
 * Plain holder of a count and a weight; neither value is checked.
 */
public class WeightedValue {
	double weight;
	int count;
	public WeightedValue(int Newcount,double Newweight) {
		count=Newcount;
		weight=Newweight; }
}
