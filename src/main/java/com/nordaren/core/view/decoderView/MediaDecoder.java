/*
 * Routes each incoming stream frame by type: audio to an AudioDecoder, video key and predicted
 * frames to a CodecManager, JPEG images to a StreamFeeder, while a StreamRateCounter adds up the
 * copied audio and video bytes. registerRenderTarget must run before init, start, stop or
 * setPaused, because it builds the three handlers on the given render target.
 * unregisterRenderTarget stops and releases them and recreates the renderer's stream surfaces. A
 * listener can be told about the first key frame after it is set.
 */
package com.nordaren.core.view.decoderView;

import android.util.Log;

import com.nordaren.core.model.XmSysDataDef;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.view.decoderView.common.PlayStreamListener;

/**
 * media 解码器。包括视频解码和音频解码
 */
public class MediaDecoder implements IXmGlCtrl, PlayStreamListener {

    private CodecManager codecManager;
    private AudioDecoder audioDecoder;
    private StreamFeeder streamFeeder;
    private DecoderControl renderTarget;
    private StreamRateCounter rateCounter = new StreamRateCounter();
    private boolean firstFrameSent;
    private OnGetFirstIFrameListener firstIFrameListener;

    /**
     * Tears down the previous handlers first, then builds fresh ones sharing the new render target
     * and rearms the first-key-frame notice.
     */
    public boolean registerRenderTarget(DecoderControl renderTarget) {
        unregisterRenderTarget();
        Log.e("MediaDecoder","-----registerRenderTarget----");
        this.renderTarget = renderTarget;
        codecManager = new CodecManager(renderTarget);
        audioDecoder = new AudioDecoder();
        streamFeeder = new StreamFeeder(renderTarget);
        firstFrameSent = false;
        return true;
    }

    /**
     * Decoding is stopped before codecs are released, and renderTarget.resume then swaps the
     * stream surfaces, so any decoder still bound to the old ones finds its target locked.
     */
    public boolean unregisterRenderTarget() {
        Log.e("MediaDecoder","-----unregisterRenderTarget----");
        if (codecManager != null) {
            codecManager.stopDecoding();
            codecManager.releaseCodecs();
        }

        if (audioDecoder != null) {
            audioDecoder.stop();
            audioDecoder.release();
        }
        if (streamFeeder != null) {
            streamFeeder.isReady();
            streamFeeder.release();
            // A released feeder has no controller, so later type 8 frames are dropped.
            streamFeeder = null;
        }
        if (renderTarget != null) {
            renderTarget.resume();
            renderTarget = null;
        }
        return true;
    }

    @Override
    public boolean isReadyToCallback(int streamType) {
        switch (streamType) {
            case XmSysDataDef.XmPlayStreamInfo.AudioStreamFrame:
            case XmSysDataDef.XmPlayStreamInfo.AudioStreamPCMFrame:
                if (audioDecoder != null) {
                    return audioDecoder.isReady();
                }
        }
        return true;
    }

    /**
     * Rearms the notice, so a new listener hears about the next key frame.
     */
    public void setFirstIFrameListener(OnGetFirstIFrameListener listener) {
        this.firstIFrameListener = listener;
        this.firstFrameSent = false;
    }

    @Override
    public boolean onPlayStreamCallback(XmSysDataDef.XmPlayStreamInfo streamInfo) {
        boolean result = false;
        byte[] backup = null;

        // Copy the stream data into a buffer of its own; only copied data is counted for the rate
        if (streamInfo.buffersize > 0 && streamInfo.byteBuffer == null && streamInfo.buff != null) {
            // Exactly buffersize bytes are copied, so any bytes of buff beyond buffersize are left
            // out of the frame.
            backup = new byte[streamInfo.buffersize];
            System.arraycopy(streamInfo.buff, 0, backup, 0, streamInfo.buffersize);
            streamInfo.buff = backup;
        }

        if (streamInfo.streamType == XmSysDataDef.XmPlayStreamInfo.AudioStreamFrame) {
            if (backup != null) {
                rateCounter.addAudioBytes(backup.length);
            }
            if (audioDecoder != null) {
                result = audioDecoder.decode(streamInfo);
            }
        }

        else if (streamInfo.streamType == XmSysDataDef.XmPlayStreamInfo.AudioStreamPCMFrame) {
            if (backup != null) {
                rateCounter.addAudioBytes(backup.length);
            }
            if (audioDecoder != null) {
                result = audioDecoder.decode(streamInfo);
            }
        }

        else if (streamInfo.streamType == XmSysDataDef.XmPlayStreamInfo.VedioStreamIFrame
                || streamInfo.streamType == XmSysDataDef.XmPlayStreamInfo.VedioStreamPFrame) {
            // Fires on the first key frame only, before that frame is decoded, and not again until
            // setFirstIFrameListener or registerRenderTarget clears the flag.
            if (streamInfo.streamType == XmSysDataDef.XmPlayStreamInfo.VedioStreamIFrame && !firstFrameSent && firstIFrameListener != null) {
                this.firstIFrameListener.getGetFirstIFrame();
                firstFrameSent = true;
            }
            if (backup != null) {
                rateCounter.addVideoBytes(backup.length);
            }
            if (codecManager != null) {
                result = codecManager.decodeFrame(streamInfo);
            }
        }
        else if (streamInfo.streamType == XmSysDataDef.XmPlayStreamInfo.ImageStreamJPG) {
            if (streamFeeder != null) {
                result = streamFeeder.feedStream(streamInfo);
            }
        }

        // Any other stream type, and a frame with no decoder for it, returns false.
        return result;
    }

    @Override
    public boolean setAudioDecodeSwitch(boolean enable) {
        if (audioDecoder != null) {
            audioDecoder.setDecodeSwitch(enable);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isAudioDecodeSwtiched() {
        if (audioDecoder != null)
            return audioDecoder.isDecodeSwitched();
        else return false;
    }

    public void setStreamRateListener(OnStreamRateListener rateListener) {
        rateCounter.setRateListener(rateListener);
    }

    /**
     * Without an audio decoder this returns false and skips the codec manager too; the &&
     * short-circuits, so CodecManager.initialize is also skipped when audio init fails.
     */
    public boolean init() {
        boolean ret = false;

        if (audioDecoder != null) {
            ret = audioDecoder.init();
        }
        if (codecManager != null) {
            ret = ret && this.codecManager.initialize();
        }
        return ret;
    }

    /**
     * Restarts the 1000 ms rate reporting, then starts audio and the decode thread; there are no
     * null checks, so registerRenderTarget must have run, and init must have reached Init for
     * startDecoding to act, though true is returned either way.
     */
    public boolean start() {
        rateCounter.resetRate();

        audioDecoder.start();
        this.codecManager.startDecoding();

        return true;
    }

    /**
     * Codecs are released even if the audio stop failed; true only if both succeed.
     */
    public boolean stop() {
        this.rateCounter.restart();
        boolean ret = false;
        if (audioDecoder != null) {
            ret = audioDecoder.stop();
        }
        if (codecManager != null) {
            ret = this.codecManager.releaseCodecs() && ret;
        }
        return ret;
    }

    /**
     * Pauses audio first; the codec manager is paused only when that succeeded, and the result is
     * true only when both did.
     */
    public boolean setPaused(boolean pause) {
        boolean ret = false;

        if (audioDecoder != null) {
            ret = audioDecoder.setPaused(pause);
        }
        if (codecManager != null) {
            ret = ret && this.codecManager.setPaused(pause);
        }
        return ret;
    }
}
