/*
 * Carries out the SysOperations calls used while adding a device, mostly by running native
 * XmSysApi calls on RequestTask threads. Bind and bind-state lookups each allow one pending task
 * and report through the caller's listener when that task finishes. Three long-running workers
 * share this object's fields: the uuid searcher polls the native layer once a second, the cycle
 * broadcast task retries its native start until it succeeds or is stopped, and the voice
 * broadcaster plays two encoded messages in turn until finished. Start, pause and stop calls work
 * by setting flags that these loops read.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.text.TextUtils;

import com.nordaren.core.config.AppConfig;
import com.nordaren.core.server.ServerQueryApi;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnXmDetailListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.util.AppInfoUtil;
import com.nordaren.util.log.Logger;
import com.nordaren.util.task.RequestTask;

import java.util.LinkedList;
import java.util.Queue;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class DeviceBindingImpl extends SysBase implements SysOperations {

    static {
        // Loads the native library once, when the class is first initialized.
        System.loadLibrary("voiceRecog");
    }

    private Context context;
    private AppInfoUtil deviceInfo;

    /**
     * A task field is non-null from submit until its run ends; a finished task also passes the
     * isDone check, so a later request gets through even if the field was not cleared.
     */
    private RequestTask.ChainedFutureTask bindTask = null;
    private RequestTask.ChainedFutureTask checkTask = null;
    private RequestTask.ChainedFutureTask cycleTask = null;
    /**
     * Set by stopBroadcast and read between native start attempts; startBroadcast clears it for
     * each new run.
     */
    private boolean broadcastStopped = false;

    private UuidSearcher uuidSearcher = new UuidSearcher();
    private CycleBroadcaster voiceBroadcaster = new CycleBroadcaster();

    DeviceBindingImpl(Context context) {
        this.context = context;
        deviceInfo = new AppInfoUtil(this.context);
    }

    @Override
    public boolean bindDevice(final String uuid, final String pswd, final OnXmDetailListener<XmDevice, String> listener) {
        // Without the add-device permission, onErr is called on the caller's thread before
        // returning false.
        if (!xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(uuid, new XmErrInfo(XmErrInfo.ERR_ID_BindDev, XmErrInfo.ERR_NO_PERMISSION_DENIED, ""));
            return false;
        }
        // While a bind is still running, this returns false and calls no listener at all.
        if (bindTask != null && !bindTask.isDone()) {
            return false;
        }

        bindTask = RequestTask.submit(new Runnable() {
            public void run() {
                ServerQueryApi api = new ServerQueryApi();
                // The server binding check comes first; if it fails, no native bind is attempted.
                if (!api.checkBinding(uuid, AppConfig.appPrefix)) {
                    listener.onErr(uuid, new XmErrInfo(XmErrInfo.ERR_ID_BindDev,
                            XmErrInfo.ERR_NO_BIND_CHECK_ERR, "Binding check error!!!"));
                    logger.log("Binding check error!!! uuid:{} prefix:{}", uuid, AppConfig.appPrefix);
                    return;
                }
                XmDevice device = xmSysApi.native_xmBindDevice(uuid, pswd);
                // A null device means the native bind failed; the error is then read from
                // xmSystem's last error info.
                if (device == null) {
                    logger.log("native_xmBindDevice err errcode:{}", xmSystem.xmGetErrInfo().errCode);
                    listener.onErr(uuid, xmSystem.xmGetErrInfo());
                } else {
                    String devPara = device.getmDevPara();
                    // The device type comes from SysConfigCache, which may query the server on
                    // this task thread; the manager IP is copied from the current account.
                    device.setmDevType(SysConfigCache.getDevType(context, devPara));
                    device.setmMgrIp(xmSystem.xmGetCurAccount().getmMgrIp());
                    logger.log("native_xmBindDevice suc mac:{}", device.getmUuid());
                    listener.onSuc(device);
                }
                bindTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean getBindState(final String uuid, final BindStateCallback callback) {

        if (!xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            callback.onError(new XmErrInfo(XmErrInfo.ERR_ID_GetBindstate, XmErrInfo.ERR_NO_PERMISSION_DENIED, ""));
            return false;
        }

        // As in bindDevice, a pending lookup makes this return false without calling the callback.
        if (checkTask != null && !checkTask.isDone()) {
            return false;
        }
        checkTask = RequestTask.submit(new Runnable() {
            public void run() {

                Integer state = xmSysApi.native_xmGetDevBindState(uuid);
                // A null state reports xmSystem's last error info through onError.
                if (state == null) {
                    callback.onError(xmSystem.xmGetErrInfo());
                } else if (state == 0) {
                    callback.onNotBound();
                } else if (state == 1) {
                    callback.onBoundBySelf();
                } else if (state == 2) {
                    callback.onBoundByOther();
                }
                checkTask = null;
            }
        });
        return true;
    }

    @Override
    public boolean startUuidSearch(final XmSysDataDef.XmBroadcastInfo info, final OnXmListener<String> listener) {
        if (!xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetUuidBySsid, XmErrInfo.ERR_NO_PERMISSION_DENIED, ""));
            return false;
        }
        logger.log("---{}---", "xmStartGetUuidBySsid mIsRunning" + uuidSearcher.running);
        // A new search starts only when the previous one is not marked running. It gets a fresh
        // searcher, so an old loop that has not yet seen its stop keeps it and ends; running is set
        // before submitting, so a second start or a stop made before the loop begins is not lost.
        if (!uuidSearcher.running) {
            uuidSearcher = new UuidSearcher();
            uuidSearcher.setup(info, listener);
            uuidSearcher.setRunning(true);
            RequestTask.submit(uuidSearcher);
            return true;
        }
        return false;
    }

    /**
     * Polls the native layer for a uuid until stopRequested is set and passes each result to the
     * listener. The pause and stop calls act only while running is true.
     */
    private class UuidSearcher implements Runnable {

        private boolean paused = false;
        private boolean stopRequested = false;
        private boolean running = false;

        public synchronized void setStopRequested(boolean flag) {
            stopRequested = flag;
        }

        public synchronized void setRunning(boolean flag) {
            running = flag;
        }

        private XmSysDataDef.XmBroadcastInfo info;
        private OnXmListener<String> listener;

        public synchronized void setPaused(boolean flag) {
            paused = flag;
        }

        /**
         * Must run before the searcher is submitted, since run reads info and listener on each
         * pass.
         */
        public void setup(XmSysDataDef.XmBroadcastInfo info, OnXmListener<String> listener) {
            this.info = info;
            this.listener = listener;
        }

        public void reset() {
            paused = false;
            stopRequested = false;
            running = false;
        }

        public void run() {
            logger.log("---{}---", "xmStartGetUuidBySsid run begin ");
            // Each unpaused pass waits one second and then queries once, so results come at most
            // about once a second; while paused, the flag is polled every 100 ms.
            while (!stopRequested) {
                if (!paused) {
                    running = true;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    logger.log("-getuuid--userid:{}---", info.userid);
                    String uuid = xmSysApi.native_xmGetUuidBySsid(info.ssid + deviceInfo.getPhoneIp() + info.userid);
                    // An empty or null uuid counts as a failure and reports the last error; both
                    // outcomes leave the loop running.
                    if (TextUtils.isEmpty(uuid)) {
                        listener.onErr(xmSystem.xmGetErrInfo());
                    } else {
                        listener.onSuc(uuid);
                    }
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            logger.log("---{}---", "xmStartGetUuidBySsid run exit ");
            running = false;
        }
    }

    @Override
    public void pauseUuidSearch(boolean pause) {
        if (uuidSearcher.running) {
            uuidSearcher.setPaused(pause);
        }
    }

    @Override
    public void stopUuidSearch(boolean stop) {
        // Clears running at once, so a new search can be started before the old loop has seen the
        // stop; that search runs on a fresh searcher.
        if (uuidSearcher.running) {
            uuidSearcher.setStopRequested(stop);
            uuidSearcher.setRunning(!stop);
        }
    }

    @Override
    public boolean registerStatusCallback(XmSysDataDef.XmIPCStatusCallback callback) {
        return xmSysApi.native_xmRegisterIPCStatusCb(callback);
    }

    @Override
    public void unregisterStatusCallback() {
        xmSysApi.native_xmUnregisterIPCStatusCb();
    }

    /**
     * Synchronized on this object, like startVoiceBroadcast, so two starts cannot both pass the
     * pending-task check at once.
     */
    @Override
    public synchronized boolean startBroadcast(final XmSysDataDef.XmBroadcastInfo info) {

        if (!xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            return false;
        }

        if (cycleTask != null && !cycleTask.isDone()) {
            return false;
        }
        broadcastStopped = false;
        cycleTask = RequestTask.submit(new Runnable() {
            public void run() {
                // The native start is retried every 100 ms until it returns true. broadcastStopped
                // is checked only after a failed attempt and its pause, so a stop ends the retries
                // within about one interval.
                while (!xmSysApi.native_xmStartCycleBroadcast(info)) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (broadcastStopped) {
                        break;
                    }
                }
                cycleTask = null;
            }
        });
        return true;
    }

    /**
     * The flag is set before the native stop, so a start that is still retrying gives up after its
     * current attempt.
     */
    @Override
    public boolean stopBroadcast() {
        broadcastStopped = true;
        return xmSysApi.native_xmStopCycleBroadcast();
    }

    @Override
    public boolean pauseBroadcast(boolean isPause) {
        return xmSysApi.native_xmPauseCycleBroadcast(isPause);
    }

    @Override
    public synchronized boolean startVoiceBroadcast(XmSysDataDef.XmBroadcastInfo info) {
        if (!xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_AddDev)) {
            return false;
        }
        // The same CycleBroadcaster object is reused: reset clears its flags, and start loads the
        // info and a new player before it is submitted.
        if (!voiceBroadcaster.running) {
            voiceBroadcaster.reset();
            voiceBroadcaster.start(info);
            // Set before submitting, so a second call made before run begins is refused.
            voiceBroadcaster.running = true;
            RequestTask.submit(voiceBroadcaster);
            return true;
        }
        return false;
    }

    @Override
    public void pauseVoiceBroadcast(boolean pause) {
        if (voiceBroadcaster.running) {
            voiceBroadcaster.setPaused(pause);
        }
    }

    @Override
    public void stopVoiceBroadcast(Listener listener) {
        // The listener goes to finish; it is called from the voice worker once its loop ends, not
        // from here.
        if (voiceBroadcaster.running) {
            voiceBroadcaster.finish(listener);
        }
    }

    /**
     * Plays the encoded messages in a loop on a RequestTask thread. PlayerListener handles the
     * player's start and end events by setting playing, retry and resend, and run's 200 ms loop
     * reads them to decide when to play the queue head again. finish sets finished and stops the
     * player, and the loop ends once no play is in progress.
     */
    class CycleBroadcaster implements Runnable {
        private XmSysDataDef.XmBroadcastInfo info;
        /**
         * Holds the two encoded messages; each play start moves the head to the tail, so plays
         * alternate between them.
         */
        private Queue<String> queue = new LinkedList<String>();
        private VoicePlayer player;
        private boolean paused = false;
        private boolean finished = false;
        /**
         * resend means a play ended while paused and is repeated once unpaused; retry means a play
         * ended normally and the loop should start the next one.
         */
        private boolean resend = false;
        private boolean retry = false;
        private boolean running = false;
        private boolean playing = false;
        private PlayerListener playerListener;
        private Listener callback;

        public void reset() {
            paused = false;
            finished = false;
            resend = false;
            retry = false;
            running = false;
            playing = false;
        }

        public void start(XmSysDataDef.XmBroadcastInfo info) {
            this.info = info;
            queue.clear();
            setupPlayer();
        }

        private void setupPlayer() {
            player = new VoicePlayer();
            playerListener = new PlayerListener();
            player.setListener(playerListener);

            // Makes 19 frequencies from 4000 in steps of 150: 4000, 4150, ..., 4000 + 18 * 150 =
            // 6700.
            int[] freqs = new int[19];
            int baseFreq = 4000;
            for (int i = 0; i < freqs.length; i++) {
                freqs[i] = baseFreq + i * 150;
            }
            player.setFreqs(freqs);
        }

        @Override
        public void run() {
            running = true;

            // The messages are built only when the queue is empty; start clears it, so each start
            // encodes them again from the current info.
            if (queue.size() == 0) {
                enqueueConfig(info);
                Logger.log("StrConf", "-------makeConfigStr----- " + info.ssid + " " + queue.size());
            }

            player.play(queue.peek());

            // The loop keeps running after finish while a play is still in progress and ends only
            // after the end event clears playing.
            while (!finished || playing) {

                if (resend && !paused) {
                    resend = false;
                    player.play(queue.peek());
                }
                // retry stays true until the next play start clears it, so the head is played
                // again on every pass, about every 300 ms, until the player reports a start.
                if (retry) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    player.play(queue.peek());
                }

                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // running is cleared before the close callback, so a start made from inside onClosed
            // is accepted.
            running = false;
            if (callback != null) {
                callback.onClosed();
            }
        }

        private void enqueueConfig(XmSysDataDef.XmBroadcastInfo c_info) {
            // The two message prefixes are worked out as 2 | 0x10 = 0x12, written "12" before the
            // ssid, and 2 | 0x20 = 0x22, written "22" before the config.
            int fn_c00 = 2;
            int f1c0 = fn_c00 | 0x10;
            int f2c0 = fn_c00 | 0x20;

            String phoneIp = deviceInfo.getPhoneIp();
            long ip = deviceInfo.ipToLong(phoneIp);
            String opt = Integer.toHexString(f1c0);
            String ssidMessage = opt + c_info.ssid;

            String opts = Integer.toHexString(f2c0);

            // Each number field is written as its low 32 bits in eight hex digits, and all fields
            // are joined with no separators: "22", phone IP, manager IP, server code, language,
            // userid, then the password. A userid of 7 becomes "00000007".
            String elm_ip = opts + toHex(toBytes(ip));
            String mgr_ip = toHex(toBytes(c_info.mgrIp));
            String server = c_info.serverAddr;
            String lang = c_info.language;
            String userid = toHex(toBytes(c_info.userid));
            String conf_str = elm_ip + mgr_ip + server + lang + userid + c_info.psw;
            queue.offer(DataEncoder.encodeString(ssidMessage));
            queue.offer(DataEncoder.encodeString(conf_str));
        }

        /**
         * The callback stored here is called by run on the worker thread after its loop ends.
         */
        public void finish(Listener callback) {
            this.callback = callback;
            finished = true;
            player.stop();
        }

        public void setPaused(boolean flag) {
            paused = flag;
        }

        /**
         * Each byte becomes two lowercase hex digits, with a leading zero where needed: 0x0A gives
         * "0a" and 0xFF gives "ff".
         */
        private String toHex(byte[] bytes) {
            String hex = "";
            for (int i = 0; i < bytes.length; i++) {
                String s = Integer.toHexString(bytes[i] & 0XFF);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                hex += s;
            }
            return hex;
        }

        /**
         * Takes the low 32 bits, most significant byte first: 0x01020304 gives 01 02 03 04, and
         * higher bits are dropped.
         */
        private byte[] toBytes(long ip) {
            byte[] bytes = new byte[4];
            bytes[0] = (byte) (((ip & 0xFF000000) >> 24) & 0xFF);
            bytes[1] = (byte) (((ip & 0x00FF0000) >> 16) & 0xFF);
            bytes[2] = (byte) (((ip & 0x0000FF00) >> 8) & 0xFF);
            bytes[3] = (byte) (ip & 0x000000FF);
            return bytes;
        }
        class PlayerListener implements VoicePlayerListener {

            @Override
            public void onPlayStart(VoicePlayer player) {
                // A start clears retry and rotates the queue, so the next play picks the other
                // message.
                playing = true;
                retry = false;
                String head = queue.poll();
               queue.offer(head);


            }

            @Override
            public void onPlayEnd(VoicePlayer player) {
                playing = false;
                // After finish nothing more is scheduled; clearing playing lets run's loop end.
                if (finished) {
                    return;
                }
                // While paused, the play is marked for resend, and run performs it once paused is
                // cleared.
                if (paused) {
                    resend = true;
                    return;
                }
                // The 2-second gap between messages is taken inside this callback, before retry is
                // set.
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                retry = true;
            }
        }

    }



}
