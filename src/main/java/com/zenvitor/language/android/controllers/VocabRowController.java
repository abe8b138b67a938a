/*
 * Row contract: create the view, bind an item at a position, react to parent expansion.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;

import com.zenvitor.language.android.chatitem.WordItem;

public abstract class VocabRowController {
    public abstract View getView();
    public abstract void bind(WordItem vocab, int position);

    public abstract void refreshExpanded(boolean expanded);
}
