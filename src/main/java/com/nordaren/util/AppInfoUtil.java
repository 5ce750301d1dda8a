/*
 * Three helpers: the Wi-Fi address as dotted text, read through the stored context; dotted text
 * turned back into a number; and the local time as text.
 */
package com.nordaren.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 手机信息: the phone's Wi-Fi address and time, sent to a camera being added
 */
public class AppInfoUtil {
    private Context context;

    public AppInfoUtil(Context context) {
        this.context = context;
    }

    /**
     * The phone's Wi-Fi IP address as dotted text, e.g. "192.168.1.5"; "0.0.0.0" when not connected.
     */
    public String getPhoneIp() {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress();
        // WifiInfo holds the first octet in the low byte.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }

    /**
     * Dotted IP text to a number, first octet highest: "1.2.3.4" gives 0x01020304.
     */
    public long ipToLong(String ip) {
        long res = 0;
        for (String part : ip.split("\\.")) {
            res = (res << 8) | Long.parseLong(part);
        }
        return res;
    }

    /**
     * The phone's current date and time, e.g. "2024-05-01 13:45:00".
     */
    public String getData() {
        // Locale.US keeps ASCII digits, and the time is in the phone's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
