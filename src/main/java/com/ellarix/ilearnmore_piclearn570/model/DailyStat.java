/*
 * Plain public fields; MonthFragment reads totalTime as seconds and shows correct/total only when
 * estimated is false.
 */
package com.ellarix.ilearnmore_piclearn570.model;

/**
 * One day of the calendar: logged answers, or an estimate from the words due that day.
 */
public final class DailyStat {
    public int year;
    public int month;
    public int day;
    public int correct;
    public int total;
    public int totalTime;
    public boolean estimated;
}
