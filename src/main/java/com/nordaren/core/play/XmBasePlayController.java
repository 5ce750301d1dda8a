/*
 * Abstract base for player controllers that owns one MediaDecoder, binds it to a GlViewHost's
 * render controller and relays the decoder's events to outside listeners. attachDisplayView
 * creates or reuses the decoder and runs register, init and start in order. detachDisplayView
 * undoes the wiring and drops the decoder, so the next attach builds a new one. The decoder
 * reports the first I-frame to one OnGetStreamListener and stream rates to a list of listeners.
 * The audio switches delegate to the decoder and report false while none is attached.
 */
package com.nordaren.core.play;

import com.nordaren.core.sys.SysBase;
import com.nordaren.core.sys.XmSystem;
import com.nordaren.core.sys.XmSystemCore;
import com.nordaren.core.sysInterface.INordaRenStreamCalculator;
import com.nordaren.core.sysInterface.IXmPlayerCtrl;
import com.nordaren.core.sysInterface.IXmSystem;
import com.nordaren.core.sysInterface.OnGetStreamListener;
import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.core.view.decoderView.GlViewHost;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.core.view.decoderView.LifecycleListener;
import com.nordaren.core.view.decoderView.MediaDecoder;
import com.nordaren.core.view.decoderView.OnGetFirstIFrameListener;
import com.nordaren.util.log.Logger;

import java.util.ArrayList;

public abstract class XmBasePlayController extends SysBase implements INordaRenStreamCalculator, IXmPlayerCtrl, OnStreamRateListener, OnGetFirstIFrameListener {

    /**
     * Called back by the decoder because attach and setOnGetStreamListener register this object as
     * its first I-frame listener; it does nothing until a stream listener is set.
     */
    @Override
    public void getGetFirstIFrame() {
        if (streamListener != null) {
            streamListener.onGetStream();
        }
    }

    private long mSourceHandle = 0;
    /**
     * Null until attachDisplayView and set back to null by detachDisplayView; the lifecycle
     * callbacks compare against this field to ignore stale decoders.
     */
    private MediaDecoder mediaDecoder;
    protected IXmSystem system = XmSystem.getInstance();

    /**
     * The cast expects the shared system instance to be an XmSystemCore; only a null instance is
     * skipped.
     */
    protected void resetSystem() {
        XmSystemCore systemCore = (XmSystemCore) system;
        if (systemCore != null) {
            systemCore.reset();
        }
    }

    private OnGetStreamListener streamListener;

    @Override
    public void setOnGetStreamListener(OnGetStreamListener listener) {
        // If no decoder exists yet, the listener is only stored here and attachDisplayView wires
        // the decoder to this object later.
        if (mediaDecoder != null)
            mediaDecoder.setFirstIFrameListener(this);
        streamListener = listener;
    }

    /**
     * 开启视频
     */
    protected synchronized boolean attachDisplayView(final IXmGlView glView) {
        boolean started;
        // Any view that is not a GlViewHost is rejected before the decoder is created or touched.
        if (!(glView instanceof GlViewHost)) {
            return false;
        }


        // Repeated attaches without a detach reuse the same decoder.
        if (mediaDecoder == null) {
            mediaDecoder = new MediaDecoder();
        }
        mediaDecoder.setFirstIFrameListener(this);

        // Points the shared decoder view's frames at this decoder; detachDisplayView clears it
        // again.
        XmSystem.getDecoderViewInstance().setFrameListener(mediaDecoder);


        final GlViewHost glViewHost = (GlViewHost) glView;
        glViewHost.getController().resume();

        Logger.log("LifeDele", "---attachDisplayView---glview " + glView.hashCode() + " mediadecode" + mediaDecoder.hashCode() + " render " + glViewHost.getController().hashCode());

        logger.log("--attachDisplayView--");
        // Each step runs only if the previous one succeeded. For example, if register returns true
        // and init returns false, start is never called and the method returns false.
        boolean registered = mediaDecoder.registerRenderTarget(glViewHost.getController());
        logger.log("--attachDisplayView--1");
        boolean res;
        if (registered)
            res = mediaDecoder.init();
        else res = false;

        logger.log("--attachDisplayView--2");
        if (res) {
            started = mediaDecoder.start();
        } else {
            started = false;
        }

        logger.log("--attachDisplayView init decoder over--");
        // The lifecycle listener and stream rate listener are installed even when start failed, so
        // the host can still pause, resume or stop this decoder.
        glViewHost.setLifecycleListener(new LifecycleListener() {
                                            @Override
                                            public void onDestroy(final Object decoder) {
                                                Logger.log("LifeDele", "---surface delegate onDestoryed---" + (decoder == mediaDecoder));
                                                // After a detach, mediaDecoder is null or a newer
                                                // instance, so events about an older decoder fall
                                                // through here and cannot stop or pause the current
                                                // one.
                                                if (decoder != mediaDecoder) return;
                                                if (mediaDecoder != null) {
                                                    mediaDecoder.stop();
                                                }

                                            }

                                            @Override
                                            public void onPause(Object decoder) {
                                                Logger.log("LifeDele", "---surface delegate onPause---" + (decoder == mediaDecoder));
                                                if (decoder != mediaDecoder) return;
                                                if (mediaDecoder != null) {
                                                    mediaDecoder.setPaused(true);
                                                }

                                            }

                                            @Override
                                            public void onResume(Object decoder) {
                                                Logger.log("LifeDele", "---surface delegate onResume---" + (decoder == mediaDecoder));
                                                if (decoder != mediaDecoder) return;
                                                if (mediaDecoder != null) {
                                                    mediaDecoder.setPaused(false);
                                                }

                                            }


                                        }
                , mediaDecoder);
        if (mediaDecoder != null) {
            mediaDecoder.setStreamRateListener(this);
        }
        return started;

    }

    /**
     * Clears the frame listener only when a decoder existed, then forgets it; always returns true,
     * even when nothing was attached.
     */
    protected synchronized boolean detachDisplayView() {

        logger.log("--detachDisplayView--");
        if (mediaDecoder != null) {
            mediaDecoder.unregisterRenderTarget();
        }
        if (mediaDecoder != null) {
            mediaDecoder.setStreamRateListener(null);
        }

        if (mediaDecoder != null) {
            XmSystem.getDecoderViewInstance().setFrameListener(null);
        }
        mediaDecoder = null;
        logger.log("--detachDisplayView over--");
        return true;
    }

    /**
     * Returns false without a decoder; otherwise returns the decoder's own result for the switch.
     */
    @Override
    public boolean openPlayAudio() {
        if (mediaDecoder != null)
            return mediaDecoder.setAudioDecodeSwitch(true);
        return false;
    }

    @Override
    public boolean closePlayAudio() {
        if (mediaDecoder != null)
            return mediaDecoder.setAudioDecodeSwitch(false);
        return false;
    }

    @Override
    public boolean isPlayAudioOpen() {
        if (mediaDecoder != null)
            return mediaDecoder.isAudioDecodeSwtiched();
        return false;
    }


    /**
     * Plain ArrayList: a listener added twice is called twice per rate update, and each unregister
     * removes one occurrence.
     */
    private java.util.List<OnStreamRateListener> streamRateListeners = new ArrayList<>();

    @Override
    public void registerOnStreamRateListener(OnStreamRateListener listener) {
        if (listener != null) {
            streamRateListeners.add(listener);
        }

    }

    @Override
    public void unregisterOnStreamRateListener(OnStreamRateListener listener) {
        if (listener != null) {
            streamRateListeners.remove(listener);
        }
    }


    /**
     * Invoked by the decoder because attach sets this object as its rate listener; the values are
     * forwarded to every registered listener in registration order.
     */
    @Override
    public void onStreamRate(long video, long audio) {
        for (OnStreamRateListener listener : streamRateListeners) {
            listener.onStreamRate(video, audio);
        }
    }
}
