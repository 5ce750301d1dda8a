/*
 * A single static lookup through the XmSystem singleton, so it can be called without creating or
 * holding any instance.
 */
package com.nordaren.util;

import com.nordaren.core.sys.XmSystem;

/**
 * Tells a native crash listener where the SDK's log, which holds what led to the crash, is kept.
 */
public class CrashInfoProvider {

    /**
     * The log file name set through xmGetLoggerConfiger(), or null when none was set.
     */
    public static String getCrashInfo() {
        return XmSystem.getInstance().xmGetLoggerConfiger().getLogFilename();
    }
}
