/*
 * Plain mutable holder of an extended panorama type, sensor and lens strings, and a correction
 * byte array, with the setters declared before the fields they write.
 */
package com.nordaren.core.model;

public class XmPanoEx {
    public void setmPanoTypeEx(long mPanoTypeEx) {
        this.mPanoTypeEx = mPanoTypeEx;
    }

    public void setmSensor(String mSensor) {
        this.mSensor = mSensor;
    }

    public void setmLens(String mLens) {
        this.mLens = mLens;
    }

    public void setmCorrectData(byte[] mCorrectData) {
        this.mCorrectData = mCorrectData;
    }

    private long mPanoTypeEx;
    private String mSensor;
    private String mLens;
    /**
     * Starts as an empty array, so getmCorrectData returns a zero-length array rather than null
     * until setmCorrectData is called.
     */
    private byte[] mCorrectData = new byte[0];

    public long getmPanoTypeEx() {
        return mPanoTypeEx;
    }

    public String getmSensor() {
        return mSensor;
    }

    public String getmLens() {
        return mLens;
    }

    public byte[] getmCorrectData() {
        return mCorrectData;
    }
}
