package com.drasazo.boostwsvpn.Utils.LongRunner;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs a task off the main thread and hands its result, or null when it throws, to the callback on
 * that same background thread.
 */
public class TaskRunner {
    private final Executor executor = Executors.newSingleThreadExecutor();

    public interface Callback<R> {
        void onComplete(R result);
    }

    public <R> void executeAsync(Callable<R> callable, Callback<R> callback) {
        executor.execute(() -> {
            R result = null;
            try {
                result = callable.call();
            } catch (Exception e) {
                Log.e("LOG", "executeAsync: " + e.getMessage());
            }
            callback.onComplete(result);
        });
    }
}
