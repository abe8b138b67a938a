/*
 * Drives a video call screen inside a view tree supplied by the caller, reading all call data from
 * a shared ActivityTalking.CallState. Button taps go to an optional VideoTalkingListener, and taps
 * on either video panel toggle the control bar. The toggle posts a Handler runnable that starts a
 * fade, and the fade's finish callback hides the bar. updateVideoLayout decides which of the big
 * panel, small panel and avatar background are shown; it runs at construction and again through
 * refreshCameraButton. show sets active and refreshes every widget, while hide clears active and
 * drops any queued fade.
 */
package com.zenvitor.language.android.agora;

import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class VideoTalkingPanel implements View.OnClickListener {

	/**
	 * onSwitchCameraClick has an empty default, so subclasses may skip it; the other four must be
	 * supplied, and resolveAvatar maps the opponent's avatar URL to the one shown.
	 */
	public static abstract class VideoTalkingListener {

		protected void onSwitchCameraClick() { }
		protected abstract void onMicClick();
		protected abstract void onCameraClick();
		protected abstract void onDiscardClick();
		protected abstract String resolveAvatar(String avatarUrl);
	}

	private Context context;
	private FrameLayout bigVideoPanel;
	private FrameLayout smallVideoPanel;
	private ImageView cameraButton;
	private ImageView switchCameraButton;
	private ImageView micButton;
	private ImageView discardButton;
	private ImageView avatarImage;
	private View avatarBackPanel;
	private TextView nameText;
	private TextView timeText;
	private TextView infoText;

	private VideoTalkingListener listener;
	private SurfaceView smallVideo;
	private SurfaceView bigVideo;
	private ImageView qualityImage;
	private View controlsPanel;
	private View timeQualityPanel;
	/**
	 * Preview size, computed once in the constructor from the screen width and applied only when
	 * both videos are on.
	 */
	private int smallVideoWidth;
	private int smallVideoHeight;
	private View headerPanel;
	/**
	 * The fade in progress, kept so updateControls can cancel it; the finish callback clears it.
	 */
	private AnimatorSet animator;
	/**
	 * Target state of the control bar; each video tap flips it, and hide resets it to shown.
	 */
	private boolean controlsHidden;
	/**
	 * Created with no looper argument, so it posts to the looper of the thread that builds the
	 * panel.
	 */
	private Handler handler = new Handler();
	private final ActivityTalking.CallState talkingInfo;
	/**
	 * True between show and hide; the fade runnable does nothing while it is false.
	 */
	private boolean active;
	private View rootView;

	public VideoTalkingPanel(Context context, View rootView, ActivityTalking.CallState talkingInfo) {
		this.context = context;
		this.talkingInfo = talkingInfo;
		this.rootView = rootView;
		// The small preview takes a third of the screen width
		smallVideoWidth = (int)(AppInfo.DeviceInfo.getScreenWidth() * 0.33f);
		// Example: on a screen 1080 pixels wide the width is (int) 356.4 = 356 and the height
		// (int) 445.0 = 445, a 4:5 portrait box.
		smallVideoHeight = (int)(smallVideoWidth * 1.25f);
		bindViews(this.rootView);
		setupListeners();
	}

	public void setListener(VideoTalkingListener listener) {
		this.listener = listener;
	}

	private void bindViews(View rootView) {
		timeQualityPanel = rootView.findViewById(R.id.pnlTimeQuality);
		nameText = (TextView) rootView.findViewById(R.id.txtName);
		timeText = (TextView) rootView.findViewById(R.id.txtTime);
		qualityImage = (ImageView) rootView.findViewById(R.id.imgQuality);
		infoText = (TextView) rootView.findViewById(R.id.txtInfo);
		avatarImage = (ImageView) rootView.findViewById(R.id.imgAva);
		avatarBackPanel = rootView.findViewById(R.id.pnlBackAva);
		switchCameraButton = (ImageView) rootView.findViewById(R.id.btnSwitchCamera);
		controlsPanel = rootView.findViewById(R.id.pnlControls);
		cameraButton = (ImageView) rootView.findViewById(R.id.btnCamera);
		micButton = (ImageView) rootView.findViewById(R.id.btnMic);
		discardButton = (ImageView) rootView.findViewById(R.id.btnDiscard);
		bigVideoPanel = (FrameLayout) rootView.findViewById(R.id.pnlVideoBig);
		smallVideoPanel = (FrameLayout) rootView.findViewById(R.id.pnlVideoSmall);
		headerPanel = rootView.findViewById(R.id.pnlHeader);
	}

	private void setupListeners() {
		cameraButton.setOnClickListener(this);
		micButton.setOnClickListener(this);
		switchCameraButton.setOnClickListener(this);
		discardButton.setOnClickListener(this);
		bigVideoPanel.setOnClickListener(this);
		smallVideoPanel.setOnClickListener(this);
		updateInfoText();
		// The layout is chosen once at construction from the current call data, before any surface
		// is attached.
		updateVideoLayout();
	}

	public void updateInfoText() {
		if (infoText != null) {

			// Until the other side joins, the waiting message shows and the time/quality row is
			// INVISIBLE, which keeps its space; afterwards the text is cleared and the row
			// appears.
			if (!talkingInfo.isRemoteJoined()) {
				infoText.setText(ProgramAccess.getString(R.string.waiting_opponent));
				timeQualityPanel.setVisibility(View.INVISIBLE);
			} else {
				infoText.setText("");
				timeQualityPanel.setVisibility(View.VISIBLE);
			}
			infoText.invalidate();
		}
	}

	/**
	 * Picks one of four layouts. The last branch shows the avatar, hides the small panel and
	 * leaves the big panel's visibility as it was.
	 */
	private void updateVideoLayout() {

		if (rootView == null)
			return;

		// Remote video turned off overrides the local state: the preview is removed and the avatar
		// background shows over the big area.
		if (talkingInfo.isRemoteVideoDisabled()) {
			ViewUtils.setVisibility(bigVideoPanel, View.VISIBLE);
			ViewUtils.setVisibility(smallVideoPanel, View.GONE);
			avatarBackPanel.setVisibility(View.VISIBLE);
		}  else if (talkingInfo.getLocalVideoState() == 2) {
			if (talkingInfo.getRemoteVideoState() == 2 && talkingInfo.isRemoteJoined()) {
				// The cast requires the small panel's parent to be a RelativeLayout.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)smallVideoPanel.getLayoutParams();
				layoutParams.width = smallVideoWidth;
				layoutParams.height = smallVideoHeight;
				// Both videos are on and the peer has joined: the preview gets the computed size
				// with an indent_90 bottom margin, and the avatar background is made invisible.
				layoutParams.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.indent_90));
				smallVideoPanel.setLayoutParams(layoutParams);
				ViewUtils.setVisibility(bigVideoPanel, View.VISIBLE);
				ViewUtils.setVisibility(smallVideoPanel, View.VISIBLE);
				avatarBackPanel.setVisibility(View.INVISIBLE);
			} else {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)smallVideoPanel.getLayoutParams();
				// Only local video counts here, or the peer has not joined: the preview panel is
				// stretched to fill its parent and the big panel is removed.
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.setMargins(0, 0, 0, 0);
				smallVideoPanel.setLayoutParams(layoutParams);
				ViewUtils.setVisibility(smallVideoPanel, View.VISIBLE);
				ViewUtils.setVisibility(bigVideoPanel, View.GONE);
				avatarBackPanel.setVisibility(View.VISIBLE);
			}
		} else if (talkingInfo.getRemoteVideoState() == 2) {
			ViewUtils.setVisibility(bigVideoPanel, View.VISIBLE);
			ViewUtils.setVisibility(smallVideoPanel, View.GONE);
			avatarBackPanel.setVisibility(View.INVISIBLE);
		} else {
			ViewUtils.setVisibility(smallVideoPanel, View.GONE);
			avatarBackPanel.setVisibility(View.VISIBLE);
		}
		// Layout params changed above take effect only on the next layout pass, which this
		// requests.
		rootView.requestLayout();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == cameraButton.getId()) {
			if (listener != null)
				listener.onCameraClick();
		} else if (v.getId() == discardButton.getId()) {
			if (listener != null)
				listener.onDiscardClick();
		} else if (v.getId() == switchCameraButton.getId()) {
			if (listener != null)
				listener.onSwitchCameraClick();
		} else if (v.getId() == micButton.getId()) {
			if (listener != null)
				listener.onMicClick();
			updateMicButton();
		} else if (v.getId() == bigVideoPanel.getId() || v.getId() == smallVideoPanel.getId()) {
			// A tap on either video panel toggles the controls instead of reaching the listener.
			toggleControls();
		}
	}

	private void toggleControls() {
		controlsHidden = !controlsHidden;
		updateControls(true);
	}

	private void scheduleControls(boolean schedule) {
		if (schedule) {
			// The 1 ms delay moves the fade out of the click handler and into a later pass of the
			// message queue.
			handler.postDelayed(controlsRunnable, 1);
		} else {
			handler.removeCallbacks(controlsRunnable);
		}
	}

	private Runnable controlsRunnable = new Runnable() {
		@Override
        public void run() {
			if (active) {
				// Each fade starts with the bar fully opaque and visible; hiding fades over 200
				// ms, and showing fades over 100 ms.
				controlsPanel.setAlpha(1);
				controlsPanel.setVisibility(View.VISIBLE);
				if (controlsHidden) {
					animator = AnimationHelper.fadeOutAnimator(controlsPanel, animatorListener);
					animator.setDuration(200);
					animator.start();
				} else {
					animator = AnimationHelper.fadeInAnimator(controlsPanel, animatorListener);
					animator.setDuration(100);
					animator.start();
				}
			}
        }
	};

	private void updateControls(boolean animate) {
		// Dropping the queued runnable and the running fade first lets a new toggle replace the
		// old fade rather than run beside it; without animation the bar snaps straight to its
		// target.
		scheduleControls(false);
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		if (animate) {
			scheduleControls(true);
		} else {
			controlsPanel.setAlpha(1);
			controlsPanel.setVisibility(controlsHidden ? View.GONE : View.VISIBLE);
		}
	}

	public void refreshCameraButton() {
		if (cameraButton != null) {
			// The camera icon follows local state 2, then the layout is redone because local video
			// changes which panels show.
			ImageLoaderHelper.setResourceImage(cameraButton, talkingInfo.getLocalVideoState() == 2 ? R.drawable.ic_voip_camera_on : R.drawable.ic_voip_camera_off);
		}
		updateVideoLayout();
	}

	public void show() {
		active = true;
		rootView.setVisibility(View.VISIBLE);
		nameText.setText(talkingInfo.getOpponentName());
		if (ProfileHelper.hasFlagsAs((HasProfileType) talkingInfo.getOpponent(), 128) && !AppConfig.getInstance().getLocalSettings().isAvailable()) {
			ImageLoaderHelper.setResourceImage(avatarImage, R.drawable.ic_user_avatar_banned);
		} else {
			// The avatar loads only if a listener is set, so setListener must come before show for
			// it to appear.
			if (listener != null)
				ImageLoaderHelper.displayUrl(listener.resolveAvatar(talkingInfo.getOpponent().getAvatarUrl()), avatarImage);
		}
		updateTimeText();
		// Applies controlsHidden at once without a fade; after hide it is false, so the bar
		// reappears.
		updateControls(false);
		updateMicButton();
		updateInfoText();
		updateQuality();
		refreshCameraButton();
	}

	public void hide() {
		active = false;
		// Removes a queued fade so that nothing is scheduled against a hidden panel.
		scheduleControls(false);
		controlsHidden = false;
		rootView.setVisibility(View.GONE);
	}

	private void updateMicButton() {
		// The microphone_off drawable is chosen while the mic is on, and microphone_on while it is
		// off.
		ImageLoaderHelper.setResourceImage(micButton, talkingInfo.isMicOn() ? R.drawable.ic_voip_microphone_off : R.drawable.ic_voip_microphone_on);
	}

	public void updateTimeText() {
		if (timeText != null) {
			timeText.setText(talkingInfo.getDurationText());
			timeText.setTextColor(talkingInfo.getDurationColor());
		}
	}

	public void setSmallVideo(SurfaceView video) {
		this.smallVideo = video;
		smallVideoPanel.removeAllViews();
		// Any earlier surface is removed first; -1 is MATCH_PARENT, so the surface fills the panel
		// in both directions.
		smallVideoPanel.addView(smallVideo, new FrameLayout.LayoutParams(-1, -1));
	}

	public void setBigVideo(SurfaceView video) {
		this.bigVideo = video;
		bigVideoPanel.removeAllViews();
		bigVideoPanel.addView(bigVideo, new FrameLayout.LayoutParams(-1, -1));
	}

	public SurfaceView getBigVideo() {
		return bigVideo;
	}

	public void setCameraEnabled(boolean enabled) {
		ViewUtils.setEnabled(cameraButton, enabled);
	}

	/**
	 * onReady shows the placeholder figure; onResult shows the downloaded file, or falls back to
	 * the placeholder through onReady when the item is not downloaded.
	 */
	private com.zenvitor.android.common.servers.central.FileItem avatarCallback = new com.zenvitor.android.common.servers.central.FileItem() {
		@Override
		public void onReady() {
			super.onReady();
			ImageLoaderHelper.setResourceImage(avatarImage, R.drawable.ic_head_portrait_placeholder_figure);
		}

		@Override
		public void onResult(DownloadItem item) {
			super.onResult(item);
			if (item.isDownloaded())
				ImageLoaderHelper.displayFile(item.getFile(), avatarImage);
			else
				onReady();
		}
	};

	public void updateQuality() {
		ImageLoaderHelper.setResourceImage(qualityImage, talkingInfo.getQualityIcon());
	}

	private final AnimationHelper.AnimationCallback animatorListener = new AnimationHelper.AnimationCallback() {
		@Override
		public void onFinished() {
			animator = null;
			// After a fade-out the bar is set to GONE, so it stops taking space and touches; after
			// a fade-in it stays visible.
			if (controlsHidden)
				controlsPanel.setVisibility(View.GONE);
		}
	};
}
