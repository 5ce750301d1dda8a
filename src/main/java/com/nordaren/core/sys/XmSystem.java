/*
 * Singleton SDK facade. A static block loads the native library and creates the only instance,
 * which wires a logger, a native event distributor and a permission rule chain. Init maps a
 * country or server code to a manager host IP and runs native init on a thread while initLock is
 * held from the caller to the end of the background task. Login, relocation and server switching
 * serialize on locationLock. Most async calls keep their own task field and refuse a second call
 * with ERR_NO_TASK_ALREADY_RUNNING while one runs. The device cache follows add, rename and delete
 * events, is handed out as deep copies, and is cleared with the account on logout.
 */
package com.nordaren.core.sys;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.nordaren.core.config.AppConfig;
import com.nordaren.core.event.XmSysEvent;
import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.feature.FeatureChecker;
import com.nordaren.core.log.IXmLogConfig;
import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.log.LogBridge;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppType;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPanoEx;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmRenameDev;
import com.nordaren.core.model.XmSharedUserInfo;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.permission.DemoRule;
import com.nordaren.core.permission.OwnerTypeRule;
import com.nordaren.core.permission.PermissionRequest;
import com.nordaren.core.permission.PermissionRule;
import com.nordaren.core.play.XmPTZPlayController;
import com.nordaren.core.server.ServerQueryApi;
import com.nordaren.core.sysInterface.IXmAccountManager;
import com.nordaren.core.sysInterface.IXmBinderManager;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.IXmInfoManager;
import com.nordaren.core.sysInterface.IXmPTZPlayCtrl;
import com.nordaren.core.sysInterface.IXmPlaybackCameraCtrl;
import com.nordaren.core.sysInterface.IXmRealplayCameraCtrl;
import com.nordaren.core.sysInterface.IXmSysEventDistributor;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.IXmTalkManager;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.core.text.PrefixUtils;
import com.nordaren.core.view.decoderView.FrameListenerHolder;
import com.nordaren.core.view.decoderView.common.PlayStreamListener;
import com.nordaren.util.task.RequestTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 系统实现类
 */
public class XmSystem implements LoggerProvider, PanoExProvider, IXmSystem, FrameListenerHolder, XmSystemCore {

    /**
     * Created once in the static block. The three static getters return this same object, typed as
     * different interfaces.
     */
    private static XmSystem instance = null;

    public static IXmSystem getInstance() {
        return instance;

    }

    public static FrameListenerHolder getDecoderViewInstance() {
        return instance;
    }


    public static LoggerProvider getSysInstance() {
        return instance;
    }


    static {
        // The library must be loaded before the constructor runs, since the constructor builds
        // XmSysApi and registers the event distributor through a native call.
        System.loadLibrary("pwnativenetsdk");
        instance = new XmSystem();
    }


    /**
     * Built in the constructor with the shared logger and passed to
     * native_registeEventDistributor, so native events reach the listeners registered on it.
     */
    private XmSysEventDistributor eventDistributor;
    // One instance, so each init call registers the same handler, which the distributor keeps once.
    private final MgrDisconnectHandler mgrDisconnectHandler = new MgrDisconnectHandler();


    @Override
    public IXmSysEventDistributor xmGetSysEventDistributor() {
        return eventDistributor;
    }

    //获取logger
    @Override
    public IXmLogger getLogger() {
        return logger;
    }

    @Override
    public IXmLogConfig xmGetLoggerConfiger() {
        return logConfig;
    }


    /**
     * Private, so the static block makes the only instance. Permission requests run through
     * DemoRule first, with OwnerTypeRule linked as its next rule.
     */
    private XmSystem() {
        //logger
        LogBridge.LoggerPair pair = LogBridge.createLoggers();
        logger = pair.logger;
        logConfig = pair.config;

        //api
        api = new XmSysApi();

        //event
        eventDistributor = new XmSysEventDistributor(logger);
        api.native_registeEventDistributor(eventDistributor);

        //权限、功能检查
        permissionChecker = new DemoRule();
        permissionChecker.setNext(new OwnerTypeRule());
        featureChecker = new FeatureChecker();

    }


    private IXmLogConfig logConfig;
    IXmLogger logger;

    XmSysApi api;

    private PermissionRule permissionChecker;
    private FeatureChecker featureChecker;

    Context context;
    private Handler handler;

    /**
     * Written by the init task thread and read by callers without the lock, hence volatile. It
     * becomes true only after InitThread reports success through its AtomicBoolean.
     */
    volatile boolean inited = false;
    private volatile boolean initInProgress = false;

    /**
     * initLock is taken on the caller thread in initInternal and released by the background task
     * on each of its exits, so isInited and waitForInit can block on an init in progress.
     * locationLock serializes relocation, server switching and login.
     */
    Semaphore initLock = new Semaphore(1);
    private Semaphore locationLock = new Semaphore(1);
    /**
     * countryCode is set to the given code only when it maps to a non-empty server code, and set
     * to empty after init or a switch by server code. serverCode changes only once a host for it
     * has resolved.
     */
    String countryCode = null;
    String serverCode = null;

    @Override
    public boolean isInited() {
        // Acquiring and releasing initLock makes this wait until a running init releases it, so
        // the flag read afterwards is the finished result.
        try {
            initLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            initLock.release();
        }
        return inited;
    }

    /**
     * Not done while an init task runs, which makes a second init fail. The task sets it back to
     * null after InitThread ends; on the early error exits it stays set but is done.
     */
    RequestTask.ChainedFutureTask initTask;


    @Override
    public boolean xmInitWithServerCode(Context context, String serverCode, OnXmSimpleListener callback) {

        // Uses the code directly as the server code, so countryCode becomes empty.
        return initInternal(context, serverCode, false, callback);
    }

    @Override
    public boolean xmInit(Context context, String countryCode, OnXmSimpleListener callback) {

        // The init task maps this country code to a server code through SysConfigCache before
        // resolving the host.
        return initInternal(context, countryCode, true, callback);

    }

    /**
     * Shared body of xmInit and xmInitWithServerCode. When isCountryCode is true, code is a
     * country code that is first mapped to a server code; otherwise it is used as the server code
     * itself. The result is reported through callback; a true return only means the work was
     * started or init had already succeeded.
     */
    public boolean initInternal(final Context context, final String code, final boolean isCountryCode, final OnXmSimpleListener callback) {


        // A successful earlier init reports success at once without touching the lock or
        // AppConfig.
        if (inited) {
            if (callback != null) {
                callback.onSuc();
            }
            return true;
        }

        if ((initTask != null)
                && (!initTask.isDone())) {
            if (callback != null) {
                callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_INIT, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            }
            return false;
        }

        // Only the application context is kept, so the singleton does not hold on to the caller's
        // activity or service.
        this.context = context.getApplicationContext();

        // AppConfig must be loaded before the meta-data check and before appTypeId and appPrefix
        // are read later. Without valid manifest meta-data, init returns false before any lock is
        // taken.
        AppConfig.load(this.context);

        if (!AppConfig.hasValidMetaData(this.context)) {
            String err = "Please give correct  meta-data[ XM_OS_TYPE_ID_KEY,XM_OS_TYPE_PREFIX_KEY etc. ] in AndroidMenifest.xml at application node!!!";
            if (callback != null) {
                callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_INIT, XmErrInfo.ERR_NO_NOSDKMETA, err));
            }
            Log.e("XmSDKWarn", err);
            logger.log(err);
            return false;
        }

        if (handler != null) {
            handler = new Handler(this.context.getMainLooper());
        }
        eventDistributor.registerOnMgrDisconnectListener(mgrDisconnectHandler);
        //acquire init lock
        try {
            // Taken here on the caller thread. The submitted task releases it on every exit path,
            // so the lock covers the whole async init.
            initLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rechecked under the lock because an init running at the first check may have finished in
        // the meantime. The lock is released here since no task will be submitted.
        if (inited) {
            initLock.release();
            if (callback != null) {
                callback.onSuc();
            }
            return true;
        }


        initTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                logger.log("@xmInit,begin");
                String parseCode;
                //获取支持的设备类型
                if (null == SysConfigCache.getDevTypes(context)) {
                    if (callback != null) {
                        callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_INIT, XmErrInfo.ERR_NO_INIT_PARSEIP, "getDevTypeMap map err"));
                    }
                    initLock.release();
                    logger.log("@xmInit,get device type map error----");
                    return;
                }


                // Example: a country code that maps to server code "xy" stores the country code
                // and resolves "xy" next. If the mapping is empty, countryCode keeps its old value
                // and the empty-code check below ends init.
                if (isCountryCode) {
                    parseCode = SysConfigCache.getServerCode(context, code);
                    if (!TextUtils.isEmpty(parseCode)) {
                        countryCode = code;
                    }
                    logger.log("@xmInit,the parsed servercode is:{},contrycode is:{}", parseCode, code);
                } else {
                    parseCode = code;
                    countryCode = "";
                    logger.log("@xmInit,login with servercode:{}", code);
                }

                // mgrIp stays null when parseCode is empty or resolveHost fails. Either case leads
                // to the "parse login ip err" exit below.
                String mgrIp = null;
                if (!TextUtils.isEmpty(parseCode)) {
                    mgrIp = resolveHost(parseCode);
                    logger.log("@xmInit,parse server address:{} ", mgrIp);
                }

                if (!TextUtils.isEmpty(mgrIp)) {
                    serverCode = parseCode;
                }

                if ((TextUtils.isEmpty(mgrIp)) || TextUtils.isEmpty(parseCode)) {
                    if (callback != null) {
                        callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_INIT, XmErrInfo.ERR_NO_INIT_PARSEIP, "parse login ip err"));
                    }
                    initLock.release();
                    return;
                }

                XmSysDataDef.XmInitInfo param = new XmSysDataDef.XmInitInfo();

                ServerQueryApi serverQueryApi = new ServerQueryApi();
                param.DevModels = serverQueryApi.getDevModels();


                param.MgrIp = mgrIp;

                param.mAppContext = context;
                // ppi is the display's densityDpi. isPieces is true only when the app type id
                // equals SHOWMO or SHOWMO_COMPAT.
                param.ppi = XmSystem.this.context.getResources().getDisplayMetrics().densityDpi;
                param.isPieces = (AppConfig.appTypeId == XmAppType.SHOWMO.value || AppConfig.appTypeId == XmAppType.SHOWMO_COMPAT.value);


                // Native init runs on its own InitThread, which stores its outcome in ret. join
                // blocks this task until that thread ends, so ret is read only after it has been
                // written.
                AtomicBoolean ret = new AtomicBoolean(false);
                Thread thread = new InitThread(XmSystem.this, ret, param);
                thread.start();


                try {
                    thread.join();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // On failure the callback gets whatever error the native layer last cached, read
                // through xmGetErrInfo.
                if (ret.get()) {
                    logger.log("@xmInit,suc mgrip:{} sdkversion:{} sdkversioncode:{} apptypeid:{} appprefix:{}", param.MgrIp, xmGetSDKVersion(), xmGetSDKVersionCode(), AppConfig.appTypeId, AppConfig.appPrefix);
                    inited = true;
                } else {
                    if (callback != null) {
                        callback.onErr(xmGetErrInfo());
                    }
                    inited = false;
                }
                // Released before onSuc, so a success callback that logs in or calls isInited
                // finds the lock free. The failure callback above runs while the lock is still
                // held.
                initLock.release();
                initTask = null;

                // After the callbacks, the panorama list is loaded through getPanoList whether or
                // not init succeeded.
                if (inited) {
                    if (callback != null) {

                        callback.onSuc();

                    }
                }
                //初始化全景参数
                getPanoList();
                logger.log("@xmInit,end");
            }
        }
        );
        return true;
    }

    /**
     * Stays null until SysConfigCache returns a list. A failed fetch leaves it null, so the next
     * getPanoList call tries again.
     */
    private XmPanoEx[] panoExs = null;

    @Override
    public synchronized XmPanoEx[] getPanoList() {
        if (panoExs != null)
            return panoExs;
        panoExs = SysConfigCache.getPanoEx();
        if (panoExs != null) {
            logger.log("---------PanoEx get SUC----------");
            api.native_xmPanoExInit(panoExs);
        } else {
            logger.log("---------PanoEx get FAI----------");
        }
        return panoExs;
    }

    /**
     * Builds "<code>.camera-cloud.example" and returns the textual address InetAddress gives for
     * it, or null when the lookup throws. The lookup blocks, and every call shown runs inside a
     * submitted task.
     */
    private String resolveHost(String code) {
        //域名
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(code).append(".camera-cloud.example");
        //获取域名对应的IP
        String ipAddr = null;
        InetAddress address = null;
        try {
            address = InetAddress.getByName(urlBuilder.toString());
        } catch (Exception e) {
            address = null;
        }
        if (address != null) {
            ipAddr = address.getHostAddress();
        }
        return ipAddr;
    }


    @Override
    public boolean xmParseCountryCodeToServerCode(final String countryCode, final OnXmListener<String> callback) {

        // An empty code fails synchronously. The callback is called without a null check on both
        // this path and the task path.
        if (TextUtils.isEmpty(countryCode)) {
            callback.onErr(new XmErrInfo());
            return false;
        }
        RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                // Asks ServerQueryApi directly, whereas init maps country codes through
                // SysConfigCache.
                ServerQueryApi serverQueryApi = new ServerQueryApi();
                String sCode = serverQueryApi.getServerCode(countryCode);

                logger.log("@xmParseCountryCodeToServerCode,countrycode:{} parse servercode:{}----", countryCode, sCode);
                if (TextUtils.isEmpty(sCode)) {
                    callback.onErr(new XmErrInfo());
                } else {
                    callback.onSuc(sCode);
                }

            }
        });

        return true;
    }


    RequestTask.ChainedFutureTask relocateTask;

    /**
     * Needs a finished init and a country code different from the current one. The task maps the
     * code and resolves its host, then points the native manager at the new IP. On success, a
     * logged-in account is logged out through xmLogout, which also clears the device cache and the
     * per-camera managers.
     */
    @Override
    public boolean xmReLocateCountry(final String countryCode, final OnXmSimpleListener callback) {
        if ((relocateTask != null)
                && (!relocateTask.isDone())) {
            if (callback != null) {
                callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Relocate, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            }
            return false;
        }

        if (!inited) {
            if (callback != null) {
                callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Relocate, XmErrInfo.ERR_NO_NOT_INITED, "SYS NOT INIT"));
            }
            return false;
        }

        if (this.countryCode.equals(countryCode)) {
            if (callback != null) {
                callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Relocate, XmErrInfo.ERR_NO_SAME_SERVERCODE, "the same countryCode"));
            }
            return false;
        }
        //acquire location lock
        try {
            // Acquired on the caller thread and released by the task on both its exits. A login
            // task waiting on locationLock therefore starts only after the relocation ends.
            locationLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }

        logger.log("@xmReLocateCountry begin ReLocate");
        relocateTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {


                String parseCode = SysConfigCache.getServerCode(context, countryCode);

                String mgrIp = null;
                if (!TextUtils.isEmpty(parseCode)) {
                    mgrIp = resolveHost(parseCode);

                }

                if ((TextUtils.isEmpty(parseCode) || (TextUtils.isEmpty(mgrIp)))) {
                    if (callback != null) {
                        callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Relocate, XmErrInfo.ERR_NO_INIT_PARSEIP, "xmReLocateCountry parse login ip err"));
                    }
                    locationLock.release();
                    logger.log("@xmReLocateCountry parse login ip err");
                    return;
                }

                logger.log("@xmReLocateCountry,the parsed servercode is:{},contrycode is:{},mgrip is:{},first login servercode is:", parseCode, countryCode, mgrIp, serverCode);
                // Both codes are updated before native_xmReConfigMgrIp runs, so they hold the new
                // values even when that call fails.
                serverCode = parseCode;
                XmSystem.this.countryCode = countryCode;

                if (!api.native_xmReConfigMgrIp(mgrIp)) {
                    XmErrInfo err = xmGetErrInfo();
                    if (callback != null) {
                        callback.onErr(err);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuc();
                    }
                    if (account != null) {
                        xmLogout();
                    }
                }
                locationLock.release();
                logger.log("@xmReLocateCountry over");
                relocateTask = null;
            }
        });

        return true;
    }

    RequestTask.ChainedFutureTask connectTask;

    @Override
    public boolean xmConnectToDevServer(int cameraId, final OnXmSimpleListener callback) {
        if (devices == null) {
            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Relocate, XmErrInfo.ERR_NO_NOTFOUND_DEV, ""));
            return false;
        }
        final XmDevice device = xmFindDevice(cameraId);
        if (device == null) {
            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Relocate, XmErrInfo.ERR_NO_NOTFOUND_DEV, ""));
            return false;
        }
        // Example: if the device's server code and the current serverCode are both "ab", success
        // is reported at once and no task or lock is used.
        if (device.getmServerCode().equals(serverCode)) {
            callback.onSuc();
            return true;
        }

        if ((connectTask != null)
                && (!connectTask.isDone())) {
            if (callback != null) {
                callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_Relocate, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            }
            return false;
        }

        //acquire location lock
        try {
            locationLock.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        connectTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {

                // resolveHost signals a failed lookup with null, so only null is checked here.
                String mgrIp = resolveHost(device.getmServerCode());
                if (mgrIp == null) {
                    if (callback != null) {
                        callback.onErr(new XmErrInfo(100, XmErrInfo.ERR_NO_INIT_PARSEIP, "xmConnectToDevServer parse login ip err"));
                    }
                    locationLock.release();
                    return;
                }

                // serverCode now follows the device, and countryCode is set to empty, as after
                // init by server code.
                serverCode = device.getmServerCode();
                countryCode = "";
                logger.log("@xmConnectToDevServer devName:{} devId:{} toservercode:{} curServerCode:{} tomgrip:{}", device.getmName(), device.getmCameraId(), device.getmServerCode(), serverCode, mgrIp);

                if (!api.native_xmReConfigMgrIp(mgrIp)) {
                    XmErrInfo err = xmGetErrInfo();
                    if (callback != null) {
                        callback.onErr(err);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuc();
                    }
                    if (account != null) {
                        xmLogout();
                    }
                }
                locationLock.release();
                connectTask = null;
            }
        });
        return true;
    }

    //检查是否超时
    private boolean waitForInit(long timeOutMS) throws InInitTimeException {
        boolean bAcquire = false;
        try {
            bAcquire = initLock.tryAcquire(timeOutMS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bAcquire) {
                initLock.release();
            }
        }
        if (!bAcquire) {
            throw new InInitTimeException("XmSysApi init out of wait time:" + timeOutMS + "ms");
        }
        return true;
    }


    //验证SDK的初始化
    private boolean checkInited() throws NotInitException {
        if (!inited) {
            throw new NotInitException("system not init!!!");
        }

        return true;
    }


    @Override
    public boolean xmCheckAccountPermisstion(XmPermissonAction action) {
        if (account == null) {
            return false;
        }
        PermissionRequest request = new PermissionRequest(action, account);
        return permissionChecker.check(request);


    }

    @Override
    public boolean xmCheckPermisson(XmPermissonAction action, int deviceId) {
        XmDevice device = findDeviceLocal(deviceId);

        if (account == null) {
            return false;
        }
        if (device == null) {
            return false;
        }

        PermissionRequest request = new PermissionRequest(action, account, device);
        return permissionChecker.check(request);
    }


    @Override
    public boolean xmCheckFeature(XmFeatureAction action, int deviceId) {
        return featureChecker.isSupported(findDeviceLocal(deviceId), action);
    }

    private RequestTask.ChainedFutureTask remoteFileTask = null;

    @Override
    public synchronized boolean xmGetRemoteDeviceListFromNet(final int deviceId, final Time start, final Time end, @NonNull final OnXmListener<List<XmRemoteFile>> callback) {
        if ((remoteFileTask != null)
                && (!remoteFileTask.isDone())) {

            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_SEARCH_FILE, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));

            return false;
        }
        if (!xmCheckPermisson(XmPermissonAction.Ctrl_SearchRemoteFile, deviceId)) {
            callback.onErr(new XmErrInfo(109, XmErrInfo.ERR_NO_PERMISSION_DENIED, ""));
            return false;
        }
        remoteFileTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                List<XmRemoteFile> list = api.native_xmGetRemoteFiles(deviceId, start, end);
                if (callback == null) {
                    return;
                }
                if (list == null) {

                    callback.onErr(xmGetErrInfo());

                } else {
                    callback.onSuc(list);
                }
                remoteFileTask = null;
            }
        });
        return true;
    }

    /**
     * Deep copy by a Java serialization round trip, so callers cannot change the cached devices.
     * XmDevice and its contents must be Serializable; on any exception the stack trace is printed
     * and null is returned.
     */
    private List<XmDevice> copyDeviceList(List<XmDevice> original) {
        List<XmDevice> newDev = null;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bao);
            oos.writeObject(original);

            ByteArrayInputStream bai = new ByteArrayInputStream(bao.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bai);
            newDev = (List<XmDevice>) ois.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return newDev;
    }

    /**
     * Null until the first successful fetch and again after logout. DeviceChangeListener changes
     * it while holding the list's own monitor.
     */
    private List<XmDevice> devices;
    private DeviceChangeListener deviceChangeListener = new DeviceChangeListener();

    RequestTask.ChainedFutureTask deviceListTask = null;

    @Override
    public boolean xmGetDeviceList(@NonNull final OnXmListener<List<XmDevice>> callback) {
        // With a cached list, a copy is delivered synchronously on the caller's thread and no
        // network request is made.
        if ((devices != null) && (callback != null)) {
            List<XmDevice> deviceList = copyDeviceList(devices);
            callback.onSuc(deviceList);

            return true;
        }
        if ((deviceListTask != null)
                && (!deviceListTask.isDone())) {

            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GET_DEVICES, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));

            return false;
        }

        deviceListTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                List<XmDevice> devs = api.native_xmGetDeviceListFromNet();
                // Cleared before any callback, as in xmLogin.
                deviceListTask = null;
                if (devs == null) {

                    logger.log("native_xmGetDeviceListFromNet devs == null errcode:" + xmGetErrInfo().errCode);
                    callback.onErr(xmGetErrInfo());

                } else {
                    logger.log("native_xmGetDeviceListFromNet size:" + devs.size());


                    // The cache is published before the type loop, so the loop sets mDevType on
                    // the cached objects themselves. The copy made afterwards carries the types.
                    devices = devs;

                    // The change listeners are registered after each successful fetch, always with
                    // the same deviceChangeListener object. xmLogout unregisters them.
                    eventDistributor.registerOnDevAddListener(deviceChangeListener);
                    eventDistributor.registerOnDevRenameListener(deviceChangeListener);
                    eventDistributor.registerOnDevDeleteListener(deviceChangeListener);

                    //将设备型号转换成类型
                    int devType;
                    for (int i = 0; i < devs.size(); i++) {
                        // Each device's model string from getmDevPara becomes a type through the
                        // device type map that init made sure was available.
                        devType = SysConfigCache.getDevType(context, devs.get(i).getmDevPara());
                        devs.get(i).setmDevType(devType);
                    }


                    List<XmDevice> deviceList = copyDeviceList(devs);
                    callback.onSuc(deviceList);
                }
            }
        });
        return true;
    }


    /**
     * Returns a deepClone, so changes by the caller never reach the cached device.
     */
    @Override
    public XmDevice xmFindDevice(int deviceId) {
        XmDevice device = findDeviceLocal(deviceId);
        if (device == null) {
            return null;
        } else {
            return device.deepClone();
        }
    }

    /**
     * Returns the cached object itself, for internal checks and event handling. It scans linearly
     * while holding the list's monitor.
     */
    private XmDevice findDeviceLocal(int deviceId) {
        if (devices == null) {
            return null;
        }

        synchronized (devices) {
            for (XmDevice dev : devices) {
                if (dev.getmCameraId() == deviceId) {
                    return dev;
                }
            }
        }

        return null;
    }

    /**
     * True when the device has no server code or its server code equals the current serverCode. An
     * unknown id gives false.
     */
    @Override
    public boolean xmCheckDevIsCommonServer(int deviceId) {
        XmDevice device = findDeviceLocal(deviceId);

        if (device == null) {
            return false;
        } else {
            if (device.getmCameraId() == deviceId) {
                if (TextUtils.isEmpty(device.getmServerCode())) {
                    return true;
                }
                return device.getmServerCode().equals(serverCode);
            }
        }
        return false;
    }

    /**
     * Unlike the other task fields, a busy online-state task is chained onto instead of refused.
     */
    RequestTask.ChainedFutureTask onlineStateTask = null;

    @Override
    public synchronized boolean xmGetOnlineState(int deviceId, OnXmSimpleListener callback) {

        OnlineStateTask task = new OnlineStateTask(callback, deviceId);

        if ((onlineStateTask != null)
                && (!onlineStateTask.isDone())) {
            onlineStateTask = onlineStateTask.chain(task);
            if (null != onlineStateTask) {
                return true;
            }
        }
        onlineStateTask = RequestTask.submit(task);
        return true;
    }

    /**
     * Runs one native online-state query for its camera, reports through the callback, and then
     * drops its reference to the callback.
     */
    private class OnlineStateTask implements Runnable {
        OnXmSimpleListener callback;
        int camera;

        OnlineStateTask(OnXmSimpleListener callback, int camera) {
            this.callback = callback;
            this.camera = camera;
        }

        @Override
        public void run() {
            if (!api.native_xmGetOnlineState(camera)) {
                if (callback != null) {

                    callback.onErr(xmGetErrInfo());
                }

            } else if (callback != null) {

                callback.onSuc();
            }
            callback = null;
        }

    }

    /**
     * Keeps the cached device list in step with native events. A rename edits the cached object in
     * place; add and delete change the list while holding its monitor.
     */
    private class DeviceChangeListener implements XmSysEvent.OnXmDevAddListener, XmSysEvent.OnXmDevDeleteListener, XmSysEvent.OnXmDevRenameListener {

        @Override
        public void onRename(XmRenameDev dev) {
            XmDevice device = findDeviceLocal(dev.getCameraId());
            if (device != null) {
                device.setmName(dev.getNewName());
            }
        }

        @Override
        public void onAdd(XmDevice device) {
            synchronized (devices) {
                devices.add(device);
            }
        }

        @Override
        public void onDelete(int devId) {
            XmDevice device = findDeviceLocal(devId);

            if (device != null) {
                synchronized (devices) {
                    devices.remove(device);
                }
            }
        }
    }

    /**
     * Registered by every init call. On a manager disconnect it clears mgrConnected and tells each
     * registered listener false while holding the listener list's lock.
     */
    private class MgrDisconnectHandler implements XmSysEvent.OnXmMgrDisconnectListener {
        @Override
        public void onDisConnect() {

            mgrConnected = false;
            synchronized (mgrConnectListeners) {
                for (OnXmMgrConnectStateChangeListener l : mgrConnectListeners) {
                    l.onChange(mgrConnected);
                }
            }

        }
    }

    /**
     * Set by the login tasks from the native result and null when logged out. The username is
     * stored without its prefix.
     */
    private XmAccount account;
    RequestTask.ChainedFutureTask loginTask = null;
    RequestTask.ChainedFutureTask demoLoginTask = null;

    @Override
    public XmAccount xmGetCurAccount() {
        if (account == null) {
            return null;
        }
        return (XmAccount) account.clone();
    }

    @Override
    public boolean xmLogin(final String username, final String password,
                           @NonNull final OnXmListener<XmAccount> callback) throws NotInitException, InInitTimeException, AnotherUserLoginedException {

        // Example: with user A logged in, logging in as A again reports the stored account at
        // once, while logging in as user B throws until xmLogout is called.
        if (account != null) {
            if (account.getmUsername().equals(username)) {
                callback.onSuc(account);
                return true;
            } else {
                throw new AnotherUserLoginedException("please logout curAccount!");
            }
        }
        // Waits up to 1000 ms for a running init, then requires that init succeeded. Both failures
        // are thrown to the caller, not sent to the callback.
        waitForInit(1000);//初始化的超时回调
        if (!checkInited()) {
            return true;
        }

        if ((loginTask != null)
                && (!loginTask.isDone())) {

            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_LOGIN, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));

            return false;
        }


        loginTask = RequestTask.submit(new Runnable() {

            @Override
            public void run() {
                // Taken on the task thread, so login waits for any relocation or server switch.
                // The lock stays held through the device fetch and is released in
                // fetchDevicesAfterLogin's callbacks or in the error branch below.
                try {
                    locationLock.acquire();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                logger.log("@xmLogin begin login");
                XmSysDataDef.XmLoginInfo info = new XmSysDataDef.XmLoginInfo();
                // The username is sent with the app prefix added through PrefixUtils. usertype is
                // fixed at 1, and platformType carries the app type id.
                info.username = PrefixUtils.toPrefixedKey(username);
                info.psw = password;
                info.localeLang = PrefixUtils.getLanguageIndex(context);
                info.platformType = AppConfig.appTypeId;
                info.usertype = 1;
                account = api.native_xmLogin(info);
                // Cleared before any callback, so a login made from or right after it is not
                // refused as still running.
                loginTask = null;
                if (account != null) {
                    // The prefix is stripped again, so the stored username matches what the caller
                    // passed, which the same-user check at the top compares against.
                    account.setmUsername(PrefixUtils.stripPrefix(account.getmUsername()));
                    fetchDevicesAfterLogin(callback, account);
                    logger.log("@xmLogin login suc:" + info.username);
                } else {

                    XmErrInfo err = xmGetErrInfo();
                    callback.onErr(err);
                    locationLock.release();
                    logger.log("@xmLogin login err username:{} id:{} code:{} describe:{}", info.username, err.errId, err.errCode, err.discribe);
                }
            }
        });

        return true;
    }

    /**
     * Login counts as successful only once the device list loads. On failure it logs out natively,
     * clears the account and reports the native cached error rather than the error passed in. Both
     * paths release locationLock. With a cached list, xmGetDeviceList calls back on this same
     * thread.
     */
    private void fetchDevicesAfterLogin(final OnXmListener<XmAccount> callback, final XmAccount account) {
        logger.log("@xmLogin begin getdevice");
        xmGetDeviceList(new OnXmListener<List<XmDevice>>() {

            @Override
            public void onErr(XmErrInfo error) {
                if (XmSystem.this.account != null) {
                    api.native_xmLogout();
                    XmSystem.this.account = null;
                }
                XmErrInfo err = xmGetErrInfo();
                callback.onErr(err);
                locationLock.release();
                logger.log("@xmLogin login error getDevice id:{} code:{} describe:{}", err.errId, err.errCode, err.discribe);
            }

            @Override
            public void onSuc(List<XmDevice> arg) {
                callback.onSuc(account);
                locationLock.release();
                logger.log("@xmLogin login suc");
            }
        });
    }

    @Override
    public boolean xmLoginDemo(final OnXmListener<XmAccount> callback) throws NotInitException, InInitTimeException {

        waitForInit(1000);//初始化的超时回调
        if (!checkInited()) {
            return true;
        }
        if ((demoLoginTask != null)
                && (!demoLoginTask.isDone())) {

            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_LoginDemoAccount, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));

            return false;
        }


        demoLoginTask = RequestTask.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    locationLock.acquire();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                logger.log("@xmLogin begin login");

                account = api.native_xmLoginDemoAccount(1);
                if (account != null) {

                    fetchDevicesAfterLogin(callback, account);

                } else {
                    XmErrInfo err = xmGetErrInfo();
                    callback.onErr(err);
                    locationLock.release();
                    logger.log("@xmLogin xmLoginDemo err id:{} code:{} describe:{}", err.errId, err.errCode, err.discribe);
                }
                demoLoginTask = null;
            }
        });

        return true;
    }


    @Override
    public boolean xmLogout() {


        boolean ret = api.native_xmLogout();

        //event
        eventDistributor.unregisterOnDevAddListener(deviceChangeListener);
        eventDistributor.unregisterOnDevRenameListener(deviceChangeListener);
        eventDistributor.unregisterOnDevDeleteListener(deviceChangeListener);

        //talk
        talkManagers.clear();

        //info
        infoManagers.clear();

        //device
        devices = null;

        //user
        account = null;

        //mgr is not connected
        mgrConnected = false;
        synchronized (mgrConnectListeners) {
            for (OnXmMgrConnectStateChangeListener l : mgrConnectListeners) {
                l.onChange(mgrConnected);
            }
        }

        logger.log("@xmLogout logout over");
        return ret;

    }


    ///mgr
    private boolean mgrConnected = false;
    /**
     * Every register, unregister and notify shown holds this list's own monitor.
     */
    private List<OnXmMgrConnectStateChangeListener> mgrConnectListeners = new ArrayList<OnXmMgrConnectStateChangeListener>();

    @Override
    public void registerOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener listener) {
        if (listener != null) {
            synchronized (mgrConnectListeners) {
                mgrConnectListeners.add(listener);
            }
            listener.onChange(mgrConnected);
        }
    }

    @Override
    public void unregisterOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener listener) {
        synchronized (mgrConnectListeners) {
            mgrConnectListeners.remove(listener);
        }
    }

    @Override
    public boolean isXmMgrConnected() {
        return mgrConnected;
    }

    RequestTask.ChainedFutureTask mgrSigninTask = null;

    @Override
    public boolean xmMgrSignin(final OnXmSimpleListener callback) {
        if (mgrConnected) {
            return true;
        }

        if ((mgrSigninTask != null)
                && (!mgrSigninTask.isDone())) {

            if (callback != null) {
                callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_MGR_SIGNIN, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            }
            return false;
        }

        mgrSigninTask = RequestTask.submit(new Runnable() {

            @Override
            public void run() {
                // On success the flag is set before the listeners are notified, and the callback
                // runs after them.
                boolean ret = api.native_xmMgrSignin();

                if (ret) {
                    mgrConnected = true;
                    synchronized (mgrConnectListeners) {
                        for (OnXmMgrConnectStateChangeListener l : mgrConnectListeners) {
                            l.onChange(mgrConnected);
                        }
                    }

                    if (callback != null) {
                        callback.onSuc();
                    }
                } else if (callback != null) {
                    callback.onErr(xmGetErrInfo());

                }

                mgrSigninTask = null;

            }
        });

        return true;
    }


    @Override
    public boolean xmMgrDisconnect() {
        boolean ret = api.native_xmDisconnectMgr();
        if (ret) {
            mgrConnected = false;
            synchronized (mgrConnectListeners) {
                for (OnXmMgrConnectStateChangeListener l : mgrConnectListeners) {
                    l.onChange(false);
                }
            }
        }

        return ret;
    }

    RequestTask.ChainedFutureTask shareTask = null;

    ///share
    @Override
    public boolean xmShareDevice(final int deviceId, final String psw, final String targetAccount,
                                 @NonNull final OnXmListener<Integer> callback) {

        if (!xmCheckPermisson(XmPermissonAction.Ctrl_Share, deviceId)) {
            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_ShareDev, XmErrInfo.ERR_NO_PERMISSION_DENIED, ""));
            return false;
        }

        if ((shareTask != null)
                && (!shareTask.isDone())) {


            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_ShareDev, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            return false;
        }

        shareTask = RequestTask.submit(new Runnable() {

            @Override
            public void run() {

                Integer count = api.native_xmShareDevice(deviceId, psw,
                        PrefixUtils.toPrefixedKey(xmGetCurAccount().getmUsername()),
                        xmGetCurAccount().getmPsw(),
                        PrefixUtils.toPrefixedKey(targetAccount));
                if (count == null) {
                    callback.onErr(xmGetErrInfo());
                } else {
                    callback.onSuc(count);
                }

                shareTask = null;
            }
        });

        return true;

    }

    RequestTask.ChainedFutureTask deleteShareTask = null;

    @Override
    public boolean xmDeleteShareDevice(final int deviceId, final int count, @NonNull final OnXmSimpleListener callback) {
        if (!xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice, deviceId)) {
            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_DeleteShareDev, XmErrInfo.ERR_NO_PERMISSION_DENIED, ""));
            return false;
        }
        if ((deleteShareTask != null)
                && (!deleteShareTask.isDone())) {


            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_DeleteShareDev, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            return false;
        }

        deleteShareTask = RequestTask.submit(new Runnable() {

            @Override
            public void run() {
                boolean ret = api.native_xmDeleteShareDevice(deviceId, count);
                if (!ret) {
                    callback.onErr(xmGetErrInfo());

                } else {
                    logger.log("@xmDeleteShareDevice suc cameraid:" + deviceId);
                    callback.onSuc();
                }
                deleteShareTask = null;
            }
        });

        return true;
    }

    RequestTask.ChainedFutureTask sharedUsersTask = null;

    @Override
    public boolean xmGetDeviceSharedUsers(final int deviceId, @NonNull final OnXmListener<List<XmSharedUserInfo>> callback) {
        if (!xmCheckPermisson(XmPermissonAction.Ctrl_Share, deviceId)) {
            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetDevUsers, XmErrInfo.ERR_NO_PERMISSION_DENIED, ""));
            return false;
        }

        if ((sharedUsersTask != null)
                && (!sharedUsersTask.isDone())) {


            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetDevUsers, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            return false;
        }

        sharedUsersTask = RequestTask.submit(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                List<XmSharedUserInfo> list = api.native_xmGetDeviceSharedInfo(deviceId);
                if (list == null) {

                    callback.onErr(xmGetErrInfo());

                } else {
                    for (XmSharedUserInfo u : list) {
                        u.setUsername(PrefixUtils.stripPrefix(u.getUsername()));
                    }
                    callback.onSuc(list);
                }
                sharedUsersTask = null;
            }
        });
        return true;
    }

    RequestTask.ChainedFutureTask deleteDeviceTask = null;

    @Override
    public boolean xmDeleteDevice(final int deviceId, final String password,
                                  @NonNull final OnXmSimpleListener callback) {


        if (!xmCheckPermisson(XmPermissonAction.Ctrl_DeleteDevice, deviceId)) {
            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_DeleteDev, XmErrInfo.ERR_NO_PERMISSION_DENIED, ""));
            return false;
        }

        if ((deleteDeviceTask != null)
                && (!deleteDeviceTask.isDone())) {


            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_DeleteDev, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));
            return false;
        }

        deleteDeviceTask = RequestTask.submit(new Runnable() {

            @Override
            public void run() {
                boolean ret = api.native_xmDeleteDevice(deviceId, password);
                if (!ret) {

                    callback.onErr(xmGetErrInfo());

                } else {
                    callback.onSuc();
                    infoManagers.remove(deviceId);
                    talkManagers.remove(deviceId);
                }
                deleteDeviceTask = null;
            }
        });


        return true;
    }

    RequestTask.ChainedFutureTask deviceVersionTask = null;

    @Override
    public boolean xmGetDeviceVersion(final int deviceId, @NonNull final OnXmListener<XmDeviceVersion> callback) {
        if ((deviceVersionTask != null)
                && (!deviceVersionTask.isDone())) {

            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetDeviceVersion, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));

            return false;
        }

        deviceVersionTask = RequestTask.submit(new Runnable() {

            @Override
            public void run() {
                XmDeviceVersion v = api.native_xmGetDeviceVersion(deviceId);
                if (v == null) {
                    callback.onErr(xmGetErrInfo());
                } else {
                    callback.onSuc(v);
                }
                deviceVersionTask = null;
            }
        });
        return true;
    }

    RequestTask.ChainedFutureTask appVersionTask = null;

    @Override
    public boolean xmGetAppVersion(@NonNull final OnXmListener<XmAppVersion> callback) {
        if ((appVersionTask != null)
                && (!appVersionTask.isDone())) {

            callback.onErr(new XmErrInfo(XmErrInfo.ERR_ID_GetAppVersion, XmErrInfo.ERR_NO_TASK_ALREADY_RUNNING, "task already running"));

            return false;
        }

        appVersionTask = RequestTask.submit(new Runnable() {

            @Override
            public void run() {
                int id = AppConfig.appTypeId;

                XmAppVersion v = api.native_xmGetAppVersion(id);
                if (v == null) {
                    logger.log("xmGetAppVersion typeid: " + id + " err ");
                    callback.onErr(xmGetErrInfo());
                } else {
                    logger.log("xmGetAppVersion typeid: " + id + " version " + v.getVersion());
                    callback.onSuc(v);
                }
                appVersionTask = null;
            }
        });
        return true;
    }


    /**
     * Null before any init sets it, and empty after init or a server switch by server code.
     */
    @Override
    public String xmGetUserLoginCountry() {
        return countryCode;
    }

    @Override
    public String xmGetServerCode() {
        return serverCode;
    }

    //api

    private AccountManager accountManager;

    @Override
    public IXmAccountManager xmGetAccountManager() {
        if (accountManager == null) {
            accountManager = new AccountManager();
        }
        return accountManager;
    }

    /**
     * One talk manager per camera id, created on first request. The map is cleared on logout, and
     * a camera's entry is removed when that device is deleted.
     */
    private HashMap<Integer, IXmTalkManager> talkManagers = new HashMap<Integer, IXmTalkManager>();

    @Override
    public IXmTalkManager xmGetTalkManager(int cameraid) {
        if (talkManagers.get(cameraid) == null) {
            IXmTalkManager tm = new TalkManager(cameraid);
            talkManagers.put(cameraid, tm);
        }

        return talkManagers.get(cameraid);
    }

    /**
     * Same lifecycle as talkManagers: created per camera on first request, cleared on logout and
     * removed on device delete.
     */
    private HashMap<Integer, IXmInfoManager> infoManagers = new HashMap<Integer, IXmInfoManager>();

    @Override
    public IXmInfoManager xmGetInfoManager(int cameraid) {

        if (infoManagers.get(cameraid) == null) {
            XmInfoManager im = new XmInfoManager(cameraid);
            infoManagers.put(cameraid, im);
        }

        return infoManagers.get(cameraid);
    }

    private DeviceBindingImpl binderManager;

    @Override
    public IXmBinderManager xmGetBinderManager() {
        if (binderManager == null) {
            binderManager = new DeviceBindingImpl(context);
        }
        return new BindWorkImpl(binderManager);
    }


    @Override
    public IXmRealplayCameraCtrl xmGetRealplayController() {

        return api.native_xmGetRealplayController();
    }


    @Override
    public IXmPlaybackCameraCtrl xmGetPlaybackController() {

        return api.native_xmGetPlaybackController();
    }

    @Override
    public IXmFilePlayCtrl xmGetFilePlayController() {
        return api.native_xmGetFileplayController();
    }

    @Override
    public IXmPTZPlayCtrl xmGetPTZPlayController() {
        XmPTZPlayController controller = api.native_xmGetPTZPlayController();
        controller.setPanoSource(this);
        return controller;
    }

    PlayStreamListener playStreamListener;

    /**
     * Stores the listener and registers it with the native layer as the stream callback.
     */
    @Override
    public void setFrameListener(PlayStreamListener listener) {
        playStreamListener = listener;
        api.native_xmSetStreamCb(playStreamListener);

    }

    @Override
    public XmErrInfo xmGetErrInfo() {
        return api.native_getErrData();
    }

    @Override
    public void reset() {
        api.native_cacheErrData(0, 0, "");
    }

    //property

    @Override
    public int xmGetSDKVersionCode() {
        return 4;
    }

    @Override
    public String xmGetSDKVersion() {

        return "1.3.0";

    }


}
