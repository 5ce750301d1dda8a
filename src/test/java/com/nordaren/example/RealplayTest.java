/*
 * Tests live view of camera 1001 on an XmGlView, from the realplay controller down to the
 * decoders. setUp logs in, takes the controller, the view and its renderer, and writes the view's
 * model and region callbacks as strings into heard, which many tests count or compare. start()
 * waits on a Start listener and keeps the play id for tearDown's xmStop. draw() runs the main
 * looper and then one renderer frame, and returns true so it can sit inside until()'s condition.
 * Later tests drive MediaDecoder, DecodeLoop, VideoDecoder and BitmapUtils directly, and classes
 * from the cloud package let tests read the camera's pan-tilt position and change what a camera
 * reports.
 */
package com.nordaren.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.view.decoderView.DecodeLoop;
import com.nordaren.core.view.decoderView.DecoderRenderer;
import com.nordaren.core.view.decoderView.MediaDecoder;
import com.nordaren.core.view.decoderView.OnGlRegionChangeListener;
import com.nordaren.core.view.decoderView.RenderTarget;
import com.nordaren.core.view.decoderView.VideoDecoder;
import com.nordaren.core.view.decoderView.XmGlView;
import com.nordaren.util.BitmapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import cloud.Cameras;
import cloud.ShadowXmGlView;
import cloud.ShadowXmRealplayController;

/** Live view of alice's camera 1001 on an XmGlView through the realplay controller. */
@RunWith(RobolectricTestRunner.class)
public class RealplayTest {
    /**
     * Output folder for captures, thumbnails and recordings.
     */
    private final String dir = new File(Environment.getExternalStorageDirectory(), "shots").getPath();
    private IXmRealplayCameraCtrl ctrl;
    private XmGlView view;
    private DecoderRenderer renderer;
    /**
     * Copy-on-write because view callbacks may be added while a test thread reads the list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * -100 until a start succeeds; tearDown stops whatever id is held.
     */
    private int playId = -100;

    /** A start listener a test waits on. */
    static class Start implements OnXmStartResultListener {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Stays -100 when the start fails, because only onStartSuc sets it.
         */
        volatile int playId = -100;
        volatile XmErrInfo err;

        @Override
        public void onStartSuc(boolean lan, int cameraId, int playId) {
            this.playId = playId;
            done.countDown();
        }

        @Override
        public void onStartErr(XmErrInfo err) {
            this.err = err;
            done.countDown();
        }

        /**
         * Either answer releases the latch within ten seconds; returning this lets a caller chain
         * on to playId or err.
         */
        Start await() throws InterruptedException {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        Sdk.login(Sdk.ALICE, Sdk.ALICE_PSW);
        ctrl = XmSystem.getInstance().xmGetRealplayController();
        view = Sdk.glView();
        renderer = (DecoderRenderer) view.getController();
        // Model and region callbacks are stored as text, so a test can compare their order.
        view.setOnGLModelEnableListener(enable -> heard.add("model " + enable));
        view.setOnGlRegionChangeListener(new OnGlRegionChangeListener() {
            @Override
            public void onGlOriginRegion() {
                heard.add("origin");
            }

            @Override
            public void onGlRegionChange(int direction, int status, int type, int[] lx, int[] ly, float[] rx, float[] ry) {
                heard.add("region " + direction + " " + status + " " + type);
            }
        });
    }

    @After
    public void tearDown() {
        ctrl.xmStop(playId);
    }

    private Start start(int cameraId) throws InterruptedException {
        Start s = new Start();
        ctrl.xmStart(view, cameraId, s);
        // A failed start stores -100 here too, overwriting the previous id.
        playId = s.await().playId;
        return s;
    }

    static void until(BooleanSupplier cond) throws InterruptedException {
        // Polls every 50 ms for up to 100 tries, about five seconds, then asserts once more so a
        // timeout fails the test.
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(cond.getAsBoolean());
    }

    /** One pass of the GL thread: frames that reached the view's textures are drawn. */
    private boolean draw() {
        shadowOf(getMainLooper()).idle();
        renderer.onDrawFrame(null);
        // Always true, so it can be joined with && inside until() and draws a frame on every poll.
        return true;
    }

    private void tap(long t, int x, int y) {
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState; the up comes
        // 50 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private String capture() throws InterruptedException {
        Sdk.Wait<String> w = new Sdk.Wait<>();
        ctrl.xmCapture(dir, "shot", w);
        // Fails the test if the capture answers with an error.
        assertTrue(w.await().ok);
        return w.value;
    }

    @Test
    public void liveViewStreamsToDecoderUntilStopped() throws Exception {
        CountDownLatch firstFrame = new CountDownLatch(1);
        CountDownLatch decoded = new CountDownLatch(1);
        CountDownLatch rate = new CountDownLatch(1);
        ((XmSysEventDistributor) XmSystem.getInstance().xmGetSysEventDistributor()).registerOnDebugListener(info -> {
            if (info.msg.startsWith("DecodeSuccess")) {
                decoded.countDown();
            }
        });
        ctrl.setOnGetStreamListener(firstFrame::countDown);
        // Released only once the video and audio rates are both positive.
        ctrl.registerOnStreamRateListener((video, audio) -> {
            if (video > 0 && audio > 0) {
                rate.countDown();
            }
        });
        int id = start(1001).playId;
        assertTrue(ctrl.isPlaying());
        assertTrue(firstFrame.await(5, TimeUnit.SECONDS));
        assertTrue(decoded.await(5, TimeUnit.SECONDS));
        assertTrue(rate.await(5, TimeUnit.SECONDS));
        // A wrong id is refused and leaves the view playing.
        assertFalse(ctrl.xmStop(id + 1));
        assertTrue(ctrl.xmStop(id));
        assertFalse(ctrl.isPlaying());
    }

    @Test
    public void switchStreamChangesModeAndPicture() throws Exception {
        start(1001);
        // A fresh live view starts in adapter mode.
        assertEquals(XmStreamMode.ModeAdapter, ctrl.getStreamMode());
        XmStreamMode[] changed = new XmStreamMode[1];
        ctrl.registerOnStreamModeChangeListener(mode -> changed[0] = mode);
        Sdk.Wait<Void> w = new Sdk.Wait<>();
        ctrl.xmSwitchStream(XmStreamMode.ModeFluency, w);
        assertTrue(w.await().ok);
        assertEquals(XmStreamMode.ModeFluency, changed[0]);
        assertEquals(XmStreamMode.ModeFluency, ctrl.getStreamMode());
        // Fluency mode captures 640 wide, against 1280 in the starting mode.
        assertEquals(640, ImageIO.read(new File(capture())).getWidth());
        // the smaller frames get a codec on the view's other stream texture, whose frames are drawn
        assertTrue(view.gotoGlRegion(1, 0));
        // Draws a frame on each poll until two callbacks have been heard.
        until(() -> draw() && heard.size() == 2);
    }

    @Test
    public void audioIsPlayedWhileOpen() throws Exception {
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        start(1001);
        assertFalse(ctrl.isPlayAudioOpen());
        Thread.sleep(200);
        // With audio closed, nothing reached the AudioTrack in 200 ms.
        assertEquals(0, played.get());
        assertTrue(ctrl.openPlayAudio());
        assertTrue(ctrl.isPlayAudioOpen());
        // At least 3 * 640 = 1920 bytes must be played.
        until(() -> played.get() >= 3 * 640);
        assertTrue(ctrl.closePlayAudio());
        assertFalse(ctrl.isPlayAudioOpen());
        int n = played.get();
        Thread.sleep(200);
        // After closing, the played count no longer grows.
        assertEquals(n, played.get());
    }

    @Test
    public void captureWritesCurrentFrameAsJpeg() throws Exception {
        start(1001);
        String path = capture();
        assertEquals(new File(dir, "shot.jpg").getPath(), path);
        // 10240 bytes is the smallest size the test accepts.
        assertTrue(new File(path).length() >= 10240);
        BufferedImage img = ImageIO.read(new File(path));
        assertEquals(1280, img.getWidth());
        assertEquals(720, img.getHeight());
    }

    @Test
    public void thumbnailIs128WideWithCaptureAspect() throws Exception {
        start(1001);
        Sdk.Wait<String> w = new Sdk.Wait<>();
        // Both files are checked: image.jpg must exist, and the returned path must hold a BMP.
        ctrl.xmThumbnail(dir, "thumb", "image", w);
        assertTrue(w.await().ok);
        assertTrue(new File(dir, "image.jpg").exists());
        // BMP header fields are little-endian: the file opens with 'B' and 'M', the width is at
        // offset 18 and the height at 22.
        ByteBuffer bmp = ByteBuffer.wrap(Files.readAllBytes(new File(w.value).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals('B', bmp.get(0));
        assertEquals('M', bmp.get(1));
        assertEquals(128, bmp.getInt(18));
        // 128 wide with the capture's aspect: 1280 x 720 scaled to width 128 gives 128 * 720 /
        // 1280 = 72.
        assertEquals(72, bmp.getInt(22));
    }

    @Test
    public void recordWritesFramesUntilStoppedAndReportsCutRecords() throws Exception {
        Sdk.Wait<Void> event = new Sdk.Wait<>();
        // Record events go to event.onErr, so a cut recording ends the wait with ok false.
        assertTrue(ctrl.reigsterOnXmRecordEventListener(event::onErr));
        int id = start(1001).playId;
        assertTrue(ctrl.xmRecord(dir, "clip"));
        assertTrue(ctrl.isRecording());
        // While recording, data goes to a file ending in .mp4_; xmStopRecord returns the final
        // .mp4 name.
        File tmp = new File(dir, "clip.mp4_");
        until(() -> tmp.length() > 10000);
        String path = ctrl.xmStopRecord();
        assertFalse(ctrl.isRecording());
        assertEquals(new File(dir, "clip.mp4").getPath(), path);
        byte[] data = Files.readAllBytes(new File(path).toPath());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x67}, Arrays.copyOf(data, 5));
        // a recording still running when the live view stops is cut, and the listener hears it
        assertTrue(ctrl.xmRecord(dir, "cut"));
        // Stopping live view with a recording running cuts that recording.
        assertTrue(ctrl.xmStop(id));
        assertFalse(event.await().ok);
        // After the cut there is nothing left to stop, so null comes back.
        assertNull(ctrl.xmStopRecord());
    }

    @Test
    public void refusedSecondRecordKeepsTheRunningOne() throws Exception {
        start(1001);
        assertTrue(ctrl.xmRecord(dir, "clip"));
        until(() -> new File(dir, "clip.mp4_").length() > 10000);
        // A second record is refused while one runs, and the first still finishes under its own
        // name.
        assertFalse(ctrl.xmRecord(dir, "other"));
        assertEquals(new File(dir, "clip.mp4").getPath(), ctrl.xmStopRecord());
    }

    @Test
    public void dragAndTapOnViewTurnTheCamera() throws Exception {
        start(1001);
        long t = SystemClock.uptimeMillis();
        // A drag 192 px to the right, from x 100 to 292, over 100 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 292, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 292, 100, 0));
        // The drag is expected to set the first pan-tilt value to 30.
        until(() -> ShadowXmRealplayController.ptz(1001)[0] == 30);
        tap(t + 500, 320, 90);
        // The tap at (320, 90) is expected to end with the position {50, 25, 0}.
        until(() -> Arrays.equals(new int[]{50, 25, 0}, ShadowXmRealplayController.ptz(1001)));
    }

    @Test
    public void viewControlsAnswerThroughTheirListeners() throws Exception {
        assertTrue(view.switchMode());
        assertTrue(view.gotoGlRegion(2, 1));
        view.showBand(true);
        ShadowXmGlView gl = Shadow.extract(view);
        // The shadow shows the band is on and the view is in portrait.
        assertTrue(gl.band && gl.portrait);
        draw();
        // Only after a frame is drawn have both the model and the region callbacks been heard.
        assertEquals(2, heard.size());
        // a cleared image is drawn at once, and the region is moved again after the drawn frame
        view.clearImg();
        draw();
        long t = SystemClock.uptimeMillis();
        tap(t, 300, 200);
        // Two taps 150 ms apart at the same spot; the last entry, origin, follows them.
        tap(t + 150, 300, 200);
        assertEquals(Arrays.asList("model true", "region 2 1 1", "region 2 1 1", "origin"), heard);
    }

    @Test
    public void pauseResumeAndDestroyReachRendererAndDecoder() throws Exception {
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        start(1001);
        assertTrue(ctrl.openPlayAudio());
        assertTrue(view.gotoGlRegion(1, 0));
        until(() -> draw() && heard.size() == 2);
        view.onPause();
        int n = played.get();
        view.gotoGlRegion(1, 0);
        // While paused, audio stays silent, and the region request made now still adds one entry,
        // three in all.
        Thread.sleep(200);
        draw();
        assertEquals(n, played.get());
        assertEquals(3, heard.size());
        view.onResume();
        // After resume, another region answer arrives and audio plays again.
        until(() -> draw() && heard.size() == 4 && played.get() > n);
        view.onDestory();
        // After onDestory the view refuses region requests, and audio stays silent.
        assertFalse(view.gotoGlRegion(1, 0));
        int m = played.get();
        Thread.sleep(200);
        assertEquals(m, played.get());
    }

    @Test
    public void startFailsForCameraNotListedOfflineOrAlreadyPlaying() throws Exception {
        // each start task ends just after its answer, so the next start waits a moment
        assertEquals(XmErrInfo.ERR_NO_DEVICE_NOT_EXIST, start(1005).err.errCode);
        Thread.sleep(100);
        assertEquals(XmErrInfo.ERR_NO_DEVICE_OFFLINE, start(1002).err.errCode);
        Thread.sleep(100);
        assertFalse(ctrl.isPlaying());
        assertNull(start(1001).err);
        Thread.sleep(100);
        Start again = new Start();
        // A second start while playing returns false and also answers through onStartErr.
        assertFalse(ctrl.xmStart(view, 1001, again));
        assertEquals(XmErrInfo.ERR_NO_ILLEGAL_STATE, again.await().err.errCode);
        assertTrue(ctrl.isPlaying());
    }

    /** A stop called while its start still runs waits for the start, which is answered, then stops. */
    @Test
    public void stopDuringStartWaitsForStartThenStops() throws Exception {
        // This first start and stop give an id, so the next start is expected to get id + 1.
        int id = start(1001).playId;
        assertTrue(ctrl.xmStop(id));
        Thread.sleep(100);
        Start s = new Start();
        assertTrue(ctrl.xmStart(view, 1001, s));
        // Stopping by the new id before its start has answered still succeeds, and the start is
        // answered with that id.
        assertTrue(ctrl.xmStop(id + 1));
        assertEquals(id + 1, s.await().playId);
        assertFalse(ctrl.isPlaying());
    }

    @Test
    public void controlsFailWithoutLiveViewOrSpace() throws Exception {
        // None of these has a live view to act on.
        assertFalse(ctrl.openPlayAudio());
        assertFalse(ctrl.xmRecord(dir, "clip"));
        Sdk.Wait<String> shot = new Sdk.Wait<>();
        ctrl.xmCapture(dir, "shot", shot);
        assertEquals(XmErrInfo.ERR_NO_ILLEGAL_STATE, shot.await().err.errCode);
        Sdk.Wait<Void> sw = new Sdk.Wait<>();
        ctrl.xmSwitchStream(XmStreamMode.ModeFluency, sw);
        // Switching stream with no live view answers permission denied, not illegal state.
        assertEquals(XmErrInfo.ERR_NO_PERMISSION_DENIED, sw.await().err.errCode);
        Sdk.Wait<String> full = new Sdk.Wait<>();
        // A folder on a volume that does not exist makes capture return false and answer with the
        // no-memory code.
        assertFalse(ctrl.xmCapture("/no-volume/shots", "shot", full));
        assertEquals(XmErrInfo.ERR_NO_HAVE_NO_MEMERY, full.await().err.errCode);
    }

    /**
     * A small stream frame: an 8-byte buffer opening with a start code, declared 1280 x 720, of
     * the given stream type.
     */
    private static XmSysDataDef.XmPlayStreamInfo frame(int type) {
        XmSysDataDef.XmPlayStreamInfo info = new XmSysDataDef.XmPlayStreamInfo();
        info.streamType = type;
        info.streamCategory = XmSysDataDef.XmPlayStreamInfo.JpgCategory_stream;
        info.buff = new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3};
        info.buffersize = info.buff.length;
        info.width = 1280;
        info.height = 720;
        return info;
    }

    @Test
    public void framesWithNoRegisteredViewAreDropped() {
        MediaDecoder decoder = new MediaDecoder();
        for (int type : new int[]{0, 1, 2, 3, 8}) {
            // With no render target registered, every stream type tried is refused.
            assertFalse(decoder.onPlayStreamCallback(frame(type)));
        }
        decoder.registerRenderTarget(renderer);
        // Unregistering returns the decoder to refusing frames.
        decoder.unregisterRenderTarget();
        assertFalse(decoder.onPlayStreamCallback(frame(8)));
    }

    @Test
    public void decodeLoopEndsOnStopSignalledJustBeforeItWaits() throws Exception {
        DecodeLoop loop = new DecodeLoop();
        ReentrantLock lock = ReflectionHelpers.getField(loop, "lock");
        // Holding the loop's own lock keeps its thread blocked just before it waits.
        lock.lock();
        Thread t = new Thread(loop);
        t.setDaemon(true);
        t.start();
        // the loop found no decoder and is about to wait; stop comes now
        until(() -> lock.hasQueuedThread(t));
        // stop() comes while the loop cannot reach its wait; the loop must still see it once the
        // lock is free, and end.
        loop.stop();
        lock.unlock();
        // The thread must end within two seconds; it is a daemon, so a hung loop does not keep the
        // JVM alive.
        t.join(2000);
        assertFalse(t.isAlive());
    }

    @Test
    public void frameTooBigForInputBufferIsRefusedAndDecoderStaysUsable() throws Exception {
        VideoDecoder decoder = new VideoDecoder(new RenderTarget(new Surface(new SurfaceTexture(1))), 16, 16,
                new byte[]{0, 0, 0, 1, 0x67}, new byte[]{0, 0, 0, 1, 0x68});
        boolean[] queued = {true};
        // endsWithin bounds each call to two seconds, so a call that blocks fails the test; the 1
        // << 17 = 131072-byte frame is refused.
        assertTrue(Sdk.endsWithin(2000, () -> queued[0] = decoder.queueInput(new byte[1 << 17], 0, 1 << 17)));
        assertFalse(queued[0]);
        // A 64-byte frame right after is accepted, so the refusal left the decoder usable.
        assertTrue(Sdk.endsWithin(2000, () -> queued[0] = decoder.queueInput(new byte[64], 0, 64)));
        assertTrue(queued[0]);
        assertTrue(Sdk.endsWithin(2000, decoder::release));
    }

    @Test
    public void cameraGoingOfflineEndsLiveViewWithDisconnectEvent() throws Exception {
        Sdk.Wait<Void> gone = new Sdk.Wait<>();
        XmSystem.getInstance().xmGetSysEventDistributor().registerOnPlayDisconnectListener(gone::onSuc);
        start(1001);
        // The finally block puts back the camera's earlier report even when the wait fails,
        // because the Cameras state outlives the test.
        Cameras.report(1001, 1003);
        try {
            assertTrue(gone.await().ok);
        } finally {
            Cameras.report(1001, 1002);
        }
    }

    @Test
    public void bmpRowsArePaddedAndAFailedSaveGivesNull() throws Exception {
        // 3 x 2 pixels: each row holds 3 * 3 = 9 bytes of blue, green and red, padded to 12, a
        // multiple of four.
        Bitmap bmp = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bmp.setPixel(0, 0, Color.RED);
        File f = new File(dir, "odd.bmp");
        f.getParentFile().mkdirs();
        assertTrue(BitmapUtils.saveAsBmp(bmp, f.getPath()) != null);
        byte[] b = Files.readAllBytes(f.toPath());
        // A 54-byte header plus two 12-byte rows makes 78 bytes.
        assertEquals(54 + 2 * 12, b.length);
        // The top row is stored second, at 54 + 12: blue, green, red.
        assertArrayEquals(new byte[] {0, 0, (byte) 255}, Arrays.copyOfRange(b, 66, 69));
        // A folder that does not exist makes the save return null.
        assertNull(BitmapUtils.saveAsBmp(bmp, new File(dir, "missing/odd.bmp").getPath()));
    }
}
