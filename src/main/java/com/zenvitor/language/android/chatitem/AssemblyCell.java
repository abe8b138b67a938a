/*
 * Shows a multi-part phrase-book message as a ring of TextNode items: an optional audio-duration
 * node followed by the main text node. ensureLoaded builds the ring lazily from the conversation's
 * default details. head marks the node for the saved step and is what moveNext advances, while
 * tail stays on the first node appended. getSessionItem writes the current node's depth back into
 * the details' step when the cell counts as consumed. Texts are styled with color tags, links,
 * e-mail addresses and smiles, and getPairs lists every non-empty localized text and comment.
 */
package com.zenvitor.language.android.chatitem;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;

import com.zenvitor.android.common.audio.PlaybackState;
import com.zenvitor.android.common.help_classes.spans.ColorTagParser;
import com.zenvitor.android.common.help_classes.spans.SpanFormatter;
import com.zenvitor.android.common.json.model.LocalizedText;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.MediaInfo;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.smiles.EmailSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.SmileSpanFactory;
import com.zenvitor.language.android.help_classes.smiles.UriTokenHandler;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AssemblyCell extends AudioCell<ImageHolder> implements PairSource, Selectable<ImageHolder> {
    private TextNode head;
    private TextNode tail;
    private TextNode pending;
    private TextNode mainItem;

    public AssemblyCell(boolean isOwn, ProfileSession pSession, ChatBaseHost chatSession) {
        super(isOwn, pSession, chatSession);
    }

    @Override
    public int getType() {
        // Returns the entry's full rank flags instead of one fixed flag, so the type keeps a
        // combination such as the audio bit.
        return getEntry().getRank();
    }

    @Override
    public ChatCellLayout getCellLayout() {
        return isOwn()
                ? ChatCellLayout.CELL_ASSEMBLY_LEFT
                : ChatCellLayout.CELL_ASSEMBLY_RIGHT;
    }

    @Override
    public TextNode getCurrent() {
        ensureLoaded();
        // While audio plays, the first appended node is current (the duration node when present);
        // otherwise it is the node for the saved step.
        return getPlaybackState() == PlaybackState.PLAYING
                ? tail
                : head;
    }

    @Override
    public boolean moveNext() {
        ensureLoaded();
        // With no successor, head stays where it is and the step does not move.
        if (head.hasNext() == false)
            return false;

        head = head.getNext();
        return true;
    }

    @Override
    public List<TextNode> getNodes() {
        ensureLoaded();
        List<TextNode> items = new ArrayList<>();
        // Walks from head and stops once the next node is head again, so a full ring is listed
        // once. A null link also ends the walk.
        TextNode item = head;
        while (item != null) {
            items.add(item);
            if (item.getNext() == head)
                break;
            item = item.getNext();
        }
        return items;
    }

    @Override
    public void setPending(TextNode item) {
        pending = item;
    }

    @Override
    public TextNode getPending() {
        return pending;
    }

    public TextNode getMainItem() {
        // mainItem is only set inside ensureLoaded, so a null here triggers the load.
        if (mainItem == null)
            ensureLoaded();
        return mainItem;
    }

    private void ensureLoaded() {
        // head doubles as the loaded marker, so once the ring is built it is not built again for
        // this cell.
        if (head != null)
            return;

        PhraseBookItem pb = getChatSession().getDefaultDetails();

        // The duration node is added only when the rank carries the audio flag and the chosen
        // audio has a URL. Its subtext is empty.
        if ((getEntry().getRank() & Flags.FLAG_2) != 0) {
            MediaInfo mediaInfo = loadMessage(pb);
            if (!TextUtils.isEmpty(mediaInfo.getUrl()))
                appendItem(new TextNode(AudioCell.formatDuration(mediaInfo.getDuration()), ""));
        }

        LocalizedText messages = pb.getTexts();
        String subtext = pb.getComments().getDefaultText();
        // The main node uses the default-language text and comment, both formatted. A non-empty
        // comment marks it with the key "with icon".
        TextNode item = new TextNode(formatText(messages.getDefaultText()), formatText(subtext));
        mainItem = item;
        if (subtext.isEmpty() == false)
            item.setKey("with icon");
        appendItem(item);

        //calculate next step
        head = findItemByIndex(tail, pb.getStep());
    }

    private static TextNode findItemByIndex(TextNode tail, int index) {
        // A step of 0 or below, or one that no node matches before the walk comes back to tail,
        // gives tail.
        if (index <= 0)
            return tail;
        TextNode item = tail;
        TextNode result = tail;
        while (item != null && item.getNext() != tail) {
            item = item.getNext();
            if (index == item.getDepth()) {
                result = item;
                break;
            }
        }
        return result;
    }

    private CharSequence formatText(CharSequence subtext) {
        // Null or empty text is returned unchanged, without spans.
        if (TextUtils.isEmpty(subtext))
            return subtext;

        SpannableStringBuilder buffer = new SpannableStringBuilder(subtext);
        // Each pass turns the matches of one pattern into spans: color tags first, then web URLs,
        // then e-mail addresses, and finally smile tags sized by the text_22 dimension.
        buffer = SpanFormatter.apply(buffer, ColorTagParser.COLOR_TAG_PATTERN, new ColorTagParser());
        buffer = SpanFormatter.apply(buffer, Patterns.WEB_URL, new UriTokenHandler());
        buffer = SpanFormatter.apply(buffer, Patterns.EMAIL_ADDRESS, new EmailSpanFactory());
        SpanFormatter.apply(buffer, SmileSpanFactory.SMILE_TAG_PATTERN, new SmileSpanFactory(
                ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.text_22)));
        return buffer;
    }

    private void appendItem(TextNode node) {
        // The first node becomes both head and tail, links to itself and gets depth 0. Each later
        // node is hooked after the node found by walking from tail until one links back to tail.
        if (head == null) {
            head = node;
            tail = head;
            tail.setNext(tail);
            tail.setDepth(0);
        } else {
            TextNode item = tail;
            while (item.getNext() != tail)
                item = item.getNext();
            item.setNext(node);
        }
    }

    @Override
    public boolean isConsumed() {
        // A moved step also counts as consumed, which makes getSessionItem store the new step.
        return hasChanged() || super.isConsumed();
    }

    private boolean hasChanged() {
        // Compares the stored step with the depth of the node that getCurrent picks, so the two
        // can differ while audio is playing and the first node is current.
        return getChatSession().getDefaultDetails().getStep() != getCurrent().getDepth();
    }

    @Override
    public ConversationItem getSessionItem() {
        ConversationItem item = super.getSessionItem();
        // Any exception while checking or storing the step is swallowed, and the item is returned
        // as it stands.
        try {
            if (isConsumed())
                item.getDefaultDetails().setStep(getCurrent().getDepth());
        } catch (Exception e) {
        }
        return item;
    }

    @Override
    public boolean isSingle() {
        ensureLoaded();
        // A single node shows as tail having no successor or linking to itself; isSwitchable and
        // isExpandable return the opposite.
        return tail.hasNext() == false || tail.getNext() == tail;
    }

    @Override
    public boolean isSwitchable() {
        return isSingle() == false;
    }

    @Override
    public boolean isExpandable() {
        return isSingle() == false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public String getSubtitle() {
        //get default subtext
        TextNode item = getMainItem();
        return item != null ? item.getPlainSubtext() : "";
    }

    @Override
    public String getTitle() {
        //get default text
        TextNode item = getMainItem();
        return item != null ? item.getPlainText() : "";
    }

    @Override
    public CharSequence getBody() {
        //get default text
        TextNode item = getMainItem();
        return item != null ? item.getText() : "";
    }

    @Override
    public List<Pair<String, String>> getPairs() {
        List<Pair<String, String>> texts = new ArrayList<>();

        //append texts
        ConversationItem conversation = getChatSession();
        PhraseBookItem details = conversation.getDefaultDetails();
        LocalizedText messages = details.getTexts();
        LocalizedText comments = details.getComments();
        Map<String, String> map = messages.getAll();
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> item : map.entrySet()) {
                if (TextUtils.isEmpty(item.getValue()))
                    continue;

                // The entry for the default language is listed under "en" and every other language
                // under its own key. Messages come before comments, each in the map's iteration
                // order. For example, with default "de" and {"de":"Hallo","fr":"Salut"} the result
                // is ("en","Hallo"), ("fr","Salut").
                if (item.getKey().compareTo(messages.getDefaultLanguage()) == 0)
                    texts.add(new Pair<>("en", item.getValue()));
                else
                    texts.add(new Pair<>(item.getKey(), item.getValue()));
            }
        }
        map = comments.getAll();
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> item : map.entrySet()) {
                if (TextUtils.isEmpty(item.getValue()))
                    continue;

                if (item.getKey().compareTo(comments.getDefaultLanguage()) == 0)
                    texts.add(new Pair<>("en", item.getValue()));
                else
                    texts.add(new Pair<>(item.getKey(), item.getValue()));
            }
        }
        return texts;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public boolean isForwardable() {
        return false;
    }
}
