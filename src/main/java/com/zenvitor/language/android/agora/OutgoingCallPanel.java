/*
 * Builds and drives the view shown while an outgoing voice call is being placed. The constructor
 * inflates the layout once, binds the child views and routes their taps back to this object. Taps
 * go to an optional listener, and after speaker or mic taps the icon is redrawn from the shared
 * ActivityRinging.CallAudio. show fills name, avatar, status and icons from that same object,
 * while onStateChanged refreshes only the status text.
 */
package com.zenvitor.language.android.agora;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

public class OutgoingCallPanel implements View.OnClickListener, CallStateListener {
	private final Context context;
	/**
	 * Receives the four button taps; the class is abstract with no defaults, so every callback
	 * must be implemented.
	 */
	public static abstract class OutgoingCallListener {
		public abstract void onMicClick();
		public abstract void onDiscardClick();
		public abstract void onSpeakerClick();
		public abstract void onCameraClick();
	}
	private View rootView;
	private TextView nameText;
	private TextView infoText;
	private ImageView avatarImage;
	private ImageView cameraButton;
	private ImageView micButton;
	private ImageView speakerButton;
	private ImageView discardButton;
	private OutgoingCallListener listener;
	/**
	 * Shared call data read by show, onStateChanged and the icon refreshers; it is fixed at
	 * construction.
	 */
	private final ActivityRinging.CallAudio ringingInfo;

	OutgoingCallPanel(Context context, ActivityRinging.CallAudio ringingInfo) {
		this.context = context;
		this.ringingInfo = ringingInfo;
		// Inflates right away so that show and onStateChanged can rely on the bound views.
		getRootView();
	}

	public void setListener(OutgoingCallListener listener) {
		this.listener = listener;
	}

	public View getRootView() {
		if (rootView == null) {
			// Inflated with no parent, so the view is attached nowhere until the caller adds the
			// returned view to a container; the null check makes later calls return the same
			// instance.
			rootView = LayoutInflater.from(context).inflate(R.layout.layout_voipvoiceoutgoing, null);
			bindViews(rootView);
			setupListeners();
		}
		return rootView;
	}

	private void bindViews(View rootView) {
		nameText = (TextView) rootView.findViewById(R.id.txtName);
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
		// The status line is forced visible and the camera button starts disabled.
		infoText.setVisibility(View.VISIBLE);
		ViewUtils.setEnabled(cameraButton, false);
	}

	@Override
	public void onClick(View v) {
		// Taps are matched by view id, so each button needs its own id in the layout.
		if (v.getId() == cameraButton.getId()) {
			if (listener != null)
				listener.onCameraClick();
		} else if (v.getId() == discardButton.getId()) {
			if (listener != null)
				listener.onDiscardClick();
		} else if (v.getId() == speakerButton.getId()) {
			if (listener != null)
				listener.onSpeakerClick();
			// Redrawn after the listener runs, so the icon reflects any change the listener made
			// to the call data.
			updateSpeakerButton();
		} else if (v.getId() == micButton.getId()) {
			if (listener != null)
				listener.onMicClick();
			updateMicButton();
		}
	}

	private void updateSpeakerButton() {
		ImageLoaderHelper.setResourceImage(speakerButton, ringingInfo.isLoudspeaker() ? R.drawable.ic_voip_speaker_on : R.drawable.ic_voip_speaker_off);
	}

	private void updateMicButton() {
		ImageLoaderHelper.setResourceImage(micButton, ringingInfo.isCameraEnabled() ? R.drawable.ic_voip_microphone_off : R.drawable.ic_voip_microphone_on);
	}

	public void show() {
		rootView.setVisibility(View.VISIBLE);
		nameText.setText(ringingInfo.getPeerName());
		// A peer with profile flag 128 gets the banned placeholder unless the local settings
		// report available; otherwise the avatar loads from the peer subtitle value.
		if (ProfileHelper.hasFlagsAs((HasProfileType) ringingInfo.getPeer(), 128) && !AppConfig.getInstance().getLocalSettings().isAvailable())
			ImageLoaderHelper.setResourceImage(avatarImage, R.drawable.ic_user_avatar_banned);
		else
			ImageLoaderHelper.displayUrl(ringingInfo.getPeerSubtitle(), avatarImage);
		infoText.setText(ringingInfo.getStatusText());
		updateMicButton();
		updateSpeakerButton();
	}

	@Override
	public void onStateChanged(CallState state) {
		// Only the status text follows state changes; name, avatar and icons keep what show set.
		if (infoText != null)
			infoText.setText(ringingInfo.getStatusText());
	}
}
