/*
 * Plain mutable holder for a device's Wi-Fi details: wifiDb, a local address as an int, MAC,
 * version string, current SSID and two reserve ints, each with a plain getter and setter.
 */
package com.nordaren.core.model;

/**
 * 封装设备的wifi对象
 */
public class XmWifi {

    private int reserver1;
    private int reserver2;
    /**
     * setWifiDb stores any int, so the 1~100 range is not enforced here.
     */
    private int wifiDb;//1~100
    /**
     * Kept as a raw int; nothing in this class converts it to or from dotted text.
     */
    private int localIp;
    private String mac;
    private String version;
    private String currentssid;

    public int getReserver1() {
        return reserver1;
    }

    public void setReserver1(int reserver1) {
        this.reserver1 = reserver1;
    }

    public int getReserver2() {
        return reserver2;
    }

    public void setReserver2(int reserver2) {
        this.reserver2 = reserver2;
    }

    public int getWifiDb() {
        return wifiDb;
    }

    public void setWifiDb(int wifiDb) {
        this.wifiDb = wifiDb;
    }

    public int getLocalIp() {
        return localIp;
    }

    public void setLocalIp(int localIp) {
        this.localIp = localIp;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCurrentssid() {
        return currentssid;
    }

    public void setCurrentssid(String currentssid) {
        this.currentssid = currentssid;
    }
}
