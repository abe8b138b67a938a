/*
 * Runs a two-step camera flow in one content panel: a capture fragment, then a preview fragment,
 * swapped by showFragment. Both fragments read shared state back from this activity. That state is
 * the mutable mediaItem, the video and photo specs loaded in getProfile12, and the listeners from
 * getCaptureListener and reload. Capture callbacks write a type letter and file path into
 * mediaItem and switch to preview. Preview either returns to capture or finishes with the file as
 * result data.
 */
package com.zenvitor.language.android.help_classes.camera.v2.chat_camera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ThumbnailSpec;
import com.zenvitor.language.android.core.VideoSpec;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LinkVariablesManager;
import com.zenvitor.language.android.servers.BeProvider;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.ui.activities.HPActivityBase;

public class ActivityPhotoVideoRecorder extends HPActivityBase {
	
	public enum RecorderMode {
		CAPTURE(0),
		PREVIEW(1);

		public final int code;

		private RecorderMode(int value) {
			code = value;
		}

		/**
		 * Linear search over the constants; for example, 1 yields PREVIEW, while a value with no
		 * matching code throws instead of returning null.
		 */
		public static RecorderMode fromCode(int value) {
			RecorderMode e = null;
			for (RecorderMode item : RecorderMode.values()) {
				if (item.code == value) {
					e = item;
					break;
				}
			}
			if (e == null)
				throw new IllegalArgumentException("EFragment - fromInt");
			return e;
		}
	}

	/**
	 * One record shared with both fragments by reference; capture callbacks overwrite its type and
	 * path in place, and it is serialised to JSON across state saves.
	 */
	private CameraSettings mediaItem = new CameraSettings();
	private RecorderMode currentMode;
	private VideoSpec captureSettings;
	private ThumbnailSpec previewSettings;
	private FragmentPhotoVideoCapture.CaptureListener captureListener;
	private FragmentPhotoVideoPreview.PreviewCallback previewListener;

	public CameraSettings getMediaItem() {
		return mediaItem;
	}

	public VideoSpec getCaptureSettings() {
		return captureSettings;
	}

	public ThumbnailSpec getPreviewSettings() {
		return previewSettings;
	}

	/**
	 * Built lazily once and cached, so every caller gets the same instance; each callback either
	 * finishes the activity or moves to preview with the updated mediaItem.
	 */
	public FragmentPhotoVideoCapture.CaptureListener getCaptureListener() {
		if (captureListener == null) {
			captureListener = new FragmentPhotoVideoCapture.CaptureListener() {
				@Override
				public void onCameraUnavailable() {
					Toast.makeText(ActivityPhotoVideoRecorder.this, "Can't find device's camera", Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				public void onVideoCaptured(String path) {
					// "v" marks video and "p" photo; onComplete later passes this same string as
					// the type of the result intent.
					mediaItem.setMediaType("v");
					mediaItem.setFilePath(path);
					showFragment(RecorderMode.PREVIEW, mediaItem);
				}

				@Override
				public void onCancelled() {
					setResult(RESULT_CANCELED);
					finish();
				}

				@Override
				public void onPhotoCaptured(String path) {
					mediaItem.setMediaType("p");
					mediaItem.setFilePath(path);
					showFragment(RecorderMode.PREVIEW, mediaItem);
				}
			};
		}
		return captureListener;
	}

	/**
	 * Builds a fresh callback on each call, replacing the stored one. onComplete returns RESULT_OK
	 * with the path parsed as a Uri; onRepeat goes back to capture with the same mediaItem, so
	 * camera and flash choices carry over.
	 */
	public FragmentPhotoVideoPreview.PreviewCallback reload() {
		previewListener = new FragmentPhotoVideoPreview.PreviewCallback() {
			@Override
			public void onRepeat(CameraSettings settings) {
				showFragment(RecorderMode.CAPTURE, mediaItem);
			}

			@Override
			public void onComplete(CameraSettings settings) {
				Intent intent = new Intent();
				intent.setDataAndType(Uri.parse(settings.getFilePath()), settings.getMediaType());
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onClose() {
				setResult(RESULT_CANCELED);
				finish();
			}
		};
		return previewListener;
	}

	@Override
	protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_photovideorecorder);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

		// Only records the mode; the fragment itself is shown later, by onProfileReady.
		currentMode = RecorderMode.CAPTURE;
		getProfile12();
	}

	private void getProfile12() {
		// The extra picks the settings source: 0, also the default when the extra is absent, reads
		// the room settings, and 1 the items settings.
		int npSource = getIntent().getIntExtra("SSource", 0);

		BeProvider provider = ServerRegistry.getProvider();
		LinkVariablesManager.LinkVariables.VariableValues.MediaSettingsSet mediaSettingsSet = npSource == 0 ?
				provider.getBeRoom().getSettings() : npSource == 1 ?
				provider.getBeItems().getSettings() : null;
		// The capture fragment uses captureSettings for recording length and size, and
		// previewSettings for photo size.
		captureSettings = mediaSettingsSet.getVideoSettings();
		previewSettings = mediaSettingsSet.getPhotoSettings();
	}

	private void showFragment(RecorderMode mode, CameraSettings meData) {
		FragmentManager fm = getSupportFragmentManager();
		// Reuses a fragment already registered under the mode's name before creating one; the same
		// name is the tag, so later lookups find it.
		Fragment fragment = fm.findFragmentByTag(mode.toString());
		if (fragment == null)
			fragment = createFragment(mode);

		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.pnlContent, fragment, mode.toString());
		ft.show(fragment);
		ft.commit();

		currentMode = mode;
		// The screen is kept on only while the camera fragment is shown.
		if (currentMode == RecorderMode.CAPTURE)
			getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private Fragment createFragment(RecorderMode mode) {
		switch (mode) {
			case CAPTURE:
				return new FragmentPhotoVideoCapture();
			case PREVIEW:
				return new FragmentPhotoVideoPreview();
			default:
				return null;
		}
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		showFragment(currentMode, mediaItem);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as the ordinal but read back by fromCode; this works because each constant's code
		// equals its ordinal.
		outState.putInt("Fragment", currentMode.ordinal());
		if (mediaItem != null)
			outState.putString("Data", CameraSettings.toJson(mediaItem));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentMode = RecorderMode.fromCode(savedInstanceState.getInt("Fragment"));
		if (savedInstanceState.containsKey("Data"))
			mediaItem = CameraSettings.fromJson(savedInstanceState.getString("Data"));
	}

	/**
	 * Set on the launch intent to choose the settings source read by getProfile12.
	 */
	public static void setSourceExtra(Intent intent, int npSource) {
		intent.putExtra("SSource", npSource);
	}
}
