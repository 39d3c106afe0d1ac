/*
 * Stores integer flags by key in the app's private Tracker preferences.
 */
package com.ellarix.ilearnmore_piclearn570.util;

import android.content.Context;

/**
 * Keeps named flags of the app's flows, such as "Upgrade", in SharedPreferences.
 */
public final class Tracker {
    private final Context context;

    public Tracker(Context context) {
        this.context = context;
    }

    public void setValue(String key, int value) {
        // commit writes before it returns, so a read right after sees the value.
        context.getSharedPreferences("Tracker", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }
}
