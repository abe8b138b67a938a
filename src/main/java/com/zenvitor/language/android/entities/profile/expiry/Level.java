/*
 * Four fixed ranks numbered 1 to 4 and compared by their number; the private constructor allows no
 * other instances.
 */
package com.zenvitor.language.android.entities.profile.expiry;

public class Level {
    public static final Level LEVEL_1 = new Level(1);
    public static final Level LEVEL_2 = new Level(2);
    public static final Level LEVEL_3 = new Level(3);
    public static final Level LEVEL_4 = new Level(4);

    private final int value;

    private Level(int value) {
        this.value = value;
    }

    /**
     * Strictly lower: LEVEL_1.isBelow(LEVEL_2) is true, LEVEL_2.isBelow(LEVEL_2) is false.
     */
    public boolean isBelow(Level another) {
        return value < another.value;
    }

    public boolean isSameLevel(Level another) {
        return value == another.value;
    }

}
