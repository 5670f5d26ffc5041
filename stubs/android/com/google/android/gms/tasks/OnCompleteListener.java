// Stand-in for Google Play services tasks (not on Maven Central): only the members GoogleLoginHelper calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
