/*
 * Holds the Java side of the native library: one instance, created when the class loads, and
 * native methods grouped by area (init, login, play controllers, account, broadcast, IPC status
 * and per-camera device control). Calls that return boolean report failure as false, and callers
 * in this package then read the error through xmSystem.xmGetErrInfo; AccountManager treats a null
 * from boxed or object results the same way. Per-camera calls take the camera id as their first
 * argument.
 */
package com.nordaren.core.sys;

import android.text.format.Time;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmLanguage;
import com.nordaren.core.model.XmLedBright;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.play.XmFilePlayController;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.play.XmPlaybackController;
import com.nordaren.core.play.XmRealplayController;

import java.util.List;

/**
 * function:系统API调用
 */

public class XmSysApi {
    /**
     * Created eagerly, so getInstance never returns null and needs no locking.
     */
    private static XmSysApi instance = new XmSysApi();

    public static XmSysApi getInstance() {
        return instance;
    }

    public native XmSysDataDef.XmTestInfo testFunc(String ip, XmSysDataDef.XmTestInfo testInfo, int num);

    /**
     * Public like testFunc, so code outside this package can pass an error code, a system code and
     * extra text to the native side.
     */
    public native void native_cacheErrData(int errCode, int sysCode, String exInfo);

    /**
     * The natives from here on are package-private. Only code in com.nordaren.core.sys, such as
     * TalkManager and AccountManager, can call them.
     */
    native XmErrInfo native_getErrData();


    //init
    native boolean native_xmInit(XmSysDataDef.XmInitInfo xmInitInfo);

    /**
     * Takes the array a PanoExProvider's getPanoList returns.
     */
    native boolean native_xmPanoExInit(XmPanoEx[] xmPanoExs);

    native boolean native_xmReConfigMgrIp(String mgrIp);

    native void native_registeEventDistributor(XmSysEventDistributor xmEventReport);

    native List<XmDevice> native_xmGetDeviceListFromNet();

    //user
    native XmAccount native_xmLogin(XmSysDataDef.XmLoginInfo xmLoginInfo);

    native boolean native_xmLogout();

    native boolean native_xmMgrSignin();

    native boolean native_xmDisconnectMgr();

    //xmPlayController
    native XmRealplayController native_xmGetRealplayController();

    native XmPlaybackController native_xmGetPlaybackController();

    native XmFilePlayController native_xmGetFileplayController();

    native XmPTZPlayController native_xmGetPTZPlayController();

    native void native_xmSetStreamCb(XmSysDataDef.XmPlayStreamCallback callback);

    native Integer native_xmDownloadAlarmPic(String filePath, XmAlarm alarm, int fileSize);

    //account manager
    native boolean native_xmResetPswByPsw(String username, String oldPw, String newPw);

    native boolean native_xmResetPswByVerifyCode(String username, String verifyCode, String newPw);

    /**
     * AccountManager fills languageType from PrefixUtils.getLanguageIndex and typeId from
     * AppConfig.appTypeId.
     */
    native boolean native_xmGetVerifyCode(String username, int languageType, int typeId);

    /**
     * AccountManager reads null as an error, 0 as a correct code, 1 as a missing code and 2 as a
     * wrong code.
     */
    native Integer native_xmCheckVerifyCode(String username, String verifyCode);

    /**
     * Boxed so that null can signal a failed lookup, apart from true or false.
     */
    native Boolean native_xmCheckAccountExist(String username);

    /**
     * AccountManager passes the verify code as phoneNum and always 1 as type.
     */
    native boolean native_xmRegisterAccount(String username, String password, String phoneNum, int type);

    //broadcast
    native boolean native_xmStartCycleBroadcast(XmSysDataDef.XmBroadcastInfo broadcastInfo);

    native boolean native_xmStopCycleBroadcast();

    native boolean native_xmPauseCycleBroadcast(boolean isPause);

    //IPC status
    native boolean native_xmRegisterIPCStatusCb(XmSysDataDef.XmIPCStatusCallback ipcStatusCb);

    native boolean native_xmUnregisterIPCStatusCb();

    //ipc control
    native XmDevice native_xmBindDevice(String UUID, String pwd);

    native boolean native_xmDeleteDevice(int cameraid, String uuid);

    native boolean native_ipc_calibrate(int cameraid, int type);

    native boolean native_xmGetOnlineState(int cameraid);

    /**
     * The range is given as two android.text.format.Time values.
     */
    native List<XmRemoteFile> native_xmGetRemoteFiles(int cameraid, Time startTime, Time endTime);

    native Boolean native_xmTalkSwitchState(int cameraid);

    /**
     * TalkManager calls this with true to begin talk and with false to end it, including right
     * after a recording-permission failure.
     */
    native boolean native_xmCtrlTalk(int cameraid, boolean on);

    /**
     * TalkManager passes the byte array's own length, widened to long, for each recorded frame.
     */
    native boolean native_xmSendTalkData(int cameraid, byte[] auduiData, long length);

    native boolean native_xmCtrlBright(int cameraid, int mode, int redBrightValue);

    native XmLedBright native_xmGetBrightness(int cameraid);

    native XmVolume native_xmGetVolume(int cameraid);

    native boolean native_xmSetVolume(int cameraid, XmVolume xmVolume);

    native XmWifi native_xmGetWifi(int cameraid);

    native List<XmTFCard> native_xmGetTFCardInfo(int cameraid);

    native XmTimezone native_xmGetZonetype(int cameraid);

    native boolean native_xmSetZonetype(int cameraid, int offset, long timezoneId);

    native XmLanguage native_xmGetLangType(int cameraid);

    native boolean native_xmSetLangType(int cameraid, int val);

    native Boolean native_xmGetAlarmSwitch(int cameraid);

    native boolean native_xmSetAlarmSwitch(int cameraid, boolean isOpen);

    native boolean native_xmModifyDevName(int cameraid, String devName);

    native Integer native_xmGetDevBindState(String ssid);

    native Integer native_xmGetCameraId(String ssid);

    native String native_xmGetUuidBySsid(String ssid);

    native boolean native_xmStartUpgrade(int cameraid, String path);

    native boolean native_xmStopUpgrade(int cameraid);

    native Integer native_xmShareDevice(int cameraid, String uuid, String dev_name, String share_token, String comment);

    native boolean native_xmDeleteShareDevice(int cameraid, int shareId);

    native List<XmSharedUserInfo> native_xmGetDeviceSharedInfo(int cameraid);

    native XmAppVersion native_xmGetAppVersion(int cameraid);

    native XmDeviceVersion native_xmGetDeviceVersion(int cameraid);

    native XmAccount native_xmLoginDemoAccount(int cameraid);

    native Integer native_xmGetInstallState(int cameraid);

    native boolean native_xmSetInstallState(int cameraid, int state);

    native XmMotionParam native_xmGetMotionParam(int cameraid);

    native boolean native_xmSetMotionParam(int cameraid, XmMotionParam xmMotionParam);

}
