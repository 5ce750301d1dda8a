/*
 * Read-only record of one recording on a device: its camera, name, start and end time, and size.
 * The Time objects are kept by reference, so changing them afterwards changes this record too. The
 * no-argument constructor leaves the references null and the numbers zero.
 */
package com.nordaren.core.model;

import android.text.format.Time;

/**
 * 设备上的远程录像文件，由xmGetRemoteDeviceListFromNet获取，用于远程回放
 */
public class XmRemoteFile {
    private int cameraId;
    private String fileName;
    private Time startTime;
    private Time endTime;
    private int fileSize;

    public XmRemoteFile() {

    }

    public XmRemoteFile(int cameraId, String fileName, Time startTime, Time endTime, int fileSize) {
        this.cameraId = cameraId;
        this.fileName = fileName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.fileSize = fileSize;
    }

    public int getCameraId() {
        return cameraId;
    }

    public String getFileName() {
        return fileName;
    }

    public Time getStartTime() {
        return startTime;
    }

    public Time getEndTime() {
        return endTime;
    }

    public int getFileSize() {
        return fileSize;
    }
}
