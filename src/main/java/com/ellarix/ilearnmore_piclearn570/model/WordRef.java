/*
 * WordListAdapter shows word and colours the row by level, so level must be 0 to 7; review and
 * scheduledLater are plain flags.
 */
package com.ellarix.ilearnmore_piclearn570.model;

/**
 * A word of the review list, as ProgressTracker reads it from B3FAK.
 */
public final class WordRef {
    public int id;
    public String word;
    public String meaning;
    public String example;
    public int correctCount;
    public int wrongCount;
    public int level;
    public int totalTime;
    public boolean scheduledLater;
    /** Set when the word was answered wrong in this session. */
    public boolean review;
}
