/*
 * Holds cameraId, version, name and customId, all private with no accessors here.
 */
package com.nordaren.core.model;

/**
 * 设备硬件相关信息，包含版本号和设备类型名称
 */
public class XmDeviceVersion {
    private int cameraId;
    private String version;
    private String name;
    private int customId;

}
