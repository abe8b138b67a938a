/*
 * Lets the user attach two photos for an identity check, a front image of the document and one of
 * the user holding it, and reports navigation and submission to a DocumentUploadListener. Each
 * photo panel is an UploadSlot that sizes itself on layout and, when tapped, opens a
 * camera/gallery bottom sheet. Before the sheet appears, the tapped side is stored on the
 * DocumentVerification with setChooseImageInitiator. The picker callback reads that side back to
 * decide which photo field gets the file path, then updateView redraws both slots. Picker results
 * arrive only through onActivityResult, so the host must deliver activity results to this
 * fragment.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.ui.events.KeyEventListener;
import com.zenvitor.android.common.ui.menu.BottomSheetMenu;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.PhotoPicker;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.json.DocumentVerification;
import com.zenvitor.language.android.ui.activities.ActivityVerifyDocument;

import java.io.File;

public class FragmentVerifyDocUpload extends HPFragment implements View.OnClickListener, KeyEventListener {
    private DocumentUploadListener listener;
    private DocumentVerification document;
    private TextView headerText;
    private View backButton;
    private View cancelButton;
    private View submitButton;
    private UploadSlot frontUploadSlot;
    private UploadSlot backUploadSlot;
    private BottomSheetMenu sourceMenu;
    private PhotoPicker imagePicker;
    /**
     * Only a finished selection whose file exists is applied. If setDocument was never called, the
     * document is taken from the hosting ActivityVerifyDocument.
     */
    private PhotoPicker.PickCallback imagePickerListener = new PhotoPicker.PickCallback() {
        @Override
        public void onPhotoSelected(boolean isDone, File photoFile, boolean photoFromCamera) {
            if (isDone && photoFile != null && photoFile.exists()) {

                if(document == null && getActivity() instanceof ActivityVerifyDocument) {
                    document = ((ActivityVerifyDocument) getActivity()).getDocument();
                }

                if(document != null) {
                    // Initiator 0 is the front slot and 1 the you-and-doc slot, matching the side
                    // numbers given to the UploadSlots in bindViews. Any other value stores
                    // nothing but still refreshes the view.
                    if(document.getChooseImageInitiator() == 0) {
                        document.setPhotoFront(photoFile.getAbsolutePath());
                    }else if(document.getChooseImageInitiator() == 1) {
                        document.setPhotoYouAndDoc(photoFile.getAbsolutePath());
                    }

                    updateView();
                }
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Forwards the picker's busy state so the host can show or hide its progress
            // indicator.
            if(listener != null) {
                listener.onBusyChanged(isLoading);
            }
        }
    };

    /**
     * Builds the picker on first use and reuses it afterwards, so its settings and callback are
     * set once. Both the source menu and onActivityResult obtain it here, so within the fragment's
     * lifetime results reach the same instance that started the request.
     */
    public PhotoPicker getImagePicker() throws Exception {
        if(imagePicker == null){
            // The prefix and temp directory are read from getProfileSession() on each call, not
            // captured when the picker is built.
            PhotoPicker.TempFileProvider fileProvider = new PhotoPicker.TempFileProvider() {
                @Override
                public String getFilePrefix() {
                    return getProfileSession().getPrefix();
                }

                @Override
                public File getTempDirectory() {
                    return getProfileSession().getStorage().getTempDirectory();
                }
            };
            imagePicker = new  PhotoPicker(this, fileProvider, imagePickerListener)
                    .setEditMode(false)
                    .setCropMode(true)
                    .setTargetDirectory(StoragePaths.getTempPath())
                    .setResizeOptions(1280, Bitmap.CompressFormat.JPEG);
        }
        return imagePicker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verifydocupload, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Must run after bindViews, because updateView at the end of setupButtons writes to the
        // header and both slots.
        setupButtons();
    }

    @Override
    public void onDestroyView() {
        // Each slot registered itself as a global layout listener in its constructor; removing
        // both here stops callbacks on the discarded view tree. Checking only the front slot
        // relies on bindViews creating both slots together.
        if(frontUploadSlot != null){
            frontUploadSlot.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(frontUploadSlot);
            backUploadSlot.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(backUploadSlot);
        }
        super.onDestroyView();
    }

    private void bindViews(View rootView){
        headerText = (TextView) rootView.findViewById(R.id.txtHeader);
        backButton = rootView.findViewById(R.id.btnBack);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        submitButton = rootView.findViewById(R.id.btnSubmit);

        // Side 0 is the front photo and side 1 the photo of the user with the document. The same
        // numbers select the document field in the picker callback and the sample image in
        // setImagePath.
        frontUploadSlot = new UploadSlot(rootView.findViewById(R.id.pnlFrontRoot), 0);
        backUploadSlot = new UploadSlot(rootView.findViewById(R.id.pnlYouAndDocRoot), 1);
    }

    private void setupButtons(){
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(View.GONE);

        updateView();
    }

    public void setListener(DocumentUploadListener listener){
        this.listener = listener;
    }

    /**
     * May be called before or after the view exists. updateView skips while views are unbound, and
     * onViewCreated repeats it through setupButtons.
     */
    public void setDocument(DocumentVerification document){
        this.document = document;
        updateView();
    }

    private void updateView(){
        // A non-null cancelButton is used as the sign that bindViews has run; until then the
        // document is only stored.
        if(document != null && cancelButton != null){
            // Doc types 1, 2, 4 and 8 select the identity card, passport, driver license and
            // other-document headers. Any other value leaves the header text as it was.
            if(document.getDocType().intValue() == 1){
                headerText.setText(ProgramAccess.getStringById(R.string.upload_identity_card));
            }else if(document.getDocType().intValue() == 2){
                headerText.setText(ProgramAccess.getStringById(R.string.upload_passport));
            }else if(document.getDocType().intValue() == 4){
                headerText.setText(ProgramAccess.getStringById(R.string.upload_driver_license));
            }else if(document.getDocType().intValue() == 8){
                headerText.setText(ProgramAccess.getStringById(R.string.upload_other_doc));
            }

            frontUploadSlot.setImagePath(document.getPhotoFront());
            backUploadSlot.setImagePath(document.getPhotoYouAndDoc());

            // Enabled only when both slots keep a path, which setImagePath allows only for a
            // non-empty path to an existing file.
            submitButton.setEnabled(!frontUploadSlot.isImageEmpty() && !backUploadSlot.isImageEmpty());
        }
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        // The back key is consumed and routed the same way as the on-screen back button.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public int getListSize() {
        return ActivityVerifyDocument.DocumentStep.UPLOAD.code;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == cancelButton.getId()){
            if(listener != null){
                listener.onCancel();
            }
        }else if(v.getId() == backButton.getId()){
            goBack();
        }else if(v.getId() == submitButton.getId()){
            if(listener != null){
                listener.onSubmit(document);
            }
        }
    }

    private void goBack(){
        if(listener != null){
            listener.onBack();
        }
    }

    /**
     * Opens at most one sheet at a time: sourceMenu stays set until onDismissed or a failed show
     * clears it, and taps in between are ignored. The side is recorded on the document first,
     * because the picker callback reads it to choose the photo field.
     */
    private void showSourceMenu(final int side){
        final Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if(document == null || activity == null || sourceMenu != null){
            return;
        }

        document.setChooseImageInitiator(side);

        sourceMenu = new BottomSheetMenu(new BottomSheetMenu.Listener() {
            @Override
            public void onItemClick(int itemKey) {
                try {
                    PhotoPicker picker = getImagePicker();

                    // Item 0 captures with the camera with cropping enabled; item 1 picks from
                    // storage with cropping disabled. Failures while building or starting the
                    // picker are only logged.
                    if (itemKey == 0) {
                        picker.setCropEnabled(true).capturePhoto();
                    } else if (itemKey == 1) {
                        picker.setCropEnabled(false).pickImageFromStorage();
                    }
                } catch (Exception e){
                    AppLogger.logThrowable(e);
                }
            }

            @Override
            public void onDismissed() {
                sourceMenu = null;
            }
        });

        sourceMenu.addItem(0, R.drawable.ic_chat_camera, ProgramAccess.getStringById(R.string.camera));
        sourceMenu.addItem(1, R.drawable.ic_chat_gallery, ProgramAccess.getStringById(R.string.gallery));

        try {
            sourceMenu.show(activity);
        }catch (Exception e){
            // Clearing the reference lets a later tap open the menu again instead of being stopped
            // by the guard above.
            sourceMenu = null;
            AppLogger.logThrowable(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request codes used by the photo picker are forwarded to it
        switch (requestCode) {
        case 1:
        case 2:
        case 4:
        case 5:
        case 6:
        case 6709:
            try {
                // Goes through getImagePicker, so a result that arrives before any menu use still
                // has a picker to handle it.
                getImagePicker().onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
            break;
        }
    }

    /**
     * Controls one photo panel. It binds the panel's child views, opens the source menu for its
     * side, keeps the panel at a 16:9 shape capped by a maximum width, and shows either the chosen
     * photo or a sample for the document type.
     */
    private class UploadSlot implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener{
        private final int side;
        private final View rootView;
        private View aboutPanel;
        private View aboutButton;
        private ImageView photoView;
        private ImageView chooseButton;
        private ImageView tutorialView;
        /**
         * Width last applied by onGlobalLayout. It starts at 0, so the first layout with a
         * non-zero width resizes the panel.
         */
        private int lastWidth;
        private int maxWidth;
        private int minHeight;
        /**
         * Null whenever the slot has no usable photo; isImageEmpty reads it to decide whether
         * submit can be enabled.
         */
        private String imagePath;

        UploadSlot(View rootView, int side){
            this.side = side;
            maxWidth = ProgramAccess.getResources().getDimensionPixelSize(R.dimen.upload_doc_max_width);
            minHeight = ProgramAccess.getResources().getDimensionPixelOffset(R.dimen.upload_doc_min_height);
            this.rootView = rootView;
            bindViews(rootView);
            registerListeners();
        }

        private void bindViews(View rootView){
            aboutPanel = rootView.findViewById(R.id.pnlAbout);
            aboutButton = rootView.findViewById(R.id.btnAbout);
            photoView = (ImageView) rootView.findViewById(R.id.imgPhoto);
            tutorialView = (ImageView) rootView.findViewById(R.id.imgTutorial);
            chooseButton = (ImageView) rootView.findViewById(R.id.btnChoosePhoto);
        }

        private void registerListeners(){
            aboutPanel.setOnClickListener(this);
            aboutButton.setOnClickListener(this);
            chooseButton.setOnClickListener(this);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onClick(View v) {
            // The about panel and choose button both open the source menu for this slot. The about
            // button calls onRetake on the front slot and onAboutSample on the other.
            if(v.getId() == aboutPanel.getId() || v.getId() == chooseButton.getId()){
                showSourceMenu(getSide());
            }else if(v.getId() == aboutButton.getId()){
                if(side == 0){
                    if(listener != null){
                        listener.onRetake();
                    }
                }else if (side == 1){
                    if(listener != null){
                        listener.onAboutSample();
                    }
                }
            }
        }

        @Override
        public void onGlobalLayout() {
            // Example: a measured width of 800 px with a max width of 600 px gives width 600 and
            // height 600 × 0.5625 = 337.5, truncated to 337 and raised to minHeight if that is
            // larger. Setting the params causes another layout pass; if that pass measures the
            // same width, nothing more is done.
            if (rootView.getWidth() != lastWidth) {
                int width = rootView.getWidth() > maxWidth ? maxWidth : rootView.getWidth();
                lastWidth = width;
                float sizeMultiplier = 9f / 16f;
                int height = (int)((float)width * sizeMultiplier);
                if(height < minHeight){
                    height = minHeight;
                }

                ViewGroup.LayoutParams lp = rootView.getLayoutParams();
                lp.width = width;
                lp.height = height;
                rootView.setLayoutParams(lp);
                rootView.requestLayout();
            }
        }

        public int getSide(){
            return side;
        }

        /**
         * A path is kept only if it is non-empty and the file exists; otherwise it is cleared so
         * isImageEmpty reports true. The bitmap is requested at 500×500. If decoding returns null,
         * the path is still kept and the photo view keeps its previous image.
         */
        void setImagePath(String path){
            imagePath = path;
            File imageFile;

            if(!TextUtils.isEmpty(imagePath) &&
               (imageFile = new File(imagePath)).exists()){
                Bitmap bmp = ImageLoaderHelper.loadFileBitmapSized(imageFile, 500, 500);
                if(bmp != null){
                    photoView.setImageBitmap(bmp);
                }
            }else{
                imagePath = null;
            }

            if(TextUtils.isEmpty(imagePath)){
                // With no photo, the slot shows a sample for the document type and side. Types 1
                // and 4 share the ID/license samples, 2 uses the passport samples and 8 the
                // generic document ones; other types leave the tutorial image unchanged.
                if(document.getDocType() == 1){
                    ImageLoaderHelper.setResourceImage(tutorialView,
                            side == 0 ? R.drawable.ic_verify_sample_id_driver_license :  R.drawable.ic_verify_sample_id_driver_license_self);
                }else if(document.getDocType() == 2){
                    ImageLoaderHelper.setResourceImage(tutorialView,
                            side == 0 ? R.drawable.ic_verify_sample_passport :  R.drawable.ic_verify_sample_passport_self);
                }else if(document.getDocType() == 4){
                    ImageLoaderHelper.setResourceImage(tutorialView,
                            side == 0 ? R.drawable.ic_verify_sample_id_driver_license :  R.drawable.ic_verify_sample_id_driver_license_self);
                }else if(document.getDocType() == 8){
                    ImageLoaderHelper.setResourceImage(tutorialView,
                            side == 0 ? R.drawable.ic_verify_sample_document : R.drawable.ic_verify_sample_document_self);
                }
                // An empty slot shows the sample panel and the add icon. A filled slot shows the
                // photo and the edit icon.
                aboutPanel.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
                ImageLoaderHelper.setResourceImage(chooseButton, R.drawable.ic_verify_upload_add);
            }else{
                photoView.setVisibility(View.VISIBLE);
                aboutPanel.setVisibility(View.GONE);
                ImageLoaderHelper.setResourceImage(chooseButton, R.drawable.ic_verify_upload_edit);
            }
        }

        boolean isImageEmpty(){
            return TextUtils.isEmpty(imagePath);
        }
    }

    /**
     * Callbacks to the host: back and cancel navigation, submission with the current document, the
     * two about-button actions from the slots, and the picker's busy state.
     */
    public interface DocumentUploadListener{
        void onBack();
        void onCancel();
        void onSubmit(DocumentVerification document);
        void onAboutSample();
        void onRetake();
        void onBusyChanged(boolean isBusy);
    }
}
