/*
 * Converts between strings and bytes using the GBK charset. If the GBK lookup throws, it falls
 * back to the platform default charset.
 */
package voice;

import java.io.UnsupportedEncodingException;

/**
 * 默认编码解码器
 */
public class DefaultStringEncoder implements StringEncoder {
	public byte[] string2Bytes(String src) {
		byte[] result = null;
		try {
			result = src.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {}
		
		// result is still null only when the GBK lookup threw, so the default charset is used in
		// that case.
		if (result == null)
			result = src.getBytes();
		
		return result;
	}
	
	public String bytes2String(byte[] src, int srcOff, int len) {
		String result = null;
		try {
			result = new String(src, srcOff, len, "GBK");
		} catch (UnsupportedEncodingException e) {}
		
		if (result == null)
			result = new String(src, srcOff, len);
		
		return result;
	}
}
