/*
 * XmGlView implements this, returning its renderer and storing the listener with its token.
 */
package com.nordaren.core.view.decoderView;

public abstract interface GlViewHost {
    public abstract DecoderControl getController();

    public abstract void setLifecycleListener(LifecycleListener listener, Object token);
}
