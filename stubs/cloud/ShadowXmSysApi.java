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

    // ---- camera settings and talk ----

    // ---- binding by sound wave ----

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
}
