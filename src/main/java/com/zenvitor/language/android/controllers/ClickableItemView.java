/*
 * Wraps an existing view, image and optional label as a clickable list entry bound to a copy of a
 * TranslationSummary. It acts as the avatar holder for the image and is registered with the bound
 * copy through addToHistory. The optional ItemListener is told about every bind, including a bind
 * to null, and about clicks on the wrapped view.
 */
package com.zenvitor.language.android.controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.entities.phrase.TranslationSummary;
import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;

public class ClickableItemView implements View.OnClickListener, ChatAvatarHolder {

    private View view;
    private ImageView image;
    private TextView label;
    private ItemListener listener;
    private TranslationSummary entity;

    public ClickableItemView(View view, ImageView image, TextView label) {
        this.view = view;
        this.image = image;
        this.label = label;
        this.view.setOnClickListener(this);
    }

    public void setEnabled(boolean bEnabled) { view.setEnabled(bEnabled); }

    public View getView() {
        return view;
    }

    public ClickableItemView setListener(ItemListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ImageView getAvatarView() {
        return image;
    }

    public void bindEntity(TranslationSummary chatEntity) {
        // The previously bound copy is unregistered before a new entity replaces it.
        if (entity != null) {
            entity.removeFromHistory(this);
        }

        // The argument is copied, so getEntity returns the copy rather than the object that was
        // passed in.
        entity = chatEntity != null ? chatEntity.copy() : null;
        if (entity != null) {
            entity.addToHistory(this);
            setLabelText(entity.getSource().getName());

            if(listener != null)
                listener.onItemBound(entity);
        } else {
            // Binding null clears the image and label, and the listener is still called, with
            // null.
            image.setImageDrawable(null);
            setLabelText(null);

            if(listener != null)
                listener.onItemBound(entity);
        }
    }

    private void setLabelText(String text) {
        // The label is optional; with a null label only the image and listener are updated.
        if (null != label) {
            label.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks whose id matches the wrapped view reach the listener.
        if(v.getId() != view.getId())
            return;

        if(listener != null)
            listener.onItemClick();
    }

    public TranslationSummary getEntity() {
        return entity;
    }

    /**
     * A class with empty default methods, so a listener overrides only the callbacks it needs.
     */
    public static class ItemListener {
        protected void onItemBound(TranslationSummary entity){}
        protected void onItemClick(){};
    }
}
