/*
 * Single callback with no arguments, so a lambda can implement it.
 */
package com.nordaren.core.view.decoderView;

/**
 * Told when the decoder receives the first I-frame of a stream.
 */
public interface OnGetFirstIFrameListener {
    void getGetFirstIFrame();
}
