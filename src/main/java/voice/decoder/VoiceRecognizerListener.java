/*
 * Callbacks at the start and end of recognition, with times given in seconds.
 */
package voice.decoder;

/**
 * 识别回调
 */
public interface VoiceRecognizerListener {
    void onRecognizeStart(float second);

    /**
     * errCode is one of VoiceRecognizer's Status_ values.
     */
    void onRecognizeEnd(float second, int errCode, String results);
}
