/*
 * Drives the chat's extra-actions panel: gallery, call, transfer and red packet buttons. Clicks on
 * them are forwarded to the host listener. When the panel is shown, the user id decides whether
 * the call, transfer and red packet buttons and both dividers appear at all. When they do appear,
 * the listener's transaction flag decides whether the transfer and red packet icons and labels are
 * drawn gray or in their normal colours.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ImageInputController extends ChatInputController implements View.OnClickListener{
    /**
     * onExtraSelected receives 0 for the transfer button and 1 for the red packet button.
     * onCallClicked and onGalleryPicked receive this panel's context.
     */
    public interface ImageInputListener {
        void onExtraSelected(int type);
        void onCallClicked(Context context);
        boolean isTransactionEnabled();
        void onGalleryPicked(Context context);
    }

	private ImageInputListener listener;
	
	private final ProfileDetails profile;
	private View rootView;
	private View btnGallery;
	private View btnCall;
    private View btnTransaction;
    private View btnRedPacket;
    private ColorStateList txtTransactionDefault;
    private ColorStateList txtRedPacketDefault;
	
	public ImageInputController(Context context, ProfileDetails profile, ProfileSession profileSession, HudRootView rootView, KeyboardListener keyboardService) {
		super(context, profileSession, rootView, keyboardService);
		this.profile = profile;
	}

	protected ProfileDetails getProfileDetails() {
		return profile;
	}

	/**
	 * Inflates the panel once, hidden, and binds its buttons. rootView is assigned before
	 * bindViews, which uses both getView and rootView directly.
	 */
	@Override
	public View getView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.control_chatinputimage, null);
			rootView.setVisibility(View.GONE);
			bindViews();
			bindListeners();
		}
		
		return rootView;
	}
	
	@Override
	public ChatEnums.InputMode getInputType() {
		return ChatEnums.InputMode.ADD;
	}
	
	
	@Override
	public void onDeactivate() {
	}
	
	/**
	 * The label colours are captured as ColorStateLists at inflation, before any gray is applied,
	 * so the enabled state can restore them exactly.
	 */
	private void bindViews() {
		btnGallery = getView().findViewById(R.id.btnGallery);
		btnCall = getView().findViewById(R.id.btnCall);
        btnTransaction = getView().findViewById(R.id.btnTransaction);
        btnRedPacket = getView().findViewById(R.id.btnRedPacket);
        txtTransactionDefault = ((TextView) rootView.findViewById(R.id.txtTransaction)).getTextColors();
        txtRedPacketDefault = ((TextView) rootView.findViewById(R.id.txtRedPacket)).getTextColors();
	}
	
	private void bindListeners() {
		btnGallery.setOnClickListener(this);
		btnCall.setOnClickListener(this);
        btnTransaction.setOnClickListener(this);
        btnRedPacket.setOnClickListener(this);
	}
	
	/**
	 * Install chat input custom listeners
	 * @param listener the callback listener
	 */
	public void setListener(ImageInputListener listener) {
		this.listener = listener;
	}	
	
	@Override
	public void onClick(View view) {
		// The two extras and the two direct actions are checked in separate chains, and each click
		// matches at most one button id.
		if (view.getId() == btnTransaction.getId()) {
            if (listener != null) {
                listener.onExtraSelected(0);
            }
        } else if (view.getId() == btnRedPacket.getId()) {
            if (listener != null) {
                listener.onExtraSelected(1);
            }
        }
		if (view.getId() == btnCall.getId()) {
			if (listener != null)
				listener.onCallClicked(getContext());
		} else if (view.getId() == btnGallery.getId()) {
			if (listener != null)
				listener.onGalleryPicked(getContext());
		}
	}
	
	@Override
	public void onShown(boolean forward, Object data) {
		// When isKnownCode holds for the profile's user id, the call, red packet and transfer
		// buttons and both divider views are hidden. Otherwise they are shown. Icon colours are
		// refreshed only when the buttons are visible, so they match the listener's current
		// transaction flag on each showing.
		int visibility = CodeSets.isKnownCode(getProfileDetails().getUserId()) ? View.GONE : View.VISIBLE;
		btnCall.setVisibility(visibility);
        btnRedPacket.setVisibility(visibility);
        btnTransaction.setVisibility(visibility);
        getView().findViewById(R.id.viewAgoraDivider).setVisibility(visibility);
        getView().findViewById(R.id.viewAgoraDivider2).setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            applyIconColors(listener.isTransactionEnabled());
        }
	}

    /**
     * Paints the disabled state: gray tinted icons and gray labels. When enabled, the icons are
     * shown untinted and the label colors captured at inflation are restored.
     */
    private void applyIconColors(boolean enabled) {
        if (!enabled) {
            int disabledIconColorResId = R.color.gray;
            ImageView txIcon = ((ImageView)rootView.findViewById(R.id.imgTransaction));
            // The same gray colour resource is used for both icon tints and, resolved through
            // ProgramAccess, for both labels.
            ImageLoaderHelper.setTintedResourceImage(txIcon, R.drawable.icon_chat_transfer, disabledIconColorResId);
            ImageView pktIcon = ((ImageView)rootView.findViewById(R.id.imgRedPacket));
            ImageLoaderHelper.setTintedResourceImage(pktIcon, R.drawable.icon_chat_red_packet, disabledIconColorResId);
            int disbladTextColor = ProgramAccess.getColor(R.color.gray);
            ((TextView) rootView.findViewById(R.id.txtRedPacket)).setTextColor(disbladTextColor);
            ((TextView) rootView.findViewById(R.id.txtTransaction)).setTextColor(disbladTextColor);
        } else {
            // A null tint draws the drawables with their own colours.
            ImageLoaderHelper.setTintedResourceImage((ImageView) rootView.findViewById(R.id.imgTransaction), R.drawable.icon_chat_transfer, null);
            ImageLoaderHelper.setTintedResourceImage((ImageView) rootView.findViewById(R.id.imgRedPacket), R.drawable.icon_chat_red_packet, null);
            ((TextView) rootView.findViewById(R.id.txtTransaction)).setTextColor(txtTransactionDefault);
            ((TextView) rootView.findViewById(R.id.txtRedPacket)).setTextColor(txtRedPacketDefault);
        }
    }


}
