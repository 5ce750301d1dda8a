/*
 * Declares the callback interfaces that other code implements to hear about system events: login
 * and logout, init, manager or playback disconnects, device add, delete, rename and online
 * changes, playback end, invites, alarms, debug messages and native crashes. It also holds a plain
 * data holder for debug events. The file only declares these types and has no code that registers
 * or fires them.
 */
package com.nordaren.core.event;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmRenameDev;

public class XmSysEvent {

    public interface OnXmLogoutListener {
        void onLogouted(String tag, String desc);
    }

    public interface OnXmMgrDisconnectListener {
        void onDisConnect();
    }

    public interface OnXmInitListener {
        void onInited();
    }

    public interface OnXmLoginListener {
        void onLogined(String tag, String desc);
    }

    public interface OnXmAccountRegisteredListener {
        void onAccountRegistered(String account);
    }

    public interface OnXmPswModifyedListener {
        void onPswModified(String tag);
    }

    public interface OnXmDevAddListener {
        void onAdd(XmDevice dev);
    }

    /**
     * A deleted device is identified only by its int uuid, while an added device arrives as a
     * whole XmDevice.
     */
    public interface OnXmDevDeleteListener {
        void onDelete(int uuid);
    }

    public interface OnXmDevRenameListener {
        void onRename(XmRenameDev dev);
    }

    public interface OnXmRealplayWanToLan {
        void onChange();
    }

    public interface OnXmPlaybackComplete {
        void onPlaybackOver(XmRemotePlayOver xmRemotePlayOver);
    }

    public interface OnXmPlayDisconnectListener {
        void onDisconnect();
    }

    /**
     * Reports upload progress as curr out of total through onPos, then ends with onSuc for the
     * device or onFai with the device and an error id.
     */
    public interface OnXmInviteUpAckListener {
        void onPos(int curr, int total);

        void onSuc(int deviceId);

        void onFai(int deviceid, int errorid);
    }

    public interface OnXmInviteListener {
        void onInvite(XmInvite dev);
    }

    /**
     * Unlike the invite upload listener, onPos gets only a total, and onSuc and onFai carry no
     * arguments.
     */
    public interface OnXmAlarmDownAckListener {
        void onPos(int total);

        void onSuc();

        void onFai();
    }

    public interface OnXmDevAlarmListener {
        void onAlarm(XmAlarm dev);
    }

    public interface OnXmDevOnlineStateChangeListener {
        void onDevOnlineChange(int devId, boolean isOnline);
    }

    public interface OnXmDebugListener {
        void onRecieve(XmSysDebugEventInfo info);

    }

    public interface onXmNativeCrashCallback {
        void onCrashed(String filePath);
    }

    /**
     * Has public mutable fields and no constructor, so the sender fills debugId and msg directly.
     */
    public static class XmSysDebugEventInfo {
        public int debugId;
        public String msg;
    }
}
