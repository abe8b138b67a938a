/*
 * Drives a voice-only call screen inside a view tree supplied by the caller, reading all call data
 * from a shared ActivityTalking.CallState. Taps on the four buttons go to an optional
 * VoiceTalkingListener. After speaker and mic taps the icon is redrawn from the call state, so it
 * follows whatever the listener changed. show fills name, avatar, icons, status, duration and
 * quality in one pass, and the public update methods let the owner refresh single parts as the
 * call goes on. hide changes only visibility.
 */
package com.zenvitor.language.android.agora;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class VoiceTalkingPanel implements View.OnClickListener {

	/**
	 * Callbacks for the four buttons, plus resolveAvatar, which maps the opponent's avatar URL to
	 * the one displayed.
	 */
	public static abstract class VoiceTalkingListener {

		public abstract void onMicClick();
		public abstract void onCameraClick();
		public abstract void onDiscardClick();
		public abstract void onSpeakerClick();
		protected abstract String resolveAvatar(String avatarUrl);
	}

	private Context context;
	private View rootView;
	private ImageView cameraButton;
	private ImageView micButton;
	private ImageView speakerButton;
	private ImageView discardButton;
	private ImageView avatarImage;
	private TextView nameText;
	private TextView timeText;
	private TextView infoText;
	private ImageView qualityImage;
	private View timeQualityPanel;
	private VoiceTalkingListener listener;
	private final ActivityTalking.CallState talkingInfo;

	public VoiceTalkingPanel(Context context, View rootView, ActivityTalking.CallState talkingInfo) {
		this.context = context;
		this.talkingInfo = talkingInfo;
		this.rootView = rootView;
		bindViews(this.rootView);
		setupListeners();
		getRootView();
	}

	public void setListener(VoiceTalkingListener listener) {
		this.listener = listener;
	}

	public View getRootView() {
		return rootView;
	}

	private void bindViews(View rootView) {
		timeQualityPanel = rootView.findViewById(R.id.pnlTimeQuality);
		nameText = (TextView) rootView.findViewById(R.id.txtName);
		timeText = (TextView) rootView.findViewById(R.id.txtTime);
		qualityImage = (ImageView) rootView.findViewById(R.id.imgQuality);
		infoText = (TextView) rootView.findViewById(R.id.txtInfo);
		avatarImage = (ImageView) rootView.findViewById(R.id.imgAva);
		cameraButton = (ImageView) rootView.findViewById(R.id.btnCamera);
		micButton = (ImageView) rootView.findViewById(R.id.btnMic);
		speakerButton = (ImageView) rootView.findViewById(R.id.btnSpeacker);
		discardButton = (ImageView) rootView.findViewById(R.id.btnDiscard);
	}

	private void setupListeners() {
		cameraButton.setOnClickListener(this);
		micButton.setOnClickListener(this);
		speakerButton.setOnClickListener(this);
		discardButton.setOnClickListener(this);
	}

	void updateQuality() {
		ImageLoaderHelper.setResourceImage(qualityImage, talkingInfo.getQualityIcon());
	}

	void updateInfoText() {
		if (infoText != null) {

			// Same rule as the video panel: before the peer joins, the waiting text shows and the
			// time/quality row stays INVISIBLE, keeping its space.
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

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id, so each needs a distinct id in the layout.
		if (v.getId() == cameraButton.getId()) {
			if (listener != null)
				listener.onCameraClick();
		} else if (v.getId() == discardButton.getId()) {
			if (listener != null)
				listener.onDiscardClick();
		} else if (v.getId() == speakerButton.getId()) {
			if (listener != null)
				listener.onSpeakerClick();
			// The icon is redrawn after the listener runs, so it reflects the loudspeaker state
			// the listener may have changed.
			updateSpeakerButton();
		} else if (v.getId() == micButton.getId()) {
			if (listener != null)
				listener.onMicClick();
			updateMicButton();
		}
	}

	public void updateSpeakerButton() {
		if (speakerButton != null)
			ImageLoaderHelper.setResourceImage(speakerButton, talkingInfo.isLoudspeaker() ? R.drawable.ic_voip_speaker_on : R.drawable.ic_voip_speaker_off);
	}

	private void updateMicButton() {
		ImageLoaderHelper.setResourceImage(micButton, talkingInfo.isMicOn() ? R.drawable.ic_voip_microphone_off : R.drawable.ic_voip_microphone_on);
	}

	public void show() {
		rootView.setVisibility(View.VISIBLE);
		nameText.setText(talkingInfo.getOpponentName());
		// Opponents with profile flag 128 get the banned placeholder unless the local settings
		// report available.
		if (ProfileHelper.hasFlagsAs((HasProfileType) talkingInfo.getOpponent(), 128) && !AppConfig.getInstance().getLocalSettings().isAvailable())
			ImageLoaderHelper.setResourceImage(avatarImage, R.drawable.ic_user_avatar_banned);
		else {
			// Without a listener no avatar loads, so setListener should come before show.
			if (listener != null)
				ImageLoaderHelper.displayUrl(listener.resolveAvatar(talkingInfo.getOpponent().getAvatarUrl()), avatarImage);
		}
		updateMicButton();
		updateSpeakerButton();
		updateInfoText();
		updateTimeText();
		updateQuality();
	}

	public void hide() {
		// Only visibility changes; the listener and bound views stay, so a later show restores
		// everything.
		rootView.setVisibility(View.GONE);
	}

	public void updateTimeText() {
		if (timeText != null) {
			timeText.setText(talkingInfo.getDurationText());
			timeText.setTextColor(talkingInfo.getDurationColor());
		}
	}

	public void setCameraEnabled(boolean enabled) {
		// The owner controls whether the camera button is enabled; nothing else in this class
		// enables or disables it.
		ViewUtils.setEnabled(cameraButton, enabled);
	}
}
