/*
 * Lists feed difficulty levels with integer codes 0 to 3, where All is 0, and turns a code back
 * into its constant.
 */
package com.zenvitor.language.android.help_classes.feed;

public enum Difficulty {

    All(0),
    Beginner(1),
    Intermediate(2),
    Advanced(3);

    public final int level;

    Difficulty(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public static Difficulty fromLevel(int level) {
        Difficulty diff = null;
        // Linear scan. A level outside 0 to 3, such as 4 or -1, throws IllegalArgumentException.
        for (Difficulty iDiff : Difficulty.values())
            if (iDiff.level == level) {
                diff = iDiff;
                break;
            }
        if (diff == null)
            throw new IllegalArgumentException("EQDifficulty - fromInt");
        return diff;
    }
}
