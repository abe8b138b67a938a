/*
 * Shows ongoing lesson chats in a horizontal ChatAdapter list under a role-styled lessons header,
 * with a more button titled with the ongoing-lessons string. onChatsLoaded clears the header
 * progress and rebuilds the list, which always starts with a NullChatItem. The more panel is
 * enabled only when real chats follow that item. Clicks on the more button raise
 * FeedAction.OPEN_CHATS, and onActivityResult refreshes the adapter by the returned user strings.
 */
package com.zenvitor.language.android.controllers.feed;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.ChatAdapter;
import com.zenvitor.language.android.chatitem.ChatTimedMessage;
import com.zenvitor.language.android.chatitem.NullChatItem;
import com.zenvitor.language.android.controllers.ChatViewTypeFactory;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.conversations.ChatSection;
import com.zenvitor.language.android.servers.chat.conversations.NewChatsGroupSection;
import com.zenvitor.language.android.servers.chat.ChatListItem;
import com.zenvitor.moment.UserRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LessonsSection extends BaseSection implements View.OnClickListener {
    private SectionHeader header;
    private RecyclerView recyclerView;
    private ChatAdapter adapter;
    private final ChatViewTypeFactory chatsHost;
    private View moreButton;
    private View morePanel;
    private final FeedActionListener listener;

    public LessonsSection(ChatViewTypeFactory chatsHost, UserRole role, View itemView, FeedActionListener listener){
        super(itemView);
        this.listener = listener;
        this.chatsHost = chatsHost;

        header = new SectionHeader(itemView.findViewById(R.id.pnlHeaderLessons));
        header.setMoreVisible(false);
        header.setTitle(ProgramAccess.getStringById(R.string.lessons));
        ImageLoaderHelper.setTintedResourceImage(header.getIcon(), R.drawable.ic_dashboard_header_lesson,
                accentColorFor(role));
        styleHeader(header, role);

        moreButton = itemView.findViewById(R.id.btnMore);
        morePanel = itemView.findViewById(R.id.pnlMore);
        morePanel.setVisibility(View.GONE);

        recyclerView = (RecyclerView) itemView.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), 0, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(
                recyclerView.getContext(), layoutManager.getOrientation());
        decoration.setDrawable(ProgramAccess.getDrawableById(R.drawable.divider_10dp));
        recyclerView.addItemDecoration(decoration);
        // The first constructor argument is null; the items arrive later through setItems in
        // bindChats.
        adapter = new ChatAdapter(null, this.chatsHost);
        recyclerView.setAdapter(adapter);

        setTitle(ProgramAccess.getStringById(R.string.ongoing_lessons_with));
        setNotice(null);
    }

    private static int accentColorFor(UserRole role){
        return role == UserRole.TEACHER ? R.color.lrp_green11 : R.color.lrp_purple8;
    }

    /**
     * Precondition: chats must be a NewChatsGroupSection or null, because it is cast before
     * binding. Null binds only the leading NullChatItem.
     */
    public void onChatsLoaded(ChatSection chats) {
        setHeaderProgress(false);
        bindChats((NewChatsGroupSection)chats);
    }

    public void onActivityResult(int requestCode, Bundle extras) {
        switch(requestCode) {
            case 200:
                // Only request code 200 is handled, and only when the adapter holds more than one
                // item.
                if(adapter.getItemCount() > 1) {
                    Collection<String> collection = extras.getStringArrayList("Users");
                    adapter.refreshByIds(collection);
                }
                break;
        }
    }

    public void setHeaderProgress(boolean progress){
        header.setProgressVisible(progress);
    }

    private void setNotice(String notice){
        TextView txtNotice = (TextView) moreButton.findViewById(R.id.txtNotice);
        txtNotice.setText(notice);
        txtNotice.setVisibility(TextUtils.isEmpty(notice) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the txt view inside the more button, which is the title shown beside the notice field.
     */
    private void setTitle(String notice){
        TextView txtNotice = (TextView) moreButton.findViewById(R.id.txt);
        txtNotice.setText(notice);
    }

    private void bindChats(NewChatsGroupSection data){
        // The NullChatItem always sits at position 0 and null chats are skipped, so a size of 1
        // means no chats. Example: three chats with one null give a list of size 3, which enables
        // the header, the more button and the more panel.
        List<ChatListItem> items = new ArrayList<>(data == null ? 1 : data.getItemCount());
        List dataChats = data == null ? new ArrayList<>() : data.getItems();
        items.add(new NullChatItem());
        for(ChatTimedMessage chat : (List<ChatTimedMessage>) dataChats) {
            if(chat != null)
                items.add(chat);
        }
        // With nothing but the placeholder, the click listeners are detached, so an empty section
        // cannot open the chats list.
        if(items.size() == 1) {
            header.getRoot().setOnClickListener(null);
            moreButton.setOnClickListener(null);
            morePanel.setVisibility(View.GONE);
        } else {
            // The header root also gets this listener, but onClick acts only when the clicked
            // view's id equals the more button's id.
            header.getRoot().setOnClickListener(this);
            moreButton.setOnClickListener(this);
            morePanel.setVisibility(View.VISIBLE);
        }
        adapter.setItems(items, false);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == moreButton.getId()) {
            listener.onAction(FeedAction.OPEN_CHATS);
        }
    }
}
