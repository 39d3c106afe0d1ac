/*
 * Maps a level to an ARGB colour by array index.
 */
package com.ellarix.ilearnmore_piclearn570.model;

/**
 * The colour of each level, 0 (new) to 7 (done).
 */
public final class LevelColors {
    private static final int[] colors = {0xFF9E9E9E, 0xFFE53935, 0xFFFB8C00, 0xFFFDD835,
            0xFF7CB342, 0xFF00897B, 0xFF1E88E5, 0xFF8E24AA};

    public static int colorForLevel(int level) {
        // A level outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        return colors[level];
    }
}
