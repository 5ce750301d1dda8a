/*
 * Two methods: one sets the audio switch, the other reads it back.
 */
package com.nordaren.core.view.decoderView;

/**
 * Audio switch of a media decoder.
 */
public interface IXmGlCtrl {
    boolean setAudioDecodeSwitch(boolean enable);

    boolean isAudioDecodeSwtiched();
}
