/*
 * Runs account operations (password reset by old password or by verify code, verify code request
 * and check, account existence check, registration) as background requests through RequestTask,
 * each calling a native method on xmSysApi with the prefixed user id and reporting to a listener.
 * Each operation has its own task field: a call made while that task is not done is refused with
 * ERR_NO_TASK_ALREADY_RUNNING, and the task clears its field when it ends. Verify code requests
 * are limited per ssid. verifyLimits holds one countdown entry per ssid, and one shared
 * CountdownTask ticks all running entries, reports each tick to timeLimitListener, drops entries
 * that reach zero and stops itself when the map is empty.
 */
package com.nordaren.core.sys;

import android.support.annotation.NonNull;

import com.nordaren.core.config.AppConfig;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.OnCheckVerifyCodeListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.sysInterface.OnXmVerifyCodeTimeLimitListener;
import com.nordaren.core.text.PrefixUtils;
import com.nordaren.util.timer.DelayTimer;
import com.nordaren.util.task.RequestTask;
import com.nordaren.util.task.RequestTask.ChainedFutureTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * function: 账号管理
 */

public class AccountManager extends SysBase implements IXmAccountManager {

    private ChainedFutureTask oldPswTask = null;//旧密码修改密码Task
    private ChainedFutureTask verifyResetTask = null;//验证码修改密码Task
    /**
     * Keyed by the raw ssid, not the prefixed key. Every read and write locks on the map itself,
     * including the countdown's tick.
     */
    private HashMap<String, VerifyCodeLimit> verifyLimits = new HashMap<>();//验证码有效期
    /**
     * Created on the first verify code request and then shared by every ssid.
     */
    private CountdownTask countdownTask = null;//验证码有效期倒计时
    /**
     * May stay null; each use checks it first.
     */
    private OnXmVerifyCodeTimeLimitListener timeLimitListener;//验证码有效期
    private ChainedFutureTask verifyCodeTask = null;//获取验证码Task
    private ChainedFutureTask checkCodeTask = null;//验证码是否存在Task
    private ChainedFutureTask checkAccountTask = null;//账号是否存在Task
    private ChainedFutureTask registerTask = null;//注册账号

    //验证码有效期
    private class VerifyCodeLimit {
        /**
         * Seconds still blocked for this ssid. While it is above zero, a new verify code request
         * for the same ssid is refused.
         */
        public Integer remaining;
        /**
         * False until the native request succeeds. onTick skips entries that are not running, so
         * the countdown starts only once a code was sent.
         */
        public boolean running;

        VerifyCodeLimit(int remaining, boolean running) {
            this.remaining = remaining;
            this.running = running;
        }

        synchronized void setRunning(boolean b) {
            running = b;
        }
    }

    AccountManager() {
    }

    /**
     * Returns false and calls listener.onErr at once if the previous reset task is not done.
     * Otherwise it returns true, and the listener is told later on the background thread.
     */
    @Override
    public boolean xmResetPswByOldPsw(@NonNull final String ssid, @NonNull final String newPW,
                                      @NonNull final String oldPW, @NonNull final OnXmSimpleListener listener) {
        if (oldPswTask != null && !oldPswTask.isDone()) {
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_RESET_PSW, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            return false;
        }

        oldPswTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                // The native call takes the old password before the new one, the reverse of this
                // method's parameter order.
                boolean ret = xmSysApi.native_xmResetPswByPsw(PrefixUtils.toPrefixedKey(ssid),
                        oldPW, newPW);
                if (!ret) {
                    listener.onErr(xmSystem.xmGetErrInfo());
                } else {
                    logger.log("xmResetPswByOldPsw typeid: " + AppConfig.appTypeId + " " +
                            "username: " + PrefixUtils.toPrefixedKey(ssid));
                    listener.onSuc();
                }

                // Clearing the field lets the next reset through even before isDone is checked.
                oldPswTask = null;
            }
        });
        return true;
    }

    /**
     * Same pattern as the old-password reset, with its own task field, so the two kinds of reset
     * can run at the same time.
     */
    @Override
    public boolean xmResetPswByVerifycode(@NonNull final String ssid, @NonNull final String newPW,
                                          @NonNull final String verifycode, @NonNull final OnXmSimpleListener
                                                  listener) {
        if (verifyResetTask != null && !verifyResetTask.isDone()) {
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_RESET_PSW_EX, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            return false;
        }

        verifyResetTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                // The verify code is passed before the new password.
                boolean ret = xmSysApi.native_xmResetPswByVerifyCode(PrefixUtils.toPrefixedKey
                        (ssid), verifycode, newPW);
                if (!ret) {
                    listener.onErr(xmSystem.xmGetErrInfo());
                } else {
                    logger.log("xmResetPswByVerifycode typeid: " + AppConfig.appTypeId + " " +
                            "username: " + PrefixUtils.toPrefixedKey(ssid));
                    listener.onSuc();
                }

                verifyResetTask = null;
            }
        });
        return true;
    }

    @Override
    public void setOnVerifyCodeTimeLimitListener(@NonNull OnXmVerifyCodeTimeLimitListener listener) {
        timeLimitListener = listener;
    }

    /**
     * Checks run in order: running task, then the per-ssid limit. Only then is a fresh 90-second
     * entry stored and the request submitted. Returns true once the request is submitted; the
     * outcome reaches the listener later.
     */
    @Override
    public boolean xmGetVerifycode(@NonNull final String ssid, @NonNull final OnXmSimpleListener
            listener) {
        if (verifyCodeTask != null && !verifyCodeTask.isDone()) {
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetVerifyCode, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            return false;
        }

        VerifyCodeLimit info;
        synchronized (verifyLimits) {
            info = verifyLimits.get(ssid);
        }
        // The entry is stored before the native call returns, so repeated requests for one ssid
        // are refused while the first is still in flight, not only after it succeeded.
        if (info != null && info.remaining > 0) {
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetVerifyCode, XmErrInfo.ERR_NO_VERIFY_LIMIT, "get verifycode limit in 90 sec " +
                    "every account"));
            return false;
        }

        if (countdownTask == null) {
            countdownTask = new CountdownTask();
        }

        synchronized (verifyLimits) {
            // The entry starts with running false, so the shared countdown leaves it alone until
            // this request succeeds. put replaces any earlier entry for the ssid.
            info = new VerifyCodeLimit(90, false);
            verifyLimits.put(ssid, info);
        }

        verifyCodeTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                String prefixedId = PrefixUtils.toPrefixedKey(ssid);
                boolean ret = xmSysApi.native_xmGetVerifyCode(prefixedId,
                        PrefixUtils.getLanguageIndex(AppConfig.appContext), AppConfig.appTypeId);
                if (!ret) {
                    // On failure the entry is dropped, so the same ssid can ask again at once. The
                    // shared countdown goes on for the other entries and stops itself when none is left.
                    synchronized (verifyLimits) {
                        verifyLimits.remove(ssid);
                    }
                    listener.onErr(xmSystem.xmGetErrInfo());
                } else {
                    listener.onSuc();
                    VerifyCodeLimit own;
                    synchronized (verifyLimits) {
                        // The entry is read again under the lock, because a failed earlier request
                        // or the countdown may have changed the map since it was stored.
                        own = verifyLimits.get(ssid);
                        own.setRunning(true);
                        // This entry's first tick runs right away, so remaining goes from 90 to 89
                        // at once and the listener first sees 89; the other entries are not ticked.
                        own.remaining--;
                    }
                    if (timeLimitListener != null) {
                        timeLimitListener.onTimeChange(ssid, own.remaining);
                    }
                    // The single timer is started here with 1000 as its first argument. Every
                    // running entry is ticked by it, not only this ssid's.
                    countdownTask.start(1000, true);
                }

                logger.log("xmGetVerifycode typeid: " + AppConfig.appTypeId + " username: " +
                        PrefixUtils.toPrefixedKey(ssid));

                verifyCodeTask = null;
            }
        });
        return true;
    }

    /**
     * The native result maps as follows: null calls onErr, 0 calls onSuc, 1 calls onCodeNotExist
     * and 2 calls onCodeNotCorrect. Any other value calls no listener method, and the task field
     * is still cleared.
     */
    @Override
    public boolean xmCheckVerifyCode(@NonNull final String ssid, @NonNull final String verifycode,
                                     @NonNull final OnCheckVerifyCodeListener listener) {
        if (checkCodeTask != null && !checkCodeTask.isDone()) {
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_CheckVerifyCode, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            return false;
        }

        checkCodeTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                Integer ret = xmSysApi.native_xmCheckVerifyCode(PrefixUtils.toPrefixedKey(ssid),
                        verifycode);
                if (null == ret) {
                    listener.onErr(xmSystem.xmGetErrInfo());
                } else if (ret == 0) {
                    listener.onSuc();
                } else if (ret == 1) {
                    listener.onCodeNotExist();
                } else if (ret == 2) {
                    listener.onCodeNotCorrect();
                }

                logger.log("xmCheckVerifyCode typeid: " + AppConfig.appTypeId + " username: " +
                        PrefixUtils.toPrefixedKey(ssid));

                checkCodeTask = null;
            }
        });
        return true;
    }

    /**
     * A null native result is reported as an error. Otherwise the Boolean goes to onSuc as is,
     * true meaning the account exists.
     */
    @Override
    public boolean xmCheckAccountExist(@NonNull final String ssid,
                                       @NonNull final OnXmListener<Boolean> listener) {
        if (checkAccountTask != null && !checkAccountTask.isDone()) {
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_CheckAccountExist, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            return false;
        }

        checkAccountTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                Boolean ret = xmSysApi.native_xmCheckAccountExist(PrefixUtils.toPrefixedKey(ssid));
                if (null == ret) {
                    listener.onErr(xmSystem.xmGetErrInfo());
                } else if (ret) {
                    listener.onSuc(true);//存在
                } else {
                    listener.onSuc(false);//不存在
                }

                logger.log("xmCheckAccountExist typeid: " + AppConfig.appTypeId +
                        " username: " + PrefixUtils.toPrefixedKey(ssid));

                checkAccountTask = null;
            }
        });
        return true;
    }

    /**
     * Returns false only when a registration task is still running; the native result reaches the
     * listener later.
     */
    @Override
    public boolean xmRegisterAccount(@NonNull final String ssid, @NonNull final String pwd,
                                     @NonNull final String verifycode,
                                     @NonNull final OnXmSimpleListener listener) {
        if (registerTask != null && !registerTask.isDone()) {
            listener.onErr(new XmErrInfo(XmErrInfo.ERR_ID_RegisterAccount, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            return false;
        }

        registerTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                // The verify code goes into the parameter the native side declares as phoneNum,
                // and the last argument is always 1.
                boolean ret = xmSysApi.native_xmRegisterAccount(PrefixUtils.toPrefixedKey(ssid),
                        pwd, verifycode, 1);
                if (!ret) {
                    listener.onErr(xmSystem.xmGetErrInfo());
                } else {
                    logger.log("xmRegisterAccount typeid: " + AppConfig.appTypeId + " username: " +
                            PrefixUtils.toPrefixedKey(ssid));
                    listener.onSuc();
                }

                registerTask = null;
            }
        });
        return true;
    }

    //验证码有效期倒计时
    private class CountdownTask extends DelayTimer {
        private CountdownTask() {
            super(false);
        }

        /**
         * Runs with verifyLimits locked. Each running entry loses one second and is reported with
         * its new value, so the listener sees 0 on the last tick as well. Example: a successful
         * request leaves 89, and 89 more ticks bring it to 0, when it is removed.
         */
        @Override
        public void onTick() {
            boolean needStop = false;
            synchronized (verifyLimits) {
                Iterator<Map.Entry<String, VerifyCodeLimit>> iterator = verifyLimits.entrySet()
                        .iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next().getKey();
                    VerifyCodeLimit info = verifyLimits.get(key);
                    if (!info.running) {
                        continue;
                    }

                    info.remaining--;
                    if (info.remaining <= 0) {
                        // Removal goes through the iterator so the loop over the same map can go
                        // on.
                        iterator.remove();
                    }

                    if (timeLimitListener != null) {
                        timeLimitListener.onTimeChange(key, info.remaining);
                    }
                }

                // Entries that are not running yet still count here, so the timer keeps going
                // while a request is in flight.
                if (verifyLimits.size() == 0) {
                    needStop = true;
                }
            }

            if (needStop) {
                // stop is called after the map lock is released.
                stop();
            }
        }
    }
}
