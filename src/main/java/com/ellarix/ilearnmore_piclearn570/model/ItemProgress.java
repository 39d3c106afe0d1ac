/*
 * DbHelper.getItemProgress fills it from one B3FAK row and leaves every field 0 when no row
 * matches.
 */
package com.ellarix.ilearnmore_piclearn570.model;

/**
 * A word's learning state: its stage (BDACL), answer counts, seconds and next day due.
 */
public final class ItemProgress {
    public int stage;
    public int correct;
    public int incorrect;
    public int seconds;
    public int nextDay;
}
