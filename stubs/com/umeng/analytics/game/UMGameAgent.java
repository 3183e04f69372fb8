// Stand-in for the Umeng game analytics agent (no registry serves it): each call logs one line
// with its arguments under the tag "Umeng"; nothing leaves the machine.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UMGameAgent {

    private static void log(String line) {
        Log.i("Umeng", line);
    }

    public static void init(Context context) {
        log("game init");
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        log("onEvent " + eventId + " " + map);
    }

    public static void startLevel(String level) {
        log("startLevel " + level);
    }

    public static void finishLevel(String level) {
        log("finishLevel " + level);
    }

    public static void failLevel(String level) {
        log("failLevel " + level);
    }

    public static void setPlayerLevel(int level) {
        log("setPlayerLevel " + level);
    }

    public static void buy(String item, int amount, double price) {
        log("buy " + item + " " + amount + " " + price);
    }

    public static void use(String item, int amount, double price) {
        log("use " + item + " " + amount + " " + price);
    }

    public static void bonus(double amount, int trigger) {
        log("bonus " + amount + " " + trigger);
    }

    public static void pay(double money, double coin, int source) {
        log("pay " + money + " " + coin + " " + source);
    }

    /**
     * The real agent saves its pending data here before the process ends, but this stub only logs.
     */
    public static void onKillProcess(Context context) {
        log("onKillProcess");
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }
}
