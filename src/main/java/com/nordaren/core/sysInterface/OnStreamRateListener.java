package com.nordaren.core.sysInterface;

/**
 * Description: 码流速率监听，每秒回调一次
 */
public interface OnStreamRateListener {
    /**
     * @param video 上一秒收到的视频数据(KB)
     * @param audio 上一秒收到的音频数据(KB)
     */
    void onStreamRate(long video, long audio);
}
