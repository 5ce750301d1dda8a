/*
 * Runs background work on AsyncTask's shared thread pool in two ways. As an AsyncTask, it passes
 * the first request argument to a RequestHandler off the main thread and reports start, success or
 * error to a ResultListener. Its static submit methods wrap a Runnable in a ChainedFutureTask,
 * which can run one follow-up on the same thread and can be cancelled before it starts.
 * submitWithTimeout also records the task in pendingTasks, which a CountdownTimer walks on each
 * tick to cancel overdue tasks; finished tasks remove their own entries.
 */
package com.nordaren.util.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import com.nordaren.util.task.TaskResult.ErrorResult;
import com.nordaren.util.task.TaskResult.RequestResult;
import com.nordaren.util.task.TaskResult.SuccessResult;
import com.nordaren.util.timer.DelayTimer;

public class RequestTask extends AsyncTask<RequestResult, Void, TaskResult> {
    /**
     * Shared by submitWithTimeout, the timer's ticks and finishing tasks, and every access locks
     * on the list itself. The static block below makes the shared pool drop rejected work
     * silently.
     */
    private static List<TimeoutEntry> pendingTasks = new ArrayList<>();
    static {
        ((ThreadPoolExecutor) THREAD_POOL_EXECUTOR).setRejectedExecutionHandler(new IgnoreRejectedHandler());
    }
    /**
     * Created on the first timed submit and reused by all later ones.
     */
    private static CountdownTimer timer;
    private RequestHandler handler;
    private ResultListener listener;

    public RequestTask(RequestHandler handler, ResultListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public static class ChainedFutureTask extends FutureTask<Void> {
        private volatile boolean cancelled;

        private Runnable task;

        private ChainedFutureTask next;

        private ChainedFutureTask parent;

        /**
         * 0 for a submitted task; chain sets a follow-up to its parent's depth plus one.
         */
        private int depth;

        private Lock lock;

        /**
         * progress state.<br>
         * 0-not scheduled.<br>
         * 1-running.<br>
         * 2-done.
         */
        private volatile int state;
        /**
         * Guards the write of state 2 against chain, so a follow-up is either attached before
         * completion or refused.
         */
        private final Object stateLock;

        public ChainedFutureTask(Runnable task) {
            super(task, null);
            this.lock = new ReentrantLock();
            this.state = 0;
            this.stateLock = new Object();
            this.depth = 0;
            this.task = task;
            this.cancelled = false;
        }

        public ChainedFutureTask(Runnable task, ChainedFutureTask parent) {
            super(task, null);
            this.lock = new ReentrantLock();
            this.state = 0;
            this.stateLock = new Object();
            this.depth = 0;
            this.task = task;
            this.parent = parent;
        }


        private void setState(int newState) {
            synchronized (this.stateLock) {
                this.state = newState;
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {

            // tryLock fails while run holds the lock, so a running task falls through to
            // FutureTask.cancel, which may interrupt it.
            if (this.lock.tryLock()) {
                // Not yet started: only the flag is set and true returned; when the pool later
                // calls run, it sees the flag and returns without the work or any follow-up.
                if (this.getState() == 0) {
                    // not started yet: mark it so run() skips the work
                    this.cancelled = true;
                    this.lock.unlock();
                    return true;
                }
                this.lock.unlock();
            }
            return super.cancel(mayInterruptIfRunning);
        }


        /**
         * chain a task to run after this one.<br>
         *
         * @param task the task to run next
         * @return the chained task, or null if this task is already done.
         */
        public ChainedFutureTask chain(Runnable task) {
            // Checked under stateLock against run's setState(2), and run reads next only after
            // that, so a follow-up attached here is always seen.
            synchronized (this.stateLock) {
                if (this.state == 2) {
                    return null;
                }
                // A second call replaces the earlier follow-up, so only the last one runs.
                this.next = new ChainedFutureTask(task, this);
                this.next.depth = this.depth + 1;
            }

            return this.next;
        }


        @Override
        public void run() {
            // Held until any follow-up has also finished, because next.run() executes inline on
            // this pool thread.
            this.lock.lock();
            if (this.cancelled) {
                this.lock.unlock();
            } else {
                this.setState(1);
                try {
                    super.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.setState(2);
                if (this.next != null) {
                    this.next.run();
                }
                this.task = null;
                this.lock.unlock();
                // A finished timed task removes its own entry so the timer stops counting it; a
                // skipped task leaves its entry for the timer to expire.
                synchronized (pendingTasks) {
                    for (TimeoutEntry entry : pendingTasks) {
                        if (entry.future == this) {
                            pendingTasks.remove(entry);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public boolean isDone() {
            if (this.state == 2) {
                return true;
            }
            return super.isDone();
        }

        public int getState() {
            return this.state;
        }

    }

    private static class CountdownTimer extends DelayTimer {

        int target = 0;

        int count = 0;

        CountdownTimer() {
            super(true);
        }

        /**
         * count only grows: with 3 ticks left arm(10) sets 10, but with 10 left arm(5) keeps 10,
         * so ticking lasts as long as the longest pending limit.
         */
        public synchronized void arm(int seconds) {
            if (this.count < seconds) {
                this.target = seconds;
                this.count = seconds;
            }
            if (!this.isRunning()) {
                this.scheduleTick();
            }
        }

        public void scheduleTick() {
            this.schedule(1000L, true);
        }

        @Override
        public synchronized void onTick() {
            --this.count;
            // Walked under its lock, as running tasks remove their entries when they finish.
            synchronized (pendingTasks) {
                try {
                    int index;
                    for (index = 0; index < pendingTasks.size(); index++) {
                        TimeoutEntry entry = pendingTasks.get(index);
                        ++entry.elapsed;
                        // elapsed starts at 0, so a limit of 3 fires on the third tick.
                        if (entry.elapsed == entry.limit) {
                            // A task the caller cancelled before it started gets no onTimeout.
                            boolean cancelled = entry.future.cancelled;
                            entry.future.cancel(true);
                            // onTimeout fires only for a task still waiting to start; a running
                            // task is interrupted by cancel without a callback.
                            if (!cancelled && entry.future.getState() == 0 && entry.listener != null) {
                                entry.listener.onTimeout(entry.future);
                            }
                            pendingTasks.remove(index);
                            // Steps back so the entry shifted into this index is not skipped.
                            --index;
                        }
                    }
                } catch (Exception e) {
                    // ignored; an exception from a listener ends this tick's walk
                }
            }
            // Once count reaches zero the timer stops, and a later arm schedules it again.
            if (this.count == 0) {
                this.stop();
            }
        }
    }

    /**
     * Rejected submissions are dropped without running or throwing.
     */
    private static class IgnoreRejectedHandler implements RejectedExecutionHandler {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            ;
        }
    }

    private static class TimeoutEntry {

        ChainedFutureTask future;

        TimeoutListener listener;

        int limit;

        int elapsed;

        TimeoutEntry(TimeoutListener listener, ChainedFutureTask future, int limit) {
            this.listener = listener;
            this.future = future;
            this.limit = limit;
        }
    }

    public static interface TimeoutListener {
        void onTimeout(ChainedFutureTask task);
    }

    /**
     * Runs with no timeout; the returned future can be cancelled, or chained until it finishes.
     */
    public static ChainedFutureTask submit(Runnable task) {
        ChainedFutureTask future = new ChainedFutureTask(task);
        THREAD_POOL_EXECUTOR.execute(future);
        return future;
    }

    public static ChainedFutureTask submitWithTimeout(Runnable task, TimeoutListener listener, int seconds) {
        ChainedFutureTask future;
        future = new ChainedFutureTask(task);
        // Without a listener or with a non-positive limit, no entry is kept and the call acts like
        // submit.
        if (listener != null && seconds > 0) {
            synchronized (pendingTasks) {
                // Registered before execute so a task that finishes at once still finds and
                // removes its entry.
                pendingTasks.add(new TimeoutEntry(listener, future, seconds));
            }
            if (timer == null) {
                timer = new CountdownTimer();
            }
            timer.arm(seconds);
        }
        THREAD_POOL_EXECUTOR.execute(future);
        return future;
    }

    /**
     * Receives doInBackground's result through onPostExecute; with no listener the result is
     * dropped.
     */
    protected void dispatchResult(TaskResult result) {
        super.onPostExecute(result);
        if (this.listener == null) {
            return;
        }
        if (result instanceof ErrorResult) {
            this.listener.onError((ErrorResult) result);
        } else if (result instanceof SuccessResult) {
            this.listener.onSuccess((SuccessResult) result);
        } else {
            // Any other result type, including RequestResult, throws here.
            throw new RuntimeException("return a result neithor instance of NetErr nor NetSuc");
        }
    }

    /**
     * Null or empty params give the handler null, and any params after the first are ignored.
     */
    protected TaskResult runRequest(RequestResult... params) {
        RequestResult reqRes = null;
        if (params != null) {
            if (params.length == 0) {
                reqRes = null;
            } else {
                reqRes = params[0];
            }
        }
        return this.handler.handle(reqRes);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onStart runs on the UI thread before doInBackground.
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    protected void handleProgress(Void... progress) {
        super.onProgressUpdate(progress);
    }

    protected void handleCancelled(TaskResult result) {
        super.onCancelled(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    protected void onCancelled(TaskResult result) {
        handleCancelled(result);
    }

    protected void onProgressUpdate(Void... progress) {
        handleProgress(progress);
    }

    protected void onPostExecute(TaskResult result) {
        dispatchResult(result);
    }

    protected TaskResult doInBackground(RequestResult... params) {
        return runRequest(params);
    }
}
