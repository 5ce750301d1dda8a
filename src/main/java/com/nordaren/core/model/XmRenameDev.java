/*
 * Immutable event data pairing a camera id with its new name. The no-argument constructor leaves
 * the id 0 and the name null.
 */
package com.nordaren.core.model;

/**
 * 设备重命名事件数据
 */
public class XmRenameDev {
    private int cameraId;
    private String newName;

    public XmRenameDev() {

    }

    public XmRenameDev(int cameraId, String newName) {
        this.cameraId = cameraId;
        this.newName = newName;
    }

    public int getCameraId() {
        return cameraId;
    }

    public String getNewName() {
        return newName;
    }
}
