/*
 * Drives video decoding for a stream through a small state machine: initialize, startDecoding,
 * then decodeFrame for each frame, with setPaused, stopDecoding and releaseCodecs to wind down.
 * Decoders are kept per render-target index in a SparseArray, and only the current one receives
 * input, while the DecodeLoop thread is handed whichever decoder was built last. Key frames with a
 * size build the first decoder on index 1 and, when the size changes, a new one on the other
 * index, so the renderer can keep showing the old slot until the new one has a frame. A decoder
 * whose target becomes locked or invalid is dropped and rebuilt on the next key frame.
 */
package com.nordaren.core.view.decoderView;

import android.util.Log;
import android.util.SparseArray;

import com.nordaren.core.event.XmSysEventDistributor;
import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.view.decoderView.common.PlayState;
import com.nordaren.util.log.Logger;

public class CodecManager {
    private PlayState state;
    private boolean paused;
    private long startTime;
    /**
     * Decoders by target index, 1 or 2 as chosen in decodeFrame; entries stay in the array after
     * releaseCodecs releases them.
     */
    private SparseArray<VideoDecoder> codecs;
    private VideoDecoder currentCodec;
    private DecoderControl renderTarget;
    private DecodeLoop decodeLoop;
    private Thread decodeThread;

    long frameTimeoutMs;
    private boolean surfaceReady;

    /**
     * Index of the target the current decoder draws to: 0 before the first key frame, then 1,
     * alternating between 1 and 2 on each size change.
     */
    private int codecSlot;

    public CodecManager(DecoderControl renderTarget) {
        state = PlayState.State_NoInit;
        paused = false;
        startTime = 0;

        codecs = new SparseArray<VideoDecoder>();

        frameTimeoutMs = 150000;
        surfaceReady = false;
        codecSlot = 0;
        decodeLoop = new DecodeLoop();
        this.renderTarget = renderTarget;
    }

    /**
     * Moves NoInit to Init; any later state is left as it is, and the call reports true either
     * way.
     */
    public boolean initialize() {
        if (state.code >= PlayState.State_Init.code) {
            return true;
        }
        state = PlayState.State_Init;
        return true;
    }

    /**
     * Releases every stored decoder and drops the render target, returning the manager to NoInit;
     * the decode thread is not touched here, so stopDecoding is the call that ends it.
     */
    public synchronized boolean releaseCodecs() {
        if (state == PlayState.State_NoInit) {
            return true;
        }

        renderTarget = null;
        for (int i = 0; i < codecs.size(); ++i) {
            int key = codecs.keyAt(i);
            VideoDecoder c = codecs.get(key);
            if (null != c) {
                c.release();
            }
        }

        state = PlayState.State_NoInit;
        return true;
    }

    /**
     * Returns false and changes nothing while the state code is below Start's, i.e. before
     * decoding has started; otherwise toggles between pause and Start.
     */
    public boolean setPaused(boolean paused) {
        if (state.code < PlayState.State_Start.code) {
            return false;
        }

        this.paused = paused;
        if (this.paused) {
            state = PlayState.State_pause;
        } else {
            state = PlayState.State_Start;
        }
        return true;
    }

    /**
     * Ends decoding in order: reset the renderer's draw mode and pending slot to 0, flush and drop
     * the current decoder, detach the loop's decoder, ask the loop to stop, then join its thread
     * so no decode is in progress once the state reads Stop.
     */
    public synchronized boolean stopDecoding() {
        Logger.log("StartVedio","----stop_decodestop_decode-------  "+state.code);
        if (state == PlayState.State_Stop) {
            return true;
        } else if (state.code < PlayState.State_Start.code) {
            return false;
        }

        renderTarget.switchDrawMode(0, 0);
        if (null != currentCodec) {
            currentCodec.flush();
            currentCodec = null;
        }
        decodeLoop.setDecoder(null);
        decodeLoop.stop();

        // Waits for the thread started in startDecoding; an exception here is only printed, and
        // the state still becomes Stop.
        try {
            decodeThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }
        state = PlayState.State_Stop;
        Logger.log("StartVedio", "----stop_decodestop_decode- over------  ");

        return true;
    }

    /**
     * Needs Init or later; a manager already at Start or beyond returns true without starting a
     * second thread. Each start runs the same DecodeLoop object in a new Thread and resets the
     * DecodeStateLogger flags.
     */
    public boolean startDecoding() {
        if (state.code < PlayState.State_Init.code) {
            return false;
        } else if (state.code >= PlayState.State_Start.code) {
            return true;
        }

        paused = false;
        decodeThread = new Thread(decodeLoop);
        decodeThread.start();
        state = PlayState.State_Start;
        DecodeStateLogger.reset();
        return true;
    }

    /**
     * 创建解码器，并关联显示渲染器
     */
    private VideoDecoder createCodec(byte[] sps, byte[] pps, int w, int h, int index) {
        // Returns null without building when the renderer has no target at the index, its surface
        // is invalid or locked, or configure fails; on success the decoder is stored at the index
        // and handed to the decode loop.
        VideoDecoder coder = null;
        if (null == codecs.get(index)) {
            RenderTarget target = renderTarget.getTarget(index);
            if (null == target) {
                return null;
            }
            if (!target.getSurface().isValid() || target.isLocked()) {
                return null;
            }

            coder = new VideoDecoder(target, w, h, sps, pps);

            if (!coder.configure()) {
                return null;
            }

            Log.e("DecoderTest", " getNewCodec " + w + " " + h + " success "+index);
            XmSystem.getSysInstance().getLogger().log(" getNewCodec " + w + " " + h + " success "+index);
            codecs.put(index, coder);
            decodeLoop.setDecoder(coder);

        } else {
            // The previous decoder at this index is released before the new one is checked, so it
            // is released even when null is returned below.
            VideoDecoder old = codecs.get(index);
            old.release();
            RenderTarget target = renderTarget.getTarget(index);
            if (null == target) {
                return null;
            }
            if (!target.getSurface().isValid() || target.isLocked()) {
                return null;
            }
            coder = new VideoDecoder(target, w, h, sps, pps);
            if (!coder.configure()) {
                return null;
            }
            DecodeStateLogger.logCoderBuilt();
            XmSystem.getSysInstance().getLogger().log(" getNewCodec  replace index 0 ##"+ w + " " + h + " success");
            Log.e("DecoderTest", " getNewCodec  replace index 0 ##"+ w + " " + h + " success");
            decodeLoop.setDecoder(coder);
            codecs.put(index, coder);
        }
        return coder;
    }

    /**
     * Sends a debug message through the system event distributor.
     */
    private void postEvent(String debugMsg) {
        XmSysEventDistributor distributor = (XmSysEventDistributor) XmSystem.getInstance().xmGetSysEventDistributor();
        distributor.notifyDebug(debugMsg);

    }

    /**
     * Feeds one stream frame and returns true on every path that ends normally, so the result does
     * not say whether the frame was decoded. Frames are ignored unless the state is exactly Start,
     * so frames arriving while paused are dropped.
     */
    public synchronized boolean decodeFrame(XmSysDataDef.XmPlayStreamInfo data) {
        if (state != PlayState.State_Start) {
            return true;
        }

        try {

            // A decoder whose target the renderer has locked (see DecoderRenderer.resume and
            // releaseSlots) or whose surface is no longer valid is released and detached here; the
            // next key frame builds a replacement.
            if (null != currentCodec) {
                if ((currentCodec.getRenderTarget().isLocked() || !currentCodec.getRenderTarget().getSurface().isValid())) {
                    decodeLoop.setDecoder(null);
                    currentCodec.release();

                    currentCodec = null;
                }
            }

            // a frame of stream type 0 with a known size creates or replaces the codec
            if (data.streamType == XmSysDataDef.XmPlayStreamInfo.VedioStreamIFrame && data.width != 0 && data.height != 0) {
                DecodeStateLogger.logInputFrame();

                postEvent("---GetVedioIframe--");
                if (null == currentCodec) {
                    // With no current decoder the new one goes to index 1, and the renderer
                    // switches to draw mode 0 with slot 1 pending.
                    codecSlot = 1;
                    currentCodec = createCodec(data.sps, data.pps, data.width, data.height, codecSlot);
                    if (null != currentCodec) {
                        postEvent("---mCurMediaCodecCreate--");
                        renderTarget.switchDrawMode(0, codecSlot);
                    }
                } else if (!currentCodec.matchesSize(data.width, data.height)) {
                        // On a size change the decoder moves to the other index, e.g. slot 1 at
                        // 1280x720 then a 1920x1080 key frame builds on slot 2; passing 5 as the
                        // draw mode leaves the shown mode alone while slot 2 becomes pending.
                        if (codecSlot == 1) {
                            codecSlot = 2;
                        } else {
                            codecSlot = 1;
                        }
                        currentCodec = createCodec(data.sps, data.pps, data.width, data.height, codecSlot);
                        if (null != currentCodec) {
                            postEvent("---mCurMediaCodecCreate--");
                            renderTarget.switchDrawMode(5, codecSlot);
                        }
                }
            }

            // Predicted frames that arrive before any decoder exists, or after one was dropped,
            // are discarded here.
            if (null == currentCodec) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        // Queues the whole buffer; this call is outside the try, so an exception from queueInput
        // reaches the caller.
        currentCodec.queueInput(data.buff, 0, data.buff.length);
        return true;
    }

}
