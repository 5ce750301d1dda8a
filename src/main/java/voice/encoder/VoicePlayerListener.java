/*
 * Callbacks before the first tone of a play and after its end.
 */
package voice.encoder;

/**
 * 播放回调
 */
public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
