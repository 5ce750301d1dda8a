/*
 * Mutable holder for a light's brightness and mode. The no-argument constructor leaves both zero,
 * and the setters do no range check.
 */
package com.nordaren.core.model;

/**
 * 设备补光灯亮度，value为0~100的亮度值，mode为亮度模式(0或1)
 */
public class XmLedBright {
    private int value;
    private int mode;

    public XmLedBright() {

    }

    public XmLedBright(int value, int mode) {
        this.value = value;
        this.mode = mode;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
