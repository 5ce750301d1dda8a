/*
 * Adds a callback that receives the sample count and the matched tones.
 */
package voice.decoder;

/**
 * 识别回调, also receiving the matched tones
 */
public interface ExVoiceRecognizerListener extends VoiceRecognizerListener {
    void onRecognizeMatch(int sampleCount, VoiceMatch[] matches);
}
