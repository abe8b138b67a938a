/*
 * Availability state of a phrase book, mapped to the ints 0 to 2.
 */
package com.zenvitor.android.common.list;

public enum PhraseBookState {
    ON(0),
    OFF(1),
    ADMIN_ONLY(2);

    private final int value;

    public int getValue() {
        return value;
    }

    PhraseBookState(int value) {
        this.value = value;
    }

    /**
     * A linear search over values(). An int outside 0 to 2 throws IllegalArgumentException, and a
     * null argument fails with NullPointerException when it is unboxed for the comparison.
     */
    public static PhraseBookState fromValue(Integer value) {
        PhraseBookState result = null;
        for (PhraseBookState state : values()) {
            if (state.getValue() == value) {
                result = state;
                break;
            }
        }
        if (result == null)
            throw new IllegalArgumentException("EPhraseBookState - fromInt");
        return result;
    }
}
