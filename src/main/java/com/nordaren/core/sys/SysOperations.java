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

    void setLogger(Listener listener);

    void setVerbose(boolean verbose);

    void setTracing(boolean tracing);


    void release();

    /**
     * Passed to setLogger and told through onClosed.
     */
    public interface Listener {

        void onClosed();

    }

    /**
     * Outcome callback for an asynchronous operation, with separate paths for success, error,
     * cancel and timeout.
     */
    public interface ResultCallback {
        void onSuccess();  // 操作成功

        void onError(XmErrInfo err);  // 失败原因

        void onCancel();

        void onTimeout();
    }


    // 获取设备详情
    boolean getDeviceDetail(String uuid, String ipcver, OnXmDetailListener<XmDevice, String> listener);

    boolean resetPassword(String ssid, ResultCallback callback);

    boolean startBroadcastWithListener(XmSysDataDef.XmBroadcastInfo broadcastInfo
            , OnXmListener<String> listener);

    boolean startBroadcast(XmSysDataDef.XmBroadcastInfo broadcastInfo);

    boolean stopBroadcast();

    boolean pauseBroadcast(boolean isPause);

    boolean scheduleBroadcast(XmSysDataDef.XmBroadcastInfo broadcastInfo);

    void setMuted(boolean muted);

    boolean registerStatusCallback(XmSysDataDef.XmIPCStatusCallback callback);

}
