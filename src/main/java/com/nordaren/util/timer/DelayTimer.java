/*
 * Each schedule cancels the previous java.util.Timer and records a fresh one in timer. That field
 * is both the running flag and the token a one-shot task checks before firing. onTick and
 * onTimeout run on the timer thread outside the DelayTimer lock, so they may call schedule or
 * stop.
 */
package com.nordaren.util.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs onTick every period (repeat) or onTimeout once after a delay, on a timer thread of its own
 * that lives only while scheduled. It can be scheduled again after it stopped or fired.
 */
public class DelayTimer {

    private final boolean daemon;
    private Timer timer;

    /**
     * @param daemon whether the timer thread is a daemon thread
     */
    public DelayTimer(boolean daemon) {
        this.daemon = daemon;
    }

    /**
     * Replaces whatever was scheduled before.
     */
    public synchronized void schedule(long delayMillis, final boolean repeat) {
        stop();
        final Timer owner = new Timer("DelayTimer", daemon);
        timer = owner;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (repeat) {
                    onTick();
                    return;
                }
                synchronized (DelayTimer.this) {
                    // If a stop or a new schedule came in after this task started, the task
                    // returns without calling onTimeout.
                    if (timer != owner) {
                        return;
                    }
                    // Cleared before onTimeout runs, so isRunning is false there and onTimeout can
                    // schedule again.
                    timer = null;
                    owner.cancel();
                }
                onTimeout();
            }
        };
        if (repeat) {
            // Fixed delay: with 1000 ms, the first tick comes after about 1 s and then about every
            // 1 s.
            owner.schedule(task, delayMillis, delayMillis);
        } else {
            owner.schedule(task, delayMillis);
        }
    }

    /**
     * Same as schedule.
     */
    @Deprecated
    public synchronized void start(long delayMillis, boolean repeat) {
        schedule(delayMillis, repeat);
    }

    /**
     * True while a tick or a timeout is still to come.
     */
    public synchronized boolean isRunning() {
        return timer != null;
    }

    /**
     * Drops what is scheduled; safe to call from onTick.
     */
    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void cancel() {
        stop();
    }

    /**
     * Drops what is scheduled, so the next schedule starts from zero.
     */
    public void restart() {
        // Does no more than stop.
        stop();
    }

    /**
     * Called every period of a repeating schedule.
     */
    public void onTick() {
    }

    /**
     * Called once when a one-shot schedule fires; by default a single tick.
     */
    public void onTimeout() {
        onTick();
    }
}
