/*
 * Shows a sticker moment. Binding unbinds the previous item, binds the new one to this view, and
 * loads the sticker picked by its code into the image through the sticker library.
 */
package com.zenvitor.language.android.controllers.moments;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatBase;
import com.zenvitor.language.android.chatitem.StickerItem;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.moments.items.MomentView;

import vc908.stickerfactory.StickersManager;

public class MomentStickerHolder extends MomentViewHolder<StickerItem> implements ChatBase, MomentView {

    private ImageView stickerImage;

    public MomentStickerHolder(ViewGroup parent) {
        super(parent, R.layout.control_message_momentdatasticker);
        findViews();
        initPlaceholder();
    }

    private void findViews() {
        stickerImage = (ImageView) getView().findViewById(R.id.img);
    }

    @Override
    public boolean shouldBind(StickerItem oldData, StickerItem newData) {
        super.shouldBind(oldData, newData);
        if (oldData != null)
            oldData.unbindView(this);
        return true;
    }

    @Override
    protected void bindItem(StickerItem item) {
        // Binds before starting the asynchronous load into the recycled image view.
        item.bindView(this);
        StickersManager.with(ProgramAccess.getContext()).loadSticker(item.getStickerCode()).into(stickerImage);
    }

    private void initPlaceholder() {
    }

    @Override
    public ImageView getAvatarView() {
        return null;
    }
}
