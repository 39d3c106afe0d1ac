/*
 * Returns one fixed title string, read from no resource or setting.
 */
package com.ellarix.ilearnmore_piclearn570.config;

/**
 * The title that the screens show in their top bar.
 */
public final class AppTitles {
    public static String getTitle() {
        return "Picture Words";
    }
}
