/*
 * Shows a just-captured photo or video from the host ActivityPhotoVideoRecorder and turns the
 * repeat, send and close buttons into PreviewCallback calls. onViewCreated takes the settings and
 * callback from the activity, binds views, wires buttons, then refreshPreview picks image or video
 * by media type "p" or "v". Media and the send button are hidden when the file is missing, empty
 * or fails to load. refreshPreview also runs from onProfileReady, so it waits until settings and
 * views exist. Video starts as soon as it is shown, the play button returns when it ends, and
 * onPause stops playback.
 */
package com.zenvitor.language.android.help_classes.camera.v2.chat_camera;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.ui.custom.ButtonImage;
import com.zenvitor.language.android.ui.fragments.HPFragment;

import java.io.File;

public class FragmentPhotoVideoPreview extends HPFragment implements View.OnClickListener
{
	private VideoView videoView;
	private ImageView imagePreview;
	private ButtonImage btnRepeat;
	private ButtonImage btnComplete;
	private ButtonImage btnCancel;
	private View btnPlayVideo;

	private CameraSettings cameraSettings;
	private PreviewCallback listener;

	public static interface PreviewCallback 
	{
		void onRepeat(CameraSettings cameraResult);
		void onComplete(CameraSettings cameraResult);
		void onClose();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A null root means the container's layout params are not applied to the inflated view.
		return inflater.inflate(R.layout.fragment_photovideopreview, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The cast requires this fragment to be hosted by ActivityPhotoVideoRecorder; any other
		// activity throws ClassCastException here.
		ActivityPhotoVideoRecorder context = (ActivityPhotoVideoRecorder)getActivity();
		cameraSettings = context.getMediaItem();
		// The callback may be null, so every button click checks it before calling.
		listener = context.reload();
		
		// Order matters: the setup and refresh steps dereference the views this step binds.
		bindViews(view);
		setupButtons();
		refreshPreview();
	}

	private void bindViews(View view) {
		videoView = (VideoView) view.findViewById(R.id.videoView);
		imagePreview = (ImageView) view.findViewById(R.id.imageView);
		btnRepeat = (ButtonImage) view.findViewById(R.id.btnRepeat);
		btnComplete = (ButtonImage) view.findViewById(R.id.btnComplete);
		btnCancel = (ButtonImage) view.findViewById(R.id.btnCancel);
		btnPlayVideo = view.findViewById(R.id.btnVideoPlay);
	}

	private void setupButtons() {
		btnCancel.setSkins(R.drawable.ic_close_camera, R.drawable.ic_close_camera_pre);
		btnRepeat.setSkins(R.drawable.ic_revoke_nor, R.drawable.ic_revoke_pre);
		btnComplete.setSkins(R.drawable.ic_send_nor, R.drawable.ic_send_pre);
		
		btnRepeat.setOnClickListener(this);
		btnComplete.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnPlayVideo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Dispatch by view id, which relies on the four button ids being distinct.
		if (v.getId() == btnRepeat.getId()) {
			if (listener != null)
				listener.onRepeat(cameraSettings);
		} else if (v.getId() == btnComplete.getId()) {
			if (listener != null)
				listener.onComplete(cameraSettings);
		} else if (v.getId() == btnCancel.getId()) {
			if (listener != null)
				listener.onClose();
		} else if (v.getId() == btnPlayVideo.getId()) {
			// Only video media ("v") responds to the play button; photos ignore it.
			if (cameraSettings != null && cameraSettings.getMediaType().equals("v"))
				playVideo();
		}
	}
	
	/**
	 * Hides the play button during playback; any failure hides all media so an unplayable capture
	 * cannot be sent.
	 */
	private void playVideo() {
		btnPlayVideo.setVisibility(View.GONE);
		try {
			videoView.seekTo(0);
			videoView.start();
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Rewinding and showing the play button again lets the user replay the clip.
					videoView.seekTo(0);
					btnPlayVideo.setVisibility(View.VISIBLE);
				}
			});
		} catch (Exception e) {
			hideMedia();
			AppLogger.logThrowable(e);
		}
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		refreshPreview();
	}

	private void refreshPreview()
	{
		// onProfileReady also calls this method, and it can arrive before the views are bound.
		if (cameraSettings == null || btnCancel == null)
			return;
		
		String filePath = cameraSettings.getFilePath();
		final File image = new File(filePath);
		// A zero-length file counts as missing, so a 0-byte capture hides the media and the send
		// button.
		if (image.exists() && image.length() > 0) 
		{
			// A media type other than "p" or "v" leaves every visibility unchanged.
			if (cameraSettings.getMediaType().equals("p"))
			{
				videoView.setVisibility(View.GONE);
				btnPlayVideo.setVisibility(View.GONE);
				btnComplete.setVisibility(View.VISIBLE);
				imagePreview.setVisibility(View.VISIBLE);
				Bitmap bitmap = ImageLoaderHelper.loadFileBitmap(new File(filePath));
				// A file that exists but does not decode still hides the media and the send
				// button.
				if (bitmap != null)
					imagePreview.setImageBitmap(bitmap);
				else {
					imagePreview.setImageBitmap(null);
					hideMedia();
				}
			} 
			else if (cameraSettings.getMediaType().equals("v")) 
			{
				videoView.setVisibility(View.VISIBLE);
				btnPlayVideo.setVisibility(View.VISIBLE);
				imagePreview.setVisibility(View.GONE);
				btnComplete.setVisibility(View.VISIBLE);
				try {
					videoView.setVideoPath(cameraSettings.getFilePath());
					// The preview starts playing immediately rather than waiting for the play
					// button.
					playVideo();
				} catch (Exception e) {
					hideMedia();
					AppLogger.logThrowable(e);
				}
			}
		} 
		else
			hideMedia();
	}

	/**
	 * Cancel and repeat stay visible, so the user can still discard or retake.
	 */
	private void hideMedia() {
		btnComplete.setVisibility(View.GONE);
		imagePreview.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		btnPlayVideo.setVisibility(View.GONE);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		stopPlayback();
	}

	private void stopPlayback() {
		// videoView is null if onPause runs before the views are bound, hence the guard.
		if (videoView != null && videoView.isPlaying())
			videoView.stopPlayback();
	}
}
