/*
 * Plain holder of an ssid and pwd pair, both public and unchecked.
 */
package voice;

/**
 * 音波中的Wi-Fi信息: ssid and key
 */
public class SSIDWiFiInfo {
    public String ssid;
    public String pwd;
}
