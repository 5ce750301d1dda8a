/*
 * create starts a HandlerThread and binds the handler to its looper. Every message then runs on
 * that thread and reaches the callback along with the owner fixed at creation.
 */
package com.nordaren.util.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler on a HandlerThread of its own that passes each message, with its owner, to a callback.
 * Quit its looper to end the thread.
 */
public class WorkerHandler<T> extends Handler {

    public interface Callback<T> {
        boolean handleMessage(T owner, Message message);
    }

    private final T owner;
    private final Callback<T> callback;

    private WorkerHandler(Looper looper, T owner, Callback<T> callback) {
        super(looper);
        this.owner = owner;
        this.callback = callback;
    }

    public static <T> WorkerHandler<T> create(T owner, Callback<T> callback) {
        // Every create makes another thread.
        HandlerThread thread = new HandlerThread("WorkerHandler");
        thread.start();
        // getLooper waits until the new thread has prepared its looper.
        return new WorkerHandler<>(thread.getLooper(), owner, callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // The callback's boolean result is not used.
        callback.handleMessage(owner, msg);
    }
}
