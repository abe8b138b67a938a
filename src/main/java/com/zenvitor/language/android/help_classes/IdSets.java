/*
 * Answers membership questions against fixed integer sets built once at class load; isInOneOrTwo
 * gives true for 1 and 2 and false for any other value.
 */
package com.zenvitor.language.android.help_classes;

import java.util.HashSet;
import java.util.Set;

public class IdSets {
    private static final Set<Integer> ONLY_ONE = new HashSet<Integer>();
    private static final Set<Integer> ONLY_TWO = new HashSet<Integer>();
    private static final Set<Integer> ONE_OR_TWO = new HashSet<Integer>();

    static {
        ONLY_ONE.add(1);

        ONLY_TWO.add(2);

        ONE_OR_TWO.add(2);
        ONE_OR_TWO.add(1);
    }

    public static boolean isInOneOrTwo(int value) {
        return ONE_OR_TWO.contains(value);
    }
}
