/**
 * Holds the program's fixed strings: seventy-three final text fields, each set at class load by
 * passing a literal through rotatePrintable, and plain literal keys, values, labels and
 * separators. No field changes after initialization.
 */
public class StringTable {
	/**
	 * Blank finals: each textN field must be assigned exactly once in the static block below, or
	 * the class does not compile.
	 */
	public static final String text1;
	public static final String text2;
	public static final String text3;
	public static final String text4;
	public static final String text5;
	public static final String text6;
	public static final String text7;
	public static final String text8;
	public static final String text9;
	public static final String text10;
	public static final String text11;
	public static final String text12;
	public static final String text13;
	public static final String text14;
	public static final String text15;
	public static final String text16;
	public static final String text17;
	public static final String text18;
	public static final String text19;
	public static final String text20;
	public static final String text21;
	public static final String text22;
	public static final String text23;
	public static final String text24;
	public static final String text25;
	public static final String text26;
	public static final String text27;
	public static final String text28;
	public static final String text29;
	public static final String text30;
	public static final String text31;
	public static final String text32;
	public static final String text33;
	public static final String text34;
	public static final String text35;
	public static final String text36;
	public static final String text37;
	public static final String text38;
	public static final String text39;
	public static final String text40;
	public static final String text41;
	public static final String text42;
	public static final String text43;
	public static final String text44;
	public static final String text45;
	public static final String text46;
	public static final String text47;
	public static final String text48;
	public static final String text49;
	public static final String text50;
	public static final String text51;
	public static final String text52;
	public static final String text53;
	public static final String text54;
	public static final String text55;
	public static final String text56;
	public static final String text57;
	public static final String text58;
	public static final String text59;
	public static final String text60;
	public static final String text61;
	public static final String text62;
	public static final String text63;
	public static final String text64;
	public static final String text65;
	public static final String text66;
	public static final String text67;
	public static final String text68;
	public static final String text69;
	public static final String text70;
	public static final String text71;
	public static final String text72;
	/**
	 * The last of the mapped fields. Adding another one means declaring it here and assigning it
	 * in the static block.
	 */
	public static final String text73;

	// Plain keys, labels and separators of pmvr. Parameter names are lower case.
	public static final String imageKey = "image", splashKey = "splash", splashTimeKey = "splashtime",
			bannerTimeKey = "bannertime", autoPanXKey = "autopanx", autoPanYKey = "autopany", idleDelayKey = "idledelay",
			infoColorsKey = "infocolors", arrowColorsKey = "arrowcolors", scaleColorsKey = "scalecolors",
			hotspotColorsKey = "hotspotcolors", arrowsKey = "arrows", zoomBarKey = "zoombar", panAngleKey = "panangle",
			panXKey = "panx", panYKey = "pany", showIndexKey = "showindex",
			zoomStepKey = "zoomstep", outlineKey = "outline", headingsKey = "headings",
			hotspotsKey = "hotspots", hotspotPrefix = "hotspot", firstHotspotKey = hotspotPrefix + "0",
			indexMapKey = "indexmap", cursorImageKey = "cursorimage", selectKey = "select",
			fullscreenKey = "fullscreen", targetXKey = "targetx", targetYKey = "targety",
			zoomKey = "zoom", maxZoomKey = "maxzoom", floorPlanName = "floorplan";
	// Keys another applet sends or BaseApplet handles.
	public static final String headingKey = ParamKeys.KEY_ANGLE, overrideIndexKey = ParamKeys.EVENT_SELECT,
			audioKey = Texts.AUDIO_PARAM, anchorSettingsKey = Texts.ANCHOR_SETTINGS_PARAM;
	// Values: "no" switches a part off, panangle 360 wraps, and the yes value (also "all
	// hotspots" for the outline) is FloorPlan's.
	public static final String noValue = "no", wrapAngle = "360", centerValue = "center",
			yesValue = Texts.ALL_ELEMENTS, separatorMark = Texts.MARKER;
	// The event target MouseWheelTable posts.
	public static final String wheelEventTarget = "java.awt.event.MouseWheelListener";
	// Menu items and shown texts.
	public static final String fullscreenLabel = "Fullscreen", doubleBufferingLabel = "Double buffering",
			smoothScalingLabel = "Smooth scaling", tileOutlinesLabel = "Tile outlines", frameTimingsLabel = "Frame timings",
			zoomPercentLabel = "Zoom percent", memoryReportLabel = "Memory report", logWindowLabel = "Log window",
			collectGarbageLabel = "Collect garbage", aboutPrefix = "About ", boldMarkup = "<b>",
			fullscreenHint = "Esc leaves fullscreen", rangePrefix = "x ", rangeSeparator = " .. ";
	// Separators, names and property prefixes.
	public static final String coordinateSeparator = ", ", countSeparator = " / ", percentSign = "%",
			headingSeparator = ",", indexMapAssign = ":", titleSeparator = ", ",
			viewMessage = "view", idleThreadName = "pmvr-idle", codebaseProperty = "pmvr.codebase=",
			documentbaseProperty = "pmvr.documentbase=", baseProperty = "pmvr.base=";

    /**
     * Maps each character whose code is in 32..126 to 32 + ((key - code) mod 95), so each result
     * is again in 32..126. Characters outside that range, including non-ASCII ones, are copied
     * unchanged, and the length never changes.
     */
    private static String rotatePrintable(String encoded) {
        // Works on the array that toCharArray returns, so the argument string itself is not
        // altered.
        char[] chars = encoded.toCharArray();
        // This key is far above 126, so key - ch is always positive and the remainder is never
        // negative; only the key's value mod 95 affects the result.
        int key = 9607393;

        for(int index = 0; index < chars.length; ++index) {
            char ch = chars[index];
            // Only this printable range is remapped, which keeps tabs, newlines and non-ASCII
            // characters as they are.
            if (ch >= 32 && ch <= 126) {
                int value = key - ch;
                // The remainder lies in 0..94, so adding 32 gives a code in 32..126.
                chars[index] = (char)(32 + value % 95);
            }
        }

        // A new String is built from the changed array and returned.
        return new String(chars);
    }

	static {
		// Runs once when the class initializes, after the literal-initialized fields above, since
		// static initializers run in textual order. Each call depends only on its own literal, so
		// the order of these assignments does not matter.
		text1 = rotatePrintable("Z]TX+t|sI");
		text2 = rotatePrintable("©+yqqq}xzyx+f5G?3I8E");
		text3 = rotatePrintable("ZI6E<6EFp+(t~utw~uxq");
		text4 = rotatePrintable("U<8ECA76E8EF+TE87A;<");
		text5 = rotatePrintable("^AGE<7E+e2:A8EF");
		text6 = rotatePrintable("d5>>+WG8EE<+];FE");
		text7 = rotatePrintable("i56;+f;5H>E+h5DDE8A<C");
		text8 = rotatePrintable("U7E+a=ICE+WGI>E8");
		text9 = rotatePrintable("WB;3+VA>E+c8AF");
		text10 = rotatePrintable("WB;3+fA7:>I1+VA=E7");
		text11 = rotatePrintable("WB;3+P;;=+ZE8GE<6");
		text12 = rotatePrintable("]A=AG+;56+;D+=E=;81");
		text13 = rotatePrintable("[:E<+a<D;+SA<F;3|||");
		text14 = rotatePrintable("W176E=|cg");
		text15 = rotatePrintable("A=ICE");
		// A one-character input gives a one-character result, because the mapping never adds or
		// drops characters.
		text16 = rotatePrintable("z");
		text17 = rotatePrintable(">;C;");
		text18 = rotatePrintable(">;C;6A=E");
		text19 = rotatePrintable("6A:6A=E");
		text20 = rotatePrintable("I56;");
		text21 = rotatePrintable("4I56;");
		text22 = rotatePrintable("FE>I1");
		text23 = rotatePrintable("GBE>:");
		text24 = rotatePrintable("GI88;3");
		text25 = rotatePrintable("G0;;=");
		text26 = rotatePrintable("GB;6");
		text27 = rotatePrintable("I88;37");
		text28 = rotatePrintable("<;");
		text29 = rotatePrintable("0;;=");
		text30 = rotatePrintable("4AE3");
		// Every character here lies in the printable range, so each one is remapped and none is
		// copied unchanged.
		text31 = rotatePrintable("wtz");
		text32 = rotatePrintable("GE<6E8");
		text33 = rotatePrintable("4GE<6E8");
		text34 = rotatePrintable("B;4E8");
		text35 = rotatePrintable("1E7");
		text36 = rotatePrintable("0=A<");
		text37 = rotatePrintable("0=I2");
		text38 = rotatePrintable("076E:");
		text39 = rotatePrintable("7B;3>A<?7");
		text40 = rotatePrintable(":A2FEC");
		text41 = rotatePrintable("~m+");
		text42 = rotatePrintable(">A<?7");
		text43 = rotatePrintable(">A<?");
		text44 = rotatePrintable(">A<?z");
		text45 = rotatePrintable(">>");
		// These short results have exactly as many characters as their literals.
		text46 = rotatePrintable("7:;6");
		text47 = rotatePrintable("C;6;");
		text48 = rotatePrintable("D5>>7G8EE<");
		text49 = rotatePrintable("GE<6E86;");
		text50 = rotatePrintable("4GE<6E86;");
		text51 = rotatePrintable("FEC");
		text52 = rotatePrintable(";B;6");
		text53 = rotatePrintable("0");
		text54 = rotatePrintable("+}}+");
		text55 = rotatePrintable("G;FEHI7Em");
		text56 = rotatePrintable("F;GHI7Em");
		text57 = rotatePrintable("HI7Em");
		text58 = rotatePrintable("D>;;8:>I<");
		text59 = rotatePrintable("G7>AFE8");
		text60 = rotatePrintable("Z]TXp7G8;>>");
		text61 = rotatePrintable("^ED6p");
		text62 = rotatePrintable("++XACB6p");
		text63 = rotatePrintable("4:A");
		text64 = rotatePrintable("m");
		text65 = rotatePrintable("&");
		text66 = rotatePrintable("nyzlnGE<6E8l");
		text67 = rotatePrintable("}");
		// The longest literal here; its result keeps the same length and character positions, one
		// output character for each input character.
		text68 = rotatePrintable("nHlVaZpn{Hl+Z8E77+$e7G$+?E1+6;+E2A6+nAld5>>+WG8EE<+];FEn{Al");
		text69 = rotatePrintable("~");
		text70 = rotatePrintable("+D:7}");
		text71 = rotatePrintable("f5G?3I8E+");
		text72 = rotatePrintable("gE<6E8");
		// The last assignment in the block. Each of the textN fields declared above gets exactly
		// one value here.
		text73 = rotatePrintable("@I4I|I36|E4E<6|];57ESBEE>^A76E<E8");
	}
}
