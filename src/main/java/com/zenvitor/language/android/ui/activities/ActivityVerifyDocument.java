package com.zenvitor.language.android.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.zenvitor.android.common.servers.request.UserRequest;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.json.DocumentVerification;
import com.zenvitor.language.android.intents.BrowserIntent;
import com.zenvitor.language.android.rest.request.EditUserDocsRequest;
import com.zenvitor.language.android.rest.request.MultipartUploadRequest;
import com.zenvitor.language.android.rest.response.ErrorCodeResponse2;
import com.zenvitor.language.android.rest.response.UrlDataResponse;
import com.zenvitor.language.android.ui.fragments.FragmentVerifyDocResult;
import com.zenvitor.language.android.ui.fragments.FragmentVerifyDocStart;
import com.zenvitor.language.android.ui.fragments.FragmentVerifyDocUpload;
import com.zenvitor.language.android.ui.fragments.HPFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Document verification: choose the document type, take or pick the two photos (the document
 * and the user holding it), send them, and show the result. On send both photos are uploaded and
 * the returned addresses are submitted as the user's documents.
 */
public class ActivityVerifyDocument extends HPActivityBase implements FragmentVerifyDocStart.VerifyDocStartListener,
        FragmentVerifyDocUpload.DocumentUploadListener, FragmentVerifyDocResult.VerifyDocResultListener {

    private static final String VERIFICATION_INFO_URL = "http://www.lingua-app.example/external/tut-about-verification-and-trust/";

    public enum DocumentStep {
        START(0),
        UPLOAD(1),
        RESULT(2);

        public final int code;

        DocumentStep(int code) {
            this.code = code;
        }

        static DocumentStep fromCode(int code) {
            for (DocumentStep step : values()) {
                if (step.code == code)
                    return step;
            }
            return START;
        }
    }

    private DocumentVerification document;
    private DocumentStep currentStep;
    private SubmitTask submitTask;

    public DocumentVerification getDocument() {
        return document;
    }

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content_frame);
        setContentView(content);

        DocumentStep step = DocumentStep.START;
        if (savedInstanceState != null && savedInstanceState.containsKey("Document")) {
            document = DocumentVerification.fromJson(savedInstanceState.getString("Document"));
            step = DocumentStep.fromCode(savedInstanceState.getInt("Step"));
        }
        if (document == null)
            document = new DocumentVerification();
        showStep(step);

        Object retained = getLastCustomNonConfigurationInstance();
        if (retained instanceof SubmitTask) {
            submitTask = (SubmitTask) retained;
            submitTask.activityRef = new WeakReference<>(this);
            if (submitTask.result != null)
                onSubmitted(submitTask.result);
            else
                setLoading(true);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return submitTask;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (document != null)
            outState.putString("Document", DocumentVerification.toJson(document));
        if (currentStep != null)
            outState.putInt("Step", currentStep.code);
    }

    private void showStep(DocumentStep step) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(step.toString());
        if (fragment == null) {
            switch (step) {
                case UPLOAD:
                    fragment = new FragmentVerifyDocUpload();
                    break;
                case RESULT:
                    fragment = new FragmentVerifyDocResult();
                    break;
                default:
                    fragment = new FragmentVerifyDocStart();
                    break;
            }
        }
        if (fragment instanceof HPFragment)
            ((HPFragment) fragment).setSession(getSession());

        if (fragment instanceof FragmentVerifyDocStart) {
            ((FragmentVerifyDocStart) fragment).setListener(this);
            ((FragmentVerifyDocStart) fragment).setDocument(document);
        } else if (fragment instanceof FragmentVerifyDocUpload) {
            ((FragmentVerifyDocUpload) fragment).setListener(this);
            ((FragmentVerifyDocUpload) fragment).setDocument(document);
        } else if (fragment instanceof FragmentVerifyDocResult) {
            ((FragmentVerifyDocResult) fragment).setListener(this);
            ((FragmentVerifyDocResult) fragment).setResult(document);
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, step.toString())
                .commit();
        currentStep = step;
    }

    private void openVerificationInfo() {
        BrowserIntent intent = new BrowserIntent(this);
        intent.setUrl(VERIFICATION_INFO_URL);
        intent.setOpenExternal(false);
        intent.setShowBackButton(true);
        startActivity(intent.getIntent());
    }

    //region FragmentVerifyDocStart.VerifyDocStartListener
    @Override
    public void onWhyVerifyClicked() {
        openVerificationInfo();
    }

    @Override
    public void onDocumentChosen(DocumentVerification document) {
        this.document = document;
        showStep(DocumentStep.UPLOAD);
    }

    @Override
    public void onCancelClicked() {
        finish();
    }
    //endregion

    //region FragmentVerifyDocUpload.DocumentUploadListener
    @Override
    public void onBack() {
        showStep(DocumentStep.START);
    }

    @Override
    public void onCancel() {
        finish();
    }

    /**
     * Only one submission runs at a time; the result step opens when it ends.
     */
    @Override
    public void onSubmit(DocumentVerification document) {
        if (submitTask != null)
            return;
        this.document = document;
        setLoading(true);
        submitTask = new SubmitTask(this, getProfileSession(), document);
        submitTask.execute();
    }

    @Override
    public void onAboutSample() {
        openVerificationInfo();
    }

    @Override
    public void onRetake() {
        openVerificationInfo();
    }

    @Override
    public void onBusyChanged(boolean isBusy) {
        setLoading(isBusy);
    }
    //endregion

    @Override
    public void onFinishClicked() {
        finish();
    }

    private void onSubmitted(boolean success) {
        submitTask = null;
        setLoading(false);
        document.setResult(success);
        showStep(DocumentStep.RESULT);
    }

    /**
     * Uploads the two photos, then submits their addresses with the document type. Any failure,
     * an upload without an address or a non-zero error code counts as not sent. The activity is
     * held weakly and the result dropped once it is finishing.
     */
    private static class SubmitTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<ActivityVerifyDocument> activityRef;
        private Boolean result;
        private final ProfileSession profile;
        private final DocumentVerification document;

        SubmitTask(ActivityVerifyDocument activity, ProfileSession profile, DocumentVerification document) {
            this.activityRef = new WeakReference<>(activity);
            this.profile = profile;
            this.document = document;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                AppContext appContext = profile.getAppContext();
                int ts = (int) (System.currentTimeMillis() / 1000);
                List<UserRequest> docs = new ArrayList<>(2);
                for (String path : new String[]{document.getPhotoFront(), document.getPhotoYouAndDoc()}) {
                    UrlDataResponse upload = (UrlDataResponse) new MultipartUploadRequest(appContext, new File(path), null).execute();
                    if (upload == null || upload.getErrorCode() != 0 || upload.getUrl().isEmpty())
                        return false;
                    UserRequest doc = new UserRequest();
                    doc.setUserId(profile.getUserId());
                    doc.setTs(ts);
                    doc.setRes(upload.getUrl());
                    doc.setDoc(document.getDocType());
                    docs.add(doc);
                }
                EditUserDocsRequest request = new EditUserDocsRequest(appContext);
                request.addDocuments(docs);
                ErrorCodeResponse2 response = (ErrorCodeResponse2) request.execute();
                return response != null && response.getErrorCode() == 0;
            } catch (Exception e) {
                AppLogger.logThrowable(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            result = Boolean.TRUE.equals(success);
            ActivityVerifyDocument activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isChangingConfigurations())
                activity.onSubmitted(result);
        }
    }
}
