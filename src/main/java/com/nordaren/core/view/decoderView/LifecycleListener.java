/*
 * XmGlView calls these on pause, resume and destroy, passing back the token it stored.
 */
package com.nordaren.core.view.decoderView;

public abstract interface LifecycleListener {
    public abstract void onDestroy(Object token);

    public abstract void onPause(Object token);

    public abstract void onResume(Object token);
}
