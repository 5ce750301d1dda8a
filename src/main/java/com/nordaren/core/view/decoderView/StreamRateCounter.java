/*
 * Counts audio and video bytes between timer ticks and reports each interval's totals in whole KiB
 * to a listener, e.g. 3000 video bytes in one tick report 2. resetRate arms a repeating 1000 ms
 * tick, and each tick takes and zeroes both counters in one locked step.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.sysInterface.OnStreamRateListener;
import com.nordaren.util.timer.DelayTimer;

public class StreamRateCounter extends DelayTimer {

    public StreamRateCounter(){
        super(true);
    }

    private volatile long videoBytes;
    private volatile long audioBytes;

    public synchronized void addVideoBytes(long bytes){
        videoBytes += bytes;
    }

    public synchronized void addAudioBytes(long bytes){
        audioBytes += bytes;
    }

    private OnStreamRateListener rateListener;

    public void setRateListener(OnStreamRateListener listener){
        this.rateListener = listener;
    }

    public void resetRate(){
        videoBytes = 0;
        audioBytes = 0;
        start(1000, true);
    }

    @Override
    @Deprecated
    public synchronized void start(long delayMillis, boolean repeat) {
        // Zeroing here too means bytes counted before a restart never reach the first report.
        videoBytes = 0;
        audioBytes = 0;
        super.start(delayMillis, repeat);
    }

    @Override
    public void onTick() {
        if(rateListener != null){
            long video;
            long audio;
            // Read and cleared together, so bytes added meanwhile count in the next tick.
            synchronized (this) {
                video = videoBytes;
                audio = audioBytes;
                videoBytes = 0;
                audioBytes = 0;
            }
            rateListener.onStreamRate(video/1024, audio/1024);
        }
    }
}
