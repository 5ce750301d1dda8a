// Stand-in for the camera cloud's versions and cloud recordings (cameras.json) and for what happens
// outside this SDK: a camera's own reports and another phone's changes, which a test raises.
package cloud;

import android.text.format.Time;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmInvite;
import com.nordaren.core.model.XmRenameDev;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public final class Cameras {
    static final int ONLINE = 1002;
    static final int OFFLINE = 1003;
    static final int ALARM = 1004;
    static final int INVITE = 1008;
    static final int RENAME = 20013;
    static final int DELETE = 20014;
    static final int ADD = 20015;

    /** "versions" per camera id, "apps" per app type id, "records" (cloud recordings) per camera id. */
    static final JSONObject DATA = load();
    /** Whether the logged-in account has signed in to the manager. */
    static boolean signedIn;

    private Cameras() {
    }

    private static JSONObject load() {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/cloud/cameras.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What a camera reports by itself, or another phone does, as the cloud pushes it: the camera
     * comes online (1002) or goes offline (1003), alarms (1004) or invites to its newer firmware
     * (1008) while online, or is added to the logged-in account (20015; shared when someone owns
     * it). Only the logged-in account's cameras reach the SDK.
     */
    public static synchronized void report(int cameraId, int eventId) throws Exception {
        JSONObject cam = CameraCloud.camera(cameraId);
        boolean linked = CameraCloud.link(cameraId) != null;
        if (eventId == ONLINE || eventId == OFFLINE) {
            boolean changed = cam.optBoolean("online") != (eventId == ONLINE);
            cam.put("online", eventId == ONLINE);
            if (linked && changed) {
                CameraCloud.raise(eventId, cameraId);
            }
        } else if (eventId == ADD && CameraCloud.session != null && !linked) {
            int owner = owner(cameraId) == null ? XmDevice.Owner : XmDevice.Share;
            CameraCloud.session.optJSONArray("cameras").put(new JSONObject(Map.of("id", cameraId, "owner", owner)));
            CameraCloud.raise(ADD, CameraCloud.device(cam, owner));
        } else if (linked && cam.optBoolean("online") && eventId == ALARM) {
            XmAlarm alarm = new XmAlarm();
            alarm.setmCameraId(cameraId);
            alarm.setmDeviceId(cameraId);
            alarm.setmCcid(cameraId);
            alarm.setmAlarmType(1);
            alarm.setmBeginTime((int) (System.currentTimeMillis() / 1000));
            CameraCloud.raise(ALARM, alarm);
        } else if (linked && cam.optBoolean("online") && eventId == INVITE) {
            JSONObject v = DATA.optJSONObject("versions").optJSONObject(String.valueOf(cameraId));
            XmInvite invite = new XmInvite();
            invite.setmDeviceId(cameraId);
            invite.setmCustomId(v.optInt("customId"));
            invite.setmSoftwareVersion(v.optString("latest"));
            CameraCloud.raise(INVITE, invite);
        }
    }

    /** Another phone renames one of the logged-in account's cameras (event 20013). */
    public static synchronized void rename(int cameraId, String name) throws Exception {
        if (CameraCloud.link(cameraId) != null) {
            CameraCloud.camera(cameraId).put("name", name);
            CameraCloud.raise(RENAME, new XmRenameDev(cameraId, name));
        }
    }

    /** The account's link to a camera ({"id", "owner", "remark"}), or null. */
    static JSONObject link(JSONObject acc, int cameraId) {
        JSONArray links = acc.optJSONArray("cameras");
        for (int i = 0; i < links.length(); i++) {
            if (links.optJSONObject(i).optInt("id") == cameraId) {
                return links.optJSONObject(i);
            }
        }
        return null;
    }

    /** Takes the camera out of the account's list. */
    static void unlink(JSONObject acc, int cameraId) {
        JSONArray links = acc.optJSONArray("cameras");
        for (int i = links.length() - 1; i >= 0; i--) {
            if (links.optJSONObject(i).optInt("id") == cameraId) {
                links.remove(i);
            }
        }
    }

    /** The account that owns the camera, or null. */
    static JSONObject owner(int cameraId) {
        for (int i = 0; i < CameraCloud.accounts().length(); i++) {
            JSONObject link = link(CameraCloud.accounts().optJSONObject(i), cameraId);
            if (link != null && link.optInt("owner") == XmDevice.Owner) {
                return CameraCloud.accounts().optJSONObject(i);
            }
        }
        return null;
    }

    /** A recording's time, "yyyyMMddTHHmmss" in the phone's zone. */
    static Time time(String text) {
        Time t = new Time();
        t.parse(text);
        return t;
    }
}
