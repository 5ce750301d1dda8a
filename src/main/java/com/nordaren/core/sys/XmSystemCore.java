package com.nordaren.core.sys;

/**
 * What the play controllers need of the system beyond IXmSystem.
 */
public interface XmSystemCore {

    /**
     * Clears the last error, so a failure read after a new start is that start's own.
     */
    void reset();
}
