/*
 * Mutable record of one alarm. It holds ids for the client, record, device, camera and mCcid, a TF
 * card state, an alarm type, mode and code, and begin and end times, each an int with a getter and
 * setter. Nothing here validates values or ties the fields together.
 */
package com.nordaren.core.model;

/**
 * 报警信息类，存放报警相关信息
 */
public class XmAlarm {

    private int mClientId;
    //记录ID
    private int mRecordId;
    //所在的设备号
    private int mDeviceId;
    //实际摄像头号
    private int mCameraId;
    //记录的TF卡状态
    private int mTfState;
    //报警类型
    private int mAlarmType;
    //开始时间
    private int mBeginTime;
    //结束时间
    private int mEndTime;
    //报警模式
    private int mAlarmMode;

    //报警代码
    private int mAlarmCode;

    //报警事件所属摄像机ID
    private int mCcid;

    /**
     * Every field starts at 0, so a zero id or time cannot be told apart from one that was never
     * set.
     */
    public XmAlarm() {

    }

    public int getmClientId() {
        return mClientId;
    }

    public void setmClientId(int mClientId) {
        this.mClientId = mClientId;
    }

    public int getmRecordId() {
        return mRecordId;
    }

    public void setmRecordId(int mRecordId) {
        this.mRecordId = mRecordId;
    }

    public int getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public int getmTfState() {
        return mTfState;
    }

    public void setmTfState(int mTfState) {
        this.mTfState = mTfState;
    }

    public int getmAlarmType() {
        return mAlarmType;
    }

    public void setmAlarmType(int mAlarmType) {
        this.mAlarmType = mAlarmType;
    }

    /**
     * Begin and end times are plain ints with no unit or ordering enforced here, so mEndTime may
     * be earlier than mBeginTime.
     */
    public int getmBeginTime() {
        return mBeginTime;
    }

    public void setmBeginTime(int mBeginTime) {
        this.mBeginTime = mBeginTime;
    }

    public int getmEndTime() {
        return mEndTime;
    }

    public void setmEndTime(int mEndTime) {
        this.mEndTime = mEndTime;
    }

    public int getmAlarmMode() {
        return mAlarmMode;
    }

    public void setmAlarmMode(int mAlarmMode) {
        this.mAlarmMode = mAlarmMode;
    }

    public int getmAlarmCode() {
        return mAlarmCode;
    }

    public void setmAlarmCode(int mAlarmCode) {
        this.mAlarmCode = mAlarmCode;
    }

    public int getmCcid() {
        return mCcid;
    }

    public void setmCcid(int mCcid) {
        this.mCcid = mCcid;
    }
}
