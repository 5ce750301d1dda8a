/*
 * One boolean callback with the same signature as OnGLCtrlListener's onGlModelEnable.
 */
package com.nordaren.core.view.decoderView;

/**
 * Told whether the view's display model can be switched.
 */
public interface OnGlModelEnableListener {
    void onGlModelEnable(boolean enable);
}
