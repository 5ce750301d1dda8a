package com.nordaren.core.sysInterface;

/**
 * Mixed into both realplay and playback controllers; recording events reach callers through
 * listeners added with reigsterOnXmRecordEventListener.
 */
public interface INordaRenRecordCtrl {
    /**
     * 该方法用来停止视频录像
     * @return 录像保存的完整路径
     */
    String xmStopRecord();

    /***
     * 开始录像，调用者需要及时处理{@link OnXmRecordEventListener}的回调信息
     *
     * @param name 录像文件的文件名
     * @param filePath 录像文件存储路径
     * @return 是否开始录像
     */
    boolean xmRecord(String name, String filePath);

    /**
     * 获取当前录像状态
     * @return true: 正在录像   false: 录像停止
     */
    boolean isRecording();

    /**
     * 注册录像状态监听器
     * @param listener 监听器
     * @return 注册是否成功
     */
    boolean reigsterOnXmRecordEventListener(OnXmRecordEventListener listener);
    /**
     * 注销录像状态监听器
     * @param listener 监听器
     * @return 注销是否成功
     */
    boolean unregisterOnXmRecordEventListener(OnXmRecordEventListener listener);
}
