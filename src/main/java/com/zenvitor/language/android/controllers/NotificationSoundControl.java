/*
 * Shows one notification sound's title, a play/stop toggle and a check mark. getView inflates the
 * layout lazily, once, and must be called before setSound or setCheckVisible, since they use the
 * views it finds. The play button's tag holds the playing state as a Boolean: setSound sets it to
 * false, onStart sets it to true, and onFinish or a stop click sets it back to false. Clicks read
 * the tag to choose between SoundPlayer.play and stop.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.SoundPlayer;

public class NotificationSoundControl implements View.OnClickListener {
	private View rootView;
	private TextView nameView;
	private ImageView playButton;
	private View checkView;
	private String soundName;
	private Context context;

	public NotificationSoundControl(Context context) {
		this.context = context;
	}

	public View getView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(
					R.layout.control_notificationsound, null);
			// The view's tag points back to this control, so code holding only the view can reach
			// it.
			rootView.setTag(this);
			findViews();
			bindClicks();
		}
		return rootView;
	}

	private void bindClicks() {
		playButton.setOnClickListener(this);
	}

	private void findViews() {
		nameView = (TextView) rootView.findViewById(R.id.txtName);
		playButton = (ImageView) rootView.findViewById(R.id.btnPlay);
		checkView = rootView.findViewById(R.id.viewCheck);
	}

	public void setSound(String name) {
		soundName = name;
		refreshState();
	}

	private void refreshState() {
		SoundPlayer.Sound sound = SoundPlayer.instance.getSound(soundName);
		nameView.setText(sound.getTitle());
		// Sounds with no resource id hide the button with INVISIBLE, so the row keeps its space;
		// the button's tag is set only in the playable branch.
		if (sound.getResId() == null) {
			playButton.setVisibility(View.INVISIBLE);
		} else {
			playButton.setVisibility(View.VISIBLE);
			playButton.setTag(false);
			ImageLoaderHelper.setResourceImage(playButton,
					R.drawable.ic_chat_play);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == playButton.getId()) {
			// Unboxing the tag relies on refreshState having set it to false first.
			if (!(boolean) playButton.getTag()) {
				SoundPlayer.instance.play(soundName,
						new SoundPlayer.PlaybackListener() {
							@Override
							public void onStart() {
								// View.post runs the icon and tag update on the UI thread,
								// whichever thread SoundPlayer calls back on.
								playButton.post(new Runnable() {
									@Override
									public void run() {
										ImageLoaderHelper.setResourceImage(
												playButton,
												R.drawable.ic_free_chat_stop);
										playButton.setTag(true);
									}
								});
							}

							@Override
							public void onFinish() {
								playButton.post(new Runnable() {
									@Override
									public void run() {
										ImageLoaderHelper.setResourceImage(
												playButton,
												R.drawable.ic_chat_play);
										playButton.setTag(false);
									}
								});
							}
						});
			} else {
				// Stopping resets only the tag; the icon goes back to play through the onFinish
				// callback.
				SoundPlayer.instance.stop();
				playButton.setTag(false);
			}
		}
	}

	public void setCheckVisible(boolean show) {
		// INVISIBLE rather than GONE keeps the check mark's space, so rows stay aligned.
		checkView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
}
