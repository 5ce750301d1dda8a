/*
 * Runs a panoramic capture-and-stitch job for one PTZ camera through native calls and reports
 * progress and errors to one registered OnPTZProcessListener. startPTZ validates the request. It
 * then creates a PtzTask on a WorkerHandler thread, whose handleMessage steps through starting the
 * native union, calibrating, fetching each point, moving there, capturing, and waiting for the
 * last pictures. Picture download callbacks share the fetch flags and counters with that worker
 * under fetchLock and wake it through fetchDone. A step that exhausts its retries is parked for
 * contineAtLastErrorStep, and stopPTZ tears the worker and native union down in a submitted task.
 */
package com.nordaren.core.play;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;

import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.PanoExProvider;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.OnPTZProcessListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.view.decoderView.DecoderControl;
import com.nordaren.core.view.decoderView.GlViewHost;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.util.StorageUtils;
import com.nordaren.util.handler.WorkerHandler;
import com.nordaren.util.log.Logger;
import com.nordaren.util.task.RequestTask;
import com.nordaren.util.timer.DelayTimer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Once startPTZ registers it, this object also receives the native union-state callbacks and
 * relays picture-input and union completion to the process listener.
 */
public class XmPTZPlayController extends XmBasePlayController implements XmSysDataDef.OnXmPTZUnionStateListener, IXmPTZPlayCtrl {
    /**
     * Step codes are carried in Message.what, and each queued step stores the step that sent it in
     * arg2; TASK_CAPTURE and TASK_WAITLASTPIC branch on that. Zero is not a step, so an obtained
     * message left untouched is never sent.
     */
    private static final int TASK_STARTPTZ = 1;
    private static final int TASK_CALIBRATE = 2;
    private static final int TASK_GETPOINT = 3;
    private static final int TASK_TOPOINT = 4;
    private static final int TASK_CAPTURE = 5;
    private static final int TASK_WAITLASTPIC = 6;
    /**
     * Attempts per step before the error is reported. arg1 starts at 0 and is raised after each
     * failure, so the fifth failure makes it 5 and stops retrying.
     */
    private static final int Max_QueryIPCCount = 5;
    ReentrantLock lock = new ReentrantLock();
    Condition condition = lock.newCondition();
    int state = 0;
    boolean pending = false;
    /**
     * Guards unionStarted together with native_startUnion and native_stopUnion, shared between the
     * worker step and the stop task.
     */
    private final Object syncLock = new Object();
    /**
     * Set by startPTZ and reset to -1 by stopPTZ. The worker reads it for start and calibration,
     * while PtzTask keeps its own copy for moving, capturing and re-fetching.
     */
    private int cameraId;
    /**
     * Output path of the stitched picture. stopPTZ empties it, which stops onPTZPicUnionOver from
     * relaying.
     */
    private String filePath;
    /**
     * True from a successful startPTZ until the stop task finishes; a completed capture run does
     * not clear it.
     */
    private boolean playing;

    private OnPTZProcessListener processListener;
    private PanoExProvider panoSource;
    private WorkerHandler<XmPTZPlayController> handler;
    /**
     * Per-run worker state, created together with handler in startPTZ and cleared together with it
     * in stopWorker.
     */
    private PtzTask task;
    /**
     * Whether native_startUnion succeeded, so that native_stopUnion is still owed; the stop task
     * reads and clears it under syncLock.
     */
    private boolean unionStarted = false;
    /**
     * The last submitted teardown; while it is unfinished, any further stopPTZ is refused.
     */
    private RequestTask.ChainedFutureTask stopTask;
    /**
     * Copy of the step that ran out of retries, with arg1 reset to 0 so that resuming grants a
     * fresh five attempts; null when nothing is parked.
     */
    private Message pendingMessage;
    int sequence = 119442;

    /**
     * Read only when TASK_STARTPTZ runs, so a provider set after that step does not affect the
     * current run.
     */
    public void setPanoSource(PanoExProvider panoSource) {
        this.panoSource = panoSource;
    }

    /**
     * 检查重试次数是否已达上限，达到上限时保存当前消息以便继续执行，并通知出错
     */
    private boolean checkQueryLimit(Message msg) {
        // Unlike the two retry helpers below, this queues nothing when under the limit; the caller
        // sends the next attempt itself. A copy is kept because the Looper recycles msg once
        // handleMessage returns.
        Message pendingMsg = handler.obtainMessage();
        pendingMsg.copyFrom(msg);
        if (msg.arg1 >= Max_QueryIPCCount) {
            Logger.log("ProcessPTZ", "--msg.arg1 >= MaxQueryIPCCount err " + msg.what + " " + msg.arg1);
            pendingMsg.arg1 = 0;
            pendingMessage = pendingMsg;
            reportError(XmErrInfo.ERR_NO_PTZ_EXEC_ERR);
            return true;
        }
        return false;
    }

    /**
     * Same limit check, but below the limit a copy of msg is queued after delayMillis. Returns
     * true only when the limit was hit and the error was reported. Callers raise msg.arg1 before
     * calling.
     */
    private boolean retryDelayed(Message msg, long delayMillis) {
        Message pendingMsg = handler.obtainMessage();
        pendingMsg.copyFrom(msg);
        if (msg.arg1 >= Max_QueryIPCCount) {
            Logger.log("ProcessPTZ", "--msg.arg1 >= MaxQueryIPCCount err " + msg.what + " " + msg.arg1);
            pendingMsg.arg1 = 0;
            pendingMessage = pendingMsg;
            reportError(XmErrInfo.ERR_NO_PTZ_EXEC_ERR);
            return true;
        } else {
            Logger.log("ProcessPTZ", "--maxQueryCountDeal err " + msg.what + " " + msg.arg1);
            handler.sendMessageDelayed(pendingMsg, delayMillis);
            return false;
        }
    }

    /**
     * Like retryDelayed, but the copy is queued at once, so the failed step runs again
     * immediately.
     */
    private boolean retryImmediately(Message msg) {
        Message pendingMsg = handler.obtainMessage();
        pendingMsg.copyFrom(msg);
        if (msg.arg1 >= Max_QueryIPCCount) {
            Logger.log("ProcessPTZ", "--msg.arg1 >= MaxQueryIPCCount err " + msg.what + " " + msg.arg1);
            pendingMsg.arg1 = 0;
            pendingMessage = pendingMsg;
            reportError(XmErrInfo.ERR_NO_PTZ_EXEC_ERR);
            return true;
        } else {
            Logger.log("ProcessPTZ", "--maxQueryCountDeal err " + msg.what + " " + msg.arg1);
            handler.sendMessage(pendingMsg);
            return false;
        }
    }

    /**
     * All mid-run errors use ERR_ID_PTZ; with no listener registered, the error is dropped.
     */
    private void reportError(int errCode) {
        if (processListener != null) {
            XmErrInfo errInfo = new XmErrInfo(XmErrInfo.ERR_ID_PTZ, errCode, "ptz occur error,please stop or continue!");
            processListener.onPTZError(errInfo);
        }
    }

    /**
     * Resumes the parked step only while a run is live and not cancelled. It returns false
     * otherwise, including after stopPTZ has cleared task and handler.
     */
    @Override
    public boolean contineAtLastErrorStep() {

        if (pendingMessage != null && handler != null && task != null && !task.cancelled) {
            if (task != null) {
                task.trace.append("==>contineWork");
            }
            handler.sendMessage(pendingMessage);
            // The queue now owns the message and recycles it, so it is resent only once.
            pendingMessage = null;
            return true;
        }

        return false;

    }

    /**
     * The order matters. Queued steps are dropped and cancelled is set so a running handleMessage
     * does not enqueue its next step; a worker waiting for a picture is woken, as the cancelled
     * timer no longer will. The looper is quit and the thread joined so no native call
     * is still running when the union is stopped. This must not run on the worker thread, or join
     * would wait on itself.
     */
    private void stopWorker() {
        // handler and task are assigned together in startPTZ and cleared together below, so a
        // non-null handler implies a non-null task.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            task.timeoutTimer.cancel();
            task.cancelled = true;
            task.fetchLock.lock();
            try {
                task.fetchDone.signalAll();
            } finally {
                task.fetchLock.unlock();
            }
            handler.getLooper().quit();
            try {
                handler.getLooper().getThread().join();
            } catch (Exception e) {

                e.printStackTrace();
            }
            task = null;
            handler = null;
        }
    }

    private void clearState() {
    }

    @Override
    public void onPTZNoNextPoint() {

    }

    /**
     * Relayed as onPictureFetchOver; it arrives through the status listener that startPTZ
     * registers.
     */
    @Override
    public void onPTZPicInputOver() {
        if (processListener != null) {
            Logger.log("Union", "onPictureFetchOver ");
            processListener.onPictureFetchOver();
        }
    }

    /**
     * Skipped once stopPTZ has emptied filePath, so a completion arriving after teardown is not
     * relayed.
     */
    @Override
    public void onPTZPicUnionOver() {
        if (processListener != null && !TextUtils.isEmpty(filePath)) {
            Logger.log("Union", "onPTZPicUnionOver " + filePath);
            processListener.onUnionOver(filePath);
        }
    }

    /**
     * Checks run in this order: feature, permission, storage, already playing, camera id, path.
     * Failures go to the listener, except that a storage failure is cached through
     * native_cacheErrData and a non-positive camId fails silently. On success it returns true
     * before any native work starts, and the worker reports later errors asynchronously.
     */
    @Override
    public boolean startPTZ(int camId, String path) {
        //分析设备的能力,如果能力不够就拒绝执行
        if (!system.xmCheckFeature(XmFeatureAction.Feature_360union, camId)) {
            if (processListener != null) {
                processListener.onPTZError(new XmErrInfo(XmErrInfo.ERR_ID_PTZ, XmErrInfo.ERR_NO_FEATURE_DENIED, "device not this feature"));
            }
            return false;
        }

        //分析设备的权限,如果要求权限没有那么就需要拒绝当前请求
        if (!system.xmCheckPermisson(XmPermissonAction.Ctrl_360Union, camId)) {
            if (processListener != null) {
                processListener.onPTZError(new XmErrInfo(XmErrInfo.ERR_ID_PTZ, XmErrInfo.ERR_NO_PERMISSION_DENIED, "permisson denied"));
            }
            return false;
        }
        //分析空间的大小及路径,如果不满足就拒绝执行
        boolean hasSpace = StorageUtils.hasEnoughSpace(path, 3);
        // Both checks must pass to continue; otherwise control falls to the cached error at the
        // end of the method.
        if (hasSpace && StorageUtils.createParentDirs(path)) {
            // This check comes after storage, so a call made while playing with too little space
            // ends in the storage error instead.
            if (isPTZPlaying()) {
                //已经处于进行中了,不可以进行发送任务
                if (processListener != null) {
                    processListener.onPTZError(new XmErrInfo(XmErrInfo.ERR_ID_PTZ, XmErrInfo.ERR_NO_PTZ_EXEC_ALREADY_RUNING, "ptz already running"));
                }
                return false;
            }
            if (camId <= 0) {
                return false;
            }

            File file = new File(path);
            if (!file.exists()) {
                File parentDir = file.getParentFile();
                if (!parentDir.exists() && !parentDir.mkdirs()) {
                    logger.log("startPTZ mkdirs err:" + parentDir.getAbsolutePath());

                    if (processListener != null) {
                        processListener.onPTZError(new XmErrInfo(XmErrInfo.ERR_ID_PTZ, XmErrInfo.ERR_NO_PTZ_PATH_ERR, "please give a useful path!!"));
                    }

                    return false;
                }
            }
            /**
             * 保存参数
             */
            this.cameraId = camId;
            this.filePath = path;
            /**
             * 初始化状态进入成功
             */
            unionStarted = false;
            // Registered before the worker exists; stopPTZ unregisters it.
            native_setPTZStatusListener(this);
            task = new PtzTask(cameraId);
            handler = WorkerHandler.create(this, task);
            playing = true;
            // The first step is queued with arg1 and arg2 both 0, so TASK_STARTPTZ starts its
            // first attempt.
            handler.sendEmptyMessage(TASK_STARTPTZ);
            logger.log("@startPTZ suc cameraid:" + cameraId + " path " + filePath);
            return true;
        }
        xmSysApi.native_cacheErrData(0,
                XmErrInfo.ERR_NO_HAVE_NO_MEMERY,
                "have enough memory in your phone!!");
        return false;
    }

    /**
     * Returns true once teardown is submitted, not when it ends; completion is reported through
     * listener.onSuc. If no run is active, stopWorker does nothing and only the resets take
     * effect.
     */
    @Override
    public boolean stopPTZ(final OnXmSimpleListener listener) {
        if (stopTask != null && !stopTask.isDone()) {
            if (listener != null) {
                listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_PTZ, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            }
            return false;
        }
        stopTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                // The worker is stopped first, so no step can call native_startUnion or set
                // unionStarted after the check below.
                stopWorker();
                clearState();
                // Unregisters the status listener set by startPTZ and the capture listener set by
                // TASK_CAPTURE.
                native_setPTZStatusListener(null);
                native_ipc_setCaptureListener(null);
                synchronized (syncLock) {
                    if (unionStarted) {
                        native_stopUnion();
                        unionStarted = false;
                    }
                }
                logger.log("@stopPTZ suc cameraid:" + cameraId + " path " + filePath);
                cameraId = -1;
                filePath = "";
                // Cleared only after teardown, so startPTZ keeps rejecting until the worker is
                // gone and a new run's camera id and path are not overwritten.
                playing = false;
                if (listener != null) {
                    listener.onSuc();
                }
            }
        });
        return true;
    }

    @Override
    public boolean isPTZPlaying() {
        return playing;
    }

    /**
     * Only one listener is held; registering replaces any previous one.
     */
    @Override
    public void registerOnPTZProcessListener(OnPTZProcessListener listener) {
        this.processListener = listener;
    }

    @Override
    public void unregisterOnPTZProcessListener(OnPTZProcessListener listener) {
        // Clears only when the given listener is the registered one, so a stale caller cannot
        // remove a newer listener.
        if (this.processListener == listener) {
            this.processListener = null;
        }
    }

    @Override
    public boolean playUnionPicture(IXmGlView view, String ptzPath) {
        // A missing file fails before any native call.
        File f = new File(ptzPath);
        if (!f.exists()) {
            return false;
        }

        // Returns true only if the native side accepts the file and the view is a GlViewHost whose
        // controller plays it.
        boolean ret = native_playUnionPicture(ptzPath);
        if (ret) {
            ret = false;
            if (view instanceof GlViewHost) {
                DecoderControl dc = ((GlViewHost) view).getController();
                if (dc != null) {
                    ret = dc.playFile(ptzPath);
                }
            }
        }

        if (ret) {
            logger.log("playUnionPicture  ptzPath:" + ptzPath);
        }

        return ret;
    }

    private native boolean native_ipc_calibrate(int camera_id, int xm_cali_handle);

    private native boolean native_startUnion(int camera_id, String path, XmPanoEx[] panos);

    /**
     * Returns null when the route has no more points; TASK_GETPOINT treats that as the end of
     * capturing.
     */
    private native Xm3DPoint native_getNextUnionPoint();

    private native boolean native_stopUnion();

    /**
     * @param data argb数据
     * @return 小于0表示失败，2表示该点位的图不需要保存
     */
    private native int native_inputSubPictureArgb(int[] data, int w, int h, byte[] extraData);

    private native boolean native_setPTZStatusListener(
            XmSysDataDef.OnXmPTZUnionStateListener listener);

    private native boolean native_playUnionPicture(String picPath);

    private native boolean native_ipc_gotopoint(int camera_id, Xm3DPoint p);

    private native boolean native_ipc_setCaptureListener(
            XmSysDataDef.OnXmPTZImageDownloadListener listener);

    private native boolean native_ipc_capture(int camera_id);

    /**
     * Requests the last picture again; the worker then waits for it through the same download
     * callbacks and timeout as a capture.
     */
    private native boolean native_ipc_getLastPicture(int camera_id);

    /**
     * Holds the state of one run. handleMessage runs each step on the worker thread, and the
     * download callbacks update fetching, fetchSuccess and savedCount under fetchLock before
     * signalling fetchDone. A new instance for each startPTZ means the counters and the cancelled
     * flag start fresh.
     */
    private class PtzTask implements WorkerHandler.Callback<XmPTZPlayController>,
            XmSysDataDef.OnXmPTZImageDownloadListener {
        /**
         * Started for 3000 ms after each capture or re-fetch request. If no download callback has
         * cleared fetching by then, it marks the fetch failed and wakes TASK_WAITLASTPIC, and a
         * callback arriving later finds fetching false.
         */
        DelayTimer timeoutTimer = new DelayTimer(true) {
            @Override
            public void onTimeout() {
                fetchLock.lock();
                try {
                    if (fetching) {
                        fetching = false;
                        fetchSuccess = false;
                        trace.append("==>ImgFetchOutTime");
                        Logger.log("ProcessPTZ", "--ImgFetchOutTime");
                        fetchDone.signalAll();
                    }
                } finally {
                    fetchLock.unlock();
                }
            }
        };

        /**
         * Points with a non-zero z that were moved to successfully, in visiting order.
         */
        private List<Xm3DPoint> points = new ArrayList<>();
        private boolean fetching;
        private boolean fetchSuccess;
        private ReentrantLock fetchLock;
        private Condition fetchDone;
        /**
         * Capture points reached so far. It is counted when the move succeeds, before the capture
         * is attempted, which is why a wait sent from TASK_CAPTURE subtracts one.
         */
        private int pointCount;
        /**
         * Pictures that native_inputSubPictureArgb accepted, including those it chose not to keep.
         */
        private int savedCount;
        private int camId;
        /**
         * Set by stopWorker; checked before every retry and before queuing the next step.
         */
        private boolean cancelled;
        /**
         * Raised together with pointCount; TASK_CAPTURE uses it only to let the first capture skip
         * the wait.
         */
        private int pointsVisited;
        /**
         * Breadcrumb of steps and fetch outcomes, logged when a step runs out of retries or the
         * run completes.
         */
        public StringBuilder trace = new StringBuilder();


        @Override
        public void onPTZImageDownloadPos(int pos) {

        }

        /**
         * A failure arriving after the timeout has already ended this fetch is only logged.
         * Otherwise the fetch is marked failed and the worker woken. savedCount stays short, so
         * TASK_WAITLASTPIC requests the picture again.
         */
        @Override
        public void onPTZImageDownloadFai() {
            timeoutTimer.cancel();
            fetchLock.lock();
            if (!fetching) {
                Logger.log("ProcessPTZ", "==>onPTZImageDownloadFai ImgFetchFaiButOutTime");
                trace.append("==>ImgFetchFaiButOutTime");

                fetchLock.unlock();
                return;
            }
            try {
                fetching = false;
                fetchSuccess = false;
                Logger.log("ProcessPTZ", "==>onPTZImageDownloadFai ImgFetchFai");
                trace.append("==>ImgFetchFai");
                fetchDone.signalAll();
            } finally {
                fetchLock.unlock();
            }

        }

        /**
         * Cancels the timeout, then decodes the JPEG and copies its pixels row by row into an ARGB
         * array (stride w, so 640x480 gives 307200 ints) for native. Only a non-negative native
         * result counts the picture in savedCount. A decode or native failure still clears
         * fetching and wakes the worker, leaving the count short so the picture is fetched again.
         */
        @Override
        public void onPTZImageDownloadSuc(byte[] jpgData, byte[] uData) {

            timeoutTimer.cancel();
            fetchLock.lock();
            try {
                fetching = false;
                fetchSuccess = false;
                Logger.log("ProcessPTZ", "==>onPTZImageDownloadSuc ImgFetchSuc");
                trace.append("==>ImgFetchSuc");
                Bitmap bm = null;
                if ((bm = BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length)) != null) {
                    int w = bm.getWidth();
                    int h = bm.getHeight();
                    int[] pix = new int[w * h];
                    bm.getPixels(pix, 0, w, 0, 0, w, h);

                    int ret = native_inputSubPictureArgb(pix, w, h, uData);
                    if (ret >= 0) {
                        // A result of 2 means the picture for this point is not kept. It is not
                        // passed to the listener, but its point still counts in savedCount.
                        if (ret != 2) {
                            if (processListener != null) {
                                processListener.onGetPTZSubPicture(bm, jpgData);
                            }
                        }
                        savedCount++;

                        fetchSuccess = true;
                    }
                }

                fetchDone.signalAll();
            } finally {
                fetchLock.unlock();
            }

        }

        /**
         * fetchSuccess starts true, matching the idle state that markIdle sets.
         */
        public PtzTask(int id) {
            trace.append("@PTZBegin");
            camId = id;
            fetching = false;
            fetchSuccess = true;
            fetchLock = new ReentrantLock();
            fetchDone = fetchLock.newCondition();
            savedCount = 0;
            points.clear();
            cancelled = false;
            pointsVisited = 0;
            pointCount = 0;
        }

        /**
         * Called before native_ipc_capture or native_ipc_getLastPicture, so a callback arriving
         * during that call counts as this fetch rather than a late one.
         */
        private void markFetching() {
            fetching = true;
            fetchSuccess = false;
        }

        /**
         * Undoes markFetching when a request could not be sent, so TASK_WAITLASTPIC does not block
         * on a fetch that never started.
         */
        private void markIdle() {
            fetching = false;
            fetchSuccess = true;
        }

        private void startTimer() {
            Logger.log("ProcessPTZ", "==>beginImgTimer");
            timeoutTimer.start(3000L, false);
        }


        @Override
        public boolean handleMessage(XmPTZPlayController owner, Message msg) {
            // Drops anything still queued, so only one step is pending after this one. The next
            // step is built in message, and a what of 0 at the end means nothing is sent; retries
            // queue their own copy of msg instead.
            handler.removeCallbacksAndMessages(null);
            Message message = handler.obtainMessage();
            switch (msg.what) {
                case TASK_STARTPTZ: {
                    Logger.log("ProcessPTZ", "--TASK_STARTPTZ");
                    unionStarted = true;
                    boolean ret;
                    synchronized (syncLock) {
                        // With no provider, an empty array is passed to native.
                        XmPanoEx[] panos = panoSource == null ? new XmPanoEx[0] : panoSource.getPanoList();
                        ret = native_startUnion(cameraId, filePath, panos);
                        if (ret) {
                            Logger.log("ProcessPTZ", "--native_startUnion " + ret);
                            message.what = TASK_CALIBRATE;
                            message.arg1 = 0;
                            message.arg2 = TASK_STARTPTZ;
                            unionStarted = true;
                        } else {
                            // Cleared on failure so that stopPTZ does not call native_stopUnion
                            // for a union that never started.
                            unionStarted = false;
                            msg.arg1++;
                            if (cancelled == false) {
                                if (retryImmediately(msg)) {
                                    trace.append("==>TASK_STARTPTZCountMax");
                                    logger.log(trace.toString());
                                }
                            }
                        }
                    }
                    break;
                }
                case TASK_CALIBRATE: {
                    Logger.log("ProcessPTZ_test", "--native_ipc_calibrate begin ");
                    boolean ret = native_ipc_calibrate(cameraId, 1);
                    Logger.log("ProcessPTZ_test", "--native_ipc_calibrate " + ret+" "+system.xmGetErrInfo().errCode);
                    if (ret) {
                        message.what = TASK_GETPOINT;
                        message.arg1 = 0;
                        message.arg2 = TASK_CALIBRATE;

                    } else {
                        msg.arg1++;
                        if (cancelled == false) {
                            // Calibration is retried 3000 ms later rather than at once.
                            if (retryDelayed(msg, 3000L)) {
                                trace.append("==>TASK_CALIBRATECountMax");
                                logger.log(trace.toString());
                            }
                        }
                    }

                    break;
                }
                case TASK_GETPOINT: {
                    Logger.log("ProcessPTZ", "--TASK_GETPOINT");
                    Xm3DPoint point = native_getNextUnionPoint();
                    // A null point ends the route. The final wait, marked with arg2 TASK_GETPOINT,
                    // then requires every captured picture to be saved.
                    if (point == null) {
                        Logger.log("ProcessPTZ", "--point == null");
                        trace.append("==>PointGetOver");
                        message.what = TASK_WAITLASTPIC;
                        message.arg1 = 0;
                        message.arg2 = TASK_GETPOINT;
                    } else {
                        Logger.log("ProcessPTZ", "--point suc");
                        trace.append("==>NextPoint");
                        message.what = TASK_TOPOINT;
                        message.obj = point;
                        message.arg1 = 0;
                        message.arg2 = TASK_GETPOINT;
                    }
                    break;
                }
                case TASK_TOPOINT: {
                    trace.append("==>gotopoint");
                    Logger.log("ProcessPTZ", "--TASK_TOPOINT");
                    // The point travels in obj. A retry copies msg, obj included, so the same
                    // point is tried again.
                    Xm3DPoint p = (Xm3DPoint) msg.obj;
                    boolean ret = native_ipc_gotopoint(camId, p);
                    Logger.log("ProcessPTZ", "--gotopoint suc x:" + p.getX() + " y:" + p.getY() + " pointz:" + p.getZ());
                    if (ret) {
                        // A point with z equal to 0 is only moved to; no picture is taken and the
                        // next point is fetched.
                        if (p.getZ() != 0) {
                            //进行拍照
                            points.add(p);
                            pointCount++;
                            pointsVisited++;
                            message.what = TASK_CAPTURE;
                            message.arg1 = 0;
                            message.arg2 = TASK_TOPOINT;

                        } else {
                            message.what = TASK_GETPOINT;
                            message.arg1 = 0;
                            message.arg2 = TASK_TOPOINT;
                        }

                    } else {
                        Logger.log("ProcessPTZ", "--gotopoint err");
                        msg.arg1++;
                        if (cancelled == false) {
                            if (retryImmediately(msg)) {
                                trace.append("==>ToPointCountMax");
                                logger.log(trace.toString());
                            }
                        }
                    }

                    break;
                }
                case TASK_CAPTURE: {
                    Logger.log("ProcessPTZ", "--TASK_CAPTURE");
                    trace.append("==>capture");
                    fetchLock.lock();
                    Logger.log("ProcessPTZ", "-TASK_CAPTURE-TASK_WAITLASTPIC isImageFetching:" + fetching + " isImageFetchSuc " + fetchSuccess);

                    //非首个点位且不是由等待上一张图的流程发来时，先等待上一张图取完
                    if (pointsVisited > 1 && msg.arg2 != TASK_WAITLASTPIC) {
                        // For the second capture point, pointsVisited is 2, so the step detours
                        // through TASK_WAITLASTPIC. That step sends TASK_CAPTURE back with arg2
                        // TASK_WAITLASTPIC, which passes this check.
                        message.what = TASK_WAITLASTPIC;
                        message.arg1 = 0;
                        message.arg2 = TASK_CAPTURE;
                        fetchLock.unlock();
                        break;
                    }
                    fetchLock.unlock();

                    native_ipc_setCaptureListener(this);
                    markFetching();
                    boolean ret = native_ipc_capture(camId);
                    if (!ret) {
                        logger.log("@native_ipc_capture err errcode " + system.xmGetErrInfo().errCode);
                        markIdle();
                        // A retry copies arg2, so a capture that has already waited does not wait
                        // again.
                        msg.arg1++;
                        if (cancelled == false) {
                            if (retryImmediately(msg)) {
                                trace.append("==>captureCountMax");
                                logger.log(trace.toString());
                            }
                        }

                    } else {
                        // The download goes on while the worker moves to the next point; the
                        // following capture or the final wait blocks until this fetch ends. The
                        // next step's arg1 and arg2 stay 0.
                        startTimer();
                        Logger.log("ProcessPTZ", "--native_ipc_capture suc");
                        message.what = TASK_GETPOINT;

                    }
                    break;
                }
                case TASK_WAITLASTPIC: {
                    trace.append("==>waitlastpic");
                    Logger.log("ProcessPTZ", "--TASK_WAITLASTPIC ");
                    fetchLock.lock();
                    try {
                        // Blocks until a download callback or the 3 s timeout clears fetching, or
                        // stopPTZ cancels the task.
                        while (fetching && !cancelled) {
                            try {
                                Logger.log("ProcessPTZ", "--TASK_WAITLASTPIC await");
                                fetchDone.await();
                                Logger.log("ProcessPTZ", "--TASK_WAITLASTPIC await over " + "fetching:" + fetching + " " +
                                        "suc:" + fetchSuccess);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } finally {
                        fetchLock.unlock();
                    }
                    // A stop woke the wait, so the step ends without checking counts or queuing
                    // anything.
                    if (cancelled) {
                        break;
                    }
                    //由getPoint发来时所有点位的图都要取到，否则最后一个点位的图还在拍摄中
                    int needCount = pointCount - 1;
                    if (msg.arg2 == TASK_GETPOINT) {
                        needCount = pointCount;
                    }
                    if (savedCount < needCount) {
                        //还没有完全完成本次拍照的过程,不可以执行拼接
                        if (checkQueryLimit(msg)) {
                            //够次数了
                            return true;
                        }

                        // Requests the missing picture again and resends this step with arg1
                        // raised; the resent step blocks on fetching until a callback or the
                        // timeout ends it. After five such rounds, checkQueryLimit parks the step.
                        markFetching();
                        Logger.log("ProcessPTZ", "--TASK_WAITLASTPIC native_ipc_getLastPicture before");
                        boolean ret = native_ipc_getLastPicture(camId);
                        Logger.log("ProcessPTZ", "--TASK_WAITLASTPIC native_ipc_getLastPicture over " + ret);
                        if (!ret) {
                            //native_ipc_getLastPicture 命令投递失败了，当前取消掉即可
                            markIdle();
                            fetchSuccess = false;
                            msg.arg1++;
                            if (cancelled == false) {
                                if (retryImmediately(msg)) {
                                    trace.append("==>getLastPictureCountMax");
                                    logger.log(trace.toString());
                                }
                            }

                        } else {
                            Logger.log("ProcessPTZ", "--TASK_WAITLASTPIC msg resend " + msg.what + " " + msg.arg1);
                            startTimer();
                            msg.arg1++;
                            Message pendingMsg = handler.obtainMessage();
                            pendingMsg.copyFrom(msg);
                            handler.sendMessage(pendingMsg);

                        }

                    } else {
                        //当前完全完成了本次拍照的过程
                        if (msg.arg2 == TASK_GETPOINT) {
                            trace.append("==>CaptureOver");
                            logger.log(trace.toString());
                            // The run is complete: nothing further is queued, and playing stays
                            // true until stopPTZ.
                            return true;
                        } else if (msg.arg2 == TASK_CAPTURE) {
                            Logger.log("ProcessPTZ", "--TASK_WAITLASTPIC suc");
                            message.what = TASK_CAPTURE;
                            message.arg1 = 0;
                            message.arg2 = TASK_WAITLASTPIC;
                        }

                    }

                    break;
                }
                default:
                    break;
            }
            // Skipped after cancellation, so a step finishing during stopWorker queues nothing
            // more.
            if (message.what > 0 && !cancelled) {
                handler.sendMessage(message);
            }

            return true;
        }
    }
}
