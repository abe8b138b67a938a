/*
 * Shows the signed-in user's favorites list and forwards clicks and actions to a
 * FavoriteFriendsListener, which is the callback target cast to that interface. When the profile
 * is ready it reapplies any list it already holds and asks FollowActions for a fresh one. The new
 * list comes back through onResult and replaces the held list only if it is newer. dispatchEvent
 * asks for the list again on event 300 when the "Types" list contains 1, and refreshes single rows
 * on event 200.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MomentsAdapter;
import com.zenvitor.language.android.chatitem.ProfileItem2;
import com.zenvitor.language.android.controllers.ActionType;
import com.zenvitor.language.android.controllers.ChatMenuListener;
import com.zenvitor.language.android.controllers.MomentsItemViewFactory;
import com.zenvitor.language.android.controllers.ProfileItemFactory;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.relations.FollowActions;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.conversations.MomentList;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.language.android.ui.custom.RecyclerViewUtils;
import com.zenvitor.language.android.ui.custom.SpeedyLinearLayoutManager;

import java.util.ArrayList;

public class FragmentFavoriteFriends extends HPFragment implements View.OnClickListener, ChatMenuListener, FollowActions.ResultCallback2<MomentList> {

    private MomentList favorites;
    protected View headerRoot;
    protected AttractionsRecyclerView recyclerView;
    protected MomentsAdapter adapter;
    private View backButton;
    private View searchButton;

    @Override
    public Object getCallbackTarget() {
        return getListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setupViews(view);
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        // Reapplies the last accepted list to a view that may be new, then asks for a fresh one,
        // which arrives through onResult.
        if (favorites != null) {
            updateFavorites(favorites);
        }
        FollowActions.requestContacts(getProfileSession(), this);
    }

    protected void initViews(View view) {
        backButton = view.findViewById(R.id.btnBack);
        headerRoot = view.findViewById(R.id.pnlHeaderRoot);

        recyclerView = (AttractionsRecyclerView) view.findViewById(R.id.friendsList);
        searchButton = view.findViewById(R.id.btnSearch);
    }

    protected void setupViews(View view) {
        final TextView headerTextView = ((TextView) view.findViewById(R.id.txtHeader));
        headerTextView.setText(ProgramAccess.getStringById(R.string.favorites_list));

        backButton.setOnClickListener(this);

        final TextView infoView = (TextView) view.findViewById(R.id.txtInfo);
        infoView.setText(ProgramAccess.getStringById(R.string.no_favorites_yet));

        // Needs the profile session when the view is set up, for its handler and for the item
        // factory.
        adapter = new MomentsAdapter(getProfileSession().getHandler(), createAdapterListener());
        recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(4);
        // The recycler view shows the "no favorites yet" text in place of an empty list.
        recyclerView.setEmptyView(infoView);
    }

    private MomentsItemViewFactory createAdapterListener() {
        return new ProfileItemFactory(getProfileSession(), this, ChatEnums.HomeTab.Favorites);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton.getId()) {
            getListener().onBackPressed(this);
        }
    }

    public FavoriteFriendsListener getListener() {
        return (FavoriteFriendsListener) super.getCallbackTarget();
    }

    // closes the page when the list is scrolled to the top, otherwise default handling
    @Override
    protected boolean onBackPressed() {
        // Example: first visible row 3 uses the default back handling; at row 0 the listener
        // closes the page and the press counts as handled.
        if (RecyclerViewUtils.getFirstVisiblePosition(recyclerView) > 0) {
            return super.onBackPressed();
        }
        getListener().onBackPressed(this);
        return true;
    }

    @Override
    public void onResult(MomentList favorites) {
        // Results that arrive after detaching are dropped.
        if (isDetached()) {
            return;
        }
        // Older or equal lists are ignored, so a late reply cannot overwrite a fresher one.
        if (favorites.isNewerThan(this.favorites)) {
            this.favorites = favorites;
            updateFavorites(favorites);
        }
    }

    private void updateFavorites(MomentList contacts) {
        // Without a view the list is still kept and gets applied at the next onProfileReady.
        if (getView() != null) {
            adapter.setItems(contacts.getItems(), false);
        }
    }


    @Override
    public void onProfileSelected(ProfileBasics profile) {
        getListener().onChatClicked(profile);
    }

    @Override
    public void onProfileAction(ProfileBasics profile, int action) {
        getListener().onChatActionAt(profile, action);
    }

    @Override
    public void onAction(ActionType action, ProfileItem2 item) {
        if (action == ActionType.FAVORITE_ACTION_REMOVE) {
            // Removal goes through FollowActions' confirmation for this item's details; no
            // callback is passed.
            FollowActions.confirmRemoveFavorite(getContext(), getProfileSession(), item.getDetails(), null);
        }
    }

    @Override
    public void dispatchEvent(int event, Bundle data) {
        super.dispatchEvent(event, data);
        // Event 300 asks for the list again only when type 1 is among "Types"; event 200 redraws
        // the rows for the user ids in "Users".
        if (event == 300) {
            final ArrayList<Integer> types = data.getIntegerArrayList("Types");
            if (types != null && types.contains(1)) {
                FollowActions.requestContacts(getProfileSession(), this);
            }
        } else if (event == 200) {
            adapter.refreshByIds(data.getStringArrayList("Users"));
        }
    }

    /**
     * Implemented by the callback target; the fragment sends back presses, profile selections and
     * profile actions to it.
     */
    public interface FavoriteFriendsListener {
        void onBackPressed(FragmentTabsBase pageHome);

        void onChatClicked(ProfileBasics profile);

        void onChatActionAt(ProfileBasics profile, int position);
    }
}
