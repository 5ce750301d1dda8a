/*
 * Each loader decodes an image with BitmapFactory and passes it to loadBitmap. loadBitmap binds
 * the texture, sets linear filtering with edge clamping, uploads level 0 and logs any GL error.
 * Every method needs the GL context to be current on the calling thread.
 */
package com.nordaren.core.view.decoderView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.nordaren.util.log.Logger;

import java.nio.ByteBuffer;

/**
 * Fills the renderer's 2D textures from bitmaps, files, drawables and image bytes. Runs on the GL
 * thread.
 */
public class GlTextureUtils {
    private static final String TAG = "GlTextureUtils";

    /**
     * Logs and drains every pending GL error.
     */
    public static void checkGlError(String op) {
        int error;
        // glGetError returns one flag per call, so the loop empties them all and the next check
        // sees only new errors.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Logger.log(TAG, op + ": glError " + error);
        }
    }

    public static void loadBitmap(int textureId, Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Using no mipmap filter, together with the edge clamping below, keeps a non-power-of-two
        // texture complete under OpenGL ES 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The GL format and type come from the bitmap's own config.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        checkGlError("loadBitmap");
    }

    /**
     * Replaces the texture with one transparent pixel.
     */
    public static void clearTexture(int textureId) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // A direct buffer of 4 zeroed bytes is one RGBA pixel of 0,0,0,0.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, 1, 1, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.allocateDirect(4));
        checkGlError("clearTexture");
    }

    public static void loadDrawable(Context context, int textureId, int drawableId) {
        loadDecoded(textureId, BitmapFactory.decodeResource(context.getResources(), drawableId), "drawable " + drawableId);
    }

    public static void loadImageFile(Context context, int textureId, String path) {
        loadDecoded(textureId, BitmapFactory.decodeFile(path), path);
    }

    public static void loadImageData(Context context, int textureId, byte[] data) {
        loadDecoded(textureId, BitmapFactory.decodeByteArray(data, 0, data.length), "image data");
    }

    // An image that does not decode leaves the texture as it was.
    private static void loadDecoded(int textureId, Bitmap bitmap, String source) {
        if (bitmap == null) {
            Logger.log(TAG, "cannot decode " + source);
            return;
        }
        loadBitmap(textureId, bitmap);
        // GL holds its own copy after the upload, so the decoded bitmap is freed here. loadBitmap
        // itself never recycles a caller's bitmap.
        bitmap.recycle();
    }
}
