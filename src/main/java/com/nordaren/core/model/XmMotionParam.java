/*
 * Holds a set of motion settings: a time window and delay, trigger and sensitivity ints, a buzzer
 * flag, and two groups of coordinates kept in int arrays. Callers fill it through the
 * constructors, the setters and setPanoranic. deepCopy gives a fully separate object by writing
 * this one through Java serialization and reading it back, so later edits to either object's
 * arrays do not reach the other.
 */
package com.nordaren.core.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class XmMotionParam implements Serializable {
    private int beginTime;
    private int endTime;
    private int delay;
    private int triggerRecord;
    private int triggerAlarm;
    private int detectionSense;
    private int flagBuzz;//0表示关闭 1表示开启
    /**
     * Has six slots, but the seven-argument constructor writes only indexes 0 to 3; slots 4 and 5
     * stay 0 unless the whole array is replaced through setRegion.
     */
    private int[] region = new int[6];
    private int[] panoranic = new int[4];

    public XmMotionParam() {

    }

    /**
     * Stores the times (begin, delay, end) and the corners (x1, y1) and (x2, y2) in region[0..3];
     * all other fields keep their defaults.
     */
    public XmMotionParam(int beginTime, int delay, int endTime, int x1, int y1, int x2, int y2) {
        this.beginTime = beginTime;
        this.delay = delay;
        this.endTime = endTime;
        region[0] = x1;
        region[1] = y1;
        region[2] = x2;
        region[3] = y2;
    }

    public XmMotionParam deepCopy() {
        // Stays null if writing or reading the stream throws, so callers get null back instead of
        // an exception.
        XmMotionParam dest = null;
        try {
            //序列化
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
            objectOut.writeObject(this);
            //反序列化
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream objectIn = new ObjectInputStream(byteIn);
            // The bytes were written from this object, so readObject yields an XmMotionParam whose
            // int arrays are new arrays holding the same values.
            dest = (XmMotionParam) objectIn.readObject();
        } catch (Exception exe) {
            exe.printStackTrace();
        }
        return dest;
    }

    public int getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getTriggerRecord() {
        return triggerRecord;
    }

    public void setTriggerRecord(int triggerRecord) {
        this.triggerRecord = triggerRecord;
    }

    public int getTriggerAlarm() {
        return triggerAlarm;
    }

    public void setTriggerAlarm(int triggerAlarm) {
        this.triggerAlarm = triggerAlarm;
    }

    public int getDetectionSense() {
        return detectionSense;
    }

    public void setDetectionSense(int detectionSense) {
        this.detectionSense = detectionSense;
    }

    public int getFlagBuzz() {
        return flagBuzz;
    }

    public void setFlagBuzz(int flagBuzz) {
        this.flagBuzz = flagBuzz;
    }

    /**
     * Returns the field's own array, so writing into it changes this object directly.
     */
    public int[] getRegion() {
        return region;
    }

    /**
     * Keeps the given array itself, not a copy, and that array may have any length, replacing the
     * default six-slot array.
     */
    public void setRegion(int[] region) {
        this.region = region;
    }

    public int[] getPanoranic() {
        return panoranic;
    }
    public void setPanoranic(int left,int top,int right,int bottom){
        panoranic[0]=left;
        panoranic[1]=top;
        panoranic[2]=right;
        panoranic[3]=bottom;
    }
}
