/*
 * Maps each app type to a fixed integer code in value. The codes are not contiguous, so lookups
 * must use value rather than ordinal().
 */
package com.nordaren.core.model;

/**
 * APP类型及其编号
 */
public enum XmAppType {
    IPC365(0),
    SHOWMO_COMPAT(1),
    IPC360_COMPAT(2),
    SHOWMO(6),
    IPC360(9),
    PANOVIEW(12),
    WARPVIEW(15),
    _360EYES(18),
    SMARTVIDEO(21),
    QUBE180(24),
    HD360(27),
    HDIPC360(33),
    WOWSEE(36);

    public int value;

    XmAppType(int v){
        this.value = v;
    }

}
