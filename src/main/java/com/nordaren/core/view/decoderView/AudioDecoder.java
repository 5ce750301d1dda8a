/*
 * Wraps one streaming AudioTrack: init creates it, start begins playback, decode writes each
 * arriving frame, stop halts playback and release frees the track. decode skips a frame unless
 * start has run, the decode switch is on and playback is not paused. Every method is synchronized,
 * so the stream thread and UI calls never interleave.
 */
package com.nordaren.core.view.decoderView;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.nordaren.core.model.XmSysDataDef;

/**
 * Plays the stream's PCM audio frames (8 kHz, mono, 16 bit) on an AudioTrack as they arrive.
 * Frames are dropped while the decode switch is off or playback is paused.
 */
public class AudioDecoder {
    private static final int SAMPLE_RATE = 8000;

    private AudioTrack track;
    /**
     * Off at first, so no frame plays until setDecodeSwitch(true), even after start.
     */
    private boolean decodeSwitch = false;
    private boolean started = false;
    private boolean paused = false;

    public synchronized boolean init() {
        if (track != null) {
            return true;
        }
        int bufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize gives a negative code when the format is not supported.
        if (bufSize <= 0) {
            return false;
        }
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufSize * 2, AudioTrack.MODE_STREAM);
        // Released and cleared so a later init can try again.
        if (track.getState() != AudioTrack.STATE_INITIALIZED) {
            track.release();
            track = null;
            return false;
        }
        return true;
    }

    public synchronized boolean start() {
        if (track == null) {
            return false;
        }
        started = true;
        paused = false;
        track.play();
        return true;
    }

    /**
     * True once init has made the track, so audio frames are worth sending.
     */
    public synchronized boolean isReady() {
        return track != null;
    }

    /**
     * Writes without blocking, so a full track drops the rest of the frame instead of holding up
     * the stream thread. A dropped frame counts as handled, as dropped video frames do.
     */
    public synchronized boolean decode(XmSysDataDef.XmPlayStreamInfo info) {
        if (track == null || !started || !decodeSwitch || paused || info.buff == null) {
            return true;
        }
        // A track paused by setDecodeSwitch(false) resumes here with the first frame after the
        // switch is turned on again.
        if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            track.play();
        }
        // buffersize is used when it is positive and fits in the buffer. With buff 640 and
        // buffersize 320, 320 bytes are written; with buffersize 0, 640 are written.
        int len = Math.min(info.buff.length, info.buffersize > 0 ? info.buffersize : info.buff.length);
        // write returns the bytes taken or a negative error, so a partial write still counts as
        // success.
        return track.write(info.buff, 0, len, AudioTrack.WRITE_NON_BLOCKING) >= 0;
    }

    /**
     * Turning the switch off drops the audio still queued in the track.
     */
    public synchronized void setDecodeSwitch(boolean enable) {
        decodeSwitch = enable;
        if (!enable && track != null) {
            track.pause();
            track.flush();
        }
    }

    public synchronized boolean isDecodeSwitched() {
        return decodeSwitch;
    }

    public synchronized boolean setPaused(boolean pause) {
        if (track == null) {
            return false;
        }
        paused = pause;
        if (pause) {
            track.pause();
        } else {
            track.play();
        }
        return true;
    }

    /**
     * Stopping an already stopped or released decoder also succeeds.
     */
    public synchronized boolean stop() {
        started = false;
        if (track != null) {
            // The track is kept, so start can play again without a new init.
            track.stop();
        }
        return true;
    }

    public synchronized void release() {
        if (track != null) {
            track.release();
            track = null;
        }
    }
}
