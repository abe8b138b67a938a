/*
 * Base class for the wizard's callbacks, whose methods do nothing by default, so subclasses such
 * as InviteWizard override only the events they handle.
 */
package com.zenvitor.language.android.ui.view.invite;

import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.TranslationSummary;

import java.util.List;
import java.util.Map;

public abstract class WizardCallbacks {

	public void onPhrasesLoaded(List<TranslationSummary> phrases) {}

	public void onPhraseMapLoaded(Map<Integer, PhraseItem> phraseMap) {}

	public void showPhraseBook() {}

	public void onPhraseSelected(TranslationSummary phrase, boolean continueLoad) {}
}
