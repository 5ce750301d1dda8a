// Stand-in for the natives of XmPTZPlayController in the maker's closed library: a pan-tilt camera
// of the camera-cloud world that turns along a union route, takes a JPEG at each point and joins them.
package cloud;


import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmSysDataDef;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@Implements(className = "com.nordaren.core.play.XmPTZPlayController", isInAndroidSdk = false)
public class ShadowXmPTZPlayController {
    static final int W = 320;
    static final int H = 240;
    /** How long the camera takes to turn to a point. */
    static final long MOVE_MS = 60;

    /** While set, the camera loses the pictures it takes: each download fails, as on a bad link. */
    public static volatile boolean losePictures;
    /** While set, the camera never sends the pictures it takes, as on a dead link. */
    public static volatile boolean silent;
    /** While set, the route takes one more picture, at 360 degrees, which the union has already. */
    public static volatile boolean overlap;

    private volatile XmSysDataDef.OnXmPTZUnionStateListener states;
    private volatile XmSysDataDef.OnXmPTZImageDownloadListener downloads;
    /** The running union, or null. */
    private volatile Union union;
    /** Where the camera points, and the last picture it took (point index, JPEG). */
    private Xm3DPoint position = new Xm3DPoint(0, 0, 0);
    private int lastIndex = -1;
    private byte[] lastPicture;

    /** One union run: its route, the next point, and the pictures taken in per capture point. */
    private static final class Union {
        final String path;
        final List<Xm3DPoint> route = new ArrayList<>();
        int next;
        int[][] pictures;
        int count;

        Union(String path) {
            this.path = path;
        }
    }

    /** The logged-in account's camera, online; else the world's error. */
    private static boolean camera(int cameraId) {
        return CameraCloud.reachable(cameraId, XmErrInfo.ERR_ID_PTZ);
    }

    @Implementation
    protected boolean native_setPTZStatusListener(XmSysDataDef.OnXmPTZUnionStateListener listener) {
        states = listener;
        return true;
    }

    @Implementation
    protected boolean native_ipc_setCaptureListener(XmSysDataDef.OnXmPTZImageDownloadListener listener) {
        downloads = listener;
        return true;
    }

    /** The route for the camera's pano type: as many pictures around as the type, then home. */
    @Implementation
    protected synchronized boolean native_startUnion(int cameraId, String path, XmPanoEx[] panos) {
        if (!camera(cameraId)) {
            return false;
        }
        File dir = new File(path).getAbsoluteFile().getParentFile();
        if (dir == null || !dir.isDirectory()) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_PTZ, XmErrInfo.ERR_NO_PTZ_PATH_ERR, "no folder " + dir);
        }
        JSONObject cam = CameraCloud.camera(cameraId);
        XmPanoEx[] list = panos.length > 0 ? panos : ShadowXmSysApi.panoExs;
        int type = 0;
        for (int i = 0; list != null && i < list.length; i++) {
            if (cam.optString("lens").equals(list[i].getmLens()) && cam.optString("sensor").equals(list[i].getmSensor())) {
                type = (int) list[i].getmPanoTypeEx();
            }
        }
        if (type <= 0) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_PTZ, XmErrInfo.ERR_NO_ILLEGAL_PARAM, "no pano type for the camera");
        }
        Union u = new Union(path);
        for (int i = 0; i < type; i++) {
            u.route.add(new Xm3DPoint(i * 360 / type, 0, 1));
        }
        if (overlap) {
            u.route.add(new Xm3DPoint(360, 0, 1));
        }
        u.route.add(new Xm3DPoint(0, 0, 0));
        u.pictures = new int[type][];
        union = u;
        return true;
    }

    @Implementation
    protected synchronized Xm3DPoint native_getNextUnionPoint() {
        Union u = union;
        if (u == null) {
            return CameraCloud.none(XmErrInfo.ERR_ID_PTZ, XmErrInfo.ERR_NO_ILLEGAL_STATE, "no union");
        }
        if (u.next == u.route.size()) {
            if (states != null) {
                states.onPTZNoNextPoint();
            }
            return null;
        }
        return u.route.get(u.next++);
    }

    @Implementation
    protected synchronized boolean native_stopUnion() {
        if (union == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_PTZ, XmErrInfo.ERR_NO_ILLEGAL_STATE, "no union");
        }
        union = null;
        return true;
    }

    /** Turns the camera to its home position. */
    @Implementation
    protected boolean native_ipc_calibrate(int cameraId, int handle) {
        return native_ipc_gotopoint(cameraId, new Xm3DPoint(0, 0, 0));
    }

    @Implementation
    protected boolean native_ipc_gotopoint(int cameraId, Xm3DPoint p) {
        if (!camera(cameraId)) {
            return false;
        }
        try {
            Thread.sleep(MOVE_MS);
        } catch (InterruptedException e) {
            return false;
        }
        synchronized (this) {
            position = p;
        }
        return true;
    }

    /** Takes a picture where the camera points; it is downloaded to the capture listener. */
    @Implementation
    protected synchronized boolean native_ipc_capture(int cameraId) throws Exception {
        if (!camera(cameraId)) {
            return false;
        }
        Union u = union;
        lastIndex = u == null ? -1 : u.route.indexOf(position) % u.pictures.length;
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                img.setRGB(x, y, Color.HSBtoRGB((position.getX() + x * 60f / W) / 360f, 1f, 0.4f + 0.6f * y / H));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        lastPicture = out.toByteArray();
        download();
        return true;
    }

    /** Sends the last picture again. */
    @Implementation
    protected synchronized boolean native_ipc_getLastPicture(int cameraId) {
        if (!camera(cameraId)) {
            return false;
        }
        if (lastPicture == null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_PTZ, XmErrInfo.ERR_NO_ILLEGAL_STATE, "no picture taken");
        }
        download();
        return true;
    }

    /** The download runs on a thread of the camera's link; the extra data names the point. */
    private void download() {
        final XmSysDataDef.OnXmPTZImageDownloadListener l = downloads;
        final byte[] jpg = lastPicture;
        final byte[] extra = {(byte) lastIndex};
        if (silent) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                if (losePictures) {
                    l.onPTZImageDownloadFai();
                } else {
                    l.onPTZImageDownloadPos(100);
                    l.onPTZImageDownloadSuc(jpg, extra);
                }
            }
        }, "ptz-download").start();
    }

    /** Shows a union picture: one that decodes; the view then draws it as the panorama. */
    @Implementation
    protected boolean native_playUnionPicture(String picPath) {
        try {
            if (ImageIO.read(new File(picPath)) != null) {
                return true;
            }
        } catch (Exception e) {
            // not a picture either
        }
        return CameraCloud.fail(XmErrInfo.ERR_ID_PTZ, XmErrInfo.ERR_NO_ILLEGAL_PARAM, "not a picture: " + picPath);
    }

    /** Takes a picture in; 2 when its point has one already; the last one starts the union. */
    @Implementation
    protected synchronized int native_inputSubPictureArgb(int[] data, int w, int h, byte[] extra) {
        final Union u = union;
        if (u == null || extra == null || extra.length == 0 || extra[0] < 0 || extra[0] >= u.pictures.length
                || data == null || data.length != w * h || w != W || h != H) {
            CameraCloud.fail(XmErrInfo.ERR_ID_PTZ, XmErrInfo.ERR_NO_ILLEGAL_PARAM, "picture not for this union");
            return -1;
        }
        if (u.pictures[extra[0]] != null) {
            return 2;
        }
        u.pictures[extra[0]] = data;
        if (++u.count == u.pictures.length) {
            final Thread feeder = Thread.currentThread();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // the union starts once the callback that handed in the last picture returned
                    try {
                        feeder.join(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    join(u);
                }
            }, "ptz-union").start();
        }
        return 0;
    }

    /** Joins the pictures side by side into the file, unless the union was stopped. */
    private void join(Union u) {
        XmSysDataDef.OnXmPTZUnionStateListener l = states;
        if (l != null) {
            l.onPTZPicInputOver();
        }
        BufferedImage img = new BufferedImage(W * u.pictures.length, H, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < u.pictures.length; i++) {
            img.setRGB(W * i, 0, W, H, u.pictures[i], 0, W);
        }
        try {
            synchronized (this) {
                if (union != u) {
                    return;
                }
                ImageIO.write(img, "jpg", new File(u.path));
            }
        } catch (Exception e) {
            return;
        }
        if (l != null) {
            l.onPTZPicUnionOver();
        }
    }
}
