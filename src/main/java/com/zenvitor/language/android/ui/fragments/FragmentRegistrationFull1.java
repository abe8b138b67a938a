/*
 * Runs one registration step that gathers a profile photo and a gender before handing the
 * registration data on. The photo comes from several places in turn: a file just picked or
 * restored, the file already held by the registration data, a download of its photo URL, or a
 * default image. A lazily built PhotoPicker handles gallery and camera picks, and its result feeds
 * back into the same photo loading path. The gender toggles, the Next check and onPause all read
 * or write the shared photoFile and regState fields, and a StepListener receives the finished
 * profile, cancellation and loading state.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.android.common.servers.central.download.FlaggedDownloadItem;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chatitem.FileHolder;
import com.zenvitor.language.android.chatitem.FileItem;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.CommunityGuidelinesDialog;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.MediaIdGenerator;
import com.zenvitor.language.android.help_classes.PhotoPicker;
import com.zenvitor.language.android.help_classes.PressFeedbackListener;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.TouchStyleHolder;
import com.zenvitor.language.android.help_classes.json.RegistrationProfile;
import com.zenvitor.language.android.servers.central.cache.FileCacheEntry;
import com.zenvitor.language.android.ui.activities.ActivityImagePreviewer;
import com.zenvitor.language.android.ui.activities.ActivityRegistrationFull;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment for the first full registration page; it acts as click, long click and key listener for
 * its own views.
 */
@Deprecated
public class FragmentRegistrationFull1 extends HPFragment implements View.OnClickListener, View.OnLongClickListener, KeyEventListener {

    /**
     * Records which source started the last pick, so the pick result can be logged as gallery or
     * camera.
     */
    public static enum PhotoSource {GALLERY, PHOTO};

    private View nextButton;
    private View cancelButton;
    private ImageView photoView;
    private ImageView zodiacView;
    private View maleButton;
    private View femaleButton;
    /**
     * The chosen photo; null means none, and loadPhoto enables Next only when a photo is found.
     */
    private File photoFile;
    /**
     * Filled lazily by getRegState; code that reads the field directly sees null until that method
     * has run with a registration activity.
     */
    private RegistrationProfile regState;
    private StepListener callback;
    /**
     * Non-null while the photo menu is showing, which stops a second menu from opening.
     */
    private ContextMenu2 contextMenu;
    /**
     * Built on demand by getImagePicker and set back to null after every pick result.
     */
    private PhotoPicker imagePicker;
    private TouchStyleHolder maleToggle;
    private TouchStyleHolder femaleToggle;
    private ScrollView scrollView;
    private View genderPanel;
    /**
     * Static, so it is shared by all instances; it is set just before a pick starts and read when
     * the result arrives.
     */
    private static PhotoSource lastSource;

    /**
     * Builds the picker once with edit mode off, crop mode on, the temp path as target and resize
     * options of 1280 as JPEG, then reuses it until a pick result clears it.
     */
    public PhotoPicker getImagePicker() {
        if (imagePicker == null) {
            PhotoPicker.TempFileProvider provider = new PhotoPicker.TempFileProvider() {
                @Override
                public String getFilePrefix() {
                    // A new name each time, as the cropper's temp file must not be the picked copy.
                    return MediaIdGenerator.instance.generateUniqueId(getProfileSession().getUserId());
                }

                @Override
                public File getTempDirectory() {
                    return getProfileSession().getStorage().getTempDirectory();
                }
            };
            imagePicker = new PhotoPicker(this, provider, pickerListener)
                    .setEditMode(false)
                    .setCropMode(true)
                    .setTargetDirectory(StoragePaths.getTempPath())
                    .setResizeOptions(1280, Bitmap.CompressFormat.JPEG);
        }
        return imagePicker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the layout's own root layout parameters are not applied.
        return inflater.inflate(R.layout.fragment_registration_full_1, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first because initViews attaches listeners to them and reads them in
        // loadPhoto.
        bindViews(view);
        initViews(savedInstanceState);
    }

    public void setListener(StepListener callback) {
        this.callback = callback;
    }

    /**
     * Caches the activity's registration data only when the host is ActivityRegistrationFull;
     * otherwise it returns null and tries again on the next call.
     */
    public RegistrationProfile getRegState() {
        if (regState == null) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof ActivityRegistrationFull) {
                regState = ((ActivityRegistrationFull) activity).getRegistrationData();
                return regState;
            }
        }
        return regState;
    }

    private void bindViews(View view) {
        scrollView = (ScrollView)view.findViewById(R.id.scrollView);
        genderPanel = view.findViewById(R.id.pnlGender);
        nextButton = view.findViewById(R.id.btnNext);
        photoView = (ImageView) view.findViewById(R.id.imgProfilePhoto);
        zodiacView = (ImageView) view.findViewById(R.id.imgZodiac);
        maleButton = view.findViewById(R.id.btnMale);
        femaleButton = view.findViewById(R.id.btnFemale);
        cancelButton = view.findViewById(R.id.imgCancel);
    }

    /**
     * Reads back the three keys written by onSaveInstanceState, then wires listeners and shows the
     * photo.
     */
    private void initViews(Bundle savedInstanceState) {
        // restore saved state
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("Photo")) {
                String photoPath = savedInstanceState.getString("Photo");
                if (!StringUtils.isEmpty(photoPath))
                    photoFile = new File(photoPath);
            }

            // Restoring the output path builds the picker early, so a result that arrives after
            // recreation finds the same pending path.
            if (savedInstanceState.containsKey("TmpUri"))
                getImagePicker().setOutputPath(savedInstanceState.getString("TmpUri"));

            // The crop flag defaults to true when the stored value is missing.
            if (savedInstanceState.containsKey("LockSquare"))
                getImagePicker().setCropEnabled(savedInstanceState.getBoolean("LockSquare", true));
        }

        setupGenderButtons();
        cancelButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        photoView.setOnClickListener(this);
        photoView.setOnLongClickListener(this);
        loadPhoto();
    }

    /**
     * Both toggles follow one pattern: a tap records reg field 2 and the gender, then refreshes
     * both toggles, and a press guard can veto the tap.
     */
    private void setupGenderButtons() {
        ((TextView)maleButton.findViewById(R.id.txt)).setText(R.string.male);
        maleToggle = new TouchStyleHolder(ProgramAccess.getContext(), maleButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is written only once regState has been loaded by getRegState.
                if (regState != null) {
                    regState.addRegFields(2);
                    regState.setGender(ChatEnums.Gender.MALE);
                }
                updateGenderSelection();
            }
        });
        // Normal style uses gray colors with the icon tinted gray; the active style below keeps
        // the icon untinted and tints the pressed icon white.
        maleToggle.setNormalWithImages(
                R.color.lrp_gray4, R.color.lrp_gray3, R.color.lrp_gray5, R.color.lrp_gray2,
                BitmapUtils.tint(ProgramAccess.getColor(R.color.lrp_gray5), 0xFF, ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_male_pressed)),
                BitmapUtils.tint(ProgramAccess.getColor(R.color.lrp_gray2), 0xFF, ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_male_pressed))
        );
        maleToggle.setActiveStyle(
                R.color.lrp_blue2, R.color.lrp_blue3, R.color.lrp_white, R.color.lrp_white1,
                ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_male_pressed),
                BitmapUtils.tint(ProgramAccess.getColor(R.color.lrp_white1), 0xFF, ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_male_pressed))
        );
        // The guard runs before a press is accepted, so a locked gender never reaches the click
        // handler.
        new PressFeedbackListener(maleButton, maleToggle).setPressGuard(new PressFeedbackListener.PressGuard() {
            @Override
            public boolean allowPress() {
                return canChangeGender();
            }
        });
        ((TextView)femaleButton.findViewById(R.id.txt)).setText(R.string.female);
        femaleToggle = new TouchStyleHolder(ProgramAccess.getContext(), femaleButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regState != null) {
                    regState.addRegFields(2);
                    regState.setGender(ChatEnums.Gender.FEMALE);
                }
                updateGenderSelection();
            }
        });
        femaleToggle.setNormalWithImages(
                R.color.lrp_gray4, R.color.lrp_gray3, R.color.lrp_gray5, R.color.lrp_gray2,
                BitmapUtils.tint(ProgramAccess.getColor(R.color.lrp_gray5), 0xFF, ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_female_pressed)),
                BitmapUtils.tint(ProgramAccess.getColor(R.color.lrp_gray2), 0xFF, ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_female_pressed))
        );
        femaleToggle.setActiveStyle(
                R.color.lrp_pink1, R.color.lrp_pink2, R.color.lrp_white, R.color.lrp_white1,
                ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_female_pressed),
                BitmapUtils.tint(ProgramAccess.getColor(R.color.lrp_white1), 0xFF, ImageLoaderHelper.loadResourceBitmap(R.drawable.ic_startscreen_female_pressed))
        );
        new PressFeedbackListener(femaleButton, femaleToggle).setPressGuard(new PressFeedbackListener.PressGuard() {
            @Override
            public boolean allowPress() {
                return canChangeGender();
            }
        });
    }

    /**
     * Returns false when there is no current activity, or when profile flag 16 is set, in which
     * case an alert is shown whose text depends on flag 4.
     */
    private boolean canChangeGender() {
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return false;

        // flag 16: gender is locked, flag 4: verified by document
        if (ProfileHelper.hasFlag((HasCounter)getLegacyProfile(), 16)) {
            DialogHelper.showAlert(activity, null,
                    ProfileHelper.hasFlag((HasCounter)getLegacyProfile(), 4)
                            ? ProgramAccess.getString(R.string.about_gender_verified_document_lock)
                            : ProgramAccess.getString(R.string.about_gender_verified_lock),
                    ProgramAccess.getString(R.string.ok), null, null, null, null, null);
            return false;
        }
        return true;
    }

    /**
     * Exactly one toggle is on for MALE or FEMALE; for null or NONE both are off.
     */
    private void updateGenderSelection() {
        maleToggle.setTouched(regState.getGender() == ChatEnums.Gender.MALE);
        femaleToggle.setTouched(regState.getGender() == ChatEnums.Gender.FEMALE);
    }

    /**
     * Tries photo sources in order and stops at the first that applies; for example a bundle
     * restored with a Photo path takes the first branch and is pushed into the registration data.
     */
    private void loadPhoto() {
        // Returns early when the registration data is not reachable or views are not yet bound.
        if (getRegState() == null || nextButton == null)
            return;

        updateGenderSelection();

        try {
            // attempt to load picture from storage
            if (photoFile != null) {
                // Writes the file back so the registration data holds the same photo the view
                // shows.
                getRegState().setPhotoLocal(photoFile);
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.skin_btn_green);
                ImageLoaderHelper.displayFileSized(photoFile, photoView,
                        200, 200);

            } else if (getRegState().getPhotoLocal() != null && getRegState().getPhotoLocal().exists()) {
                // Adopts the registration data's file only when it still exists on disk.
                photoFile = getRegState().getPhotoLocal();
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.skin_btn_green);
                ImageLoaderHelper.displayFileSized(photoFile, photoView,
                        200, 200);

            } else {
                String photoUrl = getRegState().getPhotoUrl();

                if (!StringUtils.isEmpty(photoUrl)) {
                    // The download result arrives in photoLoadCallback, which enables Next on
                    // success or falls back to the default image.
                    FileCacheEntry fcEntry = getProfileSession().getFileCache().urlEntry(photoUrl);
                    getProfileSession().getMediaCache().getFileQueue().request(new FlaggedDownloadItem(fcEntry), photoLoadCallback);

                } else {
                    // With no photo at all, Next is disabled and grayed out.
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.btn_gray_normal);

                    // Clears the field and the registration data together so neither keeps a stale
                    // photo.
                    getRegState().setPhotoLocal(photoFile = null);
                    loadDefaultPhoto();
                }
            }
        } catch (Exception ex) {
            // Any failure is only logged; the view keeps whatever it showed before.
            AppLogger.logThrowable(ex);
        }
    }

    /**
     * Requests the default image through the file cache; defaultPhotoCallback shows it or a local
     * placeholder.
     */
    private void loadDefaultPhoto() {
        if (photoView == null)
            return;

        getProfileSession().getMediaCache().getFileQueue().request(new FlaggedDownloadItem(getProfileSession().getFileCache().fileEntry("/staticcontent/default_user.jpg")), defaultPhotoCallback);

    }

    /**
     * Saves the photo path, the picker's pending output path and the crop flag under the keys
     * initViews reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (photoFile != null)
            outState.putString("Photo", photoFile.getAbsolutePath());

        if (imagePicker != null) {
            String tmpUri = imagePicker.getOutputPath();
            if (!TextUtils.isEmpty(tmpUri))
                outState.putString("TmpUri", tmpUri);

            // The crop flag is saved only while a picker exists, so after a finished pick no key
            // is written.
            outState.putBoolean("LockSquare", imagePicker.isCropEnabled());
        }
    }

    /**
     * On a successful pick of an existing file it logs the source, adopts the file and reloads the
     * photo.
     */
    private PhotoPicker.PickCallback pickerListener = new PhotoPicker.PickCallback() {
        @Override
        public void onPhotoSelected(boolean isSuccess, File file, boolean isTaken) {
            if (isSuccess && file != null && file.exists()) {
                if (lastSource != null) {
                    Map<String, String> analyticsParams = new HashMap<>();
                    if (lastSource == PhotoSource.GALLERY)
                        analyticsParams.put("Action", "Avatar from Gallery");
                    else
                        analyticsParams.put("Action", "Avatar from Camera");
                    // Logged only when a source was recorded; lastSource is never reset, so it
                    // holds the most recent pick.
                    Analytics.logEventWithParams("Optional Full Reg Page 1", analyticsParams);
                }

                photoFile = file;
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.skin_btn_green);
                // loadPhoto now takes its first branch, so the registration data also receives the
                // file.
                loadPhoto();
            }
            // Runs on success and failure alike, so the next pick builds a new picker with default
            // settings.
            imagePicker = null;
        }

        @Override
        public void onLoadingChanged(boolean isStarted) {
            // Forwards picker progress to the listener, which may show a loading state.
            if (callback != null)
                callback.setLoading(isStarted);
        }
    };

    /**
     * Dispatches on view id; Next proceeds only after validateGender passes, then marks reg fields
     * 4, 2 and 1 and stores the photo before onNext.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == nextButton.getId()) {
            if (validateGender()) {
                RegistrationProfile regProfile = getRegState();
                regProfile.addRegFields(4);
                regProfile.addRegFields(2);
                regProfile.addRegFields(1);
                regProfile.setPhotoLocal(photoFile);
                if (callback != null)
                    callback.onNext(regProfile);
            }
        } else if (v.getId() == photoView.getId()) {
            showPhotoMenu();
        } else if (v.getId() == cancelButton.getId() && callback != null) {
            // Cancel hands over the field as it stands, which may be null if getRegState never
            // succeeded.
            callback.onCancel(regState);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The long press is consumed only when an existing photo can be previewed.
        if (v.getId() == photoView.getId() && !hasNoPhoto()) {
            openPreview();
            return true;
        }
        return false;
    }

    /**
     * Shows a two-item menu, 1 for gallery and 2 for camera, anchored to the photo view.
     */
    private void showPhotoMenu() {
        if (contextMenu != null || photoView == null)
            return;

        final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        contextMenu = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(final int itemId) {
                if (regState == null)
                    return;

                // If guidelines were not shown yet, the source starts at once when shouldBlock
                // returns true, and the dismiss callback starts it as well.
                if (itemId == 1 || itemId == 2) {
                    if (!regState.isShowGuidelines()) {
                        boolean guidelinesAccepted = CommunityGuidelinesDialog.shouldBlock(getProfileSession(), -2, null, ProgramAccess.getProgramController().getCurrentActivity(), new CommunityGuidelinesDialog.DismissCallback() {
                            @Override
                            public void onDismissed() {
                                startPhotoSource(itemId);
                            }
                        });
                        if (guidelinesAccepted)
                            startPhotoSource(itemId);
                    } else
                        startPhotoSource(itemId);
                }
            }

            @Override
            public void onDismissed() {
                // Clearing the field lets the photo tap open the menu again.
                contextMenu = null;
            }
        })

                .setLayoutId(R.layout.layout_context_menu)
                .setItemLayoutId(R.layout.layout_context_menu_item);
        contextMenu.addItem(1, R.drawable.ic_chat_gallery, ProgramAccess.getString(R.string.gallery));
        contextMenu.addItem(2, R.drawable.ic_chat_camera, ProgramAccess.getString(R.string.camera));
        try {
            contextMenu.show(activity, photoView, 0, 0);
        } catch (Exception e) {
            // A failed show clears the field so later taps can retry.
            contextMenu = null;
            AppLogger.logThrowable(e);
        }
    }

    private void startPhotoSource(final int photoSource) {
        // Marks guidelines as shown so later picks skip the guidelines check.
        regState.setShowGuidelines(true);

        if (photoSource == 1)
            pickFromGallery();
        else if (photoSource == 2)
            takePhoto();
    }

    private void pickFromGallery() {
        lastSource = PhotoSource.GALLERY;
        // Gallery picks turn cropping off while camera shots turn it on; the flag is set on each
        // call since the picker may be reused.
        getImagePicker().setCropEnabled(false).pickImageFromStorage();
    }

    private void takePhoto() {
        lastSource = PhotoSource.PHOTO;
        getImagePicker().setCropEnabled(true).capturePhoto();
    }

    private boolean hasNoPhoto() {
        return photoFile == null || !photoFile.exists();
    }

    @Override
    public int getListSize() {
        // Returns the numeric value of this registration step.
        return ActivityRegistrationFull.RegistrationStep.FULL1.value;
    }

    /**
     * onReady shows a local blank portrait; onResult shows the download or falls back to that
     * placeholder.
     */
    private com.zenvitor.android.common.servers.central.FileItem defaultPhotoCallback = new com.zenvitor.android.common.servers.central.FileItem() {
        @Override
        public void onReady() {
            super.onReady();
            ImageLoaderHelper.setResourceImage(photoView, R.drawable.blank_portrait);
        }

        @Override
        public void onResult(DownloadItem downloadItem) {
            super.onResult(downloadItem);
            if (downloadItem.isDownloaded())
                ImageLoaderHelper.displayFile(downloadItem.getFile(), photoView);
            else
                onReady();
        }

    };

    /**
     * Fills the photo from the photo URL; a failed download falls back to the default image
     * through onReady.
     */
    private com.zenvitor.android.common.servers.central.FileItem photoLoadCallback = new com.zenvitor.android.common.servers.central.FileItem() {
        @Override
        public void onReady() {
            super.onReady();
            loadDefaultPhoto();
        }

        @Override
        public void onResult(DownloadItem downloadItem) {
            super.onResult(downloadItem);
            if (downloadItem.isDownloaded()) {
                ImageLoaderHelper.displayFile(downloadItem.getFile(), photoView);
                // Next is enabled on any completed download, while photoFile is adopted only if
                // the file exists.
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.skin_btn_green);

                File downloadedFile = downloadItem.getFile();
                if (downloadedFile != null && downloadedFile.exists())
                    photoFile = downloadedFile;
            } else
                onReady();
        }

    };

    /**
     * Starts the timed page event that onPause ends.
     */
    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        Analytics.logTimedEvent("Show Full Reg Page 1", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.endTimedEvent("Show Full Reg Page 1");
        // Persists the current photo so the registration data keeps it across pause and step
        // changes.
        if (regState != null)
            regState.setPhotoLocal(photoFile);
    }

    private void openPreview() {
        if (hasNoPhoto())
            return;

        // The previewer receives a one-item list with that item as the starting file.
        List<FileHolder> fileList = new ArrayList<>(1);
        fileList.add(new FileItem(photoFile.getPath()));
        ActivityImagePreviewer.start(getActivity(), fileList, fileList.get(0));
    }

    /**
     * Receives step results: the profile on Next or Cancel, and picker loading changes.
     */
    public interface StepListener {
        void onNext(RegistrationProfile state);

        void onCancel(RegistrationProfile state);

        void setLoading(boolean isLoading);
    }

    /**
     * Only the listed request codes reach the picker; others are ignored, and getImagePicker
     * rebuilds a picker if the last one was cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request codes handled by the photo picker
        switch (requestCode) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 6709:
                getImagePicker().onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Null and NONE both count as no gender; the user gets a toast and the gender panel is
     * scrolled into view.
     */
    private boolean validateGender() {
        if (regState.getGender() == null || regState.getGender() == ChatEnums.Gender.NONE) {
            Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.please_select_your_gender), Toast.LENGTH_SHORT).show();
            scrollToView(genderPanel);
            return false;
        }
        return true;
    }

    /**
     * Scrolls so the view sits a fixed indent below the top; for example a top of 300 with an
     * indent of 50 pixels scrolls to 250, and a top of 20 clamps to 0.
     */
    private void scrollToView(View view) {
        int scrollTo = view.getTop() - ProgramAccess.getResources().getDimensionPixelSize(R.dimen.indent_25);
        if (scrollTo < 0)
            scrollTo = 0;
        scrollView.scrollTo(0, scrollTo);
    }

    /**
     * Never consumes key events, so the host handles every key.
     */
    @Override
    public boolean onKey(int keyCode, KeyEvent keyEvent) {
        return false;
    }

}
