/*
 * Runs the first optional profile-completion page, where the user sets an avatar, birthday and
 * gender, all written into the ProfileUpdate returned by getProfile(). Tapping the avatar opens a
 * two-item menu. The chosen source drives a lazily built PhotoPicker, whose result file is
 * uploaded through the host, and the upload callback stores the returned URL as the avatar. Next
 * stays disabled until the profile has both a nonzero gender and a non-empty avatar URL; pressing
 * it adds profile flags and moves to the nationality page. The photo path and the picker's output
 * path and crop state survive recreation through the saved-instance Bundle.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvitor.android.common.help_classes.BirthDate;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.CommunityGuidelinesDialog;
import com.zenvitor.language.android.help_classes.ImageInfo;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.MediaIdGenerator;
import com.zenvitor.language.android.help_classes.PhotoPicker;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.util.CollectionUtils;
import com.zenvitor.language.android.servers.central.ReceivedListener;
import com.zenvitor.language.android.ui.view.registration.BirthdayPicker;
import com.zenvitor.language.android.ui.view.registration.GenderPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentCompleteProfileGenderStep extends AbstractFragmentCompleteProfile implements View.OnClickListener,
        BirthdayPicker.DateChangeListener, GenderPicker.GenderListener {
    private ImageView avatarView;
    /**
     * Holds the birthday picker: refreshAvatar pushes the stored birth date into it, and
     * onDateChanged receives the user's edits.
     */
    private BirthdayPicker locationView;
    private View cancelButton;
    private View nextButton;
    /**
     * Holds the gender picker: refreshAvatar selects the stored gender in it, and onGenderSelected
     * receives the user's choices.
     */
    private GenderPicker nationalityView;
    /**
     * Local file of the picked photo. When set, refreshAvatar shows it in preference to the remote
     * avatar URL, and onSaveInstanceState saves it under the "Photo" key.
     */
    private File photoFile;
    private View plusIcon;
    private View editIcon;

    /**
     * Receives the URL from the host's upload; an empty or null URL is treated as a failed upload.
     */
    private ReceivedListener uploadCallback = (String url) -> {
        uploadAvatar(url);
    };

    /**
     * Both branches call host.onFinish first. On success the URL becomes the only avatar entry,
     * with zero for ImageInfo's three numeric fields, and Next is re-evaluated, which enables it
     * if a gender is already chosen. On failure the avatar stays as onPhotoSelected cleared it, so
     * Next stays disabled, and the failure text goes to host.saveFlags with 0.
     */
    private void uploadAvatar(String url) {
        CompleteProfileHost host = getCallbackHost();
        if (!StringUtils.isEmpty(url)) {
            host.onFinish();
            ProfileUpdate profile = getProfile();
            profile.setAvatarUrl(url);
            profile.setAvatars(CollectionUtils.singletonList(new ImageInfo(url, 0, 0, 0)));
            updateNextButton(profile);
        } else {
            host.onFinish();
            host.saveFlags(ProgramAccess.getString(R.string.cant_upload_avatar), 0);
        }
    }

    public enum AvatarSource {
        GALLERY,
        PHOTO
    }

    /**
     * Static, so the last chosen source is shared by every instance and outlives a recreated
     * fragment. It is read only for the analytics action in onPhotoSelected and is never reset.
     */
    private static AvatarSource avatarSource;
    private PhotoPicker.PickCallback imagePickerListener = new PhotoPicker.PickCallback() {
        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPhotoSelected(boolean success, File file, boolean useAsPhoto) {
            // Analytics, upload and view updates happen only when the pick succeeds with an
            // existing file. A cancelled or failed pick changes nothing except the picker
            // reference.
            if (success) {
                if (file != null && file.exists()) {
                    if (avatarSource != null) {
                        Map<String, String> params = new HashMap<>();
                        if (avatarSource == AvatarSource.GALLERY)
                            params.put("Action", "Avatar from Gallery");
                        else
                            params.put("Action", "Avatar from Camera");
                        Analytics.logEventWithParams("Optional Full Reg Page 1", params);
                    }

                    photoFile = file;
                    ProfileUpdate profile = getProfile();
                    // Clearing the avatar before the upload makes updateNextButton, reached
                    // through refreshAvatar below, disable Next until uploadCallback stores the
                    // new URL.
                    profile.setAvatarUrl(null);
                    profile.setAvatars(new ArrayList<>());
                    getCallbackHost().uploadPhoto(file, uploadCallback);
                    plusIcon.setVisibility(View.GONE);
                    editIcon.setVisibility(View.VISIBLE);
                    getCallbackHost().showError(ProgramAccess.getString(R.string.uploading_file));
                    refreshAvatar();
                }
            }
            // Dropping the picker on every result means the next getImagePicker call builds a
            // fresh instance through its builder chain.
            imagePicker = null;
        }
    };

    private ContextMenu2 imageMenu;
    /**
     * Becomes true once a menu choice has been acted on; from then on, choices skip the community
     * guidelines check.
     */
    private boolean sourceChosen;
    private PhotoPicker imagePicker;

    /**
     * Builds the picker lazily and reuses it until onPhotoSelected clears it. Temp file names are
     * prefixed with an id generated from the session's user id, and temp files go to the profile's
     * temp directory; these providers run at pick time, so a profile session must exist then. The
     * picker is set to the shared temp path, with 1280 and JPEG as resize options. restoreState
     * and onActivityResult call this, so they get a picker even when none existed.
     */
    public PhotoPicker getImagePicker() {
        if (imagePicker == null) {
            PhotoPicker.TempFileProvider tempFileProvider = new PhotoPicker.TempFileProvider() {
                @Override
                public String getFilePrefix() {
                    return MediaIdGenerator.instance.generateUniqueId(getProfileSession().getUserId());

                }

                @Override
                public File getTempDirectory() {
                    return getProfileSession().getProfilePaths().getTempDirectory();
                }
            };

            imagePicker = new PhotoPicker(this, tempFileProvider, imagePickerListener)
                    .setEditMode(false)
                    .setCropMode(true)
                    .setTargetDirectory(StoragePaths.getTempPath())
                    .setResizeOptions(1280, Bitmap.CompressFormat.JPEG);
        }
        return imagePicker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration_gender_step, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // restoreState must follow bindViews: it attaches listeners to the bound views, and
        // refreshAvatar does nothing while nextButton is null.
        restoreState(savedInstanceState);
    }


    private void bindViews(View view) {
        this.nextButton = view.findViewById(R.id.btnNext);
        this.editIcon = view.findViewById(R.id.iconEdit);
        this.plusIcon = view.findViewById(R.id.imgPlus);
        this.avatarView = (ImageView) view.findViewById(R.id.imgProfilePhoto);
        this.nationalityView = new GenderPicker(view, this);
        this.locationView = new BirthdayPicker(view, this);
        this.cancelButton = view.findViewById(R.id.imgCancel);
    }

    /**
     * Reads back the keys written by onSaveInstanceState: the photo path, the picker's output path
     * and its crop flag, each applied only when its key is present. Touching the picker here
     * creates it, so the restored output path and crop flag are in place before onActivityResult
     * forwards a result.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("Photo")) {
                String photoFile = savedInstanceState.getString("Photo");
                // An empty saved path leaves photoFile unset, so refreshAvatar falls back to the
                // profile's avatar URL.
                if (!StringUtils.isEmpty(photoFile)) {
                    this.photoFile = new File(photoFile);
                }
            }
            if (savedInstanceState.containsKey("TmpUri")) {
                String uri = savedInstanceState.getString("TmpUri");
                getImagePicker().setOutputPath(uri);
            }
            if (savedInstanceState.containsKey("LockSquare")) {
                getImagePicker().setCropEnabled(savedInstanceState.getBoolean("LockSquare", true));
            }
        }
        cancelButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        refreshAvatar();
    }

    /**
     * Returns null when the profile has no birth date string or when parsing throws. The error is
     * logged, and the birthday picker then receives null.
     */
    private BirthDate getBirthdate() {
        try {
            String strBirthDate = getProfile().getBirthDateString();
            if (!StringUtils.isEmpty(strBirthDate))
                return BirthDate.fromDate(DateUtils2.parseStamp(strBirthDate));
        } catch (Exception ex) {
            AppLogger.logErrorOf(ex);
        }
        return null;
    }

    private void refreshAvatar() {
        // Called from restoreState and from onPhotoSelected; until bindViews has run there are no
        // views to update.
        if (nextButton == null)
            return;
        try {
            ProfileUpdate profile = getProfile();
            // Right after a pick, photoFile is set while the URL was just cleared, so the local
            // file is shown at 200 by 200 for the whole upload.
            if (photoFile != null) {
                ImageLoaderHelper.displayFileSized(photoFile, avatarView, 200, 200);
                plusIcon.setVisibility(View.GONE);
            } else {
                String avatarPath = profile.getAvatarUrl();
                if (!StringUtils.isEmpty(avatarPath)) {
                    ImageLoaderHelper.displayUrl(getProfileSession().getDataScopeLookup().getRemoteUrl(avatarPath), avatarView);
                    plusIcon.setVisibility(View.GONE);
                } else {
                    // With neither a local photo nor a URL, only the edit icon is hidden; the plus
                    // icon keeps its current visibility.
                    photoFile = null;
                    editIcon.setVisibility(View.GONE);
                }
            }
            updateNextButton(profile);
            locationView.updateDate(getBirthdate());
            ChatEnums.Gender gender = ChatEnums.Gender.fromValue(profile.getGender());
            nationalityView.select(gender);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    /**
     * Writes the keys that restoreState reads. Picker keys are written only when a picker exists,
     * and TmpUri only when its output path is non-empty.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("Photo", photoFile.getAbsolutePath());
        }
        if (imagePicker != null) {
            String tmpUri = imagePicker.getOutputPath();
            if (!TextUtils.isEmpty(tmpUri))
                outState.putString("TmpUri", tmpUri);
            outState.putBoolean("LockSquare", imagePicker.isCropEnabled());
        }
    }

    @Override
    public void onClick(View v) {
        CompleteProfileHost host = getCallbackHost();
        if (host == null)
            return;

        // This button is clickable only after updateNextButton has enabled it, so reaching this
        // branch means a gender and an avatar URL were set at that moment.
        if (v.getId() == nextButton.getId()) {
            addProfileFlags(4);
            addProfileFlags(2);
            addProfileFlags(1);
            navigateToTag("tabFragmentNationalityStep");
        } else if (v.getId() == avatarView.getId()) {
            showAvatarMenu();
        } else if (v.getId() == cancelButton.getId()) {
            host.reload();
        }
    }

    /**
     * Example: gender 0 with an uploaded avatar, or a chosen gender while an upload is pending and
     * the URL is cleared, both give false.
     */
    private void updateNextButton(ProfileUpdate profile) {
        boolean enabled = profile.getGender() != 0 && !StringUtils.isEmpty(profile.getAvatarUrl());
        nextButton.setEnabled(enabled);
    }

    private void showAvatarMenu() {
        // The imageMenu check stops a second menu from opening while one is shown; onDismissed or
        // a failed show clears it again.
        if (imageMenu != null || avatarView == null)
            return;

        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity == null)
            return;

        imageMenu = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(final int choice) {
                // Only ids 1 (gallery) and 2 (camera), as added below, are handled.
                if (choice == 1 || choice == 2) {
                    // The guidelines check runs only while no source has been chosen yet; after
                    // that, a choice is acted on at once.
                    if (!sourceChosen) {
                        // Proceeds at once, or after the guidelines dialog is dismissed
                        if (CommunityGuidelinesDialog.shouldBlock(getProfileSession(), -2,
                                null, ProgramAccess.getProgramController().getCurrentActivity(), new CommunityGuidelinesDialog.DismissCallback() {
                                    @Override
                                    public void onDismissed() {
                                        onAvatarSourceChosen(choice);
                                    }
                                })) {
                            onAvatarSourceChosen(choice);
                        }
                    } else {
                        onAvatarSourceChosen(choice);
                    }
                }
            }

            @Override
            public void onDismissed() {
                imageMenu = null;
            }
        })
                .setLayoutId(R.layout.layout_context_menu)
                .setItemLayoutId(R.layout.layout_context_menu_item);

        imageMenu.addItem(1, R.drawable.ic_chat_gallery, ProgramAccess.getString(R.string.gallery));
        imageMenu.addItem(2, R.drawable.ic_chat_camera, ProgramAccess.getString(R.string.camera));

        try {
            // If showing fails, the menu reference is cleared so a later tap can try again.
            imageMenu.show(activity, avatarView, 0, 0);
        } catch (Exception ex) {
            imageMenu = null;
            AppLogger.logThrowable(ex);
        }
    }

    private void onAvatarSourceChosen(int choice) {
        // Set before launching the picker, so later menu choices skip the guidelines check.
        sourceChosen = true;
        if (choice == 1) {
            pickFromGallery();
        } else if (choice == 2) {
            takePhoto();
        }
    }

    /**
     * Gallery picks disable cropping and camera captures enable it; onSaveInstanceState stores
     * this flag as LockSquare.
     */
    private void pickFromGallery() {
        avatarSource = AvatarSource.GALLERY;
        getImagePicker().setCropEnabled(false).pickImageFromStorage();
    }

    private void takePhoto() {
        avatarSource = AvatarSource.PHOTO;
        getImagePicker().setCropEnabled(true).capturePhoto();
    }

    @Override
    protected void onProfileReady(ProfileSession profileSession) {
        super.onProfileReady(profileSession);

        Analytics.logTimedEvent("Show Full Reg Page 1", true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Ends the timed event that onProfileReady started.
        Analytics.endTimedEvent("Show Full Reg Page 1");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes handled by the photo picker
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

    @Override
    public void onDateChanged(BirthDate date) {
        ProfileUpdate profile = getProfile();
        try {
            profile.setBirthDate(DateUtils2.formatMillis(date.toDate().getTime()));
        } catch (Exception ex) {
            AppLogger.logErrorOf(ex);
        }
    }

    @Override
    public void onGenderSelected(ChatEnums.Gender gender) {
        ProfileUpdate profile = getProfile();
        profile.setGender(gender.getValue());
        updateNextButton(profile);
    }

}
