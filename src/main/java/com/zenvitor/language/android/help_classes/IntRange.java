/*
 * Pair of final int bounds whose length is end minus start.
 */
package com.zenvitor.language.android.help_classes;

public class IntRange {
    public static IntRange EMPTY = new IntRange(0, 0);
    public final int start;
    public final int end;

    public IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public boolean isEmpty() {
        // Example: (0,0) and (5,2) are empty, but (3,3) is not, though its length is 0.
        return start == 0 && end == 0 || start > end;
    }

    public int length() {
        return end - start;
    }
}
