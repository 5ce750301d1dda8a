/*
 * Runs a background polling loop that drains decoded output from whichever VideoDecoder is set,
 * sleeping 20 ms between passes, and parks on a condition while no decoder is set. setDecoder and
 * stop signal that condition, so the loop resumes or ends without waiting out a timeout.
 */
package com.nordaren.core.view.decoderView;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DecodeLoop implements Runnable {
    private VideoDecoder decoder;
    private ReentrantLock lock = new ReentrantLock();
    private Condition wakeup = this.lock.newCondition();
    /**
     * Set by stop and never cleared; run checks it at the top of every pass, so a stopped loop
     * returns from any later run at once.
     */
    private boolean stopped = false;

    /**
     * Setting null wakes nothing; the loop notices on its next pass and parks until a non-null
     * decoder is set.
     */
    public void setDecoder(VideoDecoder decoder) {
        this.decoder = decoder;
        if (this.decoder != null) {
            this.lock.lock();
            try {
                this.wakeup.signalAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.lock.unlock();
        }
    }

    public void stop() {
        this.stopped = true;
        this.lock.lock();
        try {
            this.wakeup.signalAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.lock.unlock();
    }

    @Override
    public void run() {
        while (!this.stopped) {
            if (decoder != null) {
                try {
                    // A false result (nothing rendered, not ready, released) gets one immediate
                    // retry unless the output format has changed; exceptions are discarded so a
                    // failing decoder cannot end the loop.
                    if (!this.decoder.drainOutput() && !this.decoder.isFormatChanged()) {
                        this.decoder.drainOutput();
                    }
                } catch (Exception e) {
                }

                try {
                    // Each drainOutput may already block up to 150 ms, so one pass takes at least
                    // 20 ms plus those waits.
                    Thread.sleep(20L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.lock.lock();
                try {
                    // Checked again under the lock, so a stop or decoder signalled just before is
                    // not missed.
                    if (!this.stopped && this.decoder == null) {
                        this.wakeup.await();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.lock.unlock();
            }
        }
    }
}
