package com.nordaren.core.model;

/**
 * get camera status information
 * 请求摄像机状态信息
 */
public enum  XmInfoCacheState {
    /**
     * 请求摄像机是否开启声音
     */
    VolumSwitchs,
    /**
     * 请求摄像机音量值
     */
    VolumValues,
    /**
     * 安装状态
     */
    InstallState,
    /**
     * 请求摄像机当前的WiFi信息
     */
    WifiInfo,
    /**
     * 请求摄像机当前的系统语言
     */
    Language,
    /**
     * 请求摄像机当前的时区
     */
    Timezone,
    /**
     * 请求摄像机当前的TF卡信息
     */
    TfCardInfo,
    /**
     * 请求补光灯
     */
    LedBright,
    /**
     * 请求摄像头报警开关
     */
    AlarmSwitch,
}
