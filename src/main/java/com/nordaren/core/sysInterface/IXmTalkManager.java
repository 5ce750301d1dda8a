package com.nordaren.core.sysInterface;

/**
 * Description: 设备对讲接口
 */
public interface IXmTalkManager {
    /**
     * 开启设备对讲
     * @param beginListener 回调监听,其中{@link OnXmBeginTalkListener#onSuc()}说明开始对讲成功
     * @param volumeListener 音量监听
     * @return 方法是否调用成功
     */
    boolean xmBeginTalk(OnXmBeginTalkListener beginListener, OnXmTalkVolumListener volumeListener);

    /**
     * 关闭设备对讲
     * @param handler 回调,其中{@link OnXmEndTalkListener#onSuc()}说明关闭对讲成功
     * @return 方法是否调用成功
     */
    boolean xmEndTalk(OnXmEndTalkListener handler);

    /**
     * Current talk state of this manager; Opening and Closing are the transitional states between
     * NoOpen and Opened.
     */
    public enum TalkState{
        NoOpen,
        Opening,
        Opened,
        Closing,
    }

    TalkState getCurState();

}
