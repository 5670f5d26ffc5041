// Stand-in for Google Play services tasks (not on Maven Central): only the members GoogleLoginHelper calls.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * A task that is complete when made: it holds either its result or the exception it failed with.
 */
public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Throws the failure when it is of the given type, else wraps it. */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (exception != null) {
            if (type.isInstance(exception)) {
                throw type.cast(exception);
            }
            throw new IllegalStateException(exception);
        }
        return result;
    }

    /** The task is already complete, so the listener is called at once. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
