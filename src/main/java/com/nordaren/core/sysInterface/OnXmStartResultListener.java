package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

/**
 * Result of xmStart; width and height give the started stream's size.
 */
public interface OnXmStartResultListener {
    /***
     * 启动成功
     */
    void onStartSuc(boolean streamMode, int width, int height);

    /***
     * 启动失败
     *
     */
    void onStartErr(XmErrInfo err);
}
