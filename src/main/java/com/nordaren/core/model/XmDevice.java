/*
 * Describes one device: uuid, name, mDevPara, camera id, mMgrIp as a long, device type, owner type
 * and server code. deepClone copies it through Java serialization and returns null on failure. Two
 * sets of int constants are declared, Owner/Share/Demo and Showmo/Card/Shake. Both sets reuse 0 to
 * 2, so a value alone does not say which set it belongs to.
 */
package com.nordaren.core.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 设备基础信息类，用于传递与存储设备名称等基本信息
 */
public class XmDevice implements Serializable {

    public static final int Owner=0;
    public static final int Share=1;
    public static final int Demo=2;

    public static final int Showmo=0;
    public static final int Card=1;
    public static final int Shake=2;

    private String mUuid;
    private String mName;
    private String mDevPara;
    private int mCameraId;
    private long mMgrIp;
    private int mDevType;

    /**
     * mOwnerType and mServerCode have getters but no setter or constructor argument here. They
     * stay at 0 and null unless assigned elsewhere, and deepClone carries over whatever they hold.
     */
    private int mOwnerType;
    private String mServerCode;

    public XmDevice() {

    }

    public XmDevice(int cameraId, String uuid, String name, String devPara, long mgrIp, int devType) {
        super();
        mCameraId = cameraId;
        mUuid = uuid;
        mName = name;
        mDevPara = devPara;
        mMgrIp = mgrIp;
        mDevType = devType;
    }

    public String getmServerCode() {
        return mServerCode;
    }

    public String getmUuid() {
        return mUuid;
    }

    public int getmCameraId() {
        return mCameraId;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmDevPara() {
        return mDevPara;
    }

    public long getmMgrIp() {
        return mMgrIp;
    }

    public void setmMgrIp(long mMgrIp) {
        this.mMgrIp = mMgrIp;
    }

    public int getmOwnerType() {
        return mOwnerType;
    }

    public int getmDevType() {
        return mDevType;
    }

    public void setmDevType(int mDevType) {
        this.mDevType = mDevType;
    }



    /**
     * All fields are primitives or Strings, so the deserialized result is independent of the
     * original; any exception yields null.
     */
    public XmDevice deepClone() {
        XmDevice result = null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            result = (XmDevice) (oi.readObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
