package com.nordaren.core.sysInterface;

/**
 * Audio switch shared by every camera controller through INordaRenCtrl.
 */
public interface IXmPlayerCtrl {
    /***
     * 开启声音播放
     *
     * @return 方法调用是否成功
     */
    boolean openPlayAudio();

    /***
     * 关闭声音播放
     * @return 方法调用是否成功
     */
    boolean closePlayAudio();

    /**
     * 获取声音播放的状态
     * @return true: 声音播放打开   false: 声音播放关闭
     */
    boolean isPlayAudioOpen();
}
