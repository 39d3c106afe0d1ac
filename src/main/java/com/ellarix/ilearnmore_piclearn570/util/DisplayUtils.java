/*
 * Converts dp to pixels by the display density: 16 dp at density 2 gives 32.
 */
package com.ellarix.ilearnmore_piclearn570.util;

import android.content.Context;

public final class DisplayUtils {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
