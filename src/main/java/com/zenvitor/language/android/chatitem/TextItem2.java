/*
 * Text message row: it builds the displayed text as a Spannable from the message text, or from the
 * localized text for product messages, adding color tags, links, emails, emoticons and smiles as
 * the message's format flags allow. An optional translation switches the row to the translation
 * layout. Results are cached lazily in fields, and setTranslation clears the spanned text and
 * caption and pushes the new text to the bound TextSetter. Smiley clicks return through
 * onTextClicked to the bound view, and the translation-interface methods delegate to
 * resolveTranslation or getDisplayName.
 */
package com.zenvitor.language.android.chatitem;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Pair;

import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.data.json.ChatFlags;
import com.zenvitor.chat.message.EmoticonMap;
import com.zenvitor.chat.message.Translation;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.EmailSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.SmileNameFormatter;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.SmileyClickSpan;
import com.zenvitor.language.android.help_classes.smiles.SmileyTokenHandler;
import com.zenvitor.language.android.help_classes.smiles.TextFormatter;
import com.zenvitor.language.android.help_classes.smiles.UriTokenHandler;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.translation.TranslatableItem;
import com.zenvitor.language.android.servers.translate.TranslationProvider;

import java.util.ArrayList;
import java.util.List;

public class TextItem2 extends ChatItemBase2<TextSetter> implements TextItem, PairSource, TextSource, SmileyClickSpan.OnTextClickListener, TranslatableItem, TranslationProvider {
	private MessageText translation;
	private ChatFlags smileMode;
	private EmoticonMap.Emoticons translationStyle;
	private CharSequence spannedText;
	private CharSequence caption;
	private String displayName;

	public TextItem2(boolean recipient, ProfileSession profileSession, ChatBaseHost conversationHost) {
		super(recipient, profileSession, conversationHost);
	}


	@Override
	public int getType() {
		return Flags.FLAG_MESSAGE_TEXT;
	}

	@Override
	public ChatCellLayout getCellLayout() {
		// A translation, even an empty one, switches the row to the translation layouts.
		if (hasTranslation())
			return isIncoming() ? ChatCellLayout.TRANSLATION_LEFT : ChatCellLayout.TRANSLATION_RIGHT;
		else
			return isIncoming() ? ChatCellLayout.TEXT_LEFT : ChatCellLayout.TEXT_RIGHT;
	}

	public CharSequence getSpannedText() {
		// Built once at the R.dimen.text_22 size; the translation icon is added when the entry
		// carries translation data.
		if (this.spannedText == null)
			this.spannedText = formatText(getDisplayName(), getEmoticonSet(), hasTranslationData());
		return this.spannedText;
	}

	/**
	 * With autoUpdate the result is cached, but only when nothing is cached yet, so fontSize is
	 * ignored once spannedText exists; without autoUpdate a fresh text is built on each call and
	 * nothing is cached.
	 */
	public CharSequence buildSpannedText(final int fontSize, boolean autoUpdate) {
		if (autoUpdate) {
			if (this.spannedText == null)
				this.spannedText = buildSpannable(getDisplayName(), getEmoticonSet(), hasTranslationData(), fontSize);
			return this.spannedText;
		} else
			return buildSpannable(getDisplayName(), getEmoticonSet(), hasTranslationData(), fontSize);
	}

	public CharSequence onPlaybackStopped(int fontSize) {
		return buildSpannedText(fontSize, true);
	}

	public String getDisplayName() {
		// Product messages use the localized text for the profile language or its default; a null
		// result falls back to the message text. The result is cached.
		if (this.displayName == null) {
			String tmp = null;
			if (isProduct())
				tmp = resolveTranslation(getProfileLanguage()).second;
			this.displayName = tmp == null ? getMessage().getText() : tmp;
		}
		return this.displayName;
	}

	/**
	 * Example: key "de" found gives (true, that text); a missing key gives (false, the default
	 * text); a non-product message gives (false, null).
	 */
	public Pair<Boolean, String> resolveTranslation(String key) {
		String text = null;
		boolean fromCache = false;
		if (isProduct()) {
			LocalizedText cache = getSession3().getDetail(false).getLocalizedText();
			text = cache.get(key);
			if (text == null) {
				text = cache.getDefault();
			} else {
				fromCache = true;
			}
		}
		return new Pair<>(fromCache, text);
	}

	/**
	 * Prefers the emoticon set for the profile language, then the default set; when the detail has
	 * no emoticon map the result stays null and the lookup runs again next time.
	 */
	private EmoticonMap.Emoticons getEmoticonSet() {
		if (this.translationStyle == null) {
			EmoticonMap emoticonMap = getSession3().getDetail(false).getEmoticons();
			if (emoticonMap != null) {
				this.translationStyle = emoticonMap.getEmoticons(getProfileLanguage());
				if (this.translationStyle == null)
					this.translationStyle = emoticonMap.getDefaultEmoticons();
			}
		}
		return this.translationStyle;
	}

	public CharSequence getTranslationText() {
		return hasTranslation() ? getTranslation().getText() : "";
	}

	private MessageText getTranslation() {
		// Built from the payload's translation only when the entry has translation data; otherwise
		// it stays null until setTranslation supplies one.
		if (this.translation == null) {
			if (hasTranslationData()) {
				Translation tc = getSession3().getPayload().getTranslation();
				MessageText mi = (new MessageText(tc.getLanguage())).setText(tc.getText());
				setTranslation(mi);
			}
		}
		return this.translation;
	}

	@Override
	public void setTranslation(MessageText mi) {
		// Clearing the cached text forces getSpannedText to rebuild it with the new translation
		// state.
		this.spannedText = null;
		this.caption = null;
		if (mi != null) {
			// Translation text is formatted without emoticons, and it gets the translation icon
			// only when the entry itself has no translation data.
			mi.setSmiles(new TextFormatter() {
				@Override
				public CharSequence format(final String text) {
					return TextItem2.this.formatText(text, null, !TextItem2.this.hasTranslationData());
				}
			});
		}
		this.translation = mi;
		TextSetter slot = getBoundView();
		if (slot != null)
			slot.onTextChanged(mi != null ? mi.getText() : "");
	}

	protected Spannable formatText(CharSequence str, EmoticonMap.Emoticons emoticonMap, boolean original) {
		return buildSpannable(str, emoticonMap, original,
				ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.text_22));
	}

	private Spannable buildSpannable(CharSequence str, EmoticonMap.Emoticons emoticonMap, boolean original, final int fontSize) {
		// Spans are applied in a fixed order: color tags, web links, emails, emoticons, then
		// smiles. The auto mode turns on each step that depends on format flags.
		ChatFlags chatFlags = getSmileMode();
		SpannableStringBuilder span = new SpannableStringBuilder(str);
		if (chatFlags.isAuto() || chatFlags.contains(ChatFlags.COLORS))
			span = SpanFormatter.applySpans(span, ColorTagParser.PATTERN, new ColorTagParser());
		if (chatFlags.isAuto() || chatFlags.contains(ChatFlags.LINKS))
			span = SpanFormatter.applySpans(span, android.util.Patterns.WEB_URL, new UriTokenHandler());
		if (chatFlags.isAuto() || chatFlags.contains(ChatFlags.EMAILS))
			span = SpanFormatter.applySpans(span, android.util.Patterns.EMAIL_ADDRESS, new EmailSpanFactory());
		if (emoticonMap != null)
			span = SpanFormatter.applySpans(span, emoticonMap.getPattern(), (new SmileyTokenHandler(emoticonMap)).setClickCallback(this));
		if (chatFlags.isAuto() || chatFlags.isAnyOf(ChatFlags.WITH_SMILES, ChatFlags.ONLY_SMILES, ChatFlags.ONE_SMILE))
			SpanFormatter.applySpans(span, SmileSpanFactory.PATTERN, new SmileSpanFactory(fontSize));
		// Example: "Hi" becomes an icon span over a first space, then a space, then "Hi", giving 4
		// characters.
		if (original) {
			SpannableStringBuilder span3 = new SpannableStringBuilder();
			span3.append(" ");
			span3.setSpan(new ImageSpan(ProgramAccess.getThemedContext(), R.drawable.ic_chat_translation, ImageSpan.ALIGN_BASELINE), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span3.append(" ");
			span = span3.append(span);
		}
		return span;
	}

	public List<CharSequence> getTexts() {
		// One element, or two when a translation exists: the spanned text first, then the
		// translation text.
		List<CharSequence> list = new ArrayList<>(2);
		list.add(getSpannedText());
		if (hasTranslation())
			list.add(getTranslation().getText());
		return list;
	}

	public CharSequence getCaption() {
		return this.caption;
	}

	public void setCaption(CharSequence caption) {
		this.caption = caption;
	}

	@Override
	public String getPlainText() {
		// Smile tokens are replaced by their names; product messages use the display name, and
		// other messages use the raw entry text.
		if (isProduct())
			return SpanFormatter.replaceAll(SmileSpanFactory.PATTERN, getDisplayName(), SmileNameFormatter.INSTANCE);
		return SpanFormatter.replaceAll(SmileSpanFactory.PATTERN, getSession3().getOwner().getText(), SmileNameFormatter.INSTANCE);
	}

	@Override
	public String getPlainTranslation() {
		// hasTranslation fills the translation field first, so reading the field directly
		// afterwards sees it.
		return hasTranslation() ? SpanFormatter.replaceAll(SmileSpanFactory.PATTERN, translation.getText(), SmileNameFormatter.INSTANCE) : "";
	}

	public String getTranslationLanguage() {
		return hasTranslation() ? getTranslation().getRaw() : "";
	}

	@Override
	public boolean isProduct() {
		return getSession3().hasType(Flags.MESSAGE_HAS_PRODUCT);
	}

	@Override
	public String getSourceText() {
		return getDisplayName();
	}

	@Override
	public Pair<Boolean, String> findTranslation(String key) {
		return resolveTranslation(key);
	}

	@Override
	public String getOriginalText() {
		return getRawMessageText();
	}

	public String getRawMessageText() {
		return getSession3().getOwner().getText();
	}

	/**
	 * Also decides whether the main text gets the translation icon.
	 */
	private boolean hasTranslationData() {
		return getSession3().hasType(Flags.MESSAGE_TRANSLATION_AUDIO);
	}

	@Override
	public void bindView(TextSetter slot) {
		super.bindView(slot);
		// Each SmileyClickSpan found in the cached text gets this item as its callback;
		// onTextClicked then forwards the click to whatever view is bound at that moment.
		if (!TextUtils.isEmpty(spannedText)) {
			SpannableString spannedCopy = new SpannableString(spannedText);
			SmileyClickSpan[] spans = spannedCopy.getSpans(0, spannedCopy.length(), SmileyClickSpan.class);
			for (SmileyClickSpan span : spans)
				span.setCallback(this);
		}
	}

	@Override
	public void onTextClicked(String text) {
		TextSetter slot = getBoundView();
		if (slot != null)
			slot.onLinkClick(text);
	}

	private ChatFlags getSmileMode() {
		// Starts from the payload's format flags; only the auto mode is refined by counting
		// smiles, and the result is cached.
		if (smileMode == null) {
			smileMode = new ChatFlags(getSession3().getPayload().getFormatFlags());
			if (smileMode.isAuto()) {
				String text = getDisplayName();
				int countOfLargeSmiles = SpanFormatter.countMatches(text, SmileSpanFactory.PATTERN);
				if (countOfLargeSmiles > 0) {
					int countOfSmallSmiles = SpanFormatter.countMatches(text, SmileSpanFactory.SMALL_PATTERN);
					// the text holds nothing but smiles
					if (countOfLargeSmiles * 7 + countOfSmallSmiles == text.length())
						smileMode = countOfLargeSmiles > 1 ? ChatFlags.ONLY_SMILES : ChatFlags.ONE_SMILE;
					else
						smileMode = ChatFlags.WITH_SMILES;
				}
			}
		}
		return smileMode;
	}

	public boolean hasManyBigSmiles() {
		return getSmileMode().isAnyOf(ChatFlags.ONLY_SMILES);
	}

	public boolean hasOneBigSmile() {
		return getSmileMode().isAnyOf(ChatFlags.ONE_SMILE);
	}


	@Override
	public boolean isTranslatable() {
		return !hasTranslation();
	}

	@Override
	public boolean hasTranslation() {
		return getTranslation() != null;
	}


	public boolean hasNonEmptyTranslation() {
		MessageText tmp = getTranslation();
		// False when there is no translation or it equals MessageText.EMPTY.
		return getTranslation() != null && !(tmp.equals(MessageText.EMPTY));
	}


	@Override
	public boolean isTranslationNeeded() {
		// Example: a translation whose language value equals the profile language, say "en" and
		// "en", needs none; "fr" against "en" does; a null language value counts as not needed.
		if (!hasTranslation())
			return true;
		String realName = getTranslationLanguage();
		if (hasTranslation() && (realName == null || realName.equals(getProfileLanguage())))
			return false;
		return true;
	}


	@Override
	public CharSequence getContentText() {
		return getSpannedText();
	}


	@Override
	public boolean isBigSmileText() {
		return hasManyBigSmiles() || hasOneBigSmile();
	}


	@Override
	public List<Pair<String, String>> getPairs() {
		// Either an empty list or one pair with an empty key and the raw message text.
		List<Pair<String, String>> list = new ArrayList<>();
		String rawString = getMessage().getText();
		if (!TextUtils.isEmpty(rawString))
			list.add(new Pair<>("", rawString));
		return list;
	}


	// The message as the chat screen's translation (FragmentChat.requestTranslation) asks for it:
	// a message with text is translated by its text; the result becomes its translation.
	@Override
	public boolean isEnabled() {
		// Messages with an empty display name are not offered for translation.
		return !TextUtils.isEmpty(getDisplayName());
	}

	@Override
	public String getName() {
		return getDisplayName();
	}

	@Override
	public void onMomentUpdated(MessageText messageText) {
		// A translation result arriving here replaces the current one through setTranslation,
		// which also refreshes the bound view.
		setTranslation(messageText);
	}

	@Override
	public Pair<Boolean, String> checkText(String translateCode) {
		return findTranslation(translateCode);
	}

	@Override
	public boolean isCopyable() {
		return true;
	}
}
