/*
 * Keeps process-wide one-shot flags for the stages of a playback session and logs each stage only
 * the first time it is reached after reset. CodecManager.startDecoding calls reset, decodeFrame
 * marks input frames and rebuilt decoders, and DecoderRenderer.onDrawFrame marks a successful
 * draw; the flags are plain statics with no locking.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.sys.XmSystem;

public class DecodeStateLogger {

    public static boolean inputedFrame;
    public static boolean coderBuilt;
    public static boolean decodeSucceeded;
    public static boolean drawSucceeded;
    public static boolean sessionReady;

    /**
     * Clears every flag so each stage logs once again for the new session.
     */
    public static void reset() {
        inputedFrame = false;
        coderBuilt = false;
        decodeSucceeded = false;
        drawSucceeded = false;
        sessionReady = false;
        XmSystem.getSysInstance().getLogger().log("XmStaticStateCheck######### reset ############");
    }

    public static void logDrawSuccess() {
        if (!drawSucceeded) {
            drawSucceeded = true;
            XmSystem.getSysInstance().getLogger().log("XmStaticStateCheck######### isDrawSuc ############");
        }
    }

    public static void logInputFrame() {
        if (!inputedFrame) {
            inputedFrame = true;
            XmSystem.getSysInstance().getLogger().log("XmStaticStateCheck######### isInputedFrame ############");
        }
    }

    public static void logDecodeSuccess() {
        if (!decodeSucceeded) {
            decodeSucceeded = true;
            XmSystem.getSysInstance().getLogger().log("XmStaticStateCheck######### isDecodeSuc ############");
        }
    }

    public static void logCoderBuilt() {
        if (!coderBuilt) {
            coderBuilt = true;
            XmSystem.getSysInstance().getLogger().log("XmStaticStateCheck######### isCoderBuildSuc ############");
        }
    }
}
