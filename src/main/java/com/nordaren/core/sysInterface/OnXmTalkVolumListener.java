package com.nordaren.core.sysInterface;

/**
 * Description: 对讲时手机麦克风音量监听
 */
public interface OnXmTalkVolumListener {
    /**
     * @param volume 当前录音音量
     */
    void onVolumeChange(int volume);
}
