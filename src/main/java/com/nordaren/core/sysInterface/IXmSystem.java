package com.nordaren.core.sysInterface;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.Time;

import com.nordaren.core.exception.AnotherUserLoginedException;
import com.nordaren.core.exception.InInitTimeException;
import com.nordaren.core.exception.NotInitException;
import com.nordaren.core.log.IXmLogConfig;
import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmAppVersion;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmDeviceVersion;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmFeatureAction;
import com.nordaren.core.model.XmPermissonAction;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSharedUserInfo;

import java.util.List;

/**
 * Description: 系统接口
 */
public interface IXmSystem {
    /**
     * 初始化SDK
     * @param context 上下文
     * @param countryCode 国家代码
     * @param initHandler onSuc可获知初始化是否成功
     * @return 初始化是否成功
     */
    boolean xmInit(Context context, String countryCode, OnXmSimpleListener initHandler);

    /**
     * 通过服务器代码初始化SDK
     * @param context 上下文
     * @param serverCode 服务器代码
     * @param initHandler onSuc可知初始化是否成功
     * @return 初始化是否成功
     */
    boolean xmInitWithServerCode(Context context, String serverCode, OnXmSimpleListener initHandler);

    /**
     * 通过国家代码获取对应的服务器代码
     * @param countrycode 国家代码
     * @param handler 回调,其返回值String为服务器代码
     * @return 方法是否调用成功
     */
    boolean xmParseCountryCodeToServerCode(String countrycode, @NonNull OnXmListener<String> handler);

    /**
     * 获取SDK是否初始化
     * @return ture: 初始化成功   false:未初始化
     */
    boolean isInited();

    /**
     * 重新定位国家
     * @param countrycode 国家代码
     * @param handler 定位是否成功见{@link  OnXmSimpleListener#onSuc}
     * @return 方法是否调用成功
     */
    boolean xmReLocateCountry(String countrycode, OnXmSimpleListener handler);

    /**
     * 检测设备是否连接通用服务器
     * @param devId 设备ID
     * @return 是否为通用服务器
     */
    boolean xmCheckDevIsCommonServer(int devId);

    /**
     * 连接到设备服务器
     * @param devId 设备ID
     * @param connectHandler onSuc可以获知是否连接成功
     * @return 方法是否调用成功
     */
    boolean xmConnectToDevServer(int devId, OnXmSimpleListener connectHandler);

    /**
     * 根据起始和截止时间,获取云录列表数据
     * @param devId 设备ID
     * @param srcStartDate 开始时间
     * @param srcEndDate 截止时间
     * @param pathHandle 回调,其返回值为云录文件列表
     * @return 方法是否调用成功
     */
    boolean xmGetRemoteDeviceListFromNet(int devId, Time srcStartDate, Time srcEndDate, @NonNull OnXmListener<List<XmRemoteFile>> pathHandle);

    /**
     * 获取设备列表
     * @param listener 回调,其返回值为设备列表
     * @return 方法是否调用成功
     */
    boolean xmGetDeviceList(@NonNull OnXmListener<List<XmDevice>> listener);

    /**
     * 查找对应id的设备
     * @param devId 设备ID
     * @return 设备类的对象
     */
    XmDevice xmFindDevice(int devId);
    /**
     * 获取设备在线状态
     *
     * @param devId 设备ID
     * @param listener 回调
     * @return 方法是否调用成功
     */
    boolean xmGetOnlineState(int devId, OnXmSimpleListener listener);

    /**
     * 获取当前登录的账户
     * @return 当前登录的账户
     */
    XmAccount xmGetCurAccount();

    /**
     * 使用账号密码登陆平台
     * @param acc 账户
     * @param psw 密码
     * @param handler 回调,可获知登录相关信息
     */
    boolean xmLogin(String acc, String psw, @NonNull OnXmListener<XmAccount> handler)
            throws NotInitException, InInitTimeException, AnotherUserLoginedException;

    /**
     * DEMO登录
     * @param handler 回调,可获知登录是否成功
     * @return 方法是否调用成功
     */
    boolean xmLoginDemo(@NonNull OnXmListener<XmAccount> handler) throws NotInitException, InInitTimeException;

    /**
     * 退出登录
     * @return 退出是否成功
     */
    boolean xmLogout();

    /***
     * 注册平台连接状态变化的监听器
     * @param listener 平台连接状态的监听器
     */
    void registerOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener listener);

    /***
     * 注销平台连接状态变化的监听器
     * @param listener 平台连接状态的监听器
     */
    void unregisterOnMgrConnectChangeListener(@NonNull OnXmMgrConnectStateChangeListener listener);

    /**
     * 获取是否已经成功连接平台
     * @return true: 连接   false: 断开
     */
    boolean isXmMgrConnected();

    /**
     * 登入平台
     * @param listener 回调，其中{@link OnXmSimpleListener#onSuc}可以获知登录是否成功
     * @return 方法是否调用成功
     */
    boolean xmMgrSignin(OnXmSimpleListener listener);

    /**
     * 断开平台的连接
     * @return 方法是否调用成功
     */
    boolean xmMgrDisconnect();
    /**
     * 删除设备
     * @param devId 设备ID
     * @param bindAcc 绑定用户的账号
     * @param listener 回调，其中{@link OnXmSimpleListener#onSuc}可以获知删除是否成功
     * @return 方法是否调用成功
     */
    boolean xmDeleteDevice(int devId, String bindAcc, @NonNull OnXmSimpleListener listener);

    /**
     * 给其它用户分享设备
     * @param remoteUserId 对方账号
     * @param devId 设备ID
     * @param remark 分享自定义标识
     * @param handler 回调，可以获知分享是否成功
     * @return 方法是否调用成功
     */
    boolean xmShareDevice(int devId, String remoteUserId, String remark, @NonNull OnXmListener<Integer> handler);

    /**
     * 删除分享在对方那的设备
     * @param devId 设备ID
     * @param sharedMsgId 分享记录ID
     * @param handler 回调，其中{@link OnXmSimpleListener#onSuc}可以获知删除是否成功
     * @return 方法是否调用成功
     */
    boolean xmDeleteShareDevice(int devId, int sharedMsgId, @NonNull OnXmSimpleListener handler);

    /**
     * 获取设备的版本信息
     * @param devId 设备ID
     * @param handler 回调，其返回值{@link XmDeviceVersion}可以获知设备版本信息
     * @return 方法是否调用成功
     */
    boolean xmGetDeviceVersion(int devId, @NonNull OnXmListener<XmDeviceVersion> handler);

    /***
     * 获取分享该设备的用户列表
     * @param devId 设备ID
     * @param ackHandler 回调，其返回值为{@link XmSharedUserInfo}列表
     * @return 方法是否调用成功
     */
    boolean xmGetDeviceSharedUsers(int devId, @NonNull OnXmListener<List<XmSharedUserInfo>> ackHandler);

    /**
     * 获得APP的版本信息
     * @param handler 回调，其返回值{@link XmAppVersion}可以获知APP的相关信息
     * @return 方法是否调用成功
     */
    boolean xmGetAppVersion(OnXmListener<XmAppVersion> handler);

    /***
     * 检测账号权限
     * @param action 权限类别
     * @return 是否拥有该权限
     */
    boolean xmCheckAccountPermisstion(XmPermissonAction action);

    // 检测账号对设备的权限
    boolean xmCheckPermisson(XmPermissonAction action, int devId);

    // 检测设备是否支持某功能
    boolean xmCheckFeature(XmFeatureAction action, int devId);

    /**
     * 获取用户登录的国家
     * @return 用户登录的国家
     */
    String xmGetUserLoginCountry();

    /**
     * 获取服务器代码
     */
    String xmGetServerCode();

    /**
     * 获取错误信息
     * @return 错误信息
     */
    XmErrInfo xmGetErrInfo();

    /**
     * 获取SDK的版本号
     */
    int xmGetSDKVersionCode();

    /**
     * 获取SDK的版本名
     */
    String xmGetSDKVersion();

    /**
     * 获取log Manager
     */
    IXmLogConfig xmGetLoggerConfiger();

    /**
     * 获取Account Manager
     */
    IXmAccountManager xmGetAccountManager();

    /**
     * 获取对讲 manager
     * @param handle 设备ID
     */
    IXmTalkManager xmGetTalkManager(int handle);

    /**
     * 获取设备绑定管理
     */
    IXmBinderManager xmGetBinderManager();

    /**
     * 获取播放控制IXmRealplayCameraCtrl
     */
    IXmRealplayCameraCtrl xmGetRealplayController();

    /**
     * 获取远程数据交互的InfoManager
     * @param handle 设备ID
     */
    IXmInfoManager xmGetInfoManager(int handle);

    /**
     * 获取IXmPlaybackCameraCtrl
     */
    IXmPlaybackCameraCtrl xmGetPlaybackController();

    /**
     * 获取文件播放控制IXmFilePlayCtrl
     */
    IXmFilePlayCtrl xmGetFilePlayController();

    /**
     * 获取全景播放控制IXmPTZPlayCtrl
     */
    IXmPTZPlayCtrl xmGetPTZPlayController();

    // Get system event manager
    IXmSysEventDistributor xmGetSysEventDistributor();
}
