/**
 * Holds two kinds of constants: a block stored scrambled and restored once at class initialization
 * by decode, and a block of plain literals used as written.
 */
public class LabelStrings {
	/**
	 * Uses the same printable-range map as ConfigStrings but with its own key; the map is its own
	 * inverse, so one routine both scrambles and restores.
	 */
	private static String decode(String string) {
		char[] chars = string.toCharArray();
	    int key = 9607379;
		// Characters outside codes 32 to 126 pass through unchanged, so only printable ASCII is
		// altered and lengths stay the same.
		for (int i=0;i<chars.length;++i) if ((chars[i]>=32)&&(chars[i]<=126)) chars[i] = (char)(((key-chars[i])%95)+32);
	    return new String(chars);}
	/**
	 * Each initializer runs once, so these values are fixed for the life of the class.
	 */
	public final static String textOne = decode("X7:'5L;.70"),
	textTwo = decode("LOFJ|S/;57|I9;07*"),
	textThree = decode(".;/7_");
	public final static String textFour = decode(")3\"7_"),
	textFive = decode(")9;078_"),
	textSix = decode("LOFJ|S/;57|H307)"),
	textSeven = decode(",--0_"),
	textEight = decode("')78_"),
	textNine = decode("6*77_"),
	textTen = decode("V0--*L0;."),
	textEleven = decode("-,3$_"),
	textTwelve = decode("5,3$_"),
	textThirteen = decode("/3)_"),
	textFourteen = decode("S/;57|L*70-;87*"),
	textFifteen = decode("9;947_"),
	textSixteen = decode("(-8-_"),
	textSeventeen = decode("8-.7_"),
	textEighteen = decode("X-':07|Z'667*3.5"),
	textNineteen = decode(":'667*_"),
	textTwenty = decode("R;&;|O7/-*#"),
	textTwentyOne = decode("(-(;0_"),
	textTwentyThree = decode("SmM"),
	textTwentyFour = decode("*7;8_"),
	textTwentyFive = decode("1"),
	textTwentySix = decode("|$|");
	// Plain labels of StatusPanel.
	public final static String statusThreadName = "status-panel", panoramaSection = "Panorama",
	sourceLabel = "Source: ", sizeLabel = "Size: ", scaledSizeLabel = "Scaled: ", tilesSection = "Tiles",
	tileCountLabel = "Tiles: ", usedLabel = "Used: ", freeLabel = "Free: ", floorPlanSection = "Floor plan",
	planImageLabel = "Image: ", planTintedLabel = "Tinted: ", planBufferLabel = "Buffer: ",
	cacheSection = "Image cache", cacheLimitLabel = "Limit: ", cacheQueuedLabel = "Queued: ",
	cachePreloadedLabel = "Preloaded: ", displaySection = "Display", offscreenLabel = "Buffer: ",
	memorySection = "Memory", totalLabel = "Total: ", downloadSection = "Downloads", bytesReadLabel = "Read: ",
	dimensionSeparator = "x", kilobyteSuffix = " KB";
}
