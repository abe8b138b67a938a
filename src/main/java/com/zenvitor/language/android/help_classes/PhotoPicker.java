/*
 * Lets a fragment or activity get photos or video from the gallery picker, the system camera, an
 * in-app recorder, an image cropper or an external editor, and hands the resulting local files to
 * a PickCallback. Each public pick method first asks for the needed runtime permission, may
 * prepare a temporary file through the TempFileProvider, and starts another activity with a fixed
 * request code. The host must pass its onActivityResult calls here so the matching branch can
 * copy, convert, crop, edit or compress the result. outputUri, currentFile, captureFile and
 * cameraCapture carry state from launch to result, so one request should finish before the next
 * starts. Crop and edit mode chain further launches before the callback fires.
 */
package com.zenvitor.language.android.help_classes;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.ActivityUtils;
import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.android.common.help_classes.permissions.PermissionCallback;
import com.zenvitor.android.common.help_classes.permissions.PermissionType;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.camera.v2.chat_camera.ActivityPhotoVideoRecorder;
import com.zenvitor.language.android.help_classes.crop.ImageCropper;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.UniversalImageLoaderEngine;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhotoPicker {
	
	/**
	 * Lower-case extensions that copyOrConvertImage treats as the same JPEG format, so a "jpeg"
	 * source copied to a "jpg" target is copied byte for byte rather than re-encoded.
	 */
	private final static Set<String> imageExtensions = new HashSet<String>();
	
	static
	{
		imageExtensions.add("jpg"); 
		imageExtensions.add("jpeg");
	}
	
	/**
	 * Default temp location: the JVM temp directory with an empty prefix, so newTempFile(".jpg")
	 * gives a file named just ".jpg" there. Subclasses can override either method.
	 */
	public static class TempFileProvider
	{
		public File getTempDirectory() {
			return new File(System.getProperty("java.io.tmpdir"));
		}
		
		public String getFilePrefix() {
			return "";
		}
	}
	
	/**
	 * Every hook is an empty method by default, so a subclass overrides only the ones it needs.
	 * fromCamera receives the cameraCapture flag of the last launch.
	 */
	public static abstract class PickCallback
	{
		protected void onPhotosSelected(boolean success, List<File> images, boolean fromCamera) { }
		protected void onPhotoSelected(boolean success, File image, boolean fromCamera) { }
		protected void onVideoSelected(boolean success, File video, boolean fromCamera) { }
		protected void onLoadingChanged(boolean bLoading) { }
	}
	
	private Activity 	activity;
	private Fragment 	fragment;
	private PickCallback callback;
	/**
	 * Where the current launch should write, or where its result was found. Several result
	 * branches overwrite it before reading it, and getOutputPath exposes it.
	 */
	private Uri 		outputUri;
	private boolean 	editMode;
	private boolean 	cropMode;
	/**
	 * The file for the current request. It is reported as it is when a result code is neither OK
	 * nor cancelled.
	 */
	private File 		currentFile;
	private final TempFileProvider pathProvider;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	private boolean resizeEnabled;
	private int maxWidth;
	private int maxHeight;
	private boolean 	cameraCapture;
	private boolean 	cropEnabled = true;
	private boolean 	loading = false;
	private String 		targetDirectory;
	/**
	 * Real file behind the FileProvider content URI set by capturePhoto. getResultFile returns it
	 * when outputUri has the content scheme.
	 */
	private File 		captureFile;
	
	/**
	 * A null callback is rejected here, so the callback null checks in the notify methods always
	 * pass.
	 */
	private PhotoPicker(Activity activity, TempFileProvider pathProvider, PickCallback clb) {
		this.activity 	= activity;
		this.callback 	= clb;
		this.pathProvider = pathProvider;
		if (callback == null)
			throw new IllegalArgumentException();
	}

	/**
	 * The activity is read from the fragment when the picker is built, so the fragment must
	 * already be attached.
	 */
	public PhotoPicker(Fragment fragment, TempFileProvider pathProvider, PickCallback clb) {
		this(fragment.getActivity(), pathProvider, clb);
		this.fragment = fragment;
	}
	
	public PhotoPicker setCropMode(boolean value) {
		this.cropMode = value;
		return this;
	}
	
	public PhotoPicker setEditMode(boolean value) {
		this.editMode = value;
		return this;
	}
	
	public boolean isCropEnabled() {
		return cropEnabled;
	}
	
	public PhotoPicker setCropEnabled(boolean value) {
		this.cropEnabled = value;
		return this;
	}
	
	/**
	 * One size bounds both dimensions. Example: setResizeOptions(1280, PNG) sets maxWidth and
	 * maxHeight to 1280 and makes compressImage write PNG.
	 */
	public PhotoPicker setResizeOptions(int size, Bitmap.CompressFormat compressFormat) {
		resizeEnabled = true;
		this.compressFormat = compressFormat;
		maxWidth = maxHeight = size;
		return this;
	}

	public PhotoPicker setTargetDirectory(String value) {
		targetDirectory = value;
		return this;
	}

	private String getTargetDirectory() {
		return targetDirectory;
	}
	
	/**
	 * Starting from the fragment makes the result arrive at the fragment's onActivityResult, which
	 * must then pass it to this class.
	 */
	private void launchIntent(Intent intent, int requestCode) {
		if (fragment == null)
			activity.startActivityForResult(intent, requestCode);
		else
			fragment.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Nothing happens, and no callback fires, if there is no current activity or storage
	 * permission is refused. If permission is granted, the multi-select gallery opens, allows at
	 * most maxCount items, and returns under code 6.
	 */
	public void pickImages(final int maxCount) {
		Activity currentActivity = ProgramAccess.getProgramController().getCurrentActivity();
		if (currentActivity != null) {
			ProgramAccess.getProgramController().getAppServices().requestPermission(currentActivity, PermissionType.STORAGE, new PermissionCallback() {
				@Override
				public void onPermissionResult(PermissionType permissionType, boolean granted, boolean shouldExplain) {
					if (permissionType == PermissionType.STORAGE && granted) {
						cameraCapture = false;
						currentFile = null;
						(fragment == null ? Matisse.from(activity) : Matisse.from(fragment))
								.choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
								.countable(true)
								.maxSelectable(maxCount)
								.gridExpectedSize(ProgramAccess.getResources().getDimensionPixelSize(R.dimen.matisse_grid_item_size))
								.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
								.thumbnailScale(0.85f)
								.theme(R.style.Matisse_Zhihu)
								.imageEngine(new UniversalImageLoaderEngine())
								.forResult(6);
					}
				}
			});
		}
	}

	/**
	 * Single-select version that returns under code 5. The temp file is only named here and set as
	 * outputUri. The chosen image is copied into a new temp file when the result arrives.
	 */
	public void pickImageFromStorage() {
		Activity currentActivity = ProgramAccess.getProgramController().getCurrentActivity();
		if (currentActivity != null) {
			ProgramAccess.getProgramController().getAppServices().requestPermission(currentActivity, PermissionType.STORAGE, new PermissionCallback() {
				@Override
				public void onPermissionResult(PermissionType permissionType, boolean granted, boolean shouldExplain) {
					if (permissionType == PermissionType.STORAGE && granted) {
						cameraCapture = false;
						currentFile = null;
						File dest = null;
						try {
							dest = newTempFile(".jpg");
						} catch (Exception e) {
							Toast.makeText(activity, ProgramAccess.getStringById(R.string.please_check_sd_card_shot_is_impossible), Toast.LENGTH_SHORT).show();
							AppLogger.logThrowable(e);
							return;
						}
						outputUri = Uri.fromFile(dest);
						(fragment == null ? Matisse.from(activity) : Matisse.from(fragment))
								.choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF))
								.gridExpectedSize(ProgramAccess.getResources().getDimensionPixelSize(R.dimen.matisse_grid_item_size))
								.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
								.thumbnailScale(0.85f)
								.theme(R.style.Matisse_Zhihu)
								.imageEngine(new UniversalImageLoaderEngine())
								.forResult(5);
					}
				}
			});
		}
	}

	/**
	 * Camera and audio permission are asked one after the other, and both are needed. requestCode
	 * is only passed to the recorder as its source extra, and the result always comes back under
	 * code 7.
	 */
	public void recordVideo(final int requestCode) {
		final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity != null) {
			ProgramAccess.getProgramController().getAppServices().requestPermission(activity, PermissionType.CAMERA, new PermissionCallback() {
				@Override
				public void onPermissionResult(PermissionType type, boolean granted, boolean shouldExplain) {
					if (type == PermissionType.CAMERA && granted) {
						ProgramAccess.getProgramController().getAppServices().requestPermission(activity, PermissionType.RECORD_AUDIO, new PermissionCallback() {
							@Override
							public void onPermissionResult(PermissionType type, boolean granted, boolean shouldExplain) {
								if (type == PermissionType.RECORD_AUDIO && granted) {

									cameraCapture = true;

									Intent intent = new Intent(activity, ActivityPhotoVideoRecorder.class);
									ActivityPhotoVideoRecorder.setSourceExtra(intent, requestCode);
									// This check uses the picker's own activity field, not the
									// current activity captured above.
									if (ActivityUtils.canHandleIntent(PhotoPicker.this.activity, intent)) {
										launchIntent(intent, 7);
									}
								}
							}
						});
					}
				}
			});
		}
	}
	
	public void capturePhoto() {
		final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if (activity != null) {
			ProgramAccess.getProgramController().getAppServices().requestPermission(activity, PermissionType.CAMERA, new PermissionCallback() {
				@Override
				public void onPermissionResult(PermissionType type, boolean granted, boolean shouldExplain) {
                    if (type == PermissionType.CAMERA && granted) {
                        cameraCapture = true;
                        currentFile = null;

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        File dest = null;
                        try {
                            dest = newTempFile(".jpg");
                            // The temp file is deleted before launch so the camera app writes a
                            // fresh file at that path.
                            dest.delete();
                        } catch (Exception e) {
                            Toast.makeText(PhotoPicker.this.activity, ProgramAccess.getStringById(R.string.please_check_sd_card_shot_is_impossible), Toast.LENGTH_SHORT).show();
                            AppLogger.logThrowable(e);
                            return;
                        }

                        captureFile = dest;

                        // From Lollipop on, the camera gets a FileProvider content URI. If the
                        // provider lookup throws, it gets a plain file URI instead. getResultFile
                        // later maps the content URI back to captureFile.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                outputUri = FileProvider.getUriForFile(ProgramAccess.getAppContext(), AppInfo.Version.getApplicationId() + ".fileprovider", dest);
                            } catch (Exception e) {
                                AppLogger.logThrowable(e);
                                outputUri = Uri.fromFile(dest);
                            }
                        } else
                            outputUri = Uri.fromFile(dest);

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                        if (ActivityUtils.canHandleIntent(PhotoPicker.this.activity, intent)) {
                            launchIntent(intent, 1);
                        }
                    }
                }
			});
		}

	}

	/**
	 * The same provider and extension always give the same path, so successive requests reuse one
	 * file. pickImages adds an index to keep its files apart.
	 */
	private File newTempFile(String extension) throws Exception {
		return new File(pathProvider.getTempDirectory(), pathProvider.getFilePrefix() + extension);
	}
	
	/**
	 * Adds the storage directory to the URI path when the path lacks it, then passes the file
	 * through compressImage into the target directory.
	 */
	private File resolveImageFile(Uri imageUri)
	{
		return compressImage(resolveStoragePath(imageUri.getPath()), getTargetDirectory());
	}

	private static File toFile(Uri uri) {
		return new File(uri.getPath());
	}

	/**
	 * An empty target path falls back to the temp path. The source is returned unchanged when it
	 * already lies under the target and either resizing is off or the sized bitmap fits maxWidth
	 * by maxHeight. Otherwise the image is loaded, sized if resizing is on and full size if not,
	 * then saved at quality 90 as the prefix plus the format extension. A failed load, a failed
	 * save or an exception gives back the source.
	 */
	private File compressImage(String sourcePath, String targetPath) {
		if (TextUtils.isEmpty(targetPath))
			targetPath = StoragePaths.getTempPath();
		File fSource = new File(sourcePath);
		
		// если изображение уже находится в нужной директории, то проверяем необходимость сжатия
		Bitmap bmpImage = null;
		if (sourcePath.contains(targetPath)) {
			if (!this.resizeEnabled)
				return fSource;
			bmpImage = ImageLoaderHelper.loadFileBitmapSized(fSource, maxWidth, maxHeight);
			// Example: with size 1024, a loaded 800 by 600 bitmap is within both bounds, so the
			// file already in place is kept.
			if (bmpImage == null || (bmpImage.getWidth() <= maxWidth && bmpImage.getHeight() <= maxHeight)) {
				return fSource;
			}
		}
		
		// если не удалось загрузить изображение, то возвращаем исходное изображение
		try {
			if (this.resizeEnabled) {
				if (bmpImage == null)
					bmpImage = ImageLoaderHelper.loadFileBitmapSized(fSource, maxWidth, maxHeight);
				if (bmpImage == null)
					return fSource;
			} else
				bmpImage = ImageLoaderHelper.loadFileBitmap(fSource);
			String name = pathProvider.getFilePrefix() + BitmapUtils.getFormatExtension(compressFormat);
			File fTarget = new File(targetPath, name);
			fTarget = BitmapUtils.saveBitmap(fTarget, bmpImage, compressFormat, 90);
			// The bitmap is recycled right after saving and must not be used again.
			bmpImage.recycle();
			return fTarget == null ? fSource : fTarget;
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			return fSource;
		}
	}
	
	/**
	 * Dispatch by request code: 1 and 2 read the photo at outputUri, 3 a video, 4 an edited image,
	 * 5 a single gallery pick, 6 a multi-pick and 7 the recorder. Code 6709 goes to the else
	 * branch, which reads cropper output. A cancelled result clears currentFile and reports
	 * success false. Any other non-OK code reports whatever currentFile holds.
	 */
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		
		
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode != 6709)
			{
				switch (requestCode)
				{
					case 1:
					try
					{
						currentFile = getResultFile(data);
						// Crop takes priority over edit. The cropper branch still opens the editor
						// afterwards when editMode is set, so both can run in turn.
						if (cropMode)
							startCrop(currentFile.getAbsolutePath());
						else if (editMode)
							editImage(currentFile.getAbsolutePath());
						else 
							notifyPhotoResult(currentFile, cameraCapture);
					}
					catch (Exception e)
					{
						Toast.makeText(activity, ProgramAccess.getStringById(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
						AppLogger.logThrowable(e);
					}
					break;
					case 2:
						try {
							currentFile = getResultFile(data);
							if (cropMode)
								startCrop(currentFile.getAbsolutePath());
							else if (editMode)
								editImage(currentFile.getAbsolutePath());
							else
								notifyPhotoResult(currentFile, cameraCapture);
						} catch (Exception e) {
							Toast.makeText(activity, ProgramAccess.getStringById(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
						}
						break;
					case 3:
						try {
							notifyVideoResult(getResultFile(data), cameraCapture);
						} catch (Exception e) {
							Toast.makeText(activity, ProgramAccess.getStringById(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
						}
						break;
					case 4:
						try {
							// The editor's URI is looked up in MediaStore's DATA column to get a
							// file path. The image is then compressed into the target directory,
							// with no crop or further edit.
							outputUri = resolveContentUri(data.getData());
							currentFile = resolveImageFile(outputUri);
							notifyPhotoResult(currentFile, cameraCapture);
						} 
						catch (Exception e) {
							Toast.makeText(activity, ProgramAccess.getStringById(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
						}
						break;
					case 5:
						try {
							List<Uri> uris = Matisse.obtainResult(data);
							if (uris != null && uris.size() > 0) {
								Uri src_uri = uris.get(0);
								// The first chosen item is copied into a fresh temp .jpg, or
								// converted when the extensions differ. The copy is skipped only
								// when the picked URI equals the destination.
								outputUri = Uri.fromFile(newTempFile(".jpg"));
								if (!outputUri.equals(src_uri) && src_uri != null)
									copyOrConvertImage(outputUri, src_uri);
								currentFile = toFile(outputUri);
								if (cropMode)
									startCrop(currentFile.getAbsolutePath());
								else if (editMode)
									editImage(currentFile.getAbsolutePath());
								else
									notifyPhotoResult(currentFile, cameraCapture);
							}
						} catch (Exception e) {
							Toast.makeText(activity, ProgramAccess.getStringById(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
							AppLogger.logThrowable(e);
						}
						break;
					case 6:
						try {
							List<Uri> uris = Matisse.obtainResult(data);
							int count = uris == null ? 0 : uris.size();
							if (count > 0) {
								List<File> files = new ArrayList<File>();
								for (Uri uri : uris)
								{
									File dest;
									try {
										// The index is files.size(), which counts only kept files.
										// With an empty prefix, items become "_0.jpg", "_1.jpg"
										// and so on, and a failed item's index is reused by the
										// next one.
										dest = newTempFile("_" + files.size() + ".jpg");
									} catch (Exception e) {
										Toast.makeText(activity, ProgramAccess.getStringById(R.string.please_check_sd_card_shot_is_impossible), Toast.LENGTH_SHORT).show();
										AppLogger.logThrowable(e);
										// If a temp file cannot be named, the images collected so
										// far are still reported before returning.
										notifyPhotosResult(files, cameraCapture);
										return;
									}
									try {
										outputUri = Uri.fromFile(dest);
										copyOrConvertImage(outputUri, uri);
										// An item is kept only if its copy exists and is
										// non-empty. Errors for one item are logged and the loop
										// moves on.
										if (dest.exists() && dest.length() > 0 )
											files.add(dest);
									} catch (Exception e) {
										AppLogger.logThrowable(e);
									}
								}
								notifyPhotosResult(files, cameraCapture);
							}
						} catch (Exception e) {
							Toast.makeText(activity, ProgramAccess.getStringById(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
							AppLogger.logThrowable(e);
						}
						break;
					case 7:
						Uri videoUri = data.getData();
						File file = new File(videoUri.getPath());
						if (file.exists()) {
							// The recorder's result type "p" is reported as a photo and "v" as a
							// video. Any other type, or a missing file, produces no callback.
							if (data.getType().equals("p"))
								notifyPhotoResult(file, cameraCapture);
							else if (data.getType().equals("v"))
								notifyVideoResult(file, cameraCapture);
						}
						break;

					default:
						break;
				}
			}
			else
			{
				try {
					// The crop wrote over its source, so the cropper's output URI points at that
					// file, which is then passed through resolveImageFile.
					outputUri = ImageCropper.getOutput(data);
					currentFile = resolveImageFile(outputUri);
					if (editMode)
						editImage(currentFile.getAbsolutePath());
					else
						notifyPhotoResult(currentFile, cameraCapture);
				} catch (Exception e) {
					// The message shown comes from the cropper's own error for this result.
					Toast.makeText(activity, ImageCropper.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			currentFile = null;
			notifyPhotoResult(currentFile, cameraCapture);
		}
		else
			 notifyPhotoResult(currentFile, cameraCapture);
	}
	
	/**
	 * Each notify method ends the loading state before delivering the result. Success is worked
	 * out from the file, so a null or missing file gives success false.
	 */
	private void notifyVideoResult(final File video, boolean cameraCapture) {
		if (callback != null) {
			callback.onLoadingChanged(false);
			loading = false;
			callback.onVideoSelected(video != null && video.exists(), video, cameraCapture);
			
		}
	}

	private void notifyPhotoResult(final File image, boolean cameraCapture) {
		if (callback != null) {
			callback.onLoadingChanged(false);
			loading = false;
			callback.onPhotoSelected(image != null && image.exists(), image, cameraCapture);
		}
	}


	private void notifyPhotosResult(final List<File> images, boolean cameraCapture) {
		if (callback != null) {
			callback.onLoadingChanged(false);
			loading = false;
			// For a list, success means at least one file. An empty list still reaches
			// onPhotosSelected, with success false.
			callback.onPhotosSelected(images != null && !images.isEmpty(), images, cameraCapture);
		}
	}
	
	/**
	 * Queries the MediaStore DATA column for the URI and returns a file URI for the first row's
	 * path. A null cursor or a missing column throws, and the only caller catches that.
	 */
	private static Uri resolveContentUri(Uri contentUri) throws Exception {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = ProgramAccess.getAppContext().getContentResolver().query(contentUri, filePathColumn, null, null, null);
		try {
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String path = cursor.getString(columnIndex);
			return Uri.fromFile(new File(path));
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Streams the URI's content into targetDirectory as "<current millis>.jpg" and returns that
	 * file's absolute path. On any failure it returns the URI's own path instead, so callers
	 * always get a string back.
	 */
	public static String copyUriToFile(Uri originalUri, File targetDirectory) 
	{
		ParcelFileDescriptor parcelFileDescritor = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        String newFilePath = "";
        try {
            parcelFileDescritor = 
                    ProgramAccess.getAppContext().getContentResolver().openFileDescriptor(originalUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescritor.getFileDescriptor();
            fis = new FileInputStream(fileDescriptor);
            File newFile = new File(targetDirectory, System.currentTimeMillis() + ".jpg");
            if (newFile.exists())
            	newFile.delete();
            fos = new FileOutputStream(newFile);
            byte[] buf = new byte[1024];
            int n;
            // Copies in 1 KB chunks until read returns -1.
            while (-1 != (n = fis.read(buf)))
                fos.write(buf, 0, n);
            fos.flush();
            newFilePath = newFile.getAbsolutePath();
		} catch (Exception e) {
			AppLogger.logThrowable(e);
			newFilePath = originalUri.getPath();
        } finally {
            if (fis != null) {
            	try { fis.close();} catch (Exception e) {}
            }
            if (fos != null) {
            	try { fos.close();} catch (Exception e) {}
            }
            if (parcelFileDescritor != null) {
            	try { parcelFileDescritor.close();} catch (Exception e) {}
            }
        }

        return newFilePath;
	}

	/**
	 * Starts the cropper so that it writes back over the source file. Returns false, after
	 * reporting the current file, if the temp file cannot be prepared, if the path is empty or the
	 * file is missing, or if starting the cropper threw. Otherwise returns true.
	 */
	private boolean startCrop(String sourcePath) {
		try {
			File destinationFile = newTempFile(".jpg");
			// The temp file is removed only when it is not the source itself. Deleting it when it
			// is the source would destroy the image about to be cropped.
			if (!destinationFile.getAbsolutePath().equals(new File(resolveStoragePath(sourcePath)).getAbsolutePath()))
				destinationFile.delete();
		} catch (Exception e) {
			Toast.makeText(activity, ProgramAccess.getStringById(R.string.please_check_sd_card_shot_is_impossible), Toast.LENGTH_SHORT).show();
			AppLogger.logThrowable(e);
			notifyPhotoResult(currentFile, cameraCapture);
			return false;
		}

		try {
			String preparedPath = resolveStoragePath(sourcePath);
			if (preparedPath == null || preparedPath.isEmpty()) {
				notifyPhotoResult(currentFile, cameraCapture);
				return false;
			}
			File sourceFile = new File(preparedPath);
			if (!sourceFile.exists()) {
				notifyPhotoResult(currentFile, cameraCapture);
				return false;
			}
			// Input and output are the same file, so the cropper overwrites the source.
			// setFreeform follows cropEnabled.
			outputUri = Uri.fromFile(sourceFile);
			if (fragment != null) {
				new ImageCropper(Uri.fromFile(sourceFile))
						.setOutput(outputUri)
						.withDefaults()
						.setFreeform(cropEnabled)
						.start(fragment);
			} else {
				new ImageCropper(Uri.fromFile(sourceFile))
						.setOutput(outputUri)
						.withDefaults()
						.setFreeform(cropEnabled)
						.start(activity);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			notifyPhotoResult(currentFile, cameraCapture);
			return false;
		}
		return true;
	}
	
	/**
	 * Example: with storage directory "/storage" and source "/DCIM/a.jpg", the result is
	 * "/storage/DCIM/a.jpg". A source that already contains "/storage" is returned as it is.
	 */
	private String resolveStoragePath(String source)
	{
		String storagePath = StoragePaths.getStorageDirectory();
		return source.contains(storagePath) ? source : storagePath + source;
	}
	
	private boolean editImage(String sourcePath)
	{
		// A null or empty path, or a missing file, returns false with no callback. When no app
		// handles ACTION_EDIT, currentFile is reported and false is returned.
		if (sourcePath != null && !sourcePath.isEmpty()) {
			File sourceFile = new File(sourcePath);
			if (!sourceFile.exists())
				return false;
			Intent intent = new Intent(Intent.ACTION_EDIT);
			// outputUri is set to the source file within this call. The read-permission flag lets
			// the chosen editor open the URI, and the result returns under code 4.
			intent.setDataAndType(outputUri = Uri.fromFile(sourceFile), "image/*");
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (ActivityUtils.canHandleIntent(activity, intent)) {
				launchIntent(Intent.createChooser(intent, null), 4);
				return true;
			} else
				notifyPhotoResult(currentFile, cameraCapture);
		}
		return false;
	}
	
	public String getOutputPath()
	{
		if (outputUri != null)
			return outputUri.getPath();
		return null;
	}
	
	public void setOutputPath(String path)
	{
		outputUri = Uri.fromFile(new File(path));
	}
	
	/**
	 * outputUri must be set. If the result intent carries a different URI, that content is first
	 * copied or converted into outputUri. A content-scheme outputUri is replaced by captureFile
	 * when one is set. Otherwise the file at outputUri's path is returned.
	 */
	private File getResultFile(Intent data) throws Exception
	{
		Uri src_uri = data != null ? data.getData() : null;
		if (!outputUri.equals(src_uri) && src_uri != null)
			copyOrConvertImage(outputUri, src_uri);
		
		if (ContentResolver.SCHEME_CONTENT.equals(outputUri.getScheme()) && captureFile != null)
			return captureFile;
		return toFile(outputUri);
	}
	
	private void copyOrConvertImage(Uri dest, Uri src) throws Exception
	{
		// A plain copy is made when either extension is unknown or empty, when they are equal, or
		// when both are in imageExtensions. Otherwise the image is re-encoded: png into a jpg
		// target becomes JPEG, and jpg into a png target becomes PNG. Any other target extension
		// writes nothing.
		String dest_ext = getExtension(dest);
		String src_ext = getExtension(src);
		if (dest_ext == null || src_ext == null || 
			dest_ext.equals(src_ext) || 
			(imageExtensions.contains(dest_ext) && 
			imageExtensions.contains(src_ext)
			) ||
			TextUtils.isEmpty(src_ext))
		{
			copyFile(dest, src);
		}
		else 
		{
			if (imageExtensions.contains(dest_ext.toLowerCase()))
				compressToFile(Bitmap.CompressFormat.JPEG, dest, src);
			else if ("png".equals(dest_ext.toLowerCase()))
				compressToFile(Bitmap.CompressFormat.PNG, dest, src);
		}
	}
	
	/**
	 * A content URI's extension comes from its MIME type via the content resolver. Any other URI's
	 * extension comes from the file path.
	 */
	private static String getExtension(Uri uri) 
	{
	    String extension;
	    if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) 
	        extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(ProgramAccess.getProgramController().getContentResolver().getType(uri));
	    else 
	    	extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());

	    return extension;
	}
	
	/**
	 * Decodes the source URI to a bitmap, saves it to the destination path at quality 90, then
	 * recycles the bitmap.
	 */
	private void compressToFile(Bitmap.CompressFormat format, Uri dest, Uri src) 
	{
		Bitmap bmp = ImageLoaderHelper.loadUriBitmap(src);
		BitmapUtils.saveBitmap(new File(dest.getPath()), bmp, format, 90);
		bmp.recycle();
	}

	/**
	 * Both ends are opened as file descriptors through the ContentResolver, so file and content
	 * URIs work alike, with the destination opened in "w" mode. The loop stops at the first read
	 * returning 0 or -1. Any error is rethrown after the finally block closes every stream and
	 * descriptor.
	 */
	private void copyFile(Uri dest, Uri src) throws Exception
	{
		FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        ParcelFileDescriptor source = null;
        ParcelFileDescriptor destination = null;
        try {
        	source = activity.getContentResolver().openFileDescriptor(src, "r");
        	destination = activity.getContentResolver().openFileDescriptor(dest, "w");
			inputStream = new FileInputStream(source.getFileDescriptor());
		    outputStream = new FileOutputStream(destination.getFileDescriptor());
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = inputStream.read(buf)) > 0) {
		    	outputStream.write(buf, 0, len);
		    }
		    // The descriptors are closed here and closed again in finally, where the repeated
		    // close is caught.
		    source.close();
		    destination.close();
		} catch (Throwable e) {
			throw e;
		}
		finally
		{
			if (inputStream != null)
				try {inputStream.close();} catch (IOException e) {e.printStackTrace();}
			if (outputStream != null)
				try {outputStream.close();} catch (IOException e) {e.printStackTrace();}
			if (source != null)
				try {source.close();} catch (IOException e) {e.printStackTrace();}
			if (destination != null)
				try {destination.close();} catch (IOException e) {e.printStackTrace();}
		}
	}
}
