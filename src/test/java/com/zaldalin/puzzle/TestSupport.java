package com.zaldalin.puzzle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zaldalin.puzzle.zaldalin3d.Activity.BCAppActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Starts the app as Android does, waits for callbacks that come on other threads, reads logs. */
public final class TestSupport {

    private TestSupport() {
    }

    public static ActivityController<BCAppActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(BCAppActivity.class, intent).setup();
    }

    /** The app's classes keep their statics from test to test: a test puts back what it needs. */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void idleUntil(BooleanSupplier condition, Supplier<String> what) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what.get(), System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(5);
        }
    }

    /** Gives the callbacks that are under way the time to arrive. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** What a listener heard, from whichever thread it came: each callback has its own thread, so in any order. */
    public static final class Events {
        private final List<String> heard = new ArrayList<>();

        public synchronized void add(String event) {
            heard.add(event);
        }

        public synchronized List<String> list() {
            return new ArrayList<>(heard);
        }

        public synchronized void clear() {
            heard.clear();
        }

        public void waitFor(String... events) {
            idleUntil(() -> list().containsAll(List.of(events)), () -> String.join(", ", events) + "; heard " + list());
        }
    }
}
