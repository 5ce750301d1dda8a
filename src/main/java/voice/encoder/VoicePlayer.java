/*
 * Turns a hex string into audio: play() starts a thread that writes one 50 ms sine tone per symbol
 * to a streaming AudioTrack, with a start tone before the symbols and an end tone after them. Each
 * hex char becomes a frequency index through Util.hexChar2Int, and that index is looked up in the
 * array given to setFreqs, which must be set before play. The playing flag, guarded by the
 * object's lock, allows only one play at a time. The volatile stopped flag lets stop() end the
 * loop between tones. The listener is called on the play thread before the first tone and after
 * the track is released.
 */
package voice.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import voice.Util;

/**
 * 播放音波: plays an encoded string as one tone per hex symbol, framed by a start and an end tone.
 */
public class VoicePlayer {
    private static final int SAMPLE_RATE = 44100;
    private static final int TONE_MS = 50;
    // Frequency indexes after the 16 hex digits.
    private static final int START = 16;
    private static final int END = 17;
    private static final int REPEAT = 18;

    private int[] freqs;
    private VoicePlayerListener listener;
    /**
     * Set by stop() on any thread and read by the play thread before each tone; it is volatile so
     * that the play thread sees the write.
     */
    private volatile boolean stopped = false;
    /**
     * Read and written only under the object's lock, in play() and in the play thread's
     * synchronized block.
     */
    private boolean playing = false;

    public void setListener(VoicePlayerListener listener) {
        this.listener = listener;
    }

    /**
     * freqs[0..15] for the hex digits, then the start, end and repeated-symbol tones.
     */
    public void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    /**
     * Plays text on its own thread; a call made while a play is running is ignored.
     */
    public synchronized void play(final String text) {
        if (playing) {
            return;
        }
        playing = true;
        stopped = false;
        new Thread(new Runnable() {
            public void run() {
                if (listener != null)
                    listener.onPlayStart(VoicePlayer.this);
                playTones(text);
                // Cleared before onPlayEnd, so the listener may start the next play.
                synchronized (VoicePlayer.this) {
                    playing = false;
                }
                if (listener != null)
                    listener.onPlayEnd(VoicePlayer.this);
            }
        }).start();
    }

    /**
     * Ends the running play after its current tone; onPlayEnd still follows.
     */
    public void stop() {
        stopped = true;
    }

    private void playTones(String text) {
        // 44100 * 50 / 1000 = 2205 samples per tone, which is 4410 bytes.
        int toneLen = SAMPLE_RATE * TONE_MS / 1000;
        // The buffer holds at least one whole tone, so a 4410-byte write fits even when the
        // platform minimum is smaller.
        int bufSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), toneLen * 2);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
        track.play();
        // 16-bit little-endian PCM, two bytes a sample.
        byte[] tone = new byte[toneLen * 2];
        // A symbol equal to the one before is sent as the repeat tone, so no two tones in a row
        // are the same: "aab" plays a, repeat, b.
        int prev = -1;
        // i runs from -1 to text.length(): -1 plays START and text.length() plays END. Because
        // stopped is checked before each tone, no END tone is played after a stop.
        for (int i = -1; i <= text.length() && !stopped; i++) {
            int sym = i < 0 ? START : i == text.length() ? END : Util.hexChar2Int((byte) text.charAt(i));
            // Only the symbol just before counts. After a REPEAT, prev is 18, so "aaa" plays a,
            // repeat, a.
            if (sym == prev) {
                sym = REPEAT;
            }
            prev = sym;
            for (int j = 0; j < toneLen; j++) {
                // The amplitude is 0.8 of Short.MAX_VALUE, about 26213, and the phase starts again
                // at zero for every tone.
                short v = (short) (Math.sin(2 * Math.PI * freqs[sym] * j / SAMPLE_RATE) * Short.MAX_VALUE * 0.8);
                tone[2 * j] = (byte) v;
                tone[2 * j + 1] = (byte) (v >> 8);
            }
            // In stream mode, write blocks until the bytes are queued, which paces the loop at
            // about one tone per 50 ms.
            track.write(tone, 0, tone.length);
        }
        track.stop();
        track.release();
    }
}
