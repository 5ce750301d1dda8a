/*
 * Event describing playback-file progress. mEventType holds one of the three EventType constants,
 * and totalMs and curMs hold the two times. There are no setters here, so all values are assigned
 * outside this class.
 */
package com.nordaren.core.model;

/**
 * 视频回放时随着视频时间播放时间变化，时间更新时间传递事件
 */
public class XmFileReadEvent {


    //文件读取结束回调数据
    public static final int EventTypeFileReadEND = 1;
    //文件读取回放时间
    public static final int EventTypeFileReadTime = 2;
    //文件读取回放文件不是mp4文件
    public static final int EventTypeFileNotMp4 = 3;

    private int mEventType;
    //totalMs is fileTime,curMs is the playindex time.
    private int totalMs;
    private int curMs;

    public int getmEventType() {
        return mEventType;
    }

    public int getTotalMs() {
        return totalMs;
    }

    public int getCurMs() {
        return curMs;
    }
}
