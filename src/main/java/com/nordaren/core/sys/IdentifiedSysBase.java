package com.nordaren.core.sys;

/**
 * Holds the camera id, fixed at construction, for the per-camera managers.
 */
public class IdentifiedSysBase extends SysBase {

    protected int cameraId;

    protected IdentifiedSysBase(int cameraId) {
        this.cameraId = cameraId;
    }

}
