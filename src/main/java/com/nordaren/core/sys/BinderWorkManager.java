/*
 * Runs the device-adding flow. beginWork builds one broadcast info from the account, the server
 * code and the locale, and starts the cycle and voice broadcasts. It also starts two sources of
 * device uuids, the uuid search and the IPC status callback. Each uuid from either source that is
 * not yet in searchedUuids goes to handleUuid, whose bind-state answer selects one of three
 * abstract callbacks for the subclass. The pause, continue and exit methods forward to the same
 * SysOperations calls, so they act on the work begun here.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.util.Log;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.util.AppInfoUtil;

import java.util.ArrayList;
import java.util.Locale;

public abstract class BinderWorkManager extends SysBase implements IXmBinderManager {

    SysOperations sysOps;
    /**
     * Holds the uuids whose bind state has come back; both uuid sources check it, so a device is
     * handled once. Nothing in this class clears it, so a uuid stays recorded across later
     * beginWork calls on the same object.
     */
    ArrayList<String> searchedUuids = new ArrayList<>();

    public BinderWorkManager(SysOperations sysOps) {
        this.sysOps = sysOps;
    }

    @Override
    public void beginWork(Context context, final String ssid, final String psw) {

        final AppInfoUtil appinfo = new AppInfoUtil(context.getApplicationContext());

        final String keytype = "s";
        final long mgrIp;
        final long userid;
        final String serverAddr;

        final String data = appinfo.getData();
        // A null phone IP becomes an empty string in the info.
        String phoneIp = appinfo.getPhoneIp() == null ? "" : appinfo.getPhoneIp();
        // With no account or a demo account, mgrIp and userid are both 0, so the info carries
        // zeros for them.
        XmAccount acct = xmSystem.xmGetCurAccount();
        if (acct == null) {
            mgrIp = 0;
            userid = 0;
        } else {
            if (acct.isDemo()) {
                mgrIp = 0;
                userid = 0;
            } else {
                mgrIp = acct.getmMgrIp();
                userid = acct.getmUserId();
            }
        }

        serverAddr = xmSystem.xmGetServerCode();
        // The locale's language is kept only when it is one of the four listed codes; otherwise
        // "en" stays. For example, "ja" gives "ja" and "fr" gives "en".
        String language = "en";
        Locale locale = context.getResources().getConfiguration().locale;
        String systemLanguage = locale.getLanguage();
        final String[] languages = { "zh", "ja", "pt", "en" };
        for (int i = 0; i < languages.length; i++) {
            if (systemLanguage.trim().equals(languages[i])) {
                language = languages[i];
            }
        }

        final XmSysDataDef.XmBroadcastInfo info = new XmSysDataDef.XmBroadcastInfo(ssid, psw, keytype, data, phoneIp, mgrIp, serverAddr, language, userid);

        // 2. 播放
        logger.log("xmStartCycleBroadCat-info- ssid:{} mgrIp:{} data:{}keytype:{} language:{} phoneIp:{}serverAddr:{} userid:{} ",info.ssid,info.mgrIp,info.data,info.keytype,info.language,info.phoneIp,info.serverAddr,info.userid);
        sysOps.startBroadcast(info);
        sysOps.startVoiceBroadcast(info);

        // 3. 启动任务，监听待绑定的设备
        logger.log("---xmStartGetUuidBySsid run begin---");
        sysOps.startUuidSearch(info, new OnXmListener<String>() {
            @Override
            public void onSuc(String uuid) {
                // A linear scan of searchedUuids; a uuid already recorded is ignored, so repeated
                // search results do not start new lookups.
                boolean bContain = false;
                if(searchedUuids != null){
                    for(int i=0;i<searchedUuids.size();i++){
                        if(searchedUuids.get(i).equals(uuid)){
                            bContain = true;
                            break;
                        }
                    }
                }
                if(!bContain){
                    logger.log("---xmStartGetUuidBySsid----searched uuid:{} -----",uuid);
                    handleUuid(uuid);
                }
            }

            @Override
            public void onErr(XmErrInfo errInfo) {
                // Search errors are only logged; the search loop keeps polling.
                logger.log("---xmStartGetUuidBySsid----err code:{} discribe:{}-----", errInfo.errCode, errInfo.discribe);
            }
        });

        // 4. 设置状态回调
        sysOps.registerStatusCallback(new XmSysDataDef.XmIPCStatusCallback() {
            @Override
            public void onGetIPCStatus(XmSysDataDef.XmIPCStatus status) {
                Log.e("BINDER","mac "+status.mac +" status"+status.status );
                switch (status.status) {
                case XmSysDataDef.XmIPCStatus.ConnectWifiSuc:
                    logger.log("--IPCStatus-ConnectWifiSuc");
                    break;
                case XmSysDataDef.XmIPCStatus.ConnectMgrSuc:// 连接服务器成功
                    logger.log("--IPCStatus-ConnectMgrSuc mac:{}",status.mac);
                    // At ConnectMgrSuc the status mac is treated as a uuid and goes through the
                    // same duplicate check and handleUuid as the search results; the other
                    // statuses are only logged.
                    boolean bContain = false;
                    if(searchedUuids != null){
                        for(int i=0;i<searchedUuids.size();i++){
                            if(searchedUuids.get(i).equals(status.mac)){
                                bContain = true;
                                break;
                            }
                        }
                    }
                    if(!bContain){
                        logger.log("---IPCStatusListener----searched uuid:{} -----",status.mac);
                        handleUuid(status.mac);
                    }

                    break;
                case XmSysDataDef.XmIPCStatus.ConnectMgrFai:// 连接服务器失败
                    logger.log("--IPCStatus-ConnectMgrFai");
                    break;
                }
            }
        });
    }

    /**
     * A uuid is recorded only once its bind state comes back; an error leaves it unrecorded, so a
     * later report tries it again. getBindState returns false while an earlier lookup is running,
     * so a uuid reported then is dropped until its next report.
     */
    private void handleUuid(final String uuid) {
        // Bind state 1 leads to added-by-self, 2 to added-by-other, 0 to a bind request; any other
        // state calls nothing.
        sysOps.getBindState(uuid, new SysOperations.BindStateCallback() {

            @Override
            public void onBoundBySelf() {
                searchedUuids.add(uuid);
                // The uuid fills both arguments in all three callbacks, so psw equals uuid, and a
                // bind request receives the uuid as its password.
                onAddedBySelf(uuid, uuid);
            }

            @Override
            public void onBoundByOther() {
                searchedUuids.add(uuid);
                onAddedByOther(uuid, uuid);
            }

            @Override
            public void onNotBound() {
                searchedUuids.add(uuid);
                onBindRequested(uuid, uuid);
            }

            @Override
            public void onError(XmErrInfo errInfo) {
            }

        });
    }

    /**
     * Pauses the cycle broadcast, the voice broadcast and the uuid search; the status callback
     * stays registered, so ConnectMgrSuc reports still reach handleUuid while paused.
     */
    @Override
    public void pauseWork() {
        //暂停 播放音波,音频发送
        sysOps.pauseBroadcast(true);
        sysOps.pauseVoiceBroadcast(true);
        sysOps.pauseUuidSearch(true);
    }

    /**
     * Undoes pauseWork on the same three; the voice and search calls act only while their workers
     * are marked running.
     */
    @Override
    public void continueWork() {
        //继续 播放音波,音频发送
        sysOps.pauseVoiceBroadcast(false);
        sysOps.pauseBroadcast(false);
        sysOps.pauseUuidSearch(false);
    }

    @Override
    public void exitSendWork() {
        //退出Send id至手机端
        sysOps.stopVoiceBroadcast(new SysOperations.Listener() {
            @Override
            public void onClosed() {

            }
        });
        // The call above ends the voice broadcast with an empty close callback; this stops the
        // native cycle broadcast and ends its start retries.
        sysOps.stopBroadcast();

    }
    @Override
    public void exitSearchWork() {
        //退出search sn
        sysOps.stopUuidSearch(true);
        // stopUuidSearch(true) stops the uuid search loop; then the IPC status callback is
        // unregistered.
        sysOps.unregisterStatusCallback();
    }

    /**
     * Runs the steps of exitSendWork and exitSearchWork together; the voice close callback does
     * nothing, so this returns without waiting for the voice worker to end.
     */
    @Override
    public void exitAllWork() {
        //退出添加设备功能
        sysOps.stopVoiceBroadcast(new SysOperations.Listener() {
            @Override
            public void onClosed() {

            }
        });

        sysOps.stopBroadcast();
        sysOps.stopUuidSearch(true);
        sysOps.unregisterStatusCallback();
    }

    // callbacks for the bind states found for a searched uuid
    protected abstract boolean onAddedBySelf(String uuid, String psw);
    /**
     * handleUuid ignores the boolean these callbacks return.
     */
    protected abstract boolean onAddedByOther(String uuid, String psw);
    protected abstract boolean onBindRequested(String uuid, String psw);

}
