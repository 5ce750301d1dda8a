package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * Description: 远程回放接口
 */
public interface IXmPlaybackCameraCtrl extends INordaRenCaptureCtrl,INordaRenCtrl,INordaRenRecordCtrl,INordaRenStreamCalculator {
    /**
     * 开始远程回放
     * @param glView 视图
     * @param cameraId 设备ID
     * @param remoteFile 远程回放文件
     * @param availableDay 可用云录存储时间
     * @param ackHandler 回放结果回调
     * @return 方法是否调用成功
     */
    boolean xmStartPlayback(IXmGlView glView, int cameraId, XmRemoteFile remoteFile, int availableDay, OnXmListener<Integer> ackHandler);

    /**
     * 设置云录播放进度监听器
     * @param cb 播放进度回调
     */
    void xmSetPlaybackCachePosListener(XmSysDataDef.XmPlaybackPosCallback cb);
}
