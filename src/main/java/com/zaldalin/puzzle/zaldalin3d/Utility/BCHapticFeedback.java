/*
 * Gives haptic feedback through the app activity's player view: one method fires a virtual-key
 * haptic pulse on that view, and the other reports whether such feedback can be felt. Both first
 * look up the activity singleton and its player view. When either is missing, or any exception
 * occurs, they do nothing or report false.
 */
package com.zaldalin.puzzle.zaldalin3d.Utility;

import android.os.Build;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.widget.FrameLayout;

import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

/**
 * 触觉反馈
 *
 */
public class BCHapticFeedback {

    // 按钮风格
    public final static int StyleButton = 1;
    // 轻风格
    public final static int StyleLight = 2;

    /**
     * 触发一下震动
     * @param style 反馈样式
     */
    public static void hapticOccurred(int style) {
        try {
            BCAppActivity activity = BCAppActivity.getInstance();
            if (activity == null) {
                return;
            }

            // UnityPlayer
            FrameLayout player = activity.getUnityPlayer();
            if (player == null) {
                return;
            }

            player.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        } catch (Exception e)
        {
        }
    }

    /**
     * 是否可用
     * @return true：可用；false：不可用
     */
    public static boolean isAvailable() {
        try {
            BCAppActivity activity = BCAppActivity.getInstance();
            if (activity == null) {
                return false;
            }

            // UnityPlayer
            FrameLayout player = activity.getUnityPlayer();
            if (player == null) {
                return false;
            }

            boolean result = false;
            // Feedback counts as available only if the view has haptics enabled, the device runs
            // API 23 or later (where getSystemService(Class) exists) and a vibrator is present.
            if (player.isHapticFeedbackEnabled() && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Vibrator vibrator = activity.getSystemService(Vibrator.class);
                if (vibrator != null) {
                    result = vibrator.hasVibrator();
                }
            }

            return result;
        } catch (Exception e)
        {
            return false;
        }
    }
}
