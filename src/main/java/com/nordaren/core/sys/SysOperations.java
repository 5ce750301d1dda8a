package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmDetailListener;
import com.nordaren.core.sysInterface.OnXmListener;

/**
 * Operations on the system layer. Broadcast and status methods return a boolean and report later
 * results through the given listener or callback.
 */
public interface SysOperations {

    void stopVoiceBroadcast(Listener listener);

    void pauseUuidSearch(boolean pause);

    void stopUuidSearch(boolean stop);


    void unregisterStatusCallback();

    /**
     * Passed to stopVoiceBroadcast and told through onClosed.
     */
    public interface Listener {

        void onClosed();

    }

    /**
     * Bind state of a searched uuid: bound by this account, bound by another, not bound yet, or
     * the lookup failed.
     */
    public interface BindStateCallback {
        void onBoundBySelf();  // 操作成功

        void onError(XmErrInfo err);  // 失败原因

        void onBoundByOther();

        void onNotBound();
    }


    // 绑定设备
    boolean bindDevice(String uuid, String psw, OnXmDetailListener<XmDevice, String> listener);

    boolean getBindState(String uuid, BindStateCallback callback);

    boolean startUuidSearch(XmSysDataDef.XmBroadcastInfo broadcastInfo
            , OnXmListener<String> listener);

    boolean startBroadcast(XmSysDataDef.XmBroadcastInfo broadcastInfo);

    boolean stopBroadcast();

    boolean pauseBroadcast(boolean isPause);

    boolean startVoiceBroadcast(XmSysDataDef.XmBroadcastInfo broadcastInfo);

    void pauseVoiceBroadcast(boolean pause);

    boolean registerStatusCallback(XmSysDataDef.XmIPCStatusCallback callback);

}
