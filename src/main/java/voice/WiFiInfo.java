/*
 * Holds a Wi-Fi entry as raw mac bytes plus a pwd string.
 */
package voice;

/**
 * 音波中的Wi-Fi信息: raw first field and the key
 */
public class WiFiInfo {
    public byte[] mac;
    public String pwd;
}
