/*
 * Routes one camera's settings reads and writes to native calls on xmSysApi and reports each
 * result through a listener. A public method first runs its guards, such as feature flag,
 * permission, pending task and cache, and then submits a Runnable. The Runnable makes the native
 * call and reads failure details from xmSystem.xmGetErrInfo. On success it updates the matching
 * cache field, and it then clears its task field. The boolean return value only says whether the
 * request was answered from cache or accepted; the real outcome always comes later through the
 * listener. The reset methods set cache fields back to null so the next get goes to the device
 * again.
 */
package com.nordaren.core.sys;

import android.support.annotation.NonNull;
import android.text.format.Time;
import android.util.Log;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmInfoCacheState;
import com.nordaren.core.model.XmInstallState;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVolumeSwitchListener;
import com.nordaren.util.StorageUtils;
import com.nordaren.util.log.Logger;
import com.nordaren.util.task.RequestTask;
import com.nordaren.util.task.RequestTask.ChainedFutureTask;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-device settings requests addressed by cameraId. Each operation runs through RequestTask and
 * has its own task field. A second call while that task is pending gets error 500001 and false,
 * except volume levels, which are chained. Get results are cached until reset, and setters patch
 * the cache on success.
 */
public class XmInfoManager extends IdentifiedSysBase implements IXmInfoManager {

    /**声音提示开关缓存*/
    private HashMap<XmVolume.TipVolumeType,Boolean> volumeSwitches=null;

    /**音量缓存*/
    private HashMap<XmVolume.VolumeValueType,Integer> volumeValues=null;

    /**设备安装方式*/
    private Integer installState=null;

    /**wifi缓存*/
    private XmWifi wifiInfo =null;

    /**语言*/
    private XmLanguage language=null;

    /**时区*/
    private XmTimezone timezone=null;

    /**tf卡列表*/
    private List<XmTFCard> tfCardList=null;

    /**亮度*/
    private XmLedBright ledBright =null;

    /**报警开关*/
    private Boolean alarmSwitch=null;

    /**报警参数*/
    private XmMotionParam motionParam=null;

    /** 各个请求任务*/
    private ChainedFutureTask volumeGetTask=null;
    private ChainedFutureTask volumeSetTask=null;
    private ChainedFutureTask calibrateTask = null;
    /**
     * Holds the latest task of the volume-level chain. VolumeValueSetter never sets it back to
     * null, so only its isDone state frees it for a new submit.
     */
    private ChainedFutureTask volumeValueTask=null;
    private ChainedFutureTask wifiTask=null;
    private ChainedFutureTask tfCardTask=null;
    private ChainedFutureTask timezoneGetTask=null;
    private ChainedFutureTask timezoneSetTask=null;
    private ChainedFutureTask languageGetTask=null;
    private ChainedFutureTask languageSetTask=null;
    private ChainedFutureTask installStateGetTask=null;
    private ChainedFutureTask installStateSetTask=null;
    private ChainedFutureTask motionParamsGetTask=null;
    private ChainedFutureTask motionParamsSetTask=null;
    private ChainedFutureTask modifyNameTask=null;
    private ChainedFutureTask brightnessGetTask=null;
    private ChainedFutureTask brightnessSetTask=null;
    private ChainedFutureTask brightnessModeSetTask=null;
    private ChainedFutureTask upgradeStartTask=null;
    private ChainedFutureTask upgradeStopTask=null;
    private ChainedFutureTask alarmPicDownloadTask=null;
    private ChainedFutureTask alarmSwitchGetTask=null;
    private ChainedFutureTask alarmSwitchSetTask=null;

    /**
     * Hands cameraId to IdentifiedSysBase; every native call and permission check below passes it
     * as the device id.
     */
    public XmInfoManager(int cameraId) {
        super(cameraId);
    }

    /**
     * Nulls every cache, motionParam included, so each following get asks the device. Pending
     * tasks are left alone, so a get still running will refill its cache when it finishes.
     */
    @Override
    public void xmResetCacheStates() {
        volumeSwitches=null;
        volumeValues=null;
        installState=null;
        wifiInfo =null;
        language=null;
        timezone=null;
        tfCardList=null;
        ledBright =null;
        alarmSwitch=null;
        motionParam=null;
    }

    /**
     * Clears just one cache. A null argument throws NullPointerException at the switch, and an
     * enum value without a case below changes nothing.
     */
    @Override
    public void xmResetCacheState(XmInfoCacheState xmInfoCacheState){
        switch (xmInfoCacheState){
            case VolumSwitchs:
                volumeSwitches=null;
                break;
            case VolumValues:
                volumeValues=null;
                break;
            case InstallState:
                installState=null;
                break;
            case WifiInfo:
                wifiInfo=null;
                break;
            case Language:
                language=null;
                break;
            case Timezone:
                timezone=null;
                break;
            case TfCardInfo:
                tfCardList=null;
                break;
            case LedBright:
                ledBright =null;
                break;
            case AlarmSwitch:
                alarmSwitch=null;
                break;
        }
    }

    /**
     * Here the pending-task guard runs before the cache check, so a call made while a fetch is
     * running is rejected even if the caches are filled.
     */
    @Override
    public boolean xmGetVolumeState(@NonNull final OnXmVolumeSwitchListener listener) {
        if(volumeGetTask!=null&&!volumeGetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetVolume,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }
        // The cache is used only when both maps are present, because the listener receives both
        // from the one XmVolume the device returns.
        if(volumeSwitches!=null&&volumeValues!=null){
            listener.onSuc(volumeSwitches,volumeValues);
            return true;
        }
        volumeGetTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                // A null result means the native call failed; the error details are then read from
                // xmSystem.xmGetErrInfo, the pattern every task below follows.
                XmVolume xmVolume = xmSysApi.native_xmGetVolume(cameraId);
                if(xmVolume ==null){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    // Each switch is one bit of getValues(), and it is true when its mType bit is
                    // set. Example with assumed numbers: mType 0x4 and getValues() 0x6 give
                    // 0x4&0x6=4, which is above 0, so true; with getValues() 0x3 the result is 0,
                    // so false. A new map replaces the old cache rather than patching it.
                    volumeSwitches=new HashMap<XmVolume.TipVolumeType, Boolean>();
                    volumeSwitches.put(XmVolume.TipVolumeType.StreamType,((XmVolume.TipVolumeType.StreamType.mType&xmVolume.getValues())>0));
                    volumeSwitches.put(XmVolume.TipVolumeType.Welcome,((XmVolume.TipVolumeType.Welcome.mType&xmVolume.getValues())>0));
                    volumeSwitches.put(XmVolume.TipVolumeType.NetConnect,((XmVolume.TipVolumeType.NetConnect.mType&xmVolume.getValues())>0));
                    volumeSwitches.put(XmVolume.TipVolumeType.DingDong,((XmVolume.TipVolumeType.DingDong.mType&xmVolume.getValues())>0));
                    volumeSwitches.put(XmVolume.TipVolumeType.SsidInput,((XmVolume.TipVolumeType.SsidInput.mType&xmVolume.getValues())>0));
                    volumeSwitches.put(XmVolume.TipVolumeType.PswErr,((XmVolume.TipVolumeType.PswErr.mType&xmVolume.getValues())>0));
                    volumeSwitches.put(XmVolume.TipVolumeType.UpgradeStart,((XmVolume.TipVolumeType.UpgradeStart.mType&xmVolume.getValues())>0));
                    volumeSwitches.put(XmVolume.TipVolumeType.NetConnectErr,((XmVolume.TipVolumeType.NetConnectErr.mType&xmVolume.getValues())>0));
                    volumeSwitches.put(XmVolume.TipVolumeType.UpgradeSuc,((XmVolume.TipVolumeType.UpgradeSuc.mType&xmVolume.getValues())>0));
                    volumeSwitches.put(XmVolume.TipVolumeType.DhcpErr,((XmVolume.TipVolumeType.DhcpErr.mType&xmVolume.getValues())>0));
                    volumeSwitches.put(XmVolume.TipVolumeType.BreathLightState,((XmVolume.TipVolumeType.BreathLightState.mType&xmVolume.getValues())>0));

                    // getVolume() packs both levels: the low byte is the tip volume and the bits
                    // from 8 up are the intercom volume. Example: 0x0A32 gives tip 0x32=50 and
                    // intercom 0x0A=10, the same layout VolumeValueSetter writes.
                    volumeValues=new HashMap<XmVolume.VolumeValueType, Integer>();
                    volumeValues.put(XmVolume.VolumeValueType.TipVolume,xmVolume.getVolume()&0xff);
                    volumeValues.put(XmVolume.VolumeValueType.IntercomVolume,xmVolume.getVolume()>>8);
                    Log.e("VolumeGet","  volum "+xmVolume.getVolume()+" intercom "+volumeValues.get(XmVolume.VolumeValueType.IntercomVolume)+" tip "+volumeValues.get(XmVolume.VolumeValueType.TipVolume));
                    listener.onSuc(volumeSwitches,volumeValues);
                }
                // Runs on both the error and success paths so the next call is not blocked by a
                // finished task.
                volumeGetTask=null;
            }
        });

        // true means accepted, not succeeded; errors from the device arrive only through the
        // listener.
        return true;
    }

    /**
     * Uses only volumeSwitches as its cache, while xmGetVolumeState needs both maps. On a miss it
     * runs a full volume fetch and picks out the BreathLightState entry. It therefore returns
     * false with a task-running error when a volume get is already pending.
     */
    @Override
    public boolean xmGetBreathLightState(final OnXmListener<Boolean> listener) {
        if(volumeSwitches!=null){
            listener.onSuc(volumeSwitches.get(XmVolume.TipVolumeType.BreathLightState));
            return true;
        }
        else{
            return xmGetVolumeState(new OnXmVolumeSwitchListener() {

                @Override
                public void onErr(XmErrInfo xmErrInfo) {
                    listener.onErr(xmErrInfo);
                }

                @Override
                public void onSuc(HashMap<XmVolume.TipVolumeType, Boolean> switches, HashMap<XmVolume.VolumeValueType, Integer> values) {
                    listener.onSuc(switches.get(XmVolume.TipVolumeType.BreathLightState));
                }
            });
        }
    }

    /**
     * The breath-light state is one more bit in the volume switch mask, so it goes through the
     * same path and Set_VolumeSwitch permission as the sound switches.
     */
    @Override
    public boolean xmSetBreathLightState(OnXmSimpleListener listener, boolean state) {
        HashMap<XmVolume.TipVolumeType, Boolean> switches=new HashMap<XmVolume.TipVolumeType, Boolean>();
        switches.put(XmVolume.TipVolumeType.BreathLightState,state);
        return xmSetVolumeSwitch(listener,switches);
    }

    /**
     * Builds a one-entry map, so only this switch's bit is placed in the options mask.
     */
    @Override
    public boolean xmSetVolumeSwitch(OnXmSimpleListener listener, XmVolume.TipVolumeType type, boolean state) {
        HashMap<XmVolume.TipVolumeType, Boolean> switches=new HashMap<XmVolume.TipVolumeType, Boolean>();
        switches.put(type,state);
        return xmSetVolumeSwitch(listener,switches);
    }

    /**
     * Permission is checked before the pending-task guard, so a denied call never occupies
     * volumeSetTask. The map is read inside the task, not at call time.
     */
    @Override
    public boolean xmSetVolumeSwitch(@NonNull final OnXmSimpleListener listener, @NonNull final HashMap<XmVolume.TipVolumeType, Boolean> switches) {
        if(!xmSystem.xmCheckPermisson(XmPermissonAction.Set_VolumeSwitch,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SetVolume,XmErrInfo.ERR_NO_PERMISSION_DENIED,""));
            return false;
        }
        if(volumeSetTask!=null&&!volumeSetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SetVolume,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }
        volumeSetTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                // options marks which switches the device should change, and values carries their
                // new states; a type missing from the map is in neither. Example with assumed
                // mTypes 0x2 and 0x8: {Welcome=true, DingDong=false} gives options 0xA and values
                // 0x2. Because values starts at 0, a false entry leaves its bit clear.
                int options=0;
                int values=0;
                for(Map.Entry<XmVolume.TipVolumeType,Boolean> item:switches.entrySet()){
                    int mType=item.getKey().mType;
                    options|=mType;
                    if(item.getValue()){
                        values|=mType;
                    }
                    else{
                        values&=(~mType);
                    }
                }
                XmVolume xmVolume=new XmVolume();
                xmVolume.setOptions(options);
                // Control and volume stay 0 here; volume levels are sent only by
                // VolumeValueSetter, with values left at 0.
                xmVolume.setControl(0);
                xmVolume.setVolume(0);
                xmVolume.setValues(values);

                if(!xmSysApi.native_xmSetVolume(cameraId,xmVolume)){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    // On success the cached map is patched entry by entry. If nothing is cached
                    // yet it stays null, and the next get reads the full state from the device.
                    if(volumeSwitches!=null){
                        for(Map.Entry<XmVolume.TipVolumeType,Boolean> item:switches.entrySet()){
                            volumeSwitches.put(item.getKey(),item.getValue());
                        }
                    }
                    listener.onSuc();
                }
                volumeSetTask=null;
            }
        });
        return true;
    }

    /**
     * No permission or cache applies here; the only guard is a pending calibration. The second
     * argument to native_ipc_calibrate is 0 on every call.
     */
    @Override
    public boolean xmIpcCalibrate(@NonNull final OnXmSimpleListener listener) {
        if(this.calibrateTask != null && !this.calibrateTask.isDone()) {
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Calibrate, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            return false;
        } else {
            this.calibrateTask = RequestTask.submit(new Runnable() {
                public void run() {
                    boolean rt = xmSysApi.native_ipc_calibrate(cameraId, 0);
                    if(!rt) {
                        listener.onErr(xmSystem.xmGetErrInfo());
                    } else {
                        listener.onSuc();
                    }

                    calibrateTask = null;
                }
            });
            return true;
        }
    }

    /**
     * After the permission check, a call made while a level change is pending is chained onto that
     * task instead of being rejected. This method never reports task-already-running.
     */
    @Override
    public boolean xmSetVolumeValue(@NonNull final OnXmSimpleListener listener, @NonNull XmVolume.VolumeValueType type, int value) {
        if(!xmSystem.xmCheckPermisson(XmPermissonAction.Set_VolumeValue,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SetVolume,XmErrInfo.ERR_NO_PERMISSION_DENIED,""));
            return false;
        }

        VolumeValueSetter setter=new VolumeValueSetter(listener,type,value);
        if(volumeValueTask!=null&&!volumeValueTask.isDone()){
            // The field takes whatever chain returns. When that is null, control falls through to
            // the submit below, so the setter still runs as a fresh task.
            volumeValueTask=volumeValueTask.chain(setter);
            if(volumeValueTask!=null){
                return true;
            }
        }

        // Reached when no task is pending or chaining returned null.
        volumeValueTask=RequestTask.submit(setter);

        return true;
    }

    /**
     * The cache is checked before the pending-task guard, so a cached result is answered even
     * while another fetch runs. Nothing in this class writes wifiInfo except this fetch and the
     * resets.
     */
    @Override
    public boolean xmGetWifi(@NonNull final OnXmListener<XmWifi> listener) {
        if(wifiInfo!=null){
            listener.onSuc(wifiInfo);
            return true;
        }

        if(wifiTask!=null&&!wifiTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetWifi,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }

        wifiTask= RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                XmWifi xmWifi=xmSysApi.native_xmGetWifi(cameraId);
                if(xmWifi==null){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    wifiInfo=xmWifi;
                    listener.onSuc(xmWifi);
                }
                wifiTask=null;
            }
        });
        return true;
    }

    /**
     * Same cache-first order as xmGetWifi. Any non-null list is cached as it is, so an empty list
     * counts as an answer and is not fetched again until a reset.
     */
    @Override
    public boolean xmGetTFCard(@NonNull final OnXmListener<List<XmTFCard>> listener) {
        if(tfCardList!=null){
            listener.onSuc(tfCardList);
            return true;
        }
        if(tfCardTask!=null&&!tfCardTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetTFCard,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }
        tfCardTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                List<XmTFCard> ls=xmSysApi.native_xmGetTFCardInfo(cameraId);
                if(ls==null){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    tfCardList=ls;
                    listener.onSuc(ls);
                }
                tfCardTask=null;
            }
        });
        return true;
    }

    /**
     * Cache-first like xmGetWifi; reads need no permission.
     */
    @Override
    public boolean xmGetTimezoneType(@NonNull final OnXmListener<XmTimezone> listener) {
        if(timezone!=null){
            listener.onSuc(timezone);
            return true;
        }
        if(timezoneGetTask!=null&&!timezoneGetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetTimezone,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }
        timezoneGetTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                XmTimezone xmTimezone= xmSysApi.native_xmGetZonetype(cameraId);
                if(xmTimezone==null){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    timezone=xmTimezone;
                    listener.onSuc(xmTimezone);
                }
                timezoneGetTask=null;
            }
        });

        return true;
    }

    /**
     * The parameter shadows the cache field, so the Runnable reaches the cache through
     * XmInfoManager.this.timezone. Together with the zone type, the device is sent the phone's
     * current time.
     */
    @Override
    public boolean xmSetTimezoneType(@NonNull final OnXmSimpleListener listener, @NonNull final XmTimezone timezone) {
        if(!xmSystem.xmCheckPermisson(XmPermissonAction.Set_TimezoneType,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SetTimezone,XmErrInfo.ERR_NO_PERMISSION_DENIED,""));
            return false;
        }
        if(timezoneSetTask!=null&&!timezoneSetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SetTimezone,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }
        timezoneSetTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                //设置的是相对于1970,01,01,00:00:00的秒数
                Time time=new Time();
                // toMillis(true) ignores the daylight-saving flag when converting, and integer
                // division by 1000 drops the milliseconds: 1234567 ms becomes 1234 s.
                time.setToNow();
                boolean result=xmSysApi.native_xmSetZonetype(cameraId,timezone.getZoneType(),time.toMillis(true)/1000);
                if(!result){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    // Only the zone type of an already cached object is patched. With no cache the
                    // field stays null and the next get asks the device.
                    if(XmInfoManager.this.timezone !=null){
                        XmInfoManager.this.timezone.setZoneType(timezone.getZoneType());
                    }
                    listener.onSuc();
                }
                timezoneSetTask=null;
            }
        });
        return true;
    }

    @Override
    public boolean xmGetLanguage(@NonNull final OnXmListener<XmLanguage> listener) {
        if(language!=null){
            listener.onSuc(language);
            return true;
        }
        if(languageGetTask!=null&&!languageGetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetLanguage,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }
        languageGetTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                XmLanguage xmLanguage= xmSysApi.native_xmGetLangType(cameraId);
                if(xmLanguage==null){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    language=xmLanguage;
                    listener.onSuc(xmLanguage);
                }
                languageGetTask=null;
            }
        });

        return true;
    }

    /**
     * Built like xmSetTimezoneType: the parameter shadows the field, and on success only the
     * langType of a cached XmLanguage changes.
     */
    @Override
    public boolean xmSetLanguageType(@NonNull final OnXmSimpleListener listener, @NonNull final XmLanguage language) {
        if(!xmSystem.xmCheckPermisson(XmPermissonAction.Set_LanguageType,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SetLanguage,XmErrInfo.ERR_NO_PERMISSION_DENIED,""));
            return false;
        }
        if(languageSetTask!=null&&!languageSetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SetLanguage,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }
        languageSetTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                boolean result=xmSysApi.native_xmSetLangType(cameraId,language.getLangType());
                if(!result){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    if(XmInfoManager.this.language !=null){
                        XmInfoManager.this.language.setLangType(language.getLangType());
                    }
                    listener.onSuc();
                }
                languageSetTask=null;
            }
        });
        return true;
    }

    /**
     * The feature check runs before everything else, so a device without Feature_perspectGet gets
     * ERR_NO_FEATURE_DENIED even when a value is cached. The cache holds a raw Integer, and each
     * answer wraps it in a new XmInstallState.
     */
    @Override
    public boolean xmGetInstallState(@NonNull final OnXmListener<XmInstallState> listener) {
        if(!xmSystem.xmCheckFeature(XmFeatureAction.Feature_perspectGet,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetInstallState, XmErrInfo.ERR_NO_FEATURE_DENIED,"have no this feature!"));
            return false;
        }
        if(installState!=null){
            listener.onSuc(new XmInstallState(installState));
            return true;
        }

        if(installStateGetTask!=null&&!installStateGetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetInstallState,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }

        installStateGetTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                Integer state= xmSysApi.native_xmGetInstallState(cameraId);
                if(state==null){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    Logger.log("InstallState","---XmInstallState "+state);
                    installState=state;
                    listener.onSuc(new XmInstallState(state));
                }
                installStateGetTask=null;
            }
        });
        return true;
    }

    /**
     * Checks the same Feature_perspectGet flag as the getter, then permission, then the pending
     * task. On success the cache is set outright to the angle, even if no get has run, so the next
     * get answers without a device call.
     */
    @Override
    public boolean xmSetInstallState(@NonNull final OnXmSimpleListener listener, @NonNull final XmInstallState state) {
        if(!xmSystem.xmCheckFeature(XmFeatureAction.Feature_perspectGet,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SetInstallState, XmErrInfo.ERR_NO_FEATURE_DENIED,"have no this feature!"));
            return false;
        }

        if(!xmSystem.xmCheckPermisson(XmPermissonAction.Set_InstallState,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SetInstallState,XmErrInfo.ERR_NO_PERMISSION_DENIED,""));
            return false;
        }

        if(installStateSetTask!=null&&!installStateSetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SetInstallState,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }

        installStateSetTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                boolean result= xmSysApi.native_xmSetInstallState(cameraId,state.getmAngle());
                if(!result){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    installState=state.getmAngle();
                    listener.onSuc();
                }
                installStateSetTask=null;
            }
        });
        return true;
    }

    /**
     * Reading requires the Set_AlarmConfig permission. The pending-task guard runs before the
     * cache check, so a cached value is not returned while a get is pending. Listeners receive
     * deepCopy() results rather than the cached object.
     */
    @Override
    public boolean xmGetMotionParams(@NonNull final OnXmListener<XmMotionParam> listener) {
        if(!xmSystem.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetMotionParam,XmErrInfo.ERR_NO_PERMISSION_DENIED,""));
            return false;
        }

        if(motionParamsGetTask!=null&&!motionParamsGetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetMotionParam,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }

        if(motionParam!=null){
            listener.onSuc(motionParam.deepCopy());
            return true;
        }

        motionParamsGetTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                XmMotionParam m=xmSysApi.native_xmGetMotionParam(cameraId);
                if(m==null){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    motionParam =m;
                    listener.onSuc(motionParam.deepCopy());
                }
                motionParamsGetTask=null;
            }
        });
        return true;
    }

    /**
     * On success the cache is replaced with params.deepCopy() even if no get has run yet, so the
     * next get answers from it.
     */
    @Override
    public boolean xmSetMotionParams(@NonNull final OnXmSimpleListener listener, @NonNull final XmMotionParam params) {
        if(!xmSystem.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SetMotionParam,XmErrInfo.ERR_NO_PERMISSION_DENIED,""));
            return false;
        }

        if(motionParamsSetTask!=null&&!motionParamsSetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SetMotionParam,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }
        Logger.log("TestXmMotionParam","--xmSetMotionParams begin ");
        motionParamsSetTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                Logger.log("TestXmMotionParam","--xmSetMotionParams run begin ");
                boolean result=xmSysApi.native_xmSetMotionParam(cameraId,params);
                Logger.log("TestXmMotionParam","--xmSetMotionParams run after ");
                if(result){
                    motionParam =params.deepCopy();
                    listener.onSuc();
                }
                else{
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                motionParamsSetTask=null;
            }
        });
        return true;
    }

    /**
     * The new name is not kept in any cache here; only permission and the pending task are
     * checked.
     */
    @Override
    public boolean xmModifyDeviceName(@NonNull final String name, @NonNull final OnXmSimpleListener listener) {
        if(!xmSystem.xmCheckPermisson(XmPermissonAction.Set_ModifyDeviceName,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_ModifyDevname,XmErrInfo.ERR_NO_PERMISSION_DENIED,""));
            return false;
        }
        if(modifyNameTask!=null&&!modifyNameTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_ModifyDevname,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }

        modifyNameTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                Log.e("Modify","==toname "+name);
                boolean result=xmSysApi.native_xmModifyDevName(cameraId,name);
                if(!result){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    listener.onSuc();
                }
                modifyNameTask=null;
            }
        });

        return true;
    }

    /**
     * The task guard comes before the cache, as in xmGetMotionParams. The listener receives the
     * cached XmLedBright itself, the same object both brightness setters later patch.
     */
    @Override
    public boolean xmGetBrightness(@NonNull final OnXmListener<XmLedBright> listener) {
        if(brightnessGetTask!=null&&!brightnessGetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Brightness,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }

        if(ledBright !=null){
            listener.onSuc(ledBright);
            return true;
        }

        brightnessGetTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                XmLedBright bright=xmSysApi.native_xmGetBrightness(cameraId);
                if(bright==null){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    ledBright =bright;
                    listener.onSuc(bright);
                }
                brightnessGetTask=null;
            }
        });
        return true;
    }

    /**
     * native_xmCtrlBright takes brightness and mode together, so this sends the cached mode, or 1
     * when nothing is cached, alongside the new value.
     */
    @Override
    public boolean xmSetBrightness(final int brightness, @NonNull final OnXmSimpleListener listener) {
        if(!xmSystem.xmCheckPermisson(XmPermissonAction.Set_Brightness,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Brightness,XmErrInfo.ERR_NO_PERMISSION_DENIED,""));
            return false;
        }

        if(brightnessSetTask!=null&&!brightnessSetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Brightness,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }
        brightnessSetTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                // Clamped to 0..100 before sending: -5 becomes 0, 150 becomes 100 and 40 stays 40.
                // The clamped value, not the argument, is what gets cached.
                int real_b=brightness;
                if(real_b<0){
                    real_b=0;
                }
                if(real_b>100){
                    real_b=100;
                }
                boolean result= xmSysApi.native_xmCtrlBright(cameraId,real_b, ledBright ==null?1: ledBright.getMode());
                if(!result){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    // Only the value of an already cached object changes; without a cache nothing
                    // is stored.
                    if( ledBright !=null){
                        ledBright.setValue(real_b);
                    }
                    listener.onSuc();
                }
                brightnessSetTask=null;
            }
        });
        return true;
    }

    /**
     * Mirrors xmSetBrightness: it sends the cached brightness, or 0 when nothing is cached,
     * together with the new mode. It shares ERR_ID_Brightness and the Set_Brightness permission
     * but has its own task field.
     */
    @Override
    public boolean xmSetBrightnessMode(final int mode, @NonNull final OnXmSimpleListener listener) {
        if(!xmSystem.xmCheckPermisson(XmPermissonAction.Set_Brightness,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Brightness,XmErrInfo.ERR_NO_PERMISSION_DENIED,""));
            return false;
        }

        if(brightnessModeSetTask!=null&&!brightnessModeSetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Brightness,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }

        brightnessModeSetTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                // Any mode other than 0 or 1 is sent as 1: 2 and -1 both become 1.
                int real_mode=mode;
                if(mode!=1&&mode!=0){
                    real_mode=1;
                }
                boolean result=xmSysApi.native_xmCtrlBright(cameraId,ledBright ==null?0: ledBright.getValue(),real_mode);
                if(!result){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    // The listener hears of success before the cached mode is updated, so reading
                    // the cache inside onSuc still shows the previous mode.
                    listener.onSuc();
                    if( ledBright !=null){
                        ledBright.setMode(real_mode);
                    }
                }
                brightnessModeSetTask=null;
            }
        });
        return true;
    }

    /**
     * Start and stop share the Ctrl_Upgrade permission but use separate task fields, so each is
     * guarded only against a second call of its own kind. upgradePath goes to the native call
     * unchanged.
     */
    @Override
    public boolean xmStartUpgrade(final String upgradePath, @NonNull final OnXmSimpleListener listener) {
        if(!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Upgrade,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_StartUpgrade,XmErrInfo.ERR_NO_PERMISSION_DENIED,""));
            return false;
        }

        if(upgradeStartTask!=null&&!upgradeStartTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_StartUpgrade,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }

        upgradeStartTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                boolean result=xmSysApi.native_xmStartUpgrade(cameraId,upgradePath);
                if(!result){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    listener.onSuc();
                }
                upgradeStartTask=null;
            }
        });
        return true;
    }

    @Override
    public boolean xmStopUpgrade(@NonNull final OnXmSimpleListener listener) {
        if(!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Upgrade,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_StopUpgrade,XmErrInfo.ERR_NO_PERMISSION_DENIED,""));
            return false;
        }

        if(upgradeStopTask!=null&&!upgradeStopTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_StopUpgrade,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }
        upgradeStopTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                boolean result=xmSysApi.native_xmStopUpgrade(cameraId);
                if(!result){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    listener.onSuc();
                }
                upgradeStopTask=null;
            }
        });
        return true;
    }

    /**
     * Checks run in order: pending download, then free space and parent directories through
     * StorageUtils. A storage failure is stored with native_cacheErrData and then read back
     * through xmGetErrInfo, so the listener receives it the same way as native errors.
     */
    @Override
    public boolean xmDownloadAlarmPic(@NonNull final String dir, @NonNull final String fileName,@NonNull final XmAlarm alarm, @NonNull final OnXmAlarmDownloadListener listener) {
        if(alarmPicDownloadTask!=null&&!alarmPicDownloadTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_AlarmPicDownload,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }
        if(!StorageUtils.hasEnoughSpace(dir,1)||!StorageUtils.createParentDirs(dir)){
            xmSysApi.native_cacheErrData(0,XmErrInfo.ERR_NO_HAVE_NO_MEMERY,"have enough memory in your phone!!");
            listener.onErr(xmSystem.xmGetErrInfo());
            return false;
        }
        alarmPicDownloadTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                // Creates the directory if it is still missing when the task runs.
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // ".jpg" is appended unless the name already ends with it. The test is
                // case-sensitive: "a" becomes "a.jpg", "a.jpg" stays, and "a.JPG" becomes
                // "a.JPG.jpg".
                String real_fileName=fileName;
                if(!fileName.endsWith(".jpg")){
                    real_fileName+=".jpg";
                }
                Integer result=xmSysApi.native_xmDownloadAlarmPic(dir + File.separator + real_fileName,alarm,cameraId);
                // null means the native call failed. The task field is cleared here as well
                // because this path returns before the reset at the end.
                if(result==null){
                    listener.onErr(xmSystem.xmGetErrInfo());
                    alarmPicDownloadTask=null;
                    return;
                }
                // The result is a status code: 0 means the picture is missing, 1 that it was saved
                // and 2 that there is no TF card. Any other value is logged and reported as an
                // error with whatever xmGetErrInfo holds.
                if(result==0){
                    listener.onPicNotExist();
                }
                else if(result==1){
                    listener.onSuccess();
                }
                else if(result==2){
                    listener.onTfCardNotExist();
                }
                else{
                    listener.onErr(xmSystem.xmGetErrInfo());
                    logger.log("--xmDownloadAlarmPic not expect value--{}",result);
                }

                alarmPicDownloadTask=null;
            }
        });
        return true;
    }

    /**
     * Cache-first like xmGetWifi; a cached Boolean is answered at once without a device call.
     */
    @Override
    public boolean xmGetAlarmSwitchState(final int channel,@NonNull final OnXmListener<Boolean> listener) {
        if(alarmSwitch!=null){
            listener.onSuc(alarmSwitch);
            return true;
        }

        if(alarmSwitchGetTask!=null&&!alarmSwitchGetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetAlarmSwitch,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }
        alarmSwitchGetTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                Boolean enable= xmSysApi.native_xmGetAlarmSwitch(cameraId);
                if(enable==null){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    alarmSwitch =enable;
                    listener.onSuc(enable);
                }
                alarmSwitchGetTask=null;
            }
        });
        return true;
    }

    /**
     * Shares the Set_AlarmConfig permission with the motion parameters. On success the cache is
     * set to the new state even if no get has run.
     */
    @Override
    public boolean xmSetAlarmSwitchState(final int channel, final boolean enable,@NonNull final OnXmSimpleListener listener) {
        if(!xmSystem.xmCheckPermisson(XmPermissonAction.Set_AlarmConfig,cameraId)){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SetAlarmSwitch,XmErrInfo.ERR_NO_PERMISSION_DENIED,""));
            return false;
        }

        if(alarmSwitchSetTask!=null&&!alarmSwitchSetTask.isDone()){
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SetAlarmSwitch,XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING,"task already running"));
            return false;
        }

        alarmSwitchSetTask=RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                boolean result=xmSysApi.native_xmSetAlarmSwitch(cameraId,enable);
                if(!result){
                    listener.onErr(xmSystem.xmGetErrInfo());
                }
                else{
                    alarmSwitch =enable;
                    listener.onSuc();
                }
                alarmSwitchSetTask=null;
            }
        });

        return true;
    }

    /**
     * Wraps one volume-level change as a Runnable, so xmSetVolumeValue can either submit it or
     * chain it onto a pending task. It keeps the arguments in fields because it may run long after
     * that call has returned.
     */
    private class VolumeValueSetter implements Runnable{
        OnXmSimpleListener listener;
        XmVolume.VolumeValueType type;
        int value;
        VolumeValueSetter(OnXmSimpleListener listener, XmVolume.VolumeValueType type, int value){
            this.listener=listener;
            this.type=type;
            this.value=value;
        }

        @Override
        public void run() {
            XmVolume xmVolume = new XmVolume();
            // options holds only this level's mType, and the switch values are left at 0.
            xmVolume.setOptions(type.mType);
            xmVolume.setControl(0);
            int volume=0;
            // Each level goes into its own byte of the packed volume, matching how
            // xmGetVolumeState unpacks it. Intercom 10 gives 10<<8=2560 (0x0A00), and tip 50 gives
            // 50. Any other type leaves volume at 0.
            if(type == XmVolume.VolumeValueType.IntercomVolume){
                volume|=(value<<8);
            }
            else if(type== XmVolume.VolumeValueType.TipVolume){
                volume|=(value<<0);
            }
            xmVolume.setVolume(volume);
            xmVolume.setValues(0);
            if(!xmSysApi.native_xmSetVolume(cameraId,xmVolume)){
                listener.onErr(xmSystem.xmGetErrInfo());
            }
            else{
                // The cache stores the unpacked level, the same form xmGetVolumeState puts in
                // volumeValues.
                if(volumeValues!=null){
                    volumeValues.put(type,value);
                }
                listener.onSuc();
            }
            // Drops the listener reference once the result has been delivered.
            listener=null;
        }
    }

}
