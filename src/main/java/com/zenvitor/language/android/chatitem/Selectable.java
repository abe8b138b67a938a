package com.zenvitor.language.android.chatitem;

import java.util.List;

/**
 * Loadable text item organised as TextNode elements with a root and a current node.
 */
public interface Selectable<T extends ImageHolder> extends LoadableList<T>, TextItem {

    TextNode getNode();

    boolean hasSelection();

    boolean isChecked();

    List<TextNode> getNodes();

    TextNode getRoot();

    void setNode(TextNode node);

    boolean isRoot();
}
