/*
 * Handles @-mentions in a ControlInputText: shows a SuggestionsView while the text ends in an
 * unfinished @word, inserts chosen users as TextLinkSpan tags, keeps the selection from splitting
 * a tag, and turns tagged text back into plain text plus the set of mentioned names. The
 * constructor sends suggestion picks to insertSmile and selection changes to adjustSelection.
 * refreshMentions decides whether suggestions show. addMention records a MentionRef when the field
 * is empty, and parseMentions returns it as pending only while that user's tag is still in the
 * text.
 */
package com.zenvitor.language.android.controllers;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.help_classes.spans.TextLinkSpan;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.UserLinkSpanFactory;
import com.zenvitor.language.android.ui.custom.ControlInputText;
import com.zenvitor.moment.model.ObjectRef;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionController extends ServiceBase {

	/**
	 * Pairs a position with the user whose tag was added to an empty input; getUserName returns
	 * the uid, which parseMentions compares with span targets.
	 */
	public static class MentionRef {
		public final int position;
		public final ObjectRef user;

		public MentionRef(int position, ObjectRef user) {
			this.position = position;
			this.user = user;
		}

		public String getUserName() {
			return user.getUid();
		}
	}

	private final Pattern mentionPattern = Pattern.compile("@(\\w*)$");
	private final ControlInputText inputText;
	private final SuggestionsView suggestions;
	/**
	 * Set only by addMention on an empty input; cleared by resetMention, or by parseMentions when
	 * the user's tag is gone.
	 */
	private MentionRef selected;
	private final SuggestionsView.SuggestionListener suggestionListener = new SuggestionsView.SuggestionListener() {
		@Override
		public void onSuggestionSelected(ProfileDetails profile) {
			insertSmile(profile.getName(), profile.getDisplayName());
		}
	};

	public MentionController(ProfileSession profile, View rootView, ControlInputText inputText) {
		super(profile);
		this.inputText = inputText;
		suggestions = new SuggestionsView(rootView.getContext(), getProfile(), rootView);
		suggestions.setListener(suggestionListener);
		suggestions.hide();
		inputText.setSelectionListener(new ControlInputText.SelectionListener() {
			@Override
			public void onSelectionChange(int selStart, int selEnd) {
				adjustSelection(selStart, selEnd);
			}
		});
	}

	public void refreshMentions() {
		String text = inputText.getText().toString();
		Matcher m = mentionPattern.matcher(text);
		// A trailing @word that already lies inside a mention span belongs to an inserted tag, so
		// the method falls through and hides the suggestions.
		if (m.find()) {
			TextLinkSpan[] spans = findMentionSpans(inputText.getText(), m.start(), m.end());
			if (spans.length == 0) {
				String mention = m.group(1);
				suggestions.show(mention);
				return;
			}
		}
		suggestions.hide();
	}

	private TextLinkSpan[] findMentionSpans(Editable editable, int selStart, int selEnd) {
		return editable.getSpans(selStart, selEnd, TextLinkSpan.class);
	}

	/**
	 * Holds the text with each tag replaced by its display text, the distinct span targets, the
	 * pending MentionRef or null, and whether the text has at least one mention and only
	 * whitespace outside its mentions.
	 */
	public static class MentionResult {
		public final Editable text;
		public final Set<String> mentionNames;
		public final MentionRef pending;
		public final boolean hasEmptyText;

		MentionResult(Editable text, Set<String> mentionNames, MentionRef pending, boolean hasEmptyText) {
			this.text = text;
			this.mentionNames = mentionNames;
			this.pending = pending;
			this.hasEmptyText = hasEmptyText;
		}

	}

	public MentionResult parseMentions(Editable text) {
		// The work is done on two copies, so the caller's Editable is never edited; offsets read
		// from result also fit textWithoutMention, because processing the spans in descending
		// order only changes text after each later span.
		final Editable result = Editable.Factory.getInstance().newEditable(text);
		Editable textWithoutMention = Editable.Factory.getInstance().newEditable(text);
		Set<String> mentions = new HashSet<>();
		boolean isFeedbackRef = false;
		TextLinkSpan[] spans = findMentionSpans(result, 0, result.length());
		// Without a selected ref there is nothing to invalidate, so the flag starts true and
		// selected simply stays null.
		if (selected == null)
			isFeedbackRef = true;
		if (spans.length > 0) {
			List<TextLinkSpan> sorted = Arrays.asList(spans);
			// Last span first, so replacing text keeps earlier span offsets valid
			Collections.sort(sorted, new Comparator<TextLinkSpan>() {
				public int compare(TextLinkSpan first, TextLinkSpan second) {
					return compareSpans(first, second);
				}

				public int compareSpans(TextLinkSpan first, TextLinkSpan second) {
                    return result.getSpanStart(second) - result.getSpanStart(first);
                }
			});
			for (TextLinkSpan span : sorted) {
				// selected survives only if some span target equals its uid; otherwise it is
				// cleared below, so deleting that tag drops the pending ref.
				if (!isFeedbackRef && span.getTarget().equals(selected.getUserName()))
					isFeedbackRef = true;
				// A set, so a user tagged twice is listed once.
				mentions.add(span.getTarget());
				int spanStart = result.getSpanStart(span);
				int spanEnd = result.getSpanEnd(span);
				result.replace(spanStart, spanEnd, span.getText());
				textWithoutMention.replace(spanStart, spanEnd, "");
			}
		}
		if (!isFeedbackRef)
			selected = null;
		return new MentionResult(
				result,
				mentions,
				selected,
				spans.length > 0 && textWithoutMention.toString().trim().isEmpty());
	}

	public void addMention(int position, ObjectRef user) {
		// The ref is recorded only if the field is empty at call time; the tag is inserted either
		// way.
		if (inputText.length() == 0)
			selected = new MentionRef(position, user);
		insertSmile(user.getUid(), user.getObjectUserName());
	}

	private void insertSmile(String userName, String name) {
		// At most 10 tags: with 10 already present, a toast formatted with 10 is shown and nothing
		// is inserted.
		if (findMentionSpans(inputText.getText(), 0, inputText.length()).length >= 10) {
			Toast.makeText(ProgramAccess.getContext(), String.format(ProgramAccess.getString(R.string.max_mentions_attention), 10), Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			int selStart;
			int selEnd;
			// While suggestions show, the tag replaces the trailing @word; otherwise it goes in at
			// the caret or replaces the selected range.
			if (suggestions.isShowing()) {
				Matcher m = mentionPattern.matcher(inputText.getText().toString());
				if (m.find()) {
					selStart = m.start();
					selEnd = m.end();
				} else {
					selStart = inputText.getSelectionStart();
					selEnd = inputText.getSelectionEnd();
				}
			} else {
				selStart = inputText.getSelectionStart();
				selEnd = inputText.getSelectionEnd();
			}

			SpannableStringBuilder text = new SpannableStringBuilder(inputText.getText());
			// Selection indexes outside the text fall back to 0.
			if (selStart < 0 || text.length() < selStart)
				selStart = 0;
			if (selEnd < 0 || text.length() < selEnd)
				selEnd = 0;
			// A backward selection is swapped so that replace always gets start <= end.
			if (selStart > selEnd) {
				int tmp = selStart;
				selStart = selEnd;
				selEnd = tmp;
			}
			// The trailing space is part of item, so the caret set below lands after it, clear of
			// the tag.
			String source = UserLinkSpanFactory.formatTag(userName, name) + " ";
			SpannableStringBuilder item = SpanFormatter.format(new SpannableStringBuilder(source), UserLinkSpanFactory.USER_TAG_PATTERN, new UserLinkSpanFactory(null));
			if (selStart == selEnd)
				text.insert(selStart, item);
			else
				text.replace(selStart, selEnd, item);
			int sel = selStart + item.length();
			inputText.setText(text, TextView.BufferType.SPANNABLE);
			inputText.setSelection(sel, sel);
			inputText.requestFocus();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Makes each tag act as one unit for the caret and for selections.
	 */
	private void adjustSelection(int selStart, int selEnd) {
		Editable text = inputText.getText();
		TextLinkSpan[] spans = findMentionSpans(text, selStart, selEnd);
		if (spans.length > 0) {
			int spanStart;
			int spanEnd;
			TextLinkSpan lastSpan;
			if (spans.length == 1) {
				spanStart = text.getSpanStart(spans[0]);
				lastSpan = spans[0];
				spanEnd = text.getSpanEnd(lastSpan);
			} else {
				// The range runs from the earliest span start to the latest span end in the text.
				spanStart = text.getSpanStart(spans[0]);
				lastSpan = spans[0];
				spanEnd = text.getSpanEnd(lastSpan);
				for (TextLinkSpan span : spans) {
					spanStart = Math.min(spanStart, text.getSpanStart(span));
					if (text.getSpanEnd(span) > spanEnd) {
						lastSpan = span;
						spanEnd = text.getSpanEnd(span);
					}
				}
			}
			if (selStart == selEnd) {
				// With a caret at the tag's end, a span that reports isLengthChanged has the whole
				// tag removed; a caret strictly inside the tag is moved to its end.
				if (selEnd == spanEnd && lastSpan.isLengthChanged(spanStart, spanEnd))
					text.replace(spanStart, spanEnd, "");
				else if (selStart > spanStart && selEnd < spanEnd) {
					inputText.setSelection(spanEnd, spanEnd);
				}
			} else if (selStart <= spanStart && selEnd >= spanEnd) {
			} else {
				inputText.setSelection(Math.min(selStart, spanStart), Math.max(selEnd, spanEnd));
			}
		}
	}

	public boolean isSuggestionsShown() {
		return suggestions.isShowing();
	}

	public void hideSuggestions() {
		suggestions.hide();
	}

	public void resetMention() {
		selected = null;
	}

}
