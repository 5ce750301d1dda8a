/*
 * Plays back a remote recording from one camera into a GL view and stops it again, with capture
 * and recording supplied through native hooks. xmStartPlayback validates state, takes
 * playSemaphore, attaches the view and submits a task that locks the camera on a helper thread and
 * then starts native playback. The task releases the semaphore on each of its exit paths. xmStop
 * waits for that semaphore before acting, so a stop issued during a start runs after the start has
 * settled, and it only acts on the id delivered through the start listener.
 */
package com.nordaren.core.play;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.util.task.RequestTask.ChainedFutureTask;
import com.nordaren.util.task.RequestTask;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本类用于设备回放远程媒体资源的播放控制功能。
 * <p>
 * 通过本类，用户可以让某一设备回放该设备的远程媒体文件，并可停止回放。
 * @see XmSystem
 * @see XmRemoteFile
 * @see OnXmListener
 */
public class XmPlaybackController extends RecordController implements IXmPlaybackCameraCtrl {
    /**
     * Set true before the start task runs so a second start is refused; reset to false by the task
     * on failure and by xmStop after a successful stop.
     */
    boolean playing = false;
    /**
     * One permit, held from xmStartPlayback until its task finishes; xmStop takes it only to wait
     * for that moment.
     */
    Semaphore playSemaphore = new Semaphore(1);
    /**
     * Shared by all instances; each start takes its current value as playId.
     */
    private static int playIdCounter = -1;
    int playId = -1;
    int playCameraId;
    ChainedFutureTask playTask = null;

    private XmPlaybackController() {
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean xmStartPlayback(final IXmGlView glView, final int cameraId, final XmRemoteFile file, final int timeOffs, final OnXmListener<Integer> listener) {
        if (playTask != null && !playTask.isDone()) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_PLAYBACK_PLAY, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            }
            return false;
        }

        if (!system.xmCheckPermisson(XmPermissonAction.Ctrl_Playback, cameraId)) {
            if (listener != null)
                listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_PLAYBACK_PLAY, XmErrInfo.ERR_NO_PERMISSION_DENIED, ""));
            return false;
        }

        if (playing) {
            if (listener != null)
                listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_ILLEGAL_STATE, "camera already playbacking"));
            return false;
        }

        try {
            playSemaphore.acquireUninterruptibly();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        // The counter wraps to 0 once it reaches Integer.MAX_VALUE, so the post-increment never
        // overflows.
        playId = playIdCounter++;

        if (playIdCounter == Integer.MAX_VALUE) playIdCounter = 0;

        // Marked playing and attached before the task is queued, so the checks above reject
        // further starts while it waits in the pool.
        playing = true;
        attachDisplayView(glView);

        playTask = RequestTask.submitWithTimeout(new Runnable() {
            @Override
            public void run() {
                resetSystem();
                boolean suc = false;

                AtomicBoolean lockRes = new AtomicBoolean(false);
                PlaybackLockThread lockThread = new PlaybackLockThread(XmPlaybackController.this, cameraId, lockRes);
                // join blocks this task until the lock call ends, and the AtomicBoolean carries
                // its result back.
                lockThread.start();
                try {
                    lockThread.join();
                }
                catch (Exception ex) {
                }

                suc = lockRes.get();

                if (suc) {
                    suc = native_xmStartPlayback(file, timeOffs);
                }
                else {
                    // The lock failed, so nothing native needs undoing and only the state,
                    // semaphore and view are rolled back.
                    playing = false;
                    playSemaphore.release();
                    detachDisplayView();
                    if (listener != null)
                        listener.onErr(XmSystem.getInstance().xmGetErrInfo());
                    playTask = null;
                    return;
                }

                if (suc) {
                    logger.log("---native_xmStartPlayback suc---{}", cameraId);
                    playing = true;
                    playSemaphore.release();
                    XmPlaybackController.this.playCameraId = cameraId;
                    if (listener != null)
                        listener.onSuc(playId);
                } else {
                    playing = false;
                    playSemaphore.release();
                    // The start failed after the lock succeeded, so the camera is unlocked before
                    // the view is detached.
                    native_xmUnlockCamera();
                    detachDisplayView();
                    if (listener != null)
                        listener.onErr(XmSystem.getInstance().xmGetErrInfo());
                }

                playTask = null;
            }
        }, new RequestTask.TimeoutListener() {
            @Override
            public void onTimeout(ChainedFutureTask task) {
                // Only reports the timeout to the listener; no state is rolled back here.
                if (listener != null) {
                    listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_PLAYBACK_LOCK, XmErrInfo.ERR_NO_TIMEOUT, ""));
                    logger.log("######your pool put in too many task,playback task timeout,limit:15 second!!");
                }
            }
        }, 15);

        return true;
    }

    public boolean xmStop(int id) {
        if (playId != id) return false;

        boolean got = false;
        try {
            // Waits up to 20 seconds for a running start to release the permit, then hands it back
            // at once; if the wait times out, the stop goes ahead anyway.
            got = playSemaphore.tryAcquire(20000, TimeUnit.MILLISECONDS);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (got) playSemaphore.release();

        // A start that failed has already cleared playing, so there is nothing to stop.
        if (!playing) return true;

        // Unlock runs only after a successful native stop; if either call fails, playing stays
        // true and the view stays attached, so xmStop can be called again.
        boolean res = native_xmStopPlayback();
        if (res) {
            res = native_xmUnlockCamera();
        }

        if (res) {
            detachDisplayView();
            logger.log("---XmPlaybackController native_xmStopPlayback---{}", playCameraId);
            playing = false;
            playCameraId = 0;
        }

        return res;
    }

    public void xmSetPlaybackCachePosListener(XmSysDataDef.XmPlaybackPosCallback callback) {
        // The callback goes straight to native code; nothing is kept on the Java side.
        native_xmSetPlaybackPosCallback(callback);
    }

    @Override
    protected boolean startRecord(String pathName) {
        return native_startRecord(pathName);
    }

    @Override
    protected long stopRecord() {
        return native_stopRecord();
    }

    @Override
    protected boolean capture(String pathName) {
        logger.log("---XmPlaybackController xmCapture---pathname:{}", pathName);
        return native_capture(pathName);
    }

    @Override
    protected boolean setRecordListener(OnXmRecordEventListener l) {
        return native_setRecordListener(l);
    }

    @Override
    public void onStreamRate(long video, long audio) {
        super.onStreamRate(video, audio);
    }

    private native boolean native_setRecordListener(OnXmRecordEventListener l);
    private native boolean native_startRecord(String pathname);
    private native long native_stopRecord();
    private native boolean native_capture(String pathname);

    protected native void native_xmSetPlaybackPosCallback(XmSysDataDef.XmPlaybackPosCallback callback);
    protected native boolean native_xmLockCamera(int id);
    protected native boolean native_xmUnlockCamera();
    protected native boolean native_xmStartPlayback(XmRemoteFile file, int timeOffs);
    protected native boolean native_xmStopPlayback();
}
