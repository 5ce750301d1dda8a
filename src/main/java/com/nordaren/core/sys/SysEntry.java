package com.nordaren.core.sys;

/**
 * A device type: a camera_type name and its series. Its fields are package-private.
 */
public class SysEntry {
    String cameraType;
    int series;
}
