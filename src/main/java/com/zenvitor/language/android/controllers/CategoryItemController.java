/*
 * Renders one expandable category row of a phrase tree. bind fills the header from a PhraseNode
 * and restores its saved expanded state. setExpanded builds the child rows on first expansion,
 * using another controller of this class for each category child and a PhraseListItemView for each
 * phrase child. Every controller in the tree shares one CategoryItemListener, so events from any
 * depth reach the same receiver. getView must run before bind, setExpanded, onRecycle or
 * isExpandable, because only getView inflates the layout and looks up the views they use. Child
 * controllers are recovered from their views' tags for recycling and expandability checks.
 */
package com.zenvitor.language.android.controllers;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import java.util.List;
import java.util.Locale;

public class CategoryItemController extends CategoryViewBase implements View.OnClickListener  {

    public interface CategoryItemListener {
        void onSelectionChanged(boolean ready);
        void onExpandChanged(boolean expanded, int position);
        void onRefresh();
        void onPhraseSelected(PhraseItem item);
    }

    /**
     * Shared with every nested category controller and wrapped for phrase children, so one
     * receiver gets events from the whole tree; each call checks it for null.
     */
    private final CategoryItemListener listener;
    /**
     * Milliseconds for expandView and collapseView on the sub-items panel; the arrow icon fade
     * uses its own two 75 ms halves.
     */
    private final int expandDuration = 150;
    private final int collapseDuration = 150;
    private Context context;
    private View rootView;
    private ImageView expandIcon, iconImage;
    private TextView titleText;
    private View headerPanel;
    private LinearLayout subItemsPanel;
    private int position;
    /**
     * The bound PhraseNode; its expanded flag is the saved open/closed state that bind reads and
     * setExpanded writes.
     */
    private PhraseNode item;
    /**
     * childItems and childrenExpanded are set only through the List overload of setExpanded and
     * are handed unchanged to every child created in addChildView.
     */
    private List<ContentFlag> childItems;
    private boolean childrenExpanded;
    private final ProfileSession profile;

    public CategoryItemController(Context context, ProfileSession profile, HudRootView hudRoot, CategoryItemListener listener){
        super(hudRoot);
        this.context = context;
        this.profile = profile;
        this.listener = listener;
    }

    @Override
    public View getView(){
        // Inflates only once and later calls return the cached view, so bindViews and
        // bindListeners also run once per controller.
        if(rootView == null){
            rootView = LayoutInflater.from(context).
                    inflate(R.layout.control_internalcategoryitem, null);
            // The tag lets a parent controller fetch this controller back from the view in
            // onRecycle and isExpandable.
            rootView.setTag(this);

            bindViews();
            bindListeners();
        }
        return rootView;
    }

    private ProfileSession getProfile(){
        return profile;
    }

    @Override
    public void onRecycle() {
        // Each child view's tag holds its controller, so recycling cascades down the whole nested
        // tree.
        for( int i = 0; i < subItemsPanel.getChildCount(); i++) {
            CategoryViewBase control = (CategoryViewBase) subItemsPanel.getChildAt(i).getTag();
            control.onRecycle();
        }
    }

    @Override
    public boolean isExpandable() {
        boolean isExpandable = false;

        // Returns false when the panel has no children and true as soon as any child reports
        // expandable; for example, children answering false then true stop the loop at the second.
        for( int i = 0; i < subItemsPanel.getChildCount(); i++) {
            CategoryViewBase control = (CategoryViewBase) subItemsPanel.getChildAt(i).getTag();
            // The assignment inside the condition both records the child's answer and ends the
            // loop on true.
            if(isExpandable = control.isExpandable())
                break;
        }

        return isExpandable;
    }

    @Override
    public void setExpanded(boolean expanded, List<ContentFlag> childItems) {
        // Only stores the values for children built later; this row's own panel and icon are not
        // touched.
        this.childrenExpanded = expanded;
        this.childItems = childItems;
    }

    private void bindViews(){
        expandIcon = (ImageView) rootView.findViewById(R.id.imgExpandCollapse);
        iconImage = (ImageView) rootView.findViewById(R.id.imgCategory);
        titleText = (TextView) rootView.findViewById(R.id.txtName);
        headerPanel = rootView.findViewById(R.id.pnlTop);
        subItemsPanel = (LinearLayout) rootView.findViewById(R.id.pnlCategorySubItems);
    }

    private void bindListeners(){
        headerPanel.setOnClickListener(this);
    }

    @Override
    public void bind(BookItem model, int position) {
        // The cast throws for any BookItem that is not a PhraseNode.
        this.item = (PhraseNode)model;
        String itemName = this.item.getText();

        if (AppConfig.getInstance().getLocalSettings().isShowItemCount()) {
            // Appends the sub-item count when the local setting is on; for example, "Food" with 3
            // sub-items becomes "Food [3]". Locale.ENGLISH keeps the digits ASCII.
            itemName = String.format(Locale.ENGLISH, "%s [%d]", itemName, this.item.getSubItems().size());
        }

        Bitmap icon = this.item.getImage();
        iconImage.setImageBitmap(icon);
        // A null bitmap hides the icon so the row reserves no space for it.
        iconImage.setVisibility(icon == null
                ? View.GONE
                : View.VISIBLE);

        titleText.setText(itemName);

        // The old rows must be cleared because setExpanded only builds children when the panel is
        // empty; otherwise a reused row would keep the previous node's children.
        subItemsPanel.removeAllViews();
        this.position = position;
        // Restores the node's saved state without animation, so rows bound again appear already
        // open or closed.
        setExpanded(this.item.expanded, false);
    }

    /** setExpanded
     * Expands or collapses the category's children elements
     * @param endWithExpand - final state of category (expanded/collapsed)
     * @param animated - whether apply animation to transformation
     */
    public void setExpanded(boolean endWithExpand, boolean animated) {
        // Written first, so the model holds the new state even if the view is rebound before any
        // animation ends.
        item.expanded =endWithExpand;

        if(endWithExpand) {
            // Children are created on the first expand and kept when collapsing, so expanding
            // again reuses them.
            if (subItemsPanel.getChildCount() == 0) {
                for (final BookItem child : item.getSubItems()) {
                    // Each child gets this node's parent as its parent, not this node.
                    child.setParent(item.getParent());
                    addChildView(child);
                }
            }
            // The icon fades out over 75 ms, then a posted runnable swaps in the up arrow and
            // fades it in over 75 ms, while the panel expands over expandDuration.
            if(animated) {
                AnimatorSet hideAnimator = AnimationHelper.fadeOutAnimator(expandIcon, new AnimationHelper.AnimationCallback() {
                    @Override
                    public void onFinished() {
                        // Posting moves the image swap onto the view's message queue, so it runs
                        // after the fade-out callback has returned.
                        expandIcon.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoaderHelper.setResourceImage(expandIcon, R.drawable.ic_free_chat_arrow_up);
                                AnimatorSet showAnimator = AnimationHelper.fadeInAnimator(expandIcon, null);
                                showAnimator.setDuration(75);
                                showAnimator.start();
                            }
                        });
                    }
                });
                hideAnimator.setDuration(75);
                hideAnimator.start();

                AnimationHelper.expandView(subItemsPanel, expandDuration);
            }else {
                // Without animation the arrow and the panel visibility change at once, which is
                // what bind relies on for reused rows.
                ImageLoaderHelper.setResourceImage(expandIcon, R.drawable.ic_free_chat_arrow_up);
                subItemsPanel.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Mirrors the expand path with the down arrow and a collapse over collapseDuration.
            if(animated) {
                AnimatorSet hideAnimator = AnimationHelper.fadeOutAnimator(expandIcon, new AnimationHelper.AnimationCallback() {
                    @Override
                    public void onFinished() {
                        expandIcon.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoaderHelper.setResourceImage(expandIcon, R.drawable.ic_free_chat_arrow_down);
                                AnimatorSet showAnimator = AnimationHelper.fadeInAnimator(expandIcon, null);
                                showAnimator.setDuration(75);
                                showAnimator.start();
                            }
                        });
                    }
                });
                hideAnimator.setDuration(75);
                hideAnimator.start();

                AnimationHelper.collapseView(subItemsPanel, collapseDuration);
            }else {
                ImageLoaderHelper.setResourceImage(expandIcon, R.drawable.ic_free_chat_arrow_down);
                subItemsPanel.setVisibility(View.GONE);
            }
        }
    }

    private void addChildView(BookItem model){
        CategoryViewBase item = null;
        // Category children nest another controller with the same profile, hud root and listener,
        // so the tree can be any depth.
        if (model.getType() == BookItem.ItemType.CATEGORY) {
            item = new CategoryItemController(context, getProfile(), this.hudRoot, listener);
        } else if (model.getType() == BookItem.ItemType.PHRASE) {
            // Phrase children forward finish, selection and busy events to the shared listener as
            // onRefresh, onPhraseSelected and onSelectionChanged.
            item = new PhraseListItemView(context, getProfile(), this.hudRoot, new PhraseListItemView.PhraseActionListener() {
                @Override
                public void onFinished() {
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                @Override
                public void onPhraseSelected(PhraseItem phrase) {
                    if (listener != null) {
                        listener.onPhraseSelected(phrase);
                    }
                }
                @Override
                public void onBusyChanged(boolean ready) {
                    if (listener != null) {
                        listener.onSelectionChanged(ready);
                    }
                }
            });
        }
        // getView must come before setExpanded and bind, since both use the views it inflates.
        subItemsPanel.addView(item.getView());

        // Passes this row's stored child state down before bind; every child is bound with
        // position 0.
        item.setExpanded(childrenExpanded, childItems);
        item.bind(model, 0);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == headerPanel.getId()){
            // Toggles from the panel's current visibility rather than item.expanded, then reports
            // the resulting state with the position from the last bind.
            if(subItemsPanel.getVisibility() == View.VISIBLE)
                setExpanded(false, true);
            else
                setExpanded(true, true);

            if(listener != null)
                listener.onExpandChanged(item.expanded, position);
        }
    }
}
