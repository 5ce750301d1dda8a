/*
 * Event data naming the camera whose playback ended. The no-argument constructor leaves it 0.
 */
package com.nordaren.core.model;

/**
 * 远程回放播放结束事件数据
 */
public class XmRemotePlayOver {
    private int cameraId;

    public XmRemotePlayOver() {

    }

    public XmRemotePlayOver(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }
}
