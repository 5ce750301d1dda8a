package voice;

/**
 * 音波数据的字符工具
 */
public class Util {
    // The 64 symbols of a char64 field, indexed by their 6-bit value.
    private static final String CHAR64 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-";

    /**
     * Value of one hex char ('0'-'9', 'a'-'f', 'A'-'F'); -1 for any other char.
     */
    public static int hexChar2Int(byte c) {
        return Character.digit((char) c, 16);
    }

    /**
     * The char64 symbol for a value 0..63.
     */
    public static byte int2Char64(int v) {
        return (byte) CHAR64.charAt(v);
    }
}
