/*
 * Combines the region, model-enable and PTZ callbacks with onTimeDisplay. Their signatures match
 * OnGlRegionChangeListener, OnGlModelEnableListener and OnPtzCtrlListener, so each call can be
 * passed on unchanged.
 */
package com.nordaren.core.view.decoderView;

import android.text.format.Time;

import com.nordaren.core.model.Xm3DPoint;

/**
 * Callbacks the native GL code makes into the view it was handed.
 */
public interface OnGLCtrlListener {
    void onGlOriginRegion();

    void onGlRegionChange(int direction, int status, int type, int[] left_x, int[] left_y, float[] right_x, float[] right_y);

    void onGlModelEnable(boolean enable);

    void onTimeDisplay(Time time);

    void onPTZMoveBy(Xm3DPoint point);

    void onPTZMoveTo(Xm3DPoint point);
}
