// Stand-in for the natives of XmRealplayController in the closed library: locks a camera of the
// logged-in account, runs its live stream (CameraStream), captures, records and turns it.
package cloud;

import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;

import org.json.JSONArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.nordaren.core.play.XmRealplayController", isInAndroidSdk = false)
public class ShadowXmRealplayController {
    static final int EVENT_DISCONNECT = 1010;
    private int locked;
    private CameraStream stream;
    private volatile OnXmRecordEventListener recordListener;

    /** Where a camera's pan, tilt and zoom stand ([x, y, z]), as the camera reports it. */
    public static synchronized int[] ptz(int cameraId) {
        JSONArray p = CameraCloud.camera(cameraId).optJSONArray("ptz");
        return p == null ? new int[3] : new int[]{p.optInt(0), p.optInt(1), p.optInt(2)};
    }

    @Implementation
    protected boolean native_xmLockCamera(int id) {
        if (!CameraCloud.reachable(id, XmErrInfo.ERR_ID_REAL_LOCK)) {
            return false;
        }
        if (locked != 0) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_REAL_LOCK, XmErrInfo.ERR_NO_ILLEGAL_STATE, "a camera is locked");
        }
        locked = id;
        return true;
    }

    @Implementation
    protected boolean native_xmUnlockCamera() {
        if (locked == 0) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_REAL_UNLOCK, XmErrInfo.ERR_NO_ILLEGAL_STATE, "no camera locked");
        }
        locked = 0;
        return true;
    }

    @Implementation
    protected XmSysDataDef.XmDeviceStartedInfo native_xmStart(String devPara) {
        if (locked == 0 || stream != null) {
            return CameraCloud.none(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_ILLEGAL_STATE, "not locked or playing");
        }
        if (!CameraCloud.camera(locked).optString("devPara").equals(devPara)) {
            return CameraCloud.none(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_DATA_NOMATCH, "wrong device parameters");
        }
        final int cameraId = locked;
        // a camera gone offline ends its live stream, and the SDK hears of the disconnect
        stream = new CameraStream(cameraId, XmSysDataDef.XmPlayStreamInfo.RealCategory, n -> {
            if (CameraCloud.camera(cameraId).optBoolean("online")) {
                return true;
            }
            CameraCloud.raise(EVENT_DISCONNECT, null);
            return false;
        });
        XmSysDataDef.XmDeviceStartedInfo info = new XmSysDataDef.XmDeviceStartedInfo();
        info.playNetType = XmSysDataDef.XmDeviceStartedInfo.PublicNetType;
        info.playCameraId = locked;
        return info;
    }

    @Implementation
    protected boolean native_xmStop() {
        if (stream == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_REAL_STOP, XmErrInfo.ERR_NO_ILLEGAL_STATE, "not playing");
        }
        stream.stop();
        stream = null;
        return true;
    }

    @Implementation
    protected boolean native_xmSwitchStream(int mode) {
        if (stream == null || mode < 0 || mode > 1) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_REAL_SWITCH_STREAM, XmErrInfo.ERR_NO_ILLEGAL_STATE, "not playing");
        }
        stream.switchStream(mode);
        return true;
    }

    @Implementation
    protected boolean native_capture(String pathname) {
        if (stream == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_ILLEGAL_STATE, "not playing");
        }
        return stream.capture(pathname);
    }

    @Implementation
    protected boolean native_capture(String pathname, int param2) {
        return native_capture(pathname);
    }

    @Implementation
    protected boolean native_setRecordListener(OnXmRecordEventListener l) {
        recordListener = l;
        return true;
    }

    @Implementation
    protected boolean native_startRecord(String pathname) {
        if (stream == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_ILLEGAL_STATE, "not playing");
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
            CameraCloud.fail(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_ILLEGAL_STATE, "not playing");
            return 0;
        }
        return stream.stopRecord();
    }

    @Implementation
    protected boolean native_ipc_moveToPoint(int cameraId, Xm3DPoint point) throws Exception {
        return turn(cameraId, point, false);
    }

    @Implementation
    protected boolean native_ipc_moveByPoint(int cameraId, Xm3DPoint point) throws Exception {
        return turn(cameraId, point, true);
    }

    private static synchronized boolean turn(int cameraId, Xm3DPoint p, boolean by) throws Exception {
        if (CameraCloud.link(cameraId) == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_DEVICE_NOT_EXIST, "no such camera");
        }
        int[] at = by ? ptz(cameraId) : new int[3];
        CameraCloud.camera(cameraId).put("ptz", new JSONArray(new int[]{at[0] + p.getX(), at[1] + p.getY(), at[2] + p.getZ()}));
        return true;
    }
}
