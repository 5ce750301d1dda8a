package com.nordaren.core.view.decoderView.common;

/**
 * 播放状态
 *
 */
public enum PlayState {

    State_NoInit(-1),//未初始化
    State_Init(1),//初始化

    State_Stop(2),//停止
    State_Start(3),//播放
    State_pause(4);//暂停

    /**
     * Public and not final: a write changes the code for every use of that constant.
     */
    public int code;
    PlayState(int code) {
        this.code = code;
    }
}
