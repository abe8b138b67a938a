/*
 * Shows a list of users for a role, loaded as phrase pals or as word pals depending on the Type
 * argument, with an empty-state text and a back button. onViewCreated reads the arguments, binds
 * the views, builds the list and then starts the load. It does these in that order because
 * setupList needs the header id and the views, and the load result needs the adapter. Results
 * arrive in momentListener, which turns the collection into sections and shows the matching list.
 * The host is super.getCallbacks() cast to LanguagePalsHost; it also drives the user rows through
 * UserAdapterFactory and receives the back action.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.FilterableAdapter;
import com.zenvitor.language.android.chatitem.users.UserProfileItem;
import com.zenvitor.language.android.controllers.users.UserAdapterFactory;
import com.zenvitor.language.android.controllers.users.UserProxyExtendedViewHolder;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.moments.items.MomentFactory;
import com.zenvitor.language.android.moments.items.MomentSections;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.ListenerAdapter;
import com.zenvitor.moment.contract.info.MomentCollection;

import java.util.Collections;
import java.util.List;

public class FragmentLanguagePals extends HPFragment implements View.OnClickListener {
  private TextView infoText;
  private TextView headerText;
  private FilterableAdapter adapter;
  private AttractionsRecyclerView userList;
  private View backButton;
  private int type;
  private UserRole role;
  private int headerResId;
  /**
   * Picks phraseItems when type is 2 and wordItems otherwise, matching loadUsers. A null result
   * keeps the current rows, while a null or empty list clears the adapter.
   */
  private final ListenerAdapter<MomentCollection> momentListener = new ListenerAdapter<MomentCollection>() {
    @Override
    public void onResult(MomentCollection item) {
      super.onResult(item);
      if (item == null)
        return;

      MomentSections sections = MomentFactory.createSections(getProfileSession(), item, role);
      List<UserProfileItem> items = type == 2 ? sections.phraseItems : sections.wordItems;
      if (items == null || items.isEmpty())
        adapter.clearItems();
      else {
        adapter.submitItems(items);
      }
    }
  };

  @Override
  public FragmentCallbacks getCallbacks() {
    return getPalsHost();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_language_pals, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    readArguments();
    bindViews(view);
    setupList(view);
    loadUsers();
  }

  private void readArguments() {
    Bundle arguments = getArguments();
    if (arguments == null)
      return;

    // A missing Role key is passed to UserRole.fromValue as -1. Missing Type and FragmentHeader
    // default to 0, which loads word pals and keeps the layout's header text.
    this.role = UserRole.fromValue(arguments.getInt("Role", -1));
    this.type = arguments.getInt("Type");
    this.headerResId = arguments.getInt("FragmentHeader");
  }

  private void loadUsers() {
    // Type 2 loads phrase pals; every other value, including 0, loads word pals.
    if (this.type == 2)
      ChatManager.loadPhrasePals(getProfileSession(), role, momentListener);
    else
      ChatManager.loadWordPals(getProfileSession(), role, momentListener);
  }

  protected void bindViews(View view) {
    userList = (AttractionsRecyclerView) view.findViewById(R.id.list);
    backButton = view.findViewById(R.id.btnBack);
    headerText = (TextView) view.findViewById(R.id.txtHeader);
    infoText = (TextView) view.findViewById(R.id.txtInfo);
  }

  protected void setupList(View view) {
    Context context = view.getContext();
    adapter = new FilterableAdapter(new UserAdapterFactory(getPalsHost()));
    // The list starts with the GUEST item until the load result replaces or clears it.
    adapter.submitItems(Collections.singletonList(UserProfileItem.GUEST));

    LinearLayoutManager manager = new LinearLayoutManager(userList.getContext());
    userList.setLayoutManager(manager);
    DividerItemDecoration divider = new DividerItemDecoration(context, manager.getOrientation());
    divider.setDrawable(ProgramAccess.getDrawable(R.drawable.divider_momentcomments));
    userList.addItemDecoration(divider);
    // infoText is registered as the list's empty view and gets the no_users_found text.
    userList.setEmptyView(infoText);
    userList.setAdapter(adapter);
    infoText.setText(ProgramAccess.getString(R.string.no_users_found));
    backButton.setOnClickListener(this);
    if (this.headerResId != 0)
      headerText.setText(getString(this.headerResId));
  }

  /**
   * Cast of the base callbacks. getCallbacks above returns this result, and the super call keeps
   * it from recursing into that override.
   */
  public LanguagePalsHost getPalsHost() {
    return (LanguagePalsHost) super.getCallbacks();
  }

  @Override
  public void onClick(View v) {
    LanguagePalsHost callback = getPalsHost();
    // Clicks are ignored without a host; only the back button is handled, by calling
    // onFollowsOpened.
    if (callback == null)
      return;
    else if (v.getId() == backButton.getId()) {
      callback.onFollowsOpened(this);
    }
  }

  public interface LanguagePalsHost extends FragmentCallbacks, UserProxyExtendedViewHolder.UserProxyActions {
    void onFollowsOpened(Fragment owner);
  }
}
