/*
 * Turns the bind states that BinderWorkManager reports into calls on one OnXmBindListener, and for
 * an unbound device asks SysOperations to bind it and forwards the success or the error; while the
 * listener is null, every report is dropped.
 */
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
    protected boolean onAddedBySelf(String uuid, String psw) {
        // The psw argument is not forwarded; null is passed in its place, here and in
        // onAddedByOther.
        if (bindListener != null)
            bindListener.addedBySelf(uuid, null);
        return true;
    }

    @Override
    protected boolean onAddedByOther(String uuid, String psw) {
        if (bindListener != null)
            bindListener.addedByOther(uuid, null);
        return true;
    }

    @Override
    protected boolean onBindRequested(String uuid, String psw) {
        // The return value of bindDevice is not passed on: true is returned even when it refuses
        // because a bind is still pending, and then no listener call follows. Results arrive on
        // the task thread, except a permission error, which bindDevice reports before returning.
        sysOps.bindDevice(uuid, psw, new OnXmDetailListener<XmDevice, String>() {
            public void onDeviceAdded(XmDevice device) {
                if (bindListener != null)
                    bindListener.addedSuccess(device);
            }

            public void onAddErr(String uuid, XmErrInfo err) {
                if (bindListener != null)
                    bindListener.addErr(uuid, err);
            }

            @Override
            public void onSuc(XmDevice device) {
                onDeviceAdded(device);
            }

            @Override
            public void onErr(String sender, XmErrInfo err) {
                onAddErr(sender, err);
            }
        });
        return true;
    }
}
