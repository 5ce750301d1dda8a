// Stand-in for the natives of XmSysApi in the maker's closed library: each answers from the
// camera-cloud world (CameraCloud) and its own arguments.
package cloud;

import android.text.format.Time;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmSysDataDef;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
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
        if (CameraCloud.link(cameraid) == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_ONLINE_QUERY, XmErrInfo.ERR_NO_DEVICE_NOT_EXIST, "no such camera");
        }
        return CameraCloud.camera(cameraid).optBoolean("online")
                || CameraCloud.fail(XmErrInfo.ERR_ID_ONLINE_QUERY, XmErrInfo.ERR_NO_DEVICE_OFFLINE, "camera offline");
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

    // ---- camera settings and talk ----

    // ---- binding by sound wave ----

    // ---- controllers and streams ----
}
