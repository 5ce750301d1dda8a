package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmStreamMode;
import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * Description: 实时播放接口
 */
public interface IXmRealplayCameraCtrl extends INordaRenCaptureCtrl,INordaRenCtrl,INordaRenRecordCtrl,INordaRenStreamCalculator {
    /**
     * 开始实时播放
     * @param glView 视图
     * @param cameraId 设备ID
     * @param listener 开始结果回调
     * @return 开始是否成功
     */
    boolean xmStart(IXmGlView glView, int cameraId, OnXmStartResultListener listener);

    /**
     * 切换清晰度
     * @param mode 清晰度
     * @param listener 回调,其中{@link OnXmSimpleListener#onSuc}可以获知是否成功
     * @return 切换是否成功
     */
    boolean xmSwitchStream(XmStreamMode mode, OnXmSimpleListener listener);

    /**
     * 获取摄像头的缩略图
     * @param uid 设备ID
     * @param path 图片存储位置
     * @param fileName 图片保存名字
     * @param onGetSnapShotListener 回调,其返回值string为本地图片路径
     * @return 方法是否调用成功
     */
    boolean xmThumbnail(String uid,
                        String path,
                        String fileName,
                        OnXmListener<String> onGetSnapShotListener);

    /**
     * 获取当前清晰度类型
     * @return 当前清晰度
     */
    XmStreamMode getStreamMode();

    /**
     * 注册清晰度变化监听器
     * @param listener 监听器
     */
    void registerOnStreamModeChangeListener(OnStreamModeChangeListener listener);

    /**
     * 注销清晰度变化监听器
     * @param listener 监听器
     */
    void unregisterOnStreamModeChangeListener(OnStreamModeChangeListener listener);
}
