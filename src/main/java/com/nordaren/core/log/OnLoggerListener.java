/*
 * Callback interface with a single method, so it can be a lambda.
 */
package com.nordaren.core.log;

/**
 * Receives every formatted log message of the SDK, e.g. to save or show it.
 */
public interface OnLoggerListener {
    void onLog(String msg);
}
