/*
 * Passes activity resume and pause on to UmengManager so the analytics session follows the
 * activity in front; every other lifecycle callback is left empty.
 */
package com.zaldalin.puzzle.bigcoolanalysis.Umeng;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Lets every activity's resume and pause reach the analytics session; UmengManager.init
 * registers it with the application.
 */
public class UmengActivity implements Application.ActivityLifecycleCallbacks
{
	/**
	 * UmengManagerTest expects one pause-resume cycle to log exactly onPause then onResume through
	 * these two methods.
	 */
	@Override
	public void onActivityResumed(Activity activity)
	{
		UmengManager.onResume(activity);
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		UmengManager.onPause(activity);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}
}
