/*
 * Converts a String to bytes and back; bytes2String reads len bytes starting at srcOff.
 */
package voice;

/**
 * 字符串与字节互转
 */
public interface StringEncoder {
    byte[] string2Bytes(String src);

    String bytes2String(byte[] src, int srcOff, int len);
}
