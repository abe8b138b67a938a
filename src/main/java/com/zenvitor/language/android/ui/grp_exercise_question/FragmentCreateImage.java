/*
 * Lets the user pick one image for an exercise question, either from URIs a share intent put in
 * the fragment arguments or from a camera/gallery menu that launches ActivityImageManager. Both
 * paths end in a list of existing files, which processFiles turns into PhotoItems on a background
 * executor. Each item is then queued for upload, stored on the question, and shown by
 * updateContent. updateContent decides what happens next: it shows the first image, loads share
 * data once, or opens the chooser. The chooserDialog field keeps a second menu from being built
 * while one is open, and sharedDataLoaded keeps share data from loading twice.
 */
package com.zenvitor.language.android.ui.grp_exercise_question;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenvitor.android.common.ui.menu.BottomSheetMenu;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.moments.MomentImageFactory;
import com.zenvitor.language.android.controllers.moments.MomentPictureHolder;
import com.zenvitor.language.android.core.ThumbnailSpec;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.files.PendingFile;
import com.zenvitor.language.android.help_classes.json.PickerRequest;
import com.zenvitor.language.android.moments.items.RemoteImagePresenter;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.central.media.MediaRequest;
import com.zenvitor.language.android.ui.activities.ActivityImageManager;
import com.zenvitor.language.android.ui.grp_exercise_question.model.ImageContent;
import com.zenvitor.moment.model.PhotoItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FragmentCreateImage extends FragmentCreateMedia<ImageContent> {
    private FrameLayout imagePanel;
    private BottomSheetMenu chooserDialog;
    /**
     * Set once share data has been handled, so a later updateContent that still finds no image
     * falls through to the chooser instead of loading the same URIs again. It is private and is
     * not written to the saved state.
     */
    private boolean sharedDataLoaded;

    @Override
    void bindViews(View view) {
        super.bindViews(view);
        // Stays null until bindViews runs, and updateContent checks for that before touching it.
        imagePanel = (FrameLayout) view.findViewById(R.id.pnlImageValue);
    }

    @Override
    protected void onRedo() {
        showImageSourceChooser(1);
    }

    /**
     * Shows a short toast and returns false when the question holds no image, so submit stops
     * before the parent saves and reloads.
     */
    private boolean checkImageSelected() {
        List<PhotoItem> images = getQuestion().getImages();
        if(images.isEmpty()) {
            Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getString(R.string.not_selected_any_image), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void submit(){
        if(checkImageSelected()){
            super.submit();
        }
    }

    @Override
    void updateContent() {
        // Runs from the parent's onViewCreated on first creation, and again after each image batch
        // is stored.
        if(imagePanel == null)
            return;

        imagePanel.removeAllViews();
        List<PhotoItem> list = getQuestion().getImages();
        if(!list.isEmpty()) {
            // Only the first image is displayed, even when the question holds several. The
            // presenter is marked as a local file and the holder's click listener is cleared.
            PhotoItem photoItem = list.get(0);
            RemoteImagePresenter presenter = new RemoteImagePresenter(getProfileSession(), photoItem);
            presenter.setLocalFile(true);
            MomentPictureHolder holder = new MomentPictureHolder(imagePanel);
            holder.bind(presenter);
            holder.setImageClickListener(null);
            imagePanel.addView(holder.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else if(hasShareData() && !sharedDataLoaded){
            sharedDataLoaded = true;
            loadSharedData();
        }else
            showImageSourceChooser(1);
    }

    private void loadSharedData(){
        ArrayList<Uri> uris = null;
        Bundle arg = getArguments();
        if(arg != null) {
            // ShareType 2 carries one Uri under ShareData and 3 carries a list. A missing or other
            // value leaves uris null, and nothing is handled.
            switch (arg.getInt("ShareType", 0)) {
                case 2:
                    Uri uri = arg.getParcelable("ShareData");
                    // Wrapped in an ArrayList so both cases hand handleSharedUris the same type. A
                    // null Uri is kept here and skipped there.
                    uris = new ArrayList<>(Collections.singletonList(uri));
                    break;
                case 3:
                    uris = arg.getParcelableArrayList("ShareData");
                    break;
            }
        }
        if(uris != null && !uris.isEmpty())
            handleSharedUris(uris);
    }

    // The fragment was opened from a share intent when a share type is set
    private boolean hasShareData(){
        Bundle arg = getArguments();
        return arg != null && arg.getInt("ShareType", 0) != 0;
    }

    /**
     * Treats each URI path as a file system path and keeps only those that name an existing file
     * outside the app's data directory. The kept files are processed as one batch, and any
     * exception is logged and swallowed.
     */
    private void handleSharedUris(ArrayList<Uri> uris) {
        try {
            if (uris.size() > 0) {
                List<File> files = new ArrayList<>();
                for (Uri uri : uris) {
                    if (uri == null || uri.getPath() == null)
                        continue;
                    File f = new File(uri.getPath());
                    if (f.exists() && !isInAppDataDir(f)) {
                        files.add(f);
                    }
                }

                if (!files.isEmpty())
                    processFiles(files.toArray(new File[files.size()]));
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    /**
     * Compares canonical paths, so a path that reaches the data directory through .. segments or
     * links still counts as inside. The trailing separator matters: with dataDir /data/user/0/app
     * the base is /data/user/0/app/, so /data/user/0/app2/x does not match. A null dataDir gives
     * false, and a failed canonicalisation gives true, which drops the file.
     */
    private static boolean isInAppDataDir(File f) {
        try {
            String dataDir = ProgramAccess.getContext().getApplicationInfo().dataDir;
            if (dataDir == null)
                return false;
            String base = new File(dataDir).getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * maxCount is passed through to the image manager, and both callers shown pass 1.
     */
    void showImageSourceChooser(final int maxCount){
        // A failed ChatRestrictions check stops the chooser; the check shows its own dialog.
        if (!ChatRestrictions.canCreatePost(getActivity(), getProfileSession()))
            return;

        // A menu is already open. The field is cleared in onDismissed, or below when show throws,
        // so a new menu can be built later.
        if (chooserDialog != null)
            return;

        chooserDialog = new BottomSheetMenu(new BottomSheetMenu.Listener() {
            @Override
            public void onItemClick(int selectedId) {
                // Menu id 0 is the camera item and maps to source 2; id 1 is the gallery item and
                // maps to source 1.
                if (selectedId == 0) {
                    launchImageManager(maxCount, 2);
                } else if (selectedId == 1) {
                    launchImageManager(maxCount, 1);
                }
            }

            @Override
            public void onDismissed() {
                chooserDialog = null;
            }
        });

        chooserDialog.addItem(0, R.drawable.ic_chat_camera, ProgramAccess.getString(R.string.camera));
        chooserDialog.addItem(1, R.drawable.ic_chat_gallery, ProgramAccess.getString(R.string.gallery));
        try {
            chooserDialog.show(getActivity());
        } catch(Exception ex){
            chooserDialog = null;
            AppLogger.logThrowable(ex);
            AppLogger.logErrorOf(ex);
        }
    }

    /**
     * Request code 1001 is the one onActivityResult handles. The picked paths come back as JSON in
     * the Tag extra.
     */
    private void launchImageManager(int maxCount, int source){
        Intent newIntent = new Intent(getActivity(), ActivityImageManager.class);
        newIntent.putExtra("maxCount", maxCount);
        newIntent.putExtra("source", source);
        newIntent.putExtra("generateNameType", 0);
        startActivityForResult(newIntent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled picks are ignored. A null data intent or
        // unreadable JSON throws inside the try and is only logged.
        if (resultCode == -1) {
            try {
                switch (requestCode) {
                    case 1001: {
                        PickerRequest pickerRequest = PickerRequest.fromJson(data.getStringExtra("Tag"));
                        handlePaths(pickerRequest.getImages());
                        break;
                    }
                }
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
    }

    /**
     * Keeps the paths that name an existing file and processes them as one batch. An empty list,
     * or a list with no existing file, leaves the question untouched, and a null list throws and
     * is logged.
     */
    void handlePaths(List<String> paths) {
        try {
            if(paths.size() > 0) {
                List<File> files = new ArrayList<>();
                for (String path : paths) {
                    File f = new File(path);
                    if (f.exists()) {
                        files.add(f);
                    }
                }

                if (!files.isEmpty())
                    processFiles(files.toArray(new File[files.size()]));
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    private void processFiles(File... files){
        // Loading is switched on here and switched off in onImagesLoaded, on the UI thread, after
        // the background build.
        setLoading(true);

        new AsyncTask<File, Void, List<PhotoItem>>(){

            @Override
            protected List<PhotoItem> doInBackground(File... param) {
                return loadImages(param);
            }

            @Override
            protected void onPostExecute(List<PhotoItem> momentImages) {
                onImagesLoaded(momentImages);
            }

            // Runs on the executor thread. The thumbnail spec is read once per batch, and files
            // that have disappeared since selection are skipped. A file whose build throws is
            // logged and left out, so the result can be shorter than the input or empty.
            protected List<PhotoItem> loadImages(File... param) {
                MomentImageFactory factory = new MomentImageFactory();
                List<PhotoItem> items = new ArrayList<>();
                ThumbnailSpec spec = com.zenvitor.language.android.servers.ServerRegistry.getProvider().getBeRoom().getSettings().getPhotoSettings();
                for (File f : param) {
                    if (f == null || !f.exists())
                        continue;
                    try{
                        items.add(factory.buildMomentImage(getProfileSession(), f, spec));
                    }catch(Exception ex){
                        AppLogger.logThrowable(ex);
                    }
                }
                return items;
            }

            // Runs on the UI thread through onPostExecute. If every file failed, images is empty
            // and the question ends up with no image, so updateContent takes its share-data or
            // chooser branch.
            protected void onImagesLoaded(List<PhotoItem> images) {
                super.onPostExecute(images);
                setLoading(false);

                // Queue every created image for upload
                for (PhotoItem photoItem : images) {
                    // Each built image is queued on the profile's pending files as file type 1,
                    // before the question gets the list.
                    MediaRequest mr = new MediaRequest().setFullUrl(photoItem.getUrl())
                            .setName(new java.io.File(photoItem.getUrl()).getName())
                            .setFileType(Integer.valueOf(1));
                    PendingFile pf = new PendingFile();
                    pf.setRequest(mr);
                    // The name is the last path segment of the URL, so /files/img/a.jpg gives
                    // a.jpg, and the request is queued on the profile's upload queue as a
                    // PendingFile.
                    getProfileSession().getUploadQueue().queueTask(pf);
                }

                // The new batch replaces any earlier images rather than being added to them, and
                // updateContent redraws the preview from it.
                getQuestion().setImages(images);
                updateContent();
            }

        }.executeOnExecutor(BackgroundExecutors.pool, files);
    }
}
