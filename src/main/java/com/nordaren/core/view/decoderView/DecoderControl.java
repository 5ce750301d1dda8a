/*
 * Playback operations that the view's DecoderRenderer offers through XmGlView.getController;
 * StreamFeeder drives it through feedData and loadFile.
 */
package com.nordaren.core.view.decoderView;

public abstract interface DecoderControl {
    public abstract boolean switchDrawMode(int drawMode, int pendingIndex);

    public abstract RenderTarget getTarget(int index);

    public abstract boolean loadFile(String fileName);

    public abstract boolean feedData(byte[] data);

    public abstract boolean playFile(String path);

    public abstract void pause();

    public abstract void resume();
}
