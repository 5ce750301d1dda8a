/*
 * Groups cleanup, three listener setters, and commands that move the view, switch its mode, clear
 * its image or show a band.
 */
package com.nordaren.core.view.decoderView;

/**
 * The GL view as the app and the controllers see it: its listeners and the panorama controls.
 */
public interface IXmGlView {
    void onDestory();

    void setOnGlRegionChangeListener(OnGlRegionChangeListener listener);

    void setOnGLModelEnableListener(OnGlModelEnableListener listener);

    void setOnPtzCtrlListener(OnPtzCtrlListener listener);

    boolean gotoGlRegion(int direction, int status);

    boolean switchMode();

    void clearImg();

    void showBand(boolean isShow);
}
