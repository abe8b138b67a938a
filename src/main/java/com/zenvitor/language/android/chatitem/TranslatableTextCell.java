/*
 * Presents a phrasebook chat entry as a ring of text parts that the user cycles with moveNext: an
 * optional sticker, the source text or caption over a target-language text, and a transcription.
 * ensureParts re-derives a state from the session on every accessor call and rebuilds the ring
 * whenever that state changes. The rebuild is either a full plain build or a reduced translated
 * build that shows only a flag under the source. firstPart is the shown part and lastPart the
 * ring's head; the stored step picks the starting part, and getSessionItem writes the shown part's
 * depth back.
 */
package com.zenvitor.language.android.chatitem;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;

import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.data.text.LocalizedBundle;
import com.zenvitor.android.common.data.text.LocalizedTitle;
import com.zenvitor.android.common.data.text.Transcriptions;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.data.json.ChatFlags;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.StickerInfo;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ChatActionHandler;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.FlagImageSpan;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.language.android.servers.chat.ChatViewHost;
import com.zenvitor.language.android.servers.chat.ongoing.ChatHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TranslatableTextCell extends AudioCell<ImageHolder> implements PairSource, Selectable<ImageHolder> {

	public TranslatableTextCell(boolean isOpenedFromSettings, ProfileSession session, ChatBaseHost chatInfo) {
		super(isOpenedFromSettings, session, chatInfo);
	}
	
	@Override
	public int getType() {
		return getMessage().getRank();
	}
	
	@Override
	public ChatCellLayout getCellLayout() {
		return isIncoming() ? ChatCellLayout.CELL_ASSEMBLY_LEFT : ChatCellLayout.CELL_ASSEMBLY_RIGHT;
	}
	
	@Override
	public List<TextNode> getNodes() {
		ensureParts();
		ArrayList<TextNode> arrParts = new ArrayList<TextNode>();
		TextNode tnode = firstPart;
		while (tnode != null) {
			arrParts.add(tnode);
			// The list starts at firstPart, the shown part, and stops when the next link returns
			// to it or is null.
			if (tnode.getNext() == firstPart)
				break;
			tnode = tnode.getNext();
		}
		return arrParts;
	}

	@Override
	public TextNode getCurrent() {
		ensureParts();
		// While audio plays, the head is reported rather than the part moveNext selected.
		return this.getPlaybackState() == PlaybackState.PLAYING ? lastPart : firstPart;
	}

	@Override
	public boolean moveNext() {
		ensureParts();
		if (firstPart.hasNext()) {
			// Before firstPart advances, the audio player, when there is one, receives a SWITCH
			// action for this session item.
			ChatActionHandler ch = getAudioPlayer();
			if (ch != null)
				ch.performAction(getSession3(), ChatActionHandler.ActionType.SWITCH);
			firstPart = firstPart.getNext();
			return true;
		}
		return false;
	}

	@Override
	public void setPending(TextNode node) {
		this.currentPart = node;
	}

	@Override
	public TextNode getPending() {
		return currentPart;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public boolean isDeletable() {
		return false;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public boolean isInteractive() {
		// Interactivity follows the session's OPTION flag.
		return getSession3().hasFlag(Flags.OPTION);
	}

	public boolean isTextCell() {
		return true;
	}

	@Override
	public String getSubtitle() {
		List<TextNode> lst = getNodes();
		// With the STICKER bit set, the text part is read at index 1, after the sticker part;
		// indexes count from firstPart, in the order getNodes returns them.
		if ((getMessage().getRank() & Flags.STICKER) != 0) {
			if (lst.size() > 1) {
				return lst.get(1).getPlainSubtext();
			}
		} else if (lst.size() > 0) {
			return lst.get(0).getPlainSubtext();
		}
		return "";
	}

	@Override
	public String getTitle() {
		List<TextNode> lst = getNodes();
		// The index choice is the same as in getSubtitle.
		if ((getMessage().getRank() & Flags.STICKER) != 0) {
			if (lst.size() > 1) {
				return lst.get(1).getPlainText();
			}
		} else if (lst.size() > 0) {
			return lst.get(0).getPlainText();
		}
		return "";
	}

	@Override
	public CharSequence getBody() {
		List<TextNode> lst = getNodes();
		// The index choice is the same as in getSubtitle; the spanned text is returned, flag
		// prefix included.
		if ((getMessage().getRank() & Flags.STICKER) != 0) {
			if (lst.size() > 1) {
				return lst.get(1).getText();
			}
		} else if (lst.size() > 0) {
			return lst.get(0).getText();
		}
		return "";
	}

	@Override
	public List<Pair<String, String>> getPairs() {
		List<Pair<String, String>> res = new ArrayList<Pair<String, String>>();
		PhraseBookItem item = getSession3().getDefaultDetails();
		// Each title's text is paired with its own key. Transcriptions are then looked up under
		// every title key, not only the current entry's: with titles for en and de, an en title
		// whose transcriptions hold a de value adds (en, text) and then (de, transcription).
		Map<String, LocalizedTitle> mapValues = item.getTitles().getEntries();
		for (Map.Entry<String, LocalizedTitle> val : mapValues.entrySet()) {
			LocalizedTitle v = val.getValue();
			if (v == null)
				continue;
			String original = v.getText();
			if (!TextUtils.isEmpty(original))
				res.add(new Pair<String, String>(val.getKey(), original));
			Transcriptions transcrption = v.getTranscriptions();
			if (transcrption != null) {
				Map<String, String> mapTr = transcrption.asMap();
				if (mapTr.size() > 0) {
					for (String key : mapValues.keySet()) {
						String trancription = mapTr.get(key);
						if (!TextUtils.isEmpty(trancription))
							res.add(new Pair<String, String>(key, trancription));
					}
				}
			}
		}
		return res;
	}
	
	@Override
	public void bindView(ImageHolder holder) {
		super.bindView(holder);
		// getCurrent runs ensureParts, so the ring may be rebuilt here if the derived state
		// changed. Only parts with a key, the sticker part, load an image.
		if (!getCurrent().hasKey())
			return;
		String url = getProfileSession().getDataScopeLookup().getUrlByFlag(getCurrent().getKey(), true);
		ImageLoaderHelper.displayUrl(url, holder.getImageView());
	}

	@Override
	public boolean isConsumed() {
		// A shown part whose depth differs from the stored step counts as consumed.
		return hasStateMismatch() || super.isConsumed();
	}

	@Override
	public ConversationItem getSessionItem() {
		ConversationItem itemcopy = super.getSessionItem();
		try {
			// The shown part's depth is written back as the step; any exception leaves the copy as
			// the base class returned it.
			if (isConsumed())
				itemcopy.getDefaultDetails().setStep(getCurrent().getDepth());
		} catch (Exception ex) { }
		return itemcopy;
	}

	@Override
	public boolean isSwitchable() {
		return !isSingle();
	}

	@Override
	public boolean isSingle() {
		ensureParts();
		// A one-part ring has its head linked to itself; a head with no link at all is also
		// treated as single.
		return !lastPart.hasNext() || lastPart.getNext() == lastPart;
	}

	// region: private methods
	private boolean isTranslationEnabled() {
		// The TRANSLATION flag decides whether the target key is the language tag or the user's
		// translation language.
		return getSession3().hasFlag(Flags.TRANSLATION);
	}

	/**
	 * Rebuilds the part ring whenever the derived state changes. State 0 builds plain parts. State
	 * 1 builds translated parts, chosen when a loading session is online and its unread count
	 * equals the phrase's getRelGameId(). State 2 is checked last, so an empty session always
	 * wins; it builds plain parts and then moves one part ahead. A loading session must implement
	 * ChatViewHost.
	 */
	private void ensureParts() {
		final PhraseBookItem ip = getSession3().getDefaultDetails();
		int curState = 0;
		if (hasSession() && getSession().isLoading()) {
			ChatHost chatHost = ((ChatViewHost)getSession()).isGroup();
			if (chatHost.isOnline() && chatHost.getUnreadCount() == ip.getRelGameId()) {
				curState = 1;
			}
		}
		if (hasSession() && getSession().isEmpty())
			curState = 2;
		// A built ring is kept only while the derived state stays the same.
		if (firstPart == null || state != curState) {
			// state is set and firstPart is cleared before building. The build methods return
			// early when firstPart is not null, and case 2's getCurrent call re-enters
			// ensureParts, which then finds a matching state and a built ring instead of
			// rebuilding.
			state = curState;
			firstPart = null;
			switch (state) {
				case 0: buildPartsPlain(); break;
				case 1: buildPartsTranslated(); break;
				case 2:
					buildPartsPlain();
					// This goes through getCurrent, so while audio plays it starts from the head
					// rather than from the part the step selected.
					firstPart = getCurrent().getNext();
					break;
			}
		}
	}

	private static TextNode findPartByIndex(TextNode curNode, int seekedIndex) {
		// Example: with seekedIndex 2, the parts after the head are checked in order and the first
		// with depth 2 is returned; with no match, the head is returned.
		if (seekedIndex <= 0)
			return curNode;
		TextNode tnode = curNode;
		while (tnode != null && tnode.getNext() != curNode) {
			tnode = tnode.getNext();
			if (seekedIndex == tnode.getDepth()) {
				curNode = tnode;
				break;
			}
		}
		return curNode;
	}
	
	private Spannable toSpannable(String text) {
		return formatText(text, null);
	}

	private Spannable formatText(String text, String loc) {
		Spannable stext;
		// Only colour tags and smiles are formatted here. A null or empty loc skips the flag, and
		// an empty text with a loc yields just the flag prefix.
		if (TextUtils.isEmpty(text))
			stext = new SpannableStringBuilder("");
		else {
			ChatFlags textFlags = getTextFormatState();
			stext = new SpannableStringBuilder(text);
			if (textFlags.isEmpty() || textFlags.hasAnyFlagOf(ChatFlags.COLORS)) {
				stext = SpanFormatter.applySpans(stext, ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser());
			}
			if (textFlags.isEmpty() || textFlags.hasAnyOfThree(ChatFlags.SMILES, ChatFlags.EMOJI, ChatFlags.EMOTICONS)) {
				// Smile images are sized to the text_22 dimension, in pixels.
				SmileSpanFactory sf = new SmileSpanFactory(ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.text_22));
				SpanFormatter.applySpans(stext, SmileSpanFactory.SMILE_TAG_PATTERN, sf);
			}

		}
		if (!StringUtils.isEmpty(loc)) {
			stext = applyBotFlag(stext, loc, getBoundView());
		}
		return stext;
	}
	
	private Spannable applyBotFlag(Spannable source, String country, Refreshable imgLoader) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// A placeholder character at index 0 carries the flag span, followed by a space and then
		// the source.
		ssb.append(" ");
		ssb.setSpan(new FlagImageSpan(country, R.drawable.ic_flag_bot_big, imgLoader), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(" ");
		ssb.append(source);
		return ssb;
	}
	
	private void buildPartsPlain() {
		// This returns early while a ring exists; ensureParts clears firstPart before calling it.
		if (firstPart != null) {
			return;
		}
		final PhraseBookItem ip = getSession3().getDefaultDetails();
		final ChatEntry cm = getMessage();
		boolean isRich = (cm.getRank() & Flags.STICKER) != 0;
		// A sticker part is added only when the STICKER bit is set and a sticker id exists;
		// otherwise isRich becomes false and the text parts carry the flag instead.
		if (isRich) {
			StickerInfo sticker = ip.getSticker();
			if (TextUtils.isEmpty(sticker.getStkId()) == false) {
				String url = sticker.getUrl();
				// The sticker part's key, the localized default language, is what bindView
				// resolves to an image.
				TextNode tn = new TextNode(loadSticker(url), "");
				// чтобы flag вставить, нужен loc.
				String loc = getLocalizedText(ip.getLocalizations().getDefault());
				if (!StringUtils.isEmpty(loc)) {
					tn.setKey(loc);
				}				
				appendPart(tn);
			} else {
				isRich = false;
			}
		}
		// loc is null for a sticker entry, so its text parts show no flag; otherwise loc is
		// normalized for the flag span.
		String loc =	!isRich ?
						getLocalizedText(ip.getLocalizations().getDefault()) :
						null;
		if (!TextUtils.isEmpty(loc)) {
			loc = getProfileSession().getResourceManager().normalizeLanguage(loc);
		}
		// The source key is the profile-language localization or the default one.
		String keySource = getDisplayText(ip),
				keyTarget;
		// определяем какое значение использовать в зависимости от состояния перевода
		if (isTranslationEnabled()) {
			keyTarget = getLanguageTag();
		} else {
			keyTarget = ip.getTranslationLanguage(getUserName());
			if (TextUtils.isEmpty(keyTarget)) {													// перевод почему-то отсутствует (хотя должен быть)
				keyTarget = getLanguageTag();
			}
		}
		LocalizedTitle taSource = ip.getTitleFor(keySource);
		LocalizedTitle taTarget = ip.getTitleFor(keyTarget);

		Spannable v_source, v_target;
		String capt;
		v_source = toSpannable(taSource.getText());
		// When source and target keys match, there is a single part: the source text over its
		// caption, with the flag.
		if (keySource.equalsIgnoreCase(keyTarget)) {
			appendPart(new TextNode(v_source, formatText(taSource.getCaption(), loc)));
		} else {
			// The transcription is chosen by the target key.
			String transcription = taSource.getTranscription(keyTarget);
			boolean hasTranscription = !TextUtils.isEmpty(transcription);
			v_target = formatText(taTarget.getText(), loc);
			if (TextUtils.isEmpty(taSource.getCaption())) {
				appendPart(new TextNode(v_source, v_target));
				if (hasTranscription) {
					appendPart(new TextNode(v_source, toSpannable(transcription)));
				}
			} else {
				capt = taSource.getCaption();
				appendPart(new TextNode(toSpannable(capt), v_target));
				if (hasTranscription) {
					appendPart(new TextNode(v_source, toSpannable(transcription)));
				} else {
					appendPart(new TextNode(v_source, v_target));
				}
			}
		}
		// The stored step selects the starting part by depth; 0 or no match leaves the head
		// selected.
		firstPart = findPartByIndex(lastPart, ip.getStep());
	}
	
	private void buildPartsTranslated() {
		// This returns early while a ring exists; ensureParts clears firstPart before calling it.
		if (firstPart != null) {
			return;
		}
		final PhraseBookItem ip = getSession3().getDefaultDetails();
		final ChatEntry cm = getMessage();
		boolean isRich = (cm.getRank() & Flags.STICKER) != 0;
		if (isRich) {
			StickerInfo sticker = ip.getSticker();
			if (TextUtils.isEmpty(sticker.getStkId()) == false) {
				String url = sticker.getUrl();
				TextNode tn = new TextNode(loadSticker(url), "");
				// чтобы flag вставить, нужен loc.
				String loc = getLocalizedText(ip.getLocalizations().getDefault());
				if (!StringUtils.isEmpty(loc)) {
					tn.setKey(loc);
				}				
				appendPart(tn);
			} else {
				isRich = false;
			}
		}
		String loc =	!isRich ?
						getLocalizedText(ip.getLocalizations().getDefault()) :
						null;
		if (!TextUtils.isEmpty(loc)) {
			loc = getProfileSession().getResourceManager().normalizeLanguage(loc);
		}
		// With translation off, the user's translation language is used as is, even when empty;
		// there is no fallback to the language tag here.
		String keySource = getDisplayText(ip),
				keyTarget = isTranslationEnabled() ? getLanguageTag() : ip.getTranslationLanguage(getUserName());
		LocalizedTitle taSource = ip.getTitleFor(keySource);
		Spannable v_source;
		String capt;
		v_source = toSpannable(taSource.getText());
		// Every branch builds one part whose subtext is only the flag prefix, or empty without a
		// loc. The top line is the caption when one exists and the keys differ, and the source
		// text otherwise.
		if (keySource.equalsIgnoreCase(keyTarget)) {
			appendPart(new TextNode(v_source, formatText("", loc)));
		} else {
			if (TextUtils.isEmpty(taSource.getCaption())) {
				appendPart(new TextNode(v_source, formatText("", loc)));
			} else {
				capt = taSource.getCaption();
				appendPart(new TextNode(toSpannable(capt), formatText("", loc)));
			}
		}
		firstPart = findPartByIndex(lastPart, ip.getStep());
	}

	private void appendPart(TextNode part) {
		// lastPart is assigned only here, so it stays the first part appended and acts as the
		// ring's head, linked to itself with depth 0.
		if (firstPart == null) {
			firstPart = part;
			lastPart = firstPart;
			lastPart.setNext(lastPart);
			lastPart.setDepth(0);
		} else {
			TextNode tn = lastPart;
			// The loop finds the node linking back to the head and links it to the new part.
			while (tn.getNext() != lastPart) {
				tn = tn.getNext();
			}
			tn.setNext(part);
		}
	}
	
	private ChatFlags getTextFormatState() {
		// Text attributes are read once and cached; these flags decide formatText's passes.
		if (textFormat == null) {
			textFormat = new ChatFlags(getSession3().getDefaultDetails().getTxtAttr());
		}
		return textFormat;
	}

	private boolean hasStateMismatch() {
		// The stored step is compared with the depth of the part getCurrent reports, which is the
		// head while audio plays.
		return getSession3().getDefaultDetails().getStep() != getCurrent().getDepth();
	}

	private String getDisplayText(PhraseBookItem ip) {
		LocalizedBundle bc = ip.getLocalizations();								// loading texts from bundle
		// A missing profile-language entry falls back to the bundle's default.
		String txt = bc.get(getProfileLanguage());
		return txt == null ? bc.getDefault() : txt;
	}

	// region: private properties
	private int state = 0;
	/**
	 * firstPart is the shown part and the one moveNext advances; lastPart is the ring's head.
	 */
	private TextNode firstPart;
	private TextNode lastPart;
	/**
	 * currentPart is only stored and returned through setPending and getPending.
	 */
	private TextNode currentPart;
	private ChatFlags textFormat;
	// endregion
	// endregion


}
