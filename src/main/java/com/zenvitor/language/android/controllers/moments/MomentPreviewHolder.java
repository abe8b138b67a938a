/*
 * Wraps a MomentPictureHolder in a vertical LinearLayout and opens the image previewer when its
 * picture is clicked.
 */
package com.zenvitor.language.android.controllers.moments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvitor.language.android.chatitem.FileHolder;
import com.zenvitor.language.android.chatitem.Marker;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.moments.items.ImagePresenter;
import com.zenvitor.language.android.moments.items.MomentView;
import com.zenvitor.language.android.ui.activities.ActivityImagePreviewer;

import java.util.ArrayList;
import java.util.List;

public class MomentPreviewHolder implements View.OnClickListener, MomentView {
    private LinearLayout layout;
    private MomentPictureHolder holder;
    private ImagePresenter item;

    /**
     * The picture holder must exist before buildLayout, which adds its view and registers this
     * object as its click listener; the layout's tag points back to this holder.
     */
    public MomentPreviewHolder(ViewGroup parent) {
        layout = new LinearLayout(parent.getContext());
        layout.setTag(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        holder = new MomentPictureHolder(layout);
        buildLayout();
    }

    @Override
    public View getView() {
        return layout;
    }

    @Override
    public void bind(Marker res) {
        // The marker is cast to ImagePresenter, so binding any other marker type throws, and it is
        // kept for the click handler.
        item = (ImagePresenter)res;
        holder.bind(res);
    }

    private void buildLayout() {
        layout.addView(holder.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        holder.setImageClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A click before any bind, or while no activity is current, does nothing; otherwise the
        // previewer gets a one-item list holding the bound image, which is also the item shown
        // first.
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        ImagePresenter imagePresenter = item;
        if (activity == null || imagePresenter == null)
            return;

        List<FileHolder> items = new ArrayList<>();
        items.add(imagePresenter);

        ActivityImagePreviewer.start(activity, items, imagePresenter);
    }
}
