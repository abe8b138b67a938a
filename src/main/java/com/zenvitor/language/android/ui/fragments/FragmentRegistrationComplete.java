/*
 * Shows the registration-complete screen, where the enter, tutorial, watch and video-preview views
 * forward taps to a RegistrationCompleteListener set by the owner. Setup loads a bundled tutorial
 * bitmap to learn its size. Once the preview has a width, onGlobalLayout resizes its height to
 * keep that aspect ratio. Outside the CHINA region it requests an icon from the server link
 * settings, and centralListener shows the downloaded file or a gray placeholder.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zenvitor.android.common.servers.central.FileItem;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.android.common.ui.controls.UnderlineTextView;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ServerRegions;
import com.zenvitor.language.android.ui.activities.ActivityRegistrationComplete;

public class FragmentRegistrationComplete extends HPFragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, KeyEventListener {
	public static interface RegistrationCompleteListener {
		void onEnterClicked();
		void onTutorialClicked();
		void onWatchClicked();
		void onVideoClicked();
	}

	private LayoutInflater inflater;
	private Context context;
	private View enterButton;
	private View tutorialButton;
	private UnderlineTextView showOnButton;
	private ImageView videoPreview;
	private RegistrationCompleteListener listener;
	private int videoWidth;
	private int videoHeight;

	// region Initialization and Layouts
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.inflater = inflater;
		context = this.inflater.getContext();
		return this.inflater.inflate(R.layout.fragment_registration_complete, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findViews reads getView(), which returns the layout only after onCreateView, so it must
		// run here rather than earlier.
		findViews();
		setupViews();
	}

	private void findViews() {
		enterButton = this.getView().findViewById(R.id.btnEnterZenviTor);
		showOnButton = (UnderlineTextView) this.getView().findViewById(R.id.btnShowOn);
		tutorialButton = this.getView().findViewById(R.id.btnSeeWrittenTutorial);
		videoPreview = (ImageView) this.getView().findViewById(R.id.imgVideoPreview);
	}

	private void setupViews() {
		enterButton.setOnClickListener(this);
		tutorialButton.setOnClickListener(this);
		showOnButton.setOnClickListener(this);
		videoPreview.setOnClickListener(this);
		// The bitmap is used only for its dimensions. videoWidth must be set before onGlobalLayout
		// divides by it, which is why these assignments precede registering the layout listener.
		Bitmap bmp = ImageLoaderHelper.loadResourceBitmap(getTutorialImageRes());
		videoWidth = bmp.getWidth();
		videoHeight = bmp.getHeight();

		videoPreview.getViewTreeObserver().addOnGlobalLayoutListener(this);
		registerCentral();
		showOnButton.setText(getWatchLabel());
	}

	private void registerCentral(){
		bindCentralListener(centralListener);
	}

	private void addCentralListener(FileItem fileListener){
		// The preview is the registration-complete icon of the link settings. A "zh-CN" profile
		// asks for the CN icon instead of the default one.
		if (getProfileTitle().compareTo("zh-CN") == 0){
			getServerApi().getBeSettings().getLinks().downloadYoutubeCnIcon(fileListener);
		} else {
			getServerApi().getBeSettings().getLinks().downloadYoutubeIcon(fileListener);
		}
	}

	private void removeCentralListener(FileItem fileListener){
		// Icon downloads are one-shot requests: with none asked for, no result reaches the
		// preview, which keeps its bundled drawable.
	}

	/**
	 * onReady shows the gray placeholder. onResult shows the downloaded file, and a failed
	 * download falls back to the same placeholder through onReady.
	 */
	private FileItem centralListener = new FileItem() {
		@Override
		public void onReady() {
			super.onReady();
			ImageLoaderHelper.setResourceImage(videoPreview, R.drawable.gray_big);
		}
		@Override
		public void onResult(DownloadItem item) {
			super.onResult(item);
			if (item.isDownloaded()) {
				ImageLoaderHelper.displayFile(item.getFile(), videoPreview);
			} else {
				onReady();
			}
		}
	};

	private void bindCentralListener(FileItem fileListener){
		// The CHINA region goes to the no-op path, so no icon request is made; any other region
		// requests one.
		if (ServerRegions.getServerRegion() == ServerRegions.ServerRegion.CHINA){
			removeCentralListener(fileListener);
		} else {
			addCentralListener(fileListener);
		}
	}

	private int getTutorialImageRes() {
		// Any region value besides the two listed falls back to the CHINA drawable.
		switch (ServerRegions.getServerRegion()) {
			case CHINA:
				return R.drawable.ic_tudou_tutorial;
			case OUTSIDE_CHINA:
				return R.drawable.ic_tutorial_youtube;
		}

		return R.drawable.ic_tudou_tutorial;
	}

	private String getWatchLabel() {
		// Any region value besides the two listed gets an empty label.
		switch (ServerRegions.getServerRegion()) {
			case CHINA:
				return ProgramAccess.getString(R.string.watch_on_youtube);
			case OUTSIDE_CHINA:
				return ProgramAccess.getString(R.string.watch_on_tudou);
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		// Each branch does nothing when no listener has been set.
		if (v.getId() == enterButton.getId()) {
			if (listener != null)
				listener.onEnterClicked();
		} else if (v.getId() == tutorialButton.getId()) {
			if (listener != null)
				listener.onTutorialClicked();
		} else if (v.getId() == videoPreview.getId()) {
			if (listener != null)
				listener.onVideoClicked();
		} else if (v.getId() == showOnButton.getId()) {
			if (listener != null)
				listener.onWatchClicked();
		}
	}

	public void setListener(RegistrationCompleteListener listener) {
		this.listener = listener;
	}

	@Override
	public int getListSize() {
		return ActivityRegistrationComplete.Step.RegistrationCompleteLowTs.getCode();
	}

	@Override
	public void onGlobalLayout() {
		// The width is 0 until the first layout pass, so the listener stays registered until then
		// and is removed so the resize happens once. For example, a 720 px wide preview with a
		// 480×270 bitmap gives rate 1.5 and height 405.
		if (videoPreview.getWidth() > 0) {
			videoPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			float rate = (float) videoPreview.getWidth() / (float) videoWidth;
			videoPreview.getLayoutParams().height = (int) (videoHeight * rate);
			videoPreview.requestLayout();
		}
	}

	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		// Returning false consumes no key, so every key event continues to other handlers.
		return false;
	}
}
