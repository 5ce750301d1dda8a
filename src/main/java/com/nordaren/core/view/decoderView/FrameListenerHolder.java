/*
 * Single setter through which a PlayStreamListener is handed to an implementer.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.view.decoderView.common.PlayStreamListener;

public interface FrameListenerHolder {
    public abstract void setFrameListener(PlayStreamListener listener);
}
