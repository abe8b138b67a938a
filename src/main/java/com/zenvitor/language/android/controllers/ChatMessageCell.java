/*
 * Renders chat cells for wallet transfer messages and for video messages. ChatMessageCell binds a
 * WalletMessage: it maps the entity's count to a coloured status line and shows a bottom text
 * panel. When the content is tapped, it checks the account flags through TransferPolicy before
 * passing the transfer model to the callback. VideoMessageCell binds a VideoMessage: it sizes the
 * preview to the message, loads the preview picture, shows progress as a percentage, swaps the
 * bubble background on failed states and pins layout params to measured sizes. In both cells,
 * canBind detaches the old entity before onBindEntity attaches the new one.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.AppInfo.DeviceInfo;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.TextSetter;
import com.zenvitor.language.android.chatitem.WalletMessage;
import com.zenvitor.language.android.chatitem.transfer.TransferModel;
import com.zenvitor.language.android.chatitem.transfer.TransferPolicy;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.profile.FlagSet;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.ui.custom.ChatCellState;
import com.zenvitor.language.android.ui.dialogs.WalletDialogFactory;
import com.zenvitor.language.android.wallet.transfer.TransferBlockReason;
import android.app.Activity;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.chatitem.FileImageLoader;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.chatitem.SizeListener;
import com.zenvitor.language.android.chatitem.VideoMessage;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.Size;
import java.text.NumberFormat;

/**
 * Subclasses supply isIncoming and getDefaultStatus. bindViews must run before bindListeners or
 * onBindEntity, because both use the fields it fills.
 */
public abstract class ChatMessageCell extends ChatCellBase<WalletMessage> implements View.OnClickListener, TextSetter {
	private ImageView avatarView;
	private TextView statusText;
	private View bottomPanel;
	private TextView bottomText;
	private TextView infoText;
	private View contentPanel;
	private View walletInfoView;
	private ChatCellState cellState;

	ChatMessageCell(Context context, ChatCellLayout direction,
					HudRootView hudContainer, EventListener callback,
					KeyboardListener keyboardListener, ChatBaseHost chatHost) {
		super(context, direction, hudContainer, callback, keyboardListener, chatHost);
	}

	void bindViews() {
		View root = getView();
		avatarView = (ImageView) root.findViewById(R.id.imgAvatar);
		bottomText = (TextView) root.findViewById(R.id.txtMessageBottom);
		bottomPanel = root.findViewById(R.id.pnlBottom);
		contentPanel = root.findViewById(R.id.pnlMessageContent);
		statusText = (TextView) root.findViewById(R.id.txtMessageStatus);
		walletInfoView = root.findViewById(R.id.imgWalletInfo);
		infoText = (TextView) root.findViewById(R.id.txtMessageInfo);
		cellState = (ChatCellState) root.findViewById(R.id.chatCellState);
		// Only the TEXT_LEFT layout counts as incoming for the state view.
		cellState.setIncoming(direction == ChatCellLayout.TEXT_LEFT);
	}

	void bindListeners() {
		avatarView.setOnClickListener(this);
		contentPanel.setOnClickListener(this);
	}

	@Override
	protected void onBindEntity(WalletMessage entity) {
		entity.bindView(this);
		cellState.setState(entity);
		updateStatus();

		bindText(entity);
	}

	@Override
    public boolean canBind(WalletMessage oldEntity, WalletMessage newEntity) {
		// The base result is ignored and true is always returned. The old entity, if any, is
		// detached through unbindView before the new one is bound.
		super.canBind(oldEntity, newEntity);
		if (oldEntity != null)
			oldEntity.unbindView(this);
		return true;
	}
	
	void bindText(WalletMessage entity) {
		// The bottom panel text comes from getAvatarUrl. When StringUtils.isEmpty reports it
		// empty, the panel is hidden with GONE and the bottom text is left as it was.
		String text = entity.getAvatarUrl();
		boolean hasText = !StringUtils.isEmpty(text);
		infoText.setText(entity.getDebugLabel());
		bottomPanel.setVisibility(hasText ? View.VISIBLE : View.GONE);
		if (hasText)
			bottomText.setText(text);
	}

	private void setStatus(String text, boolean success) {
		statusText.setTextColor(AppUtils.getColorById(success ? R.color.slimy_green : R.color.lrp_red1));
		statusText.setText(text);
	}

	private void updateStatus(){
		String status = "";
		boolean success = false;
		boolean showInfo = false;
		// Only count 1 is drawn as success (green). Count 6 shows the subclass default while the
		// entity is pending and the sent text afterwards. Count 10 is the only case that shows the
		// info icon. Any other count, such as 3, 5, or a value above 10, leaves an empty status in
		// red.
		switch (getEntity().getCount()) {
			case 0:
				status = AppUtils.getStringById(R.string.reserved);
				break;
			case 1:
				status = AppUtils.getStringById(R.string.accepted);
				success = true;
				break;
			case 2:
				status = AppUtils.getStringById(R.string.error);
				break;
			case 4:
				status = AppUtils.getStringById(R.string.canceled);
				break;
			case 6:
				status = getEntity().isPending() ? getDefaultStatus() : AppUtils.getStringById(R.string.sent);
				break;
			case 8:
				status = AppUtils.getStringById(R.string.refund);
				break;
			case 10:
				status = AppUtils.getStringById(R.string.expired);
				showInfo = true;
				break;
		}
		// INVISIBLE rather than GONE keeps the icon's space, so the row does not shift between
		// states.
		walletInfoView.setVisibility(showInfo ? View.VISIBLE : View.INVISIBLE);
		setStatus(status, success);
	}

	private void guardAndDispatch(TransferModel model) {
		// Receive availability is checked first, and restrictions are checked only if it allows.
		// The first non-ALLOW reason wins: for example, if availability allows but restrictions
		// block, the error view shows the restriction reason and nothing is dispatched.
		FlagSet flags = getChatService().getSelection().getAccount().getProfile().getFlags();
		TransferBlockReason reason = TransferPolicy.checkReceiveAvailability(flags);
		if (reason == TransferBlockReason.ALLOW)
			reason = TransferPolicy.checkRestrictions(flags);
		if (reason != TransferBlockReason.ALLOW) {
			// The error view's retry only asks the host to refresh; it does not dispatch the model
			// again.
			notifyView(new WalletDialogFactory().createTransferErrorView(getContext(), reason, this::onRetry));
		} else {
			dispatchAction(model);
		}
	}

	private void onRetry(View view) {
		notifyRefresh();
	}

	private void dispatchAction(TransferModel model) {
		// The model is sent with event code 107. With no callback, the tap does nothing.
		if (callback != null)
			callback.onEvent(this, 107, model);
	}

	abstract boolean isIncoming();
	abstract String getDefaultStatus();

	@Override
	public ImageView getAvatarView(){
		return avatarView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.pnlMessageContent:
				guardAndDispatch(getEntity().createViewModel());
				break;
			case R.id.imgAvatar:
				notifyToggle(isIncoming());
				break;
		}
	}

	@Override
	protected int getGravity(ChatCellLayout direction) {
		// The direction argument is not consulted; incoming cells align to END and outgoing cells
		// to START.
		return isIncoming() ? Gravity.END : Gravity.START;
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout direction, int indent) {
		// Only tablet screen types get the extra i10_indent. It goes into the first value of the
		// pair for incoming cells and into the second for outgoing cells, and the other side keeps
		// indent. Other screens get indent on both sides.
		if (DeviceInfo.instance.getScreenType() == AppInfo.ScreenType.TABLET || DeviceInfo.instance.getScreenType() == AppInfo.ScreenType.TABLET_HD) {
			if (isIncoming())
				return new Pair<>((int) getContext().getResources().getDimension(R.dimen.i10_indent), indent);
			else
				return new Pair<>(indent, (int) getContext().getResources().getDimension(R.dimen.i10_indent));
		} else {
			return new Pair<>(indent, indent);
		}
	}

	@Override
	public void onLinkClick(String link) { }

	@Override
	public void onTextChanged(CharSequence text) { }

}

/**
 * Video cell for the VIDEO_LEFT and VIDEO_RIGHT layouts. The status view and disabled-photo fields
 * are found only for VIDEO_LEFT and stay null for other layouts.
 */
class VideoMessageCell extends BaseChatCell<VideoMessage, SizeListener>
	implements View.OnClickListener, View.OnLayoutChangeListener, EventListener, SizeListener, VideoMessage.ProgressListener 
{
	private ImageView avatarView, imageView;
	private View imagePanel, playIcon;
	private View messageInfo, messageContainer, messageContent, messageImage;
	private TextView messageInfoText, progressText;
	private LinearLayout disabledPhotoLayout;
    private ChatCellState cellState;
	private ControlTextView disabledPhotoText;
	private MessageStatusView statusView;
	/**
	 * Records whether the red bubble is currently set, so setState replaces the drawable only on a
	 * change.
	 */
	private boolean bubbleRed;
	private NumberFormat percentFormat;
	/**
	 * 40dp in pixels, e.g. 80px at density 2.0. It is taken off the image height in the hint-fit
	 * test.
	 */
	private final int dimensionOffset;
	
	/**
	 * Non-null while the accept-pictures dialog is open, which stops a second dialog from opening.
	 */
	private DialogHolder dialog;
	private FileImageLoader imageLoader;
	
	private ViewStub stubSecret;
	private View secretView;

    VideoMessageCell(Context context, ChatEnums.ChatCellLayout kind, HudRootView hudRoot, EventListener callback, KeyboardListener keyboardListener, ChatBaseHost chatHost) {
        super(context, kind, hudRoot, callback, keyboardListener, chatHost);
		
		// bindViews must run first, because bindListeners uses the views it looks up.
		bindViews();
		bindListeners();
		imageLoader = new FileImageLoader();
		dimensionOffset = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, context.getResources().getDisplayMetrics());
	}

	private void bindListeners() {
        cellState.setIncoming(direction == ChatEnums.ChatCellLayout.VIDEO_LEFT);
		messageInfoText.addOnLayoutChangeListener(this);
		messageContainer.addOnLayoutChangeListener(this);
		messageContent.addOnLayoutChangeListener(this);
		messageImage.addOnLayoutChangeListener(this);
		messageInfo.addOnLayoutChangeListener(this);
		
		avatarView.setOnClickListener(this);
		if (disabledPhotoLayout != null)
			disabledPhotoLayout.setOnClickListener(this);
	}
	@Override
	protected int getGravity(ChatEnums.ChatCellLayout layout) {
		return layout == ChatEnums.ChatCellLayout.VIDEO_RIGHT ? Gravity.END : Gravity.START;
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatEnums.ChatCellLayout layout, int defaultPadding) {
		// Non-tablet screens get defaultPadding on both sides. On tablets, VIDEO_RIGHT puts
		// i10_indent into the first value and other layouts put it into the second.
		if (AppInfo.DeviceInfo.getScreenType() != AppInfo.ScreenType.TABLET && AppInfo.DeviceInfo.getScreenType() != AppInfo.ScreenType.TABLET_HD)
			return new Pair<>(defaultPadding, defaultPadding);

		if (layout == ChatEnums.ChatCellLayout.VIDEO_RIGHT)
			return new  Pair<>((int)getContext().getResources().getDimension(R.dimen.i10_indent), defaultPadding);
		else
			return new Pair<>(defaultPadding, (int)getContext().getResources().getDimension(R.dimen.i10_indent));
	}

	private void bindViews() {
		View view = getView();
		initDecor(view, direction == ChatEnums.ChatCellLayout.VIDEO_RIGHT);
		if (direction == ChatEnums.ChatCellLayout.VIDEO_LEFT) {
			statusView = new MessageStatusView(view.findViewById(R.id.pnlMessageActions));
			disabledPhotoLayout = view.findViewById(R.id.disabledPhotoLayout);
			disabledPhotoText = view.findViewById(R.id.disabledPhotoTxt);
		}
		stubSecret = view.findViewById(R.id.viewStubSecret);
		messageContainer = view.findViewById(R.id.pnlMessageContainer);
		avatarView = view.findViewById(R.id.imgAvatar);
		imagePanel = view.findViewById(R.id.pnlImg);
		playIcon = view.findViewById(R.id.imgPlay);
		imageView = view.findViewById(R.id.img);
		messageInfoText = view.findViewById(R.id.txtMessageInfo);
		messageContent = view.findViewById(R.id.pnlMessageContent);
		messageImage = view.findViewById(R.id.pnlMessageImage);
		messageInfo = view.findViewById(R.id.pnlMessageInfo);
        cellState = view.findViewById(R.id.chatCellState);
		cellState = view.findViewById(R.id.chatCellState);

		View txtProgress = view.findViewById(R.id.txtProgress);
		// Layouts without a progress text leave progressText null, which turns onProgress into a
		// no-op.
		if (txtProgress != null) {
			progressText = (TextView) txtProgress;
		}
	}

	@Override
	public boolean canBind(VideoMessage oldEntity, VideoMessage newEntity) {
		super.canBind(oldEntity, newEntity);
		if (oldEntity != null) {
			// Clears the old entity's progress listener so its progress no longer reaches this
			// reused cell.
			oldEntity.setProgressListener(null);
			oldEntity.unbindView(this);
		}
		return true;
	}
	
	@Override
	protected void onBindEntity(VideoMessage entity) {
		super.onBindEntity(entity);
		
		// Paired with setProgressListener(null) in canBind.
		entity.setProgressListener(this);

		// The long-click listener returns false, so it does not consume the event. The click
		// listener is cleared here and set again below only in the states that allow it.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		imageView.setOnClickListener(null);
		entity.bindView(this);
		// Shows the entity's current progress right away instead of waiting for the next callback.
		onProgress(entity.getOffset(), entity.getLength());
		Size scImage = entity.getSize();
		ViewGroup.LayoutParams layoutImage = imagePanel.getLayoutParams();
		layoutImage.width = scImage.getWidth();
		layoutImage.height = scImage.getHeight();
		imagePanel.requestLayout();
		// Uses the info panel's current width; onLayoutChange repeats this once the info text is
		// laid out.
		messageImage.setMinimumWidth(messageInfo.getWidth());
		messageInfoText.setText(entity.getDebugLabel());
		
		if (disabledPhotoLayout != null) {
			RelativeLayout.LayoutParams layoutDisablePhoto = (RelativeLayout.LayoutParams) disabledPhotoLayout.getLayoutParams();
			layoutDisablePhoto.width = scImage.getWidth();
			layoutDisablePhoto.height = scImage.getHeight();
			disabledPhotoLayout.setLayoutParams(layoutDisablePhoto);
			final int measuredWidth = View.MeasureSpec.makeMeasureSpec(scImage.getWidth(), View.MeasureSpec.AT_MOST);  
		    final int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		    disabledPhotoText.measure(measuredWidth, measuredHeight);
			int disabledPhotoTextSquare = disabledPhotoText.getMeasuredWidth() * disabledPhotoText.getMeasuredHeight();
			// Example: a 300x200 image with an 80px offset gives 300*120 = 36000. Hint text
			// measuring 200x50 = 10000, doubled to 20000, is shown; at 200x100 the doubled 40000
			// exceeds 36000, so it is hidden.
			int disabledPhotoSquare = scImage.getWidth() * (scImage.getHeight() - dimensionOffset);
			// the hint text is shown only when the image area leaves enough room for it
		    int visibility = disabledPhotoSquare >= disabledPhotoTextSquare * 2 ? View.VISIBLE : View.GONE;
		    disabledPhotoText.setVisibility(visibility);
		}
		
		SendState state = entity.getSendState();
		setEmotion(entity.getAudioDuration());
		setState(state);
        cellState.setState(entity);
		// When downloaded, the preview loads only for streaming messages, and the play icon and
		// click appear only in the NORMAL state. When not downloaded, the preview loads in the
		// NONE, NORMAL, REPEAT and BROKEN states, and the play icon and click are enabled in every
		// state.
		if (entity.isDownloaded()) {
			if (entity.isStreaming()) {
				loadPreview(entity);
			} else {
				imageView.setImageDrawable(null);
			}
			if (state == SendState.NORMAL) {
				imageView.setOnClickListener(this);
				playIcon.setVisibility(View.VISIBLE);
			} else {
				playIcon.setVisibility(View.GONE);
			}
		} else {
			if (state == SendState.NONE || state == SendState.NORMAL || state == SendState.REPEAT || (!entity.isDownloaded() && state == SendState.BROKEN)) {
				loadPreview(entity);
			} else {
				imageView.setImageDrawable(null);
			}
			playIcon.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(this);
		}
		if (statusView != null)
			statusView.setState(state);
		
		// Each view that onLayoutChange watches is passed to resetLayoutSize after binding, from
		// the info text out to the container.
		resetLayoutSize(messageInfoText);
		resetLayoutSize(messageInfo);
		resetLayoutSize(messageImage);
		resetLayoutSize(messageContent);
		resetLayoutSize(messageContainer);
	}
	
	private void loadPreview(VideoMessage msg) {
		// The loader is created once per cell and reused for every bind; setView is called before
		// each loadFile.
		imageLoader.setView(imageView);
		imageLoader.loadFile(null, msg.getUrl(), msg.getSize());		
	}
	
	@Override
	protected void setState(SendState state) {
		super.setState(state);
		// The background changes only while the cell is not expanded. BROKEN and REPEAT select the
		// red bubble for the cell's side. Any other state restores green (outgoing) or blue-left
		// (incoming), but only if red was set, so a cell never shown red keeps its layout
		// background.
		if (!isExpanded()) {
			if (state == SendState.BROKEN || state == SendState.REPEAT) {
				if (!bubbleRed) {
					if (outgoing) {
						messageImage.setBackgroundResource(R.drawable.bubble_red_right);
					} else {
						messageImage.setBackgroundResource(R.drawable.bubble_red_left);
					}
					bubbleRed = true;
				}
			} else {
				if (bubbleRed) {
					if (outgoing) {
						messageImage.setBackgroundResource(R.drawable.bubble_green);
					} else {
						messageImage.setBackgroundResource(R.drawable.bubble_blue_left);
					}
					bubbleRed = false;
				}
			}
		}
	}

	@Override
	public void onEvent(Object sender, int eventCode, Object data) {
	}

	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
		if (imageView.getId() == viewId) {
			if (getHudListener() != null)
				getHudListener().onHide();
			notifyDataChange(getEntity());
			resetDecor();
		} else if (viewId == avatarView.getId()) {
			// Passes true only for the right-hand layout.
			notifyToggle(direction == ChatEnums.ChatCellLayout.VIDEO_RIGHT);
		} else if (viewId == disabledPhotoLayout.getId()) {
			// No dialog opens when pictures are already accepted or when one is already showing.
			if (ProgramAccess.getProgramController().isPicturesAccepted(true) || dialog != null)
				return;
			DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					disabledPhotoLayout.setVisibility(View.GONE);
					// After the user accepts, the overlay is hidden first and then event 101 is
					// sent.
					if (callback != null)
						callback.onEvent(VideoMessageCell.this, 101, null);
				}
			};
			// The view's context is cast to Activity, so this path needs the cell to be hosted in
			// an Activity.
			dialog = DialogHelper.showAlert((Activity) view.getContext(), 
				ProgramAccess.getStringById(R.string.accept_pictures_dialog_header), 
				ProgramAccess.getStringById(R.string.accept_pictures_dialog_message), 
				ProgramAccess.getStringById(R.string.ok), acceptListener,
				null, null, ProgramAccess.getStringById(R.string.cancel), null);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Clearing the field on dismiss lets a later tap open the dialog again.
					VideoMessageCell.this.dialog = null;
				}
			});
			dialog.show();
		}
	}
	
	@Override
	public void onProgress(int offset, int length) {
		if (progressText == null)
			return;
		
		Size coordinates = getEntity().getSize();
		progressText.setMinimumWidth(coordinates.getWidth());
		progressText.setMinimumHeight(coordinates.getHeight());
		
		// With no offset or length, the text is hidden unless the message is still in
		// SEND_PROGRESS, in which case its current state is kept.
		if (offset <= 0 || length <= 0) {
			if (getEntity().getDeliveryState() != ChatEnums.MessageStatus.SEND_PROGRESS)
				progressText.setVisibility(View.GONE);
			return;
		}
		// Example: offset 450 of 1000 gives 0.45, shown as a percentage such as 45%. Offset 995 of
		// 1000 gives 0.995, which is above 0.99, so the text is hidden.
		double percent = ((double)offset) / length;
		if (percent > 0.99) {
			progressText.setVisibility(View.GONE);
		} else {
			progressText.setVisibility(View.VISIBLE);
			NumberFormat format = getPercentFormat();
			progressText.setText(format.format(percent));
		}
	}
	
	private NumberFormat getPercentFormat() {
		// Created on first use with the default locale and then kept for the life of the cell.
		if (percentFormat == null)
			percentFormat = NumberFormat.getPercentInstance();
		return percentFormat;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// A change in the info text can change the info panel's width, so the bubble's minimum
		// width is refreshed and the enclosing views are reset.
		if (v.getId() == messageInfoText.getId()) {
			messageImage.setMinimumWidth(messageInfo.getWidth());
			resetLayoutSize(messageImage);
			resetLayoutSize(messageContent);
			resetLayoutSize(messageContainer);
		}
		
		ViewGroup.LayoutParams params = v.getLayoutParams();
		// Pins the layout params to the laid-out size. requestLayout runs only when they differ,
		// so the following pass, with equal sizes, stops here.
		if (params.width != v.getWidth() || params.height != v.getHeight()) {
			params.width = v.getWidth();
			params.height = v.getHeight();
			v.requestLayout();
		}
	}
	
	@Override
	public void setDisabledPhotoVisibility(int visibility) {
		if (disabledPhotoLayout != null) {
			disabledPhotoLayout.setVisibility(visibility);
		}	
	}

	@Override
	public boolean isIncoming() {
        return cellState.getIncoming();
	}

	@Override
	protected void onVisibilityChanged(boolean value) {
		if (value) {
			// A ViewStub can be inflated only once, so the inflated view is kept and reused.
			// Hiding acts only once the view exists.
			if (secretView == null)
				secretView = stubSecret.inflate();
			messageImage.setVisibility(View.GONE);
			secretView.setVisibility(View.VISIBLE);
		} else {
			if (secretView != null) {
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
