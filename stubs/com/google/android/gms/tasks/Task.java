// Stand-in for the Play services tasks API (served only as an AAR): a task that its producer
// completes with a result; once it is complete, each listener is called once, on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete = false;
    private TResult result = null;
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<OnCompleteListener<TResult>>();

    public synchronized Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listeners.add(listener);
        if (complete) {
            notifyListeners();
        }
        return this;
    }

    public synchronized void setResult(TResult result) {
        this.result = result;
        complete = true;
        notifyListeners();
    }

    public synchronized boolean isSuccessful() {
        return complete;
    }

    public synchronized TResult getResult() {
        return result;
    }

    private void notifyListeners() {
        for (final OnCompleteListener<TResult> listener : listeners) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Task.this);
                }
            });
        }
        listeners.clear();
    }
}
