/*
 * Shows a horizontal list of user profiles under a SectionHeader whose more strip and click
 * handling depend on whether the list has entries. setItems decides the header state from the
 * given list, then appends UserProfileItem.GUEST and submits the list to a FilterableAdapter. A
 * header click reports the role value, section type and title resource to BuddyListListener.
 * onActivityResult narrows the adapter by the strings returned under "Users".
 */
package com.zenvitor.language.android.controllers.feed;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.FilterableAdapter;
import com.zenvitor.language.android.chatitem.users.UserProfileItem;
import com.zenvitor.language.android.controllers.users.UserActions;
import com.zenvitor.language.android.controllers.users.UserItemFactory;
import com.zenvitor.language.android.controllers.users.UserItemView;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.moment.UserRole;

import java.util.Collection;
import java.util.List;

public class BuddyListSection extends BaseSection implements View.OnClickListener {
    private final UserRole role;
    private SectionHeader header;
    private List<UserProfileItem> items;
    private int sectionType;
    private int accentColor;
    private FilterableAdapter<UserItemView, UserItemFactory> adapter;
    private RecyclerView recyclerView;
    private final BuddyListListener listener;

    BuddyListSection(View itemView, UserRole role, int sectionType, BuddyListListener listener){
        super(itemView);
        this.role = role;
        this.sectionType = sectionType;
        this.listener = listener;

        header = new SectionHeader(itemView.findViewById(R.id.btnMore));
        header.setMoreVisible(false);

        recyclerView = (RecyclerView) itemView.findViewById(R.id.list);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL. The divider uses the same orientation,
        // so the spacing falls between side-by-side items.
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), 0, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(
                recyclerView.getContext(), layoutManager.getOrientation());
        decoration.setDrawable(ProgramAccess.getDrawableById(R.drawable.divider_10dp));
        recyclerView.addItemDecoration(decoration);
        adapter = new FilterableAdapter<>(new UserItemFactory(this.listener));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Precondition: items must be non-null and mutable, because GUEST is appended to the caller's
     * list. The emptiness test runs before the append, so an empty input still disables the
     * header. The stored field then holds the appended list, so isEmpty returns false after any
     * call, and only the missing click listener blocks the more action.
     */
    void setItems(List<UserProfileItem> items) {
        this.items = items;
        if(items.isEmpty()) {
            header.getRoot().setOnClickListener(null);
            header.setMoreVisible(false);
        } else {
            header.getRoot().setOnClickListener(this);
            header.setMoreVisible(true);
        }

        items.add(UserProfileItem.GUEST);
        adapter.submitItems(items);
    }

    public void setHeaderProgress(boolean progress){
        header.setProgressVisible(progress);
    }

    public void setTitleResource(int res) {
        // The title resource id is kept in accentColor and sent as the third argument of
        // onMoreClicked.
        accentColor = res;
        header.setTitle(ProgramAccess.getStringById(res));
    }

    public ImageView getIcon(){
        return header.getIcon();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == header.getRoot().getId() && !isEmpty()) {
            listener.onMoreClicked(role.getValue(), sectionType, accentColor);
        }
    }

    public SectionHeader getHeader() {
        return header;
    }

    private boolean isEmpty(){
        return items == null || items.isEmpty();
    }

    /**
     * Only request code 200 is handled, and only when the adapter holds more than one item; other
     * codes are ignored.
     */
    public void onActivityResult(int requestCode, Bundle extras) {
        switch(requestCode) {
            case 200:
                if(adapter.getItemCount() > 1) {
                    Collection<String> collection = extras.getStringArrayList("Users");
                    adapter.filterBy(collection);
                }
                break;
        }
    }

    public interface BuddyListListener extends UserActions {
        void onMoreClicked(int role, int sectionType, int titleResource);
    }
}
