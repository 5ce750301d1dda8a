/*
 * Holds one account's user name, password (mPsw), mUserType, mMgrIp, mUserId and a demo flag, with
 * plain getters and setters. clone copies the fields and gives both strings fresh String objects.
 * deepClone instead round-trips the object through Java serialization. Both copy methods print the
 * stack trace and return null when something fails.
 */
package com.nordaren.core.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 账号实体类，用于表示一个登录账号的用户名，密码，等信息
 */
public class XmAccount implements Serializable, Cloneable {

    private String mUsername;
    private String mPsw;
    private int mUserType;
    private int mMgrIp;
    private int mUserId;
    private boolean isDemo;

    public XmAccount() {

    }

    /**
     * isDemo is set to false explicitly. The no-argument constructor leaves every field at its
     * default: null strings, zero ints and false.
     */
    public XmAccount(String username, String psw, int userType, int mgrIp, int userId) {
        this.mUsername = username;
        this.mPsw = psw;
        this.mUserType = userType;
        this.mMgrIp = mgrIp;
        this.mUserId = userId;
        this.isDemo = false;
    }

    public String getmUsername() {
        return mUsername;
    }

    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    public String getmPsw() {
        return mPsw;
    }

    public void setmPsw(String mPsw) {
        this.mPsw = mPsw;
    }

    public int getmUserType() {
        return mUserType;
    }

    public void setmUserType(int mUserType) {
        this.mUserType = mUserType;
    }

    public int getmMgrIp() {
        return mMgrIp;
    }

    public void setmMgrIp(int mMgrIp) {
        this.mMgrIp = mMgrIp;
    }

    public int getmUserId() {
        return mUserId;
    }

    public void setmUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public boolean isDemo() {
        return isDemo;
    }

    public void setDemo(boolean demo) {
        isDemo = demo;
    }

    @Override
    public Object clone() {
        XmAccount copy = null;
        try {
            copy = (XmAccount) super.clone();   // 浅复制
            // super.clone has already copied the ints and the flag. new String throws
            // NullPointerException on a null argument, and the catch below turns that into a null
            // result, so clone returns null when the password or user name is unset, for example
            // after the no-argument constructor.
            copy.mPsw = new String(this.mPsw);
            copy.mUsername = new String(this.mUsername);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy;
    }

    //深复制
    public XmAccount deepClone() {
        // Every field is a primitive or a String, so all of them survive the byte-array round trip
        // and the copy shares nothing mutable with the original.
        XmAccount result = null;
        try {
            //将对象写到流里
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(this);
            //从流里读出来
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            result = (XmAccount) (oi.readObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
