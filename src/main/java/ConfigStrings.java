/**
 * Holds a table of string constants, each stored in scrambled form and restored once by decode
 * when the class is initialized. Every field is built by the same private decode call, so the
 * stored literals are never exposed; only the decoded public fields are readable. Nothing in the
 * class changes after initialization.
 */
public class ConfigStrings {
	/**
	 * Maps each character in the printable ASCII range 32 to 126 to another character in that
	 * range and copies any other character unchanged, so the length and any non-ASCII content are
	 * kept.
	 */
	private static String decode(String string) {
		char[] chars = string.toCharArray();
		// Key minus any printable code stays positive, so only key modulo 95 affects the output.
		int key=9607337;
		// (key - c) % 95 lands in 0 to 94, so adding 32 gives a printable code again. The map is
		// its own inverse: feeding the result d back in gives (key - d) mod 95 equal to c - 32,
		// which yields c, so the same method both scrambles and restores.
		for (int i=0;i<chars.length;++i) if ((chars[i]>=32)&&(chars[i]<=126)) chars[i] = (char)(((key - chars[i])%95)+32);
	    return new String(chars);}
	/**
	 * Static initializers run in textual order, but each constant decodes only its own literal, so
	 * the order of these declarations carries no meaning.
	 */
	public final static String textOne = decode("~-}8"),
	texttwo = decode("5"),
	textThree = decode("C@:"),
	textFour = decode("REER"),
	textFive = decode("Roa^"),
	textSix = decode("&bpmhcjR"),
	textSeven = decode("hdpjlR"),
	textEight = decode("MRmbcl"),
	textNine = decode("ebpmhcj"),
	textTen = decode("NBM"),
	textEleven = decode("NB"),
	textTwelve = decode("dpXnbmlop^lD]Y]3mi5"),
	textThirteen = decode("K"),
	textFourteen = decode("KR$#}R1|}*# )w-."),
	textFifteen = decode("Ymbnop^l"),
	textSixteen = decode("&/~8"),
	textSeventeen = decode("*le[l]hnp"),
	textEighteen = decode("kbc]"),
	textNineteen = decode("kpnl"),
	textTwenty = decode("opnfj_b\\cm"),
	textTwentyOne = decode("kb_lj_b\\cm"),
	textTwentyTwo = decode("n^ehml_"),
	textTwentyThree = decode("nebpmhcj"),
	textTwentyFour = decode("^fhc"),
	textTwentyFive = decode("^n_ha]"),
	textTwentySix = decode("g^"),
	textTwentySeven = decode("c\\ee"),
	textTwentyEight = decode("_\\c_lkl_lcnl"),
	textTwentyNine = decode("8"),
	textThirty = decode("flX"),
	textThirtyOne = decode("\\_e"),
	textThirtyTwo = decode("aepX"),
	textThirtyThree = decode("ad[_Dhdpjl"),
	textThirtyFour = decode("cbml"),
	textThirtyFive = decode("cpdl"),
	textThirtySix = decode("E"),
	textThirtySeven = decode("z1)}8"),
	textThirtyEight = decode("3"),
	textThirtyNine = decode("6o_4"),
	textForty = decode("\\cmlkhclm"),
	textFortyOne = decode("Dhdpjl"),
	textFortyTwo = decode("v"),
	textFortyThree = decode("t"),
	textFortyFour = decode("7"),
	textFortyFive = decode("N.#/*"),
	textFortySix = decode("N}*)~"),
	textFortySeven = decode("64C"),
	textFortyEight = decode("6"),
	textFortyNine = decode("4"),
	textFifty = decode("C"),
	textFiftyOne = decode("o"),
	textFiftyTwo = decode("h"),
	textFiftyThree = decode("nlc]l_"),
	textFiftyFour = decode("_hji]"),
	textFiftyFive = decode("o_"),
	textFiftySix = decode("ohj"),
	textFiftySeven = decode("^dpee"),
	textFiftyEight = decode("^l]8"),
	textFiftyNine = decode("gp[p^n_ha]8"),
	textSixty = decode("^n_ha]5"),
	textSixtyOne = decode("Xl^"),
	textSixtyTwo = decode("H");
		/**
		 * Declared one per statement here, these behave exactly like the grouped constants above.
		 */
		public final static String textSixtyThree = decode("D");
		public final static String textSixtyFour = decode("^");
		public final static String textSixtyFive = decode("l");
		public final static String textSixtySix = decode("$#}R&)/-$~-.Rkb_RK");
		public final static String textSixtySeven = decode("ad[_flXD]Y]");
		public final static String textSixtyEight = decode("8R");
		public final static String textSixtyNine = decode("RhcR");
		public final static String textSeventy = decode("r^lek"),
		textSeventyOne = decode("mb~ibZ| &"),
		textSeventyTwo = decode("^ibZ.bn\\dlc]");
		public final static String textSeventyThree = decode("J");
		public final static String textSeventyFour = decode("F");
		public final static String textSeventyFive = decode("E4");
		public final static String textSeventySix = decode("I");
		public final static String textSeventySeven = decode("(~8");
		public final static String textSeventyEight = decode("dpX^n_ha]"),
		textSeventyNine = decode("6paael]4Rdh^^hcjR%1x~/ )\"}");
		public final static String textEighty = decode("$bR(~#ogln]");
		public final static String textEightyOne = decode("jl]zhcmbZ"),
		textEightyTwo = decode("l[pe"),
		textEightyThree = decode("#'");
		public final static String textEightyFour = decode("(~J");
		public final static String textEightyFive = decode("IRE4R"); 
		public final static String textEightySix = decode("ad[_-[lc]*bbf"),
		textEightySeven = decode("jl]%ldol_"),
		textEightyEight = decode("npee");
		public final static String textEightyNine = decode("Rcb]Rkb\\cm");
		public final static String textNinety = decode("(~*8");
		public final static String textNinetyOne = decode(".\"8");
}
