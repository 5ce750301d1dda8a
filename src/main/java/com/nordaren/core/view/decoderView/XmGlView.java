/*
 * Hosts a DecoderRenderer in a GLSurfaceView whose EGL context, window surface and config come
 * from the nested factories, and exposes that renderer as the DecoderControl from getController.
 * Touch events go first to a double-tap detector, then are cut to at most maxPointers integer
 * positions and passed to native xmPatternCtrlFinger. Native code calls back through
 * OnGLCtrlListener, registered in the constructor and cleared in onDestory, and each callback is
 * forwarded to its listener when one is set. Pause, resume and destroy are relayed to an optional
 * LifecycleListener with its token.
 */
package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.support.v4.view.GestureDetectorCompat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.util.log.Logger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class XmGlView extends GLSurfaceView implements IXmGlView,
        OnGLCtrlListener, GlViewHost {
    /**
     * Creates the GL context and drains the EGL error queue before and after, so leftover errors
     * are cleared rather than reported.
     */
    private static class EglContextFactory implements
            GLSurfaceView.EGLContextFactory {
        private static int clientVersionAttr = 12440;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            XmGlView.checkEglError("Before eglCreateContext", egl);
            // The pair is clientVersionAttr with the value 2, which matches
            // setEGLContextClientVersion(2) in setupEgl. EGL_NONE ends every attribute list in this
            // file, so new pairs go before it.
            int[] attribs = {clientVersionAttr, 2, EGL10.EGL_NONE};
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
            XmGlView.checkEglError("After eglCreateContext", egl);
            return context;
        }

        @Override
        public void destroyContext(EGL10 egl,
                                   EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * Creates window surfaces with a fixed attribute list; an IllegalArgumentException is logged
     * and yields null, since surface was never assigned.
     */
    private static class EglSurfaceFactory implements
            GLSurfaceView.EGLWindowSurfaceFactory {
        private static int[] surfaceAttribs = {EGL10.EGL_RENDER_BUFFER, 12420, EGL10.EGL_NONE};

        @Override
        public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
            EGLSurface surface = null;
            try {
                surface = egl.eglCreateWindowSurface(display, config, nativeWindow, surfaceAttribs);
                return surface;
            } catch (IllegalArgumentException e) {
                Log.e("XmGLVIew", "eglCreateWindowSurface", e);
                return surface;
            }
        }

        @Override
        public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
            egl.eglDestroySurface(display, surface);
        }
    }

    /**
     * Asks EGL for every config meeting configSpec, then returns the first with exact RGBA sizes
     * and at least the requested depth and stencil.
     */
    private static class EglConfigChooser implements
            GLSurfaceView.EGLConfigChooser {
        private static int renderableType = 4;
        /**
         * Minimums only: eglChooseConfig returns configs with at least 4 bits per colour channel,
         * so both 565 and 888 configs pass this first stage.
         */
        private static int[] configSpec = {EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, renderableType, EGL10.EGL_NONE};
        /**
         * Targets from the constructor: red, green, blue and alpha must match exactly, while depth
         * and stencil are lower bounds.
         */
        protected int redSize;
        protected int greenSize;
        protected int blueSize;
        protected int alphaSize;
        protected int depthSize;
        protected int stencilSize;
        /**
         * Scratch array shared by every getConfigAttrib call, so each query overwrites the last
         * value.
         */
        private int[] valueBuf = new int[1];

        /**
         * Returns defaultValue when the query fails; findMatchingConfig passes 0, so a failed
         * depth query fails any depth minimum above 0.
         */
        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
            if (egl.eglGetConfigAttrib(display, config, attribute, this.valueBuf)) {
                return this.valueBuf[0];
            }
            return defaultValue;
        }

        private void logConfig(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // Attributes and names are paired by index and the loop runs to attributes.length, so
            // names needs at least as many entries.
            int[] attributes = {12320, 12321, 12322, 12323, 12324, 12325, 12326, 12327, 12328, 12329, 12330, 12331, 12332, 12333, 12334, 12335, 12336, 12337, 12338, 12339, 12340, 12343, 12342, 12341, 12345, 12346, 12347, 12348, 12349, 12350, 12351, 12352, 12354};
            String[] names = {"EGL_BUFFER_SIZE", "EGL_ALPHA_SIZE", "EGL_BLUE_SIZE", "EGL_GREEN_SIZE", "EGL_RED_SIZE", "EGL_DEPTH_SIZE", "EGL_STENCIL_SIZE", "EGL_CONFIG_CAVEAT", "EGL_CONFIG_ID", "EGL_LEVEL", "EGL_MAX_PBUFFER_HEIGHT", "EGL_MAX_PBUFFER_PIXELS", "EGL_MAX_PBUFFER_WIDTH", "EGL_NATIVE_RENDERABLE", "EGL_NATIVE_VISUAL_ID", "EGL_NATIVE_VISUAL_TYPE", "EGL_PRESERVED_RESOURCES", "EGL_SAMPLES", "EGL_SAMPLE_BUFFERS", "EGL_SURFACE_TYPE", "EGL_TRANSPARENT_TYPE", "EGL_TRANSPARENT_RED_VALUE", "EGL_TRANSPARENT_GREEN_VALUE", "EGL_TRANSPARENT_BLUE_VALUE", "EGL_BIND_TO_TEXTURE_RGB", "EGL_BIND_TO_TEXTURE_RGBA", "EGL_MIN_SWAP_INTERVAL", "EGL_MAX_SWAP_INTERVAL", "EGL_LUMINANCE_SIZE", "EGL_ALPHA_MASK_SIZE", "EGL_COLOR_BUFFER_TYPE", "EGL_RENDERABLE_TYPE", "EGL_CONFORMANT"};
            int[] value = new int[1];
            for (int i = 0; ; i++) {
                if (i >= attributes.length) {
                    return;
                }
                int attribute = attributes[i];
                String name = names[i];
                // A failed query leaves an EGL error queued; it is drained here so later EGL calls
                // do not see it.
                if (!egl.eglGetConfigAttrib(display, config, attribute, value)) {
                    // drain pending EGL errors
                    while (egl.eglGetError() != EGL10.EGL_SUCCESS) {
                        continue;
                    }
                }
            }
        }

        private void logConfigs(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            for (EGLConfig e : configs) {
                logConfig(egl, display, e);
            }
        }

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] numConfigs = new int[1];
            // This first call passes no array, only to learn how many configs match; the second
            // fills an array of exactly that size.
            egl.eglChooseConfig(display, configSpec, null, 0, numConfigs);
            int count = numConfigs[0];
            if (count <= 0) {
                // Nothing matching configSpec throws, whereas findMatchingConfig may still return
                // null when no candidate fits.
                throw new IllegalArgumentException("No configs match configSpec");
            }
            EGLConfig[] configs = new EGLConfig[count];
            egl.eglChooseConfig(display, configSpec, configs, count, numConfigs);
            logConfigs(egl, display, configs);
            return findMatchingConfig(egl, display, configs);
        }

        public EglConfigChooser(int red, int green, int blue, int alpha,
                                int depth, int stencil) {
            redSize = red;
            greenSize = green;
            blueSize = blue;
            alphaSize = alpha;
            depthSize = depth;
            stencilSize = stencil;
        }

        /**
         * Scans in EGL's order and returns the first fit. With the constructor's setup (5, 6, 5,
         * 0, depth 16, stencil 0), a 565 config with depth 24 and stencil 8 is taken, while an 888
         * config or one with depth 0 is skipped; no fit returns null.
         */
        public EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
            for (EGLConfig config : configs) {
                int depth = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int stencil = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if (depth < depthSize || stencil < stencilSize) {
                    continue;
                }
                int red = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                int green = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                int blue = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                int alpha = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
                if (red == redSize && green == greenSize && blue == blueSize && alpha == alphaSize) {
                    return config;
                }
            }

            return null;
        }
    }

    /**
     * A double tap calls the native xmGlReset; onTouchEvent hands every event to this detector
     * before its own handling.
     */
    private class GestureHandler extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            xmGlReset();
            return super.onDoubleTap(motionEvent);
        }
    }

    private LifecycleListener lifecycleListener;

    /**
     * Handed back unchanged on every lifecycleListener call; setLifecycleListener sets it together
     * with the listener.
     */
    private Object lifecycleToken;

    /**
     * Caps how many pointers onTouchEvent reports; pointers at this index or beyond are dropped.
     */
    public int maxPointers = 2;

    /**
     * Draws the frames and also serves as the DecoderControl that getController returns.
     */
    DecoderRenderer renderer;

    private GestureDetectorCompat gestureDetector;

    /**
     * Touch-down point; MOVE events within 20 px of it on both axes are swallowed.
     */
    private float downX;

    private float downY;

    private float lastX;

    private float lastY;

    /**
     * Targets of the native callbacks below; a callback whose listener is null is dropped.
     */
    OnGlRegionChangeListener regionListener;
    OnGlModelEnableListener modelListener;
    OnPtzCtrlListener ptzListener;

    public XmGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The renderer must exist before setupEgl, which hands it to setRenderer.
        this.renderer = new DecoderRenderer(getContext(), this);
        // Registers this view for the native callbacks that are forwarded to the listeners;
        // onDestory clears it.
        xmSetGlRegionChangeListener(this);
        this.gestureDetector = new GestureDetectorCompat(getContext(),
                new GestureHandler());
        // Opaque surface: a 5-6-5 config without alpha, at least 16 depth bits and no stencil
        // minimum.
        setupEgl(false, 16, 0);
    }

    // drains pending EGL errors
    private static void checkEglError(String message, EGL10 egl) {
        // Each eglGetError call returns and clears one queued error, so this spins until none
        // remain.
        while (egl.eglGetError() != EGL10.EGL_SUCCESS) {
        }
    }

    /**
     * GLSurfaceView accepts the EGL factory, chooser and client-version setters only before
     * setRenderer, and setRenderMode only after it, so this order must be kept.
     */
    private void setupEgl(boolean translucent, int depthBits, int stencilBits) {
        if (translucent) {
            // A translucent surface needs alpha, which the 8-8-8-8 chooser below provides.
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        setEGLContextFactory(new EglContextFactory());
        setEGLConfigChooser(translucent ? new EglConfigChooser(8, 8, 8, 8,
                depthBits, stencilBits) : new EglConfigChooser(5, 6, 5, 0,
                depthBits, stencilBits));
        setEGLWindowSurfaceFactory(new EglSurfaceFactory());
        setEGLContextClientVersion(2);
        setRenderer(this.renderer);
        // Continuous mode redraws on the GL thread without waiting for requestRender.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void onPause() {
        // Drawing state is reset and the listener told before super.onPause pauses the GL thread.
        this.renderer.resetDrawState();
        if (this.lifecycleListener != null) {
            this.lifecycleListener.onPause(this.lifecycleToken);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The reverse of onPause: the GL thread resumes first, then drawing is re-enabled and the
        // listener told.
        super.onResume();
        this.renderer.enableDrawing();
        if (this.lifecycleListener != null) {
            this.lifecycleListener.onResume(this.lifecycleToken);
        }
    }

    @Override
    public void onDestory() {
        if (this.lifecycleListener != null) {
            this.lifecycleListener.onDestroy(this.lifecycleToken);
        }
        this.renderer.destroy();
        // Undoes the native registration made in the constructor.
        xmSetGlRegionChangeListener(null);
        regionListener = null;
        ptzListener = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int width, int height) {
        super.surfaceChanged(holder, format, width, height);
    }

    @Override
    public DecoderControl getController() {
        return this.renderer;
    }

    @Override
    public void setLifecycleListener(LifecycleListener listener,
                                     Object token) {
        this.lifecycleListener = listener;
        this.lifecycleToken = token;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        this.gestureDetector.onTouchEvent(motionEvent);
        int width = getWidth();
        int height = getHeight();
        int pointerCount = motionEvent.getPointerCount();
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        // Only the first maxPointers pointers are reported: with the default 2, three fingers give
        // count 2.
        int count = Math.min(pointerCount, this.maxPointers);
        int sendPointers;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                sendPointers = 1;
                this.downX = motionEvent.getX();
                this.downY = motionEvent.getY();
                this.lastX = motionEvent.getX();
                this.lastY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                sendPointers = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // ignore small moves around the touch-down point
                if (Math.abs(motionEvent.getX() - this.downX) <= 20.0F
                        && Math.abs(motionEvent.getY() - this.downY) <= 20.0F) {
                    // Returns before the native call and postInvalidate, so a swallowed move
                    // reaches no native code.
                    return true;
                }
                this.lastX = motionEvent.getX();
                this.lastY = motionEvent.getY();
                sendPointers = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                sendPointers = 1;
                break;
            // Pointer changes resend the current positions so the changed pointer set is passed
            // on.
            case MotionEvent.ACTION_POINTER_UP:
                sendPointers = 1;
                break;
            // Any other action, such as ACTION_CANCEL, is sent like UP, with zero points.
            default:
                sendPointers = 0;
                break;
        }
        // The arrays keep the capped size even when count is later set to 0; they then stay all
        // zeros and numPoints 0 is what marks the release.
        int[] xs = new int[count];
        int[] ys = new int[count];
        int[] widths = new int[count];
        int[] heights = new int[count];
        if (sendPointers != 0) {
            for (int index = 0; index < count; index++) {
                float x = motionEvent.getX(index);
                float y = motionEvent.getY(index);
                xs[index] = (int) x;
                ys[index] = (int) y;
                // Every point carries the whole view size, the same for each pointer.
                heights[index] = height;
                widths[index] = width;
            }
        } else {
            count = 0;
        }
        // Reached for every event not swallowed above, always with force 0.
        xmPatternCtrlFinger(0, xs, ys, widths,
                heights, count);
        postInvalidate();
        return true;
    }

    native boolean xmGotoGlRegion(int index, int num);

    native boolean xmPatternCtrlFinger(int force, int[] xPos, int[] yPos,
                                       int[] widths, int[] heights, int numPoints);

    native boolean xmShowBand(boolean active, boolean portrait);

    native void xmSetGlRegionChangeListener(OnGLCtrlListener listener);

    native boolean xmWitchModel();

    @Override
    public void onGlOriginRegion() {
        if (regionListener != null) {
            regionListener.onGlOriginRegion();
        }
    }

    @Override
    public void onGlRegionChange(int direction, int status, int type, int[] left_x, int[] left_y, float[] right_x, float[] right_y) {
        if (regionListener != null) {
            // Arguments pass through unchanged.
            regionListener.onGlRegionChange(direction, status, type, left_x, left_y, right_x, right_y);
        }
    }

    @Override
    public void onGlModelEnable(boolean enable) {
        if (modelListener != null) {
            modelListener.onGlModelEnable(enable);
        }
    }

    @Override
    public void onTimeDisplay(Time time) {
        // Unlike the other callbacks, this goes straight to the renderer with no listener check.
        renderer.drawTimeBoard(time);
    }

    @Override
    public void onPTZMoveBy(Xm3DPoint point) {
        if (ptzListener != null) {
            ptzListener.onPTZMoveBy(point);
        }
    }

    @Override
    public void onPTZMoveTo(Xm3DPoint point) {
        if (ptzListener != null) {
            ptzListener.onPTZMoveTo(point);
        }
    }

    @Override
    public void setOnGlRegionChangeListener(
            OnGlRegionChangeListener listener) {
        this.regionListener = listener;
    }

    @Override
    public void setOnGLModelEnableListener(
            OnGlModelEnableListener listener) {
        modelListener = listener;
    }

    @Override
    public void setOnPtzCtrlListener(OnPtzCtrlListener listener) {
        ptzListener = listener;
    }

    @Override
    public boolean gotoGlRegion(final int direction, final int status) {
        // Besides the immediate native call, whose result is returned, a callback repeats the same
        // call after the renderer's next drawn frame.
        renderer.setDrawCallback(new DecoderRenderer.DrawCallback() {
            @Override
            public void onFrameDrawn() {
                // Cleared before the repeat so the callback fires only once.
                renderer.setDrawCallback(null);
                xmGotoGlRegion(direction, status);
            }
        });
        return xmGotoGlRegion(direction, status);
    }

    @Override
    public boolean switchMode() {
        boolean ret = xmWitchModel();
        // A redraw is requested after the native switch so the change gets drawn.
        this.postInvalidate();
        return ret;
    }

    @Override
    public void clearImg() {
        renderer.clearImage();
    }

    @Override
    public void showBand(boolean isShow) {
        Logger.debug("ShowmoBand", "--------showBand-----" + isShow);
        // Only ORIENTATION_PORTRAIT counts as portrait; landscape and undefined both pass false.
        boolean portrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        this.xmShowBand(isShow, portrait);
    }

    native void xmGlReset();
}
