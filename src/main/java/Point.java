/**
 * A mutable pair of integer coordinates set by the constructor.
 */
public class Point {
	public int posX,posY;
	public Point(int initX,int initY) {
		posX=initX;
		posY=initY; }
}
