/*
 * Builds display strings: a count of seconds split into hours, minutes and seconds with HTML unit
 * tags, and an English month name with its year.
 */
package com.ellarix.ilearnmore_piclearn570.progress;

import com.ellarix.ilearnmore_piclearn570.model.CalendarDate;

import java.text.DateFormatSymbols;
import java.util.Locale;

public final class TextFormatter {
    /** Seconds as HTML for Html.fromHtml, e.g. 3725 gives 1h 2m 5s with small unit letters. */
    public static String formatDuration(int seconds) {
        // Hours are not capped at 24, so 90000 gives 25h 0m 0s; minutes are taken as seconds / 60
        // and then wrapped by % 60.
        return seconds / 3600 + "<small>h</small> " + seconds / 60 % 60 + "<small>m</small> "
                + seconds % 60 + "<small>s</small>";
    }

    /** The month and year, e.g. "December 2026". */
    public static String formatMonth(CalendarDate date) {
        // month is 1-based, so month 1 reads index 0, and month 0 throws
        // ArrayIndexOutOfBoundsException; Locale.US keeps the name in English whatever the device
        // locale.
        return new DateFormatSymbols(Locale.US).getMonths()[date.month - 1] + " " + date.year;
    }
}
