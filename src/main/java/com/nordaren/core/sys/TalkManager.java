/*
 * Runs two-way talk for one camera. xmBeginTalk moves the state from NoOpen to Opening and, on a
 * background task, turns talk on natively and starts recording. On success the state becomes
 * Opened and the shared TalkDataSender loops, sending recorded frames, while the state stays
 * Opened. xmEndTalk waits on talkCondition while a begin is still Opening, then sets Closing,
 * stops recording, turns talk off and returns to NoOpen. The state is guarded by stateLock, and
 * the closing flag turns away overlapping end requests.
 */
package com.nordaren.core.sys;

import com.nordaren.core.audio.AudioRecorder;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmBeginTalkListener;
import com.nordaren.core.sysInterface.OnXmEndTalkListener;
import com.nordaren.core.sysInterface.OnXmTalkVolumListener;
import com.nordaren.util.task.RequestTask;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * function: TalkManager的实现类
 */

public class TalkManager extends IdentifiedSysBase implements IXmTalkManager {

    private AudioRecorder recorder;

    private TalkState talkState = TalkState.NoOpen;
    private Object stateLock = new Object();

    /**
     * The condition lets an end request wait while a begin request is still Opening. The begin
     * task signals it once the state is Opened or back to NoOpen.
     */
    private Lock lock = new ReentrantLock(false);
    private Condition talkCondition = lock.newCondition();

    /**
     * One permit, held by the sender loop for its whole run. The end task waits briefly for it as
     * a sign the loop has left.
     */
    private Semaphore talkSemaphore = new Semaphore(1);

    /**
     * A single sender is reused; its sending flag keeps begin from submitting a second loop while
     * one is running.
     */
    private TalkDataSender sender = new TalkDataSender();


    /**
     * Volatile because xmEndTalk sets it on the caller's thread and the end task clears it on
     * another thread.
     */
    private volatile boolean closing = false;
    /**
     * Replaced on every begin call that passes the permission check, even when talk is already on.
     */
    private OnXmTalkVolumListener volumeListener;

    TalkManager(int cameraId) {
        super(cameraId);

        recorder = new AudioRecorder();


    }

    private class TalkDataSender implements Runnable {
        private boolean sending = false;

        @Override
        public synchronized void run() {
            sending = true;
            try {
                // A failed acquire is only printed, and the loop still runs.
                talkSemaphore.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The loop ends once the end task moves the state from Opened to Closing.
            while (getCurState() == TalkState.Opened) {
                byte[] buffer = recorder.readFrame();
                if (buffer != null) {
                    xmSysApi.native_xmSendTalkData(cameraId, buffer, buffer.length);
                    if (volumeListener != null)
                        volumeListener.onVolumeChange(recorder.getVolume());
                }
                try {
                    // The loop waits 25 ms after each pass, whether or not a frame was read.
                    Thread.sleep(25);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                talkSemaphore.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sending = false;
        }
    }

    @Override
    public TalkState getCurState() {
        synchronized (stateLock) {
            return talkState;
        }
    }

    private void setTalkState(TalkState state) {
        synchronized (stateLock) {
            talkState = state;
        }
    }

    /**
     * Returns false only when the permission check fails. When talk is already Opening, Opened or
     * Closing, it calls onAlreadyTalking and returns true; otherwise the result is reported later.
     */
    @Override
    public boolean xmBeginTalk(final OnXmBeginTalkListener beginListener, final OnXmTalkVolumListener volumeListener) {
        if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, cameraId)) {
            if (beginListener != null)
                beginListener.onOpenTalkErr(new XmErrInfo(XmErrInfo.ERR_ID_CtrlTalk, XmErrInfo.ERR_NO_PERMISSION_DENIED, ""));
            return false;
        }

        this.volumeListener = volumeListener;
        if (getCurState() == TalkState.Closing || getCurState() == TalkState.Opening ||
                getCurState() == TalkState.Opened) {
            if (beginListener != null) {
                beginListener.onAlreadyTalking();
            }
            return true;
        }

        // The state is set before the task is submitted, so an end request made at once sees
        // Opening and waits for this task.
        setTalkState(TalkState.Opening);

        RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                boolean bSuc = xmSysApi.native_xmCtrlTalk(cameraId, true);

                if (bSuc == false) {
                    if (beginListener != null)
                        beginListener.onOpenTalkErr(xmSystem.xmGetErrInfo());

                    setTalkState(TalkState.NoOpen);
                    // Wakes an end task waiting for this begin.
                    lock.lock();
                    talkCondition.signalAll();
                    lock.unlock();
                } else {
                    recorder.startRecord();

                    // -2: no permission to record audio
                    if (recorder.getRecordState() == -2) {
                        xmSysApi.native_xmCtrlTalk(cameraId, false);

                        if (beginListener != null)
                            beginListener.onNoRecordPermission();
                        setTalkState(TalkState.NoOpen);
                        lock.lock();
                        talkCondition.signalAll();
                        lock.unlock();

                        return;
                    }

                    // Opened is set before the signal, so the waiting end task's loop sees the
                    // final state when it wakes.
                    setTalkState(TalkState.Opened);

                    lock.lock();
                    try {
                        talkCondition.signalAll();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lock.unlock();

                    if (!sender.sending) {
                        RequestTask.submit(sender);
                    }

                    if (beginListener != null)
                        beginListener.onSuc();
                }
            }
        });
        return true;
    }

    /**
     * Synchronized on the manager, so two end requests cannot both pass the closing check. Returns
     * false only when the permission check fails. Closing state or a pending end gives
     * onTalkClosing, and NoOpen gives onAlreadyClosed.
     */
    @Override
    public synchronized boolean xmEndTalk(final OnXmEndTalkListener endListener) {
        if (!xmSystem.xmCheckPermisson(XmPermissonAction.Ctrl_Talk, cameraId)) {
            if (endListener != null)
                endListener.onCloseTalkErr(new XmErrInfo(XmErrInfo.ERR_ID_CtrlTalk, XmErrInfo.ERR_NO_PERMISSION_DENIED, ""));
            return false;
        }

        if (getCurState() == TalkState.Closing) {
            if (endListener != null)
                endListener.onTalkClosing();

            return true;
        }


        if (getCurState() == TalkState.NoOpen) {
            if (endListener != null) {
                endListener.onAlreadyClosed();
            }

            return true;
        }

        if (closing) {
            if (endListener != null)
                endListener.onTalkClosing();

            return true;
        }

        // Set before submitting and cleared at the end of the task on every path, including the
        // one where talk never opened.
        closing = true;

        RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                // A begin task is in flight. Wait until it signals that talk is Opened or failed.
                if (getCurState() == TalkState.Opening) {
                    lock.lock();

                    try {
                        // Checked again under the lock, so a signal sent before the await is not
                        // missed.
                        while (getCurState() == TalkState.Opening)
                            talkCondition.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    lock.unlock();
                }

                // If the begin failed while this task waited, the state is NoOpen here; only a log
                // line is written, and no listener method is called.
                if (getCurState() == TalkState.Opened) {
                    setTalkState(TalkState.Closing);

                    recorder.stopCapture();
                    recorder.stopRecord();

                    boolean bSuc = xmSysApi.native_xmCtrlTalk(cameraId, false);
                    boolean acquired = false;
                    try {
                        // Waits up to 100 ms for the sender loop to see Closing and release its
                        // permit. The permit is given back at once, since it is only used to wait.
                        acquired = talkSemaphore.tryAcquire(100, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (acquired) {
                        talkSemaphore.release();
                    }

                    // onSuc is called before the native result is checked, so when the native call
                    // fails the listener gets onSuc and then onCloseTalkErr.
                    if (endListener != null)
                        endListener.onSuc();

                    if (bSuc == false) {
                        if (endListener != null) {
                            logger.log("@End talk,onCloseTalkErr err");
                            endListener.onCloseTalkErr(xmSystem.xmGetErrInfo());
                        }
                    }

                    setTalkState(TalkState.NoOpen);
                } else {
                    logger.log("@End talk,Condition err");
                }

                closing = false;
            }
        });
        return true;
    }
}
