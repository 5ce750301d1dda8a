/*
 * Wraps a native recognizer. The constructors pass a sample rate, 44100 by default, to native
 * init, and start sizes the capture buffer before calling native start. The public on* methods
 * relay recognition events to one optional listener. Match details reach it only if it implements
 * ExVoiceRecognizerListener.
 */
package voice.decoder;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * 识别
 */
public class VoiceRecognizer {
	private int sampleRate = 44100;
	private native void init(int sampleRate);
	public VoiceRecognizer() { init(sampleRate); }
	public VoiceRecognizer(int sampleRate) { this.sampleRate = sampleRate; init(sampleRate); }
	
	public native void setFreqs(int[] freqs);
	
	private VoiceRecognizerListener listener = null;
	
	public void setListener(VoiceRecognizerListener listener) {
		this.listener = listener;
	}
	
	public void start() {
		// Asks for the smallest buffer AudioRecord accepts for mono 16-bit PCM at the configured
		// rate.
		start(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
	}
	
	private native void start(int bufferSize);
	public native void pause(int second);
	public native void stop();
	public native boolean isStopped();
	
	public void onRecognizeStart(float second) {
		if(listener != null)
			listener.onRecognizeStart(second);
	}
	
	public void onRecognizeEnd(float second, int errCode, String results) {
		if(listener != null)
			listener.onRecognizeEnd(second, errCode, results);
	}
	
	public void onRecognizeMatch(int sampleCount, int resultType, short[] resultStarts, 
			short[] resultEnds, float[] resultConfidororPhase) {
		if(listener != null && listener instanceof ExVoiceRecognizerListener) {
			ExVoiceRecognizerListener elistener = (ExVoiceRecognizerListener) listener;
			// resultType is used as the match count, so each of the three arrays needs at least
			// that many entries; entry i of each forms one VoiceMatch.
			VoiceMatch[] vm = new VoiceMatch[resultType];
			for(int i = 0; i < resultType; i++)
				vm[i] = new VoiceMatch(resultStarts[i], resultEnds[i], resultConfidororPhase[i]);
			elistener.onRecognizeMatch(sampleCount, vm);
		}
	}
	
	public static final int Status_Success = 0;
	public static final int Status_ECCError = -2;
	public static final int Status_NotEnoughSignal = 100;
	public static final int Status_NotHeaderOrTail = 101;
	public static final int Status_RecogCountZero = 105;
}
