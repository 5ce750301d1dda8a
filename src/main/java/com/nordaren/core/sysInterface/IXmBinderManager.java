package com.nordaren.core.sysInterface;

import android.content.Context;

/**
 * Description: 设备添加接口
 */
public interface IXmBinderManager {
    /**
     * 设置设备添加监听器
     * @param onBindListener 监听器
     */
    void setOnBindListener(OnXmBindListener onBindListener);

    /**
     * 开起前端设备添加监听
     * @param context activity
     * @param ssid 设备要连接的WIFI名称
     * @param psw WIFI密码
     */
    void beginWork(Context context, String ssid, String psw);

    /**
     * 暂停设备添加的监听
     */
    void pauseWork();

    /**
     * 接着暂停的地方重新开始添加设备的监听
     */
    void continueWork();

    /**
     * 停止发送工作
     */
    void exitSendWork();

    /**
     * 停止搜索工作
     */
    void exitSearchWork();

    /**
     * 停止所有工作
     */
    void exitAllWork();
}
