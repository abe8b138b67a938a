package com.zenvitor.language.android.chatitem;

/**
 * Text source that may be copied or edited, and may stand for a product.
 */
public interface TextItem extends TextSource {

    boolean isCopyable();

    boolean isProduct();

    boolean isEditable();

}
