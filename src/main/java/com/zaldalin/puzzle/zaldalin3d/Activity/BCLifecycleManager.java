/*
 * Keeps a static list of listeners and calls each one, in registration order, when BCAppActivity
 * pauses or resumes.
 */
package com.zaldalin.puzzle.zaldalin3d.Activity;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把BCAppActivity的暂停、恢复转告已注册的监听器
 *
 */
public class BCLifecycleManager {

    /**
     * Copy-on-write lets a listener be added while a loop is iterating; that loop sees the list as
     * it began. A listener added twice is called twice.
     */
    private static final List<BCLifecycleListener> _listeners = new CopyOnWriteArrayList<BCLifecycleListener>();

    public static void addListener(BCLifecycleListener listener) {
        _listeners.add(listener);
    }

    static void onPause(Activity activity) {
        for (BCLifecycleListener listener : _listeners) {
            listener.onPause(activity);
        }
    }

    static void onResume(Activity activity) {
        for (BCLifecycleListener listener : _listeners) {
            listener.onResume(activity);
        }
    }
}
