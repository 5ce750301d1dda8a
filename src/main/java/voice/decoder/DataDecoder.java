/*
 * Decodes strings of hex characters into bytes, text and info records. Each field begins with a
 * header whose first hex char, shifted right by one, selects an encoding; types 1, 2 and 4 also
 * carry a length for the first of two runs. decodeData reads the header and then hands the rest to
 * hex2* converters. These either copy digits verbatim or pack the hex chars into a bit stream and
 * cut it into 8, 6 or 5-bit characters. Each converter stores the hex chars it consumed in
 * usedLen[0], so callers can start the next field right after it. Decoded bytes become text
 * through a replaceable static StringEncoder.
 */
package voice.decoder;

import voice.DefaultStringEncoder;
import voice.PhoneInfo;
import voice.SSIDWiFiInfo;
import voice.StringEncoder;
import voice.Util;
import voice.WiFiInfo;

/**
 * 数据解析
 */
public class DataDecoder {
	/**
	 * Returns the bits from first1 up to but not including last1, numbered from the most
	 * significant bit as 0, right-aligned; the mask removes the sign bits the shift pulls in.
	 * Example: 0xB4 (10110100) with first1 2 and last1 5 shifts right 3, then masks with 0x07,
	 * giving 6 (binary 110).
	 */
	static byte bitGet(byte data, int first1, int last1){
		if(last1 < 8)
			data >>= (8 - last1);
		data &= (0xff >> (8 - (last1 - first1)));
		return data;
	}
	
	/**
	 * Reads bits first1 to last1 (exclusive) of a most-significant-first bit stream starting at
	 * data[off]. The range may span at most two adjacent bytes. Example: bits 5 to 10 are the low
	 * 3 bits of the first byte shifted left 2, ORed with the top 2 bits of the second byte.
	 */
	static byte bitsGet(byte[] data, int off, int first1, int last1){
		byte res = 0;
		if(first1 / 8 == last1 / 8){
			res = bitGet(data[off + first1 / 8], first1 % 8, last1 % 8);
		}
		else{
			assert last1 / 8 == first1 / 8 + 1;
			int v1 = bitGet(data[off + first1 / 8], first1 % 8, 8);
			int v2 = bitGet(data[off + first1 / 8 + 1], 0, last1 % 8);
			res = (byte) (v1 << (last1 % 8) | v2);
		}
		return res;
	}
	
	/**
	 * Copies hex characters through unchanged, so digits stay as their character codes. The count
	 * copied is min(dataLen, resLen), or dataLen when resLen is negative; it is both returned and
	 * stored in usedLen[0].
	 */
	public static int hex2Digit(byte[] data, int off, int dataLen, int[] usedLen,
			byte[] res, int resOff, int resLen){
		int i = 0;
		for(i = 0; i < dataLen && (resLen < 0 || i < resLen); i++){
			res[resOff + i] = data[off + i];
		}
		usedLen[0] = i;
		return i;
	}
	
	/**
	 * Packs pairs of hex chars into bytes, high nibble first. Here resLen is a bit count, rounded
	 * up to whole hex chars: 15 bits give (15+3)/4 = 4 chars, and a negative value takes all of
	 * dataLen. Returns the bytes written and stores the hex chars consumed in usedLen[0].
	 */
	public static int hex2Chars(byte[] data, int off, int dataLen, int[] usedLen,
			byte[] res, int resOff, int resLen){
		int maxLen = resLen < 0 ? dataLen : (resLen + 3) / 4;
		maxLen = (maxLen > dataLen ? dataLen : maxLen);
		int i = 0;
		for(i = 0; i < maxLen / 2; i++){
			res[resOff + i] = (byte) (Util.hexChar2Int(data[off + 2*i]) << 4 | Util.hexChar2Int(data[off + 2*i+1]));
		}
		usedLen[0] = 2*i;
		// An odd count leaves one nibble, placed in the high half of a last byte with zero low
		// bits; "a99" yields 0xA9 then 0x90, uses 3 chars and returns 2.
		if(maxLen % 2 > 0){
			usedLen[0] = 2*i + 1;
			res[resOff + i] = (byte) (Util.hexChar2Int(data[off + 2*i]) << 4);
			i++;
		}
		return i;
	}
	
	
	/**
	 * Packs the hex chars into tmp, then adds each 5-bit group, read from the most significant
	 * bit, to 'a'. resLen counts letters, so resLen*5 bits are requested. The loop also stops once
	 * a whole 5-bit group no longer fits in dataLen*4 bits.
	 */
	public static int hex2Lower(byte[] data, int off, int dataLen, int[] usedLen,
			byte[] res, int resOff, int resLen){
		int i = 0;
		byte[] tmp = new byte[(dataLen / 2) + 1];
		hex2Chars(data, off, dataLen, usedLen, tmp, 0, resLen > 0 ? resLen * 5 : resLen);
		for(i = 0; (resLen < 0 || i < resLen) && (i + 1) * 5 <= dataLen * 4; i++){
			res[resOff + i] = (byte) ('a' + bitsGet(tmp, 0, i * 5, (i + 1) * 5));
			// Hex chars consumed, rounded up to cover the last group: after 3 letters, 15 bits
			// need 15/4 = 3 plus 1 = 4 chars.
			usedLen[0] = ((i + 1) * 5 / 4) + ((i + 1) * 5 % 4 > 0 ? 1 : 0);
		}
		
		tmp = null;
		return i;
	}
	
	/**
	 * Same bit unpacking as hex2Lower, with letters counted from 'A'.
	 */
	public static int hex2Upper(byte[] data, int off, int dataLen, int[] usedLen ,
			byte[] res, int resOff, int resLen){
		int i = 0;
		byte[] tmp = new byte[(dataLen / 2) + 1];
		hex2Chars(data, off, dataLen, usedLen, tmp, 0, resLen > 0 ? resLen * 5 : resLen);
		for(i = 0; (resLen < 0 || i < resLen) && (i + 1) * 5 <= dataLen * 4; i++){
			res[resOff + i] = (byte) ('A' + bitsGet(tmp, 0, i * 5, (i + 1) * 5));
			usedLen[0] = ((i + 1) * 5 / 4) + ((i + 1) * 5 % 4 > 0 ? 1 : 0);
		}
		
		tmp = null;
		return i;
	}
	
	/**
	 * decodeData dispatches on the same numbers as header types; 1, 2 and 4 are the two-run types
	 * there.
	 */
	public static final int IT_WIFI = 0;
	public static final int IT_SSID_WIFI = 1;
	public static final int IT_PHONE = 2;
	public static final int IT_STRING = 3;

	/**
	 * Same scheme with 6-bit groups, each mapped through Util.int2Char64. For example, 2
	 * characters use 12 bits, so usedLen[0] becomes 3 hex chars.
	 */
	static int hex2Char64(byte[] data, int off, int dataLen, int[] usedLen,
								byte[] res, int resOff, int resLen){
		int i = 0;
		byte[] tmp = new byte[(dataLen / 2) + 1];
		hex2Chars(data, off, dataLen, usedLen, tmp, 0, resLen > 0 ? resLen * 6 : resLen);
		for(i = 0; (resLen < 0 || i < resLen) && (i + 1) * 6 <= dataLen * 4; i++){
			res[resOff + i] = Util.int2Char64(bitsGet(tmp, 0, i * 6, (i + 1) * 6));
			usedLen[0] = ((i + 1) * 6 / 4) + ((i + 1) * 6 % 4 > 0 ? 1 : 0);
		}
		
		tmp = null;
		return i;
	}
	
	/**
	 * At 8 bits per output byte, resLen*8 bits round to exactly 2*resLen hex chars, so this is a
	 * plain hex-to-byte conversion.
	 */
	static int hex2Char256(byte[] data, int off, int dataLen, int[] usedLen,
							byte[] res, int resOff, int resLen){
		return hex2Chars(data, off, dataLen, usedLen, res, resOff, resLen > 0 ? resLen * 8 : resLen);
	}
	
	/**
	 * The type is the first hex char's top 3 bits. Types 1, 2 and 4 add a length of 1 to 32, built
	 * from that char's lowest bit and the whole second char, so their header takes 2 chars.
	 * Example: "5f" gives type 2 and length (1<<4 | 15) + 1 = 32. For other types typeLen is left
	 * untouched.
	 */
	public static int hex2Type(byte[] data, int off, int dataLen, int[] usedLen,
			byte[] type, int[] typeLen){
		type[0] = (byte) (Util.hexChar2Int(data[off + 0]) >> 1);
		usedLen[0] = 1;
		
		int usedOff = 1;
		if(type[0] == 1 || type[0] == 2 || type[0] == 4){
			typeLen[0] = ((Util.hexChar2Int(data[off + 0]) & 1) << 4) | Util.hexChar2Int(data[off + 1]);
			typeLen[0]++;
			usedLen[0] = 2;
			usedOff = 2;
		}
		
		return usedOff;
	}
	
	/**
	 * Decodes one header-prefixed field into res from resOff and returns the bytes written;
	 * usedLen[0] ends as the hex chars consumed, header included. resLen caps the output bytes,
	 * and a negative value means no limit. len starts as resLen and is replaced by the header
	 * length only for types 1, 2 and 4.
	 */
	public static int decodeData(byte[] data, int off, int dataLen, 
			int[] usedLen, byte[] res, int resOff, int resLen){
		int[] len = new int[1];
		len[0] = resLen;
		int[] usedLen1 = new int[1];
		int off1 = 0;

		byte[] type = new byte[1];
		usedLen[0] = 0;
		hex2Type(data, off, dataLen, usedLen, type, len);
		// Two runs: the first is limited to the header length, the second to the rest of resLen
		// (unlimited if negative), written from resOff + off1. With length 3 and resLen -1, 4 hex
		// chars give three lowercase letters and every later char is copied as a digit.
		if(type[0] == 1){
			off1 += hex2Lower(data, off + usedLen[0], dataLen - usedLen[0], usedLen1, res, resOff, len[0]);
			usedLen[0] += usedLen1[0];
			
			off1 += hex2Digit(data, off + usedLen[0], dataLen - usedLen[0], usedLen1, res, resOff + off1, resLen < 0 ? resLen : resLen - off1);
			usedLen[0] += usedLen1[0];
		}
		else if(type[0] == 2){// char64&数字混合字符
			off1 += hex2Char64(data, off + usedLen[0], dataLen - usedLen[0], usedLen1, res, resOff, len[0]);
			usedLen[0] += usedLen1[0];
			
			off1 += hex2Digit(data, off + usedLen[0], dataLen - usedLen[0], usedLen1, res, resOff + off1, resLen < 0 ? resLen : resLen - off1);
			usedLen[0] += usedLen1[0];
		}
		else if(type[0] == 4){
			// Type 4 reverses the order: digits for the header length come first, then 6-bit
			// characters.
			off1 += hex2Digit(data, off + usedLen[0], dataLen - usedLen[0], usedLen1, res, resOff, len[0]);
			usedLen[0] += usedLen1[0];
			
			off1 += hex2Char64(data, off + usedLen[0], dataLen - usedLen[0], usedLen1, res, resOff + off1, resLen < 0 ? resLen : resLen - off1);
			usedLen[0] += usedLen1[0];
		}
		else if(type[0] == IT_WIFI){
			off1 += hex2Digit(data, off + usedLen[0], dataLen - usedLen[0], usedLen1, res, resOff, resLen);
			usedLen[0] += usedLen1[0];
		}
		else if(type[0] == IT_STRING){
			off1 += hex2Char256(data, off + usedLen[0], dataLen - usedLen[0], usedLen1, res, resOff, resLen);
			usedLen[0] += usedLen1[0];
		}
		else if(type[0] == 5){
			off1 += hex2Lower(data, off + usedLen[0], dataLen - usedLen[0], usedLen1, res, resOff, resLen);
			usedLen[0] += usedLen1[0];
		}
		else if(type[0] == 6){
			off1 += hex2Char64(data, off + usedLen[0], dataLen - usedLen[0], usedLen1, res, resOff, resLen);
			usedLen[0] += usedLen1[0];
		}
		else if(type[0] == 7){
			off1 += hex2Upper(data, off + usedLen[0], dataLen - usedLen[0], usedLen1, res, resOff, resLen);
			usedLen[0] += usedLen1[0];
		}
		
		// Any other type writes nothing and returns 0, with usedLen[0] covering only the header.
		return off1;
	}
	
	/**
	 * Same type rule as hex2Type, without reading a length.
	 */
	public static int decodeInfoType(byte[] data) {
		return Util.hexChar2Int(data[0]) >> 1;
	}

	/**
	 * Static, so setStringDecoder changes the decoding for every later call of every decode
	 * method.
	 */
	private static StringEncoder stringDecoder = new DefaultStringEncoder();
	
	public static void setStringDecoder(StringEncoder decoder) {
		stringDecoder = decoder;
	}

	static String bytes2String(byte[] src, int srcOff, int len) {
		return stringDecoder.bytes2String(src, srcOff, len);
	}
	
	/**
	 * data[0] is both the info type and the field header, so decoding starts at data[0].
	 * data.length bytes is enough since no field yields more bytes than hex chars. type is unused.
	 */
	public static String decodeString(int type, byte[] data) {
		byte[] byteData = new byte[data.length];
		int off = 0;
		int[] usedLen = new int[1];
		
		// Checked only when assertions are enabled.
		assert decodeInfoType(data) == IT_STRING;
		int decodeLen = decodeData(data, off, data.length - off, usedLen, byteData, 0, -1);
		
		return bytes2String(byteData, 0, decodeLen);
	}
	
	/**
	 * The first two hex chars give a length, read as in hex2Type, that caps the first field; its
	 * raw bytes become mac. The second field has no cap, is decoded into an 80-byte buffer and
	 * becomes pwd as text.
	 */
	public static WiFiInfo decodeWiFi(int type, byte[] data) {
		int ssidLen = ((Util.hexChar2Int(data[0]) & 1) << 4) | Util.hexChar2Int(data[1]);
		ssidLen++;
		int off = 2;
		int[] usedLen = new int[1];

		WiFiInfo wi = new WiFiInfo();
		wi.mac = new byte[ssidLen];
		byte[] byteDataKey = new byte[80];

		int decodeLen = decodeData(data, off, data.length - off, usedLen, wi.mac, 0, ssidLen);
		assert decodeLen == ssidLen;

		// usedLen[0] covers the whole first field, including its own header at data[2], so off
		// lands on the second field's header.
		off += usedLen[0];
		decodeLen = decodeData(data, off, data.length - off, usedLen, byteDataKey, 0, -1);

		wi.pwd = bytes2String(byteDataKey, 0, decodeLen);

		return wi;
	}
	
	/**
	 * Same layout as decodeWiFi, but the first field is turned into SSID text rather than kept as
	 * raw bytes.
	 */
	public static SSIDWiFiInfo decodeSSIDWiFi(int type, byte[] data) {
		int ssidLen = ((Util.hexChar2Int(data[0]) & 1) << 4) | Util.hexChar2Int(data[1]);
		ssidLen++;
		int off = 2;
		int[] usedLen = new int[1];

		byte[] byteDataSSID = new byte[80];
		byte[] byteDataKey = new byte[80];
		
		int decodeLen = decodeData(data, off, data.length - off, usedLen, byteDataSSID, 0, ssidLen);
		assert decodeLen == ssidLen;
		
		SSIDWiFiInfo wi = new SSIDWiFiInfo();
		wi.ssid = bytes2String(byteDataSSID, 0, decodeLen);

		off += usedLen[0];
		decodeLen = decodeData(data, off, data.length - off, usedLen, byteDataKey, 0, -1);

		wi.pwd = bytes2String(byteDataKey, 0, decodeLen);

		return wi;
	}

	/**
	 * Same layout again: the length-capped first field becomes imei and the unlimited second field
	 * becomes phoneName.
	 */
	public static PhoneInfo decodePhone(int type, byte[] data) {
		int ssidLen = ((Util.hexChar2Int(data[0]) & 1) << 4) | Util.hexChar2Int(data[1]);
		ssidLen++;
		int off = 2;
		int[] usedLen = new int[1];
		
		byte[] byteDataIMei = new byte[80];
		byte[] byteDataName = new byte[80];
		
		int decodeLen = decodeData(data, off, data.length - off, usedLen, byteDataIMei, 0, ssidLen);
		assert decodeLen == ssidLen;
		
		PhoneInfo pi = new PhoneInfo();
		pi.imei = bytes2String(byteDataIMei, 0, decodeLen);
		
		off += usedLen[0];
		decodeLen = decodeData(data, off, data.length - off, usedLen, byteDataName, 0, -1);
		
		pi.phoneName = bytes2String(byteDataName, 0, decodeLen);
		
		return pi;
	}

	/**
	 * Prints the decodeString result for four fixed hex inputs.
	 */
	public static void main(String[] args) {
		System.out.println(decodeString(0, new String("a99d124481324a6").getBytes()));
		System.out.println(decodeString(0, new String("67468697320697320612074657374").getBytes()));
		System.out.println(decodeString(0, new String("631323334353637383930d6d0cec4").getBytes()));
		System.out.println(decodeString(0, new String("89012345678982082081f7dd771c7182081f7df7df7df7df7f2820820820820820820bc").getBytes()));
	}
}
