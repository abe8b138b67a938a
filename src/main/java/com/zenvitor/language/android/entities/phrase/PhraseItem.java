/*
 * A phrasebook phrase that renders its translations as styled text, plays its audio and reports
 * playback and vocabulary events to an attached listener. getPrimaryText and getSecondaryText call
 * updateTexts, which picks a display mode from the parent host. Both texts are rebuilt only when
 * the cached primary text is missing or the mode has changed: mode 0 uses fillTexts, other modes
 * use fillDerivedTexts. Every text piece passes through applySpans, whose tag handlers call back
 * into onVocabLoaded, onVocabChanged and perform. getRows renders raw translation strings and
 * collects detected text types into statusFlags, which getTotal returns.
 */
package com.zenvitor.language.android.entities.phrase;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zenvitor.android.common.audio.Alignment;
import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.audio.ToggleListener;
import com.zenvitor.android.common.audio.AudioPlayer.PlaybackCallback;
import com.zenvitor.android.common.content.vocab.VocabChangeListener;
import com.zenvitor.android.common.content.vocab.VocabLoadListener;
import com.zenvitor.android.common.content.vocab.VocabSource;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.spans.ClickAction;
import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.LinkParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.list.Phrase;
import com.zenvitor.android.common.list.PhraseBookHost;
import com.zenvitor.android.common.list.PhraseBookItem;
import com.zenvitor.android.common.list.PhraseBookListener;
import com.zenvitor.android.common.list.Tag;
import com.zenvitor.android.common.list.Translation;
import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.chat.callbacks.ChatStats;
import com.zenvitor.language.android.entities.translations.TranslationLoader;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LanguageResolver;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.TextTypeDetector;
import com.zenvitor.language.android.help_classes.smiles.BracketTagTokenHandler;
import com.zenvitor.language.android.help_classes.smiles.ChatTagParser;
import com.zenvitor.language.android.help_classes.smiles.PlaceholderFormatter;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanParser;
import com.zenvitor.language.android.help_classes.smiles.SmileyTagInfo;
import com.zenvitor.language.android.media.MediaRequest;
import com.zenvitor.language.android.media.MediaRequest.MediaType;
import com.zenvitor.language.android.servers.api.SearchSettings;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PhraseItem extends Phrase implements PhraseBookItem, VocabLoadListener,
		VocabChangeListener, PlaybackCallback, ClickAction, ChatStats {
	private static final PlaceholderFormatter PLACEHOLDER_FORMATTER = new PlaceholderFormatter();
	SpannableStringBuilder primaryText;
	CharSequence secondaryText;
	public boolean selected;
	/**
	 * 0, 1 or 2 as computed in updateTexts; the mode the cached texts were last built for.
	 */
	private int displayMode = 0;
	/**
	 * Bit union built by getRows and returned by getTotal.
	 */
	private int statusFlags;
	/**
	 * Reset to TOP on every fill and set to BOTTOM when a translation is appended to the secondary
	 * text.
	 */
	private Alignment position = Alignment.NONE;
	private ProfileSession profile;
	private ToggleListener playbackListener;
	private int fontSize = 0;
	private boolean dictionMode;

	public PhraseItem(JSONObject source) {
		super(source);
	}

	/**
	 * Caches the current session on first use, so later calls keep returning it even if the
	 * current profile changes.
	 */
	private ProfileSession resolveProfile() {
		if (profile == null) {
			profile = SessionManager.currentProfile();
		}
		return profile;
	}

	public void setFontSize(int size) {
		this.fontSize = size;
	}

	public int getFontSize() {
		return this.fontSize;
	}

	public boolean isDictionMode() {
		return dictionMode;
	}

	private String getSearchText() {
		return this.product.getMainLocale();
	}

	private String getDisplayKey() {
		// Uses the meaning key ("mean") when the override key ("overmean") is empty.
		String key = getOvermean();
		return TextUtils.isEmpty(key) ? this.getMeaning() : key;
	}

	public void playPhrase() {
		playAudio(false);
	}

	public void playDiction() {
		playAudio(true);
	}

	/**
	 * Stores the mode in the field first so that an earlier pending download can tell it has been
	 * superseded. Then it points the shared player's request at this phrase and kind and resets
	 * the state to NONE. A tag that already has a file plays at once; otherwise the file is
	 * downloaded.
	 */
	private void playAudio(final boolean dictionMode) {
		this.dictionMode = dictionMode;
		final MediaRequest request = (MediaRequest) getParent().getPlayer();
		request.kind = dictionMode ? MediaType.PHRASE_DICTION : MediaType.PHRASE;
		request.sourceId = this.getId();
		final Tag tag = dictionMode ? getAudioTagDctt() : getAudioTag();
		state = PlaybackState.NONE;
		notifyState(state);
		if (tag.hasFile())
			playFile(tag.getFile());
		else {
			setLoading(true);
			// The callback stores a downloaded file on the tag in every case, so the next play
			// skips the download. It reports STOPPED and plays only if this phrase's mode still
			// matches and the player's request still names this phrase and kind. For example,
			// tapping diction and then phrase before the diction download ends leaves dictionMode
			// false, so the diction file is kept but neither reported nor played.
			getParent().requestWithType(getDisplayKey(), getSearchText(), tag,
					new ResultHandler() {
						@Override
						public void onResult(DownloadItem item) {
							state = PlaybackState.STOPPED;
							if (dictionMode == PhraseItem.this.dictionMode) {
								notifyState(state);
								setLoading(false);
							}
							File file = item.getFile();
							if (file != null && file.exists()) {
								tag.setFile(file);
								MediaRequest newRequest = (MediaRequest) getParent()
										.getPlayer();
								if (dictionMode == PhraseItem.this.dictionMode) {
									boolean match = newRequest.kind == (dictionMode ? MediaType.PHRASE_DICTION
											: MediaType.PHRASE);
									if (match && newRequest.sourceId == getId())
										playFile(file);
								}
							}
						}
					});
		}
	}

	private void setLoading(boolean loading) {
		if (playbackListener != null)
			playbackListener.onToggled(loading);
	}

	private void setPlaying(boolean playing) {
		if (playbackListener != null)
			playbackListener.onSwitched(playing);
	}

	/**
	 * Returns silently if the file no longer exists. Otherwise it switches the listener to
	 * playing, ends loading, starts the player with this object as callback and reports PLAYING.
	 */
	private void playFile(File file) {
		if (!file.exists())
			return;
		setPlaying(true);
		setLoading(false);
		getParent().getPlayer().play(file.getAbsolutePath(), this, null);
		state = PlaybackState.PLAYING;
		notifyState(state);
	}

	private void notifyState(PlaybackState state) {
		PhraseBookListener listener = getListener();
		if (listener != null)
			listener.onPlaybackStateChanged(state);
	}

	@Override
    public void onPlaybackStarted(int id) {
		state = PlaybackState.PLAYING;
		notifyState(state);
	}

	@Override
    public void onPlaybackStopped(int id) {
		setPlaying(false);
		state = PlaybackState.STOPPED;
		notifyState(state);
	}

	@Override
    public String getCode() {
		return getPrimaryText(resolveProfile()).toString();
	}

	/**
	 * Walks the product's content flags in order. When main and target are equal ignoring case,
	 * transcription, comments and translation are skipped and only one TEXT fills. Otherwise the
	 * first TEXT or TRANSLATION becomes primaryText and each later one is appended to
	 * secondaryText. For example, flags [TEXT, TRANSLATION, TRANSCRIPTION] with main "en" and
	 * target "de" work like this: the de text is primary, the en text is appended with position
	 * BOTTOM, then the en transcription is appended.
	 */
	private void fillTexts(String main, String target) {
		position = Alignment.TOP;
		Map<String, Translation> map = getTranslations();
		Translation mainRow = map.get(main);
		Translation targetRow = map.get(target);
		boolean translated = !main.equalsIgnoreCase(target);
		boolean renderContent = translated;
		boolean phraseIsFilled = false;
		for (ContentFlag flag : this.product.getTypes()) {
			switch (flag) {
			case TRANSCRIPTION:
				if (translated && mainRow != null
						&& !StringUtils.isEmpty(mainRow.getTranscription()))
					secondaryText = appendSection(secondaryText,
							mainRow.getTranscription(), main, flag);
				break;
			case COMMENTS:
				if (translated && mainRow != null
						&& !TextUtils.isEmpty(mainRow.getComment(target)))
					secondaryText = appendSection(secondaryText,
							mainRow.getComment(target), target, flag);
				break;
			case TEXT:
				// True when locales differ, or when nothing has been filled yet in the same-locale
				// case.
				boolean skip = (!phraseIsFilled || renderContent);
				if (skip && targetRow != null
						&& !TextUtils.isEmpty(targetRow.getText())) {
					if (primaryText == null)
						primaryText = toSpannable(targetRow.getText(), target, flag);
					else
						secondaryText = appendSection(secondaryText, targetRow.getText(),
								target, flag);
					phraseIsFilled = true;
				}
				break;
			case TRANSLATION:
				skip = translated && (!phraseIsFilled || renderContent);
				if (skip && mainRow != null
						&& !TextUtils.isEmpty(mainRow.getText())) {
					if (primaryText == null)
						primaryText = toSpannable(mainRow.getText(), main, flag);
					else {
						position = Alignment.BOTTOM;
						secondaryText = appendSection(secondaryText, mainRow.getText(),
								main, flag);
					}
					phraseIsFilled = true;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Used for modes 1 and 2, and shows only one translation. The language is resolved from the
	 * host's code, falling back to the product's main locale. A present, allowed transcription
	 * becomes primary with the text appended below it; otherwise the text alone is primary. In
	 * mode 2 getDisplayTypes can exclude transcription, and null allows it.
	 */
	private void fillDerivedTexts() {
		position = Alignment.TOP;
		// This cast requires the parent host to be a SearchSettings.
		SearchSettings phrases = (SearchSettings) getParent();
		String code = phrases.getCode();
		if (TextUtils.isEmpty(code))
			code = product.getMainLocale();
		String language = LanguageResolver.resolveLanguage(
				phrases.getProfile(), code, product);
		Translation transn = getTranslations().get(language);
		primaryText = null;
		secondaryText = null;
		if (transn != null) {
			String transcription = null;
			List<ContentFlag> customFlags = displayMode == 2 ? getDisplayTypes()
					: null;
			if (customFlags == null || customFlags.contains(ContentFlag.TRANSCRIPTION))
				transcription = transn.getTranscription();
			String text = transn.getText();
			if (!TextUtils.isEmpty(transcription)) {
				primaryText = toSpannable(transcription, language,
						ContentFlag.TRANSCRIPTION);
				if (!TextUtils.isEmpty(text))
					secondaryText = appendSection(secondaryText, transn.getText(),
							language, ContentFlag.TEXT);
			} else if (!TextUtils.isEmpty(text))
				primaryText = toSpannable(text, language, ContentFlag.TEXT);
		}
	}

	public CharSequence getPrimaryText(ProfileSession profile) {
		updateTexts(profile);
		return primaryText;
	}

	public CharSequence getSecondaryText(ProfileSession profile) {
		updateTexts(profile);
		return secondaryText;
	}

	/**
	 * The mode is 0 with no host, or a host that is not loading or not enabled. It is 1 when the
	 * host is loading and enabled, and 2 when it is also visible; a loading, enabled, hidden host
	 * gives 1. The profile and its profile info must be non-null. A missing locale record falls
	 * back to the default language.
	 */
	private void updateTexts(ProfileSession profile) {
		PhraseBookHost host = getParent();
		int mode = host == null || !host.isLoading() || !host.isEnabled() ? 0 : 1;
		if (mode != 0 && host.isVisible())
			mode = 2;
		LocaleRecord record = profile.getProfileInfo().getLocaleRecord();
		String localeCode = record == null ? LanguageHelper.getDefaultLanguage() : record
				.getLocale();
		String main = product.getMainLocale();
		String language = LanguageResolver.resolveLanguage(profile,
				localeCode, product);
		if (primaryText == null || displayMode != mode) {
			displayMode = mode;
			primaryText = null;
			secondaryText = null;
			if (displayMode != 0)
				fillDerivedTexts();
			else
				fillTexts(main, language);
		}
	}

	/**
	 * Styles the text with its section span and tag spans, then joins it to the existing section
	 * with the app separator. A null section returns the styled text alone.
	 */
	private CharSequence appendSection(CharSequence section, String text, String code,
			ContentFlag flag) {
		SpannableStringBuilder string = new SpannableStringBuilder();
		string.append(text);
		SpannableStringBuilder content;
		if (flag == ContentFlag.TRANSCRIPTION || flag == ContentFlag.COMMENTS) {
			applySectionSpan(string, flag);
			content = applySpans(string, code, flag);
		} else {
			applySectionSpan(string, flag);
			content = applySpans(string, code, flag);
		}
		if (section == null)
			return content;
		return TextUtils.concat(section, AppInfo.SEPARATOR.getValue(), content);
	}

	/**
	 * Covers the whole string with one span for translation, transcription or comments; TEXT gets
	 * none. SPAN_EXCLUSIVE_INCLUSIVE makes the span grow when text is inserted at its end.
	 */
	private static void applySectionSpan(SpannableStringBuilder content,
			ContentFlag flag) {
		Object span = null;
		switch (flag) {
		case TRANSLATION:
			span = ColorTagParser.getBlueSpan();
			break;
		case TRANSCRIPTION:
			span = ColorTagParser.getPinkSpan();
			break;
		case COMMENTS:
			span = ColorTagParser.getItalicSpan();
			break;
		default:
			break;
		}

		if (span != null)
			content.setSpan(span, 0, content.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	}

	private SpannableStringBuilder toSpannable(String text, String locale,
			ContentFlag flag) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		return applySpans(ssb, locale, flag);
	}

	/**
	 * Runs the formatters in a fixed order: color tags, brace links (whose clicks reach perform),
	 * bracket tags, then smile tags. Comments and transcriptions use SmileSpanParser. Other flags
	 * use BracketTagTokenHandler, which takes this object as load listener. It becomes the change
	 * listener only while primaryText is still null, which covers the primary text.
	 */
	private SpannableStringBuilder applySpans(SpannableStringBuilder ssb,
			String locale, ContentFlag flag) {
		SpannableStringBuilder result = SpanFormatter
				.format(ssb, ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser());
		result = SpanFormatter.format(result, LinkParser.BRACE_PATTERN,
				new LinkParser(this));
		if (flag == ContentFlag.COMMENTS || flag == ContentFlag.TRANSCRIPTION)
			result = SpanFormatter.format(result, BracketTagTokenHandler.TAG_PATTERN,
					new SmileSpanParser(new SmileyTagInfo(locale, flag)
							.setLabel(String.valueOf(getId())), getTranslationLoader(),
							resolveProfile()));
		else
			result = SpanFormatter.format(
					result,
					BracketTagTokenHandler.TAG_PATTERN,
					new BracketTagTokenHandler(new SmileyTagInfo(locale, flag)
							.setLabel(String.valueOf(getId())), resolveProfile())
							.setFirstCallback((VocabLoadListener) this)
							.setSecondCallback(
									primaryText == null ? (VocabChangeListener) this
											: null).setListener(getTranslationLoader()));
		result = SpanFormatter.format(result, SmileSpanFactory.SMILE_TAG_PATTERN,
				new SmileSpanFactory());
		return result;
	}

	@Override
    public void onVocabLoaded(VocabSource source) {
		PhraseBookListener l = getListener();
		if (l != null)
			l.onUpdate(source);
	}

	/**
	 * Drops both cached texts so the next read rebuilds them with the changed vocabulary, then
	 * notifies the listener through onStart.
	 */
	@Override
    public void onVocabChanged(VocabSource source) {
		primaryText = null;
		secondaryText = null;
		PhraseBookListener l = getListener();
		if (l != null)
			l.onStart();
	}

	/**
	 * Click action for LinkParser spans, forwarded to the listener's onStop.
	 */
	@Override
    public void perform() {
		PhraseBookListener l = getListener();
		if (l != null)
			l.onStop();
	}

	/**
	 * Returns null when no session resolves.
	 */
	private TranslationLoader getTranslationLoader() {
		ProfileSession session = resolveProfile();
		return session == null ? null : session.getTranslationCache().getConcurrentLoader();
	}

	/**
	 * Plain-string counterpart of applySpans used by getRows. Bracket tags go through
	 * ChatTagParser with the profile of the phrase's parent, which must implement ProfileAware.
	 * Brace placeholders then go through the shared formatter.
	 */
	private String renderPhraseText(String text, PhraseItem phrase, String code,
			ContentFlag flag) {
		SmileyTagInfo info = new SmileyTagInfo(code, flag).setLabel(String.valueOf(phrase
				.getId()));
		text = SpanFormatter
				.format(BracketTagTokenHandler.TAG_PATTERN,
						text,
						new ChatTagParser(info, phrase.getTranslationLoader(), ((ProfileAware) phrase
								.getParent()).getProfile()));
		text = SpanFormatter.format(LinkParser.BRACE_PATTERN, text, PLACEHOLDER_FORMATTER);
		return text;
	}

	private String renderTranslation(Translation row) {
		return renderPhraseText(row.getText(), this, row.getLocale(),
				ContentFlag.TRANSLATION);
	}

	private String renderTranscription(Translation row) {
		return renderPhraseText(row.getTranscription(), this, row.getLocale(),
				ContentFlag.TRANSCRIPTION);
	}

	private String renderComments(Translation row, String language) {
		return renderPhraseText(row.getComment(language), this, language,
				ContentFlag.COMMENTS);
	}

	/**
	 * Starts statusFlags from the given flags, then renders each row's text, transcription and
	 * every comment, writing each back through the row's setters. Each result's detected types are
	 * ORed into statusFlags: flags 1 with detected types 2 and 4 make getTotal return 7.
	 */
	@Override
    public Map<String, Translation> getRows(int flags) {
		this.statusFlags = flags;
		Map<String, Translation> rows = loadTranslations();
		for (Translation row : rows.values()) {
			String text = renderTranslation(row);
			this.statusFlags = (this.statusFlags | TextTypeDetector.detectTypes(text));
			row.setText(text);
			text = renderTranscription(row);
			this.statusFlags = (this.statusFlags | TextTypeDetector.detectTypes(text));
			row.setTranscription(text);
			for (String locale : row.getCommentKeys()) {
				text = renderComments(row, locale);
				this.statusFlags = (this.statusFlags | TextTypeDetector.detectTypes(text));
				row.setComment(locale, text);
			}
		}
		return rows;
	}

	@Override
    public int getTotal() {
		return this.statusFlags;
	}

	/**
	 * The category the phrase belongs to (its "cat" value).
	 */
	public int getCategoryId() {
		return getHeight();
	}

	/**
	 * The phrasebook (product) the phrase was loaded with.
	 */
	public int getPhraseBookId() {
		return getProduct().getId();
	}

	public int getBookId() {
		return getPhraseBookId();
	}

	public void setPlaybackListener(ToggleListener playbackListener) {
		this.playbackListener = playbackListener;
	}

	/**
	 * Mode-2 filter read by fillDerivedTexts; null means no filter.
	 */
	protected List<ContentFlag> getDisplayTypes() {
		return null;
	}

	/** The host the phrase was loaded through (its parent). */
	public PhraseBookHost getHost() {
		return getParent();
	}

	/** The translation source (a PhraseBookHost) becomes the phrase's parent. */
	public void setTranslationSource(PhraseBookHost source) {
		setParent(source);
	}

	public void attach(PhraseBookListener listener) {
		setListener(listener);
	}

	public void detach(PhraseBookListener listener) {
		clearListener(listener);
	}

	public PlaybackState getPlaybackState() {
		return getState();
	}

	/** The phrase's category ("cat"): a phrase id stands in several categories. */
	public int getVariant() {
		return getCategoryId();
	}

	public int getGroupId() {
		return getCategoryId();
	}

	/** The category id a game step carries for its question (StatusMessage.pageId -> catId). */
	public int getKey() {
		return getCategoryId();
	}

	public String getLanguageCode() {
		return getLanguage();
	}

	public int getIndex() {
		return getPosition();
	}

	/** The text for the locale, falling back to English. */
	public String getTextFor(String locale) {
		return getText(locale);
	}

	public String renderFor(String locale) {
		return getText(locale);
	}
}
