// Stand-in for the vendor's camera cloud and cameras behind the closed native library: one
// process-wide world, seeded from world.json, that the native shadows compute from.
package cloud;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class CameraCloud {
    static final File DATA = new File("stubs/cloud/world.json");

    /** The world's records: "cameras", "accounts", "demo"; changed in place by the natives. */
    static JSONObject world;
    static XmErrInfo lastErr = new XmErrInfo();
    static XmSysEventDistributor distributor;
    static String mgrIp;
    /** The account logged in, or null. */
    static JSONObject session;

    static {
        reset();
    }

    private CameraCloud() {
    }

    /** Seeds the world again from its data file. */
    public static synchronized void reset() {
        try {
            world = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
            CameraSettings.reset();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        session = null;
    }

    /** Stores the error a failed native leaves behind and gives false. */
    static boolean fail(long id, long code, String describe) {
        lastErr = new XmErrInfo(id, code, describe);
        return false;
    }

    /** The same as fail, for natives that answer null. */
    static <T> T none(long id, long code, String describe) {
        fail(id, code, describe);
        return null;
    }

    /** Hands an event to the SDK the way the native library does. */
    public static void raise(int eventId, Object data) {
        if (distributor == null) {
            return;
        }
        XmSysEventDistributor.EventInfo info = new XmSysEventDistributor.EventInfo();
        info.eventId = eventId;
        info.eventData = data;
        try {
            Method m = XmSysEventDistributor.class.getDeclaredMethod("onEventRecieve", XmSysEventDistributor.EventInfo.class);
            m.setAccessible(true);
            m.invoke(distributor, info);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray cameras() {
        return world.optJSONArray("cameras");
    }

    static JSONArray accounts() {
        return world.optJSONArray("accounts");
    }

    /** The device as the library hands it to Java, for a camera record and the user's owner type. */
    static XmDevice device(JSONObject cam, int ownerType) {
        XmDevice dev = new XmDevice(cam.optInt("id"), cam.optString("uuid"), cam.optString("name"),
                cam.optString("devPara"), 0, 0);
        set(dev, "mOwnerType", ownerType);
        set(dev, "mServerCode", cam.optString("server"));
        return dev;
    }

    /** Fills a private field, as native code does. */
    static void set(Object target, String field, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The logged-in account's link to a camera ({"id", "owner"}), or null. */
    static JSONObject link(int cameraId) {
        JSONArray links = session == null ? null : session.optJSONArray("cameras");
        for (int i = 0; links != null && i < links.length(); i++) {
            if (links.optJSONObject(i).optInt("id") == cameraId) {
                return links.optJSONObject(i);
            }
        }
        return null;
    }

    /** True for a camera of the logged-in account that is online; else the world's error under errId. */
    static boolean reachable(int cameraId, long errId) {
        if (link(cameraId) == null) {
            return fail(errId, XmErrInfo.ERR_NO_DEVICE_NOT_EXIST, "no such camera");
        }
        return camera(cameraId).optBoolean("online") || fail(errId, XmErrInfo.ERR_NO_DEVICE_OFFLINE, "camera offline");
    }

    /** The camera record with this id, or null. */
    static JSONObject camera(int id) {
        for (int i = 0; i < cameras().length(); i++) {
            if (cameras().optJSONObject(i).optInt("id") == id) {
                return cameras().optJSONObject(i);
            }
        }
        return null;
    }

    /** The account record with this prefixed user name, or null. */
    static JSONObject account(String user) {
        for (int i = 0; i < accounts().length(); i++) {
            if (accounts().optJSONObject(i).optString("user").equals(user)) {
                return accounts().optJSONObject(i);
            }
        }
        return null;
    }
}
