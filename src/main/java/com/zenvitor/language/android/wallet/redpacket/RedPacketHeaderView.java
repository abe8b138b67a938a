/*
 * Binds the header of the red-packet main screen from one transfer, showing the sender's name and
 * avatar. It forwards back-button clicks to its Listener. All binding happens in the constructor,
 * so the given view must already contain the back, avatar and name views.
 */
package com.zenvitor.language.android.wallet.redpacket;

import android.view.View;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.transfer.TransferModel;
import com.zenvitor.language.android.ui.custom.MyRoundedImageView;

public class RedPacketHeaderView extends RedPacketPresenterBase implements View.OnClickListener {
    private Listener listener;
    private View backButton;
    private MyRoundedImageView avatarView;
    private TextView fullNameView;

    public RedPacketHeaderView(View view, TransferModel transaction, Listener listener) {
        super(transaction);
        this.listener = listener;
        // The views are found before binding, because bindViews reads these fields.
        findViews(view);
        bindViews();
    }

    private Listener getListener() {
        return listener;
    }

    private void findViews(View view) {
        backButton = view.findViewById(R.id.btnBack);
        avatarView = (MyRoundedImageView) view.findViewById(R.id.imgAvatar);
        fullNameView = (TextView)view.findViewById(R.id.txtFullName);
    }

    private void bindViews() {
        backButton.setOnClickListener(this);
        TransferModel transaction = getTransaction();

        fullNameView.setText(transaction.getUserName());
        // The avatar is loaded by the transfer itself into the given image view.
        transaction.loadAvatar(avatarView);
    }

    @Override
    public void onClick(View v) {
        Listener listener = getListener();
        // With no listener, clicks are ignored.
        if(listener == null)
            return;

        // The click is matched against the back button's resource id rather than the field.
        if (v.getId() == R.id.btnBack) {
            listener.onCloseRequested();
        }
    }

    public interface Listener{
        void onCloseRequested();
    }
}
