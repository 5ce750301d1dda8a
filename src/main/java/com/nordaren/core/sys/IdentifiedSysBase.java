package com.nordaren.core.sys;

/**
 * Holds an integer code fixed at construction for subclasses.
 */
public class IdentifiedSysBase extends SysBase {

    protected int sysCode;

    protected IdentifiedSysBase(int code) {
        sysCode = code;
    }

}
