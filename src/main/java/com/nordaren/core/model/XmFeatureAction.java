package com.nordaren.core.model;

/**
 * 设备功能操作项
 */
public enum XmFeatureAction {

    /**
     * 设备亮度调整
     */
    Feature_brightness,

    /**
     * 切换视频码流
     */
    Feature_switchstream,

    /**
     * 开始实时预览
     */
    Feature_realplay,

    /**
     * 开始视频回放
     */
    Feature_playback,

    /**
     * 语音操作
     */
    Feature_intercom,

    /**
     * 查询和设置语言
     */
    Feature_langConfig,

    /**
     * 设置时区
     */
    Feature_zongConfig,

    /**
     * 360union
     */
    Feature_360union,

    /**
     * 获取透视模式
     */
    Feature_perspectGet,

    /**
     * 仰视
     */
    Feature_perspectLookup,

    /**
     * 俯视
     */
    Feature_perspectOverlooking,

    /**
     * 侧面视图
     */
    Feature_perspectSidelook,

    /**
     * calibrate
     */
    Feature_calibrate,
}
