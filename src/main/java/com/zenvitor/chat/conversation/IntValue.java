/*
 * Immutable int holder, with ZERO as a shared instance for 0.
 */
package com.zenvitor.chat.conversation;

public class IntValue {

    private final int value;
    public static final IntValue ZERO = new IntValue(0);

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
