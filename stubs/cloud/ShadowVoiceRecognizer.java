// Stand-in for the natives of VoiceRecognizer in the maker's closed voiceRecog library: it keeps the
// state it is given and reports start and end through the recognizer's own callbacks.
package cloud;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import voice.decoder.VoiceRecognizer;

@Implements(className = "voice.decoder.VoiceRecognizer", isInAndroidSdk = false)
public class ShadowVoiceRecognizer {
    @RealObject
    private VoiceRecognizer real;
    private int sampleRate;
    private int[] freqs;
    private int pausedSeconds;
    private long startedAt;
    private boolean stopped = true;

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
        stopped = false;
        startedAt = System.currentTimeMillis();
        real.onRecognizeStart(0f);
    }

    @Implementation
    protected void pause(int second) {
        pausedSeconds = second;
    }

    /** No microphone sound reaches the stand-in, so a stop ends with too little signal. */
    @Implementation
    protected void stop() {
        if (!stopped) {
            stopped = true;
            real.onRecognizeEnd((System.currentTimeMillis() - startedAt) / 1000f, VoiceRecognizer.Status_NotEnoughSignal, "");
        }
    }

    @Implementation
    protected boolean isStopped() {
        return stopped;
    }
}
