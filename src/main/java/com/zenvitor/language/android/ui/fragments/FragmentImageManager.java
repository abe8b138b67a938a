/*
 * Lets the user collect image files from the camera or the gallery, shows them in a swipeable
 * pager with a footer strip of thumbnails, and hands the result back through ImageManagerCallback.
 * The PickerRequest from the hosting activity carries the starting paths, a maximum count and an
 * optional source to launch at once. refreshSelection loads that request into ImageListController,
 * which keeps the path list and both adapters in step. PhotoPicker is created lazily and reports
 * chosen files back to ImageListController, after which saveSelection writes the paths into the
 * PickerRequest; the same write happens on pause and before Back or Next.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.android.common.ui.menu.BottomSheetMenu;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.AdapterFooterImageManager;
import com.zenvitor.language.android.adapters.ItemPagerAdapter;
import com.zenvitor.language.android.chatitem.CentralListener;
import com.zenvitor.language.android.controllers.ImageFooterController;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.FileAvatarSource;
import com.zenvitor.language.android.help_classes.MediaFileUtils;
import com.zenvitor.language.android.help_classes.MediaIdGenerator;
import com.zenvitor.language.android.help_classes.PhotoPicker;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.json.PickerRequest;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.ui.activities.ActivityImageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentImageManager extends HPFragment implements View.OnClickListener, KeyEventListener {
	private TextView headerText;
	private View headerPanel;
	private PhotoPicker imageCapture;
	private PickerRequest pickerArgs;

	private ViewPager pager;
	private View nextButton;
	private View backButton;
	private View bottomPreview;
	private ItemPagerAdapter pagerAdapter;
	private ImageFooterController previewController;
	private AdapterFooterImageManager footerAdapter;
	/**
	 * Owns the selected path list and mirrors every add or remove into footerAdapter and
	 * pagerAdapter. It also listens to the pager and the footer, so those must be set up before it
	 * is used.
	 */
	private ImageListController imageList = new ImageListController();
	private ImageManagerCallback callback;
	/**
	 * Non-null while the source chooser sheet is showing; showSourceChooser uses it so a second
	 * sheet is not opened.
	 */
	private BottomSheetMenu optionsDialog;

	/**
	 * Builds the picker on first use and reuses it after that. The file prefix callback reads
	 * pickerArgs at call time, so a PickerRequest must be set before the picker names a file. Crop
	 * starts on, output goes to the temp directory, and 1280 and JPEG are passed as the resize
	 * options.
	 */
	public PhotoPicker getImageCapture() {
		if (imageCapture == null) {
			PhotoPicker.TempFileProvider tempFileProvider = new PhotoPicker.TempFileProvider() {
				@Override
				public String getFilePrefix() {
					return MediaIdGenerator.instance.generateIdByType(pickerArgs.getChatId(), getProfileId(), pickerArgs.getNameType());
				}

				@Override
				public File getTempDirectory() {
					return new File(StoragePaths.getTempPath());
				}
			};
			imageCapture = new PhotoPicker(this,
				tempFileProvider,
				new PhotoPicker.PickCallback() {
					@Override
					public void onLoadingChanged(boolean isLoading) {
						if (callback != null)
							callback.onLoadingChanged(isLoading);
					}

					@Override
					public void onPhotoSelected(boolean succeeded, File photo, boolean isCameraCall) {
						// A photo is added only when the pick succeeded and the file is really on
						// disk; otherwise the call is ignored.
						if (succeeded && photo != null && photo.exists()) {
							imageList.addFile(photo);
							saveSelection();
							
							// Only camera shots are also copied to the gallery, on the background
							// pool so the UI thread is not blocked.
							if (isCameraCall) {
								List<File> galleryPhotos = new ArrayList<>(1);
								galleryPhotos.add(photo);
								new SaveImagesTask().executeOnExecutor(BackgroundExecutors.pool, galleryPhotos);
							}
						}
					}

					@Override
					public void onPhotosSelected(boolean succeeded, List<File> photos, boolean isCameraCall) {
						// A null or empty list adds nothing; addFiles then also skips entries that
						// are null or missing.
						if (succeeded && photos != null && !photos.isEmpty()) {
							imageList.addFiles(photos);
							saveSelection();
							
							if (isCameraCall)
								new SaveImagesTask().executeOnExecutor(BackgroundExecutors.pool, photos);
						}
					}

					// Video results are ignored.
					@Override
					public void onVideoSelected(boolean cropped, File video, boolean isCameraCall) {
					}
				})
				.setCropMode(true)
				.setTargetDirectory(StoragePaths.getTempPath())
				.setResizeOptions(1280, Bitmap.CompressFormat.JPEG);
		}
		return imageCapture;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_imagemanager, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The hosting activity must be an ActivityImageManager, or this cast throws. Its request
		// replaces any request set earlier through setPickerRequest.
		pickerArgs = ((ActivityImageManager)getActivity()).getPickerRequest();

		// Restores the picker's pending output path and crop flag saved by onSaveInstanceState, so
		// the picker is set up as before when a result arrives after recreation.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("TmpUri"))
				getImageCapture().setOutputPath(savedInstanceState.getString("TmpUri"));
			if (savedInstanceState.containsKey("LockSquare"))
				getImageCapture().setCropEnabled(savedInstanceState.getBoolean("LockSquare", true));
		}

		// Views must be bound and adapters created before refreshSelection, which returns early
		// while headerPanel is null and otherwise fills both adapters.
		bindViews(view);
		setupViews(view);
		refreshSelection();
	}
	
	private void bindViews(View v) {
		headerPanel = v.findViewById(R.id.pnlHeader);
		headerText = (TextView)v.findViewById(R.id.txtHeader);
		backButton = v.findViewById(R.id.btnBack);
		nextButton = v.findViewById(R.id.btnNext);
		pager = (ViewPager)v.findViewById(R.id.pager);
		bottomPreview = v.findViewById(R.id.pnlBottomPreview);
	}

	private void setupViews(View v) {
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		footerAdapter = new AdapterFooterImageManager(v.getContext());
		footerAdapter.setListener(imageList);
		previewController = new ImageFooterController(bottomPreview, imageList);
		previewController.setAdapter(footerAdapter);
		pagerAdapter = new ItemPagerAdapter(v.getContext());
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(imageList);
	}

	/**
	 * Can be called before the view exists. In that case refreshSelection does nothing, and
	 * onViewCreated later reads the request from the activity again.
	 */
	public void setPickerRequest(PickerRequest data) {
		pickerArgs = data;
		refreshSelection();
	}

	private void refreshSelection() {
		// headerPanel doubles as the check that bindViews has run.
		if (pickerArgs == null || headerPanel == null)
			return;
		
		imageList.setPaths(pickerArgs.getImages());
		// Source 2 opens the camera with crop on, and source 1 opens the gallery with crop off.
		// Any other positive value launches nothing but is still cleared.
		int source = pickerArgs.getSource();
		if (source > 0) {
			try {
				if (source == 2)
					getImageCapture().setCropEnabled(true).capturePhoto();
				else if (source == 1) {
					// With no positive maximum the gallery allows one image; otherwise it allows
					// the rest of the quota. For example, max 5 with 2 already chosen gives
					// pickImages(3).
					int maxImageSelectionCount = pickerArgs.getMaxCount();
					int allowedImageSelectionCount = 1;
					if (maxImageSelectionCount > 0)
						allowedImageSelectionCount = maxImageSelectionCount - imageList.getPaths().size();
					getImageCapture().setCropEnabled(false).pickImages(allowedImageSelectionCount);
				}
			} catch (Exception ex) {
				AppLogger.logThrowable(ex);
			}
			
			// Cleared even if the launch threw, so a later call with the same request does not
			// launch the picker again.
			pickerArgs.setSource(0);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		saveSelection();
	}
	
	/**
	 * Writes the live path list into the request; does nothing before a request is set.
	 */
	private void saveSelection() {
		if (pickerArgs != null)
			pickerArgs.setImages(imageList.getPaths());
	}
	
	public void setCallback(ImageManagerCallback callback) {
		this.callback = callback;
	}

	@Override
	public int getListSize() {
		// Reports the MANAGER page id of ActivityImageManager.
		return ActivityImageManager.Page.MANAGER.id;
	}

	/**
	 * Keeps index i of paths, footerAdapter and pagerAdapter on the same image, as long as changes
	 * go through these methods.
	 */
	private class ImageListController implements ViewPager.OnPageChangeListener, AdapterFooterImageManager.FooterImageListener, ImageFooterController.FooterClickListener {
		private List<String> paths = new ArrayList<>();

		@Override
		public void onAddImage() {
			showSourceChooser();
		}

		@Override
		public void onImageSelected(int position) {
			pager.setCurrentItem(position);
		}

		@Override
		public void onImageDeleted(int position) {
			// Positions at or past the end are ignored. Otherwise the same index is removed from
			// the list and from both adapters so they stay aligned.
			if (paths.size() > position) {
				paths.remove(position);
				footerAdapter.removeImage(position);
				pagerAdapter.removeItem(position);
			}
		}

		/**
		 * Null or missing files are skipped, so all three lists receive only existing files. Each
		 * adapter gets its own FileAvatarSource instance.
		 */
		public void addFiles(List<File> files) {
			List<String> filePaths = new ArrayList<>();
			List<CentralListener> profiles = new ArrayList<>();
			List<FileAvatarSource> avatars = new ArrayList<>();
			for (File file : files) {
				if (file != null && file.exists()) {
					filePaths.add(file.getAbsolutePath());
					profiles.add(new FileAvatarSource(file));
					avatars.add(new FileAvatarSource(file));
				}
			}

			paths.addAll(filePaths);
			footerAdapter.addImages(avatars);
			pagerAdapter.addItems(profiles);
			// After 50 ms the pager moves to its last page, which holds the newest image; if the
			// pager is empty by then, nothing happens.
			pager.postDelayed(new Runnable() {
				@Override
				public void run() {
					int pageCount = pagerAdapter.getCount();
					if (pageCount > 0)
						pager.setCurrentItem(pageCount - 1);
				}
			}, 50);
		}
		
		/**
		 * Unlike addFiles, this does not check that the file exists; the picker callback checks
		 * that before calling it.
		 */
		public void addFile(File file) {
			paths.add(file.getAbsolutePath());
			footerAdapter.addImage(new FileAvatarSource(file));
			pagerAdapter.addItem(new FileAvatarSource(file));
			pager.postDelayed(new Runnable() {
				@Override
				public void run() {
					int pageCount = pagerAdapter.getCount();
					if (pageCount > 0)
						pager.setCurrentItem(pageCount - 1);
				}
			}, 50);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		/**
		 * Keeps the footer highlight and its scroll position in step with the page the user swiped
		 * to.
		 */
		@Override
		public void onPageSelected(int position) {
			footerAdapter.setSelectedPosition(position);
			previewController.scrollToItem(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
		
		/**
		 * Returns the live list, not a copy, so callers see later changes.
		 */
		private List<String> getPaths() {
			return paths;
		}

		/**
		 * value must not be null. Paths whose files no longer exist are dropped, so three paths
		 * with one deleted file leave two. The footer is replaced wholesale, and the pager is
		 * emptied from the last index down before it is refilled.
		 */
		private void setPaths(List<String> value) {
			paths = new ArrayList<>();
			List<FileAvatarSource> libAvatars = new ArrayList<>();
			List<CentralListener> appAvatars = new ArrayList<>();
			for (String path : value) {
				File file = new File(path);
				if (file.exists()) {
					paths.add(path);
					libAvatars.add(new FileAvatarSource(file));
					appAvatars.add(new FileAvatarSource(file));
				}
			}

			footerAdapter.replaceImages(libAvatars);
			for (int i = pagerAdapter.getCount() - 1; i >= 0; i--)
				pagerAdapter.removeItem(i);
			pagerAdapter.addItems(appAvatars);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only once the picker exists. An empty output path is skipped, which matches the
		// containsKey checks in onViewCreated.
		if (imageCapture != null) {
			String path = imageCapture.getOutputPath();
			if (!TextUtils.isEmpty(path))
				outState.putString("TmpUri", path);
			outState.putBoolean("LockSquare", imageCapture.isCropEnabled());
		}
	}
	
	@Override
	public boolean onKey(int keyCode, KeyEvent event) {
		// Returns false so key events are not consumed here.
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only these request codes are passed on to the picker; results for any other code get
		// only the base class handling above.
		switch (requestCode){
			case 6709:
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
				getImageCapture().onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	private void showSourceChooser() {
		// Does nothing without a current activity or while a sheet is already open.
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity == null || optionsDialog != null)
			return;
		
		int maxImageSelectionCount = pickerArgs.getMaxCount();
		// At or above a positive maximum, the user gets a toast instead of the sheet.
		if (maxImageSelectionCount > 0 && imageList.getPaths().size() >= maxImageSelectionCount) {
			// Tell user about limited excess
			Toast.makeText(ProgramAccess.getContext(), String.format(ProgramAccess.getString(R.string.max_is_up_to_count), String.valueOf(maxImageSelectionCount)), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Computed once when the sheet opens, so a gallery pick uses the count from that moment.
		final int allowedImageSelectionCount = maxImageSelectionCount > 0 ? maxImageSelectionCount - imageList.getPaths().size() : 1;

		optionsDialog = new BottomSheetMenu(new BottomSheetMenu.Listener() {
			@Override
			public void onItemClick(int id) {
				try {
					switch (id) {
						case 0:
							getImageCapture().setCropEnabled(true).capturePhoto();
							break;
						case 1:
							getImageCapture().setCropEnabled(false).pickImages(allowedImageSelectionCount);
							break;
					}
				} catch (Exception ex) {
					AppLogger.logThrowable(ex);
				}
			}

			@Override
			public void onDismissed() {
				// Clearing the field lets the next add tap open a new sheet.
				optionsDialog = null;
			}
		});

		optionsDialog.addItem(0, R.drawable.ic_chat_camera, ProgramAccess.getString(R.string.camera));
		optionsDialog.addItem(1, R.drawable.ic_chat_gallery, ProgramAccess.getString(R.string.gallery));
		try {
			optionsDialog.show(activity);
		} catch (Exception ex) {
			// Reset so that a failed show does not block later attempts.
			optionsDialog = null;
			AppLogger.logThrowable(ex);
		}
	}

	@Override
	public void onClick(View view) {
		// Without a callback, Back and Next do nothing and do not save the selection either.
		if (view.getId() == backButton.getId()) {
			if (callback != null) {
				saveSelection();
				callback.onBack(pickerArgs);
			}
		} else if (view.getId() == nextButton.getId()) {
			if (callback != null) {
				saveSelection();
				callback.onNext(pickerArgs);
			}
		}
	}
	
	public interface ImageManagerCallback {
		void onLoadingChanged(boolean isLoading);

		void onBack(PickerRequest request);

		void onNext(PickerRequest request);
	}

	/**
	 * Copies each camera file to the gallery. Only the first list argument is read, and a failure
	 * on one file is logged without stopping the rest.
	 */
	private class SaveImagesTask extends AsyncTask<List<File>, Void, Void> {
		@Override
		protected Void doInBackground(List<File>... files) {
			for(File file : files[0]) {
				try {
					MediaFileUtils.saveToGallery(file);
				} catch (Exception ex){
					AppLogger.logThrowable(ex);
				}
			}
			return null;
		}
	}
}
