package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmBindListener;
import com.nordaren.core.sysInterface.OnXmDetailListener;

public class BindWorkImpl extends BinderWorkManager {

    BindWorkImpl(SysOperations sysOps) {
        super(sysOps);
    }

    private OnXmBindListener bindListener = null;

    @Override
    public void setOnBindListener(OnXmBindListener listener) {
        bindListener = listener;
    }

    @Override
    protected boolean onAddedBySelf(String devId, String from) {
        // The listener is optional; without one the result is dropped and true is still returned.
        if (bindListener != null)
            bindListener.addedBySelf(devId, null);
        return true;
    }

    @Override
    protected boolean onAddedByOther(String devId, String from) {
        if (bindListener != null)
            bindListener.addedByOther(devId, null);
        return true;
    }

    @Override
    protected boolean onBindRequested(String devId, String from) {
        // The uuid is passed as both device id and password, since handleUuid gives it for both
        // arguments.
        sysApi.getDeviceDetail(devId, from, new OnXmDetailListener() {
            public void onDeviceAdded(XmDevice device) {
                if (bindListener != null)
                    bindListener.addedSuccess(device);
            }

            public void onAddErr(String obj, XmErrInfo err) {
                if (bindListener != null)
                    bindListener.addErr(obj, err);
            }

            @Override
            public void onSuc(Object obj) {
                // The raw listener gets the bound XmDevice in onSuc and the uuid string as sender
                // in onErr; these casts rely on that.
                onDeviceAdded((XmDevice) obj);
            }

            @Override
            public void onErr(Object sender, XmErrInfo err) {
                onAddErr((String) sender, err);
            }
        });
        return true;
    }
}
