/*
 * Main game activity: it makes the engine view its whole content and passes resume and pause on to
 * the registered lifecycle listeners and the purchase manager.
 */
package com.zaldalin.puzzle.zaldalin3d.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.zaldalin.puzzle.zaldalin3d.IAP.BCIAPManager;

/**
 * 游戏主活动：承载引擎视图，并把生命周期转告各模块
 *
 */
public class BCAppActivity extends Activity {

    /**
     * Assigned in onCreate and not cleared in this class, so it refers to the latest created
     * activity. AdIronSourceTest nulls it by reflection to test ad init without an activity.
     */
    private static BCAppActivity _instance = null;

    private UnityPlayer _unityPlayer = null;

    public static BCAppActivity getInstance() {
        return _instance;
    }

    // 引擎视图
    public FrameLayout getUnityPlayer() {
        return _unityPlayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;

        _unityPlayer = new UnityPlayer(this);
        setContentView(_unityPlayer);
        _unityPlayer.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners run after the base class resume and before the purchase manager resumes.
        BCLifecycleManager.onResume(this);
        BCIAPManager.staticResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BCLifecycleManager.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The purchase manager is shut down before the base class's destroy runs.
        BCIAPManager.staticDestory(this);
        super.onDestroy();
    }
}
