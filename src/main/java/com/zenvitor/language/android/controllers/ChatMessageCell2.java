/*
 * Shows an advertisement chat item as a left or right bubble with an optional header, note, link
 * buttons and an image that follows download updates through onDownloadStateChanged. On reuse,
 * canBind unlinks the cell from the previous entity, and onBindEntity links the new one, fills the
 * texts, rebuilds the buttons and sizes the image container. The container size comes from static
 * values measured from the first container that gets a non-zero width; later cells reuse them.
 * Tapping the image, header or note opens an AdvertisementPreview dialog, and the dialog field
 * allows only one at a time per cell.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.chat.message.ButtonGroups;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.AdvertisementCell;
import com.zenvitor.language.android.chatitem.CentralAction;
import com.zenvitor.language.android.chatitem.ChatBase;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.ui.custom.ChatCellState;

import java.util.List;

public class ChatMessageCell2 extends BaseChatCell<AdvertisementCell, CentralAction> implements View.OnClickListener, EventListener, ChatBase, CentralAction {
	private ImageView avatarView;
	private ImageView imageView;
	private TextView infoView;	
	private View contentPanel;	
	private View infoPanel;
	private View imagePanel;
	private View messageContainer;
	private ImageView advertisementView;
	private View imageContainer;
	private View imageProgress;
	private ChatCellState cellState;
	private TextView txtHeader;
	private TextView txtNote;
	private LinearLayout pnlButtons;
	// Image size is measured once and shared by all cells
	private static Integer cellWidth;	
	/**
	 * Image container height, set to 60% of the measured width in the same step as cellWidth.
	 */
	private static Integer cellMaxWidth;
	/**
	 * Non-null while this cell's preview dialog is showing; showDialog returns early while it is
	 * set.
	 */
	private DialogHolder dialog;
	
	/**
	 * One listener shared by every link button in every cell. It acts only when the view's tag is
	 * a ButtonGroups.Button2 and an activity is available.
	 */
	private static final View.OnClickListener mClickAction = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Looked up on every click, because this static listener holds no reference to any
			// cell.
			Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			if (activity == null)
				return;				
			Object tag = v.getTag();
			if (tag instanceof ButtonGroups.Button2)
				AdvertisementPreview.handleAction(activity, (ButtonGroups.Button2)tag);
		}
	};

	public ChatMessageCell2(Context context, ChatEnums.ChatCellLayout direction, HudRootView hudController, EventListener onActionListener, KeyboardListener keyboardListener, ChatBaseHost chatServer) {
		super(context, direction, hudController, onActionListener, keyboardListener, chatServer);
		bindViews();
		bindListeners();
	}
	
	/**
	 * Waits for a layout pass that gives the container a non-zero width, then removes itself. It
	 * records the shared sizes only if no cell has done so yet, then reruns updateImageSize from a
	 * posted runnable so the layout params change outside this callback.
	 */
	private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			if (view.getWidth() > 0) {
				view.removeOnLayoutChangeListener(layoutListener);
				if (cellWidth == null) {
					cellWidth = view.getWidth();
					// Example: a 500 px width gives (int)(500 * 0.6f) = 300 px height.
					cellMaxWidth = (int) (view.getWidth() * 0.6f);
				}
				view.postDelayed(new Runnable() {
					public void run() {
						updateImageSize();
					}
				}, 1);
			}				
		}
	};
	
	private void bindListeners() {
		// Only left-hand advertisements are marked as incoming in the state view.
		cellState.setIncoming(this.direction == ChatEnums.ChatCellLayout.ADVERTISEMENT_LEFT);
		// Long presses on the image, header and note get NO_LONG_CLICK; short taps go to onClick,
		// which may open the preview.
		advertisementView.setOnLongClickListener(NO_LONG_CLICK);
		txtHeader.setOnLongClickListener(NO_LONG_CLICK);
		txtNote.setOnLongClickListener(NO_LONG_CLICK);
		advertisementView.setOnClickListener(this);
		txtHeader.setOnClickListener(this);
		txtNote.setOnClickListener(this);
	}


	@Override
	protected int getGravity(ChatEnums.ChatCellLayout direction) {
		return direction == ChatEnums.ChatCellLayout.ADVERTISEMENT_RIGHT
				? Gravity.END 
				: Gravity.START;
	}
	
	@Override
	protected Pair<Integer, Integer> getPadding(ChatEnums.ChatCellLayout direction, int padding) {
		// On tablets the pair's two sides differ: right-hand cells get i10_indent first and
		// padding second, and other cells get the reverse. Phones use the given padding on both
		// sides.
		if (AppInfo.DeviceInfo.getScreenType() == AppInfo.ScreenType.TABLET || AppInfo.DeviceInfo.getScreenType() == AppInfo.ScreenType.TABLET_HD) {
			if (direction == ChatEnums.ChatCellLayout.ADVERTISEMENT_RIGHT)
				return new Pair<>((int) getContext().getResources().getDimension(R.dimen.i10_indent), padding);
			else
				return new Pair<>(padding, (int) getContext().getResources().getDimension(R.dimen.i10_indent));
		} else
			return new Pair<>(padding, padding);		
	}

	private void bindViews() {
		View cellView = getView(); 
		initDecor(cellView, this.direction == ChatEnums.ChatCellLayout.ADVERTISEMENT_RIGHT);
		messageContainer = cellView.findViewById(R.id.pnlMessageContainer);
		avatarView = (ImageView) cellView.findViewById(R.id.imgAvatar);
		imageView = (ImageView) cellView.findViewById(R.id.img);
		infoView = (TextView) cellView.findViewById(R.id.txtMessageInfo);
		contentPanel = cellView.findViewById(R.id.pnlMessageContent);
		imagePanel = cellView.findViewById(R.id.pnlMessageImage);
		infoPanel = cellView.findViewById(R.id.pnlMessageInfo);
		cellState = (ChatCellState) cellView.findViewById(R.id.chatCellState);
		txtHeader = (TextView) cellView.findViewById(R.id.txtHeader);
		txtNote = (TextView) cellView.findViewById(R.id.txtNote);
		advertisementView = (ImageView) cellView.findViewById(R.id.imgAdvertisement);
		pnlButtons = (LinearLayout) cellView.findViewById(R.id.pnlButtons);
		imageContainer = cellView.findViewById(R.id.pnlImage);
		imageProgress = cellView.findViewById(R.id.progressImage);
	}
	
	@Override
	public boolean canBind(AdvertisementCell oldItem, AdvertisementCell newItem) {
		// The base result is ignored and true is returned for every pair; the previous entity is
		// unlinked from this cell before the new one is bound.
		super.canBind(oldItem, newItem);
		if (oldItem != null)
			oldItem.unbindView(this);
		return true;
	}
	
	@Override
	protected void onBindEntity(AdvertisementCell entity) {
		super.onBindEntity(entity);
		// Links the entity to this cell; canBind removes this link when the cell moves to another
		// item.
		entity.bindView(this);
		updateBackground(entity);		
		// The spinner stays visible until onDownloadStateChanged reports a finished download.
		imageProgress.setVisibility(View.VISIBLE);
		infoView.setText(entity.getDebugLabel());
		notifyAction(direction == ChatEnums.ChatCellLayout.ADVERTISEMENT_RIGHT);
		cellState.setState(entity);
		
		String strSubtitle = entity.getSubtitle();
		txtHeader.setText(strSubtitle);
		// A null or empty subtitle hides the header, and the note below does the same for the
		// title.
		txtHeader.setVisibility(TextUtils.isEmpty(strSubtitle) ? View.GONE : View.VISIBLE);
		
		String strTitle = entity.getTitle();
		txtNote.setText(strTitle);
		txtNote.setVisibility(TextUtils.isEmpty(strTitle) ? View.GONE : View.VISIBLE);
		
		// Buttons are rebuilt on every bind, so a reused cell shows none of the previous item's
		// links. Each button shares the static mClickAction, which reads the view's tag.
		pnlButtons.removeAllViews();
		List<ButtonGroups.Button2> btns = entity.getLinks();
		if (btns.size() > 0) {			
			for (ButtonGroups.Button2 btn : btns) {
				View v = AdvertisementPreview.createButton(getContext(), btn);
				v.setOnClickListener(mClickAction);
				v.setOnLongClickListener(NO_LONG_CLICK);
				pnlButtons.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}			
			pnlButtons.setVisibility(View.VISIBLE);
		} else {
			pnlButtons.setVisibility(View.GONE);
		}
		
		// loadItems runs first; updateImageSize then sizes the container at once, or waits for a
		// layout if no width has been measured yet.
		if (entity.getItems().size() > 0) {			
			imageContainer.setVisibility(View.VISIBLE);
			entity.loadItems();
			updateImageSize();
		} else {
			imageContainer.setVisibility(View.GONE);
		}
	}
	
	private void updateBackground(AdvertisementCell entity) {
		boolean isIncoming = this.direction == ChatEnums.ChatCellLayout.ADVERTISEMENT_LEFT;
		// Any count other than exactly 1, 0 included, picks a bubble by direction; a count of 1
		// uses the purple bubble.
		if (entity.getCount() != 1)
			imagePanel.setBackgroundResource(isIncoming
			 			? R.drawable.bubble_blue_left
						: R.drawable.bubble_green);				
		else
			imagePanel.setBackgroundResource(R.drawable.bubble_purple_left);
	}

	
	private void updateImageSize() {
		AdvertisementCell entity = getEntity();
		// Items that have no images skip sizing, because their container stays hidden.
		if (entity.getItems().size() <= 0)
			return;
		
		// Example: with cellWidth 500 and cellMaxWidth 300, the container is set to 500 × 300 and
		// the cell is asked to lay out again.
		if (cellWidth != null) {			
			ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
			params.width = cellWidth;
			params.height = cellMaxWidth;
			imageContainer.setLayoutParams(params);
			View v = getView(); 
			if (v != null)
				v.requestLayout();
		} else {
			// Before the first measurement, layoutListener fills the static sizes and calls this
			// method again.
			imageContainer.addOnLayoutChangeListener(layoutListener);
		}		
	}

	@Override
	public void onClick(View v) {
		// Avatar toggles; image, header or note open the preview only when the entity has one and
		// allows it; any other view resets the decoration.
		if (v.getId() == avatarView.getId()) {
			notifyToggle(this.direction == ChatEnums.ChatCellLayout.ADVERTISEMENT_RIGHT);
		} else if (v.getId() == advertisementView.getId() || v.getId() == txtHeader.getId() || v.getId() == txtNote.getId()) {
			AdvertisementCell entity = getEntity();
			if (entity != null && entity.isPreviewEnabled())
				showDialog();
		} else
			resetDecor();
	}
	
	
	private void showDialog() {
		// Returns early while this cell's dialog is open; the dismiss listener clears the field.
		if (dialog != null)
			return;
		
		AdvertisementCell entity = getEntity(); 
		
		final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null || entity == null)
			return;
		
		// The HUD is hidden before the preview is built and shown.
		getHudListener().onHide();

		final AdvertisementPreview preview = new AdvertisementPreview(activity);
		preview.setListener(new AdvertisementPreview.CloseListener() {
			
			@Override
			public void onClose() {
				if (dialog != null)
					dialog.dismiss();
			}
		});
		
		preview.bind(entity);	
		// With more than one item, the preview is set to page 1 before it resumes.
		if (entity.getItems().size() > 1)
			preview.setPage(1);
		// This onResume is paired with the onPause in the dismiss listener below.
		preview.onResume();
		
		DialogView dlgView = new DialogView(ProgramAccess.getContext());			
		dlgView.setContent(preview.getView());
		dlgView.setColorScheme(DialogView.ColorScheme.Transparent);
		dlgView.setContainerPadding(0);
		dialog = DialogHelper.showDialogView((Context) activity, dlgView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				preview.onPause();
				// Clearing the field lets the next tap open a new preview.
				dialog = null;
			}
		});
	}

	@Override
	public void onEvent(Object sender, int eventId, Object data) {
	}

	@Override
	public ImageView getAvatarView() {
		return avatarView;
	}
	
	@Override
	public void showPlaceholder() {
		ImageLoaderHelper.setResourceImage(advertisementView, R.drawable.gray_big);
	}

	@Override
	public void onDownloadStateChanged(DownloadItem download) {
		// A finished download hides the spinner and shows the file. Any other state shows the gray
		// placeholder, and the spinner stays visible.
		if (download.isDownloaded()) {
			imageProgress.setVisibility(View.GONE);
			ImageLoaderHelper.displayFile(download.getFile(), advertisementView);
		} else
			showPlaceholder();
	}
}
