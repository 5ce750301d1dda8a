/*
 * Draws decoder video, still images and a timestamp board on a GL surface, with the drawing itself
 * done by XmGLNative. onSurfaceCreated builds the texture slots; decoders fetch slot targets
 * through getTarget and steer which one is shown with switchDrawMode, while FrameListener and a
 * 2000 ms timer move drawMode to the pending slot. Requests such as loadFile, feedData, clearImage
 * and drawTimeBoard only store state on the caller's thread, and onDrawFrame applies it on the GL
 * thread. resume, releaseSlots and destroy lock the stream targets they retire so CodecManager
 * stops feeding them.
 */
package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.Surface;

import com.nordaren.core.log.IXmLogger;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.util.ResourceUtils;
import com.nordaren.util.log.Logger;
import com.nordaren.util.timer.DelayTimer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders stream video, still images and a time board through XmGLNative. Slots are keyed 1 to 4,
 * and these keys are the indices that decoders pass to getTarget and switchDrawMode.
 */
public class DecoderRenderer implements GLSurfaceView.Renderer, DecoderControl {
    public interface DrawCallback {
        void onFrameDrawn();
    }

    /**
     * Per-slot GL texture plus, for stream slots, the SurfaceTexture and target that decoders
     * render into; uploaded marks the image slot's pending load as done, frameReady that a frame
     * has arrived since the last reset.
     */
    private static class TextureSlot {
        int textureId;
        SurfaceTexture surfaceTexture;
        RenderTarget target;
        boolean uploaded;
        boolean frameReady;

        TextureSlot(int textureId, SurfaceTexture surfaceTexture, Surface surface) {
            this.textureId = textureId;
            this.surfaceTexture = surfaceTexture;
            this.target = new RenderTarget(surface);
            this.uploaded = false;
            this.frameReady = false;
        }
    }

    protected SparseArray<TextureSlot> textureSlots = new SparseArray<TextureSlot>();

    private GLSurfaceView glView;
    private Context context;
    XmGLNative nativeRenderer;
    /**
     * Both flags start true so nothing draws until onSurfaceCreated; drawBlocked is also toggled
     * by resetDrawState and enableDrawing, surfaceGone by destroy.
     */
    private boolean drawBlocked = true;
    private boolean surfaceGone = true;
    private DrawCallback drawCallback;

    /**
     * Selects the native mode in onDrawFrame: 3 means image mode and any other value stream mode;
     * pendingIndex is the stream slot that becomes drawMode on its first frame or when the timer
     * fires.
     */
    private int drawMode = 0;
    private int pendingIndex;

    private IXmLogger logger = XmSystem.getSysInstance().getLogger();
    private String pendingPath = null;
    private byte[] pendingImage = null;
    private boolean clearRequested = false;

    /**
     * Set by playFile; while true, onDrawFrame uses native mode 2 regardless of drawMode.
     */
    private boolean filePlayback = false;

    @Override
    public RenderTarget getTarget(int index) {

        TextureSlot slot = textureSlots.get(index);
        if (slot == null) {
            return null;
        }
        return slot.target;
    }

    /**
     * Stops drawing and marks every slot as having no frame, so after enableDrawing stream mode
     * still waits for a fresh frame from the pending slot.
     */
    public void resetDrawState() {
        drawBlocked = true;
        for (int i = 0; i < textureSlots.size(); ++i) {
            int idx = textureSlots.keyAt(i);
            TextureSlot slot = textureSlots.get(idx);
            if (null != slot) {
                slot.frameReady = false;
            }
        }
    }

    public void enableDrawing() {
        drawBlocked = false;
    }

    /**
     * Marks the surface gone first so onDrawFrame stops drawing before the slots and native state
     * are released.
     */
    public void destroy() {
        surfaceGone = true;
        releaseSlots();
        nativeRenderer.onSurfaceDestory();
    }

    /**
     * Only slots with a SurfaceTexture, the stream slots 1 and 2, are released; each target is
     * locked before its release listener runs, so decoders bound to it are dropped by
     * CodecManager.
     */
    private void releaseSlots() {
        for (int i = 0; i < textureSlots.size(); ++i) {
            int key = textureSlots.keyAt(i);
            TextureSlot slot = textureSlots.get(key);
            if (null != slot && null != slot.surfaceTexture) {
                slot.target.setLocked(true);
                slot.target.release();
                slot.surfaceTexture.release();
            }
        }
    }

    public DecoderRenderer(Context context, GLSurfaceView view) {
        super();
        glView = view;
        this.context = context;
        nativeRenderer = new XmGLNative();
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int w, int h) {

        this.nativeRenderer.onSurfaceChange(w, h);

    }

    @Override
    public void resume() {
        TextureSlot slot = textureSlots.get(1);
        if (slot != null) {
            slot.surfaceTexture.release();
            slot.target.release();
            slot.target.setLocked(true);
            slot.frameReady = false;
            slot.surfaceTexture = new SurfaceTexture(slot.textureId);

            slot.surfaceTexture.setOnFrameAvailableListener(frameListener);
            slot.target = new RenderTarget(new Surface(slot.surfaceTexture));
            slot.uploaded = false;
        }
        TextureSlot mirror_slot = textureSlots.get(2);
        if (mirror_slot != null) {
            mirror_slot.surfaceTexture.release();
            mirror_slot.target.release();
            mirror_slot.target.setLocked(true);
            mirror_slot.frameReady = false;
            mirror_slot.surfaceTexture = new SurfaceTexture(mirror_slot.textureId);

            mirror_slot.surfaceTexture.setOnFrameAvailableListener(frameListener);
            mirror_slot.target = new RenderTarget(new Surface(mirror_slot.surfaceTexture));
            mirror_slot.uploaded = false;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {

        releaseSlots();
        textureSlots.clear();
        this.nativeRenderer.onSurfaceCreate();
        int texid = this.nativeRenderer.getStreamTextureId();

        GlTextureUtils.checkGlError("gen texture id");

        // slots 1 and 2 share the stream texture, slot 3 holds the 2D image, slot 4 the time board
        SurfaceTexture st = new SurfaceTexture(texid);
        st.setOnFrameAvailableListener(frameListener);
        textureSlots.put(1, new TextureSlot(texid, st, new Surface(st)));

        // A second SurfaceTexture on the same stream texture lets a new decoder start on slot 2
        // while slot 1 is still the one shown.
        SurfaceTexture st_mirror = new SurfaceTexture(texid);
        st_mirror.setOnFrameAvailableListener(frameListener);
        textureSlots.put(2, new TextureSlot(texid, st_mirror, new Surface(st_mirror)));

        int tex2d = this.nativeRenderer.get2DTextureId();
        textureSlots.put(3, new TextureSlot(tex2d, null, null));

        int texid_border = this.nativeRenderer.getBorderTextureId();
        // The border texture gets the xm_frame drawable only when the resource lookup returns a
        // non-negative id.
        int drawableid = ResourceUtils.getDrawableId(context, "xm_frame");
        if (drawableid >= 0) {
            GlTextureUtils.loadDrawable(context, texid_border, drawableid);
        }

        int texid_time = this.nativeRenderer.getTimeTextureId();
        textureSlots.put(4, new TextureSlot(texid_time, null, null));
        GlTextureUtils.checkGlError("onSurfaceCreated");

        // Drawing is enabled only now that all slots exist.
        surfaceGone = false;
        drawBlocked = false;
        Logger.log("SurfaceLife","-----texstreamid:"+texid+" tex2did:"+tex2d+" frameId:"+drawableid+" texBorderid:"+texid_border);
    }

    public void setDrawCallback(DrawCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        if (surfaceGone) {
            return;
        }
        if (drawBlocked) {
            return;
        }
        if (filePlayback) {
            nativeRenderer.setDrawMode(2);
        } else if (drawMode == 3) {
            nativeRenderer.setDrawMode(1);
        } else {
            nativeRenderer.setDrawMode(0);
            TextureSlot slot = textureSlots.get(1);
            TextureSlot slot_mirror = textureSlots.get(2);
            if (null == slot || null == slot_mirror ||
                ( !slot.frameReady && !slot_mirror.frameReady ) ) {
                return;
            }
        }

        // A bitmap built by drawTimeBoard is uploaded once and then dropped, unless a newer one
        // replaced it meanwhile.
        Bitmap board = timeBoardBitmap;
        if (board != null) {
            TextureSlot timeSlot = textureSlots.get(4);
            if (timeSlot != null) {
                GlTextureUtils.loadBitmap(timeSlot.textureId, board);
                synchronized (this) {
                    if (timeBoardBitmap == board) {
                        timeBoardBitmap = null;
                    }
                }
            }
        }

        // A clear wins over a pending path or image and discards both; if slot 3 is missing, the
        // request stays set for the next draw.
        if (clearRequested) {
            TextureSlot image2dSlot = textureSlots.get(3);
            if (image2dSlot != null) {
                GlTextureUtils.clearTexture(image2dSlot.textureId);
                image2dSlot.uploaded = false;
                clearRequested = false;
            }
            pendingPath = null;
            pendingImage = null;
        } else if (pendingPath != null) {
            TextureSlot image2dSlot = textureSlots.get(3);
            if (image2dSlot != null && !image2dSlot.uploaded) {
                // Marked before loading, so a request made during the load is loaded next draw.
                image2dSlot.uploaded = true;
                GlTextureUtils.loadImageFile(context, image2dSlot.textureId, pendingPath);
            }
        } else if (pendingImage != null) {
            TextureSlot image2dSlot = textureSlots.get(3);
            if (image2dSlot != null && !image2dSlot.uploaded) {
                image2dSlot.uploaded = true;
                GlTextureUtils.loadImageData(context, image2dSlot.textureId, pendingImage);
            }
        }

        // updateTexImage latches the latest decoded frame into the stream texture; an exception
        // from one slot is ignored and the remaining slots and the draw go ahead.
        for (int i = 0; i < textureSlots.size(); ++i) {
            int key = textureSlots.keyAt(i);
            TextureSlot slot = textureSlots.get(key);
            if (null != slot && null != slot.surfaceTexture) {
                try {
                    slot.surfaceTexture.updateTexImage();
                } catch (Exception e) {
                }
            }
        }

        // A non-negative native result counts as a successful draw: it sets the logger flag and
        // calls the draw callback on the GL thread.
        int returnVal = this.nativeRenderer.onDrawFrame();
        if (returnVal >= 0) {
            DecodeStateLogger.logDrawSuccess();
            if (drawCallback != null) {
                drawCallback.onFrameDrawn();
            }
        }
    }

    /**
     * Valid draw modes and slot indices are 0 to 4; switchDrawMode relies on 5 failing this check.
     */
    private boolean isValidIndex(int index) {
        return index >= 0 && index < 5;
    }

    /**
     * Applies pendingIndex as drawMode when it fires, so a slot switch completes even if no frame
     * arrives on the new slot.
     */
    DelayTimer refreshTimer = new DelayTimer(false) {
        @Override
        public void onTick() {
            if (isValidIndex(pendingIndex)) {
                drawMode = pendingIndex;
            }
        }
    };

    /**
     * Draw local image.
     */
    @Override
    public synchronized boolean loadFile(String path) {
        // Sets the native mode to image at once from the caller's thread, while the path itself is
        // loaded on the next onDrawFrame; marking slot 3 not uploaded makes a repeated call with a
        // new path load again.
        this.pendingPath = path;
        this.drawMode = 3;
        nativeRenderer.setDrawMode(1);
        refreshTimer.restart();
        TextureSlot slot = textureSlots.get(3);
        if (null != slot) {
            slot.frameReady = true;
            slot.uploaded = false;
        }
        clearRequested = false;
        glView.postInvalidate();
        return true;
    }

    @Override
    public synchronized boolean feedData(byte[] img) {
        // Unlike loadFile, leaves clearRequested and pendingPath as they are, so an earlier clear
        // or path still takes precedence in onDrawFrame.
        this.pendingImage = img;
        this.drawMode = 3;
        refreshTimer.restart();
        TextureSlot slot = textureSlots.get(3);
        if (null != slot) {
            slot.frameReady = true;
            slot.uploaded = false;
        }
        glView.postInvalidate();
        return true;
    }

    @Override
    public synchronized boolean playFile(String path) {
        // Switches onDrawFrame to native mode 2 for this and every later frame and loads the path
        // into slot 3 as loadFile does.
        this.pendingPath = path;
        this.filePlayback = true;
        refreshTimer.restart();
        TextureSlot slot = textureSlots.get(3);
        if (null != slot) {
            slot.frameReady = true;
            slot.uploaded = false;
        }
        clearRequested = false;
        glView.postInvalidate();
        return true;
    }

    /**
     * Clear image shown on surface
     */
    public synchronized boolean clearImage() {
        // Only flags the clear; onDrawFrame empties the image texture and drops any pending path
        // and data.
        clearRequested = true;
        drawMode = 3;
        refreshTimer.restart();
        glView.postInvalidate();
        return true;
    }

    Bitmap timeBoardBitmap;
    /**
     * Wall-clock time in milliseconds of the last drawTimeBoard call.
     */
    long timeBoardTime;

    /**
     * Renders the time as white 12-px centred text on a black bitmap sized to the text width plus
     * 10 px and to the font's top-to-bottom height; the GL upload happens in onDrawFrame.
     */
    public synchronized boolean drawTimeBoard(Time current) {
        String text = current.format("%Y-%m-%d %H:%M:%S");
        Paint paint = new Paint();
        Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTypeface(font);
        paint.setTextSize(12);

        paint.setTextAlign(Paint.Align.CENTER);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int ww = (int) paint.measureText(text) + 10;
        int hh = (int) (fontMetrics.bottom - fontMetrics.top);

        // Baseline placed so the font's bottom extent meets the bitmap's lower edge: with top -11
        // and bottom 3, hh is 14 and the baseline 11.
        float base = hh - fontMetrics.bottom;

        Bitmap bmp = Bitmap.createBitmap(ww, hh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        canvas.drawColor(Color.BLACK);
        canvas.drawText(text, 0, 100, paint);

        // x is half the width because the paint aligns text to its centre.
        canvas.drawText(text, ww / 2.0f, base, paint);

        timeBoardBitmap = bmp;
        nativeRenderer.setTimeboardDrawable(true);
        timeBoardTime = System.currentTimeMillis();

        return true;
    }

    @Override
    public void pause() {
        nativeRenderer.setTimeboardDrawable(false);
    }

    /**
     * Each argument takes effect only within 0 to 4. drawMode applies at once, while pendingIndex
     * waits and the timer applies it after 2000 ms. CodecManager passes 5 to keep the
     * current mode while switching slots.
     */
    @Override
    public boolean switchDrawMode(int drawMode, int pendingIndex) {
        // Returns true whatever was applied; the timer is rearmed only when at least one argument
        // is in range, e.g. (0, 0) from stopDecoding shows mode 0 at once and sets it again when
        // the timer fires.
        boolean switched = false;
        if (isValidIndex(drawMode)) {
            this.drawMode = drawMode;
            switched = true;
        }
        if (isValidIndex(pendingIndex)) {
            this.pendingIndex = pendingIndex;
            switched = true;
        }
        if (switched) {
            refreshTimer.restart();
            refreshTimer.start(2000, false);
        }
        return true;
    }

    /**
     * Runs when a SurfaceTexture has a new frame; frames from any texture but the pending slot's
     * are ignored. The first frame of the pending slot makes it the drawn mode at once, ahead of
     * the 2000 ms timer, and marks it ready so onDrawFrame proceeds.
     */
    public class FrameListener implements SurfaceTexture.OnFrameAvailableListener {

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            TextureSlot slot = textureSlots.get(pendingIndex);
            if (null == slot || slot.surfaceTexture != surfaceTexture) {
                return;
            }
            drawMode = pendingIndex;
            slot.frameReady = true;
        }
    }
    /**
     * One listener shared by both stream SurfaceTextures, created during construction and so ready
     * before onSurfaceCreated or resume attach it.
     */
    private FrameListener frameListener = new FrameListener();

}
