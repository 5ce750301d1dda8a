// Stand-in for the cameras' own side of settings, upgrade and talk behind the closed native library:
// each camera's settings (settings.json, kept in the world) that the XmSysApi natives read and change.
package cloud;

import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmInviteUpgradeAck;
import com.nordaren.core.model.XmMotionParam;
import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.model.XmVolume;
import com.nordaren.core.model.XmWifi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class CameraSettings {
    static final File DATA = new File("stubs/cloud/settings.json");
    static final int EVENT_RENAME = 20013;
    static final int EVENT_UPGRADE = 1009;
    static final int EVENT_PIC_POS = 1005;
    static final int EVENT_PIC_SUC = 1006;
    static final int EVENT_PIC_FAIL = 1007;
    /** The bytes of an alarm picture that come in one piece of its download. */
    static final int PIC_PIECE = 1024;
    /** Bits of XmVolume.options that pick the tip level (low byte of volume) and the intercom level (from bit 8). */
    static final int TIP_LEVEL = 1 << 16;
    static final int INTERCOM_LEVEL = 1 << 17;

    /** Audio bytes each camera received while its talk is open; a camera is talking while it has an entry. */
    static final Map<Integer, Long> talks = new ConcurrentHashMap<>();
    /** The upgrade running on each camera. */
    static final Map<Integer, Thread> upgrades = new ConcurrentHashMap<>();

    private CameraSettings() {
    }

    /** Puts the cameras' settings into the world again; no talk or upgrade runs. */
    static void reset() throws Exception {
        CameraCloud.world.put("settings", new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8)));
        talks.clear();
        upgrades.clear();
    }

    static JSONObject settings(int cameraId) {
        return CameraCloud.world.optJSONObject("settings").optJSONObject(String.valueOf(cameraId));
    }

    /** The settings of one of the logged-in account's cameras, online, or null with the error stored under errId. */
    static JSONObject of(int cameraId, int errId) {
        return CameraCloud.reachable(cameraId, errId) ? settings(cameraId) : null;
    }

    /** Sets one setting of a camera that of() found; false when it found none. */
    static boolean put(JSONObject s, String key, Object value) throws Exception {
        if (s != null) {
            s.put(key, value);
        }
        return s != null;
    }

    static XmVolume volume(JSONObject s) {
        XmVolume v = new XmVolume();
        v.setOptions(s.optInt("values") | TIP_LEVEL | INTERCOM_LEVEL);
        v.setValues(s.optInt("values"));
        v.setVolume(s.optInt("volume"));
        return v;
    }

    /** Sets what options marks: the switch bits from values, the levels from volume. */
    static boolean setVolume(JSONObject s, XmVolume v) throws Exception {
        int switches = v.getOptions() & ~(TIP_LEVEL | INTERCOM_LEVEL);
        s.put("values", (s.optInt("values") & ~switches) | (v.getValues() & switches));
        int volume = s.optInt("volume");
        if ((v.getOptions() & TIP_LEVEL) != 0) {
            volume = (volume & ~0xff) | (v.getVolume() & 0xff);
        }
        if ((v.getOptions() & INTERCOM_LEVEL) != 0) {
            volume = (volume & 0xff) | (v.getVolume() & ~0xff);
        }
        s.put("volume", volume);
        return true;
    }

    static XmWifi wifi(JSONObject s) {
        JSONObject w = s.optJSONObject("wifi");
        XmWifi wifi = new XmWifi();
        wifi.setWifiDb(w.optInt("db"));
        wifi.setLocalIp(w.optInt("ip"));
        wifi.setMac(w.optString("mac"));
        wifi.setVersion(w.optString("version"));
        wifi.setCurrentssid(w.optString("ssid"));
        return wifi;
    }

    static List<XmTFCard> tfCards(JSONObject s) {
        List<XmTFCard> cards = new ArrayList<>();
        JSONArray tf = s.optJSONArray("tf");
        for (int i = 0; i < tf.length(); i++) {
            JSONObject c = tf.optJSONObject(i);
            cards.add(new XmTFCard(c.optInt("index"), c.optInt("state"), c.optInt("total"), c.optInt("free")));
        }
        return cards;
    }

    static XmMotionParam motion(JSONObject s) {
        JSONObject m = s.optJSONObject("motion");
        XmMotionParam p = new XmMotionParam();
        p.setBeginTime(m.optInt("beginTime"));
        p.setDelay(m.optInt("delay"));
        p.setEndTime(m.optInt("endTime"));
        p.setTriggerRecord(m.optInt("triggerRecord"));
        p.setTriggerAlarm(m.optInt("triggerAlarm"));
        p.setDetectionSense(m.optInt("detectionSense"));
        p.setFlagBuzz(m.optInt("flagBuzz"));
        JSONArray r = m.optJSONArray("region");
        JSONArray q = m.optJSONArray("panoranic");
        p.setRegion(new int[]{r.optInt(0), r.optInt(1), r.optInt(2), r.optInt(3), r.optInt(4), r.optInt(5)});
        p.setPanoranic(q.optInt(0), q.optInt(1), q.optInt(2), q.optInt(3));
        return p;
    }

    static boolean setMotion(JSONObject s, XmMotionParam p) throws Exception {
        JSONObject m = new JSONObject();
        m.put("beginTime", p.getBeginTime()).put("delay", p.getDelay()).put("endTime", p.getEndTime());
        m.put("triggerRecord", p.getTriggerRecord()).put("triggerAlarm", p.getTriggerAlarm());
        m.put("detectionSense", p.getDetectionSense()).put("flagBuzz", p.getFlagBuzz());
        m.put("region", new JSONArray(p.getRegion())).put("panoranic", new JSONArray(p.getPanoranic()));
        s.put("motion", m);
        return true;
    }

    /** 2 when the camera has no TF card, 0 when the alarm has no picture on it, 1 once the picture is written. */
    static Integer downloadPicture(JSONObject s, String path, XmAlarm alarm) {
        if (s.optJSONArray("tf").length() == 0) {
            return 2;
        }
        JSONArray pictures = s.optJSONArray("pictures");
        boolean found = false;
        for (int i = 0; i < pictures.length(); i++) {
            found |= pictures.optInt(i) == alarm.getmRecordId();
        }
        if (!found) {
            return 0;
        }
        // The picture: a test pattern that differs per record.
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, (x * 255 / 320) << 16 | (y * 255 / 180) << 8 | (alarm.getmRecordId() & 0xff));
            }
        }
        // The download: the percent after each piece (1005), then success (1006) or failure (1007).
        try (OutputStream out = new FileOutputStream(path)) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", jpeg);
            byte[] b = jpeg.toByteArray();
            for (int from = 0; from < b.length; from += PIC_PIECE) {
                int to = Math.min(from + PIC_PIECE, b.length);
                out.write(b, from, to - from);
                CameraCloud.raise(EVENT_PIC_POS, to * 100 / b.length);
            }
        } catch (Exception e) {
            CameraCloud.raise(EVENT_PIC_FAIL, null);
            return CameraCloud.none(XmErrInfo.ERR_ID_AlarmPicDownload, XmErrInfo.ERR_NO_HAVE_NO_MEMERY, e.toString());
        }
        CameraCloud.raise(EVENT_PIC_SUC, null);
        return 1;
    }

    /** Starts the camera's upgrade: progress events of 10 % each, then the success event. */
    static boolean startUpgrade(final int cameraId, String path) {
        if (path == null || path.isEmpty()) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_StartUpgrade, XmErrInfo.ERR_NO_ILLEGAL_PARAM, "no firmware");
        }
        Thread t = new Thread(() -> {
            for (int pos = 10; pos <= 100 && upgrades.get(cameraId) == Thread.currentThread(); pos += 10) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    return;
                }
                raise(cameraId, XmInviteUpgradeAck.ACK_POS_CMD, pos);
            }
            if (upgrades.remove(cameraId, Thread.currentThread())) {
                raise(cameraId, XmInviteUpgradeAck.ACK_SUC_CMD, 100);
            }
        });
        if (upgrades.putIfAbsent(cameraId, t) != null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_StartUpgrade, XmErrInfo.ERR_NO_IPC_UPGRADEING, "upgrading");
        }
        t.start();
        return true;
    }

    static boolean stopUpgrade(int cameraId) {
        Thread t = upgrades.remove(cameraId);
        if (t == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_StopUpgrade, XmErrInfo.ERR_NO_ILLEGAL_STATE, "no upgrade running");
        }
        t.interrupt();
        return true;
    }

    private static void raise(int cameraId, int cmd, int pos) {
        XmInviteUpgradeAck ack = new XmInviteUpgradeAck();
        ack.setmCameraId(cameraId);
        ack.setmCmd(cmd);
        ack.setmDownpos(pos);
        CameraCloud.raise(EVENT_UPGRADE, ack);
    }

    /** Whether the camera's talk is open, as a person at the camera hears it. */
    public static boolean talking(int cameraId) {
        return talks.containsKey(cameraId);
    }

    /** The audio bytes the camera received in its open talk. */
    public static long talkBytes(int cameraId) {
        return talks.getOrDefault(cameraId, 0L);
    }

    /** A change made at the camera itself (by a person at it), not through the SDK. */
    public static void atCamera(int cameraId, String key, Object value) throws Exception {
        settings(cameraId).put(key, value);
    }
}
