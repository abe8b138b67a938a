/*
 * Shows the receiver list inside a dialog's content view: the constructor finds the recycler view
 * and gives it a linear layout manager, vertical dividers and the adapter passed in, which the
 * caller owns and reuses. Cancelling through onCancel forwards to the DismissListener when one is
 * set.
 */
package com.zenvitor.language.android.wallet.transfer;

import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.ChatListAdapter;
import com.zenvitor.language.android.controllers.DialogButtonsListener;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.language.android.ui.custom.SpeedyLinearLayoutManager;

public class ChatReceiverListController extends DialogButtonsListener implements View.OnClickListener {

    private AttractionsRecyclerView recyclerView;
    /**
     * Shared with the picker that created this controller; the rows and their click handling come
     * from it, not from here.
     */
    private ChatListAdapter adapter;
    private DismissListener listener;

    ChatReceiverListController(View hostView, ChatListAdapter adapter, DismissListener listener) {
        super(hostView);

        this.adapter = adapter;
        this.listener = listener;

        bindViews(hostView);
        setupList();
    }

    private void bindViews(View hostView) {
        recyclerView = (AttractionsRecyclerView) hostView.findViewById(R.id.listData);
    }

    private void setupList() {
        recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
    }


    @Override
    public void onCancel() {
        // A null listener makes cancel a no-op.
        if (listener == null)
            return;

        listener.onDismiss();
    }

    public interface DismissListener {
        void onDismiss();
    }
}
