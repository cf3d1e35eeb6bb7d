/* Stand-in for Play services' com.google.android.gms.tasks.TaskCompletionSource: lets the Firebase
 * stand-ins complete the Task they hand out. Listeners run on the main looper, both those added
 * before completion and those added after it. */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {

    private final SimpleTask<TResult> task = new SimpleTask<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }

    private static final class SimpleTask<TResult> extends Task<TResult> {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<Runnable> pending = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        synchronized void complete(TResult result, Exception exception) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            for (Runnable r : pending) {
                mainHandler.post(r);
            }
            pending.clear();
        }

        private synchronized void whenComplete(Runnable r) {
            if (complete) {
                mainHandler.post(r);
            } else {
                pending.add(r);
            }
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
            whenComplete(() -> listener.onComplete(this));
            return this;
        }

        @Override
        public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
            whenComplete(() -> {
                if (exception == null && !isGone(activity)) {
                    listener.onSuccess(result);
                }
            });
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(final Activity activity, final OnFailureListener listener) {
            whenComplete(() -> {
                if (exception != null && !isGone(activity)) {
                    listener.onFailure(exception);
                }
            });
            return this;
        }

        /**
         * Activity-scoped listeners are skipped here only once the activity is destroyed, whereas
         * Play services removes them when the activity stops.
         */
        private static boolean isGone(Activity activity) {
            return activity != null && activity.isDestroyed();
        }
    }
}
