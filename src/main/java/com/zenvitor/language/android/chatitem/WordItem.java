/*
 * Wraps one vocabulary entry for display and audio playback. Its translation data is parsed lazily
 * from the source, and the top and bottom texts are built on first request. They come from that
 * list, the loaded product info's content types and the service's language settings. playWord
 * marks the shared media player with this entry's id, then plays a cached audio file or downloads
 * one, and reports state changes to a softly held view listener. Groups keep child items and pass
 * product info down to them on load. Both service and word must be set before playback or text
 * building.
 */
package com.zenvitor.language.android.chatitem;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zenvitor.android.common.audio.Alignment;
import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.audio.AudioPlayer.PlaybackCallback;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.LinkParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.android.common.text.translation.ReadyListener;
import com.zenvitor.android.common.text.translation.TranslationEntry;
import com.zenvitor.android.common.text.translation.TranslationList;
import com.zenvitor.android.common.text.translation.TranslationSource;
import com.zenvitor.android.common.text.translation.TranslationState;
import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.list.ProductInfo;
import com.zenvitor.android.common.list.Tag;
import com.zenvitor.android.common.content.vocab.VocabGroup;
import com.zenvitor.android.common.content.vocab.VocabItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageResolver;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.media.MediaRequest;
import com.zenvitor.language.android.servers.api.SearchSettings;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class WordItem implements PlaybackCallback, TranslationSource {
	public boolean active;
	private List<WordItem> children;
	private final VocabItem source;
	private ProductInfo word;
	/**
	 * A soft reference keeps the listener until memory runs low, rather than only until its last
	 * strong reference goes.
	 */
	private SoftReference<ReadyListener> viewRef = new SoftReference<>(null);
	private SearchSettings service;
	private VocabGroup callback;
	private PlaybackState playState = PlaybackState.STOPPED;
	private CharSequence primaryText;
	private CharSequence secondaryText;
	private Alignment alignment = Alignment.NONE;
	private TranslationList dictionary;
	private Tag request;

	public WordItem(VocabItem source) {
		this.source = source;
		// Only groups get a child list, so addChild must be called only on groups.
		if (isGroup())
			children = new ArrayList<>();
	}

	public ProductInfo getWord() {
		return word;
	}

	public void addChild(WordItem item) {
		children.add(item);
	}

	public List<WordItem> getChildren() {
		return children;
	}

	public void setActive(boolean active) {
		// Only a real change reaches the view, so repeated calls with the same value stay silent.
		if (active != this.active) {
			this.active = active;
			ReadyListener view = getView();
			if (view != null)
				view.onReady(this.active);
		}
	}

	public boolean isActive() {
		return active;
	}

	public VocabItem getSource() {
		return source;
	}

	public WordItem setService(SearchSettings service) {
		this.service = service;
		return this;
	}

	public WordItem setCallback(VocabGroup callback) {
		this.callback = callback;
		return this;
	}

	public void setView(ReadyListener view) {
		viewRef = new SoftReference<>(view);
	}

	public void clearView(ReadyListener view) {
		if (view.equals(viewRef.get()))
			viewRef = new SoftReference<>(null);
	}

	protected ReadyListener getView() {
		return viewRef.get();
	}

	public PlaybackState getPlayState() {
		return playState;
	}

	private String getWordText() {
		return word.getMainLocale();
	}

	public void playWord() {
		// NONE is reported while the audio is looked up or downloaded.
		playState = PlaybackState.NONE;
		notifyState(playState);
		final MediaRequest mediaRequest = (MediaRequest) service.getPlayer();
		// Stamping the shared request with kind and source id lets the download callback below
		// tell whether this entry still owns the player.
		mediaRequest.reset();
		mediaRequest.kind = MediaRequest.MediaType.VOCAB;
		mediaRequest.sourceId = this.getSource().getId();

		final Tag tag = getRequest();
		// A file cached on the tag from an earlier download plays at once, without another
		// request.
		if (tag.hasFile())
			playFile(tag.getFile());
		else {
			service.requestWithType(source.getMeaning(), getWordText(), tag, new ResultHandler() {
				@Override
				public void onResult(DownloadItem item) {
					File file = item.getFile();
					// The player may have been taken over by another item while downloading
					if (file != null && file.exists() && mediaRequest.kind == MediaRequest.MediaType.VOCAB && mediaRequest.sourceId == getSource().getId()) {
						// Caching the file on the tag lets the next playWord skip the download.
						tag.setFile(file);
						playFile(file);
					} else {
						playState = PlaybackState.STOPPED;
						notifyState(playState);
					}
				}
			});
		}
	}

	private void playFile(File file) {
		service.getPlayer().play(file.getAbsolutePath(), this, null);
		playState = PlaybackState.PLAYING;
		notifyState(playState);
	}

	/**
	 * The first call creates a tag for the source's audio tag that is its own parent; each later
	 * call replaces the request with its parent, which for that tag is the same object.
	 */
	private Tag getRequest() {
		if (request == null) {
			request = new Tag(source.getAudioTag(), 0);
			request.setParent(request);
		} else {
			request = request.getParent();
		}
		return request;
	}

	private void notifyState(PlaybackState state) {
		ReadyListener view = getView();
		if (view != null)
			view.onPlaybackStateChanged(state);
	}

	/**
	 * Only the field changes here; the view is told nothing until onPlaybackStopped arrives.
	 */
	public void stop() {
		playState = PlaybackState.STOPPED;
		service.getPlayer().stop();
	}

	@Override
	public void onPlaybackStarted(int i) {
		notifyState(playState);
	}

	@Override
	public void onPlaybackStopped(int i) {
		playState = PlaybackState.STOPPED;
		notifyState(playState);
	}

	@Override
	public void load(ProductInfo info) {
		this.word = info;
		if (children != null)
			for (WordItem item : children) {
				item.load(info);
			}
	}

	/**
	 * Runs lazily from the text getters whenever primaryText is still null, so a run that sets no
	 * primary text runs again on the next request.
	 */
	private void buildText() {
		secondaryText = null;
		// Placeholders show a fixed not-in-list string with no bottom text.
		if (source.isPlaceholder()) {
			primaryText = ProgramAccess.getString(R.string.not_in_list);
			alignment = Alignment.NONE;
			return;
		}

		alignment = Alignment.TOP;
		String locale = word.getMainLocale();
		String otherLocale = LanguageResolver.resolveLanguage(service.getProfile(), service.getCode(), word);
		TranslationList dict = getTranslationList();
		TranslationEntry wordEntry = dict.getEntries().get(locale);
		TranslationEntry meaningEntry = dict.getEntries().get(otherLocale);
		// similar means the word's main locale and the resolved other locale are the same code,
		// ignoring case.
		boolean similar = locale.equalsIgnoreCase(otherLocale);
		boolean other = !similar;

		boolean isTranslation = false;
		// Types are handled in their given order: the first text to qualify becomes the top text,
		// and each later one is appended to the bottom text. Example with types TEXT,
		// TRANSCRIPTION, TRANSLATION and locales en and de: the top is the de title, and the
		// bottom is the en transcription, a separator and the en title, with alignment BOTTOM.
		for (ContentFlag type : word.getTypes()) {
			switch (type) {
			case TEXT:
				// When the locales match, other is false and a meaning title is used only once;
				// when they differ, the isTranslation guard never blocks.
				if ((!isTranslation || other) && meaningEntry != null && !TextUtils.isEmpty(meaningEntry.getTitle())) {
					if (primaryText == null)
						primaryText = toSpannable(meaningEntry.getTitle());
					else
						secondaryText = appendText(secondaryText, meaningEntry.getTitle(), type);
					isTranslation = true;
				}
				break;
			case TRANSCRIPTION:
				// A transcription is skipped when both locales match.
				if (!similar && wordEntry != null && !StringUtils.isEmpty(wordEntry.getTranscription()))
					secondaryText = appendText(secondaryText, wordEntry.getTranscription(), type);
				break;
			case TRANSLATION:
				if (!similar && (!isTranslation || other) && wordEntry != null && !TextUtils.isEmpty(wordEntry.getTitle())) {
					if (primaryText == null)
						primaryText = toSpannable(wordEntry.getTitle());
					else {
						// A translation placed under the meaning moves the alignment to BOTTOM.
						alignment = Alignment.BOTTOM;
						secondaryText = appendText(secondaryText, wordEntry.getTitle(), type);
					}
					isTranslation = true;
				}
				break;
			default:
				break;
			}
		}
	}

	public CharSequence getTopText() {
		if (primaryText == null)
			buildText();
		return primaryText;
	}

	/**
	 * The getters check primaryText rather than secondaryText, since a built item can have no
	 * bottom text.
	 */
	public CharSequence getBottomText() {
		if (primaryText == null)
			buildText();
		return secondaryText;
	}

	private CharSequence appendText(CharSequence currentSequence, String text, ContentFlag type) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		if (type == ContentFlag.TRANSCRIPTION || type == ContentFlag.COMMENTS) {
			applySpan(builder, type);
			builder = applyStyles(builder);
		} else {
			applySpan(builder, type);
			builder = applyStyles(builder);
		}
		// Each later piece is joined after a separator; the first piece stands alone.
		return (currentSequence == null) ? builder : TextUtils.concat(currentSequence, AppInfo.Separator.get(), builder);
	}

	/**
	 * Only transcription, translation and comments get a span, and it covers the whole piece.
	 */
	private static void applySpan(SpannableStringBuilder builder, ContentFlag type) {
		Object span = null;
		switch (type) {
		case TRANSCRIPTION:
			span = ColorTagParser.getPinkSpan();
			break;
		case TRANSLATION:
			span = ColorTagParser.getBlueSpan();
			break;
		case COMMENTS:
			span = ColorTagParser.getItalicSpan();
			break;
		default:
			break;
		}
		if (span != null)
			builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	}

	private SpannableStringBuilder toSpannable(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		return applyStyles(builder);
	}
	
	private SpannableStringBuilder applyStyles(SpannableStringBuilder builder) {
		// Color tags, then brace links, then smile tags sized to the text_22 dimension are
		// converted, in that order.
		builder = SpanFormatter.applyPattern(builder, ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser());
		builder = SpanFormatter.applyPattern(builder, LinkParser.BRACE_PATTERN, new LinkParser(null));
		SpanFormatter.applyPattern(builder, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory(ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.text_22)));
		return builder;
	}

	public Alignment getAlignment() {
		return alignment;
	}

	private TranslationList getTranslationList() {
		// Parsed only once; a parse failure is logged and replaced by an empty list, so later
		// lookups find no entries.
		if (dictionary == null) {
			try {
				dictionary = new TranslationList(source.getData());
			} catch (Exception e) {
				AppLogger.logThrowable(e);
				dictionary = new TranslationList();
			}
		}
		return dictionary;
	}

	@Override
	public boolean isAvailable(String contentLanguage) {
		// Placeholders and groups count as available in every language; other items need an entry
		// for that language in the ENABLE state.
		if (getSource().isPlaceholder() || isGroup())
			return true;
		TranslationEntry entry = getTranslationList().getEntries().get(contentLanguage);
		return entry != null && entry.getState() == TranslationState.ENABLE;
	}

	public boolean isGroup() {
		// The lowest bit of the list state marks a group: state 3 gives true, state 2 gives false.
		return (getTranslationList().getState() & 1) != 0;
	}
}
