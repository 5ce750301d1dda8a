/*
 * Receives the outcomes of device adding once set through IXmBinderManager.setOnBindListener; most
 * callbacks carry device ids and models as strings, while success delivers a full XmDevice.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;

/**
 * Description: 设备绑定接口
 */
public interface OnXmBindListener {
    void addedByOther(String devId, String devModel);
    void addedSuccess(XmDevice xmDevice);
    void addErr(String devId, XmErrInfo err);
    void addedBySelf(String devId, String devModel);

    /***
     * 设备连接到平台出错
     * @param err 错误信息
     */
    void onDevConnectMgrErr(String err);
}
