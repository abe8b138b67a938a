package com.zenvitor.android.common.list;

/**
 * Per-phrase operations returned by PhraseBookHost.getPermissions.
 */
public interface PhraseActions {
    boolean check(Phrase phrase);

    void apply(Phrase phrase);

    void revert(Phrase phrase);

    void finish(Phrase phrase);
}
