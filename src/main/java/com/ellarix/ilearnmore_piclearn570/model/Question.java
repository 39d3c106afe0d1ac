/*
 * Plain public fields; answers starts as five null slots, matching correctIndex's range of 0 to 4.
 */
package com.ellarix.ilearnmore_piclearn570.model;

/**
 * One test question; correctIndex is the answer slot (0 to 4) holding the word.
 */
public final class Question {
    public int id;
    public int kind;
    public String prompt;
    public String pictures = "";
    public String[] answers = new String[5];
    public int correctIndex;
    public boolean review;
}
