package com.zenvitor.android.common.list;

/**
 * Per-phrase operations returned by PhraseBookHost.getPermissions.
 */
public interface PhraseActions {
    boolean check(Phrase phrase);

    void apply(Phrase phrase);

    void revert(Phrase phrase);

    void finish(Phrase phrase);

    // The favourite list's names for the same operations (PhraseSyncManager: check reads the
    // saved phrases, revert adds one, apply takes one out).
    default boolean contains(Phrase phrase) {
        return check(phrase);
    }

    default void add(Phrase phrase) {
        revert(phrase);
    }

    default void remove(Phrase phrase) {
        apply(phrase);
    }

    default void delete(Phrase phrase) {
        apply(phrase);
    }
}
