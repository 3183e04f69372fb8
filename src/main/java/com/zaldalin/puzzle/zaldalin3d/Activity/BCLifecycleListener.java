/*
 * Callback pair that BCLifecycleManager calls on each pause and resume of BCAppActivity.
 */
package com.zaldalin.puzzle.zaldalin3d.Activity;

import android.app.Activity;

/**
 * 活动生命周期监听器
 *
 */
public interface BCLifecycleListener {

    void onPause(Activity activity);

    void onResume(Activity activity);
}
