/*
 * Maps each feed content kind to an integer value and a FeedType, and converts back from either
 * one by a linear scan over values(). Input that matches no constant throws
 * IllegalArgumentException rather than returning null.
 */
package com.zenvitor.language.android.help_classes.feed;

import com.zenvitor.moment.FeedType;

public enum ContentType {
    Question(3, FeedType.QUESTIONS),
    Exercise(4, FeedType.EXERCISES);

    private final int value;
    private final FeedType type;

    ContentType(int value, FeedType type) {
        this.value = value;
        this.type = type;

    }

    public FeedType getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public static ContentType fromType(FeedType tp) {
        ContentType eqType = null;
        // Matches by reference identity, so tp must be the same FeedType instance a constant was
        // built with: EXERCISES gives Exercise and QUESTIONS gives Question.
        for (ContentType eq : ContentType.values())
            if (eq.getType() == tp) {
                eqType = eq;
                break;
            }
        if (eqType == null)
            throw new IllegalArgumentException("EQType - fromString");
        return eqType;
    }

    public static ContentType fromValue(Integer type) {
        ContentType eqType = null;
        for (ContentType eq : ContentType.values())
            if (eq.value == type) {
                eqType = eq;
                break;
            }
        if (eqType == null)
            throw new IllegalArgumentException("EQType - fromInt value =" + type);
        return eqType;
    }
}
