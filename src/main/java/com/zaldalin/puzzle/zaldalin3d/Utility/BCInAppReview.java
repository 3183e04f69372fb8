/*
 * Runs the Play in-app review flow in two asynchronous stages on the UI thread: prepare requests a
 * ReviewInfo from the review manager, and show launches the review with it. Static flags shared by
 * both stages track preparing, showing and a pending show, so a show asked for before preparation
 * finishes runs when the request succeeds. A ReviewInfo counts as stale after thirty minutes and
 * is dropped after each launch, so each review needs its own prepare.
 */
package com.zaldalin.puzzle.zaldalin3d.Utility;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;

import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * App内评价
 *
 */
public class BCInAppReview {

    /*
     用法：
     1. 调用prepare()方法开始进行准备，这是异步方法；
     2. 调用tryToShow()尝试显示评论，若尚未准备好，该方法会返回false；
     3. 评论流程结束后，或准备评论失败时，会调用 inAppReviewCompleted()；
    */

    private static boolean g_isPrepared = false;

    // 是否正在准备中
    private static boolean g_isPreparing = false;

    // 是否正在显示中
    private static boolean g_isShowing = false;

    // 是否正在等待显示
    private static boolean g_isWaitingForShow = false;

    // 已准备的时间
    private static long g_preparedTime = 0;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, thirty minutes.
     */
    private static final long kPrepareOutdateMillis = 30 * 60 * 1000;

    /**
     * Guards g_isPrepared and g_preparedTime together, so readers never see one updated without
     * the other.
     */
    private static Object g_prepareLock = new Object();

    private static ReviewInfo g_reviewInfo = null;

    private static ReviewManager g_reviewManager = null;

    public static void inAppReviewCompleted() {

    }

    /**
     * True only when prepared and the age reaches the limit: prepared at 1,000 ms and checked at
     * 1,801,000 ms gives 1,800,000, which is stale.
     */
    public static boolean isPrepareOutdated() {
        synchronized (g_prepareLock)
        {
            if (g_isPrepared)
            {
                // 已准备的时间
                long preparedTime = System.currentTimeMillis() - g_preparedTime;
                if (preparedTime >= kPrepareOutdateMillis) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 是否已准备好
     */
    public static boolean isPrepared() {
        // A stale ReviewInfo counts as not ready, so tryToShow declines it until a new prepare.
        return g_isPrepared && !isPrepareOutdated();
    }

    public static boolean isSupportInAppReview() {
        // Devices below API 21 never prepare, and a show on them ends at once.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // 准备失败时
    public static void onPrepareFailed() {
        // Only a waiting show is ended; a failed prepare with no pending show makes no call.
        if (g_isWaitingForShow) {
            inAppReviewCompleted();
        }
    }

    // 准备评价
    public static void prepare() {
        // 活动
        Activity activity = BCAppActivity.getInstance();
        if (activity == null) {
            return;
        }

        // Posts to the UI thread, where the review manager calls are made; without an activity
        // nothing happens.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prepareInMainThread();
            }
        });
    }

    // 主线程中准备
    public static void prepareInMainThread() {
        if (!isSupportInAppReview()) {
            return;
        }

        // A second request while one is in flight is dropped, so at most one ReviewInfo request
        // runs at a time.
        if (g_isPreparing) {
            return;
        }

        BCAppActivity activity = BCAppActivity.getInstance();
        if (activity == null) {
            return;
        }

        // An older ReviewInfo is cleared first so it cannot be shown, or pass isPrepared, while
        // the new request is pending.
        if (g_reviewInfo != null)
        {
            g_reviewInfo = null;
            synchronized (g_prepareLock)
            {
                g_isPrepared = false;
                g_preparedTime = 0;
            }
        }

        g_isPreparing = true;

        try {
            if (g_reviewManager == null) {
                g_reviewManager = ReviewManagerFactory.create(activity);
            }

            g_reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(@NonNull Task<ReviewInfo> task) {
                    // Cleared before branching so the next prepare can start after success or
                    // failure alike.
                    g_isPreparing = false;

                    if (task.isSuccessful()) {
                        g_reviewInfo = task.getResult();

                        synchronized (g_prepareLock)
                        {
                            g_isPrepared = true;
                            g_preparedTime = System.currentTimeMillis();
                        }

                        // 如果目前在"等待展示"，显示评价
                        if (g_isWaitingForShow) {
                            // Passing false means a missing ReviewInfo ends the show instead of
                            // starting another prepare.
                            g_isWaitingForShow = false;

                            showInMainThread(false);
                        }
                    }
                    // 准备失败
                    else {
                        // 准备失败
                        onPrepareFailed();
                        g_isWaitingForShow = false;
                    }
                }
            });
        } catch (Exception e)
        {
            // 准备失败
            onPrepareFailed();
            g_isPreparing = false;
            g_isWaitingForShow = false;
        }
    }

    // 显示，在主线程中
    public static void showInMainThread(boolean prepare) {
        if (!isSupportInAppReview()) {
            inAppReviewCompleted();
            return;
        }

        BCAppActivity activity = BCAppActivity.getInstance();
        if (activity == null) {
            inAppReviewCompleted();
            return;
        }

        // 若不存在评论信息
        if (g_reviewInfo == null)
        {
            // With prepare true the show is deferred: the flag makes the prepare callback call
            // showInMainThread once a ReviewInfo arrives.
            if (prepare) {
                g_isWaitingForShow = true;

                prepare();
            }
            else {
                inAppReviewCompleted();
            }
            return;
        }

        g_isWaitingForShow = false;

        // A launch already running turns this call into a no-op that does not call
        // inAppReviewCompleted.
        if (g_isShowing) {
            return;
        }

        g_isShowing = true;

        try {
            if (g_reviewManager == null) {
                g_reviewManager = ReviewManagerFactory.create(activity);
            }

            g_reviewManager.launchReviewFlow(activity, g_reviewInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    g_isShowing = false;

                    // Each ReviewInfo serves a single launch; clearing it with the prepared state
                    // forces a new prepare before the next show.
                    g_reviewInfo = null;
                    synchronized (g_prepareLock)
                    {
                        g_isPrepared = false;
                        g_preparedTime = 0;
                    }

                    inAppReviewCompleted();
                }
            });
        } catch (Exception e) {
            g_isShowing = false;

            g_reviewInfo = null;
            synchronized (g_prepareLock)
            {
                g_isPrepared = false;
                g_preparedTime = 0;
            }

            inAppReviewCompleted();
        }
    }

    /**
     * 尝试显示，若尚未准备好，返回false，否则返回true
     */
    public static boolean tryToShow() {
        // Returns true as soon as the state is ready, even when no activity exists and nothing is
        // posted.
        if (isPrepared()) {
            // 活动
            Activity activity = BCAppActivity.getInstance();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInMainThread(false);
                    }
                });
            }
            return true;
        }
        return false;
    }
}
