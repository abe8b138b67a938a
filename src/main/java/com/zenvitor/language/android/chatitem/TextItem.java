package com.zenvitor.language.android.chatitem;

/**
 * Text source with a raw form plus enabled and editable states.
 */
public interface TextItem extends TextSource {

    boolean isEnabled();

    String getRaw();

    boolean isEditable();

}
