/*
 * Lets the user pick a transfer receiver from chat conversations: snapshots arrive through
 * onSnapshot, are filtered into TransferContact rows of a ChatListAdapter, and a tap on the
 * receiver panel inflates a bottom list dialog that shows that adapter. A row tap comes back
 * through onReceiverSelected, which asks the Listener whether the profile may be chosen, binds it
 * into the panel and closes the dialog. The picked contact is this session's model, and its user
 * id is what rows compare against to show their check mark. saveState and restoreState carry the
 * picked id across recreation, and restoreState must run before the snapshot that should reselect
 * it.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.ChatListAdapter;
import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.servers.chat.ChatListItem;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager.SnapshotListener;
import com.zenvitor.language.android.servers.chat.conversations.ChatSnapshot;

import java.util.ArrayList;
import java.util.List;

public class ReceiverPickerController implements View.OnClickListener, ChatViewSession, SnapshotListener, TransferReceiverSource, ReceiverViewHolder.OnReceiverSelectedListener, ChatReceiverListController.DismissListener {
    private final View rootView;
    private final Context context;
    private final Listener listener;
    private ChatListAdapter walletAdapter;
    private TextView nameText;
    private ImageView avatarView;
    private View receiverPanel;
    /**
     * The contact shown in the panel; a copy of the tapped or restored row, set only through
     * bindModel.
     */
    private TransferContact selectedReceiver;
    /**
     * Stable id waiting to be reselected after restoreState; 0 means nothing is pending, and it is
     * reset once the contact is found.
     */
    private long receiverId;

    ReceiverPickerController(View rootView, Context context, Listener listener) {
        this.rootView = rootView;
        this.context = context;
        this.listener = listener;

        bindViews(rootView);
        setupAdapter();
    }

    private void setupAdapter() {
        walletAdapter = new ChatListAdapter(new WalletReceiverViewFactory(this));
        receiverPanel.setOnClickListener(this);
    }

    private void bindViews(View rootView) {
        nameText = (TextView) rootView.findViewById(R.id.txtFullName);
        avatarView = (ImageView) rootView.findViewById(R.id.imgAvatar);
        receiverPanel = rootView.findViewById(R.id.pnlReceiver);
    }


    private void showReceiverList() {
        if (listener == null)
            return;

        View hostView = LayoutInflater.from(context).inflate(R.layout.controller_bottom_list_with_subtitle, null);

        // The controller is not kept: its constructor already wires the list into hostView, and
        // its cancel comes back to onDismiss here.
        new ChatReceiverListController(hostView, walletAdapter, this);

        listener.showDialog(hostView, createStateBundle());
    }

    private Bundle createStateBundle() {
        Bundle state = new Bundle();
        state.putInt("State", 3);
        state.putBoolean("HoldState", false);
        return state;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == receiverPanel.getId()) {
            showReceiverList();
        }
    }

    public void loadReceivers(ChatSnapshot snapshot) {
        List<ChatListItem> items = new ArrayList<>(snapshot.getItems().size());
        for (ChatListItem item : snapshot.getItems()) {
            if (!item.isSelectable())
                continue;
            // Selectable items are taken to be ChatMessageItem2; edited ones are left out of the
            // list.
            ChatMessageItem2 chatMessageItem2 = (ChatMessageItem2) item;
            if (!chatMessageItem2.isEdited())
                items.add(new TransferContact(this, chatMessageItem2));
        }
        walletAdapter.setItems(items);

        // Reselection runs on each snapshot until the saved id appears in the list; a snapshot
        // without it keeps receiverId for the next one.
        if (receiverId != 0 && selectedReceiver == null) {
            selectedReceiver = (TransferContact) walletAdapter.findById(receiverId);
            if (selectedReceiver != null) {
                bindModel(selectedReceiver);
                receiverId = 0;
                if (listener != null)
                    listener.onReceiversLoaded();
            }
        }
    }

    @Override
    public void onDismiss() {
        if (listener != null)
            listener.close();
    }

    @Override
    public void onSnapshot(ChatSnapshot snapshot) {
        loadReceivers(snapshot);
    }

    @Override
    public void onReceiverSelected(TransferContact contact) {
        if (listener == null)
            return;

        // If canSelect refuses the profile, nothing changes and the dialog stays open.
        if (listener.canSelect(contact.getProfile())) {
            bindModel(contact);
            listener.onReceiverPicked(contact);
            listener.close();
        }
    }

    @Override
    public String getUserId() {
        // Serves TransferContact.isSelf: each row compares its user id with this value, which is
        // empty while no receiver is chosen.
        return selectedReceiver == null ? "" : selectedReceiver.getReceiverName();
    }

    @Override
    public ProfileDetails getProfile() {
        return selectedReceiver == null ? null : selectedReceiver.getProfile();
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindPayloads(List<Object> payloads) {

    }

    @Override
    public void bindModel(ChatListItem chatListItem) {
        selectedReceiver = ((TransferContact) chatListItem).copy();
        selectedReceiver.bindItem(this);

        nameText.setText(selectedReceiver.getDisplayText());
    }

    @Override
    public void refresh() {

    }

    @Override
    public void bindExtra(Object meta) {

    }

    public interface Listener {
        void close();

        void showDialog(View contentView, Bundle state);

        void onReceiverPicked(TransferContact contact);

        boolean canSelect(ProfileDetails details);

        void onReceiversLoaded ();
    }

    public void saveState(Bundle outState) {
        if (selectedReceiver != null) {
            // Only the stable id is saved; without a selection no key is written, and restoreState
            // then reads 0.
            outState.putLong("Id", selectedReceiver.getStableId());
        }
    }

    public void restoreState(Bundle inState) {
        // Call this before snapshots arrive; loadReceivers then looks the id up and binds the
        // matching contact.
        receiverId = inState.getLong("Id");
    }
}
