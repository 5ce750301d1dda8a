// Stand-in for XmGLNative in the closed library: hands out texture ids, keeps the draw mode and time
// board switch it is given, and draws a frame while its surface exists.
package cloud;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.nordaren.core.view.decoderView.XmGLNative", isInAndroidSdk = false)
public class ShadowXmGLNative {
    private static int textures;
    private final int[] ids = new int[4];
    private boolean surface;
    private int width;
    private int height;
    private int drawMode;
    private boolean timeboard;
    private int frames;

    @Implementation
    protected void onSurfaceCreate() {
        synchronized (ShadowXmGLNative.class) {
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ++textures;
            }
        }
        surface = true;
    }

    @Implementation
    protected void onSurfaceChange(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void onSurfaceDestory() {
        surface = false;
    }

    @Implementation
    protected int getStreamTextureId() {
        return ids[0];
    }

    @Implementation
    protected int get2DTextureId() {
        return ids[1];
    }

    @Implementation
    protected int getBorderTextureId() {
        return ids[2];
    }

    @Implementation
    protected int getTimeTextureId() {
        return ids[3];
    }

    @Implementation
    protected void setDrawMode(int mode) {
        drawMode = mode;
    }

    @Implementation
    protected void setTimeboardDrawable(boolean drawable) {
        timeboard = drawable;
    }

    @Implementation
    protected int onDrawFrame() {
        return surface && width > 0 && height > 0 ? frames++ : -1;
    }
}
