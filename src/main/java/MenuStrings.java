/**
 * String constants that are stored scrambled and restored once at class initialization by a decode
 * with the same key and map as LabelStrings.
 */
public class MenuStrings {
	private static String decode(String string) {
		char[] chars = string.toCharArray();
	    int key = 9607379;
		for (int i=0;i<chars.length;++i) if ((chars[i]>=32)&&(chars[i]<=126)) chars[i] = (char)(((key-chars[i])%95)+32);
	    return new String(chars);}
	public final static String textOne = decode("9,;8|fne;"),
	textTwo = decode("\u00A9|kcccojlkj|X'91%;*7"),
	textThree = decode("(307"),
	textFour = decode(":;91"),
	textFive = decode("-&7*"),
	textSix = decode("),-(");
	public final static String textSeven = decode("$#"),
	textEight = decode("pa"),
	textNine = decode("*75"),
	textTen = decode("94-397"),
	textEleven = decode("5*-',)"),
	textTwelve = decode("a"),
	textThirteen = decode("p");
	public final static String textFourteen = decode("6-9')"),
	textFifteen = decode("."),
	textSixteen = decode("9"),
	textSeventeen = decode("9/8"),
	textEighteen = decode(")70"),
	textNineteen = decode("*"),
	textTwenty = decode("]*79("),
	textTwentyOne = decode("_");
	public final static String textTwentyFour = decode("YL[X"),
	textTwentyFive = decode("*7,7;("),
	textTwentySix = decode("870;#"),
	textTwentySeven = decode(" "),
	textTwentyEight = decode("]9/8");
}
