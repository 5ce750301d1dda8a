/*
 * Carries one upgrade acknowledgement for a camera: a command code, a download progress value and
 * an error code, each set and read through plain accessors.
 */
package com.nordaren.core.model;

public class XmInviteUpgradeAck {
    public final static int ACK_POS_CMD = 1000;//进度命令
    public final static int ACK_FAI_CMD = 1001;//升级失败
    public final static int ACK_SUC_CMD = 1002;//升级成功

    private int mCameraId;
    /**
     * setmCmd accepts any int; nothing in this class ties the field to the ACK_*_CMD constants
     * 1000 to 1002.
     */
    private int mCmd;
    private int mDownpos;//下载进度
    private int mErrcode;

    public int getmCameraId() {
        return mCameraId;
    }

    public void setmCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public int getmCmd() {
        return mCmd;
    }

    public void setmCmd(int mCmd) {
        this.mCmd = mCmd;
    }

    public int getmDownpos() {
        return mDownpos;
    }

    public void setmDownpos(int mDownpos) {
        this.mDownpos = mDownpos;
    }

    public int getmErrcode() {
        return mErrcode;
    }

    public void setmErrcode(int mErrcode) {
        this.mErrcode = mErrcode;
    }
}
