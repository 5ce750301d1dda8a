/*
 * Checks the sound-wave message path end to end. DataEncoder turns text into hex digits and
 * DataDecoder turns them back; VoicePlayer plays each digit as a tone framed by start and end
 * marks, captured from Robolectric's AudioTrack into pcm. tone finds which frequency each slice
 * holds, and VoiceRecognizer is fed the captured samples as microphone input and must recover the
 * text.
 */
package com.nordaren.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import voice.decoder.DataDecoder;
import voice.decoder.ExVoiceRecognizerListener;
import voice.decoder.VoiceMatch;
import voice.decoder.VoiceRecognizer;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/** The sound-wave messages: text to hex symbols and back, and the symbols played as tones. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCodecTest {
    /**
     * Symbols past the hex digits 0 to 15; each symbol k is played at freqs()[k].
     */
    static final int START = 16, END = 17, REPEAT = 18;

    /**
     * Collects every byte written to any AudioTrack while tap is registered; JUnit makes a new
     * instance per test, so it starts empty each time.
     */
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private volatile int sampleRate;
    private final ShadowAudioTrack.OnAudioDataWrittenListener tap = (track, data, format) -> {
        sampleRate = format.getSampleRate();
        pcm.write(data, 0, data.length);
    };

    @After
    public void tearDown() {
        // Removes the static listener and the record source so they don't carry into later tests.
        ShadowAudioTrack.removeAudioDataListener(tap);
        ShadowAudioRecord.clearSource();
    }

    private static String decode(String hex) {
        return DataDecoder.decodeString(0, hex.getBytes());
    }

    @Test
    public void encodedTextDecodesToItself() {
        assertEquals("67468697320697320612074657374", DataEncoder.encodeString("this is a test"));
        for (String s : new String[] {"Wi-Fi: HomeNet/pass_1!", "客厅摄像头 中文 2", ""}) {
            assertEquals(s, decode(DataEncoder.encodeString(s)));
        }
    }

    @Test
    public void decoderReadsItsOwnExamples() {
        assertEquals("thisisatest", decode("a99d124481324a6"));
        assertEquals("this is a test", decode("67468697320697320612074657374"));
        assertEquals("1234567890中文", decode("631323334353637383930d6d0cec4"));
    }

    /** The frequencies that DeviceBindingImpl gives its player: 4000 Hz up in steps of 150. */
    private static int[] freqs() {
        int[] f = new int[19];
        for (int i = 0; i < f.length; i++) {
            // 4000, 4150 and so on up to 6700 Hz at index 18; START, END and REPEAT are 6400, 6550
            // and 6700.
            f[i] = 4000 + i * 150;
        }
        return f;
    }

    /** Plays text, returning whether onPlayStart and onPlayEnd both came. */
    private boolean play(VoicePlayer player, String text, boolean stopAtStart) throws Exception {
        // Counts both callbacks. The tap is added before play so no written sample is missed, and
        // false comes back if either callback is missing after 10 s.
        CountDownLatch calls = new CountDownLatch(2);
        player.setListener(new VoicePlayerListener() {
            public void onPlayStart(VoicePlayer p) {
                if (stopAtStart) {
                    p.stop();
                }
                calls.countDown();
            }

            public void onPlayEnd(VoicePlayer p) {
                calls.countDown();
            }
        });
        ShadowAudioTrack.addAudioDataListener(tap);
        player.play(text);
        return calls.await(10, TimeUnit.SECONDS);
    }

    /** The index of the frequency strongest in one tone of 16-bit little-endian samples. */
    private static int tone(byte[] b, int from, int len, int[] freqs, int rate) {
        // A single-bin Fourier sum at each candidate frequency. Each sample is rebuilt from an
        // unsigned low byte and a signed high byte, its phase at frequency f after j samples is
        // 2πfj/rate, and the power re²+im² decides. It returns -1 when every power is 0, as for a
        // silent slice.
        int best = -1;
        double bestPower = 0;
        for (int k = 0; k < freqs.length; k++) {
            double re = 0, im = 0;
            for (int j = 0; j < len; j++) {
                short v = (short) ((b[2 * (from + j)] & 0xFF) | (b[2 * (from + j) + 1] << 8));
                double a = 2 * Math.PI * freqs[k] * j / rate;
                re += v * Math.cos(a);
                im += v * Math.sin(a);
            }
            if (re * re + im * im > bestPower) {
                bestPower = re * re + im * im;
                best = k;
            }
        }
        return best;
    }

    @Test
    public void playerWritesOneToneASymbolBetweenMarks() throws Exception {
        String text = DataEncoder.encodeString("ok"); // "66f6b": the second 6 repeats the first
        assertEquals("66f6b", text);
        VoicePlayer player = new VoicePlayer();
        player.setFreqs(freqs());
        assertTrue(play(player, text, false));

        // Digits of "66f6b": 6, REPEAT for the second 6, 15 for f, 6, then 11 for b, framed by
        // START and END.
        int[] want = {START, 6, REPEAT, 15, 6, 11, END};
        byte[] b = pcm.toByteArray();
        int samples = b.length / 2;
        assertEquals(0, samples % want.length);
        // Every tone has the same length: the 7 symbols must split the samples evenly, and slice i
        // starts at sample i times len.
        int len = samples / want.length;
        int[] got = new int[want.length];
        for (int i = 0; i < want.length; i++) {
            got[i] = tone(b, i * len, len, freqs(), sampleRate);
        }
        assertArrayEquals(want, got);
    }

    @Test
    public void stopEndsThePlayAndStillCallsOnPlayEnd() throws Exception {
        VoicePlayer player = new VoicePlayer();
        player.setFreqs(freqs());
        assertTrue(play(player, DataEncoder.encodeString("a long message that stop cuts short"), true));
        // Both callbacks still came, yet not one sample was written.
        assertEquals(0, pcm.size());
    }

    @Test
    public void recognizerHearsThePlayedText() throws Exception {
        String text = DataEncoder.encodeString("Door 1001 ok"); // "6446f6f722...": "44" and "22" repeat
        VoicePlayer player = new VoicePlayer();
        player.setFreqs(freqs());
        assertTrue(play(player, text, false));

        // The microphone hears what the player wrote, then silence.
        ShortBuffer heard = ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] a, int off, int size, boolean blocking) {
                int n = Math.min(size, heard.remaining());
                heard.get(a, off, n);
                // Once the played samples run out, the rest of each read is zeros and the full
                // size is still returned, so the recognizer keeps reading silence instead of
                // seeing an end of input.
                Arrays.fill(a, off + n, off + size, (short) 0);
                return size;
            }
        });
        CountDownLatch end = new CountDownLatch(1);
        String[] result = new String[1];
        VoiceMatch[][] matches = new VoiceMatch[1][];
        // Built at the rate the player wrote, so the frequencies it listens for line up with the
        // played tones.
        VoiceRecognizer recognizer = new VoiceRecognizer(sampleRate);
        recognizer.setFreqs(freqs());
        recognizer.setListener(new ExVoiceRecognizerListener() {
            public void onRecognizeStart(float second) {
            }

            public void onRecognizeMatch(int sampleCount, VoiceMatch[] m) {
                matches[0] = m;
            }

            public void onRecognizeEnd(float second, int errCode, String results) {
                // Only success releases the latch; any other end leaves the test to time out after
                // 10 s and fail.
                if (errCode == VoiceRecognizer.Status_Success) {
                    result[0] = results;
                    end.countDown();
                }
            }
        });
        recognizer.start();
        boolean ended = end.await(10, TimeUnit.SECONDS);
        // Stopped before the asserts, so it does not keep running when one fails.
        recognizer.stop();
        assertTrue(ended);
        assertTrue(recognizer.isStopped());
        assertEquals("Door 1001 ok", decode(result[0]));
        // One match per symbol plus START and END; a repeat replaces a digit rather than adding
        // one, so "66f6b" would give 7.
        assertEquals(text.length() + 2, matches[0].length);
    }
}
