package com.zaldalin.puzzle.zaldalin3d.Activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 把BCAppActivity的暂停、恢复转告已注册的监听器
 *
 */
public class BCLifecycleManager {

    private static final List<BCLifecycleListener> _listeners = new ArrayList<BCLifecycleListener>();

    public static void addListener(BCLifecycleListener listener) {
        synchronized (_listeners) {
            if (listener != null && !_listeners.contains(listener)) {
                _listeners.add(listener);
            }
        }
    }

    static void onPause(Activity activity) {
        for (BCLifecycleListener listener : snapshot()) {
            listener.onPause(activity);
        }
    }

    static void onResume(Activity activity) {
        for (BCLifecycleListener listener : snapshot()) {
            listener.onResume(activity);
        }
    }

    private static List<BCLifecycleListener> snapshot() {
        synchronized (_listeners) {
            return new ArrayList<BCLifecycleListener>(_listeners);
        }
    }
}
