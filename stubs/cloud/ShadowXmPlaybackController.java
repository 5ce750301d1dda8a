// Stand-in for the natives of XmPlaybackController in the closed library: locks a camera of the
// logged-in account and plays one of its cloud recordings (cameras.json "records") from an offset.
package cloud;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.nordaren.core.play.XmPlaybackController", isInAndroidSdk = false)
public class ShadowXmPlaybackController {
    static final int PLAY_OVER = 1011;

    private int locked;
    private CameraStream stream;
    private volatile XmSysDataDef.XmPlaybackPosCallback positions;
    private volatile OnXmRecordEventListener recordListener;

    @Implementation
    protected void native_xmSetPlaybackPosCallback(XmSysDataDef.XmPlaybackPosCallback callback) {
        positions = callback;
    }

    @Implementation
    protected boolean native_xmLockCamera(int id) {
        if (!CameraCloud.reachable(id, XmErrInfo.ERR_ID_PLAYBACK_LOCK)) {
            return false;
        }
        if (locked != 0) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_PLAYBACK_LOCK, XmErrInfo.ERR_NO_ILLEGAL_STATE, "a camera is locked");
        }
        locked = id;
        return true;
    }

    @Implementation
    protected boolean native_xmUnlockCamera() {
        if (locked == 0) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_PLAYBACK_UNLOCK, XmErrInfo.ERR_NO_ILLEGAL_STATE, "no camera locked");
        }
        locked = 0;
        return true;
    }

    /**
     * Plays the locked camera's recording from timeOffs seconds in. The cloud sends it fast: one
     * recorded second per frame, with the position (0-100) as it changes and event 1011 at its end.
     */
    @Implementation
    protected boolean native_xmStartPlayback(XmRemoteFile file, final int timeOffs) {
        if (locked == 0 || stream != null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_PLAYBACK_PLAY, XmErrInfo.ERR_NO_ILLEGAL_STATE, "not locked or playing");
        }
        JSONArray records = Cameras.DATA.optJSONObject("records").optJSONArray(String.valueOf(locked));
        JSONObject rec = null;
        for (int i = 0; records != null && file != null && i < records.length(); i++) {
            if (records.optJSONObject(i).optString("file").equals(file.getFileName())) {
                rec = records.optJSONObject(i);
            }
        }
        if (rec == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_PLAYBACK_PLAY, XmErrInfo.ERR_NO_DATA_NOMATCH, "no such recording on the camera");
        }
        final long seconds = (Cameras.time(rec.optString("end")).toMillis(false)
                - Cameras.time(rec.optString("start")).toMillis(false)) / 1000;
        if (timeOffs < 0 || timeOffs >= seconds) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_PLAYBACK_PLAY, XmErrInfo.ERR_NO_ILLEGAL_PARAM, "offset outside the recording");
        }
        final int cameraId = locked;
        final int[] last = {-1};
        stream = new CameraStream(cameraId, XmSysDataDef.XmPlayStreamInfo.RcdCategory, n -> {
            int pos = (int) ((timeOffs + n) * 100 / seconds);
            XmSysDataDef.XmPlaybackPosCallback cb = positions;
            if (cb != null && pos != last[0]) {
                cb.onPlaybackPos(pos);
            }
            last[0] = pos;
            if (timeOffs + n < seconds) {
                return true;
            }
            CameraCloud.raise(PLAY_OVER, new XmRemotePlayOver(cameraId));
            return false;
        });
        return true;
    }

    @Implementation
    protected boolean native_xmStopPlayback() {
        if (stream == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_PLAYBACK_PLAY, XmErrInfo.ERR_NO_ILLEGAL_STATE, "not playing");
        }
        stream.stop();
        stream = null;
        return true;
    }

    @Implementation
    protected boolean native_capture(String pathname) {
        if (stream == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_Capture, XmErrInfo.ERR_NO_ILLEGAL_STATE, "not playing");
        }
        return stream.capture(pathname);
    }

    @Implementation
    protected boolean native_setRecordListener(OnXmRecordEventListener l) {
        recordListener = l;
        return true;
    }

    @Implementation
    protected boolean native_startRecord(String pathname) {
        if (stream == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_PLAYBACK_PLAY, XmErrInfo.ERR_NO_ILLEGAL_STATE, "not playing");
        }
        return stream.startRecord(pathname, err -> {
            if (recordListener != null) {
                recordListener.onErr(err);
            }
        });
    }

    @Implementation
    protected long native_stopRecord() {
        if (stream == null) {
            CameraCloud.fail(XmErrInfo.ERR_ID_PLAYBACK_PLAY, XmErrInfo.ERR_NO_ILLEGAL_STATE, "not playing");
            return 0;
        }
        return stream.stopRecord();
    }
}
