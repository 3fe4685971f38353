/**
 * A grid of packed int pixels, width by height; the pixel array stays null until allocate is
 * called.
 */
public class Bitmap {
	public int width, height, pixels[];
	public Bitmap() { }
	public Bitmap(int newwidth,int newheight) {
		width=newwidth;
		height=newheight; }
	public void allocate() {
		try { pixels=new int[width*height]; }
		catch (OutOfMemoryError oome) {
			Globals.profiler.recordFailure();
			throw oome; }}
	public void clearAlpha() {
		for (int i=0,numpixels=Util.length(pixels);i<numpixels;++i)
			pixels[i]=pixels[i]&16777215; }
	public int byteSize() { return Util.length(pixels)*4; }
	public int getPixel(int offset) { return pixels[offset]; }
	public void setPixel(int offset,int value) { pixels[offset]=value; }
	public void fillTransparent(int fillColor) {
		for (int i=0,len=Util.length(pixels);i<len;++i) {
			if ((0xFF000000&pixels[i])==0)
				pixels[i]=fillColor; }}
	/**
	 * Spreads the color channels apart so that sums don't carry between them: 0x112233 gives blue
	 * 0x33 at bit 0, red 0x11 at bit 16 and green 0x22 at bit 40.
	 */
	public long getPixelWide(int offset) { return ((long)pixels[offset]|(((long)pixels[offset])<<32)) & 0xFF0000FF00FFL; }
}
