/*
 * Rate listeners use a register and unregister pair, while the stream listener has only a setter.
 */
package com.nordaren.core.sysInterface;

public interface INordaRenStreamCalculator {
    void registerOnStreamRateListener(OnStreamRateListener listener);

    void unregisterOnStreamRateListener(OnStreamRateListener listener);

    void setOnGetStreamListener(OnGetStreamListener listener);
}
