// Stand-in for the Play services tasks API (served only as an AAR); see Task.java.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
