/*
 * Builds a narrow vertical column that sits beside a chat message: hidden delete and resend
 * buttons on top, then two square slots that each stack two image views. The two slots are handed
 * to a ChatItemController and a ChatFeedbackController, and most setters forward the same value to
 * both, so the decor itself keeps little state. A send state of REPEAT or BROKEN on an outgoing
 * message, while chatRoomModel reports it is not open, reveals the two buttons. A click on either
 * button hides both again before reporting onResend or onDelete to the registered listener.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.ChatItemController;
import com.zenvitor.language.android.controllers.ChatFeedbackController;
import com.zenvitor.language.android.controllers.ChatCellBase;
import com.zenvitor.language.android.chatitem.ChatItem;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;

public class ChatCellDecor extends LinearLayout implements View.OnClickListener {

    /**
     * Callbacks for the two buttons; each runs after both buttons have already been hidden, so it
     * fires at most once per reveal.
     */
    public static interface ChatCellListener
    {
        void onResend();
        void onDelete();
    }

    private ChatCellListener listener;
    private RelativeLayout layoutPrimary;
    private RelativeLayout layoutSecondary;
    private ImageView iconPrimary;
    private ImageView iconSecondary;
    private ImageView imagePrimary;
    private ImageView imageSecondary;

    private ChatFeedbackController bubbleController;
    private ChatItemController buttonsController;
    private ImageView resendButton;
    private ImageView deleteButton;

    /**
     * Defaults to false, and while false updateButtons never reveals the resend and delete
     * buttons.
     */
    private boolean outComing;

    private HudRootView viewHud;
    private ChatItem model;
    private KeyboardListener keyboardHolder;

    /**
     * Dereferenced by updateButtons, so setChatRoomModel must be called before a REPEAT or BROKEN
     * state reaches an outgoing cell.
     */
    private ChatBaseHost chatRoomModel;

    public ChatCellDecor(Context context) {
        super(context);
        initViews();
    }

    public ChatCellDecor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChatCellDecor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void setListener(ChatCellListener listener) {
        this.listener = listener;
    }

    /**
     * Set this before setSendState, because updateButtons reads outComing when deciding whether
     * to show the buttons.
     */
    public void setOutComing(boolean outComing) {
        this.outComing = outComing;
        bubbleController.setOutComing(this.outComing);
        buttonsController.setOutComing(this.outComing);
    }

    private void initViews()
    {
        // In the layout editor no children or controllers are created, so the preview shows an
        // empty column.
        if (isInEditMode()) {
            return;
        }

        // Every child is an iconFull square with iconIndent on each side, so the minimum width is
        // one icon plus both margins; for example, a 24 px icon and a 4 px indent give 32 px.
        int iconFull = ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.feed_back_smile_size);
        int iconIndent = ProgramAccess.getContext().getResources().getDimensionPixelSize(R.dimen.indent_4);

        setOrientation(LinearLayout.VERTICAL);
        setMinimumWidth(iconIndent * 2 + iconFull);

        // Children are added in this order, so from top to bottom the column shows delete, resend,
        // the secondary slot and the primary slot; only the secondary slot gets a bottom margin,
        // spacing it from the primary slot.
        createDeleteButton(iconFull, iconIndent);
        createResendButton(iconFull, iconIndent);
        createSecondaryLayout(iconFull, iconIndent, iconIndent, 0);
        createPrimaryLayout(iconFull, iconIndent, 0);

        // Controllers are created last because they take the views made above; the buttons
        // controller also receives the bubble controller.
        bubbleController = new ChatFeedbackController(layoutPrimary, iconPrimary, iconSecondary);
        buttonsController = new ChatItemController(layoutSecondary, imagePrimary, imageSecondary).withBubbleController(bubbleController);
    }

    public void setSelectionState(boolean value)
    {
        bubbleController.setContainerVisible(value);
        buttonsController.setContainerVisible(value);
    }

    /**
     * Two full-size image views stacked in one RelativeLayout. imageSecondary is added last, so it
     * draws over imagePrimary.
     */
    private void createSecondaryLayout(int iconFull, int iconIndent, int bottomIndent, int iconPadding) {
        layoutSecondary = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( iconFull, iconFull );
        // initViews passes 0 for iconPadding, so imagePrimary currently gets no padding.
        layoutParams.setMargins(iconIndent, 0, iconIndent, bottomIndent);

        imagePrimary = new ImageView(getContext());
        imagePrimary.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imagePrimary.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        // Image views and buttons all get ChatCellBase.NO_LONG_CLICK as their long-click handler.
        imagePrimary.setOnLongClickListener(ChatCellBase.NO_LONG_CLICK);
        imageSecondary = new ImageView(getContext());
        imageSecondary.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layoutSecondary.addView(imagePrimary, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layoutSecondary.addView(imageSecondary, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(layoutSecondary, layoutParams);
    }

    private void createPrimaryLayout(int iconFull, int iconIndent, int iconPadding) {
        layoutPrimary = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( iconFull, iconFull );
        layoutParams.setMargins(iconIndent, 0, iconIndent, 0);

        iconPrimary = new ImageView(getContext());
        iconPrimary.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconPrimary.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        iconPrimary.setOnLongClickListener(ChatCellBase.NO_LONG_CLICK);
        iconSecondary = new ImageView(getContext());
        iconSecondary.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layoutPrimary.addView(iconPrimary, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        layoutPrimary.addView(iconSecondary, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        addView(layoutPrimary, layoutParams);
    }

    private void createDeleteButton(int iconFull, int iconIndent) {
        deleteButton = new ImageView(getContext());
        deleteButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        deleteButton.setImageResource(R.drawable.ic_chat_delete);

        // The id lets onClick tell the two buttons apart; both start GONE until updateButtons
        // reveals them.
        deleteButton.setId(R.id.imgr2);
        deleteButton.setVisibility(GONE);
        deleteButton.setOnClickListener(this);
        deleteButton.setOnLongClickListener(ChatCellBase.NO_LONG_CLICK);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconFull, iconFull);
        layoutParams.setMargins(iconIndent, 0, iconIndent, iconIndent);

        addView(deleteButton, layoutParams);
    }

    private void createResendButton(int iconFull, int iconIndent) {
        resendButton = new ImageView(getContext());
        resendButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        resendButton.setImageResource(R.drawable.ic_chat_resend);

        resendButton.setId(R.id.imgr1);
        resendButton.setVisibility(GONE);
        resendButton.setOnClickListener(this);
        resendButton.setOnLongClickListener(ChatCellBase.NO_LONG_CLICK);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconFull, iconFull);
        layoutParams.setMargins(iconIndent, 0, iconIndent, iconIndent);

        addView(resendButton, layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Both buttons are hidden before the listener runs, so a second tap cannot fire again
        // until updateButtons shows them anew; with no listener the click only hides them.
        if (v.getId() == resendButton.getId()) {
            deleteButton.setVisibility(GONE);
            resendButton.setVisibility(GONE);
            if (listener != null) {
                listener.onResend();
            }
        }
        else if (v.getId() == deleteButton.getId()) {
            deleteButton.setVisibility(GONE);
            resendButton.setVisibility(GONE);
            if (listener != null) {
                listener.onDelete();
            }
        }
    }

    public void resetState()
    {
        bubbleController.updateVisibility(true);
        buttonsController.updateVisibility(true);
    }

    /**
     * Controllers are updated first and the buttons last; the button decision also reads outComing
     * and chatRoomModel, which must already be set.
     */
    public void setAssetState(SendState value)
    {
        buttonsController.setAssetState(value);
        bubbleController.setAssetState(value);
        updateButtons(value);
    }

    public void setEmotionType(int value)
    {
        bubbleController.setEmotionType(value);
    }

    private void updateButtons(SendState value)
    {
        // Example: an outgoing message whose state turns BROKEN while chatRoomModel.isOpen() is
        // false shows both buttons; if the message is incoming or the room is open, the buttons
        // keep whatever visibility they had, and any other state hides them.
        if (value == SendState.REPEAT || value == SendState.BROKEN) {
            if (outComing && !chatRoomModel.isOpen()) {
                resendButton.setVisibility(VISIBLE);
                deleteButton.setVisibility(VISIBLE);
            }
        }
        else {
            resendButton.setVisibility(GONE);
            deleteButton.setVisibility(GONE);
        }
    }

    public void setViewHud(HudRootView viewHud) {
        this.viewHud = viewHud;
        bubbleController.setViewHud(this.viewHud);
        buttonsController.setViewHud(this.viewHud);
    }

    public void setModel(ChatItem model) {
        this.model = model;
        bubbleController.setModel(this.model);
        buttonsController.setModel(this.model);
    }

    public void setKeyboardHolder(KeyboardListener keyboardHolder)
    {
        this.keyboardHolder = keyboardHolder;
        buttonsController.setKeyboardHolder(this.keyboardHolder);
        bubbleController.setKeyboardHolder(this.keyboardHolder);
    }

    /**
     * Only the buttons controller receives the room; the decor keeps its own reference for
     * updateButtons.
     */
    public void setChatRoomModel(ChatBaseHost value)
    {
        chatRoomModel = value;
        buttonsController.setChatRoomModel(chatRoomModel);
    }

    /**
     * Refreshes only the buttons controller; the bubble controller is not touched.
     */
    public void refresh()
    {
        buttonsController.refresh();
    }
}
