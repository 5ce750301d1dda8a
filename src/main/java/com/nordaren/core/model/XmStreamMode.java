/*
 * Each constant carries its stream number in value, which callers read directly.
 */
package com.nordaren.core.model;

/**
 * 视频清晰度类型。value是传给native的码流号；ModeAdapter(自适应)不传给native，按高清播放并在码率低时降为流畅。
 */
public enum XmStreamMode {
    ModeHd(0),//高清
    ModeFluency(1),//流畅
    ModeAdapter(2);//自适应

    public int value;

    XmStreamMode(int value) {
        this.value = value;
    }
}
