// Stand-in for a camera's media stream in the closed native library: a thread that feeds the SDK's
// stream callback with the frames of one camera and category, and the capture and record made of them.
package cloud;

import android.graphics.SurfaceTexture;
import android.os.Environment;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

public final class CameraStream implements Runnable {
    static final int FPS = 25;
    static final int GOP = 25;
    /** Each stream size's sequence header: HD 1280x720; fluent 640x360 (368 lines coded, the last 8 cropped). */
    static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1f, (byte) 0xda, 0x01, 0x40, 0x16, (byte) 0xe8};
    static final byte[] SPS_FLUENT = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1e,
            (byte) 0xda, 0x02, (byte) 0x80, (byte) 0xbf, (byte) 0xe5, 0x40};
    static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};

    /** The SDK's stream callback, set by native_xmSetStreamCb. */
    static volatile XmSysDataDef.XmPlayStreamCallback callback;

    final int cameraId;
    final int category;
    private volatile int width = 1280;
    private volatile int height = 720;
    private volatile byte[] sps = SPS;
    private volatile boolean keyFrame = true;
    private volatile boolean running = true;
    private int frameNo;
    private OutputStream record;
    private long recorded;
    private OnXmRecordEventListener recordEvents;
    /** Asked before each video frame with its number; false ends the stream (a recording played out). */
    private final IntPredicate more;

    /** Starts feeding frames of this camera and category. */
    CameraStream(int cameraId, int category, IntPredicate more) {
        this.cameraId = cameraId;
        this.category = category;
        this.more = more;
        Thread t = new Thread(this, "camera-" + cameraId);
        t.setDaemon(true);
        t.start();
    }

    /** What the phone has: an H.264 decoder that draws to its surface, and free storage. */
    static void setup() {
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    SurfaceTexture texture;

                    @Override
                    public void onConfigured(android.media.MediaFormat f, android.view.Surface s,
                                             android.media.MediaCrypto c, int flags) {
                        texture = s == null ? null : ((ShadowSurface) Shadow.extract(s)).getSurfaceTexture();
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                        if (texture != null) {
                            // a decoded picture reaches the surface: its texture reports a frame
                            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                                    ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
                        }
                    }
                }));
        for (File dir : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory()}) {
            ShadowStatFs.registerStats(dir, 262144, 131072, 131072);
        }
    }

    /** Stops the stream; a recording still running ends with an error event. */
    synchronized void stop() {
        running = false;
        if (record != null) {
            endRecord(new XmErrInfo(XmErrInfo.ERR_ID_REAL_STOP, XmErrInfo.ERR_NO_ILLEGAL_STATE, "stream stopped"));
        }
    }

    /** 0 gives the HD stream (1280x720), 1 the fluent one (640x360), from its next I-frame on. */
    void switchStream(int mode) {
        width = mode == 0 ? 1280 : 640;
        height = mode == 0 ? 720 : 360;
        sps = mode == 0 ? SPS : SPS_FLUENT;
        keyFrame = true;
    }

    @Override
    public void run() {
        long next = System.nanoTime();
        while (running && more.test(frameNo)) {
            frame();
            next += 1000000000L / FPS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1000000, (int) (wait % 1000000));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void frame() {
        int n = frameNo++;
        boolean key = keyFrame || n % GOP == 0;
        keyFrame = false;
        XmSysDataDef.XmPlayStreamInfo v = info(key ? 0 : 1, nal(key ? 0x65 : 0x41, key ? 6000 : 900, n));
        v.width = width;
        v.height = height;
        v.fps = FPS;
        if (key) {
            v.sps = sps;
            v.pps = PPS;
        }
        write(v);
        send(v);
        // 40 ms of a 1 kHz tone, 8 kHz mono 16 bit
        byte[] pcm = new byte[640];
        for (int i = 0; i < 320; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * (n * 320 + i) / 8));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        send(info(XmSysDataDef.XmPlayStreamInfo.AudioStreamPCMFrame, pcm));
    }

    private XmSysDataDef.XmPlayStreamInfo info(int type, byte[] buff) {
        XmSysDataDef.XmPlayStreamInfo info = new XmSysDataDef.XmPlayStreamInfo();
        info.streamCategory = category;
        info.streamType = type;
        info.buff = buff;
        info.buffersize = buff.length;
        return info;
    }

    private static byte[] nal(int header, int size, int n) {
        byte[] b = new byte[size];
        b[3] = 1;
        b[4] = (byte) header;
        for (int i = 5; i < size; i++) {
            b[i] = (byte) (i * 31 + n * 7 | 1);
        }
        return b;
    }

    private void send(XmSysDataDef.XmPlayStreamInfo info) {
        XmSysDataDef.XmPlayStreamCallback cb = callback;
        if (cb != null && cb.isReadyToCallback(info.streamType)) {
            cb.onPlayStreamCallback(info);
        }
    }

    /** Writes the current frame, a test pattern of colour bars over a fine grid, as a JPEG. */
    boolean capture(String path) {
        return jpeg(path, width, height, frameNo);
    }

    /** Writes the test pattern of frame n at w x h as a JPEG. */
    static boolean jpeg(String path, int w, int h, int n) {
        int[] bars = {0xc0c0c0, 0xc0c000, 0x00c0c0, 0x00c000, 0xc000c0, 0xc00000, 0x0000c0};
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, y < h * 2 / 3 ? bars[x * 7 / w] : ((x + y + n) / 2 % 2) * 0xffffff);
            }
        }
        try {
            return ImageIO.write(img, "jpg", new File(path))
                    || CameraCloud.fail(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_ILLEGAL_PARAM, "no jpeg writer");
        } catch (IOException e) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_ILLEGAL_PARAM, e.getMessage());
        }
    }

    /** Records the frames received from the next I-frame on into path. */
    synchronized boolean startRecord(String path, OnXmRecordEventListener events) {
        if (record != null) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "recording");
        }
        try {
            record = new FileOutputStream(path);
        } catch (IOException e) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_ILLEGAL_PARAM, e.getMessage());
        }
        recorded = 0;
        recordEvents = events;
        keyFrame = true;
        return true;
    }

    /** Ends the recording and gives its size, or 0 when none runs. */
    synchronized long stopRecord() {
        if (record == null) {
            CameraCloud.fail(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_ILLEGAL_STATE, "not recording");
            return 0;
        }
        endRecord(null);
        return recorded;
    }

    private synchronized void write(XmSysDataDef.XmPlayStreamInfo v) {
        if (record == null || (recorded == 0 && v.streamType != 0)) {
            return;
        }
        try {
            if (v.streamType == 0) {
                record.write(v.sps);
                record.write(v.pps);
                recorded += v.sps.length + v.pps.length;
            }
            record.write(v.buff);
            recorded += v.buff.length;
        } catch (IOException e) {
            endRecord(new XmErrInfo(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_HAVE_NO_MEMERY, e.getMessage()));
        }
    }

    private void endRecord(XmErrInfo err) {
        try {
            record.close();
        } catch (IOException e) {
            err = err != null ? err : new XmErrInfo(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_HAVE_NO_MEMERY, e.getMessage());
        }
        record = null;
        if (err != null && recordEvents != null) {
            recordEvents.onErr(err);
        }
    }
}
