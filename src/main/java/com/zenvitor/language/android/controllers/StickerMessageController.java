/*
 * Renders one sticker message on the left or the right, following the same layout and padding
 * rules as the picture cell but with no progress, placeholder or layout syncing. The constructor
 * finds the views and then sets the incoming flag and the avatar click. Each bind unbinds the
 * previous item, loads the sticker by its code into the image view, binds the new item to this
 * cell, and applies the send state and the cell state. A visibility change swaps the sticker panel
 * for a secret view that is inflated on demand.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo.DeviceInfo;
import com.zenvitor.android.common.help_classes.AppInfo.ScreenType;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatBase;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.chatitem.StickerItem;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.ui.custom.ChatCellState;

import vc908.stickerfactory.StickersManager;

public class StickerMessageController extends BaseChatCell<StickerItem, ChatBase>
		implements View.OnClickListener, EventListener, ChatBase {

	/**
	 * `findViews` must run before `bindListeners`, because `bindListeners` uses `cellState` and
	 * `avatarView`.
	 */
	public StickerMessageController(Context context, ChatCellLayout direction, HudRootView hudLayout, EventListener onEvent, KeyboardListener onKeyboardListener, ChatBaseHost host) {
		super(context, direction, hudLayout, onEvent, onKeyboardListener, host);
		findViews();
		bindListeners();
	}

	private View messageContainer;
	private ImageView avatarView;
	private ImageView imageView;
	private TextView messageInfoText;
	private View messageContent;
	private View messageImage;
	private View messageInfo;
	private ViewStub stubSecret;
	private View secretView;
	private ChatCellState cellState;

	private void bindListeners() {
		// The cell counts as incoming only for the `STICKER_LEFT` layout.
		cellState.setIncoming(direction == ChatCellLayout.STICKER_LEFT);
		avatarView.setOnClickListener(this);
	}

	@Override
	protected int getGravity(ChatCellLayout direction) {
		return direction == ChatCellLayout.STICKER_RIGHT ? Gravity.END : Gravity.START;
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout direction, int padding) {
		// On tablet screen types, `i10_indent` replaces the first value of the pair for
		// `STICKER_RIGHT` and the second value otherwise. Phones get `padding` on both sides.
		if (DeviceInfo.getScreenType() == ScreenType.TABLET || DeviceInfo.getScreenType() == ScreenType.TABLET_HD){
			if(direction == ChatCellLayout.STICKER_RIGHT)
				return new Pair<>((int)getContext().getResources().getDimension(R.dimen.i10_indent), padding);
			else
				return new Pair<>(padding, (int)getContext().getResources().getDimension(R.dimen.i10_indent));
		}else{
			return new Pair<>(padding, padding);
		}
	}

	private void findViews() {
		View view = getView();
		// The flag passed to `initDecor` is true only for right-hand cells.
		initDecor(view, direction == ChatCellLayout.STICKER_RIGHT);
		stubSecret = (ViewStub) view.findViewById(R.id.viewStubSecret);
		messageContainer = view.findViewById(R.id.pnlMessageContainer);
		avatarView = (ImageView) view.findViewById(R.id.imgAvatar);
		imageView = (ImageView) view.findViewById(R.id.img);
		messageInfoText = (TextView) view.findViewById(R.id.txtMessageInfo);
		messageContent = view.findViewById(R.id.pnlMessageContent);
		messageImage = view.findViewById(R.id.pnlMessageImage);
		messageInfo = view.findViewById(R.id.pnlMessageInfo);
		cellState = (ChatCellState) view.findViewById(R.id.chatCellState);
	}

	@Override
	public boolean canBind(StickerItem oldEntity, StickerItem newEntity) {
		// The base result is ignored, so this method always returns true. Unlike the picture cell,
		// no listener is cleared here; the old entity is only unbound.
		super.canBind(oldEntity, newEntity);
		if (oldEntity != null)
			oldEntity.unbindView(this);
		return true;
	}

	@Override
	protected void onBindEntity(StickerItem item) {
		super.onBindEntity(item);
		// The sticker is looked up by the item's code with the application context and drawn into
		// `imageView` before the item is bound to this cell.
		StickersManager.with(ProgramAccess.getAppContext())
				.loadSticker(item.getStickerCode())
				.into(imageView);
		item.bindView(this);

		messageInfoText.setText(item.getDebugLabel());

		// `setState` runs before `cellState.setState`, the same order as in the picture cell.
		SendState state = item.getSendState();
		setEmotion(item.getAudioDuration());
		setState(state);

		cellState.setState(item);
	}

	@Override
	public void onClick(View view) {
		// Only the avatar is registered with this listener here, and a tap toggles with the cell's
		// side. Any other id is ignored.
		int id = view.getId();
		if (avatarView.getId() == id){
			notifyToggle(direction == ChatCellLayout.STICKER_RIGHT);
		}
	}

	@Override
	public void onEvent(Object source, int event, Object data) {

	}

	@Override
	protected void onVisibilityChanged(boolean visible) {
		// The secret view is inflated once. Hiding it restores the sticker panel only if the
		// secret view was ever inflated.
		if (visible){
			if (secretView == null)
				secretView = stubSecret.inflate();
			messageImage.setVisibility(View.GONE);
			secretView.setVisibility(View.VISIBLE);
		}else{
			if (secretView != null){
				secretView.setVisibility(View.GONE);
				messageImage.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public ImageView getAvatarView() {
		return avatarView;
	}

}
