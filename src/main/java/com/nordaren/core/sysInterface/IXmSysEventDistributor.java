package com.nordaren.core.sysInterface;

import com.nordaren.core.event.XmSysEvent;

/**
 * Description: 事件监听接口
 */
public interface IXmSysEventDistributor {
    /**
     * 注册密码修改监听
     * @param listener 对象{@link XmSysEvent.OnXmPswModifyedListener}
     * @return 方法是否调用成功
     */
    boolean registerOnPswModifyListener(XmSysEvent.OnXmPswModifyedListener listener);

    /**
     * 注销密码修改监听
     * @param listener 对象{@link XmSysEvent.OnXmPswModifyedListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnPswModifyListener(XmSysEvent.OnXmPswModifyedListener listener);

    /**
     * 注册账号注册监听
     * @param listener 对象 {@link XmSysEvent.OnXmAccountRegisteredListener}
     * @return 方法是否调用成功
     */
    boolean registerOnAccountRegisteredListener(XmSysEvent.OnXmAccountRegisteredListener listener);

    /**
     * 注销账号注册监听
     * @param listener 对象 {@link XmSysEvent.OnXmAccountRegisteredListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnAccountRegisteredListener(XmSysEvent.OnXmAccountRegisteredListener listener);


    /**
     * 注册登录监听
     * @param listener 对象 {@link XmSysEvent.OnXmLoginListener}
     * @return 方法是否调用成功
     */
    boolean registerOnLoginedListener(XmSysEvent.OnXmLoginListener listener);

    /**
     * 注销登录监听
     * @param listener 对象 {@link XmSysEvent.OnXmLoginListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnLoginedListener(XmSysEvent.OnXmLoginListener listener);

    /**
     * 注册退出登录监听
     * @param listener 对象 {@link XmSysEvent.OnXmLogoutListener}
     * @return 方法是否调用成功
     */
    boolean registerOnLogoutedListener(XmSysEvent.OnXmLogoutListener listener);

    /**
     * 注销退出登录监听
     * @param listener 对象 {@link XmSysEvent.OnXmLogoutListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnLogoutedListener(XmSysEvent.OnXmLogoutListener listener);

    /**
     * 注册预览wantolan改变监听
     * @param listener 对象 {@link XmSysEvent.OnXmRealplayWanToLan}
     * @return 方法是否调用成功
     */
    boolean registerOnRealPlayWanToLanListener(XmSysEvent.OnXmRealplayWanToLan listener);

    /**
     * 注销预览wantolan改变监听
     * @param listener 对象 {@link XmSysEvent.OnXmRealplayWanToLan}
     * @return 方法是否调用成功
     */
    boolean unregisterRealPlayWanToLanListener(XmSysEvent.OnXmRealplayWanToLan listener);

    /**
     * 注册云录播放完成监听器
     * @param listener 对象 {@link XmSysEvent.OnXmPlaybackComplete}
     * @return 方法是否调用成功
     */
    boolean registerOnPlaybackCompleteListener(XmSysEvent.OnXmPlaybackComplete listener);

    /**
     * 注销云录播放完成监听器
     * @param listener 对象 {@link XmSysEvent.OnXmPlaybackComplete}
     * @return 方法是否调用成功
     */
    boolean unregisterOnPlaybackCompleteListener(XmSysEvent.OnXmPlaybackComplete listener);

    /**
     * 注册播放设备断开监听器
     * @param listener 对象 {@link XmSysEvent.OnXmPlayDisconnectListener}
     * @return 方法是否调用成功
     */
    boolean registerOnPlayDisconnectListener(XmSysEvent.OnXmPlayDisconnectListener listener);

    /**
     * 注销播放设备断开监听器
     * @param listener 对象 {@link XmSysEvent.OnXmPlayDisconnectListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnPlayDisconnectListener(XmSysEvent.OnXmPlayDisconnectListener listener);

    /**
     * 注册设备上行请求响应监听
     * @param listener 对象 {@link XmSysEvent.OnXmInviteUpAckListener}
     * @return 方法是否调用成功
     */
    boolean registerOnInviteUpAckListener(XmSysEvent.OnXmInviteUpAckListener listener);

    /**
     * 注销设备上行请求响应监听
     * @param listener 对象 {@link XmSysEvent.OnXmInviteUpAckListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnInviteUpAckListener(XmSysEvent.OnXmInviteUpAckListener listener);

    /**
     * 注册设备上行请求监听
     * @param listener 对象 {@link XmSysEvent.OnXmInviteListener}
     * @return 方法是否调用成功
     */
    boolean registerOnInviteListener(XmSysEvent.OnXmInviteListener listener);

    /**
     * 注销设备上行请求监听
     * @param listener 对象 {@link XmSysEvent.OnXmInviteListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnInviteListener(XmSysEvent.OnXmInviteListener listener);

    /**
     * 注册报警下行请求响应监听器
     * @param listener 对象 {@link XmSysEvent.OnXmAlarmDownAckListener}
     * @return 方法是否调用成功
     */
    boolean registerOnAlarmDownListener(XmSysEvent.OnXmAlarmDownAckListener listener);

    /**
     * 注销报警下行请求响应监听器
     * @param listener 对象 {@link XmSysEvent.OnXmAlarmDownAckListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnAlarmDownListener(XmSysEvent.OnXmAlarmDownAckListener listener);

    /**
     * 注册报警监听器
     * @param listener 对象 {@link XmSysEvent.OnXmDevAlarmListener}
     * @return 方法是否调用成功
     */
    boolean registerOnAlarmListener(XmSysEvent.OnXmDevAlarmListener listener);

    /**
     * 注销报警监听器
     * @param listener 对象 {@link XmSysEvent.OnXmDevAlarmListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnAlarmListener(XmSysEvent.OnXmDevAlarmListener listener);

    /**
     * 注册设备在线改变监听器
     * @param listener 对象 {@link XmSysEvent.OnXmDevOnlineStateChangeListener}
     * @return 方法是否调用成功
     */
    boolean registerOnDevOnlineStateListener(XmSysEvent.OnXmDevOnlineStateChangeListener listener);

    /**
     * 注销设备在线改变监听器
     * @param listener 对象 {@link XmSysEvent.OnXmDevOnlineStateChangeListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnDevOnlineStateListener(XmSysEvent.OnXmDevOnlineStateChangeListener listener);

    /**
     * 注册调试信息监听器
     * @param listener 对象 {@link XmSysEvent.OnXmDebugListener}
     * @return 方法是否调用成功
     */
    boolean registerOnDebugListener(XmSysEvent.OnXmDebugListener listener);

    /**
     * 注销调试信息监听器
     * @param listener 对象 {@link XmSysEvent.OnXmDebugListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnDebugListener(XmSysEvent.OnXmDebugListener listener);

    /**
     * 注册云平台连接断开监听器
     * @param listener 对象 {@link XmSysEvent.OnXmMgrDisconnectListener}
     * @return 方法是否调用成功
     */
    boolean registerOnMgrDisconnectListener(XmSysEvent.OnXmMgrDisconnectListener listener);

    /**
     * 注销云平台连接断开监听器
     * @param listener 对象 {@link XmSysEvent.OnXmMgrDisconnectListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnMgrDisconnectListener(XmSysEvent.OnXmMgrDisconnectListener listener);

    /**
     * 注册SDK初始化监听器
     * @param listener 对象 {@link XmSysEvent.OnXmInitListener}
     * @return 方法是否调用成功
     */
    boolean registerOnInitedListener(XmSysEvent.OnXmInitListener listener);

    /**
     * 注销SDK初始化监听器
     * @param listener 对象 {@link XmSysEvent.OnXmInitListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnInitedListener(XmSysEvent.OnXmInitListener listener);

    /**
     * 注册设备删除监听器
     * @param listener 对象 {@link XmSysEvent.OnXmDevDeleteListener}
     * @return 方法是否调用成功
     */
    boolean registerOnDevDeleteListener(XmSysEvent.OnXmDevDeleteListener listener);

    /**
     * 注销设备删除监听器
     * @param listener 对象 {@link XmSysEvent.OnXmDevDeleteListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnDevDeleteListener(XmSysEvent.OnXmDevDeleteListener listener);

    /**
     * 注册设备重命名监听器
     * @param listener 对象 {@link XmSysEvent.OnXmDevRenameListener}
     * @return 方法是否调用成功
     */
    boolean registerOnDevRenameListener(XmSysEvent.OnXmDevRenameListener listener);

    /**
     * 注销设备重命名监听器
     * @param listener 对象 {@link XmSysEvent.OnXmDevRenameListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnDevRenameListener(XmSysEvent.OnXmDevRenameListener listener);

    /**
     * 注册设备添加监听器
     * @param listener 对象 {@link XmSysEvent.OnXmDevAddListener}
     * @return 方法是否调用成功
     */
    boolean registerOnDevAddListener(XmSysEvent.OnXmDevAddListener listener);

    /**
     * 注销设备添加监听器
     * @param listener 对象 {@link XmSysEvent.OnXmDevAddListener}
     * @return 方法是否调用成功
     */
    boolean unregisterOnDevAddListener(XmSysEvent.OnXmDevAddListener listener);

    /**
     * 注册native崩溃监听器
     * @param listener 对象 {@link XmSysEvent.onXmNativeCrashCallback}
     * @return 方法是否调用成功
     */
    boolean registerOnNativeCrashListener(XmSysEvent.onXmNativeCrashCallback listener);

    /**
     * 注销native崩溃监听器
     * @param listener 对象 {@link XmSysEvent.onXmNativeCrashCallback}
     * @return 方法是否调用成功
     */
    boolean unregisteOnNativeCrashListener(XmSysEvent.onXmNativeCrashCallback listener);
}
