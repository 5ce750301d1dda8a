/*
 * Starts and stops live viewing of one camera in a GL view, picks the stream quality, forwards
 * pan-tilt-zoom gestures from the view and makes thumbnails. xmStart takes playSemaphore, attaches
 * the view and submits a task that finds the device, locks the camera on a helper thread and calls
 * the native start. That task releases the semaphore on each of its exit paths, and xmStop waits
 * on it before acting. Stream-rate callbacks feed adjustStreamMode, which in adaptive mode can
 * step the native stream down from HD. streamMode holds what callers asked for, while
 * lastStreamMode holds what the native side was last told.
 */
package com.nordaren.core.play;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.OnStreamModeChangeListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmRecordEventListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmStartResultListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.OnPtzCtrlListener;
import com.nordaren.util.BitmapUtils;
import com.nordaren.util.task.RequestTask.ChainedFutureTask;
import com.nordaren.util.task.RequestTask;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 *
 * 本类用于设备媒体资源的实时播放控制功能。
 * <p>
 * 通过本类，用户可以让某一设备开始或停止实时播放、切换流模式，
 * 并可通过{@link OnStreamModeChangeListener}监听流模式的变化情况。
 * @see XmSystem
 * @see XmStreamMode
 * @see OnXmListener
 * @see OnXmSimpleListener
 * @see OnStreamRateListener
 * @see OnStreamModeChangeListener
 */
public class XmRealplayController extends RecordController implements IXmRealplayCameraCtrl, OnStreamRateListener, OnPtzCtrlListener {
    /**
     * True from the moment xmStart passes its checks until a failed start or a successful xmStop;
     * it also gates adaptive switching in adjustStreamMode.
     */
    boolean realplaying = false;
    /**
     * One permit, held by a start until its task has attached the PTZ listener or failed; xmStop
     * acquires and returns it only to wait for that.
     */
    Semaphore playSemaphore = new Semaphore(1);
    /**
     * Static, so ids are unique across instances; xmStop ignores any id other than the latest
     * playId.
     */
    private static int playIdCounter = -1;
    int playId = -1;
    ChainedFutureTask startTask = null;

    /**
     * Kept so xmStop can detach the PTZ listener; cleared on each failure path of the start task
     * and in xmStop.
     */
    IXmGlView glView;

    /**
     * Sample count and running sum for the current window of ten stream-rate samples; both reset
     * after each window and on a successful start.
     */
    int adapterFrameCount = 0;
    long adapterRateSum = 0;

    /**
     * The mode reported to callers and listeners; after a start it is ModeAdapter while the native
     * stream is HD.
     */
    XmStreamMode streamMode;
    /**
     * The mode last sent to native_xmSwitchStream; it never holds ModeAdapter, because adaptive is
     * sent as HD.
     */
    XmStreamMode lastStreamMode;
    /**
     * A copy-on-write list, so notifyStreamModeChanged iterates a snapshot and listeners may
     * register or unregister during a notification.
     */
    private List<OnStreamModeChangeListener> streamModeListeners = new CopyOnWriteArrayList<>();
    /**
     * Set only after a successful start and reset to 0 on stop; the permission check in
     * xmSwitchStream and the PTZ handlers use it.
     */
    int cameraId;

    private XmRealplayController() {
    }

    public boolean xmStart(final IXmGlView glView, final int cameraId, final OnXmStartResultListener listener) {
        if (startTask != null && !startTask.isDone()) {
            if (listener != null)
                listener.onStartErr(new XmErrInfo(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            return false;
        }

        if (realplaying) {
            if (listener != null)
                listener.onStartErr(new XmErrInfo(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_ILLEGAL_STATE, "camera already playing"));
            return false;
        }

        try {
            playSemaphore.acquireUninterruptibly();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        playId = playIdCounter++;

        // The shared counter wraps to 0 at Integer.MAX_VALUE, so the post-increment never
        // overflows.
        if (playIdCounter == Integer.MAX_VALUE) playIdCounter = 0;

        // Set before queuing so a second xmStart is refused while this one waits in the pool or
        // runs.
        this.realplaying = true;
        this.glView = glView;
        attachDisplayView(glView);

        startTask = RequestTask.submitWithTimeout(new Runnable() {
            @Override
            public void run() {
                resetSystem();
                // The device's parameters are needed for native_xmStart, so an unknown camera id
                // fails before any lock is taken.
                XmDevice dev = system.xmFindDevice(cameraId);
                if (dev == null) {
                    realplaying = false;
                    playSemaphore.release();
                    detachDisplayView();
                    if (listener != null)
                        listener.onStartErr(new XmErrInfo(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_DEVICE_NOT_EXIST, "device not exist"));
                    XmRealplayController.this.glView = null;
                    startTask = null;
                    return;
                }

                AtomicBoolean lockRes = new AtomicBoolean(false);
                RealplayLockThread lockThread = new RealplayLockThread(XmRealplayController.this, cameraId, lockRes);
                lockThread.start();
                try {
                    lockThread.join();
                }
                catch (Exception ex) {
                }

                boolean suc = lockRes.get();
                if (!suc) {
                    realplaying = false;
                    playSemaphore.release();
                    detachDisplayView();
                    if (listener != null)
                        listener.onStartErr(XmSystem.getInstance().xmGetErrInfo());
                    XmRealplayController.this.glView = null;
                    startTask = null;
                    return;
                }

                // A null result means the native start failed; otherwise it carries the network
                // type and camera id passed to the listener.
                XmSysDataDef.XmDeviceStartedInfo ret = native_xmStart(dev.getmDevPara());
                if (ret == null) {
                    suc = false;
                }
                else {
                    suc = true;
                }
                if (suc) {
                    realplaying = true;
                    XmRealplayController.this.cameraId = cameraId;

                    // Each new session starts the native stream in HD while reporting adaptive
                    // mode, so adjustStreamMode may later step it down.
                    native_xmSwitchStream(XmStreamMode.ModeHd.value);
                    streamMode = XmStreamMode.ModeAdapter;
                    lastStreamMode = XmStreamMode.ModeHd;
                    notifyStreamModeChanged();
                    // Clears the rate window so samples from an earlier session do not count
                    // toward the first average.
                    adapterFrameCount = 0;
                    adapterRateSum = 0;
                    logger.log("---XmRealplayController native_xmStart---mCameraId:{} cameraId:{},net:{} playid:{}", XmRealplayController.this.cameraId, cameraId, ret.playNetType, playId);

                    XmRealplayController.this.glView.setOnPtzCtrlListener(XmRealplayController.this);
                    // Released only now, so a waiting xmStop finds the start done, view included.
                    playSemaphore.release();

                    // The first argument is true whenever playNetType is not PublicNetType.
                    if (listener != null)
                        listener.onStartSuc(ret.playNetType != XmSysDataDef.XmDeviceStartedInfo.PublicNetType , ret.playCameraId , playId);
                } else {
                    realplaying = false;
                    playSemaphore.release();
                    // Only this failure path unlocks, because only here was the lock taken before
                    // the start was refused.
                    native_xmUnlockCamera();
                    detachDisplayView();
                    if (listener != null)
                        listener.onStartErr(XmSystem.getInstance().xmGetErrInfo());
                    XmRealplayController.this.glView = null;
                }

                startTask = null;
            }
        }, new RequestTask.TimeoutListener() {
            @Override
            public void onTimeout(ChainedFutureTask task) {
                if (listener != null) {
                    listener.onStartErr(new XmErrInfo(XmErrInfo.ERR_ID_REAL_PLAY, XmErrInfo.ERR_NO_TIMEOUT, ""));
                    logger.log("######your pool put in too many task,realplay task timeout,limit:15 second!!");
                }
            }
        }, 15);

        return true;
    }

    public boolean xmStop(int id) {
        if (playId != id) return false;

        boolean got = false;
        try {
            got = playSemaphore.tryAcquire(20000, TimeUnit.MILLISECONDS);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (got) playSemaphore.release();

        // The PTZ listener is detached after the wait, so a running start is done with the view,
        // and before the native stop, so PTZ callbacks stop even if the native stop fails.
        if (glView != null) {
            glView.setOnPtzCtrlListener(null);
            glView = null;
        }

        // A start that failed has already reset realplaying, so only the listener detach above was
        // needed.
        if (!realplaying) return true;

        // Unlock follows only a successful native stop; if either call fails, the state and view
        // are kept so the caller can retry xmStop with the same id.
        boolean res = native_xmStop();
        if (res) {
            logger.log("---XmRealplayController native_xmStop::native_xmUnlockCamera---{} playid:{}", cameraId, id);
            res = native_xmUnlockCamera();
        }

        if (res) {
            logger.log("---XmRealplayController native_xmStop---{} playid:{}", cameraId, id);
            realplaying = false;
            cameraId = 0;
            detachDisplayView();
        }

        return res;
    }

    // 自适应模式下每10次统计一次平均流速，高清模式下平均值过低时切换到流畅模式
    private void adjustStreamMode(long rate) {
        if (streamMode == XmStreamMode.ModeAdapter && realplaying) {
            adapterFrameCount ++;
            adapterRateSum += rate;

            if (adapterFrameCount == 10) {
                if (lastStreamMode == XmStreamMode.ModeHd) {
                    // Integer average of ten samples: rates summing to 390 give 39, below 40, so
                    // the stream drops to fluency, while a sum of 400 gives 40 and keeps HD.
                    long av = adapterRateSum / 10;
                    if (av < 40) {
                        native_xmSwitchStream(XmStreamMode.ModeFluency.value);
                        lastStreamMode = XmStreamMode.ModeFluency;
                    }
                }

                // The window restarts whether or not a switch happened; once lastStreamMode is
                // fluency, later windows only count, as this method never switches back to HD.
                adapterFrameCount = 0;
                adapterRateSum = 0;
            }
        }
    }

    public void onStreamRate(long video, long audio) {
        super.onStreamRate(video, audio);

        // Each sample is the sum of the video and audio rates.
        adjustStreamMode(video + audio);
    }

    public XmStreamMode getStreamMode() {
        return streamMode;
    }

    public void registerOnStreamModeChangeListener(OnStreamModeChangeListener listener) {
        if (listener != null) {
            // The list allows duplicates, so a listener added twice is notified twice, and one
            // remove drops only one entry.
            streamModeListeners.add(listener);
        }
    }
    public void unregisterOnStreamModeChangeListener(OnStreamModeChangeListener listener) {
        if (listener != null) {
            streamModeListeners.remove(listener);
        }
    }
    /**
     * Each listener receives streamMode, the requested mode, not the native mode in
     * lastStreamMode.
     */
    public void notifyStreamModeChanged() {
        Iterator<OnStreamModeChangeListener> iterator = streamModeListeners.iterator();
        while (iterator.hasNext()) {
            OnStreamModeChangeListener listener = iterator.next();
            listener.onStreamModeChange(streamMode);
        }
    }

    public boolean xmSwitchStream(final XmStreamMode target, final OnXmSimpleListener listener) {
        // The permission is checked for the camera of the current session, which is 0 when nothing
        // is playing.
        if (!system.xmCheckPermisson(XmPermissonAction.Ctrl_SwitchStream, cameraId)) {
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_REAL_SWITCH_STREAM, XmErrInfo.ERR_NO_PERMISSION_DENIED, ""));
            return false;
        }

        // Compares against the requested mode, so asking for adaptive while already adaptive
        // succeeds at once even if the native stream is on fluency.
        if (streamMode == target) {
            listener.onSuc();
            return true;
        }

        RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                XmStreamMode mode = target;
                // Adaptive has no native mode of its own: it is sent as HD, and adjustStreamMode
                // does any later step down.
                if (target == XmStreamMode.ModeAdapter) {
                    mode = XmStreamMode.ModeHd;
                }
                if (native_xmSwitchStream(mode.value)) {
                    // Only a successful native switch updates both modes; on failure they keep
                    // their old values.
                    streamMode = target;
                    lastStreamMode = mode;
                    notifyStreamModeChanged();
                    listener.onSuc();
                } else {
                    listener.onErr(XmSystem.getInstance().xmGetErrInfo());
                }
            }
        });

        return true;
    }

    public boolean isPlaying() {
        return realplaying;
    }

    /**
     * Guards xmThumbnail the way captureTask guards xmCapture; the task clears it when it ends.
     */
    ChainedFutureTask thumbnailTask;

    /**
     * Returns true once the task is queued; the thumbnail's path or an error comes later through
     * the listener.
     */
    public boolean xmThumbnail(final String cacheDir, final String thumbName, final String imageName, final OnXmListener<String> listener) {
        if(thumbnailTask != null && !thumbnailTask.isDone()) {
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Capture, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            return false;
        }

        final String capturePath = buildCapturePath(cacheDir, imageName);
        if (capturePath == null) {
            listener.onErr(new XmErrInfo(0, 12, ""));
            return false;
        }

        thumbnailTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                logger.log("---XmRealplayController xmThumbnail---pathname:{}", capturePath);
                if (native_capture(capturePath, 0)) {
                    String thumbPath = buildCapturePath(cacheDir, thumbName);
                    File file = new File(thumbPath);
                    // Any old thumbnail with the same name is removed before the new one is
                    // written.
                    if (file.exists()) {
                        file.delete();
                    }
                    // Decoding is sampled toward 128 by 128, and a null bitmap is handled below by
                    // deleting the capture.
                    Bitmap bmp = BitmapUtils.decodeSampled(capturePath, 128, 128);

                    float ratio = BitmapUtils.getAspectRatio(capturePath);
                    // -1 is taken as an unknown ratio and replaced by 1, which gives a square 128
                    // by 128 thumbnail.
                    if (ratio == -1)
                        ratio = 1;

                    if (bmp == null) {
                        new File(capturePath).delete();
                        listener.onErr(new XmErrInfo(0, 13, ""));
                    }
                    else {
                        // The ratio is width/height: for example, 1.777 (16:9) gives a height of 72.
                        int height = (int) (128 / ratio);
                        bmp = ThumbnailUtils.extractThumbnail(bmp, 128, height);
                        // saveAsBmp gives null when the thumbnail could not be written.
                        if (BitmapUtils.saveAsBmp(bmp, thumbPath) == null) {
                            listener.onErr(new XmErrInfo(0, 12, ""));
                        } else {
                            listener.onSuc(thumbPath);
                        }
                    }
                } else {
                    listener.onErr(XmSystem.getInstance().xmGetErrInfo());
                }

                thumbnailTask = null;
            }
        });

        return true;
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
        logger.log("---XmRealplayController xmCapture---pathname:{}", pathName);
        return native_capture(pathName);
    }

    @Override
    protected boolean setRecordListener(OnXmRecordEventListener l) {
        return native_setRecordListener(l);
    }

    @Override
    public void onPTZMoveTo(final Xm3DPoint p) {
        RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                // A zero cameraId means no session is active, so PTZ requests that run after
                // xmStop are dropped.
                if (cameraId > 0) {
                    native_ipc_moveToPoint(cameraId, p);
                }
            }
        });
    }

    @Override
    public void onPTZMoveBy(final Xm3DPoint p) {
        RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                // Same guard as onPTZMoveTo, checked when the queued task runs rather than when
                // the gesture arrives.
                if (cameraId > 0) {
                    native_ipc_moveByPoint(cameraId, p);
                }
            }
        });
    }

    private native boolean native_ipc_moveToPoint(int cameraId, Xm3DPoint point);
    private native boolean native_ipc_moveByPoint(int cameraId, Xm3DPoint point);

    private native boolean native_setRecordListener(OnXmRecordEventListener l);
    private native boolean native_startRecord(String pathname);
    private native long native_stopRecord();
    private native boolean native_capture(String pathname, int param2);
    private native boolean native_capture(String pathname);

    final native XmSysDataDef.XmDeviceStartedInfo native_xmStart(String devPara);
    private native boolean native_xmStop();
    final native boolean native_xmSwitchStream(int mode);

    protected native boolean native_xmLockCamera(int id);
    protected native boolean native_xmUnlockCamera();
}
