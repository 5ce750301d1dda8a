/*
 * Maps single characters to values 0..63 and back through one shared table, so the hex digits get
 * the same values 0 to 15 that they have as char64 symbols.
 */
package voice;

/**
 * 音波数据的字符工具
 */
public class Util {
    // The 64 symbols of a char64 field, indexed by their 6-bit value; the first 16 are the hex digits.
    private static final String CHAR64 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-";

    /**
     * Value of one hex char ('0'-'9', 'a'-'f'): its place in the same table; -1 for a char not in it.
     */
    public static int hexChar2Int(byte c) {
        // indexOf gets the byte widened to int, so a negative byte never matches a symbol and
        // gives -1.
        return CHAR64.indexOf(c);
    }

    /**
     * The char64 symbol for a value 0..63.
     */
    public static byte int2Char64(int v) {
        return (byte) CHAR64.charAt(v);
    }
}
