/*
 * Callbacks for phrasebook clicks and for picking a phrase by its ID and position.
 */
package com.zenvitor.language.android.ui.view;

public interface PhraseActionListener {
    void onRecordClick();
    void onPhraseSelected(String phraseID, int position);
}
