/*
 * Holds day, month and year as plain public ints with no checks.
 */
package com.ellarix.ilearnmore_piclearn570.model;

import java.util.Calendar;

/**
 * A date with a 1-based month; today's when made with no argument.
 */
public final class CalendarDate {
    public int day;
    public int month;
    public int year;

    public CalendarDate() {
        Calendar now = Calendar.getInstance();
        day = now.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so March gives 3.
        month = now.get(Calendar.MONTH) + 1;
        year = now.get(Calendar.YEAR);
    }

    /**
     * The values are stored as given, not validated.
     */
    public CalendarDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }
}
