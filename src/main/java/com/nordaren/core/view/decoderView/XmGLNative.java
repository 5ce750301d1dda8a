/*
 * Declares only package-private JNI methods, so only this package can call them. Each call throws
 * UnsatisfiedLinkError unless the native library was loaded first. The texture getters hand back
 * GL texture ids.
 */
package com.nordaren.core.view.decoderView;

/**
 * Native GL drawing of the decoder view: makes the textures and draws them in the current mode.
 */
public class XmGLNative {
    native void onSurfaceCreate();

    native void onSurfaceChange(int width, int height);

    native void onSurfaceDestory();

    native int getStreamTextureId();

    native int get2DTextureId();

    native int getBorderTextureId();

    native int getTimeTextureId();

    /**
     * 0 stream video, 1 still image, 2 file playback.
     */
    native void setDrawMode(int mode);

    native void setTimeboardDrawable(boolean drawable);

    /**
     * Returns a negative value when nothing was drawn.
     */
    native int onDrawFrame();
}
