/*
 * Both methods match OnGLCtrlListener's PTZ callbacks, and each passes one Xm3DPoint.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.model.Xm3DPoint;

/**
 * Receives the camera moves that touches on the view ask for.
 */
public interface OnPtzCtrlListener {
    void onPTZMoveBy(Xm3DPoint point);

    void onPTZMoveTo(Xm3DPoint point);
}
