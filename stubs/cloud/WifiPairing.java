// Stand-in for the cameras that hear the closed library's cycle broadcast: a camera of the world whose
// record names the broadcast's ssid joins that Wi-Fi, reports its status and is found by its uuid.
package cloud;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class WifiPairing {
    static final int EVENT_ADD = 20015;
    /** How long a camera hears an unpaused broadcast before it has joined the Wi-Fi. */
    static final long JOIN_MS = 2000;

    static volatile XmSysDataDef.XmIPCStatusCallback statusCb;
    static volatile boolean paused;
    /** The broadcast running, or null. */
    static volatile XmSysDataDef.XmBroadcastInfo broadcast;
    /** The uuid each joined camera reported, by search key: ssid, phone ip (dotted) and user id. */
    static final Map<String, String> reported = new ConcurrentHashMap<>();

    private WifiPairing() {
    }

    static synchronized boolean start(final XmSysDataDef.XmBroadcastInfo info) {
        broadcast = info;
        reported.clear();
        Thread camera = new Thread(() -> join(info), "camera-wifi");
        camera.setDaemon(true);
        camera.start();
        return true;
    }

    static synchronized boolean stop() {
        broadcast = null;
        paused = false;
        return true;
    }

    /** The camera naming the ssid joins once it has heard the broadcast, unpaused, for JOIN_MS. */
    private static void join(XmSysDataDef.XmBroadcastInfo info) {
        for (long heard = 0; heard < JOIN_MS; heard += paused ? 0 : 100) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            if (broadcast != info) {
                return;
            }
        }
        JSONArray cams = CameraCloud.cameras();
        for (int i = 0; i < cams.length(); i++) {
            if (info.ssid.equals(cams.optJSONObject(i).optString("ssid"))) {
                String uuid = cams.optJSONObject(i).optString("uuid");
                long ip = info.phoneIp;
                reported.put(info.ssid + (ip >> 24 & 255) + "." + (ip >> 16 & 255) + "." + (ip >> 8 & 255) + "."
                        + (ip & 255) + info.userid, uuid);
                status(XmSysDataDef.XmIPCStatus.ConnectWifiSuc, uuid);
                status(XmSysDataDef.XmIPCStatus.ConnectMgrSuc, uuid);
                return;
            }
        }
    }

    private static void status(int code, String uuid) {
        XmSysDataDef.XmIPCStatusCallback cb = statusCb;
        if (cb != null) {
            XmSysDataDef.XmIPCStatus s = new XmSysDataDef.XmIPCStatus();
            s.status = code;
            s.mac = uuid;
            cb.onGetIPCStatus(s);
        }
    }

    static JSONObject camera(String uuid) {
        JSONArray cams = CameraCloud.cameras();
        for (int i = 0; i < cams.length(); i++) {
            if (cams.optJSONObject(i).optString("uuid").equals(uuid)) {
                return cams.optJSONObject(i);
            }
        }
        return null;
    }

    /** The account that owns the camera (owner type 0), or null when it is free. */
    static JSONObject owner(int cameraId) {
        JSONArray accs = CameraCloud.accounts();
        for (int i = 0; i < accs.length(); i++) {
            JSONArray links = accs.optJSONObject(i).optJSONArray("cameras");
            for (int j = 0; j < links.length(); j++) {
                if (links.optJSONObject(j).optInt("id") == cameraId && links.optJSONObject(j).optInt("owner") == 0) {
                    return accs.optJSONObject(i);
                }
            }
        }
        return null;
    }

    /** 0 free, 1 bound by the logged-in account, 2 bound by another; null with an error. */
    static Integer bindState(String uuid) {
        JSONObject cam = camera(uuid);
        if (cam == null || CameraCloud.session == null) {
            return CameraCloud.none(XmErrInfo.ERR_ID_GetBindstate, cam == null ? XmErrInfo.ERR_NO_DEVICE_NOT_EXIST
                    : XmErrInfo.ERR_NO_MGR_NOLINK, cam == null ? "no such camera" : "not logged in");
        }
        JSONObject owner = owner(cam.optInt("id"));
        return owner == null ? 0 : owner == CameraCloud.session ? 1 : 2;
    }

    /** Takes a free camera into the logged-in account and raises the add event. */
    static synchronized XmDevice bind(String uuid) throws Exception {
        Integer state = bindState(uuid);
        if (state == null || state != 0) {
            return state == null ? null : CameraCloud.none(XmErrInfo.ERR_ID_BindDev, XmErrInfo.ERR_NO_ILLEGAL_STATE, "bound already");
        }
        JSONObject cam = camera(uuid);
        CameraCloud.session.optJSONArray("cameras").put(new JSONObject().put("id", cam.optInt("id")).put("owner", 0));
        CameraCloud.raise(EVENT_ADD, CameraCloud.device(cam, 0));
        return CameraCloud.device(cam, 0);
    }
}
