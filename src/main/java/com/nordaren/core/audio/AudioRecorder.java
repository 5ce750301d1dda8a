/*
 * Opens the microphone with AudioRecord, polls it without blocking and hands back copies of the
 * PCM it has gathered, measuring each frame's loudness on the way. startRecord closes any earlier
 * recorder before opening a new one, stopCapture only stops capturing, and stopRecord also
 * releases the recorder. recordState reports the outcome of the last start. Every method is
 * synchronized, so a polling thread and UI calls never interleave.
 */
package com.nordaren.core.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records 8 kHz mono 16-bit PCM from the microphone for talk. Can be started again after
 * stopRecord.
 */
public class AudioRecorder {

    /**
     * getRecordState value when the microphone could not be opened: no record permission.
     */
    private static final int STATE_NO_PERMISSION = -2;
    private static final int SAMPLE_RATE = 8000;

    /**
     * Null before the first start and after stopRecord, which is why readFrame checks it first.
     */
    private AudioRecord record;
    /**
     * Reused by every readFrame call, which is why each frame is returned as a copy.
     */
    private byte[] buffer;
    private int recordState = AudioRecord.RECORDSTATE_STOPPED;
    private int volume;

    public synchronized void startRecord() {
        // Releases any earlier recorder first, so a second start never holds two.
        stopRecord();
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            // The recorder's own buffer is twice the minimum size, and the read buffer is the
            // minimum itself.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
            buffer = new byte[size];
            record.startRecording();
            recordState = record.getState() == AudioRecord.STATE_INITIALIZED
                    ? record.getRecordingState() : STATE_NO_PERMISSION;
        } catch (Exception e) {
            // Any exception while creating or starting the recorder lands here.
            recordState = STATE_NO_PERMISSION;
        }
        if (recordState != AudioRecord.RECORDSTATE_RECORDING) {
            // Without the permission the recorder does not start.
            recordState = STATE_NO_PERMISSION;
            stopRecord();
        }
    }

    /**
     * AudioRecord.RECORDSTATE_RECORDING while recording, -2 when there is no record permission.
     */
    public synchronized int getRecordState() {
        return recordState;
    }

    /**
     * The PCM recorded since the last call, or null when there is none.
     */
    public synchronized byte[] readFrame() {
        if (record == null) {
            return null;
        }
        int n = record.read(buffer, 0, buffer.length, AudioRecord.READ_NON_BLOCKING);
        // A negative n is an error code from read. Both that and 0 give null and leave volume as
        // it was.
        if (n <= 0) {
            return null;
        }
        // Mean square over n/2 samples, then 10·log10. Samples all ±1000 give 1,000,000 and 60 dB.
        // Silence gives a sum of 0, clamped to 1, so 0 dB.
        long sum = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            // Little-endian signed 16-bit sample: bytes 0x18, 0xFC give 0xFC18, that is -1000.
            int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            sum += (long) sample * sample;
        }
        // Loudness of the frame in dB, 0 for silence.
        volume = (int) Math.max(0, 10 * Math.log10(Math.max(1, sum / Math.max(1, n / 2))));
        byte[] frame = new byte[n];
        System.arraycopy(buffer, 0, frame, 0, n);
        return frame;
    }

    /**
     * Loudness of the last frame read, in dB.
     */
    public synchronized int getVolume() {
        return volume;
    }

    public synchronized void stopCapture() {
        if (record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            record.stop();
            recordState = AudioRecord.RECORDSTATE_STOPPED;
        }
    }

    public synchronized void stopRecord() {
        if (record != null) {
            stopCapture();
            record.release();
            record = null;
        }
    }
}
