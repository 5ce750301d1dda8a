/*
 * Builds hex text of the form VoicePlayer plays symbol by symbol: a fixed type marker, then the
 * string's bytes from a shared DefaultStringEncoder, two lowercase hex digits each.
 */
package voice.encoder;

import voice.DefaultStringEncoder;
import voice.StringEncoder;

/**
 * 数据编码, the inverse of DataDecoder.decodeString
 */
public class DataEncoder {
    private static final StringEncoder stringEncoder = new DefaultStringEncoder();

    /**
     * "6" (string type 3, shifted left once) followed by two lowercase hex chars per encoded byte.
     * Example: "this is a test" gives "67468697320697320612074657374".
     */
    public static String encodeString(String src) {
        StringBuilder sb = new StringBuilder("6");
        for (byte b : stringEncoder.string2Bytes(src)) {
            // Masking after the shift keeps each digit in 0..15 even for a negative byte, so byte
            // 0xE4 gives 'e','4' rather than a sign-extended value.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
