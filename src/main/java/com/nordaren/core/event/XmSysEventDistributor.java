/*
 * Routes system events to listeners grouped by integer event id: each register method stores its
 * listener in a per-id list, and each unregister method takes it out again. An event arrives as an
 * EventInfo holding an id and an untyped payload; onEventRecieve picks the branch for that id and
 * hands dispatch a callback that casts both the listener and the payload to the types that id
 * implies. dispatch walks a copy of that id's list and runs the callback for each listener on the
 * calling thread. The listener lists belong to each instance, while the logger field is static and
 * shared by all instances.
 */
package com.nordaren.core.event;

import android.util.Log;
import android.util.SparseArray;

import com.nordaren.core.config.AppConfig;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmInviteUpgradeAck;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.sys.SysConfigCache;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.text.PrefixUtils;
import com.nordaren.util.CrashInfoProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one list of listener objects per event id; a listener's type is known only from the id it
 * was stored under, so a register method and the dispatch branch for the same event must use the
 * same constant.
 */
public class XmSysEventDistributor implements IXmSysEventDistributor {

    /**
     * The ids fall into two ranges, 999 to 1015 and 20013 to 20020; only the native crash and
     * debug ids are public, and the rest are used only inside this class.
     */
    public static final int ID_NativeCrashEvent = 999;
    public static final int ID_DebugEvent = 1000;
    private static final int ID_MgrDisconnectEvent = 1001;
    private static final int ID_CameraOnlineEvent = 1002;
    private static final int ID_CameraOfflineEvent = 1003;
    private static final int ID_CameraAlarmEvent = 1004;
    private static final int ID_CameraAlarmDownPosEvent = 1005;
    private static final int ID_CameraAlarmDownSucEvent = 1006;
    private static final int ID_CameraAlarmDownFaiEvent = 1007;
    private static final int ID_CameraInviteEvent = 1008;
    private static final int ID_CameraInviteingAckEvent = 1009;
    private static final int ID_VedioRealPlayDisconnectEvent = 1010;
    private static final int ID_VedioPlaybackCompleteEvent = 1011;
    private static final int ID_VedioRealLanSwitchEvent = 1012;

    private static final int ID_PTZUnionNoNextPoint = 1013;
    private static final int ID_PTZUnionPicInputOver = 1014;
    private static final int ID_PTZUnionFinished = 1015;

    /**
     * Account and device-list events use a separate numbering from the 1000-range camera and
     * playback events; each value must differ from all the others, since they are all keys in the
     * same SparseArray.
     */
    private static final int ID_CameraRenameEvent = 20013;
    private static final int ID_CameraDeleteEvent = 20014;
    private static final int ID_CameraAddEvent = 20015;
    private static final int ID_InitedEvent = 20016;
    private static final int ID_LoginEvent = 20017;
    private static final int ID_LogoutEvent = 20018;
    private static final int ID_ModifyedPsWEvent = 20019;
    private static final int ID_AccountRegisteredEvent = 20020;


    /**
     * Static, so the logger passed to the most recent constructor call replaces the one given to
     * any earlier instance; both static log helpers read it and do nothing while it is null.
     */
    private static IXmLogger mLogger;

    /**
     * Maps an event id to its listeners in registration order; a list is created on the first
     * registration for an id and stays in the map even after it empties. The lists hold strong
     * references, so a listener stays reachable until it is unregistered.
     */
    private SparseArray<List<Object>> mStrongRecievers = new SparseArray<>();

    /**
     * The parameter shadows the static field, hence the class-qualified assignment.
     */
    public XmSysEventDistributor(IXmLogger mLogger) {
        XmSysEventDistributor.mLogger = mLogger;
    }

    private static void onNativeCrash() {
        if (mLogger != null) {
            mLogger.log("------onNativeCrash-------");
        }
    }

    private static void onNativeDebugMsg(String msg) {
        if (mLogger != null) {
            mLogger.log(msg);
        }
    }

    /**
     * Every register and unregister method here forwards to addReceiver or removeReceiver with the
     * id for its listener type, so the boolean returned is false only for a null listener.
     */
    @Override
    public boolean registerOnNativeCrashListener(XmSysEvent.onXmNativeCrashCallback listener) {
        return addReceiver(ID_NativeCrashEvent, listener);
    }

    @Override
    public boolean unregisteOnNativeCrashListener(XmSysEvent.onXmNativeCrashCallback listener) {
        return removeReceiver(ID_NativeCrashEvent, listener);
    }

    @Override
    public boolean registerOnPswModifyListener(XmSysEvent.OnXmPswModifyedListener listener) {
        return addReceiver(ID_ModifyedPsWEvent, listener);
    }

    @Override
    public boolean unregisterOnPswModifyListener(XmSysEvent.OnXmPswModifyedListener listener) {
        return removeReceiver(ID_ModifyedPsWEvent, listener);
    }

    @Override
    public boolean registerOnAccountRegisteredListener(XmSysEvent.OnXmAccountRegisteredListener listener) {
        return addReceiver(ID_AccountRegisteredEvent, listener);
    }

    @Override
    public boolean unregisterOnAccountRegisteredListener(XmSysEvent.OnXmAccountRegisteredListener listener) {
        return removeReceiver(ID_AccountRegisteredEvent, listener);
    }

    @Override
    public boolean registerOnLoginedListener(XmSysEvent.OnXmLoginListener listener) {
        return addReceiver(ID_LoginEvent, listener);
    }

    @Override
    public boolean unregisterOnLoginedListener(XmSysEvent.OnXmLoginListener listener) {
        return removeReceiver(ID_LoginEvent, listener);
    }

    @Override
    public boolean registerOnLogoutedListener(XmSysEvent.OnXmLogoutListener listener) {
        return addReceiver(ID_LogoutEvent, listener);
    }

    @Override
    public boolean unregisterOnLogoutedListener(XmSysEvent.OnXmLogoutListener listener) {
        return removeReceiver(ID_LogoutEvent, listener);
    }

    @Override
    public boolean registerOnInitedListener(XmSysEvent.OnXmInitListener listener) {
        return addReceiver(ID_InitedEvent, listener);
    }

    @Override
    public boolean unregisterOnInitedListener(XmSysEvent.OnXmInitListener listener) {
        return removeReceiver(ID_InitedEvent, listener);
    }

    @Override
    public boolean registerOnDevDeleteListener(XmSysEvent.OnXmDevDeleteListener listener) {
        return addReceiver(ID_CameraDeleteEvent, listener);
    }

    @Override
    public boolean unregisterOnDevDeleteListener(XmSysEvent.OnXmDevDeleteListener listener) {
        return removeReceiver(ID_CameraDeleteEvent, listener);
    }

    @Override
    public boolean registerOnDevRenameListener(XmSysEvent.OnXmDevRenameListener listener) {
        return addReceiver(ID_CameraRenameEvent, listener);
    }

    @Override
    public boolean unregisterOnDevRenameListener(XmSysEvent.OnXmDevRenameListener listener) {
        return removeReceiver(ID_CameraRenameEvent, listener);
    }

    @Override
    public boolean registerOnDevAddListener(XmSysEvent.OnXmDevAddListener listener) {
        return addReceiver(ID_CameraAddEvent, listener);
    }

    @Override
    public boolean unregisterOnDevAddListener(XmSysEvent.OnXmDevAddListener listener) {
        return removeReceiver(ID_CameraAddEvent, listener);
    }

    @Override
    public boolean registerOnRealPlayWanToLanListener(XmSysEvent.OnXmRealplayWanToLan listener) {
        return addReceiver(ID_VedioRealLanSwitchEvent, listener);
    }

    @Override
    public boolean unregisterRealPlayWanToLanListener(XmSysEvent.OnXmRealplayWanToLan listener) {
        return removeReceiver(ID_VedioRealLanSwitchEvent, listener);
    }

    @Override
    public boolean registerOnPlaybackCompleteListener(XmSysEvent.OnXmPlaybackComplete listener) {
        return addReceiver(ID_VedioPlaybackCompleteEvent, listener);
    }

    @Override
    public boolean unregisterOnPlaybackCompleteListener(XmSysEvent.OnXmPlaybackComplete listener) {
        return removeReceiver(ID_VedioPlaybackCompleteEvent, listener);
    }

    @Override
    public boolean registerOnPlayDisconnectListener(XmSysEvent.OnXmPlayDisconnectListener listener) {
        return addReceiver(ID_VedioRealPlayDisconnectEvent, listener);
    }

    @Override
    public boolean unregisterOnPlayDisconnectListener(XmSysEvent.OnXmPlayDisconnectListener listener) {
        return removeReceiver(ID_VedioRealPlayDisconnectEvent, listener);
    }

    @Override
    public boolean registerOnInviteUpAckListener(XmSysEvent.OnXmInviteUpAckListener listener) {
        return addReceiver(ID_CameraInviteingAckEvent, listener);
    }

    @Override
    public boolean unregisterOnInviteUpAckListener(XmSysEvent.OnXmInviteUpAckListener listener) {
        return removeReceiver(ID_CameraInviteingAckEvent, listener);
    }

    @Override
    public boolean registerOnInviteListener(XmSysEvent.OnXmInviteListener listener) {
        return addReceiver(ID_CameraInviteEvent, listener);
    }

    @Override
    public boolean unregisterOnInviteListener(XmSysEvent.OnXmInviteListener listener) {
        return removeReceiver(ID_CameraInviteEvent, listener);
    }


    @Override
    public boolean registerOnAlarmDownListener(XmSysEvent.OnXmAlarmDownAckListener listener) {
        return addReceiver(ID_CameraAlarmDownPosEvent, listener);
    }

    @Override
    public boolean unregisterOnAlarmDownListener(XmSysEvent.OnXmAlarmDownAckListener listener) {
        return removeReceiver(ID_CameraAlarmDownPosEvent, listener);
    }

    @Override
    public boolean registerOnAlarmListener(XmSysEvent.OnXmDevAlarmListener listener) {
        return addReceiver(ID_CameraAlarmEvent, listener);
    }

    @Override
    public boolean unregisterOnAlarmListener(XmSysEvent.OnXmDevAlarmListener listener) {
        return removeReceiver(ID_CameraAlarmEvent, listener);
    }

    /**
     * One listener serves both online and offline events, so it is added under both ids. The &&
     * short-circuits: for a null listener the first call returns false and the second is skipped,
     * which changes nothing here because the second call would also return false.
     */
    @Override
    public boolean registerOnDevOnlineStateListener(XmSysEvent.OnXmDevOnlineStateChangeListener listener) {
        return addReceiver(ID_CameraOnlineEvent, listener) && addReceiver(ID_CameraOfflineEvent, listener);
    }

    /**
     * Removes the listener from both ids; as with registration, the result is false only when the
     * listener is null.
     */
    @Override
    public boolean unregisterOnDevOnlineStateListener(XmSysEvent.OnXmDevOnlineStateChangeListener listener) {
        return removeReceiver(ID_CameraOnlineEvent, listener) && removeReceiver(ID_CameraOfflineEvent, listener);
    }

    @Override
    public boolean registerOnDebugListener(XmSysEvent.OnXmDebugListener listener) {
        return addReceiver(ID_DebugEvent, listener);
    }

    @Override
    public boolean unregisterOnDebugListener(XmSysEvent.OnXmDebugListener listener) {
        return removeReceiver(ID_DebugEvent, listener);
    }


    @Override
    public boolean registerOnMgrDisconnectListener(XmSysEvent.OnXmMgrDisconnectListener listener) {
        return addReceiver(ID_MgrDisconnectEvent, listener);
    }

    @Override
    public boolean unregisterOnMgrDisconnectListener(XmSysEvent.OnXmMgrDisconnectListener listener) {
        return removeReceiver(ID_MgrDisconnectEvent, listener);
    }

    //In called thread , dispatch event without thread switch.
    public void notifyDebug(final String msg) {
        // Wraps the text in the payload type that the debug branch of onEventRecieve casts to, so
        // the id and the payload class must be changed together.
        EventInfo eventInfo = new EventInfo();
        eventInfo.eventId = ID_DebugEvent;
        XmSysEvent.XmSysDebugEventInfo info = new XmSysEvent.XmSysDebugEventInfo();
        info.msg = msg;
        eventInfo.eventData = info;
        onEventRecieve(eventInfo);
    }

    /**
     * Chooses a branch by comparing eventId with each constant in turn; an id with no branch is
     * dropped without error. Each branch's callback reads the same info object, so the payload is
     * cast once per listener, and a payload of the wrong type throws ClassCastException inside
     * dispatch, where it is caught and printed, and that listener is skipped.
     */
    private void onEventRecieve(final EventInfo info) {
        if (info.eventId == ID_DebugEvent) {
            dispatch(ID_DebugEvent, XmSysEvent.OnXmDebugListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmDebugListener) object).onRecieve((XmSysEvent.XmSysDebugEventInfo) info.eventData);
                }
            });
        } else if (info.eventId == ID_MgrDisconnectEvent) {
            dispatch(ID_MgrDisconnectEvent, XmSysEvent.OnXmMgrDisconnectListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmMgrDisconnectListener) object).onDisConnect();
                }
            });
        } else if (info.eventId == ID_CameraOnlineEvent) {
            // The payload must be an Integer; for example eventData 7 reaches each listener as
            // onDevOnlineChange(7, true) here and as onDevOnlineChange(7, false) in the offline
            // branch below, since both ids hold the same listeners.
            dispatch(ID_CameraOnlineEvent, XmSysEvent.OnXmDevOnlineStateChangeListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmDevOnlineStateChangeListener) object).onDevOnlineChange((Integer) info.eventData, true);
                }
            });

        } else if (info.eventId == ID_CameraOfflineEvent) {
            dispatch(ID_CameraOfflineEvent, XmSysEvent.OnXmDevOnlineStateChangeListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmDevOnlineStateChangeListener) object).onDevOnlineChange((Integer) info.eventData, false);
                }
            });
        } else if (info.eventId == ID_CameraAlarmEvent) {
            // The XmAlarm payload goes to listeners unchanged, and every listener receives the
            // same object.
            dispatch(ID_CameraAlarmEvent, XmSysEvent.OnXmDevAlarmListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    XmAlarm alarm = (XmAlarm) info.eventData;
                    ((XmSysEvent.OnXmDevAlarmListener) object).onAlarm(alarm);
                }
            });
        } else if (info.eventId == ID_CameraAlarmDownPosEvent) {
            dispatch(ID_CameraAlarmDownPosEvent, XmSysEvent.OnXmAlarmDownAckListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmAlarmDownAckListener) object).onPos((Integer) info.eventData);
                }
            });
        } else if (info.eventId == ID_CameraAlarmDownSucEvent) {
            // The success and failure events are delivered to the list stored under the position
            // id, because registerOnAlarmDownListener stores these listeners only under
            // ID_CameraAlarmDownPosEvent; the branch chosen decides whether onPos, onSuc or onFai
            // is called.
            dispatch(ID_CameraAlarmDownPosEvent, XmSysEvent.OnXmAlarmDownAckListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmAlarmDownAckListener) object).onSuc();
                }
            });
        } else if (info.eventId == ID_CameraAlarmDownFaiEvent) {
            // Same list as the success branch; the failure callback takes no argument, so
            // eventData is not read here.
            dispatch(ID_CameraAlarmDownPosEvent, XmSysEvent.OnXmAlarmDownAckListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmAlarmDownAckListener) object).onFai();
                }
            });
        } else if (info.eventId == ID_CameraInviteEvent) {
            dispatch(ID_CameraInviteEvent, XmSysEvent.OnXmInviteListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    XmInvite invite = (XmInvite) info.eventData;
                    ((XmSysEvent.OnXmInviteListener) object).onInvite(invite);
                }
            });
        } else if (info.eventId == ID_CameraInviteingAckEvent) {
            // One event id carries three outcomes, and the ack's command field decides which
            // callback runs; an ack whose command matches none of the three constants is passed
            // over for that listener without any call.
            dispatch(ID_CameraInviteingAckEvent, XmSysEvent.OnXmInviteUpAckListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    XmInviteUpgradeAck ack = (XmInviteUpgradeAck) info.eventData;
                    XmSysEvent.OnXmInviteUpAckListener sendBack = ((XmSysEvent.OnXmInviteUpAckListener) object);
                    if (ack.getmCmd() == XmInviteUpgradeAck.ACK_POS_CMD) {
                        //发送下载百分比进行回调
                        sendBack.onPos(ack.getmCameraId(), ack.getmDownpos());
                    } else if (ack.getmCmd() == XmInviteUpgradeAck.ACK_FAI_CMD) {
                        sendBack.onFai(ack.getmCameraId(), ack.getmErrcode());
                    } else if (ack.getmCmd() == XmInviteUpgradeAck.ACK_SUC_CMD) {
                        sendBack.onSuc(ack.getmCameraId());
                    }
                }
            });
        } else if (info.eventId == ID_VedioRealPlayDisconnectEvent) {
            dispatch(ID_VedioRealPlayDisconnectEvent, XmSysEvent.OnXmPlayDisconnectListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmPlayDisconnectListener) object).onDisconnect();
                }
            });
        } else if (info.eventId == ID_VedioPlaybackCompleteEvent) {
            dispatch(ID_VedioPlaybackCompleteEvent, XmSysEvent.OnXmPlaybackComplete.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    XmRemotePlayOver over = (XmRemotePlayOver) info.eventData;
                    ((XmSysEvent.OnXmPlaybackComplete) object).onPlaybackOver(over);
                }
            });
        } else if (info.eventId == ID_VedioRealLanSwitchEvent) {
            dispatch(ID_VedioRealLanSwitchEvent, XmSysEvent.OnXmRealplayWanToLan.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmRealplayWanToLan) object).onChange();
                }
            });
        } else if (info.eventId == ID_CameraAddEvent) {
            // The same XmDevice object is handed to every listener, and its device type is
            // recomputed from its parameter field through SysConfigCache before each call.
            // Listeners therefore see the cached type rather than whatever the sender set, while
            // changes a listener makes to other fields are visible to the listeners after it.
            dispatch(ID_CameraAddEvent, XmSysEvent.OnXmDevAddListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    XmDevice dev = (XmDevice) info.eventData;
                    dev.setmDevType(SysConfigCache.getDevType(AppConfig.appContext, dev.getmDevPara()));
                    ((XmSysEvent.OnXmDevAddListener) object).onAdd(dev);
                }
            });
        } else if (info.eventId == ID_CameraRenameEvent) {
            dispatch(ID_CameraRenameEvent, XmSysEvent.OnXmDevRenameListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    XmRenameDev renamed = (XmRenameDev) info.eventData;
                    ((XmSysEvent.OnXmDevRenameListener) object).onRename(renamed);
                }
            });
        } else if (info.eventId == ID_CameraDeleteEvent) {
            // Device deletion carries only an Integer payload, the same shape as the online and
            // offline events.
            dispatch(ID_CameraDeleteEvent, XmSysEvent.OnXmDevDeleteListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmDevDeleteListener) object).onDelete((Integer) info.eventData);
                }
            });
        } else if (info.eventId == ID_InitedEvent) {
            dispatch(ID_InitedEvent, XmSysEvent.OnXmInitListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmInitListener) object).onInited();
                }
            });
        } else if (info.eventId == ID_LoginEvent) {
            // Login and logout pass the account string twice, first with PrefixUtils.stripPrefix
            // applied and then as received, while the password and registration branches below
            // pass only the stripped form.
            dispatch(ID_LoginEvent, XmSysEvent.OnXmLoginListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmLoginListener) object).onLogined(PrefixUtils.stripPrefix((String) info.eventData), (String) info.eventData);
                }
            });
        } else if (info.eventId == ID_LogoutEvent) {
            dispatch(ID_LogoutEvent, XmSysEvent.OnXmLogoutListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmLogoutListener) object).onLogouted(PrefixUtils.stripPrefix((String) info.eventData), (String) info.eventData);
                }
            });
        } else if (info.eventId == ID_ModifyedPsWEvent) {
            dispatch(ID_ModifyedPsWEvent, XmSysEvent.OnXmPswModifyedListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmPswModifyedListener) object).onPswModified(PrefixUtils.stripPrefix((String) info.eventData));
                }
            });
        } else if (info.eventId == ID_AccountRegisteredEvent) {
            dispatch(ID_AccountRegisteredEvent, XmSysEvent.OnXmAccountRegisteredListener.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.OnXmAccountRegisteredListener) object).onAccountRegistered(PrefixUtils.stripPrefix((String) info.eventData));
                }
            });
        } else if (info.eventId == ID_NativeCrashEvent) {
            Log.e("dis", "---------------Distribu");
            // Crash details are fetched from CrashInfoProvider inside the callback, so they are
            // read again for each listener rather than once per event. The Log.e line above
            // reaches logcat for every crash event, even when no listener is registered.
            dispatch(ID_NativeCrashEvent, XmSysEvent.onXmNativeCrashCallback.class, new EventCallback() {
                @Override
                public void invoke(Object object) {
                    ((XmSysEvent.onXmNativeCrashCallback) object).onCrashed(CrashInfoProvider.getCrashInfo());
                }
            });
        }
    }

    /**
     * Removes the listener by reference identity, not equals, from the list for that id. Returns
     * false only for a null listener; an id with no list, or a listener that was never added,
     * still yields true, so the result does not tell whether anything was removed.
     */
    private boolean removeReceiver(int id, Object object) {
        if (object == null) return false;
        List<Object> objects = mStrongRecievers.get(id);
        if (objects == null) return true;
        int count = objects.size();
        for (int i = 0; i < count; i++) {
            if (objects.get(i) == object) {
                objects.remove(i);
                // After a removal the later items shift left by one, so the index steps back to
                // recheck the same slot and the bound shrinks; every copy of the listener goes,
                // e.g. list [A, B, A] with A removed leaves [B].
                i--;
                count--;
            }
        }
        return true;
    }

    /**
     * Adds the listener by reference identity: registering the same object twice leaves one entry
     * and still returns true, while a null listener returns false and is not stored. Two distinct
     * objects that are equal by equals are both kept.
     */
    private boolean addReceiver(int id, Object object) {

        if (object == null) return false;
        List<Object> objects = mStrongRecievers.get(id);
        // The first registration for an id creates its list and stores it in the SparseArray;
        // later registrations append to that same list.
        if (objects == null) {
            objects = new ArrayList<>();
            objects.add(object);
            mStrongRecievers.put(id, objects);
        } else {
            int count = objects.size();
            for (int i = 0; i < count; i++) {
                if (objects.get(i) == object) {
                    return true;
                }
            }
            objects.add(object);
        }
        return true;

    }

    private interface EventCallback {
        void invoke(Object object);
    }

    /**
     * The per-listener try/catch keeps one throwing listener from stopping the rest: with
     * listeners [A, B, C] and B throwing, A and C are still called in that order. An id with no
     * list returns at once, and an id whose list was emptied by unregistering walks an empty copy.
     */
    private void dispatch(int id, Class<?> cls, EventCallback callback) {
        List<Object> objects = mStrongRecievers.get(id);
        if (objects == null) return;
        // A copy is walked, so listeners added or removed during dispatch change only later rounds.
        objects = new ArrayList<>(objects);
        int count = objects.size();
        for (int i = 0; i < count; i++) {
            try {
                callback.invoke(objects.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain holder for one event: eventId selects the branch in onEventRecieve and eventData is
     * the untyped payload that branch casts, for example an Integer for device delete or online
     * events, an XmAlarm for alarms, or a String for login.
     */
    public static class EventInfo {
        public int eventId;
        public Object eventData;
    }
}
