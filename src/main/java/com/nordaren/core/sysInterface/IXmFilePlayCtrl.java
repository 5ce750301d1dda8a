package com.nordaren.core.sysInterface;

import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * Description: 文件播放接口
 */
public interface IXmFilePlayCtrl extends INordaRenCaptureCtrl{
    /**
     * 播放文件
     * @param glView 视图控制器
     * @param filePath 文件路径
     * @return 播放是否成功, true： 播放方法调用成功(注意{@link OnXmFileReadListener}的回调信息)   false： 播放方法调用失败
     */
    boolean playFile(IXmGlView glView, String filePath);
    /**
     * 关闭文件的播放
     * @return 关闭是否成功, true： 关闭方法调用成功   false： 关闭方法调用失败
     */
    boolean stopFile();

    /**
     * 文件播放状态
     * @return true： 正在播放   false： 停止播放
     */
    boolean isFileplaying();

    /**
     * 播放图片
     * @param glView 视图控制器
     * @param filePath 文件路径
     * @return 播放是否成功,true： 播放方法调用成功(注意{@link OnXmFileReadListener}的回调信息)   false： 播放方法调用失败
     */
    boolean playJpg(IXmGlView glView, String filePath);
    /**
     * 图片播放状态
     * @return true： 正在播放   false： 停止播放
     */
    boolean isJpgPlaying();

    /**
     * 关闭图片
     * @return 关闭是否成功, true： 关闭方法调用成功   false： 关闭方法调用失败
     */
    boolean stopJpg();
    /**
     * 暂停
     * @return 暂停是否成功, true： 暂停方法调用成功   false： 暂停方法调用失败
     */
    boolean pause();
    /**
     * 继续播放
     * @return 继续播放是否成功, true： 继续播放方法调用成功   false： 继续播放方法调用失败
     */
    boolean resume();

    /**
     * File and image playback report their outcome through these listeners. A true return from
     * playFile or playJpg only means the request was issued, so results must be read from these
     * callbacks.
     */
    void registerFileReadListener(OnXmFileReadListener listener);

    void unregisterFileReadListener(OnXmFileReadListener listener);
}
