/*
 * Wraps a Surface that a decoder renders into, with a lock flag the owner sets when it retires the
 * target and an optional listener that release notifies. DecoderRenderer locks the targets it
 * retires, and CodecManager refuses or drops decoders whose target is locked.
 */
package com.nordaren.core.view.decoderView;

import android.view.Surface;

public class RenderTarget {
    public interface ReleaseListener {
        void onRelease();
    }
    private Surface surface;
    private boolean locked;
    public RenderTarget(Surface surface) {
        this.surface = surface;
        locked = false;
    }
    public Surface getSurface() {
        return surface;
    }
    public boolean isLocked() {
        return locked;
    }
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    private ReleaseListener releaseListener;

    public void setReleaseListener(ReleaseListener listener){
        releaseListener = listener;
    }

    /**
     * Only notifies the listener; the Surface itself is not released here.
     */
    public void release(){
        if(releaseListener != null){
            releaseListener.onRelease();
        }
    }
}
