/*
 * Shows the profile's chat snapshot as a scrolling list under a chat header, with two buttons that
 * hand control back to the hosting listener. Views are looked up in initViews and wired in
 * setupViews. loadChats then fills the list: it either forwards the current snapshot to the
 * adapter or asks the listener to draw an empty state. The same load runs again whenever tab state
 * is restored. Every callback goes through getListener, which casts the host supplied by the base
 * class to ChatsListener.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.ChatAdapter;
import com.zenvitor.language.android.controllers.ConversationItemFactory;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.conversations.ChatSnapshot;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.language.android.ui.custom.SpeedyLinearLayoutManager;

public class FragmentChats extends FragmentAbstractChat implements View.OnClickListener {

    private View plusButton;
    private View friendsButton;
    private AttractionsRecyclerView chatList;
    private ChatAdapter chatsAdapter;
    protected View header;
    protected View headerRoot;
    private View searchButton;

    /**
     * Both callback accessors return getListener(), so the target and the host are the same
     * ChatsListener object.
     */
    @Override
    public Object getCallbackTarget() {
        return getListener();
    }

    @Override
    public ChatHost getCallbackHost() {
        return getListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chats, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because setupViews uses the buttons, list and adapter it
        // assigns.
        initViews(view);
        setupViews(view);
        loadChats();
    }

    @Override
    protected void onRestoreTabState(Bundle savedState) {
        super.onRestoreTabState(savedState);
        loadChats();
    }

    private void loadChats() {
        ChatSnapshot chatSession = getChatSession();
        // Without a snapshot the adapter is left untouched and the listener shows the empty state
        // instead.
        if (chatSession == null) {
            getListener().showEmptyState();
            return;
        }

        onChatSessionSet(chatSession);
    }

    /**
     * Reads super.getCallbackHost() rather than this class's override, because that override calls
     * getListener and would recurse without end. The cast fails if the host is not a
     * ChatsListener.
     */
    public ChatsListener getListener() {
        return (ChatsListener) super.getCallbackHost();
    }

    protected void initViews(View view) {
        ProfileSession profile = getProfileSession();
        // The profile's handler is read without a null check, so a profile session must exist when
        // the view is created.
        chatsAdapter = new ChatAdapter(profile.getHandler(), new ConversationItemFactory(profile, this));
        plusButton = view.findViewById(R.id.btnPlus);
        friendsButton = view.findViewById(R.id.btnFriends);
        header = view.findViewById(R.id.pnlHeader);
        headerRoot = view.findViewById(R.id.pnlHeaderRoot);
        chatList = (AttractionsRecyclerView) view.findViewById(R.id.lvFreeChats);
        searchButton = view.findViewById(R.id.btnSearch);
    }

    protected void setupViews(View view) {
        TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        txtHeader.setText(ProgramAccess.getString(R.string.chat));

        plusButton.setOnClickListener(this);
        friendsButton.setOnClickListener(this);
        chatList.setLayoutManager(new SpeedyLinearLayoutManager(chatList.getContext()));
        chatList.setAdapter(chatsAdapter);

        // Keeps up to 8 off-screen rows cached for reuse without rebinding, instead of
        // RecyclerView's default of 2.
        chatList.setItemViewCacheSize(8);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Buttons are matched by comparing the view id with the stored buttons' ids. The plus
        // button maps to onSessionEmpty and the friends button to onRefresh; any other view is
        // ignored.
        if (id == plusButton.getId()) {
            getListener().onSessionEmpty();
        } else if (id == friendsButton.getId()) {
            getListener().onRefresh();
        }
    }

    @Override
    RecyclerView getRecyclerView() {
        return chatList;
    }

    @Override
    protected void onChatSessionSet(ChatSnapshot chatSession) {
        // Updates are dropped while no view exists, since the adapter is only created in
        // initViews. Unlike the group screens, the snapshot's dirty flag is passed to the adapter
        // together with the scroll listener.
        if (getView() != null) {
            chatsAdapter.setItemsWithCallback(chatSession.getItems(), chatSession.isDirty(), getScrollListener());
        }
    }

    public interface ChatsListener extends ChatHost {
        void showEmptyState();
    }
}
