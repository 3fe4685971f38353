import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

/**
 * Wraps an int array as a MemoryImageSource; refresh tells its consumers that the pixels changed.
 */
public class PixelBuffer {
	private static final DirectColorModel RGB_MODEL = new DirectColorModel(24,0xFF0000,0x00FF00,0x0000FF),
	ARGB_MODEL = new DirectColorModel(32,0x00FF0000,0x0000FF00,0x000000FF,0xFF000000);
	public int[] pixels;
	public MemoryImageSource source;
	/**
	 * Depth 32 reads the top byte as alpha; any other depth reads only the low 24 bits.
	 */
	public PixelBuffer(int[] newpixels,int width,int height,int depth) {
		source=new MemoryImageSource(width,height,(32==depth)?ARGB_MODEL:RGB_MODEL,newpixels,0,width);
	}
	public PixelBuffer(int width, int height) {
		pixels=new int[width*height];
		source=new MemoryImageSource(width,height,RGB_MODEL,pixels,0,width);
		// Animated mode lets newPixels resend the shared array after each change.
		source.setAnimated(true); }
	public void refresh() { source.newPixels(); }
}
