package com.nordaren.core.sysInterface;

import com.nordaren.core.view.decoderView.IXmGlView;

/**
 * Panorama capture. startPTZ collects sub-pictures at the given step size, and progress and the
 * joined file arrive through OnPTZProcessListener. contineAtLastErrorStep resumes from the step
 * that last failed.
 */
public interface IXmPTZPlayCtrl {
    /**
     * 全景播放状态
     * @return true： 全景播放已经开启   false； 全景播放未开启
     */
    boolean isPTZPlaying();

    /**
     * 停止全景播放
     * @param handler onSuc可以获知是否成功停止
     * @return 方法是否请求成功
     */
    boolean stopPTZ(OnXmSimpleListener handler);

    /**
     * 开起全景播放
     * @param step 采集步长
     * @param transID 视图ID
     * @return 命令下发是否成功
     */
    boolean startPTZ(int step, String transID);

    /**
     * 接着上次失败的步距继续全景播放
     * @return 继续命令是否下发成功
     */
    boolean contineAtLastErrorStep();

    /**
     * 播放全景图
     *
     * @param glView 视图
     * @param filePath 全景图文件路径
     * @return 请求是否成功
     */
    boolean playUnionPicture(IXmGlView glView, String filePath);

    /**
     * 注册事件监听器{@link OnPTZProcessListener}
     * @param listener 监听器
     */
    void registerOnPTZProcessListener(OnPTZProcessListener listener);

    /**
     * 注销事件监听器{@link OnPTZProcessListener}
     * @param listener 监听器
     */
    void unregisterOnPTZProcessListener(OnPTZProcessListener listener);
}
