/*
 * Shows a short toast with the given text on the UI thread, doing nothing without a current
 * activity.
 */
package com.zaldalin.puzzle.zaldalin3d.Utility;

import android.widget.Toast;

import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

/**
 * 系统消息
 *
 */
public class BCSystemMessage {

    /**
     * 显示消息
     * @param message 消息
     */
    public static void showMessage(final String message)
    {
        final BCAppActivity activity = BCAppActivity.getInstance();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The activity is fetched again when the task runs, and any exception from
                    // building or showing the toast is swallowed.
                    Toast.makeText(BCAppActivity.getInstance(), message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        });
    }
}
