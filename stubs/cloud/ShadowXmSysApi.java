// Stand-in for the natives of XmSysApi in the maker's closed library: each answers from the
// camera-cloud world (CameraCloud) and its own arguments.
package cloud;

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
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmTimezone;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Implements(className = "com.nordaren.core.sys.XmSysApi", isInAndroidSdk = false)
public class ShadowXmSysApi {
    static final int EVENT_INITED = 20016;
    static final int EVENT_LOGIN = 20017;
    static final int EVENT_LOGOUT = 20018;

    /** The pano parameters the SDK handed in at init. */
    public static XmPanoEx[] panoExs;

    @Implementation
    protected XmErrInfo native_getErrData() {
        return CameraCloud.lastErr;
    }

    @Implementation
    protected void native_cacheErrData(int errCode, int sysCode, String exInfo) {
        CameraCloud.lastErr = new XmErrInfo(errCode, sysCode, exInfo);
    }

    @Implementation
    protected void native_registeEventDistributor(XmSysEventDistributor distributor) {
        CameraCloud.distributor = distributor;
    }

    // ---- init ----

    @Implementation
    protected boolean native_xmInit(XmSysDataDef.XmInitInfo info) {
        if (info.MgrIp == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_INIT, XmErrInfo.ERR_NO_MGR_NOLINK, "no manager address");
        }
        CameraCloud.mgrIp = info.MgrIp;
        CameraCloud.raise(EVENT_INITED, null);
        return true;
    }

    @Implementation
    protected boolean native_xmReConfigMgrIp(String mgrIp) {
        if (mgrIp == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_INIT, XmErrInfo.ERR_NO_MGR_NOLINK, "no manager address");
        }
        CameraCloud.mgrIp = mgrIp;
        return true;
    }

    @Implementation
    protected boolean native_xmPanoExInit(XmPanoEx[] xmPanoExs) {
        panoExs = xmPanoExs;
        return true;
    }

    // ---- login, cameras, sharing ----

    @Implementation
    protected XmAccount native_xmLogin(XmSysDataDef.XmLoginInfo info) {
        JSONObject acc = CameraCloud.account(info.username);
        if (acc == null) {
            return CameraCloud.none(XmErrInfo.ERR_ID_LOGIN, XmErrInfo.ERR_NO_USER_NOTEXIST, "user not exist");
        }
        if (!acc.optString("password").equals(info.psw)) {
            return CameraCloud.none(XmErrInfo.ERR_ID_LOGIN, XmErrInfo.ERR_NO_USER_KEYERR, "wrong password");
        }
        return session(acc);
    }

    @Implementation
    protected XmAccount native_xmLoginDemoAccount(int cameraid) {
        for (int i = 0; i < CameraCloud.accounts().length(); i++) {
            if (CameraCloud.accounts().optJSONObject(i).optBoolean("demo")) {
                return session(CameraCloud.accounts().optJSONObject(i));
            }
        }
        return CameraCloud.none(XmErrInfo.ERR_ID_LoginDemoAccount, XmErrInfo.ERR_NO_USER_NOTEXIST, "no demo account");
    }

    private static XmAccount session(JSONObject acc) {
        CameraCloud.session = acc;
        XmAccount account = new XmAccount(acc.optString("user"), acc.optString("password"), 1, 0, acc.optInt("userId"));
        account.setDemo(acc.optBoolean("demo"));
        CameraCloud.raise(EVENT_LOGIN, acc.optString("user"));
        return account;
    }

    @Implementation
    protected boolean native_xmLogout() {
        if (CameraCloud.session == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_LOGOUT, XmErrInfo.ERR_NO_ILLEGAL_STATE, "not logged in");
        }
        String user = CameraCloud.session.optString("user");
        CameraCloud.session = null;
        Cameras.signedIn = false;
        CameraCloud.raise(EVENT_LOGOUT, user);
        return true;
    }

    @Implementation
    protected List<XmDevice> native_xmGetDeviceListFromNet() {
        if (CameraCloud.session == null) {
            return CameraCloud.none(XmErrInfo.ERR_ID_GET_DEVICES, XmErrInfo.ERR_NO_MGR_NOLINK, "not logged in");
        }
        List<XmDevice> list = new ArrayList<>();
        JSONArray links = CameraCloud.session.optJSONArray("cameras");
        for (int i = 0; i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            list.add(CameraCloud.device(CameraCloud.camera(link.optInt("id")), link.optInt("owner")));
        }
        return list;
    }

    @Implementation
    protected boolean native_xmGetOnlineState(int cameraid) {
        return CameraCloud.reachable(cameraid, XmErrInfo.ERR_ID_ONLINE_QUERY);
    }

    @Implementation
    protected boolean native_xmMgrSignin() {
        if (CameraCloud.session == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_MGR_SIGNIN, XmErrInfo.ERR_NO_LOGIN_NOLINK, "not logged in");
        }
        Cameras.signedIn = true;
        return true;
    }

    @Implementation
    protected boolean native_xmDisconnectMgr() {
        if (!Cameras.signedIn) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_MGR_SIGNIN, XmErrInfo.ERR_NO_MGR_NOLINK, "not signed in");
        }
        Cameras.signedIn = false;
        return true;
    }

    /** The owner unbinds the camera from every account; anyone else drops only their own link. */
    @Implementation
    protected boolean native_xmDeleteDevice(int cameraid, String psw) {
        JSONObject link = CameraCloud.link(cameraid);
        if (link == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_DeleteDev, XmErrInfo.ERR_NO_DEVICE_NOT_EXIST, "no such camera");
        }
        if (!CameraCloud.session.optString("password").equals(psw)) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_DeleteDev, XmErrInfo.ERR_NO_USER_KEYERR, "wrong password");
        }
        for (int i = 0; i < CameraCloud.accounts().length(); i++) {
            JSONObject acc = CameraCloud.accounts().optJSONObject(i);
            if (acc == CameraCloud.session || link.optInt("owner") == XmDevice.Owner) {
                Cameras.unlink(acc, cameraid);
            }
        }
        CameraCloud.raise(Cameras.DELETE, cameraid);
        return true;
    }

    /** The owner, with the owner's password, shares the camera; the answer is the share's id. */
    @Implementation
    protected Integer native_xmShareDevice(int cameraid, String remark, String owner, String ownerPsw, String target) {
        JSONObject from = CameraCloud.account(owner);
        if (from == null || !from.optString("password").equals(ownerPsw)) {
            return CameraCloud.none(XmErrInfo.ERR_ID_ShareDev, XmErrInfo.ERR_NO_USER_KEYERR, "wrong password");
        }
        if (Cameras.owner(cameraid) != from) {
            return CameraCloud.none(XmErrInfo.ERR_ID_ShareDev, XmErrInfo.ERR_NO_SHARE_NOT_OWNER, "not the owner");
        }
        JSONObject to = CameraCloud.account(target);
        if (to == null) {
            return CameraCloud.none(XmErrInfo.ERR_ID_ShareDev, XmErrInfo.ERR_NO_USER_NOTEXIST, "user not exist");
        }
        if (to == from) {
            return CameraCloud.none(XmErrInfo.ERR_ID_ShareDev, XmErrInfo.ERR_NO_SHARE_TO_OWNER, "share to owner");
        }
        Cameras.unlink(to, cameraid);
        to.optJSONArray("cameras").put(new JSONObject(Map.of("id", cameraid, "owner", XmDevice.Share, "remark", remark)));
        return to.optInt("userId");
    }

    @Implementation
    protected boolean native_xmDeleteShareDevice(int cameraid, int shareId) {
        if (CameraCloud.session == null || Cameras.owner(cameraid) != CameraCloud.session) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_DeleteShareDev, XmErrInfo.ERR_NO_SHARE_NOT_OWNER, "not the owner");
        }
        for (int i = 0; i < CameraCloud.accounts().length(); i++) {
            JSONObject acc = CameraCloud.accounts().optJSONObject(i);
            if (acc.optInt("userId") == shareId && Cameras.link(acc, cameraid) != null) {
                Cameras.unlink(acc, cameraid);
                return true;
            }
        }
        return CameraCloud.fail(XmErrInfo.ERR_ID_DeleteShareDev, XmErrInfo.ERR_NO_DATA_NOMATCH, "no such share");
    }

    @Implementation
    protected List<XmSharedUserInfo> native_xmGetDeviceSharedInfo(int cameraid) {
        if (CameraCloud.session == null || Cameras.owner(cameraid) != CameraCloud.session) {
            return CameraCloud.none(XmErrInfo.ERR_ID_GetDevUsers, XmErrInfo.ERR_NO_SHARE_NOT_OWNER, "not the owner");
        }
        List<XmSharedUserInfo> list = new ArrayList<>();
        for (int i = 0; i < CameraCloud.accounts().length(); i++) {
            JSONObject acc = CameraCloud.accounts().optJSONObject(i);
            JSONObject link = Cameras.link(acc, cameraid);
            if (link != null && link.optInt("owner") == XmDevice.Share) {
                list.add(new XmSharedUserInfo(acc.optInt("userId"), acc.optString("user"), link.optString("remark")));
            }
        }
        return list;
    }

    @Implementation
    protected XmDeviceVersion native_xmGetDeviceVersion(int cameraid) {
        JSONObject v = Cameras.DATA.optJSONObject("versions").optJSONObject(String.valueOf(cameraid));
        if (CameraCloud.link(cameraid) == null || v == null) {
            return CameraCloud.none(XmErrInfo.ERR_ID_GetDeviceVersion, XmErrInfo.ERR_NO_DEVICE_NOT_EXIST, "no such camera");
        }
        XmDeviceVersion version = new XmDeviceVersion();
        CameraCloud.set(version, "cameraId", cameraid);
        CameraCloud.set(version, "version", v.optString("version"));
        CameraCloud.set(version, "name", v.optString("name"));
        CameraCloud.set(version, "customId", v.optInt("customId"));
        return version;
    }

    @Implementation
    protected XmAppVersion native_xmGetAppVersion(int appTypeId) {
        JSONObject v = Cameras.DATA.optJSONObject("apps").optJSONObject(String.valueOf(appTypeId));
        if (v == null) {
            return CameraCloud.none(XmErrInfo.ERR_ID_GetAppVersion, XmErrInfo.ERR_NO_DATA_NOMATCH, "unknown app type");
        }
        XmAppVersion version = new XmAppVersion();
        CameraCloud.set(version, "version", v.optString("version"));
        CameraCloud.set(version, "feature", v.optString("feature"));
        return version;
    }

    /** The camera's cloud recordings that overlap the span from start to end. */
    @Implementation
    protected List<XmRemoteFile> native_xmGetRemoteFiles(int cameraid, Time start, Time end) {
        if (CameraCloud.link(cameraid) == null) {
            return CameraCloud.none(XmErrInfo.ERR_ID_SEARCH_FILE, XmErrInfo.ERR_NO_DEVICE_NOT_EXIST, "no such camera");
        }
        if (start.toMillis(false) > end.toMillis(false)) {
            return CameraCloud.none(XmErrInfo.ERR_ID_SEARCH_FILE, XmErrInfo.ERR_NO_ILLEGAL_PARAM, "start after end");
        }
        List<XmRemoteFile> list = new ArrayList<>();
        JSONArray records = Cameras.DATA.optJSONObject("records").optJSONArray(String.valueOf(cameraid));
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject r = records.optJSONObject(i);
            Time from = Cameras.time(r.optString("start"));
            Time to = Cameras.time(r.optString("end"));
            if (from.toMillis(false) < end.toMillis(false) && to.toMillis(false) > start.toMillis(false)) {
                list.add(new XmRemoteFile(cameraid, r.optString("file"), from, to, r.optInt("size")));
            }
        }
        return list;
    }

    // ---- account manager ----

    static final int EVENT_PSW_CHANGED = 20019;
    static final int EVENT_REGISTERED = 20020;
    /** The last verify code sent to each prefixed user name, as the SMS carries it. */
    private static final java.util.Map<String, String> codes = new java.util.HashMap<>();

    /** The last verify code the world sent to this prefixed user name, or null. */
    public static synchronized String lastCode(String user) {
        return codes.get(user);
    }

    @Implementation
    protected boolean native_xmGetVerifyCode(String username, int languageType, int typeId) {
        if (username.replaceFirst("^#[^#]*#", "").isEmpty()) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_GetVerifyCode, XmErrInfo.ERR_NO_USER_SEND_VERIFYCODE, "no account");
        }
        synchronized (ShadowXmSysApi.class) {
            codes.put(username, String.format("%06d", new java.util.Random().nextInt(1000000)));
        }
        return true;
    }

    @Implementation
    protected Integer native_xmCheckVerifyCode(String username, String verifyCode) {
        String code = lastCode(username);
        return code == null ? 1 : code.equals(verifyCode) ? 0 : 2;
    }

    @Implementation
    protected Boolean native_xmCheckAccountExist(String username) {
        return CameraCloud.account(username) != null;
    }

    @Implementation
    protected boolean native_xmRegisterAccount(String username, String password, String verifyCode, int type) throws Exception {
        if (CameraCloud.account(username) != null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_RegisterAccount, XmErrInfo.ERR_NO_ILLEGAL_PARAM, "account exists");
        }
        if (!useCode(XmErrInfo.ERR_ID_RegisterAccount, username, verifyCode)) {
            return false;
        }
        int userId = 0;
        for (int i = 0; i < CameraCloud.accounts().length(); i++) {
            userId = Math.max(userId, CameraCloud.accounts().optJSONObject(i).optInt("userId"));
        }
        CameraCloud.accounts().put(new JSONObject().put("user", username).put("password", password)
                .put("userId", userId + 1).put("cameras", new JSONArray()));
        CameraCloud.raise(EVENT_REGISTERED, username);
        return true;
    }

    @Implementation
    protected boolean native_xmResetPswByPsw(String username, String oldPw, String newPw) throws Exception {
        JSONObject acc = CameraCloud.account(username);
        if (acc == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_RESET_PSW, XmErrInfo.ERR_NO_USER_NOTEXIST, "user not exist");
        }
        if (!acc.optString("password").equals(oldPw)) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_RESET_PSW, XmErrInfo.ERR_NO_USER_KEYERR, "wrong password");
        }
        return newPassword(acc, newPw);
    }

    @Implementation
    protected boolean native_xmResetPswByVerifyCode(String username, String verifyCode, String newPw) throws Exception {
        JSONObject acc = CameraCloud.account(username);
        if (acc == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_RESET_PSW_EX, XmErrInfo.ERR_NO_USER_NOTEXIST, "user not exist");
        }
        return useCode(XmErrInfo.ERR_ID_RESET_PSW_EX, username, verifyCode) && newPassword(acc, newPw);
    }

    /** Takes the account's verify code if it is the one sent; a code serves once. */
    private static synchronized boolean useCode(long errId, String username, String verifyCode) {
        String code = codes.get(username);
        if (code == null) {
            return CameraCloud.fail(errId, XmErrInfo.ERR_NO_USER_VERIFYCODE_NULL, "no verify code asked");
        }
        if (!code.equals(verifyCode)) {
            return CameraCloud.fail(errId, XmErrInfo.ERR_NO_USER_VERIFYCODE_WRONG, "wrong verify code");
        }
        codes.remove(username);
        return true;
    }

    private static boolean newPassword(JSONObject acc, String psw) throws Exception {
        acc.put("password", psw);
        CameraCloud.raise(EVENT_PSW_CHANGED, acc.optString("user"));
        return true;
    }


    // ---- camera settings and talk ----
    // Each works on the settings of one of the logged-in account's cameras (CameraSettings).

    @Implementation
    protected XmVolume native_xmGetVolume(int cameraid) {
        JSONObject s = CameraSettings.of(cameraid, XmErrInfo.ERR_ID_GetVolume);
        return s == null ? null : CameraSettings.volume(s);
    }

    @Implementation
    protected boolean native_xmSetVolume(int cameraid, XmVolume xmVolume) throws Exception {
        JSONObject s = CameraSettings.of(cameraid, XmErrInfo.ERR_ID_SetVolume);
        return s != null && CameraSettings.setVolume(s, xmVolume);
    }

    @Implementation
    protected boolean native_ipc_calibrate(int cameraid, int type) throws Exception {
        JSONObject s = CameraSettings.of(cameraid, XmErrInfo.ERR_ID_Calibrate);
        return CameraSettings.put(s, "calibrations", s == null ? 0 : s.optInt("calibrations") + 1);
    }

    @Implementation
    protected XmWifi native_xmGetWifi(int cameraid) {
        JSONObject s = CameraSettings.of(cameraid, XmErrInfo.ERR_ID_GetWifi);
        return s == null ? null : CameraSettings.wifi(s);
    }

    @Implementation
    protected List<XmTFCard> native_xmGetTFCardInfo(int cameraid) {
        JSONObject s = CameraSettings.of(cameraid, XmErrInfo.ERR_ID_GetTFCard);
        return s == null ? null : CameraSettings.tfCards(s);
    }

    @Implementation
    protected XmTimezone native_xmGetZonetype(int cameraid) {
        JSONObject s = CameraSettings.of(cameraid, XmErrInfo.ERR_ID_GetTimezone);
        return s == null ? null : new XmTimezone(s.optInt("zone"));
    }

    @Implementation
    protected boolean native_xmSetZonetype(int cameraid, int offset, long timezoneId) throws Exception {
        if (offset < XmTimezone.GMT_0 || offset > XmTimezone.GMT_32) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_SetTimezone, XmErrInfo.ERR_NO_ILLEGAL_PARAM, "no such time zone");
        }
        return CameraSettings.put(CameraSettings.of(cameraid, XmErrInfo.ERR_ID_SetTimezone), "zone", offset);
    }

    @Implementation
    protected XmLanguage native_xmGetLangType(int cameraid) {
        JSONObject s = CameraSettings.of(cameraid, XmErrInfo.ERR_ID_GetLanguage);
        return s == null ? null : new XmLanguage(s.optInt("lang"));
    }

    @Implementation
    protected boolean native_xmSetLangType(int cameraid, int val) throws Exception {
        if (Arrays.stream(XmLanguage.SupportLangType).noneMatch(l -> l == val)) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_SetLanguage, XmErrInfo.ERR_NO_ILLEGAL_PARAM, "language not supported");
        }
        return CameraSettings.put(CameraSettings.of(cameraid, XmErrInfo.ERR_ID_SetLanguage), "lang", val);
    }

    @Implementation
    protected Integer native_xmGetInstallState(int cameraid) {
        JSONObject s = CameraSettings.of(cameraid, XmErrInfo.ERR_ID_GetInstallState);
        return s == null ? null : s.optInt("install");
    }

    @Implementation
    protected boolean native_xmSetInstallState(int cameraid, int state) throws Exception {
        return CameraSettings.put(CameraSettings.of(cameraid, XmErrInfo.ERR_ID_SetInstallState), "install", state);
    }

    @Implementation
    protected XmMotionParam native_xmGetMotionParam(int cameraid) {
        JSONObject s = CameraSettings.of(cameraid, XmErrInfo.ERR_ID_GetMotionParam);
        return s == null ? null : CameraSettings.motion(s);
    }

    @Implementation
    protected boolean native_xmSetMotionParam(int cameraid, XmMotionParam xmMotionParam) throws Exception {
        JSONObject s = CameraSettings.of(cameraid, XmErrInfo.ERR_ID_SetMotionParam);
        return s != null && CameraSettings.setMotion(s, xmMotionParam);
    }

    /** Renames the camera in the world and tells the SDK by the rename event. */
    @Implementation
    protected boolean native_xmModifyDevName(int cameraid, String devName) throws Exception {
        if (devName.trim().isEmpty()) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_ModifyDevname, XmErrInfo.ERR_NO_ILLEGAL_PARAM, "empty name");
        }
        // the name is the cloud's record: an offline camera is renamed too
        if (CameraCloud.link(cameraid) == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_ModifyDevname, XmErrInfo.ERR_NO_DEVICE_NOT_EXIST, "no such camera");
        }
        CameraCloud.camera(cameraid).put("name", devName);
        CameraCloud.raise(CameraSettings.EVENT_RENAME, new XmRenameDev(cameraid, devName));
        return true;
    }

    @Implementation
    protected XmLedBright native_xmGetBrightness(int cameraid) {
        JSONObject s = CameraSettings.of(cameraid, XmErrInfo.ERR_ID_Brightness);
        JSONObject b = s == null ? null : s.optJSONObject("bright");
        return b == null ? null : new XmLedBright(b.optInt("value"), b.optInt("mode"));
    }

    /** Takes the level, then the mode, as XmInfoManager passes them. */
    @Implementation
    protected boolean native_xmCtrlBright(int cameraid, int level, int mode) throws Exception {
        return CameraSettings.put(CameraSettings.of(cameraid, XmErrInfo.ERR_ID_CtrlBright), "bright",
                new JSONObject().put("value", level).put("mode", mode));
    }

    @Implementation
    protected Boolean native_xmGetAlarmSwitch(int cameraid) {
        JSONObject s = CameraSettings.of(cameraid, XmErrInfo.ERR_ID_GetAlarmSwitch);
        return s == null ? null : s.optBoolean("alarm");
    }

    @Implementation
    protected boolean native_xmSetAlarmSwitch(int cameraid, boolean isOpen) throws Exception {
        return CameraSettings.put(CameraSettings.of(cameraid, XmErrInfo.ERR_ID_SetAlarmSwitch), "alarm", isOpen);
    }

    @Implementation
    protected boolean native_xmStartUpgrade(int cameraid, String path) {
        return CameraSettings.of(cameraid, XmErrInfo.ERR_ID_StartUpgrade) != null && CameraSettings.startUpgrade(cameraid, path);
    }

    @Implementation
    protected boolean native_xmStopUpgrade(int cameraid) {
        return CameraSettings.of(cameraid, XmErrInfo.ERR_ID_StopUpgrade) != null && CameraSettings.stopUpgrade(cameraid);
    }

    /** The third argument is the camera id, as XmInfoManager passes it. */
    @Implementation
    protected Integer native_xmDownloadAlarmPic(String filePath, XmAlarm alarm, int fileSize) {
        JSONObject s = CameraSettings.of(fileSize, XmErrInfo.ERR_ID_AlarmPicDownload);
        return s == null ? null : CameraSettings.downloadPicture(s, filePath, alarm);
    }

    @Implementation
    protected boolean native_xmCtrlTalk(int cameraid, boolean on) {
        if (CameraSettings.of(cameraid, XmErrInfo.ERR_ID_CtrlTalk) == null) {
            return false;
        }
        if (on ? CameraSettings.talks.putIfAbsent(cameraid, 0L) != null : CameraSettings.talks.remove(cameraid) == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_CtrlTalk, XmErrInfo.ERR_NO_ILLEGAL_STATE, on ? "already talking" : "not talking");
        }
        return true;
    }

    @Implementation
    protected boolean native_xmSendTalkData(int cameraid, byte[] auduiData, long length) {
        if (CameraSettings.talks.computeIfPresent(cameraid, (id, n) -> n + length) == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_SendTalkData, XmErrInfo.ERR_NO_ILLEGAL_STATE, "talk not open");
        }
        return true;
    }

    // ---- binding by sound wave ----

    @Implementation
    protected boolean native_xmStartCycleBroadcast(XmSysDataDef.XmBroadcastInfo info) {
        return WifiPairing.start(info);
    }

    @Implementation
    protected boolean native_xmStopCycleBroadcast() {
        return WifiPairing.stop();
    }

    @Implementation
    protected boolean native_xmPauseCycleBroadcast(boolean isPause) {
        WifiPairing.paused = isPause;
        return true;
    }

    @Implementation
    protected boolean native_xmRegisterIPCStatusCb(XmSysDataDef.XmIPCStatusCallback cb) {
        WifiPairing.statusCb = cb;
        return true;
    }

    @Implementation
    protected boolean native_xmUnregisterIPCStatusCb() {
        WifiPairing.statusCb = null;
        return true;
    }

    @Implementation
    protected String native_xmGetUuidBySsid(String key) {
        String uuid = WifiPairing.reported.get(key);
        return uuid != null ? uuid : CameraCloud.none(XmErrInfo.ERR_ID_GetUuidBySsid, XmErrInfo.ERR_NO_NOTFOUND_DEV, "no camera reported");
    }

    @Implementation
    protected Integer native_xmGetDevBindState(String uuid) {
        return WifiPairing.bindState(uuid);
    }

    @Implementation
    protected XmDevice native_xmBindDevice(String uuid, String pwd) throws Exception {
        return WifiPairing.bind(uuid);
    }

    // ---- controllers and streams ----

    private static final java.util.Map<Class<?>, Object> controllers = new java.util.HashMap<>();

    /** The one controller of a type, made through its private constructor as the library does. */
    private static synchronized <T> T controller(Class<T> type) {
        CameraStream.setup();
        if (!controllers.containsKey(type)) {
            controllers.put(type, org.robolectric.util.ReflectionHelpers.callConstructor(type));
        }
        return type.cast(controllers.get(type));
    }

    @Implementation
    protected com.nordaren.core.play.XmRealplayController native_xmGetRealplayController() {
        return controller(com.nordaren.core.play.XmRealplayController.class);
    }

    @Implementation
    protected void native_xmSetStreamCb(XmSysDataDef.XmPlayStreamCallback callback) {
        CameraStream.callback = callback;
    }

    @Implementation
    protected com.nordaren.core.play.XmPTZPlayController native_xmGetPTZPlayController() {
        return controller(com.nordaren.core.play.XmPTZPlayController.class);
    }

    @Implementation
    protected com.nordaren.core.play.XmPlaybackController native_xmGetPlaybackController() {
        return controller(com.nordaren.core.play.XmPlaybackController.class);
    }

    @Implementation
    protected com.nordaren.core.play.XmFilePlayController native_xmGetFileplayController() {
        return controller(com.nordaren.core.play.XmFilePlayController.class);
    }
}
