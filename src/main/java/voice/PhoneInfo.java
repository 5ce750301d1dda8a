/*
 * Holds a phone's imei and phoneName as two public, unchecked fields.
 */
package voice;

/**
 * 音波中的手机信息
 */
public class PhoneInfo {
    public String imei;
    public String phoneName;
}
