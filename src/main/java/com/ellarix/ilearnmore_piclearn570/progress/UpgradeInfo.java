/*
 * Reports the trial days left, counted in whole days from a first-run time kept in the UserAccount
 * preferences, and reads the upgrade details and invoice text from string resources.
 */
package com.ellarix.ilearnmore_piclearn570.progress;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellarix.ilearnmore_piclearn570.R;

/**
 * What the upgrade offers: the trial days left, counted from the first run, its details and the
 * invoice ("Factor") that the payment page is opened for.
 */
public final class UpgradeInfo {
    static final int TRIAL_DAYS = 30;
    /**
     * Read from the UserAccount singleton when this object is built, so that singleton's context
     * must already be set.
     */
    private final Context context = UserAccount.getInstance().context;

    public int getRemainingDays() {
        SharedPreferences prefs = UserAccount.getInstance().prefs();
        long now = System.currentTimeMillis();
        long firstRun = prefs.getLong("FirstRun", 0);
        if (firstRun == 0) {
            firstRun = now;
            // The first call stores the current time, so a fresh install starts with all 30 days.
            prefs.edit().putLong("FirstRun", firstRun).commit();
        }
        // Whole days are truncated: 5 days and 1 hour after the first run gives 5 used and 25
        // left; from 30 days on the result stays 0.
        int used = (int) ((now - firstRun) / 86400000L);
        return Math.max(0, TRIAL_DAYS - used);
    }

    public String getDetails() {
        return context.getString(R.string.TEXT_UPGRADE_DETAILS);
    }

    public String getFactor() {
        return context.getString(R.string.TEXT_UPGRADE_FACTOR);
    }
}
