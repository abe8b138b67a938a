/*
 * Presents a plain chat message as a ring of text parts the user can cycle through: an optional
 * sticker, the original text with a language flag over its translation, and an optional
 * transliteration. ensureParts builds the ring once, on the first call to any accessor that needs
 * it, and picks the starting part from the stored step. moveNext then advances firstPart around
 * the ring. getCurrent, isConsumed and getSessionItem relate the shown part to the stored step, so
 * a changed position is written into the session copy.
 */
package com.zenvitor.language.android.chatitem;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.data.json.ChatFlags;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.StickerInfo;
import com.zenvitor.chat.message.Translation;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.EmailSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.FlagImageSpan;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.UriTokenHandler;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.ArrayList;
import java.util.List;

public class PlainTextCell extends AudioCell<ImageHolder> implements PairSource, Selectable<ImageHolder> {

	public PlainTextCell(boolean isOpenedFromSettings, ProfileSession session, ChatBaseHost chatInfo) {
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
	public boolean isSelectable() {
		return false;
	}

	@Override
	public boolean isDeletable() {
		return false;
	}

	@Override
	public TextNode getCurrent() {
		ensureParts();
		// While audio is playing, the ring's head (lastPart, the first part appended) is reported,
		// whatever part moveNext has advanced firstPart to.
		return this.getPlaybackState() == PlaybackState.PLAYING ? lastPart : firstPart;
	}

	@Override
	public boolean moveNext() {
		ensureParts();
		// Only firstPart moves; the ring and lastPart stay as built, so the change shows in
		// getCurrent only while audio is not playing.
		if (firstPart.hasNext()) {
			firstPart = firstPart.getNext();
			return true;
		}
		return false;
	}

	@Override
	public List<TextNode> getNodes() {
		ensureParts();
		ArrayList<TextNode> arrParts = new ArrayList<TextNode>();
		TextNode tnode = firstPart;
		while (tnode != null) {
			arrParts.add(tnode);
			// The walk stops when the next link leads back to the starting part or is null, so the
			// list starts at the shown part, not at the ring's head.
			if (tnode.getNext() == firstPart)
				break;
			tnode = tnode.getNext();
		}
		return arrParts;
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
	public List<Pair<String, String>> getPairs() {
		List<Pair<String, String>> res = new ArrayList<Pair<String, String>>();
		// Each pair is (language code, text): the original message text gets an empty code, and
		// the translation gets its target code or "" when that is empty. Empty texts are skipped,
		// so the list holds zero to two entries.
		PhraseBookItem item = getSession3().getDefaultDetails();
		String original = getMessage().getText();
		if (!TextUtils.isEmpty(original))
			res.add(new Pair<String, String>("", original));
		Translation trans = item.getTranslation();
		String translated = trans.getSource();
		if (!TextUtils.isEmpty(translated)) {
			res.add(new Pair<String, String>(TextUtils.isEmpty(trans.getTo()) ? "" : trans.getTo(), translated));
		}
		return res;
	}

	// region: methods
	private void ensureParts() {
		// The ring is built only once; later changes to the session details are not picked up,
		// because firstPart is never cleared in this class.
		if (firstPart != null)
			return;
		PhraseBookItem ip = getSession3().getDefaultDetails();
		final ChatEntry cm = getMessage();
		Translation translation = ip.getTranslation();
		String tag = getLocalizedText(translation.getTo());
		// This must be set before any buildText call with flag true, because the flag span reads
		// translationLanguage.
		translationLanguage = getProfileSession().getResourceManager().normalizeLanguage(tag);
		// sticker
		if ((cm.getRank() & Flags.STICKER) != 0) {
			// The sticker part comes first when the message rank has the STICKER bit and a sticker
			// id exists. Its key is the translation target tag, which bindView uses to look up an
			// image.
			StickerInfo sticker = ip.getSticker();
			if (TextUtils.isEmpty(sticker.getStkId()) == false) {
				String url = sticker.getUrl();
				TextNode tn = new TextNode(loadSticker(url), "");
				tn.setKey(tag);
				appendPart(tn);
			}
		}
		String translated = translation.getSource();
		String original = cm.getText();
		// Only the original text gets the flag prefix; the translated subtext below it does not.
		originalPart = new TextNode(buildText(original, true), buildText(translated, false));
		appendPart(originalPart);
		String translit = translation.getTranslit();
		if (!TextUtils.isEmpty(translit)) {
			TextNode trnsName = new TextNode(buildText(translit, true), buildText(translated, false));
			appendPart(trnsName);
		}
		// The stored step selects the starting part by depth; a step of 0, or one no part matches,
		// leaves the head selected.
		firstPart = findPartByIndex(lastPart, ip.getStep());
	}

	private static TextNode findPartByIndex(TextNode curNode, int seekedIndex) {
		// Example: with seekedIndex 2 the head is skipped, each following part is checked, and the
		// first part with depth 2 is returned; if the walk wraps back to curNode without a match,
		// curNode itself is returned.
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

	private Spannable buildText(CharSequence text, boolean flag) {
		// Empty input returns an empty span with no flag prefix, even when flag is true.
		if (StringUtils.isEmpty(text))
			return new SpannableStringBuilder("");
		ChatFlags textFlags = getTextFormatState();
		SpannableStringBuilder stext = new SpannableStringBuilder(text);
		// An empty flag set means no restriction, so every formatting pass runs; otherwise only
		// the passes whose flags are set run.
		if (textFlags.isEmpty() || textFlags.hasAnyFlagOf(ChatFlags.COLORS)) {
			stext = SpanFormatter.applySpans(stext, ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser());
		}
		if (textFlags.isEmpty() || textFlags.hasAnyFlagOf(ChatFlags.LINKS)) {
			stext = SpanFormatter.applySpans(stext, Patterns.WEB_URL, new UriTokenHandler());
		}
		if (textFlags.isEmpty() || textFlags.hasAnyFlagOf(ChatFlags.EMAILS)) {
			stext = SpanFormatter.applySpans(stext, Patterns.EMAIL_ADDRESS, new EmailSpanFactory());
		}
		if (textFlags.isEmpty() || textFlags.hasAnyOfThree(ChatFlags.SMILES, ChatFlags.EMOJI, ChatFlags.EMOTICONS)) {
			// Smile images are sized to the text_22 dimension, in pixels.
			int size = ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.text_22);
			SmileSpanFactory sf = new SmileSpanFactory(size);
			SpanFormatter.applySpans(stext, SmileSpanFactory.SMILE_TAG_PATTERN, sf);
		}
		// The prefix is a one-character placeholder carrying the FlagImageSpan, then a space, so
		// the message text starts at index 2; getBody strips the placeholder.
		if (flag) {
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(" ");
			ssb.setSpan(new FlagImageSpan(translationLanguage, R.drawable.ic_flag_bot_big, getBoundView()).setIconResId(R.drawable.ic_chat_translation_transparent), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(" ");
			ssb.append(stext);
			stext = ssb;
		}
		return stext;
	}

	private void appendPart(TextNode part) {
		// lastPart is assigned only here, so it remains the first part ever appended and acts as
		// the ring's head; that part starts linked to itself with depth 0.
		if (firstPart == null) {
			firstPart = part;
			lastPart = firstPart;
			lastPart.setNext(lastPart);
			lastPart.setDepth(0);
		} else {
			TextNode tn = lastPart;
			// The loop finds the node whose link leads back to the head and links it to the new
			// part, so each append costs time linear in the ring's length.
			while (tn.getNext() != lastPart) {
				tn = tn.getNext();
			}
			tn.setNext(part);
		}
	}
	// endregion

	@Override
	public boolean isConsumed() {
		// A shown part whose depth differs from the stored step counts as consumed, even if the
		// base class says otherwise.
		return hasStateMismatch() || super.isConsumed();
	}

	@Override
	public ConversationItem getSessionItem() {
		ConversationItem itemcopy = super.getSessionItem();
		// The shown part's depth is written back as the step, so the copy reopens on the same
		// part. Any exception leaves the copy as the base class returned it.
		try {
			if (isConsumed())
				itemcopy.getDefaultDetails().setStep(getCurrent().getDepth());
		} catch (Exception ex) { }
		return itemcopy;
	}	

	@Override
	public void bindView(ImageHolder holder) {
		super.bindView(holder);
		ensureParts();
		// Only parts with a key (here the sticker part) get an image; the key is resolved to a URL
		// through getUrlByFlag.
		if (!getCurrent().hasKey())
			return;
		String url = getProfileSession().getDataScopeLookup().getUrlByFlag(getCurrent().getKey(), true);
		ImageLoaderHelper.displayUrl(url, holder.getImageView());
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
	
	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public String getSubtitle() {
		TextNode node = getOriginalPart();
		return node != null ? node.getPlainSubtext() : "";
	}

	@Override
	public String getTitle() {
		TextNode node = getOriginalPart();
		return node != null ? node.getPlainText() : "";
	}

	@Override
	public CharSequence getBody() {
		TextNode node = getOriginalPart();
		if (node == null)
			return "";
		SpannableStringBuilder ssb = new SpannableStringBuilder(node.getText());
		// This drops the first character, which for non-empty original text is the flag
		// placeholder; the space after it stays.
		if (ssb.length() > 0)
			ssb.delete(0, 1);
		return ssb;
	}

	// region: properties
	private TextNode getOriginalPart() {
		// originalPart is set only inside ensureParts, so the ring is built on demand here.
		if (originalPart == null)
			ensureParts();
		return originalPart;
	}
	
	private ChatFlags getTextFormatState() {
		// Text attributes are read once and cached; these flags decide which of buildText's passes
		// run.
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
	
	public boolean isTextCell() {
		return getSession3().hasFlag(Flags.OPTION);
	}
	
	/**
	 * firstPart is the part being shown and the one moveNext advances.
	 */
	private TextNode firstPart;
	private TextNode lastPart;
	/**
	 * currentPart is only stored and returned through setPending and getPending.
	 */
	private TextNode currentPart;
	private TextNode originalPart;
	private ChatFlags textFormat;
	/**
	 * This holds the normalized translation target language, set in ensureParts and passed to the
	 * flag span in buildText.
	 */
	private String translationLanguage;
	// endregion
	
	@Override
	public boolean isInteractive() {
		return true;
	}
}
