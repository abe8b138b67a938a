/*
 * Renders one picture message in the chat list, laid out on the left or the right according to
 * `direction`. The constructor looks up the views, then attaches the listeners. On each bind,
 * `canBind` detaches the previous item, and `onBindEntity` does the rest: it registers this cell
 * as the new item's listener and view, sizes the image and the placeholder to the item's display
 * size, and picks the bubble background from the send state. It then either loads the file or
 * clears the image. Progress callbacks draw a percentage over the image, and layout-change
 * callbacks keep each watched panel's layout params equal to its real size.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo.DeviceInfo;
import com.zenvitor.android.common.help_classes.AppInfo.ScreenType;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatBase;
import com.zenvitor.language.android.chatitem.FileImageLoader;
import com.zenvitor.language.android.chatitem.PictureMessageItem;
import com.zenvitor.language.android.chatitem.PictureMessageItem.ImageStateListener;
import com.zenvitor.language.android.chatitem.ProgressListener;
import com.zenvitor.language.android.chatitem.SendState;
import com.zenvitor.language.android.chatitem.ServerItem;
import com.zenvitor.language.android.entities.ChatEnums.ChatCellLayout;
import com.zenvitor.language.android.entities.ChatEnums.MessageStatus;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.Size;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.ui.custom.ChatCellState;

import java.text.NumberFormat;

class PictureMessageController extends BaseChatCell<PictureMessageItem, ProgressListener> implements 
		View.OnClickListener, View.OnLayoutChangeListener, EventListener, ChatBase, ProgressListener, ImageStateListener{

	/**
	 * Holds 40dp converted to pixels for the current screen, for example 80 px at density 2.0.
	 * `onBindEntity` subtracts it from the placeholder height before comparing the remaining area
	 * with the hint text.
	 */
	private final int dimensionOffset;
	/**
	 * `findViews` must run before `setupListeners`, because `setupListeners` dereferences
	 * `cellState`, `avatarView` and the panels that `findViews` assigns.
	 */
	PictureMessageController(Context context, ChatCellLayout direction, HudRootView hudLayout, EventListener onEvent, KeyboardListener onKeyboardListener, ChatBaseHost host) {
		super(context, direction, hudLayout, onEvent, onKeyboardListener, host);
		findViews();
		setupListeners();
		dimensionOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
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
	private FileImageLoader imageLoader;
	private MessageStatusView actionsView;
	private ChatCellState cellState;
	private TextView progressText;
	private LinearLayout disabledPhotoLayout;
	private ControlTextView disabledPhotoText;
	private NumberFormat percentFormat;

	private void setupListeners() {
		// The cell counts as incoming only for the `PICTURE_LEFT` layout.
		cellState.setIncoming(direction == ChatCellLayout.PICTURE_LEFT);
		messageInfoText.addOnLayoutChangeListener(this);
		messageContainer.addOnLayoutChangeListener(this);
		messageContent.addOnLayoutChangeListener(this);
		messageImage.addOnLayoutChangeListener(this);
		messageInfo.addOnLayoutChangeListener(this);
		avatarView.setOnClickListener(this);
		// `findViews` looks this layout up only for `PICTURE_LEFT`, so it is null for right-hand
		// cells and gets no click listener.
		if (disabledPhotoLayout != null)
			disabledPhotoLayout.setOnClickListener(this);
	}

	@Override
	protected int getGravity(ChatCellLayout direction) {
		return direction == ChatCellLayout.PICTURE_RIGHT ? Gravity.END : Gravity.START;
	}

	@Override
	protected Pair<Integer, Integer> getPadding(ChatCellLayout direction, int padding) {
		// On tablet screen types, one side gets the `i10_indent` dimension instead of `padding`.
		// That is the first value of the pair for `PICTURE_RIGHT` and the second for every other
		// direction. Phones get `padding` on both sides.
		if (DeviceInfo.getScreenType() == ScreenType.TABLET || DeviceInfo.getScreenType() == ScreenType.TABLET_HD){
			if(direction == ChatCellLayout.PICTURE_RIGHT)
				return new Pair<>((int)getContext().getResources().getDimension(R.dimen.i10_indent), padding);
			else
				return new Pair<>(padding, (int)getContext().getResources().getDimension(R.dimen.i10_indent));
		}else{
			return new Pair<>(padding, padding);
		}
	}

	private void findViews(){
		View view = getView();
		initDecor(view, direction == ChatCellLayout.PICTURE_RIGHT);
		// The actions panel and the disabled-photo views are looked up only in the left layout.
		// For right-hand cells they stay null, and later code checks for null before using them.
		if (direction == ChatCellLayout.PICTURE_LEFT){
			actionsView = new MessageStatusView(view.findViewById(R.id.pnlMessageActions));
			this.disabledPhotoLayout = (LinearLayout) view.findViewById(R.id.disabledPhotoLayout);
			this.disabledPhotoText = (ControlTextView) view.findViewById(R.id.disabledPhotoTxt);
		}
		stubSecret = (ViewStub) view.findViewById(R.id.viewStubSecret);
		messageContainer = view.findViewById(R.id.pnlMessageContainer);
		avatarView = (ImageView) view.findViewById(R.id.imgAvatar);
		imageView = (ImageView) view.findViewById(R.id.img);
		messageInfoText = (TextView) view.findViewById(R.id.txtMessageInfo);
		messageContent = view.findViewById(R.id.pnlMessageContent);
		messageImage = view.findViewById(R.id.pnlMessageImage);
		messageInfo = view.findViewById(R.id.pnlMessageInfo);
		cellState = (ChatCellState) view.findViewById(R.id.chatCellState);
		// The progress text is optional in the layout. When it is absent, `progressText` stays
		// null and `onProgress` does nothing.
		View txtProgress = view.findViewById(R.id.txtProgress);
		if (txtProgress != null)
			progressText = (TextView) txtProgress;
	}

	@Override
	public boolean canBind(PictureMessageItem oldItem, PictureMessageItem newItem) {
		// The base result is ignored, so this method always returns true. The old item loses its
		// listener and is unbound, so it no longer drives this recycled cell.
		super.canBind(oldItem, newItem);
		if (oldItem != null) {
			oldItem.setListener(null);
			oldItem.unbindView(this);
		}
		return true;
	}

	@Override
	protected void onBindEntity(PictureMessageItem item) {
		super.onBindEntity(item);
		// The listener is set before `bindView`. `onProgress` is then called with the item's
		// current counts, so the overlay is right from the first frame.
		item.setListener(this);
		// Returning false leaves long presses unconsumed, so they still reach other handlers.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return false;
			}
		});
		imageView.setOnClickListener(this);
		item.bindView(this);
		// The downloaded count arrives as `size` and the total as `progress`, so `onProgress`
		// divides downloaded by total.
		onProgress(item.getDownloaded(), item.getTotal());
		Size maxImageSize = item.getDisplaySize();
		ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
		imageParams.width = maxImageSize.getWidth();
		imageParams.height = maxImageSize.getHeight();
		imageView.requestLayout();

		// The info panel may still have width 0 before its first layout. `onLayoutChange` repeats
		// this once the info text has been laid out.
		messageImage.setMinimumWidth(messageInfo.getWidth());
		messageInfoText.setText(item.getDebugLabel());
		if (disabledPhotoLayout != null)
		{
			RelativeLayout.LayoutParams disabledLayoutParams = (RelativeLayout.LayoutParams) disabledPhotoLayout.getLayoutParams();
			disabledLayoutParams.width = maxImageSize.getWidth();
			disabledLayoutParams.height = maxImageSize.getHeight();
			disabledPhotoLayout.setLayoutParams(disabledLayoutParams);
			// The hint text is measured at most as wide as the placeholder, with unlimited height,
			// to get its wrapped size for the area test. Example: a 400x300 placeholder at 80 px
			// offset leaves 400*220 = 88000. A 300x60 text doubled is 36000, so the text stays
			// visible. A 200x150 placeholder leaves only 14000, so the text is hidden.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(maxImageSize.getWidth(), View.MeasureSpec.AT_MOST);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			disabledPhotoText.measure(widthSpec, heightSpec);
			// hide the hint text when the placeholder is too small for it
			if (maxImageSize.getWidth()*(maxImageSize.getHeight() - dimensionOffset) < disabledPhotoText.getMeasuredWidth()*disabledPhotoText.getMeasuredHeight() * 2)
				disabledPhotoText.setVisibility(View.GONE);
			else
				disabledPhotoText.setVisibility(View.VISIBLE);
		}
		// `setState` runs before `cellState` and `actionsView` are updated, so the bubble colour
		// is settled first.
		SendState state = item.getSendState();
		setEmotion(item.getAudioDuration());
		setState(state);

		cellState.setState(item);

		// Loads the picture only for NONE, NORMAL and REPEAT, or for BROKEN when the item is not
		// incoming. Every other state clears the image.
		if (state != SendState.NONE && state != SendState.NORMAL && state != SendState.REPEAT && (item.isIncoming() || state != SendState.BROKEN)){
			imageView.setImageDrawable(null);
		} else {
			// The loader is created once per cell and reused. `setView` points it at `imageView`
			// again on every bind.
			if (imageLoader == null)
				imageLoader = new FileImageLoader();
			imageLoader.setView(imageView);
            imageLoader.loadFile(item.getFile(), item.getThumbPath(), item.getSize());
		}
		if (actionsView != null)
			actionsView.setState(state);
		resetLayoutSize(messageInfoText);
		resetLayoutSize(messageInfo);
		resetLayoutSize(messageImage);
		resetLayoutSize(messageContent);
		resetLayoutSize(messageContainer);
	}

	/**
	 * Records whether a red bubble is currently applied, so the background resource is swapped
	 * only when the state crosses between failed (`BROKEN`, `REPEAT`) and any other state.
	 */
	private boolean bubbleRed;
	@Override
	protected void setState(SendState state)
	{
		super.setState(state);
		// Expanded cells keep their background, and `bubbleRed` is left unchanged for them.
		if (!isExpanded())
		{
			if (state == SendState.BROKEN || state == SendState.REPEAT)
			{
				if (!bubbleRed)
				{
					// Failed outgoing cells get the right red bubble and failed incoming cells the
					// left one. On recovery, outgoing cells get green and incoming cells get left
					// blue.
					if (outgoing)
						messageImage.setBackgroundResource(R.drawable.bubble_red_right);
					else
						messageImage.setBackgroundResource(R.drawable.bubble_red_left);
					bubbleRed = true;
				}
			}
			else
			{
				if (bubbleRed)
				{
					if (outgoing)
						messageImage.setBackgroundResource(R.drawable.bubble_green);
					else
						messageImage.setBackgroundResource(R.drawable.bubble_blue_left);
					bubbleRed = false;
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The handler dispatches on view id. An image tap hides the HUD, reports the entity's
		// state change and resets the decor. An avatar tap toggles with the cell's side. A
		// placeholder tap asks for confirmation.
		int id = view.getId();
		if (imageView.getId() == id){
			if (getHudListener() != null)
				getHudListener().onHide();
			notifyStateChange((ServerItem) getEntity());
			resetDecor();
		} else if (avatarView.getId() == id){
			notifyToggle(direction == ChatCellLayout.PICTURE_RIGHT);
		} else if (id == disabledPhotoLayout.getId())
		{
            // No dialog is opened while the program controller reports blocked, or while one is
            // already showing.
            if (ProgramAccess.getProgramController().isBlocked(true) || dialog != null)
                return;
			dialog = DialogHelper.showAlert((Activity) view.getContext(),
					ProgramAccess.getStringById(R.string.accept_pictures_dialog_header),
					ProgramAccess.getStringById(R.string.accept_pictures_dialog_message),
					ProgramAccess.getStringById(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// OK hides the placeholder and sends event 101 to `callback`, with
							// this cell as the source.
							disabledPhotoLayout.setVisibility(View.GONE);
							if (callback != null)
								callback.onEvent(PictureMessageController.this, 101, null);
						}
					},
					null,
					null,
					ProgramAccess.getStringById(R.string.cancel),
					null);
			// Clearing the field on dismiss, whether by OK or by Cancel, lets a later tap open a
			// new dialog.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					dialog = null;
				}
			});
			dialog.show();
		}
	}

	@Override
	public void onEvent(Object source, int event, Object data) {

	}

	@Override
	public ImageView getAvatarView() {
		return avatarView;
	}

	@Override
	public void onProgress(int size, int progress) {
		// The overlay gets the display size as its minimum size so that it covers the image.
		// Example: 450 of 1000 gives 0.45, shown as "45%" in the default locale. Ratios above 0.99
		// hide the overlay. If either count is zero, the overlay is hidden unless delivery is
		// `SEND_PROGRESS`, in which case it is left as it is.
		if (progressText != null) {
			Size maxImageSize = getEntity().getDisplaySize();
			progressText.setMinimumWidth(maxImageSize.getWidth());
			progressText.setMinimumHeight(maxImageSize.getHeight());
			if (size > 0 && progress > 0) {
				double percent = (double)size / progress;
				if (percent > 0.99) {
					progressText.setVisibility(View.GONE);
				} else {
					progressText.setVisibility(View.VISIBLE);
					progressText.setText(getPercentFormat().format(percent));
				}
			} else if (getEntity().getDeliveryState() != MessageStatus.SEND_PROGRESS) {
				progressText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The formatter is created on first use and kept per cell. `getPercentInstance` multiplies by
	 * 100 and appends the locale's percent sign.
	 */
	private NumberFormat getPercentFormat() {
		if (percentFormat == null) {
			percentFormat = NumberFormat.getPercentInstance();
		}
		return percentFormat;
	}

	@Override
	public void onLayoutChange(View changedView, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Once the info text has been laid out, the image panel's minimum width is taken from the
		// info panel again, and the enclosing panels are reset.
		if (changedView.getId() == messageInfoText.getId()){
			messageImage.setMinimumWidth(messageInfo.getWidth());
			resetLayoutSize(messageImage);
			resetLayoutSize(messageContent);
			resetLayoutSize(messageContainer);
		}
		// keep the layout params in sync with the measured size
		ViewGroup.LayoutParams params = changedView.getLayoutParams();
		// `requestLayout` is called only when the params differ from the actual size. After
		// pinning, the next callback finds them equal, which stops the cycle.
		if (params.width != changedView.getWidth() || params.height != changedView.getHeight()){
			params.width = changedView.getWidth();
			params.height = changedView.getHeight();
			changedView.requestLayout();
		}
	}

	@Override
	public void setDisabledPhotoVisibility(int visibility) {
		// This does nothing for right-hand cells, which have no placeholder.
		if (disabledPhotoLayout != null)
			disabledPhotoLayout.setVisibility(visibility);
	}

	@Override
	public boolean isIncoming() {
		return cellState.getIncoming();
	}

	@Override
	protected void onVisibilityChanged(boolean visible) {
		// The secret view is inflated from its stub on first use only. Showing it hides the image
		// panel. Hiding it restores the image panel, but only if the secret view was ever
		// inflated.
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

    /**
     * Holds the confirmation dialog while it is showing. It is non-null from `onClick` until that
     * dialog is dismissed.
     */
    private DialogHolder dialog;
}
