package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of xmStart; onStartSuc tells whether the stream comes over the local network (lan), and
 * gives the camera id and the play id that xmStop takes.
 */
public interface OnXmStartResultListener {
    /***
     * 启动成功
     */
    void onStartSuc(boolean lan, int cameraId, int playId);

    /***
     * 启动失败
     *
     */
    void onStartErr(XmErrInfo err);
}
