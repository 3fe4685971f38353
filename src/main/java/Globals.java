import java.awt.Toolkit;

/**
 * Shared statics: the finals are fixed at class initialization, alongside mutable display flags.
 */
public class Globals {
	public static final long startTime=Util.currentTime();
	public static final Toolkit toolkit=Toolkit.getDefaultToolkit();
	public static final Runtime runtime=Runtime.getRuntime();
	/**
	 * True when the looked-up version is equal to or newer than the minimum.
	 */
	public static final boolean hasNewJvm=Util.compareVersions(Util.lookup(TextConstantsC.versionPropertyKey),TextConstantsC.minimumVersion)>=0;
	public static final ResourceCache imageCache=new ResourceCache();
	public static final Profiler profiler=new Profiler();
	/**
	 * Colors are 0xRRGGBB values with no alpha byte; for example, RED is 0xFF0000.
	 */
	public static final int BLACK=0,
	WHITE=16777215,
	RED=16711680,
	BLUE=255,
	YELLOW=16776960;
	public static boolean debugDraw;
	public static boolean showFrameTimings;
	public static boolean showZoomPercent;
	public static boolean antialias=true;
	public static boolean doubleBuffering=true;
	public static int menuLevel;
}
