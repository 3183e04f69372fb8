/*
 * Tests that the analytics wrapper stays silent until init and then turns each call into one SDK
 * log line. It also checks that the activity's pause and resume reach analytics only after init,
 * and how the locale picks the channel logged at init. The init flag and the registered lifecycle
 * callback object are reset before each test, and the default locale is restored after.
 */
package com.zaldalin.puzzle.bigcoolanalysis.Umeng;

import static com.zaldalin.puzzle.TestSupport.logs;
import static com.zaldalin.puzzle.TestSupport.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldalin.puzzle.TestSupport;
import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UmengManagerTest {

    private final Locale locale = Locale.getDefault();
    private ActivityController<BCAppActivity> controller;

    @Before
    public void startTheGame() {
        // Each test starts uninitialised, with no lifecycle callback object.
        setStatic(UmengManager.class, "m_isInited", false);
        setStatic(UmengManager.class, "m_umengActivity", null);
        controller = TestSupport.launch();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Clearing the log first makes sure the returned line comes from this init. The result is null
     * if no line starts with init.
     */
    private static String initWith(Locale locale) {
        setStatic(UmengManager.class, "m_isInited", false);
        Locale.setDefault(locale);
        ShadowLog.clear();
        UmengManager.init("app-key");
        return logs("Umeng").stream().filter(line -> line.startsWith("init ")).findFirst().orElse(null);
    }

    @Test
    public void eventsReachAnalyticsOnlyAfterInit() {
        // Before init, level calls log nothing.
        UmengManager.startLevel(1);
        assertEquals(List.of(), logs("Umeng"));

        // A US locale maps to the English_US channel.
        assertEquals("init app-key English_US 1 null", initWith(Locale.US));
        ShadowLog.clear();
        HashMap<String, String> map = new HashMap<>();
        // Both the empty map and the null map are dropped; only the event with an entry is logged.
        UmengManager.event("shop", map);
        UmengManager.event("shop", null);
        map.put("item", "hammer");
        UmengManager.event("shop", map);
        UmengManager.startLevel(3);
        // Levels log as Level_ plus the number, and exitLevel logs a start of Level_Exit. buy and
        // use log name, count, then price; pay logs its two amounts followed by 1.
        UmengManager.finishLevel(3);
        UmengManager.failLevel(4);
        UmengManager.exitLevel(4);
        UmengManager.setUserLevel(5);
        UmengManager.buy("hammer", 2.5f, 3);
        UmengManager.use("hammer", 2.5f, 1);
        UmengManager.bonus(10f, 2);
        UmengManager.pay(4.5f, 100f);
        UmengManager.onGameExit();
        assertEquals(List.of(
                "onEvent shop {item=hammer}",
                "startLevel Level_3",
                "finishLevel Level_3",
                "failLevel Level_4",
                "startLevel Level_Exit",
                "setPlayerLevel 5",
                "buy hammer 3 2.5",
                "use hammer 1 2.5",
                "bonus 10.0 2",
                "pay 4.5 100.0 1",
                "onKillProcess"), logs("Umeng"));
    }

    @Test
    public void theActivityPauseAndResumeReachAnalyticsAfterInit() {
        // Before init, pause and resume log nothing because the callback object is not registered
        // yet.
        controller.pause().resume();
        assertEquals(List.of(), logs("Umeng"));

        UmengManager.init("app-key");
        ShadowLog.clear();
        controller.pause().resume();
        assertEquals(List.of("onPause BCAppActivity", "onResume BCAppActivity"), logs("Umeng"));
    }

    @Test
    public void theChannelComesFromTheLocale() {
        // Each row is language, country and expected channel. For example, hi_IN gives India_Hi,
        // ta_IN gives India and sv_SE falls to Other.
        String[][] cases = {
                {"en", "IN", "India_En"}, {"en", "ID", "Indonesia_En"}, {"en", "GB", "English_GB"},
                {"fr", "FR", "French"}, {"pt", "BR", "Portuguese"},
                {"zh", "CN", "Chinese"}, {"zh", "TW", "Chinese_TW"}, {"zh", "HK", "Chinese_TW"},
                {"hi", "IN", "India_Hi"}, {"ta", "IN", "India"}, {"sv", "SE", "Other"},
        };
        // Each case re-inits from scratch through initWith and checks only the channel and the two
        // trailing values.
        for (String[] c : cases) {
            String line = initWith(new Locale(c[0], c[1]));
            assertTrue(c[0] + "_" + c[1] + ": " + line, line.endsWith(" " + c[2] + " 1 null"));
        }
    }
}
