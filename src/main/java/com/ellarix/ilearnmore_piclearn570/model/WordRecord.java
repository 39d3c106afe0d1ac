/*
 * A plain holder of public fields with no logic or checks; every field keeps Java's default until
 * something fills it.
 */
package com.ellarix.ilearnmore_piclearn570.model;

/**
 * All that is stored of one word; imageNames is its '|'-separated picture list.
 */
public final class WordRecord {
    public int id;
    public String word;
    public String meaning;
    public String example;
    public String story;
    public String altWord;
    public String imageNames;
    public String sentence;
    public String sentenceMeaning;
    public String notes;
    public String notesMeaning;
    public int level;
    public int correctCount;
    public int wrongCount;
    /** Seconds spent answering the word. */
    public int totalTime;
    public int firstDate;
}
