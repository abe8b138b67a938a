/*
 * Pop-up list of user suggestions for a mention query. show stores the query and refreshes;
 * refresh filters the held UserLookup list and fills a RecyclerView with avatar rows; hide
 * deactivates and hides the view. The active flag gates both refresh and isShowing. A tapped row's
 * profile reaches a SuggestionListener through the row callback.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MultiTypeRecyclerAdapter;
import com.zenvitor.language.android.chatitem.AvatarItem2;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.DividerItemDecoration2;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.conversations.UserLookup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuggestionsView extends ServiceBase {
    private final Context context;
    private final View rootView;
    private final RecyclerView recyclerView;
    private final MultiTypeRecyclerAdapter adapter;
    private final TextView suggestionText;
    private List<UserLookup> items;
    private SuggestionListener listener;
    private final AvatarItem2 dataSource;
    private String query;
    private boolean active;
    private Set<String> selectedNames;

    public SuggestionsView(Context context, ProfileSession profile, View rootView) {
        super(profile);
        this.context = context;
        this.rootView = rootView;
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.listSuggestions);
        this.suggestionText = (TextView)rootView.findViewById(R.id.txtSuggestion);
        selectedNames = new HashSet<String>();
        items = new ArrayList<UserLookup>();
        adapter = new MultiTypeRecyclerAdapter(context);
        // dataSource is both the adapter's type key and the template whose copies become rows.
        dataSource = new AvatarItem2(context, getProfile(), 1);
        // Rows of dataSource's type are drawn by UserSuggestionItem. suggestionCallback is already
        // set here because field initializers run before the constructor body.
        adapter.registerFactory(dataSource, new UserSuggestionItem(context, getProfile(), suggestionCallback));

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration2 dividerItemDecoration = new DividerItemDecoration2(context, 1);
        dividerItemDecoration.setDivider(ProgramAccess.getDrawableById(R.drawable.divider_fans));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        // Both conditions must hold, since refresh can hide the view for lack of matches while
        // active stays true.
        return active && rootView.getVisibility() == View.VISIBLE;
    }

    private List<UserLookup> getItems() {
        items.isEmpty();
        return items;
    }

    public void show(String query) {
        this.active = true;
        this.query = query;
        refresh();
    }

    public void hide() {
        this.active = false;
        setVisibility(View.GONE);
    }

    private void setVisibility(int visibility) {
        if (rootView.getVisibility() != visibility)
            rootView.setVisibility(visibility);
    }

    private void refresh() {
        // After hide, nothing happens until show is called again.
        if (!active)
            return;
        List<UserLookup> users = getItems();
        // An empty user list hides the view at once, and the adapter keeps its previous rows.
        if (!items.isEmpty()) {
            List<UserLookup> matches = new ArrayList<UserLookup>();
            // An empty or null query keeps every user. Otherwise only users whose matches accepts
            // the query are kept, so with three users of whom two match an, two rows are shown.
            if (TextUtils.isEmpty(query))
                matches = new ArrayList<UserLookup>(users);
            else {
                for (UserLookup user : users)
                    if (user.matches(query))
                        matches.add(user);
            }

            List<Positioned> newItems = new ArrayList<Positioned>();
            for (UserLookup user : matches)
                newItems.add(dataSource.copy().setProfileItem(user.getUser()));
            adapter.clearItems();
            adapter.setItems(newItems);
            // The header echoes the query after an at sign, so an becomes @an.
            suggestionText.setText(String.format("@%s", query));
            // With no matches the view is hidden but active stays set, so isShowing reports false
            // until a later show finds matches.
            setVisibility(newItems.isEmpty() ? View.GONE : View.VISIBLE);
        } else
            setVisibility(View.GONE);
    }

    private UserSuggestionItem.OnUserSuggestionClickListener suggestionCallback = new UserSuggestionItem.OnUserSuggestionClickListener() {
        @Override
        public void onUserSuggestionClicked(AvatarItem2 item) {
            // The tapped row's profile goes to the listener, if one is set.
            if (listener != null)
                listener.onSuggestionSelected(item.getProfileItem());
        }
    };

    public interface SuggestionListener {
        void onSuggestionSelected(ProfileDetails prsdata);
    }
}
