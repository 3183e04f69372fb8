/*
 * Checks that the launcher intent opens BCAppActivity, which hosts the game engine. The activity
 * must become the shared instance and put its UnityPlayer first in its content view. Pause and
 * resume must reach listeners added to BCLifecycleManager.
 */
package com.zaldalin.puzzle.zaldalin3d.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BCAppActivityTest {

    @Test
    public void launcherStartsTheActivityThatHostsTheEngineAndForwardsPauseAndResume() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(BCAppActivity.class.getName(), launch.getComponent().getClassName());

        final List<String> heard = new ArrayList<>();
        // Added before setup so that the first resume is heard too. The listener stays registered
        // in this static manager after the test.
        BCLifecycleManager.addListener(new BCLifecycleListener() {
            @Override
            public void onPause(Activity activity) {
                heard.add("pause");
            }

            @Override
            public void onResume(Activity activity) {
                heard.add("resume");
            }
        });

        // setup() runs create, start and resume, which gives the first "resume".
        ActivityController<BCAppActivity> controller = Robolectric.buildActivity(BCAppActivity.class, launch).setup();
        BCAppActivity activity = controller.get();
        assertSame(activity, BCAppActivity.getInstance());
        assertEquals(UnityPlayer.class, activity.getUnityPlayer().getClass());
        assertSame(activity.getUnityPlayer(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

        controller.pause().resume();
        // One resume from setup, then one pause and one resume from the explicit calls, in that
        // order.
        assertEquals(List.of("resume", "pause", "resume"), heard);
    }
}
