/*
 * Both methods match OnGLCtrlListener's, so region calls can be passed on unchanged.
 */
package com.nordaren.core.view.decoderView;

/**
 * Told when the panorama view returns to its origin or moves to another region.
 */
public interface OnGlRegionChangeListener {
    void onGlOriginRegion();

    void onGlRegionChange(int direction, int status, int type, int[] left_x, int[] left_y, float[] right_x, float[] right_y);
}
