/*
 * Drives one horizontal feed of moments with a more button and an empty-state notice. The
 * constructor either keeps a ViewStub for lazy inflation, or binds an already inflated view at
 * once and hides it. bindViews wires the list, the adapter and the stored colors. bindItems
 * chooses one of four states: the items with an active more button, a placeholder action item, an
 * empty-text notice, or a hidden section. removeItemById restores the placeholder when the list
 * runs empty, and the more button reports content type, role and scope to FeedSectionListener.
 */
package com.zenvitor.language.android.controllers.feed;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MomentsCountAdapter;
import com.zenvitor.language.android.chatitem.ChatLinkItem;
import com.zenvitor.language.android.controllers.MomentsFeedAdapter;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.help_classes.util.CollectionUtils;
import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.language.android.ui.custom.RecyclerViewUtils;
import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.UserRole;

import java.util.List;

public class FeedSection implements View.OnClickListener {
    private final FeedSectionListener listener;
    private MomentItem emptyAction;
    private CharSequence emptyText;
    private RecyclerView recyclerView;
    private MomentsCountAdapter adapter;
    private TextView noticeView;
    private final ContentType postType;
    private final UserRole role;
    private View moreButton;
    private View morePanel;
    /**
     * -1 means unset; any other value is a color resource id applied in bindViews.
     */
    private int backgroundColor = -1;
    private int moreBackgroundColor = -1;
    private String moreTitle;
    private ViewStub viewStub;
    private final FeedFilter scope;
    private View view;

    public FeedSection(FeedSectionListener listener, UserRole role, ContentType type, FeedFilter scope, View itemView) {
        this.listener = listener;
        this.role = role;
        this.postType = type;
        this.scope = scope;
        // Exactly one of viewStub and view is set here, and ensureInflated relies on that to
        // produce the view.
        if(itemView instanceof ViewStub) {
            this.viewStub = (ViewStub)itemView;
        } else {
            this.view = itemView;
            bindViews(itemView);
            this.view.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the stub at most once, because view is non-null afterwards, and binds the new views
     * before returning.
     */
    private View ensureInflated() {
        if(view == null) {
            view = viewStub.inflate();
            bindViews(view);
        }
        return view;
    }

    private void bindViews(View itemView) {
        moreButton = itemView.findViewById(R.id.btnMore);
        morePanel = itemView.findViewById(R.id.pnlMore);
        noticeView = (TextView) itemView.findViewById(R.id.txtEmptyList);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), 0, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(
                recyclerView.getContext(), layoutManager.getOrientation());
        decoration.setDrawable(ProgramAccess.getDrawableById(R.drawable.divider_10dp));
        recyclerView.addItemDecoration(decoration);
        MomentsFeedAdapter feedAdapter = new MomentsFeedAdapter(listener);
        adapter = new MomentsCountAdapter(feedAdapter);
        recyclerView.setAdapter(adapter);

        // The colors and the more title are read only here, so values given to the setters after
        // binding are not applied.
        if (moreBackgroundColor != -1) {
            moreButton.setBackgroundColor(ProgramAccess.getColorById(moreBackgroundColor));
        }
        TextView txtMore = (TextView) moreButton.findViewById(R.id.txt);
        txtMore.setText(moreTitle);

        if (backgroundColor != -1) {
            itemView.setBackgroundColor(ProgramAccess.getColorById(backgroundColor));
        }
        setNotice(null);
    }

    private void setNotice(String notice){
        TextView txtNotice = (TextView) moreButton.findViewById(R.id.txtNotice);
        txtNotice.setText(notice);
        txtNotice.setVisibility(TextUtils.isEmpty(notice) ? View.GONE : View.VISIBLE);
    }

    public void setMoreBackgroundColor(int color) {
        moreBackgroundColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setEmptyText(CharSequence emptyText) {
        this.emptyText = emptyText;
    }

    /**
     * Clears emptyText, so a later bind shows the action item rather than the notice. Calling
     * setEmptyText afterwards sets the text again.
     */
    public void setAction(FeedAction action, String name, String description) {
        this.emptyAction = new ChatLinkItem(action, name, description);
        emptyText = null;
    }

    public FeedSection setMoreTitle(int res) {
        this.moreTitle = ProgramAccess.getStringById(res);
        return this;
    }

    public void bindItems(List<MomentItem> items) {
        // Precondition: items must be mutable, because the placeholder action is added to it.
        // Example: an empty list with no action and no empty text hides the section. The same
        // empty list with an action shows one placeholder item, with the more button visible but
        // no click listener.
        boolean hasEmptyText = !TextUtils.isEmpty(emptyText);
        boolean hasAction = emptyAction != null;
        boolean visible = !items.isEmpty() || hasAction || hasEmptyText;
        ensureInflated().setVisibility(visible ? View.VISIBLE : View.GONE);

        if(items.isEmpty()) {
            if(emptyAction != null)
                items.add(emptyAction);
            moreButton.setOnClickListener(null);
            morePanel.setVisibility(View.GONE);

            // The empty-text notice replaces the more button. Without a notice, the button stays
            // visible so its title text remains in view.
            if (hasEmptyText) {
                noticeView.setText(emptyText);
                moreButton.setVisibility(View.GONE);
                noticeView.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
                noticeView.setVisibility(View.GONE);
            }
        } else {
            noticeView.setVisibility(View.GONE);
            moreButton.setOnClickListener(this);
            morePanel.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
        }

        // The adapter reports the first position that differs from the new list. Only a change at
        // position 0 scrolls the list back to its start.
        int pos = adapter.firstChangedPosition(items);
        if(pos == 0)
            RecyclerViewUtils.smoothScrollTo(recyclerView, pos);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == moreButton.getId()) {
            listener.onMoreClicked(postType, role, scope);
        }
    }

    private void addPlaceholderIfEmpty(){
        if(adapter.getItemCount() == 0 && emptyAction != null)
            adapter.submitItems(CollectionUtils.singletonList(emptyAction));
    }

    /**
     * adapter exists only after bindViews, so a ViewStub section needs a prior bindItems. If
     * removing the item empties the adapter and an action is set, the action placeholder is
     * submitted as the only item.
     */
    public void removeItemById(long momentId) {
        adapter.removeItemById(momentId);
        addPlaceholderIfEmpty();
    }

    public interface FeedSectionListener extends FeedActionListener {
        void onMoreClicked(ContentType type, UserRole role, FeedFilter feedFilter);
        void onUserSelected(ProfileBasics user);
    }
}
