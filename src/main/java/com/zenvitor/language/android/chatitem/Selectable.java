package com.zenvitor.language.android.chatitem;

import java.util.List;

/**
 * Loadable text item organised as linked TextNode steps with a current node.
 */
public interface Selectable<T extends ImageHolder> extends LoadableList<T> {

    /**
     * The node shown now: the first node while playing, otherwise the current step.
     */
    TextNode getCurrent();

    /**
     * Steps to the next node; false at the end.
     */
    boolean moveNext();

    List<TextNode> getNodes();

    /**
     * The node the bubble is sized for (the widest one once measured); null until set.
     */
    TextNode getPending();

    void setPending(TextNode node);

    boolean isSingle();

    boolean hasAudio();

    boolean isSwitchable();

    boolean isInteractive();

    String getSubtitle();

    CharSequence getBody();
}
