/*
 * Builds a fixed-width tile view for a remote moment image: a FrameLayout holds a centred vertical
 * LinearLayout, which holds a MomentPictureHolder.
 */
package com.zenvitor.language.android.controllers.moments;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenvitor.language.android.chatitem.Marker;
import com.zenvitor.language.android.help_classes.AppInfo;
import com.zenvitor.language.android.moments.items.MomentView;
import com.zenvitor.language.android.moments.items.RemoteImagePresenter;

public class MomentTileHolder implements MomentView {
    private final Context context;
    private FrameLayout container;
    private MomentPictureHolder holder;
    private RemoteImagePresenter item;

    public MomentTileHolder(ViewGroup parent) {
        context = parent.getContext();
        container = new FrameLayout(context);
        container.setTag(this);
        holder = new MomentPictureHolder(container);
        buildLayout();
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void bind(Marker res) {
        // The marker is cast to RemoteImagePresenter, so any other marker type throws here before
        // the picture holder is bound.
        item = (RemoteImagePresenter)res;
        holder.bind(res);
    }

    private void buildLayout() {
        LinearLayout layoutTile = new LinearLayout(context);
        layoutTile.setOrientation(LinearLayout.VERTICAL);
        layoutTile.setGravity(Gravity.CENTER);

        // The picture holder is set to an aspect ratio of 0.7 and made non-focusable.
        holder.setAspectRatio(.7f);
        holder.setImageFocusable(false);

        // The tile's width is fixed at 70 converted to pixels and its height wraps the picture, so
        // the aspect ratio alone sets how tall the tile is.
        int size = AppInfo.ShareHelper.toPixels(70);
        layoutTile.addView(holder.getView(), new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(layoutTile, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
