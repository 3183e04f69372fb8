// Stand-in for the Play in-app review API (served only as an AAR, and the review itself is the
// Play Store app's): a review flow request completes with a ReviewInfo; launching the flow logs
// one line under the tag "InAppReview" and completes.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        Task<ReviewInfo> task = new Task<ReviewInfo>();
        task.setResult(new ReviewInfo());
        return task;
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("InAppReview", "launchReviewFlow " + activity.getClass().getSimpleName());
        Task<Void> task = new Task<Void>();
        task.setResult(null);
        return task;
    }
}
