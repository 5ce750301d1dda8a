/*
 * Drives cloud playback, local file playback and still pictures through the playback and file
 * controllers onto one XmGlView. setUp logs in, fetches both controllers and collects every
 * file-read event into reads. tearDown stops the playback by playId and stops any file or picture,
 * so no player keeps running into the next test. Helpers build inputs on external storage:
 * recording() asks the cloud for a camera's recording, mp4() writes a raw H.264 stream and jpg()
 * writes a blank JPEG. draw() runs the main looper and one renderer frame; the tests then read the
 * renderer's private fields by reflection to see what was drawn.
 */
package com.nordaren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.os.Environment;
import android.text.format.Time;
import android.util.SparseArray;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFileReadEvent;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRemotePlayOver;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.view.decoderView.DecoderRenderer;
import com.nordaren.core.view.decoderView.XmGlView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Cloud recordings of alice's camera 1001, local files and pictures, and a union picture on an XmGlView. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Written unchanged before every I-frame by mp4(), together with PPS.
     */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xc0, 0x1f, (byte) 0xda, 0x01, 0x40, 0x16, (byte) 0xe8};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    /**
     * Shared folder for generated clips, pictures and captures; setUp makes sure it exists.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "media");
    private IXmPlaybackCameraCtrl playback;
    private IXmFilePlayCtrl files;
    private XmGlView view;
    private DecoderRenderer renderer;
    /**
     * -100 means no playback started; start() overwrites it only on success, so tearDown's xmStop
     * otherwise targets no real play.
     */
    private int playId = -100;
    /**
     * Copy-on-write because events are appended by the file reader while the test thread iterates.
     */
    private final List<XmFileReadEvent> reads = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        Sdk.login(Sdk.ALICE, Sdk.ALICE_PSW);
        playback = XmSystem.getInstance().xmGetPlaybackController();
        files = XmSystem.getInstance().xmGetFilePlayController();
        // Registered before any file plays, so the first events are caught.
        files.registerFileReadListener(reads::add);
        view = Sdk.glView();
        // The view's controller is the renderer that draw() drives directly.
        renderer = (DecoderRenderer) view.getController();
        assertTrue(dir.isDirectory() || dir.mkdirs());
    }

    @After
    public void tearDown() {
        playback.xmStop(playId);
        files.stopFile();
        files.stopJpg();
    }

    /** Alice's recording of camera 1001 that starts at the hour of 5 January 2026. */
    private static XmRemoteFile recording(int hour) throws Exception {
        Time from = new Time();
        // Time.set takes second, minute, hour, day, month, year, and the month is zero-based.
        from.set(0, 0, hour, 5, 0, 2026);
        Time to = new Time(from);
        // The query window is the one hour from the given hour.
        to.hour++;
        Sdk.Wait<List<XmRemoteFile>> w = new Sdk.Wait<>();
        // Queries camera 1001 for that window and takes the first entry; List.get(0) throws if
        // nothing came back.
        XmSystem.getInstance().xmGetRemoteDeviceListFromNet(1001, from, to, w);
        return w.await().value.get(0);
    }

    private Sdk.Wait<Integer> start(XmRemoteFile file, int offset) throws Exception {
        Sdk.Wait<Integer> w = new Sdk.Wait<>();
        playback.xmStartPlayback(view, 1001, file, offset, w);
        // playId is replaced only when the start succeeds, so a failed start leaves the earlier id
        // for tearDown.
        if (w.await().ok) {
            playId = w.value;
        }
        return w;
    }

    /** A raw H.264 recording as the SDK's recording writes it: SPS, PPS and an I-frame each second, P-frames between. */
    private File mp4(String name, int frames) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (int n = 0; n < frames; n++) {
                // Frames 0, 25, 50 and so on are 4000-byte I-frames and the rest are 600-byte
                // P-frames; at the 40 ms per frame the test below measures, that is one I-frame a
                // second.
                byte[] nal = new byte[n % 25 == 0 ? 4000 : 600];
                // The array starts zeroed, so setting byte 3 gives the start code 0, 0, 0, 1; byte
                // 4 then marks the frame kind.
                nal[3] = 1;
                nal[4] = (byte) (n % 25 == 0 ? 0x65 : 0x41);
                for (int i = 5; i < nal.length; i++) {
                    // Because + binds tighter than |, each byte is (i * 13 + n) | 1; bit 0 is
                    // always set, so no payload byte is zero and no start code can appear inside a
                    // frame.
                    nal[i] = (byte) (i * 13 + n | 1);
                }
                // Each I-frame is preceded by both parameter sets, not only the first.
                if (n % 25 == 0) {
                    out.write(SPS);
                    out.write(PPS);
                }
                out.write(nal);
            }
        }
        return f;
    }

    private File jpg(String name, int w, int h) throws Exception {
        File f = new File(dir, name);
        // A blank picture of the given size; the tests use only its dimensions.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** One pass of the GL thread. */
    private void draw() {
        // Posted main-looper work runs first, so what the view posted reaches the renderer before
        // the frame is drawn.
        shadowOf(getMainLooper()).idle();
        renderer.onDrawFrame(null);
    }

    private int glDrawMode() {
        // Reads drawMode from the shadow of the renderer's private nativeRenderer; the tests
        // expect 1 after a plain picture and 2 after a union picture.
        return ReflectionHelpers.getField(Shadow.extract(ReflectionHelpers.getField(renderer, "nativeRenderer")), "drawMode");
    }

    /** Counts down when a decoder shows its first picture. */
    private static CountDownLatch decoded() {
        CountDownLatch latch = new CountDownLatch(1);
        ((XmSysEventDistributor) XmSystem.getInstance().xmGetSysEventDistributor()).registerOnDebugListener(info -> {
            if (info.msg.startsWith("DecodeSuccess")) {
                latch.countDown();
            }
        });
        return latch;
    }

    private List<Integer> events(int type) {
        // Keeps the current-ms of every recorded event of one type, in arrival order.
        List<Integer> times = new CopyOnWriteArrayList<>();
        for (XmFileReadEvent e : reads) {
            if (e.getmEventType() == type) {
                times.add(e.getCurMs());
            }
        }
        return times;
    }

    @Test
    public void playbackStreamsRecordingFromOffsetUntilPlayOver() throws Exception {
        List<Integer> positions = new CopyOnWriteArrayList<>();
        CountDownLatch firstFrame = new CountDownLatch(1);
        CountDownLatch over = new CountDownLatch(1);
        int[] overCamera = new int[1];
        // Registered before the start so the play-over event cannot be missed; it records which
        // camera finished.
        XmSystem.getInstance().xmGetSysEventDistributor().registerOnPlaybackCompleteListener((XmRemotePlayOver o) -> {
            overCamera[0] = o.getCameraId();
            over.countDown();
        });
        playback.setOnGetStreamListener(firstFrame::countDown);
        playback.xmSetPlaybackCachePosListener(positions::add);
        // the 10-minute recording from 12:00, from its 540th second on: a minute is left
        XmRemoteFile file = recording(12);
        assertEquals("1001_20260105_120000.mp4", file.getFileName());
        assertTrue(start(file, 540).ok);
        assertTrue(playback.isPlaying());
        assertTrue(firstFrame.await(5, TimeUnit.SECONDS));
        assertTrue(over.await(10, TimeUnit.SECONDS));
        assertEquals(1001, overCamera[0]);
        // The first cache position is 90, which is 540 of the 600 seconds as a percentage, and the
        // last is 100.
        assertEquals(90, (int) positions.get(0));
        assertEquals(100, (int) positions.get(positions.size() - 1));
        // Positions must rise strictly; a repeat or a step back fails the test.
        for (int i = 1; i < positions.size(); i++) {
            assertTrue(positions.get(i) > positions.get(i - 1));
        }
        // A wrong play id stops nothing and returns false.
        assertFalse(playback.xmStop(playId + 1));
        assertTrue(playback.xmStop(playId));
        assertFalse(playback.isPlaying());
    }

    @Test
    public void captureDuringPlaybackWritesTheFrame() throws Exception {
        assertTrue(start(recording(8), 0).ok);
        Sdk.Wait<String> w = new Sdk.Wait<>();
        playback.xmCapture(dir.getPath(), "still", w);
        // The still is written as dir/name.jpg, and that path comes back through the listener.
        assertEquals(new File(dir, "still.jpg").getPath(), w.await().value);
        BufferedImage img = ImageIO.read(new File(w.value));
        assertEquals(1280, img.getWidth());
        assertEquals(720, img.getHeight());
    }

    @Test
    public void playFileSendsTimesPausesResumesAndEnds() throws Exception {
        // Registered before playFile, so the first decode signal cannot be missed.
        CountDownLatch firstFrame = decoded();
        // 75 frames hold three I-frames, at 0, 25 and 50, and last three seconds in all.
        File clip = mp4("clip.mp4", 75);
        assertTrue(files.playFile(view, clip.getPath()));
        assertTrue(files.isFileplaying());
        assertTrue(firstFrame.await(5, TimeUnit.SECONDS));
        assertTrue(files.pause());
        // Lets any read already under way finish before the events are counted.
        Thread.sleep(100);
        int n = reads.size();
        // the frame shown is as big as the recording's SPS says
        Sdk.Wait<String> shot = new Sdk.Wait<>();
        files.xmCapture(dir.getPath(), "frame", shot);
        assertEquals(1280, ImageIO.read(new File(shot.await().value)).getWidth());
        Thread.sleep(200);
        // While paused, no read event arrived in those 200 ms.
        assertEquals(n, reads.size());
        assertTrue(files.resume());
        // Polls for up to about five seconds until the end event shows up.
        RealplayTest.until(() -> !events(XmFileReadEvent.EventTypeFileReadEND).isEmpty());
        List<Integer> times = events(XmFileReadEvent.EventTypeFileReadTime);
        assertEquals(75, times.size());
        // Each frame adds 40 ms: the first is at 40, and frame 75 is at 75 * 40 = 3000, which is
        // also the total length.
        assertEquals(40, (int) times.get(0));
        assertEquals(3000, (int) times.get(74));
        // The end event is the last event of the run.
        XmFileReadEvent end = reads.get(reads.size() - 1);
        assertEquals(XmFileReadEvent.EventTypeFileReadEND, end.getmEventType());
        assertEquals(3000, end.getTotalMs());
        assertTrue(files.stopFile());
        assertFalse(files.isFileplaying());
    }

    @Test
    public void playJpgPutsPictureInRenderers2DSlot() throws Exception {
        File pic = jpg("picture.jpg", 320, 240);
        assertTrue(files.playJpg(view, pic.getPath()));
        assertTrue(files.isJpgPlaying());
        draw();
        // pendingPath holds the path of the picture the renderer loaded.
        assertEquals(pic.getPath(), ReflectionHelpers.getField(renderer, "pendingPath"));
        SparseArray<?> slots = ReflectionHelpers.getField(renderer, "textureSlots");
        // After one draw, texture slot 3 has its uploaded flag set.
        assertTrue((Boolean) ReflectionHelpers.getField(slots.get(3), "uploaded"));
        assertEquals(1, glDrawMode());
        assertTrue(files.stopJpg());
        assertFalse(files.isJpgPlaying());
    }

    @Test
    public void unionPictureIsDrawnAsPanorama() throws Exception {
        // A wide picture, to be drawn in the panorama mode.
        File union = jpg("union.jpg", 1600, 240);
        assertTrue(XmSystem.getInstance().xmGetPTZPlayController().playUnionPicture(view, union.getPath()));
        draw();
        assertEquals(union.getPath(), ReflectionHelpers.getField(renderer, "pendingPath"));
        // Mode 2 tells the panorama drawing apart from a plain picture's mode 1.
        assertEquals(2, glDrawMode());
        File text = new File(dir, "union.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        // Bytes that do not decode as a picture are refused, and the system error info holds the
        // illegal-parameter code.
        assertFalse(XmSystem.getInstance().xmGetPTZPlayController().playUnionPicture(view, text.getPath()));
        assertEquals(XmErrInfo.ERR_NO_ILLEGAL_PARAM, XmSystem.getInstance().xmGetErrInfo().errCode);
    }

    @Test
    public void recordingNotOnCameraOrOffsetPastItsEndFailsAndFreesTheCamera() throws Exception {
        // camera 1003's recording is not one of 1001's
        XmRemoteFile other = new XmRemoteFile(1003, "1003_20260105_100000.mp4", new Time(), new Time(), 0);
        // start() returns its Wait, so the error of a failed start can be read from it directly.
        assertEquals(XmErrInfo.ERR_NO_DATA_NOMATCH, start(other, 0).err.errCode);
        assertFalse(playback.isPlaying());
        // Offset 600 is the end of the ten-minute recording, so no second is left to play.
        assertEquals(XmErrInfo.ERR_NO_ILLEGAL_PARAM, start(recording(12), 600).err.errCode);
        // each failed start unlocked the camera again, so a good one plays
        assertTrue(start(recording(12), 0).ok);
        Sdk.Wait<Integer> again = new Sdk.Wait<>();
        // A second start while one plays returns false and answers illegal state, and the first
        // keeps playing.
        assertFalse(playback.xmStartPlayback(view, 1001, recording(8), 0, again));
        assertEquals(XmErrInfo.ERR_NO_ILLEGAL_STATE, again.await().err.errCode);
        assertTrue(playback.isPlaying());
    }

    @Test
    public void captureAndFileControlsFailWithNothingPlaying() throws Exception {
        Sdk.Wait<String> shot = new Sdk.Wait<>();
        playback.xmCapture(dir.getPath(), "none", shot);
        // Capture with nothing playing answers through the listener with illegal state.
        assertEquals(XmErrInfo.ERR_NO_ILLEGAL_STATE, shot.await().err.errCode);
        assertFalse(files.pause());
        // Files that do not exist are refused at once.
        assertFalse(files.playFile(view, new File(dir, "missing.mp4").getPath()));
        assertFalse(files.playJpg(view, new File(dir, "missing.jpg").getPath()));
        File text = new File(dir, "notes.mp4");
        Files.write(text.toPath(), "plain text, no frames".getBytes());
        // Text bytes do not decode as a picture, so playJpg refuses them whatever the file is
        // called.
        assertFalse(files.playJpg(view, text.getPath()));
        assertFalse(files.isJpgPlaying());
    }

    @Test
    public void fileThatIsNotH264IsReportedNotMp4() throws Exception {
        CountDownLatch firstFrame = decoded();
        File text = new File(dir, "notes.mp4");
        Files.write(text.toPath(), "plain text, no frames".getBytes());
        // playFile accepts the text file; the failure comes later, as the first read event.
        assertTrue(files.playFile(view, text.getPath()));
        RealplayTest.until(() -> !reads.isEmpty());
        assertEquals(XmFileReadEvent.EventTypeFileNotMp4, reads.get(0).getmEventType());
        // Nothing is decoded from it within 200 ms.
        assertFalse(firstFrame.await(200, TimeUnit.MILLISECONDS));
        // a second file is refused until the first is stopped
        assertFalse(files.playFile(view, mp4("clip.mp4", 25).getPath()));
        assertTrue(files.stopFile());
        // Once the first file is stopped, the same new clip is accepted.
        assertTrue(files.playFile(view, mp4("clip.mp4", 25).getPath()));
    }
}
