/**
 * A 256 by 256 pixel buffer with an image made from it; callers write through getPixels, then call
 * refresh to push the changes.
 */
public class Sprite {
	private PixelBuffer buffer;
	private ImageHolder surface;
	public int scrollX, scrollY, idleRenders;
	public Sprite() {
		buffer=new PixelBuffer(256,256);
		surface=ImageHolder.fromPixels(buffer);}
	public int[] getPixels() { return buffer.pixels; }
	public void releaseImage() { surface.flush(); }
	/**
	 * Pushes pixel changes to the image source; releaseImage flushes the image built on top of it.
	 */
	public void refresh() { buffer.refresh(); }
	/**
	 * Draws the sprite's image, or a filled box when there is no image, and adds a debug outline
	 * and a red warning tag depending on global flags.
	 */
	public static void drawWithLabel(Sprite sprite,Graphics2 g,int x,int y,int w,int h) {
		ImageHolder img=(null!=sprite)?sprite.surface:null;
		if (null!=img) { 
			g.drawImage(img,x,y);
			if (Globals.debugDraw) {
				g.setColor(65280);
				g.drawRect(x,y,w,h); } }
		else {
			g.setColor(16773360);
			g.fillRect(x,y,w,h); }
		if (Globals.profiler.isConstrained()) {
			String s=FileStrings.text1;
			FontMeasure fm=g.getFontMeasure();
			g.setColor(Globals.RED);
			g.fillRect(x,y,fm.getStringWidth(s)+4,fm.getHeight());
			g.setColor(Globals.WHITE);
			g.drawString(s,x+2,y+fm.getAscent()); }
	}
}
