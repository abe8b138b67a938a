/*
 * A phrase whose display types come from a list set after construction, and whose translations are
 * rewritten once when it is built. The constructor runs resolveProfile, which passes each
 * translation's override meaning, text and comments through two span-formatting passes and saves
 * the result. getTranslations keeps the map in a public field, so later calls return the same
 * rewritten objects.
 */
package com.zenvitor.language.android.entities.phrase;

import com.zenvitor.android.common.help_classes.spans.LinkParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.list.Translation;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.smiles.BracketTagTokenHandler;
import com.zenvitor.language.android.help_classes.smiles.EdgeCharTrimmer;
import com.zenvitor.language.android.help_classes.smiles.SmileyTagParser;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SmilePhrase extends PhraseItem {
	private List<ContentFlag> items;
	public Map<String, Translation> cachedTranslations;

	public SmilePhrase(JSONObject jRecord) {
		super(jRecord);
		resolveProfile();
	}

	public void setItems(List<ContentFlag> items) {
		// When the list differs, the inherited text fields are nulled and selection is cleared; an
		// equal list leaves them untouched.
		if (!sameItems(this.items, items)) {
			this.items = items;
			this.primaryText = null;
			this.secondaryText = null;
			this.selected = false;
		}
	}

	@Override
	protected List<ContentFlag> getDisplayTypes() {
		return items;
	}

	/**
	 * Elements are compared by reference, not by equals. Two nulls count as equal, and a single
	 * null counts as different.
	 */
	private boolean sameItems(List<ContentFlag> items1, List<ContentFlag> items2) {
		if ((items1 == null) != (items2 == null))
			return false;
		if (items1 != null) {
			if (items1.size() != items2.size())
				return false;

			for (int i = 0; i < items1.size(); i++) {
				if (items1.get(i) != items2.get(i))
					return false;
			}
		}
		
		return true;
	}

	@Override
	public Map<String, Translation> getTranslations() {
		// A null from the superclass is not kept, so the superclass is asked again on the next
		// call.
		if (cachedTranslations == null)
			cachedTranslations = super.getTranslations();

		return cachedTranslations;
	}

	public void resolveProfile() {
		Map<String, Translation> translations = getTranslations();
		// An exception stops the loop and is only logged, so translations after the failing one
		// stay unconverted and nothing is saved.
		try {
			for (Translation translation : translations.values()) {
				translation.setOverrideMeaning(convertText(translation
						.getOverrideMeaning()));
				translation.setText(convertText(translation.getText()));
				for (String key : translation.getCommentKeys()) {
					translation.setComment(key,
							convertText(translation.getComment(key)));
				}
			}
			saveTranslations(translations);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	private String convertText(String text) {
		// Order matters: the brace pass runs on the output of the bracket-tag pass.
		String newText = SpanFormatter.apply(BracketTagTokenHandler.TAG_PATTERN, text, new SmileyTagParser());
		newText = SpanFormatter.apply(LinkParser.BRACE_PATTERN, newText, new EdgeCharTrimmer());
		return newText;
	}
}
