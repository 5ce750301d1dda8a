/*
 * Plain mutable holder of a device id, a custom id, a software version string and two reserve
 * ints, each written and read through a paired setter and getter. Setters store values as given
 * without any check; mSoftwareVersion stays null and the ints stay 0 until set.
 */
package com.nordaren.core.model;

/**
 * 邀请对象
 */
public class XmInvite {
    private int mDeviceId;
    private int mCustomId;
    private String mSoftwareVersion;
    private int mReserver1;
    private int mReserver2;

    public int getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public int getmCustomId() {
        return mCustomId;
    }

    public void setmCustomId(int mCustomId) {
        this.mCustomId = mCustomId;
    }

    public String getmSoftwareVersion() {
        return mSoftwareVersion;
    }

    public void setmSoftwareVersion(String mSoftwareVersion) {
        this.mSoftwareVersion = mSoftwareVersion;
    }

    public int getmReserver1() {
        return mReserver1;
    }

    public void setmReserver1(int mReserver1) {
        this.mReserver1 = mReserver1;
    }

    public int getmReserver2() {
        return mReserver2;
    }

    public void setmReserver2(int mReserver2) {
        this.mReserver2 = mReserver2;
    }
}
