// Stand-in for the natives of XmSysApi in the maker's closed library: each answers from the
// camera-cloud world (CameraCloud) and its own arguments.
package cloud;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmSysDataDef;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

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
        CameraCloud.lastErr = new XmErrInfo(sysCode, errCode, exInfo);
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
        return CameraCloud.none(XmErrInfo.ERR_ID_LOGIN, XmErrInfo.ERR_NO_USER_NOTEXIST, "no demo account");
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
}
