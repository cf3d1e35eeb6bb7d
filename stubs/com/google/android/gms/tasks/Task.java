/* Stand-in for Play services' com.google.android.gms.tasks.Task: the result of an asynchronous
 * operation of the Firebase stand-ins; listeners are called on the main looper once it completes. */
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** Called once the task has completed, successfully or not. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /** Called with the result if the task succeeds, unless the activity is destroyed by then. */
    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);

    /** Called with the exception if the task fails, unless the activity is destroyed by then. */
    public abstract Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener);
}
