/*
 * Tests the game's utility helpers on a launched activity. It covers system alerts that report the
 * pressed button by index, toasts that need a live activity, and haptics that depend on the engine
 * view and the vibrator. It also covers the in-app review, which must be prepared before it shows,
 * and error logging. Review state lives in static fields that are reset before each test, and
 * review launches are counted from log lines.
 */
package com.zaldalin.puzzle.zaldalin3d.Utility;

import static com.zaldalin.puzzle.TestSupport.logs;
import static com.zaldalin.puzzle.TestSupport.setStatic;
import static com.zaldalin.puzzle.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Vibrator;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.widget.FrameLayout;

import com.zaldalin.puzzle.TestSupport;
import com.zaldalin.puzzle.TestSupport.Events;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    private final Events pressed = new Events();
    private BCAppActivity activity;

    @Before
    public void startTheGame() {
        activity = TestSupport.launch().get();
        // The review flags and cached info are static, so a preparation or show from an earlier
        // test would otherwise carry over.
        setStatic(BCInAppReview.class, "g_isPrepared", false);
        setStatic(BCInAppReview.class, "g_isPreparing", false);
        setStatic(BCInAppReview.class, "g_isShowing", false);
        setStatic(BCInAppReview.class, "g_isWaitingForShow", false);
        setStatic(BCInAppReview.class, "g_reviewInfo", null);
    }

    /**
     * Shows an alert whose callback records the pressed index, then returns it as the latest
     * dialog.
     */
    private AlertDialog showAlert(String... buttonTitles) {
        BCSystemAlert.showAlert("Title", "Message", buttonTitles, index -> pressed.add("pressed " + index));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void alertShowsUpToThreeButtonsAndAListFromFour() {
        AlertDialog alert = showAlert("Yes");
        // A single title becomes the positive button and reports index 0.
        assertEquals("Yes", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        alert = showAlert("Yes", "No", "Later");
        assertEquals("Message", shadowOf(alert).getMessage().toString());
        assertEquals("No", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Three titles map to positive, negative and neutral in that order, so the neutral "Later"
        // reports index 2.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        // With two titles, "No" is the negative button and reports index 1.
        showAlert("Yes", "No").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();

        // From four titles on, the buttons become a list and the message is empty. Clicking the
        // fourth item reports 3.
        alert = showAlert("Red", "Green", "Blue", "Black");
        assertEquals(4, shadowOf(alert).getItems().length);
        assertEquals("", shadowOf(alert).getMessage().toString());
        shadowOf(alert).clickOnItem(3);
        assertEquals(List.of("pressed 0", "pressed 2", "pressed 1", "pressed 3"), pressed.list());
    }

    @Test
    public void messageShowsAsAToast() {
        BCSystemMessage.showMessage("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // with no activity the message is skipped
        setStatic(BCAppActivity.class, "_instance", null);
        BCSystemMessage.showMessage("Lost");
        settle();
        // The latest toast is still "Saved", so no toast was made for "Lost" once the activity
        // singleton was cleared.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hapticsFollowTheEngineViewAndTheVibrator() {
        FrameLayout player = activity.getUnityPlayer();
        assertTrue(BCHapticFeedback.isAvailable());
        BCHapticFeedback.hapticOccurred(BCHapticFeedback.StyleLight);
        // The light style is expected to perform VIRTUAL_KEY feedback on the engine view itself.
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(player).lastHapticFeedbackPerformed());

        // Availability needs both haptics enabled on the engine view and a vibrator present.
        // Turning either off makes it false.
        player.setHapticFeedbackEnabled(false);
        assertFalse(BCHapticFeedback.isAvailable());
        player.setHapticFeedbackEnabled(true);
        shadowOf(activity.getSystemService(Vibrator.class)).setHasVibrator(false);
        assertFalse(BCHapticFeedback.isAvailable());
    }

    /**
     * Counts review launches as log lines tagged "InAppReview" that start with "launchReviewFlow".
     */
    private static long launches() {
        return logs("InAppReview").stream().filter(line -> line.startsWith("launchReviewFlow")).count();
    }

    @Test
    public void aPreparedReviewShowsOnce() {
        // Nothing is prepared yet, so showing fails.
        assertFalse(BCInAppReview.tryToShow());
        BCInAppReview.prepare();
        settle();
        assertTrue(BCInAppReview.isPrepared());

        // the second show comes while the first is on screen, and is dropped
        assertTrue(BCInAppReview.tryToShow());
        assertTrue(BCInAppReview.tryToShow());
        settle();
        // Both calls returned true, but only one flow launched. That show uses up the preparation,
        // so a third try fails.
        assertEquals(1, launches());
        assertFalse(BCInAppReview.isPrepared());
        assertFalse(BCInAppReview.tryToShow());
    }

    @Test
    public void showingWithPrepareWaitsForThePreparation() {
        // With false, nothing is prepared and no flow launches. With true, it prepares first and
        // then launches once.
        BCInAppReview.showInMainThread(false);
        settle();
        assertEquals(0, launches());

        BCInAppReview.showInMainThread(true);
        settle();
        assertEquals(1, launches());
    }

    @Test
    public void aPreparationGoesStaleAfterThirtyMinutes() {
        BCInAppReview.prepare();
        settle();
        assertFalse(BCInAppReview.isPrepareOutdated());
        // Moving the prepared time back 1,800,000 ms (30 × 60 × 1000) makes the preparation
        // outdated. An outdated one counts as not prepared and cannot show.
        setStatic(BCInAppReview.class, "g_preparedTime", System.currentTimeMillis() - 30 * 60 * 1000);
        assertTrue(BCInAppReview.isPrepareOutdated());
        assertFalse(BCInAppReview.isPrepared());
        assertFalse(BCInAppReview.tryToShow());
    }

    @Test
    public void errorsAreLoggedAtErrorLevel() {
        BCLog.logError("Game", "boom");
        // The first entry under the given tag must be at ERROR level, with the message unchanged.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("Game").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("boom", item.msg);
    }
}
