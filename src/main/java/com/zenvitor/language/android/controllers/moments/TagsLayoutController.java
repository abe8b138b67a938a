/*
 * Lays out tag strings as wrapped rows of tag views inside a vertical container. setTags copies
 * the tags into an AdapterEQDataTags, whose change notification runs layoutTags. layoutTags needs
 * a known width; if none is known yet, it waits for a global layout pass that reports one and then
 * runs again. Each pass clears the container, fills horizontal rows from left to right and starts
 * a new row whenever the next tag would overrun the width.
 */
package com.zenvitor.language.android.controllers.moments;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.List;

public class TagsLayoutController extends ServiceBase {

    private Context context;
    private AdapterEQDataTags tagsAdapter;
    private LinearLayout container;
    /**
     * Static, so it is shared by every controller; once non-zero it is used without reading the
     * container width again.
     */
    private static int cachedWidth;

    public TagsLayoutController(Context context, ProfileSession profileSession, LinearLayout container) {
        super(profileSession);

        this.context = context;
        this.container = container;

        tagsAdapter = new AdapterEQDataTags(this.context);
        tagsAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
            // Runs after every setTags, because the adapter notifies on each update.
            layoutTags();
            }
        });
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Created once and reused, so the listener that is removed is the same object that was added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener getLayoutListener() {
        if(layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int containerWidth = container.getWidth();
                    if (containerWidth > 0) {
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                        cachedWidth = containerWidth;
                        layoutTags();
                    }
                }
            };
        }
        return layoutListener;
    }

    public void setTags(List<String> tags) {
        tagsAdapter.setTags(tags);
    }

    private void layoutTags(){
        container.removeAllViews();

        // When the container has not been laid out yet its width is 0, so layout is put off until
        // onGlobalLayout reports a positive width.
        if(cachedWidth == 0){
            cachedWidth = container.getWidth();
            if(cachedWidth == 0){
                container.getViewTreeObserver().addOnGlobalLayoutListener(getLayoutListener());
                return;
            }
        }

        int nContainerWidth = cachedWidth;
        if(tagsAdapter.getCount() > 0){
            int itemSize = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.indent_5);
            List<LinearLayout> linLayouts = new ArrayList<LinearLayout>();
            List<View> rowViews = null;
            int nWidthRemaining = nContainerWidth;
            for (int i = 0; i < tagsAdapter.getCount(); i++) {
                // A null convertView gives a fresh view for each tag, so no row shares a view.
                View view = tagsAdapter.getView(i, null, null);
                view.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Start a new row when the tag does not fit into the remaining width
                if (nWidthRemaining - view.getMeasuredWidth() < 0) {
                    if (rowViews != null && rowViews.size() > 0)
                        linLayouts.add(fillLayout(rowViews));
                    nWidthRemaining = nContainerWidth;
                    rowViews = null;
                }

                if (rowViews == null)
                    rowViews = new ArrayList<View>();

                // The spacing is subtracted after each tag. With width 300, spacing 10 and tags of
                // 120, 120 and 80, 40 remains after two tags, so the 80 tag starts a second row. A
                // tag wider than the whole container ends up alone in its own row.
                nWidthRemaining -= view.getMeasuredWidth() + itemSize;
                rowViews.add(view);
            }

            if (rowViews != null && rowViews.size() > 0)
                linLayouts.add(fillLayout(rowViews));

            for (int i = 0; i < linLayouts.size(); i++) {
                LinearLayout linLayout = linLayouts.get(i);
                LinearLayout.LayoutParams layoutParams = new LinearLayout
                        .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every row except the last gets bottom padding equal to the spacing.
                if (linLayouts.size() > 1 && i + 1 < linLayouts.size())
                    linLayout.setPadding(0, 0, 0, itemSize);
                container.addView(linLayout, layoutParams);
            }
        }
    }

    private LinearLayout fillLayout(List<View> rowViews){
        LinearLayout linLayout = new LinearLayout(ProgramAccess.getContext());
        linLayout.setOrientation(LinearLayout.HORIZONTAL);
        linLayout.setDividerDrawable(ProgramAccess.getDrawable(R.drawable.divider_5dp));
        // The divider is drawn only between views, not before the first or after the last.
        linLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        for (View view : rowViews) {
            linLayout.addView(view, new LinearLayout.LayoutParams(
                    LinearLayout
                            .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return linLayout;
    }

    public void setContainerVisibility(int visibility){
    container.setVisibility(visibility);}
}
