/*
 * Renders one TransferContact row in the receiver list: initViews finds the avatar, name and check
 * views, and bindModel fills in the name, binds the contact to this holder as its session and
 * shows the check mark when the contact matches the picker's current receiver. A tap on the row
 * hands the bound contact to the OnReceiverSelectedListener.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.StableItem;
import com.zenvitor.language.android.chatitem.ChatCallback;
import com.zenvitor.language.android.controllers.BaseItemViewHolder;
import com.zenvitor.language.android.servers.chat.ChatListItem;
import com.zenvitor.language.android.servers.chat.ChatMessageItem2;
import com.zenvitor.language.android.servers.chat.conversations.ChatItemInfo;
import com.zenvitor.language.android.ui.custom.MyRoundedImageView;

public class ReceiverViewHolder extends BaseItemViewHolder<ChatListItem> implements View.OnClickListener, ChatCallback {

    private MyRoundedImageView avatarView;
    private TextView nameText;
    private View checkMark;
    private OnReceiverSelectedListener listener;

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ChatListItem> T getModel() {
        // Narrows the base model to the caller's expected type through getContact; a mismatched
        // type fails only where the result is used.
        return (T) getContact();
    }

    ReceiverViewHolder(ViewGroup parent, int layoutId, OnReceiverSelectedListener listener) {
        super(parent, layoutId);
        this.listener = listener;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        avatarView = (MyRoundedImageView) rootView.findViewById(R.id.imgAvatar);
        nameText = (TextView) rootView.findViewById(R.id.txtFullName);
        checkMark = rootView.findViewById(R.id.imgCheck);
    }

    @Override
    protected void bindViews(View rootView) {
        super.bindViews(rootView);

        // The whole row is clickable, so a tap anywhere on it selects the contact.
        getView().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onReceiverSelected(getContact());
    }

    public TransferContact getContact() {
        return (TransferContact) super.getModel();
    }

    @Override
    public boolean isSwipeable() {
        // Rows report themselves as open, while the picker panel session returns false.
        return true;
    }

    @Override
    public ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    public void bindModel(ChatListItem model) {
        super.bindModel(model);

        nameText.setText(model.getDisplayText());

        model.bindItem(this);

        // isSelf compares this row's user id with the one the picker has selected, so the mark
        // follows the picked receiver.
        boolean ownedByMe = ((TransferContact)model).isSelf();
        // INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether or not
        // the row is checked.
        checkMark.setVisibility(ownedByMe ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void updateItem(ChatMessageItem2 item, ChatItemInfo related) {

    }

    @Override
    public void resetStates() {

    }

    public interface OnReceiverSelectedListener {
        void onReceiverSelected(TransferContact contact);
    }
}
