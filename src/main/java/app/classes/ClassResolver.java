/*
 * Resolves class names through an alias table keyed by a SHA-1 digest of the name. buildAliasTable
 * fills classAliases once, during class initialisation, from tab-separated key and value entries.
 * forName hashes the requested name with hash, which passes the name's bytes to sha1, and tries
 * the alias before the name itself. sha1 pads the input and runs the compression rounds over each
 * 64-byte block using the rotate helpers. It then renders the five state words through writeHex
 * into a 40-character string.
 */
package app.classes;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class ClassResolver {

    /**
     * Only read after class initialisation; forName looks it up with the 40-character string
     * returned by hash.
     */
    private static Hashtable classAliases = buildAliasTable();

    /**
     * Digit characters for writeHex, indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] HEX_DIGITS = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70 };

    /**
     * No instances are made: every member is static.
     */
    private ClassResolver() {
    }

    // Hashing helpers - identical to SHA-1 spec
    private static final int rotateLeft1(int i) {
        // The unsigned shift carries the top bit round to bit 0, so 0x80000001 becomes 0x00000003.
        return i << 1 | i >>> 31;
    }

    private static final int rotateLeft5(int i) {
        return i << 5 | i >>> 27;
    }

    private static final int rotateLeft30(int i) {
        return i << 30 | i >>> 2;
    }

    private static final void writeHex(char[] result, int offset, int value) {
        // Fills the eight slots from offset+7 down to offset, taking the lowest nibble each time,
        // so the most significant digit comes first; 0x1F gives six HEX_DIGITS[0], then
        // HEX_DIGITS[1] and HEX_DIGITS[15].
        for (int i = 7; i >= 0; i--) {
            result[offset + i] = HEX_DIGITS[value & 15];
            value >>>= 4;
        }
    }

    private static String sha1(byte[] data, int offset, int length) {
        // Addition binds tighter than the mask, so the padding brings length up to the next
        // multiple of 64 that leaves room for the marker byte and the 8-byte length: 3 bytes give
        // (3 + 72) & -64 = 64, so 61 padding bytes; 56 bytes give 128, so 72.
        byte[] lengthInfo = new byte[(length + 1 + 8 + 63 & -64) - length];
        lengthInfo[0] = -128;
        long numberOfBits = length * 8L;
        for (int i = 0; i < 8; i++) {
            // Writes the bit count big-endian into the last eight bytes, so 3 input bytes put 24
            // in the final slot; the long multiply keeps large lengths from overflowing.
            lengthInfo[lengthInfo.length - 1 - i] = (byte) (numberOfBits >> 8 * i);
        }

        int a = 1732584193;
        int b = -271733879;
        int c = -1732584194;
        int d = 271733878;
        int e = -1009589776;
        int[] ia = new int[80];
        int total = length + lengthInfo.length;
        int pos = 0;
        // Each pass consumes one 64-byte block, and total is a multiple of 64, so pos stops
        // exactly at total.
        while (pos < total) {
            for (int t = 0; t <= 15; t++) {
                int word = 0;
                for (int k = 0; k < 4; k++) {
                    // Packs four bytes big-endian into one word, reading the message until pos
                    // reaches length and the padding after it; masking with 255 drops the sign
                    // extension of negative bytes.
                    word = word << 8 | 255 & (pos < length ? data[offset + pos] : lengthInfo[pos - length]);
                    pos++;
                }
                ia[t] = word;
            }
            // Expands the 16 block words to 80 for the rounds.
            for (int t = 16; t <= 79; t++)
                ia[t] = rotateLeft1(ia[t - 3] ^ ia[t - 8] ^ ia[t - 14] ^ ia[t - 16]);

            // Works on copies so the results can be added back into a to e, which carry the state
            // from one block to the next.
            int f = a;
            int g = b;
            int h = c;
            int i = d;
            int j = e;
            // Four rounds of 20 steps follow, each with its own mixing function and constant;
            // every step shifts the five registers down by one.
            for (int t = 0; t <= 19; t++) {
                int tmp = rotateLeft5(f) + (g & h | ~g & i) + j + ia[t] + 1518500249;
                j = i;
                i = h;
                h = rotateLeft30(g);
                g = f;
                f = tmp;
            }

            for (int t = 20; t <= 39; t++) {
                int tmp = rotateLeft5(f) + (g ^ h ^ i) + j + ia[t] + 1859775393;
                j = i;
                i = h;
                h = rotateLeft30(g);
                g = f;
                f = tmp;
            }

            for (int t = 40; t <= 59; t++) {
                int tmp = rotateLeft5(f) + (g & h | g & i | h & i) + j + ia[t] + -1894007588;
                j = i;
                i = h;
                h = rotateLeft30(g);
                g = f;
                f = tmp;
            }

            for (int t = 60; t <= 79; t++) {
                int tmp = rotateLeft5(f) + (g ^ h ^ i) + j + ia[t] + -899497514;
                j = i;
                i = h;
                h = rotateLeft30(g);
                g = f;
                f = tmp;
            }

            a += f;
            b += g;
            c += h;
            d += i;
            e += j;
        }

        // Five state words of eight digits each.
        char chars[] = new char[40];
        writeHex(chars, 0, a);
        writeHex(chars, 8, b);
        writeHex(chars, 16, c);
        writeHex(chars, 24, d);
        writeHex(chars, 32, e);
        return new String(chars);
    }

    /**
     * getBytes(int, int, byte[], int) keeps only the low eight bits of each char, so higher bits
     * of a char do not affect the hash; an empty name still hashes one padding block.
     */
    public static String hash(String input) {
        byte bytes[] = new byte[input.length()];
        input.getBytes(0, bytes.length, bytes, 0);
        return sha1(bytes, 0, bytes.length);
    }

    /**
     * A name with no alias goes straight to Class.forName. If the alias fails to load, the name is
     * tried instead, and only the exception from that second attempt escapes.
     */
    public static Class forName(String name) throws ClassNotFoundException {
        String lookupResult = (String) classAliases.get(hash(name));
        // An alias names a class of the shrunk build; where it is not there, the class keeps its
        // own name.
        try {
            return Class.forName(lookupResult != null ? lookupResult : name);
        } catch (ClassNotFoundException e) {
            if (lookupResult == null) throw e;
            return Class.forName(name);
        }
    }

    /**
     * Splits the string on tabs, then splits each entry at its first character 61 into key and
     * value. Entries without that character, or with it at position 0, are skipped, and a repeated
     * key keeps its last value.
     */
    private static Hashtable buildAliasTable() {
        Hashtable lookup = new Hashtable();
        StringTokenizer tokenizer = new StringTokenizer("5DBF878FACFA90324DE51AE45FE47840E33084D0=TO\tAE1ABAE234610EE8F8BB1B482BF6474E05EB32B4=BP\t0DB1199DA1E9D0F45E65559FC919DDB6A1C8D57A=CP\tDFE0174126498A4D9E54AFE66B17067734CC4104=JO\tD313C6C9FE44F3D4A805792E395F292143B68FF8=ON\t396A832D39928EDED21284123643DB1219D0FD3E=ZN\t5B88767C8190B056973D29AD64027DC7BC835497=HP\tF5C74BD8EEA5BEFDB560FEA1729D92FCA54528D2=CO\tC6A4B1C4474D711670471B121CA2C5E52AB682E4=YP\t84DD3A9D095EDBF66E6C61F8271EF360F76E7819=FO\t803BB7FF1CDE351BED8E9E96BAD0E69122E145C4=UO\tB2C7C0CAA10A0CCA5EA7D69E54018AE0C0389DD6=WP\tCBA508B12182B68F501D6AF46C4F03F8FC5D2473=WO\tC684821568A4670A600F67C880389ABF07E73FDC=TN\t8D69BF9468FA925C4391C73D7FE03354127CDCB9=EN\tB1B321B4164B6527F8412148E2C460CCD5D519C2=ZO\t8EB6140C8828294ED8F517CAD5DEAA77DAA3B7D0=OO\t32096C2E0EFF33D844EE6D675407ACE18289357D=AP\t9D8FB39373007C2C84580D473E2A6E10A1F4C15D=GP\tB4E3EFEBA10E84F7148DA9F7EFE85E07057D7C7A=IP\t8F3E57DDBFDAF579E1DABB1DF14D158A18D1ED0C=QN\t3C4DF0F128814FC20C05BD8F85E8BE707D3363D6=WN\t75B2468133C522EBA7A8C19A0A869BA880FC325F=MN\tA64D8EBBB8E06CCC968B44190686045BEB820218=LN\t86AD1D9978F308172D9F711D1EB9988E57D1EC2F=FN\t7DA5AC9AE2263A7C5E135C700085709CA2772E65=HN\t07AE2C7901052E04696B379056599568B29CFB58=VN\t0AD671049E9939793F486BFA8C4AC44A16D64A17=GN\t2DC5E65209EBDBBAD9FAEF29D63F3D95BC494644=YN\tBA816EB4F7E2EC962639A99C316FDDF4B988A9FF=MO\t89CE519B3FF40FD727CF510BAF470E1CC25098B6=HO\t744DB71EBBA68D800B4FEB0B0BE9F8A673B9E6AA=BO\t15606896E0FD5EDBC590F61C3061AC603FE02088=XO\t49E0349505B68E8CCF05026A3A67CAF9724A6203=EP\tA3B7DD75F4D137796172F582F96BE0E22FD52496=NO\tDD2E2CD89B87357914B814DEDBB3D9796B6E7104=PO\tED50E363F77124BD1A63F30EA2A83CBECAF99CFB=CN\tEB01DBBBF853E3E3244A045D6CE2C7FDD6A1F795=SN\t214A5A05FF7AC34476AF3FF24676C616F1C5FC08=PN\t0C6B6BC9FAE0F04A74B816B2F0F2E11EBF4D23A4=DO\t6194C12DBF3ED9A1AC3EA479D8BEF59B54301C15=JP\tB6691144F4DE80905B92E34FCA822690595D005C=VO\t1F0396CAD116849CC0F37A8A5CF9DF2E26AC1349=XP\tC0D08516BFFBCB88AFC31B54BA4A6A477D2B14AE=EO\t2A6F3DC114486D812AC582D666B32A4DD4368024=YO\tAE55182589FB42CC34293E5CFC30E3E2C238A511=QO\tB932063B7A93F7FD6D78121BE32A77FD1A89DF27=SO\t6EA461127FC8C19520506AD24BBCB90734ACE53B=RN\t9EA61C97EC3168A52B89E0E4FC05E793B82C96A3=XN\t2AF4C6E6EE7DAE5D7739465FB044F95823BD4DC3=RO\t449486F88CCA743EABB9BDE51E9139219A9CD682=ZP\t87F211EAF08C15C1EB59D18B10DD82D4D2D359E9=NN\t0D3C22AB49511E88EB9957EF372657A9018FB1C2=BN\t57FDF83DDE0C0ECAD7884F7359409E260CCA0C4A=DP\t9EEF09E3ABD3936C1324F5778C9B97EFC34EADC1=AO\t6102F54D4207EDBA930649558A0AAC55872CD44D=DN\t300CAA8E4CB4377DF455794BE504EF887ECBEC08=FP\t9EEF416412045BE6B3552C1BE6087F0D4DE52B29=LO\t2968C1303AED6CA090F625B16E934ABB02FA61FC=KO\tA86E1546EB41CB069F3C5CD526F88C3E56F77C40=AN", "\t");
        String entry;
        int atIndex;
        while (tokenizer.hasMoreTokens())
            if ((atIndex = (entry = tokenizer.nextToken()).indexOf(61)) > 0)
                lookup.put(entry.substring(0, atIndex), entry.substring(atIndex + 1));
        return lookup;
    }
}
