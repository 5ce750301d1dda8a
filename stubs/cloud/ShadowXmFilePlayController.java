// Stand-in for the natives of XmFilePlayController in the closed library: plays a local recording
// (raw H.264 as the SDK's recording writes it: SPS, PPS, then I- and P-frames at 25 fps) and shows a JPG.
package cloud;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmFileReadListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.IntUnaryOperator;

import javax.imageio.ImageIO;

@Implements(className = "com.nordaren.core.play.XmFilePlayController", isInAndroidSdk = false)
public class ShadowXmFilePlayController {
    private volatile OnXmFileReadListener reads;
    private Player player;
    private String jpg;

    /** One file playing on its own thread: its NAL units, the frame size and the frames sent. */
    private final class Player extends Thread {
        final List<byte[]> nals = new ArrayList<>();
        int width;
        int height;
        volatile int sent;
        boolean paused;
        boolean stopped;

        @Override
        public void run() {
            if (nals.isEmpty() || (nals.get(0)[4] & 0x1f) != 7) {
                event(XmFileReadEvent.EventTypeFileNotMp4, 0, 0);
                return;
            }
            int total = 0;
            for (byte[] nal : nals) {
                total += (nal[4] & 0x1f) == 5 || (nal[4] & 0x1f) == 1 ? 1000 / CameraStream.FPS : 0;
            }
            byte[] sps = null;
            byte[] pps = null;
            for (byte[] nal : nals) {
                int type = nal[4] & 0x1f;
                if (type == 7 || type == 8) {
                    sps = type == 7 ? nal : sps;
                    pps = type == 8 ? nal : pps;
                    continue;
                }
                try {
                    Thread.sleep(1000 / CameraStream.FPS);
                    synchronized (this) {
                        while (paused && !stopped) {
                            wait();
                        }
                    }
                } catch (InterruptedException e) {
                    return;
                }
                if (stopped) {
                    return;
                }
                XmSysDataDef.XmPlayStreamInfo info = new XmSysDataDef.XmPlayStreamInfo();
                info.streamCategory = XmSysDataDef.XmPlayStreamInfo.FileCategory;
                info.streamType = type == 5 ? 0 : 1;
                info.buff = nal;
                info.buffersize = nal.length;
                info.width = width;
                info.height = height;
                info.fps = CameraStream.FPS;
                info.sps = sps;
                info.pps = pps;
                send(info);
                event(XmFileReadEvent.EventTypeFileReadTime, ++sent * 1000 / CameraStream.FPS, total);
            }
            event(XmFileReadEvent.EventTypeFileReadEND, total, total);
        }

        private void event(int type, int cur, int total) {
            OnXmFileReadListener l = reads;
            if (l != null) {
                XmFileReadEvent e = new XmFileReadEvent();
                CameraCloud.set(e, "mEventType", type);
                CameraCloud.set(e, "curMs", cur);
                CameraCloud.set(e, "totalMs", total);
                l.onFileReadEvent(e);
            }
        }
    }

    private static void send(XmSysDataDef.XmPlayStreamInfo info) {
        XmSysDataDef.XmPlayStreamCallback cb = CameraStream.callback;
        if (cb != null && cb.isReadyToCallback(info.streamType)) {
            cb.onPlayStreamCallback(info);
        }
    }

    /**
     * Width and height, less the cropping, from a baseline or main profile SPS (with its start code), read as
     * exp-Golomb codes.
     */
    static int[] size(byte[] sps) {
        int[] at = {64};
        IntUnaryOperator bits = n -> {
            int v = 0;
            for (int i = 0; i < n; i++, at[0]++) {
                v = v << 1 | (sps[at[0] / 8] >> (7 - at[0] % 8)) & 1;
            }
            return v;
        };
        IntSupplier ue = () -> {
            int zeros = 0;
            while (bits.applyAsInt(1) == 0) {
                zeros++;
            }
            return (1 << zeros) - 1 + bits.applyAsInt(zeros);
        };
        ue.getAsInt();
        ue.getAsInt();
        int poc = ue.getAsInt();
        if (poc == 0) {
            ue.getAsInt();
        } else if (poc == 1) {
            bits.applyAsInt(1);
            ue.getAsInt();
            ue.getAsInt();
            for (int i = ue.getAsInt(); i > 0; i--) {
                ue.getAsInt();
            }
        }
        ue.getAsInt();
        bits.applyAsInt(1);
        int w = (ue.getAsInt() + 1) * 16;
        int h = (ue.getAsInt() + 1) * 16;
        int frames = bits.applyAsInt(1);
        h = frames == 1 ? h : 2 * h;
        bits.applyAsInt(2 - frames); // mb_adaptive_frame_field (fields only), direct_8x8_inference
        if (bits.applyAsInt(1) == 1) {
            // frame cropping: left and right in 2-pixel units, top and bottom in 2 (frames) or 4 (fields)
            w -= 2 * (ue.getAsInt() + ue.getAsInt());
            h -= (4 - 2 * frames) * (ue.getAsInt() + ue.getAsInt());
        }
        return new int[]{w, h};
    }

    @Implementation
    protected boolean native_setFileReadLisener(OnXmFileReadListener listener) {
        reads = listener;
        return true;
    }

    /** Opens the file and plays it; what it holds comes to the read listener (not-mp4, times, end). */
    @Implementation
    protected synchronized boolean native_playfile(String filename) {
        if (player != null) {
            return CameraCloud.fail(0, XmErrInfo.ERR_NO_ILLEGAL_STATE, "a file plays");
        }
        byte[] data;
        try {
            data = Files.readAllBytes(new File(filename).toPath());
        } catch (Exception e) {
            return CameraCloud.fail(0, XmErrInfo.ERR_NO_ILLEGAL_PARAM, "cannot read " + filename);
        }
        Player p = new Player();
        // NAL units, each from its start code 00 00 00 01 on
        for (int i = 0, from = -1; i <= data.length; i++) {
            if (i == data.length || ((from < 0 || i > from + 4) && i + 4 < data.length && data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 0 && data[i + 3] == 1)) {
                if (from >= 0) {
                    p.nals.add(Arrays.copyOfRange(data, from, i));
                } else if (i > 0) {
                    break;
                }
                from = i;
            }
        }
        if (!p.nals.isEmpty() && (p.nals.get(0)[4] & 0x1f) == 7) {
            try {
                int[] wh = size(p.nals.get(0));
                p.width = wh[0];
                p.height = wh[1];
            } catch (ArrayIndexOutOfBoundsException e) {
                p.nals.clear();
            }
        }
        player = p;
        p.setDaemon(true);
        p.start();
        return true;
    }

    @Implementation
    protected boolean native_pausePlay() {
        return pause(true);
    }

    @Implementation
    protected boolean native_resumePlay() {
        return pause(false);
    }

    private synchronized boolean pause(boolean paused) {
        Player p = player;
        if (p == null || !p.isAlive()) {
            return CameraCloud.fail(0, XmErrInfo.ERR_NO_ILLEGAL_STATE, "no file plays");
        }
        synchronized (p) {
            p.paused = paused;
            p.notifyAll();
        }
        return true;
    }

    @Implementation
    protected synchronized boolean native_stop_playfile() throws InterruptedException {
        Player p = player;
        if (p == null) {
            return CameraCloud.fail(0, XmErrInfo.ERR_NO_ILLEGAL_STATE, "no file plays");
        }
        synchronized (p) {
            p.stopped = true;
            p.notifyAll();
        }
        p.join(1000);
        player = null;
        return true;
    }

    /** Writes the frame shown of the file playing as a JPEG. */
    @Implementation
    protected synchronized boolean native_capture(String filename) {
        Player p = player;
        if (p == null || p.sent == 0) {
            return CameraCloud.fail(XmErrInfo.ERR_ID_Capture, XmErrInfo.ERR_NO_ILLEGAL_STATE, "no frame shown");
        }
        return CameraStream.jpeg(filename, p.width, p.height, p.sent);
    }

    /** Sends the picture as an image frame (category: a JPG file), as it decodes it. */
    @Implementation
    protected synchronized boolean native_playJpg(String filename) {
        BufferedImage img;
        try {
            img = ImageIO.read(new File(filename));
        } catch (Exception e) {
            img = null;
        }
        if (img == null) {
            return CameraCloud.fail(0, XmErrInfo.ERR_NO_ILLEGAL_PARAM, "not a picture: " + filename);
        }
        XmSysDataDef.XmPlayStreamInfo info = new XmSysDataDef.XmPlayStreamInfo();
        info.streamCategory = XmSysDataDef.XmPlayStreamInfo.JpgCategory_file;
        info.streamType = XmSysDataDef.XmPlayStreamInfo.ImageStreamJPG;
        info.jpgFilename = filename;
        info.width = img.getWidth();
        info.height = img.getHeight();
        send(info);
        jpg = filename;
        return true;
    }

    @Implementation
    protected synchronized boolean native_stopJpg() {
        if (jpg == null) {
            return CameraCloud.fail(0, XmErrInfo.ERR_NO_ILLEGAL_STATE, "no picture shown");
        }
        jpg = null;
        return true;
    }
}
