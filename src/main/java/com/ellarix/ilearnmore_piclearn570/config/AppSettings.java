/*
 * Holds the settings in one shared instance; load copies three keys from SharedPreferences into
 * fields and save writes the same three back, while levelCount, enabled and maxLevel are never
 * stored and keep their starting values.
 */
package com.ellarix.ilearnmore_piclearn570.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The learner's settings, kept in the SharedPreferences named prefsName.
 */
public final class AppSettings {
    private static final AppSettings instance = new AppSettings();
    public final String prefsName = "AppSettings";
    /** Words a level holds; ProgressTracker's daily cap and the score's divisor. */
    public int levelCount = 20;
    public boolean autoSpeak;
    public boolean showTip;
    public boolean enabled = true;
    /**
     * 0 until load runs, which puts 10 when nothing is stored.
     */
    public int dailyLimit;
    public int maxLevel = 7;

    public static AppSettings getInstance() {
        return instance;
    }

    public int getDailyLimit() {
        return dailyLimit;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * SplashActivity calls this before any screen reads the fields.
     */
    public void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        autoSpeak = prefs.getBoolean("AutoSpeak", true);
        showTip = prefs.getBoolean("ShowTip", true);
        dailyLimit = prefs.getInt("DailyLimit", 10);
    }

    public void save(Context context) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean("AutoSpeak", autoSpeak)
                .putBoolean("ShowTip", showTip)
                .putInt("DailyLimit", dailyLimit)
                .commit();
    }
}
