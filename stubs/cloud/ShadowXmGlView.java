// Stand-in for XmGlView's natives in the closed library: keeps the view's region, model, band and
// touch state and answers through the OnGLCtrlListener handed to it.
package cloud;

import com.nordaren.core.model.Xm3DPoint;
import com.nordaren.core.view.decoderView.OnGLCtrlListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(className = "com.nordaren.core.view.decoderView.XmGlView", isInAndroidSdk = false)
public class ShadowXmGlView extends ShadowGLSurfaceView {
    private OnGLCtrlListener listener;
    private int region;
    private int model;
    public boolean band;
    public boolean portrait;
    private int fingers;
    private boolean moved;
    private int lastX;
    private int lastY;
    private int width = 1;
    private int height = 1;

    @Implementation
    protected void xmSetGlRegionChangeListener(OnGLCtrlListener l) {
        listener = l;
    }

    @Implementation
    protected boolean xmGotoGlRegion(int index, int num) {
        if (listener == null) {
            return false;
        }
        region = index;
        listener.onGlRegionChange(index, num, model, new int[]{0}, new int[]{0}, new float[]{1}, new float[]{1});
        return true;
    }

    @Implementation
    protected boolean xmWitchModel() {
        model = 1 - model;
        if (listener != null) {
            listener.onGlModelEnable(model == 1);
        }
        return true;
    }

    @Implementation
    protected boolean xmShowBand(boolean active, boolean portrait) {
        band = active;
        this.portrait = portrait;
        return true;
    }

    @Implementation
    protected void xmGlReset() {
        boolean moved = region != 0 || model != 0;
        region = 0;
        model = 0;
        if (moved && listener != null) {
            listener.onGlOriginRegion();
        }
    }

    /**
     * One finger dragged turns the camera by the distance moved (in percent of the view); one finger
     * tapped turns it to the point tapped. Two fingers never turn it.
     */
    @Implementation
    protected boolean xmPatternCtrlFinger(int force, int[] xPos, int[] yPos, int[] widths, int[] heights, int numPoints) {
        if (numPoints == 0) {
            if (fingers == 1 && !moved && listener != null) {
                listener.onPTZMoveTo(new Xm3DPoint(lastX * 100 / width, lastY * 100 / height, 0));
            }
            fingers = 0;
            return true;
        }
        width = Math.max(widths[0], 1);
        height = Math.max(heights[0], 1);
        if (fingers == 0 || numPoints != 1) {
            moved = fingers != 0;
        } else if (listener != null) {
            moved = true;
            listener.onPTZMoveBy(new Xm3DPoint((xPos[0] - lastX) * 100 / width, (yPos[0] - lastY) * 100 / height, 0));
        }
        fingers = Math.max(fingers, numPoints);
        lastX = xPos[0];
        lastY = yPos[0];
        return true;
    }
}
