/*
 * Renders one downloadable pack as a chat row and keeps its buttons, progress bars and size text
 * in step with the pack's install status. Binding reads the pack from the holder that the base
 * class keeps bound, sets its name and calls updateState, which picks a show method from the
 * status. Install callbacks from the holder run the same path again, while onProgress rewrites
 * only the size text. Each show method sets visibility, icons and click listeners for both
 * buttons. A button tap moves the row to the queued or paused layout until the next status
 * callback redraws it.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.installation.InstallInfo;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.view.BaseItemView;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatRow;
import com.zenvitor.language.android.chatitem.MessageActionHolder;
import com.zenvitor.language.android.chatitem.PackItem;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ProgressTinter;

public class DownloadItemView extends BaseItemView implements ChatRow {
	/**
	 * Session passed to the profile-completion check on download taps and copied into every
	 * instance made by newInstance.
	 */
	private ProfileSession product;
	private TextView nameView;
	private TextView sizeView;
	private ImageView leftButton;
	private ImageView rightButton;
	private ProgressBar progressBar;
	private ProgressBar deleteProgressBar;
	private ImageView imageAvatar;
	/**
	 * Confirmation dialog currently on screen, or null. A delete tap opens a new dialog only while
	 * this is null, and the dialog's dismiss listener resets it.
	 */
	private DialogHolder confirmDialog;
	/**
	 * Last install status drawn by updateState. It is null until the first draw, so the first
	 * update is never skipped.
	 */
	private InstallInfo installState = null;

	@Override
	protected void onBindItem(Positioned model) {
		// Delegates to refreshModel, which works on the holder the base class keeps bound.
		refreshModel((MessageActionHolder)model);
	}

	@Override
	protected void onUnbindItem(Positioned model) {
		// On unbind, the bound holder gets applyAction with this view. addListener does nothing
		// when no holder is bound.
		addListener((MessageActionHolder)model);
	}

	public DownloadItemView setProduct(ProfileSession product) {
		this.product = product;
		return this;
	}

	public DownloadItemView(Context context) {
		super(context, R.layout.layout_li_product);
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		nameView = (TextView)getView().findViewById(R.id.txtName);
		sizeView = (TextView)getView().findViewById(R.id.txtSize);
		imageAvatar = (ImageView)getView().findViewById(R.id.imgAva);
		leftButton = (ImageView)getView().findViewById(R.id.btnActionLeft);
		rightButton = (ImageView)getView().findViewById(R.id.btnActionRight);
		progressBar = (ProgressBar)getView().findViewById(R.id.progress);
		deleteProgressBar = (ProgressBar)getView().findViewById(R.id.progressDelete);
		ProgressTinter.tintProgress(progressBar);
		ProgressTinter.tintProgress(deleteProgressBar);
	}

	@Override
	protected void onViewReady() {
		super.onViewReady();
	}

	protected void addListener(MessageActionHolder model) {
		if(item != null)
			((MessageActionHolder)item).applyAction(this);
	}

	protected void refreshModel(MessageActionHolder model) {
		((MessageActionHolder)item).revertAction(this);
		PackItem packItem = ((MessageActionHolder)item).getItem();
		nameView.setText(packItem.getName());
		refreshState();
	}

	private void setVisibilityIfChanged(View view, int nVisibility)
	{
		// Skips both the set and the layout request when the view already has the wanted
		// visibility, so redrawing an unchanged state causes no extra layout passes.
		if (view.getVisibility() != nVisibility)
		{
			view.setVisibility(nVisibility);
			view.requestLayout();
		}
	}

	/**
	 * Pauses the running download.
	 */
	private View.OnClickListener pauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PackItem packItem = ((MessageActionHolder)item).getItem();
			// The paused layout is drawn only when canUninstall on the bound pack returns true;
			// otherwise the row stays as it is.
			if(packItem.canUninstall())
				showPaused(packItem);
		}
	};

	/**
	 * Starts or resumes the download when the profile allows it.
	 */
	private View.OnClickListener downloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			// A true result from the profile-completion check ends the tap here with nothing else
			// changed.
			if(ProfileCompletionDialogs.showCompleteProfileFromSource(activity, product, 5))
				return;

			ProfileInfo profile = product.getProfileInfo();
			// Only a profile with status 1 may start the pack. A missing profile or any other
			// status leaves the row unchanged.
			if (profile != null && profile.getStatus() == 1) {
				PackItem packItem = ((MessageActionHolder) item).getItem();
				// The queued layout is shown only when canInstall returns true.
				if (packItem.canInstall()) {
					showQueued();
				}
			}
		}
	};

	/**
	 * Asks for confirmation before removing the pack.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
			// A current activity is needed to host the dialog. The null check on confirmDialog
			// stops a second tap from stacking another dialog.
			if(activity != null && confirmDialog == null) {
				CharSequence name = nameView.getText();
				String msgTitle = String.format(ProgramAccess.getStringById(R.string.delete_confirmation), name);
				confirmDialog = DialogHelper.showAlert(activity, null, msgTitle, ProgramAccess.getStringById(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PackItem packItem = ((MessageActionHolder) item).getItem();
						// Only the yes button has a listener. It reads the bound pack at the
						// moment of the tap, so it acts on whatever holder is bound then.
						if (packItem.canRemove())
							showQueued();
					}
				}, null, null, ProgramAccess.getStringById(R.string.no), null);
				// Clearing the field on every dismissal, including a tap on no, lets the next
				// delete tap open a fresh dialog.
				confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						confirmDialog = null;
					}
				});
			}
		}
	};

	private void refreshState() {
		if(item != null)
			updateState(((MessageActionHolder) item).getItem());
	}

	private void updateState(PackItem packItem) {
		//Check if pack is the same as the bound one
		if (packItem == null || !packItem.equals(((MessageActionHolder) item).getItem()))
			return;

		InstallInfo installStatus = packItem.getInstallStatus();

		//Check if install status or name has changed
		if (installState != null && installState == installStatus && lastName != null && lastName.compareTo(packItem.getName()) == 0)
			return;

		// Both values are stored before the switch, so the next call compares against this draw.
		installState = installStatus;
		lastName = packItem.getName();

		switch (installStatus) {
		case NONE:
			showReady(packItem);
			break;
		case INSTALLATION:
			showInstalling();
			break;
		case PAUSE:
			showPaused(packItem);
			break;
		case UNINSTALLING:
			showRemoving();
			break;
		case WAIT:
			showQueued();
			break;
		case INSTALLED:
			showInstalled();
			break;
		// Any other status leaves the views as they were, though it is still stored as the last
		// drawn status.
		default:
			break;
		}
	}

	/**
	 * Idle pack: only the right button shows, acting as the download button, and the size line
	 * reads the formatted full size followed by MB.
	 */
	private void showReady(PackItem packItem) {
		setVisibilityIfChanged(deleteProgressBar, View.GONE);
		setVisibilityIfChanged(progressBar, View.GONE);

		//Left button
		setVisibilityIfChanged(leftButton, View.INVISIBLE);
		leftButton.setOnClickListener(null);

		//Right button
		setVisibilityIfChanged(rightButton, View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.skin_btn_green2);
		ImageLoaderHelper.setResourceImage(rightButton, R.drawable.ic_pals_btn_download);
		rightButton.setOnClickListener(downloadClickListener);

		//Pack info
		sizeView.setTextColor(ProgramAccess.getColorById(R.color.lrp_gray3));
		sizeView.setText(String.format("%s MB", StringUtils.formatMegabytes(packItem.getSize())));

	}

	/**
	 * Paused pack: the left button resumes through downloadClickListener and the right one opens
	 * the delete confirmation. The size line shows the downloaded and total sizes followed by the
	 * paused label.
	 */
	private void showPaused(PackItem packItem) {
		setVisibilityIfChanged(deleteProgressBar, View.GONE);
		setVisibilityIfChanged(progressBar, View.GONE);

		//Left button
		setVisibilityIfChanged(leftButton, View.VISIBLE);
		leftButton.setBackgroundResource(R.drawable.skin_btn_orange);
		ImageLoaderHelper.setResourceImage(leftButton, R.drawable.ic_pals_btn_downloading);
		leftButton.setOnClickListener(downloadClickListener);

		//Right button
		setVisibilityIfChanged(rightButton, View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.skin_btn_red2);
		ImageLoaderHelper.setResourceImage(rightButton, R.drawable.ic_pals_btn_cross);
		rightButton.setOnClickListener(cancelClickListener);

		//Pack info
		sizeView.setTextColor(ProgramAccess.getColorById(R.color.lrp_blue1));
		// If formatting throws, the exception is logged and the size line keeps its earlier text.
		try {
			sizeView.setText(String.format("%s/%s MB %s",
					StringUtils.formatMegabytes(packItem.getProgress()),
					StringUtils.formatMegabytes(packItem.getSize()),
					ProgramAccess.getStringById(R.string.paused)));
		}
		catch(Exception e)
		{
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Installed pack: the left button becomes a plain downloaded icon with no background and no
	 * tap action, and the right button opens the delete confirmation.
	 */
	private void showInstalled() {
		setVisibilityIfChanged(deleteProgressBar, View.GONE);
		setVisibilityIfChanged(progressBar, View.GONE);

		//Left button
		setVisibilityIfChanged(leftButton, View.VISIBLE);

		leftButton.setBackground(null);

		ImageLoaderHelper.setResourceImage(leftButton, R.drawable.ic_chat_pb_downloaded);
		leftButton.setOnClickListener(null);

		//Right button
		setVisibilityIfChanged(rightButton, View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.skin_btn_red2);
		ImageLoaderHelper.setResourceImage(rightButton, R.drawable.ic_pals_btn_cross);
		rightButton.setOnClickListener(cancelClickListener);

		//Pack info
		sizeView.setTextColor(ProgramAccess.getColorById(R.color.lrp_green1));
		// Reads the size from the bound holder's pack, since this method takes no pack argument.
		sizeView.setText(String.format("%s MB", StringUtils.formatMegabytes(((MessageActionHolder) item).getItem().getSize())));

	}

	/**
	 * Installing pack: only the pause button shows, on the right. The size text is not set here;
	 * onProgress fills it in.
	 */
	private void showInstalling() {
		setVisibilityIfChanged(deleteProgressBar, View.GONE);
		setVisibilityIfChanged(progressBar, View.GONE);

		//Left button
		setVisibilityIfChanged(leftButton, View.INVISIBLE);
		leftButton.setOnClickListener(null);

		//Right button
		setVisibilityIfChanged(rightButton, View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.skin_btn_blue);
		ImageLoaderHelper.setResourceImage(rightButton, R.drawable.ic_pals_btn_pause);
		rightButton.setOnClickListener(pauseClickListener);

		//Pack info
		sizeView.setTextColor(ProgramAccess.getColorById(R.color.lrp_violet2));
	}

	/**
	 * Removing pack: the delete progress bar shows, both buttons are hidden with their listeners
	 * cleared, and the text shows the removing label.
	 */
	private void showRemoving() {
		setVisibilityIfChanged(deleteProgressBar, View.VISIBLE);
		setVisibilityIfChanged(progressBar, View.GONE);

		//Left button
		setVisibilityIfChanged(leftButton, View.INVISIBLE);
		leftButton.setOnClickListener(null);

		//Right button
		setVisibilityIfChanged(rightButton, View.INVISIBLE);
		rightButton.setOnClickListener(null);

		//Pack info
		sizeView.setTextColor(ProgramAccess.getColorById(R.color.lrp_gray3));
		sizeView.setText(ProgramAccess.getStringById(R.string.removing));
	}

	/**
	 * Queued pack, also drawn straight after a download or delete tap: the main progress bar
	 * shows, both buttons are hidden without listeners, and the text shows the in-queue label.
	 */
	private void showQueued() {
		setVisibilityIfChanged(deleteProgressBar, View.GONE);
		setVisibilityIfChanged(progressBar, View.VISIBLE);

		//Left button
		setVisibilityIfChanged(leftButton, View.INVISIBLE);
		leftButton.setOnClickListener(null);

		//Right button
		setVisibilityIfChanged(rightButton, View.INVISIBLE);
		rightButton.setOnClickListener(null);

		//Pack info
		sizeView.setTextColor(ProgramAccess.getColorById(R.color.lrp_purple2));
		sizeView.setText(ProgramAccess.getStringById(R.string.in_queue));
	}

	@Override
	public ItemView newInstance() {
		// The copy gets the same product session, so its profile checks use that session.
		return new DownloadItemView(context).setProduct(product);
	}

	@Override
	public void onProgress(int progress, int all) {
		// A zero or negative value for either argument leaves the text untouched. For example,
		// onProgress(5, 20) writes both values, formatted, as a downloaded/total MB line.
		if (progress > 0 && all > 0) {
			sizeView.setText(String.format("%s/%s MB", StringUtils.formatMegabytes(progress), StringUtils.formatMegabytes(all)));
			//Show the pause button while installing
			if (((MessageActionHolder)item).getItem().getInstallStatus() == InstallInfo.INSTALLATION)
				rightButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onInstall(InstallInfo status) {
		// Redraws from the bound pack's current status through refreshState and updateState.
		refreshState();
	}

	@Override
	public ImageView getAvatarView() {
		return imageAvatar;
	}

	/**
	 * Name drawn together with installState. updateState compares it so that a rename under an
	 * unchanged status still triggers a redraw.
	 */
	private String lastName;

}
