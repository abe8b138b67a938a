/*
 * Pairs an ImageView with the LanguageItem whose flag it shows. setItem swaps the item, clearing
 * the old flag before loading the new one, and a null item empties the image.
 */
package com.zenvitor.language.android.controllers;

import android.widget.ImageView;

import com.zenvitor.language.android.chatitem.LanguageItem;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ThumbnailHolder {
    private ImageView imageView;
    private LanguageItem item;

    /**
     * When no view is given, one is created from the application context.
     */
    ThumbnailHolder(){
        this(new ImageView(ProgramAccess.getAppContext()));
    }

    ThumbnailHolder(ImageView imageView){
        this.imageView = imageView;
        // The view is tagged with this holder so the holder can be recovered from the view, and it
        // defaults to FIT_CENTER.
        this.imageView.setTag(this);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public ThumbnailHolder setScaleType(ImageView.ScaleType scaleType){
        imageView.setScaleType(scaleType);
        return this;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setItem(LanguageItem item) {
        if (this.item != null)
            this.item.clearFlagView(imageView);
        this.item = item;
        if (this.item != null)
            this.item.loadFlag(imageView);
        else
            imageView.setImageDrawable(null);
    }
}
