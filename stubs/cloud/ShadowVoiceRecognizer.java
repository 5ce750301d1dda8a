// Stand-in for the natives of VoiceRecognizer in the maker's closed voiceRecog library: from start to
// stop it reads the microphone (AudioRecord, mono 16-bit PCM) on its own thread, finds the strongest of
// the set frequencies in each short window (Goertzel), turns the tones into symbols as VoicePlayer
// plays them (0-15 hex digits, 16 start, 17 end, 18 the same digit again) and reports each message
// between a start and an end tone through the recognizer's own callbacks.
package cloud;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

import voice.decoder.VoiceRecognizer;

@Implements(className = "voice.decoder.VoiceRecognizer", isInAndroidSdk = false)
public class ShadowVoiceRecognizer {
    private static final int START = 16;
    private static final int END = 17;
    private static final int REPEAT = 18;
    // A tone weaker than this amplitude (of 32767) is silence.
    private static final double MIN_LEVEL = 200;
    // Windows a tone must hold to count; a window across two tones is then dropped.
    private static final int MIN_WINDOWS = 2;

    @RealObject
    private VoiceRecognizer real;
    private int sampleRate;
    private int[] freqs;
    private volatile long pausedUntil;
    private volatile boolean stopped = true;
    private Thread listening;

    @Implementation
    protected void init(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Implementation
    protected void setFreqs(int[] freqs) {
        this.freqs = freqs;
    }

    @Implementation
    protected void start(int bufferSize) {
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        record.startRecording();
        stopped = false;
        pausedUntil = 0;
        listening = new Thread(() -> listen(record), "voice-recognizer");
        listening.start();
        real.onRecognizeStart(0f);
    }

    /** Sound heard in the next seconds is dropped, with any message begun before. */
    @Implementation
    protected void pause(int second) {
        pausedUntil = System.currentTimeMillis() + second * 1000L;
    }

    /** Ends the listening thread, which reports the end of a message not heard whole. */
    @Implementation
    protected void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        // A stop from a callback runs on the thread itself, which ends when the callback returns.
        if (Thread.currentThread() != listening) {
            try {
                listening.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Implementation
    protected boolean isStopped() {
        return stopped;
    }

    /**
     * Reads windows of 10 ms until stop, collapsing runs of one strongest tone into one symbol. The
     * seconds reported are those of sound read since start.
     */
    private void listen(AudioRecord record) {
        Message msg = new Message();
        short[] window = new short[sampleRate / 100];
        long pos = 0;
        int runSym = -1;
        int runLen = 0;
        long runStart = 0;
        float runConf = 0;
        while (true) {
            for (int n = 0; n < window.length && !stopped; ) {
                n += Math.max(0, record.read(window, n, window.length - n));
            }
            if (stopped) {
                break;
            }
            boolean paused = System.currentTimeMillis() < pausedUntil;
            int sym = -1;
            float conf = 0;
            if (!paused) {
                double best = 0;
                double sum = 0;
                for (int k = 0; k < freqs.length; k++) {
                    double p = goertzel(window, freqs[k]);
                    sum += p;
                    if (p > best) {
                        best = p;
                        sym = k;
                    }
                }
                if (2 * Math.sqrt(best) / window.length < MIN_LEVEL) {
                    sym = -1;
                }
                conf = sum > 0 ? (float) (best / sum) : 0;
            }
            if (sym == runSym) {
                runLen++;
                runConf += conf;
            } else {
                if (runSym >= 0 && runLen >= MIN_WINDOWS) {
                    msg.symbol(runSym, runStart, pos, runConf / runLen);
                }
                runSym = sym;
                runLen = 1;
                runStart = pos;
                runConf = conf;
            }
            if (paused) {
                msg.open = false;
            }
            pos += window.length;
        }
        record.stop();
        record.release();
        if (msg.open) {
            real.onRecognizeEnd(pos / (float) sampleRate, VoiceRecognizer.Status_NotHeaderOrTail, "");
        } else if (!msg.heard) {
            real.onRecognizeEnd(pos / (float) sampleRate, VoiceRecognizer.Status_NotEnoughSignal, "");
        }
    }

    /** Goertzel power of one frequency over a window. */
    private double goertzel(short[] x, int freq) {
        double coeff = 2 * Math.cos(2 * Math.PI * freq / sampleRate);
        double s1 = 0;
        double s2 = 0;
        for (short v : x) {
            double s = v + coeff * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        return s1 * s1 + s2 * s2 - coeff * s1 * s2;
    }

    /** The message being heard: its hex digits and its matched tones. */
    private final class Message {
        boolean open;
        // A whole message was heard since start.
        boolean heard;
        final StringBuilder text = new StringBuilder();
        final List<long[]> tones = new ArrayList<>();
        final List<Float> confs = new ArrayList<>();

        /** One tone heard from sample start to end (counted from start()). */
        void symbol(int sym, long start, long end, float conf) {
            if (sym == START) {
                open = true;
                text.setLength(0);
                tones.clear();
                confs.clear();
            } else if (!open) {
                return;
            } else if (sym == REPEAT) {
                if (text.length() > 0) {
                    text.append(text.charAt(text.length() - 1));
                }
            } else if (sym < 16) {
                text.append(Character.forDigit(sym, 16));
            }
            tones.add(new long[] {start, end});
            confs.add(conf);
            if (sym == END) {
                open = false;
                heard = true;
                report(end);
            }
        }

        /**
         * Matches, then the text. VoiceMatch holds shorts: a tone's start and end sample count from the
         * message's start tone, capped at Short.MAX_VALUE (0.74 s at 44100 Hz); sampleCount is the
         * whole message's length in samples.
         */
        private void report(long end) {
            long first = tones.get(0)[0];
            int n = tones.size();
            short[] starts = new short[n];
            short[] ends = new short[n];
            float[] c = new float[n];
            for (int i = 0; i < n; i++) {
                starts[i] = (short) Math.min(tones.get(i)[0] - first, Short.MAX_VALUE);
                ends[i] = (short) Math.min(tones.get(i)[1] - first, Short.MAX_VALUE);
                c[i] = confs.get(i);
            }
            real.onRecognizeMatch((int) (end - first), n, starts, ends, c);
            real.onRecognizeEnd(end / (float) sampleRate, VoiceRecognizer.Status_Success, text.toString());
        }
    }
}
