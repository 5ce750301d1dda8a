/*
 * Exercises the panorama controller on the pan-tilt camera HALL and asserts on what a Run listener
 * saw. Each test logs in, registers Run, then drives startPTZ, stopPTZ and contineAtLastErrorStep.
 * Run turns the sub-picture, fetch-over, union and error callbacks into latches and counters. The
 * simulated camera is switched by static flags on ShadowXmPTZPlayController, and stop() resets
 * them after every test so no setting leaks into the next. stop() also ends any run a test left
 * going and waits for the answer, since the controller lets only one run go at a time.
 */
package com.nordaren.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.OnPTZProcessListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import cloud.ShadowXmPTZPlayController;

/**
 * Panorama union on carol's pan-tilt camera 1006 (a DOME, the type that has the 360 union), whose
 * lens and sensor give pano type 5 in the config server's pano list: five pictures around.
 */
@RunWith(RobolectricTestRunner.class)
public class PanoramaTest {
    /**
     * Pan-tilt camera of the logged-in account; refusedStarts uses 1001 as a camera that account
     * does not have.
     */
    private static final int HALL = 1006;
    /**
     * Set only by start(); stop() skips stopPTZ while it is null, so a test that never started
     * still tears down.
     */
    private IXmPTZPlayCtrl ptz;

    /** What a run reports, in the order it came. */
    static class Run implements OnPTZProcessListener {
        /**
         * Released by the first sub-picture, so a test can act while the run is under way.
         */
        final CountDownLatch firstPicture = new CountDownLatch(1);
        final CountDownLatch union = new CountDownLatch(1);
        final CountDownLatch error = new CountDownLatch(1);
        final AtomicInteger pictures = new AtomicInteger();
        /**
         * Stays -1 until onPictureFetchOver fires, then holds how many pictures had arrived, so a
         * test can check that fetching ended after all five pictures, not before.
         */
        volatile int picturesAtFetchOver = -1;
        /**
         * Width of the latest sub-picture; the union is expected to be exactly five of these side
         * by side.
         */
        volatile int width;
        volatile String file;
        /**
         * Last error reported; tests read it after a latch or a refused call, and refusedStarts
         * clears it by hand to see whether a new one arrives.
         */
        volatile XmErrInfo err;

        @Override
        public void onGetPTZSubPicture(Bitmap bitmap, byte[] data) {
            width = bitmap.getWidth();
            // Counted before the latch is released, so a thread woken by firstPicture already sees
            // at least one picture.
            pictures.incrementAndGet();
            firstPicture.countDown();
        }

        @Override
        public void onPictureFetchOver() {
            picturesAtFetchOver = pictures.get();
        }

        @Override
        public void onUnionOver(String filePath) {
            file = filePath;
            union.countDown();
        }

        @Override
        public void onPTZError(XmErrInfo errInfo) {
            err = errInfo;
            error.countDown();
        }
    }

    /**
     * Fails the test instead of hanging when a callback never comes within ten seconds.
     */
    private static void await(CountDownLatch latch) throws InterruptedException {
        assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
    }

    private Run start() throws Exception {
        Sdk.login("carol", "carol-pass3");
        // The controller is fetched after login, and the listener is registered before any start
        // so no early callback is missed.
        ptz = XmSystem.getInstance().xmGetPTZPlayController();
        Run run = new Run();
        ptz.registerOnPTZProcessListener(run);
        return run;
    }

    private static String path(String name) {
        // Outputs go under the app's external files folder; nested folders such as pano/new are
        // left for startPTZ to make.
        return new File(Sdk.context().getExternalFilesDir(null), name).getPath();
    }

    @After
    public void stop() throws Exception {
        // The shadow's switches are static and outlive the test instance, so they are reset first.
        ShadowXmPTZPlayController.losePictures = false;
        ShadowXmPTZPlayController.silent = false;
        ShadowXmPTZPlayController.overlap = false;
        if (ptz != null) {
            Sdk.Wait<Void> w = new Sdk.Wait<>();
            ptz.stopPTZ(w);
            // Blocks until the stop is answered, so the next test meets an idle controller.
            w.await();
        }
    }

    /** The steps run point by point; the union is written in a folder that startPTZ makes. */
    @Test
    public void startPTZJoinsPicturesOfEveryPoint() throws Exception {
        Run run = start();
        String path = path("pano/new/hall.jpg");
        assertTrue(ptz.startPTZ(HALL, path));
        assertTrue(ptz.isPTZPlaying());
        // The union callback ends the run; the picture counters are read only after it.
        await(run.union);
        assertEquals(path, run.file);
        assertEquals(5, run.pictures.get());
        assertEquals(5, run.picturesAtFetchOver);
        // Only the bounds are decoded, which is enough to compare widths: five pictures of width w
        // give a union 5 * w wide.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        assertEquals(5 * run.width, o.outWidth);
        assertNull(run.err);
    }

    /** A stopped run writes nothing and leaves nothing to resume; while one runs, no other starts. */
    @Test
    public void stopPTZEndsRunAndOnlyOneRunsAtATime() throws Exception {
        Run run = start();
        String path = path("pano/stopped.jpg");
        assertTrue(ptz.startPTZ(HALL, path));
        // Waiting for the first picture makes sure the run is really going before the second start
        // is tried.
        await(run.firstPicture);
        assertFalse(ptz.startPTZ(HALL, path("pano/other.jpg")));
        // A refused start reports through onPTZError as well as by returning false.
        assertEquals(XmErrInfo.ERR_NO_PTZ_EXEC_ALREADY_RUNING, run.err.errCode);

        Sdk.Wait<Void> w = new Sdk.Wait<>();
        assertTrue(ptz.stopPTZ(w));
        assertTrue(w.await().ok);
        assertFalse(ptz.isPTZPlaying());
        // After a stop nothing is parked, so resuming returns false.
        assertFalse(ptz.contineAtLastErrorStep());
        // One second with no union callback, plus no file on disk, shows the stopped run wrote
        // nothing.
        assertFalse(run.union.await(1, TimeUnit.SECONDS));
        assertFalse(new File(path).exists());
    }

    /** Lost pictures park the step with 500008; once the camera delivers again the run goes on. */
    @Test
    public void contineAtLastErrorStepResumesFailedStep() throws Exception {
        Run run = start();
        // Set after start(), so it affects only this run; no picture arrives, and the first step
        // parks with the error checked below.
        ShadowXmPTZPlayController.losePictures = true;
        String path = path("pano/resumed.jpg");
        assertTrue(ptz.startPTZ(HALL, path));
        await(run.error);
        assertEquals(XmErrInfo.ERR_ID_PTZ, run.err.errId);
        assertEquals(XmErrInfo.ERR_NO_PTZ_EXEC_ERR, run.err.errCode);
        assertEquals(0, run.pictures.get());

        // Cleared before resuming, so the parked step gets its picture this time.
        ShadowXmPTZPlayController.losePictures = false;
        assertTrue(ptz.contineAtLastErrorStep());
        // the parked step is resumed once; a second call finds nothing parked
        assertFalse(ptz.contineAtLastErrorStep());
        await(run.union);
        assertEquals(path, run.file);
        assertEquals(5, run.pictures.get());
        assertTrue(new File(path).isFile());
    }

    /** A stop while the run waits for a picture the camera never sends still ends. */
    @Test
    public void stopPTZEndsWhileWaitingForPicture() throws Exception {
        Run run = start();
        ShadowXmPTZPlayController.silent = true;
        assertTrue(ptz.startPTZ(HALL, path("pano/silent.jpg")));
        // Gives the run time to reach the wait for a picture that silent mode never sends.
        Thread.sleep(1000);
        Sdk.Wait<Void> w = new Sdk.Wait<>();
        assertTrue(ptz.stopPTZ(w));
        assertTrue(w.await().ok);
        assertFalse(ptz.isPTZPlaying());
        // A stop during that wait is not reported as an error.
        assertNull(run.err);
    }

    /** A picture the union has already (the route's overlap at 360) counts for its point. */
    @Test
    public void pictureNotKeptCountsForItsPoint() throws Exception {
        Run run = start();
        ShadowXmPTZPlayController.overlap = true;
        assertTrue(ptz.startPTZ(HALL, path("pano/overlap.jpg")));
        await(run.union);
        // After the union, no error arrives within a second, and all five points still count.
        assertFalse(run.error.await(1, TimeUnit.SECONDS));
        assertEquals(5, run.pictures.get());
    }

    /** A camera not in the account, a folder that can't be made, nothing failed to resume. */
    @Test
    public void refusedStarts() throws Exception {
        Run run = start();
        assertFalse(ptz.startPTZ(1001, path("pano/front.jpg")));
        assertEquals(40003, run.err.errCode);

        File file = new File(path("pano/plain"));
        // A plain file is made where startPTZ would need a folder, so making the folder fails.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // Cleared so the next check shows whether this refusal reports through the listener; it
        // does not, and the reason is found only in the system error info, whose description
        // mentions memory.
        run.err = null;
        assertFalse(ptz.startPTZ(HALL, file.getPath() + "/x/hall.jpg"));
        assertNull(run.err);
        assertTrue(XmSystem.getInstance().xmGetErrInfo().discribe.contains("memory"));

        // Neither refusal left a run going or a step parked.
        assertFalse(ptz.isPTZPlaying());
        assertFalse(ptz.contineAtLastErrorStep());
    }
}
