package com.nordaren.core.sysInterface;

/**
 * Extended by both realplay and playback controllers, adding stop to audio control.
 */
public interface INordaRenCtrl extends IXmPlayerCtrl {
    /***
     * 停止播放，关闭视频数据的下载
     * @param type stop动作的类型
     * @return 方法调用是否成功
     */
    boolean xmStop(int type);

    boolean isPlaying();
}
