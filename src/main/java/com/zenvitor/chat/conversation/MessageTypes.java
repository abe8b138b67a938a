/*
 * Classifies integer type codes. knownCodes holds the codes from typeCodes (0, 1, 2, 3 and 6),
 * extendedCodes adds 4 and 7 to them, and normalizeCode maps the known codes to 0.
 */
package com.zenvitor.chat.conversation;

import java.util.HashSet;
import java.util.Set;

public class MessageTypes {

    /**
     * The static block copies these into the sets once, while normalizeCode scans the array itself
     * on each call.
     */
    public static int[] typeCodes = new int[]{
            0,
            1,
            3,
            6,
            2
    };

    public static Set<Integer> knownCodes = new HashSet<>();
    public static Set<Integer> extendedCodes = new HashSet<>();
    static {
        for (int code : typeCodes) {
            knownCodes.add(code);
        }

        extendedCodes.addAll(knownCodes);
        extendedCodes.add(4);
        extendedCodes.add(7);
    }

    public static boolean isKnownCode(int code) {
        return knownCodes.contains(code);
    }

    public static boolean isExtendedCode(int code) {
        return extendedCodes.contains(code);
    }

    // Codes 4 and 7 pass through; the known codes collapse to 0.
    public static int normalizeCode(int code) {
        if (code == 4)
            return code;
        if (code == 7)
            return code;

        for (int kCode : typeCodes) {
            if (kCode == code) {
                return 0;
            }
        }

        // Codes in neither group come back unchanged, so 5 gives 5, while 3 gives 0 and 7 gives 7.
        return code;
    }
}
