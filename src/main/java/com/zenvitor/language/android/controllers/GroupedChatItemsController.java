/*
 * Fills a horizontal row with avatar tiles for the entries of a ChatItemList, ending with a "+N"
 * counter when not all of them fit. The layout depends on the row's measured width. If binding
 * comes before the row has been measured, a global-layout listener waits for a non-zero width,
 * removes itself and lays out the model bound at that moment. A tap, whether through onClickAction
 * or onClick, asks the ChatActionListener stored as the tag to refresh.
 */
package com.zenvitor.language.android.controllers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatItemList;
import com.zenvitor.language.android.servers.chat.ChatListItem;

import java.util.Locale;

public abstract class GroupedChatItemsController extends ChatItemController2
        implements View.OnClickListener, ChatViewSession {

    private LinearLayout chatItemsLayout;

    GroupedChatItemsController(ViewGroup parent, int alignId, ConversationItemFactory listener) {
        super(parent, alignId, listener);
    }

    @Override
    public void initViews(View parentView) {
        super.initViews(parentView);
        chatItemsLayout = (LinearLayout) parentView.findViewById(R.id.lvChatItems);
    }

    @Override
    protected void bindChatContent(ChatItemList data) {
        // A width of zero means the row has not been measured yet.
        if (chatItemsLayout.getWidth() == 0)
            chatItemsLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        else
            layoutChatItems(data);
    }

    @Override
    protected void onClickAction() {
        ChatActionListener actionListener = (ChatActionListener) getTag();
        actionListener.onRefresh();
    }

    private void layoutChatItems(final ChatItemList data) {
        // Old tiles are cleared first, so a rebind replaces them instead of appending; if the
        // width is still zero the row stays empty.
        chatItemsLayout.removeAllViews();
        if (chatItemsLayout.getWidth() <= 0)
            return;

        int currentWidth = chatItemsLayout.getWidth();
        final int itemWidth = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.list_free_chat_items_line);
        final int indent = ProgramAccess.getProgramController().getResources().getDimensionPixelOffset(R.dimen.indent_10);
        final int staticWidth = itemWidth + indent;

        // How many tiles fit: each tile takes itemWidth plus indent, but the last one needs no
        // indent, hence indent is added to the width. Width 330, tile 40, indent 10: (330+10)/50 =
        // 6.
        int needWidth = (currentWidth + indent) / staticWidth;
        final int itemsCount = data.getItemCount();
        if (needWidth < itemsCount) {
            // Hidden entries if one tile gives way to the counter; at 10 or more the counter gets
            // the wider info dimension instead of a tile's width. With 6 fitting and 20 entries:
            // 20-5 = 15, so the info width is used.
            int restWidth = itemsCount - (needWidth - 1);
            int additionalWidth = restWidth >= 10
                    ? ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.list_free_chat_items_info)
                    : itemWidth;
            int availableWidth = currentWidth - additionalWidth;

            // Continuing the example with a 40-wide counter: 290/50+1 = 6, the loop shows 5 tiles,
            // and the counter reads 20-5 = 15, that is "+15".
            int availableCount = (availableWidth / staticWidth) + 1;

            LinearLayout.LayoutParams lpChatItem = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            lpChatItem.rightMargin = indent;
            for (int i = 0, lastIndex = availableCount - 1; i < lastIndex; ++i) {
                FreeChatItemController itemController = new FreeChatItemController(chatItemsLayout, getListener());
                itemController.bindChatItem((ChatListItem) data.getItemAt(i));
                chatItemsLayout.addView(itemController.getView(), lpChatItem);
            }

            TextView txtRest = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.control_txt_chat_item_simple, chatItemsLayout, false);
            int restCount = itemsCount - (availableCount - 1);
            // More than 99 hidden entries shows "99+"; Locale.US keeps the digits ASCII.
            txtRest.setText(restCount > 99 ? "99+" : String.format(Locale.US, "+%d", restCount));
            LinearLayout.LayoutParams lpInfo = new LinearLayout.LayoutParams(additionalWidth, itemWidth);
            chatItemsLayout.addView(txtRest, lpInfo);
        } else {
            LinearLayout.LayoutParams lpChatItem = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            lpChatItem.rightMargin = indent;
            for (int i = 0; i < itemsCount; ++i) {
                FreeChatItemController itemController = new FreeChatItemController(chatItemsLayout, getListener());
                itemController.bindChatItem((ChatListItem) data.getItemAt(i));
                // The last tile gets params without a right margin, so the row ends flush.
                if (i + 1 == itemsCount)
                    chatItemsLayout.addView(itemController.getView(), new LinearLayout.LayoutParams(itemWidth, itemWidth));
                else
                    chatItemsLayout.addView(itemController.getView(), lpChatItem);
            }
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // A pass with no width yet is skipped and the listener stays registered for the next
            // one.
            if (chatItemsLayout.getWidth() <= 0)
                return;

            chatItemsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // Uses the model bound when layout finishes, not the one passed when waiting began.
            ChatItemList data = (ChatItemList) getModel();
            layoutChatItems(data);
        }
    };

    @Override
    public void onClick(View v) {
        // The tag must be a ChatActionListener set through bindExtra; a null tag throws
        // NullPointerException here.
        ChatActionListener actionListener = (ChatActionListener) getTag();
        actionListener.onRefresh();
    }

    @Override
    public ImageView getAvatarView() {
        return imgAva;
    }

    @Override
    public void refresh() {

    }
}
