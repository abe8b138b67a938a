package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.json.PickerRequest;
import com.zenvitor.language.android.ui.fragments.FragmentImageManager;

/**
 * Lets the user collect images from the camera or the gallery. The caller passes "maxCount",
 * "source" (1 gallery, 2 camera), "generateNameType" and optionally "chatId"; the chosen paths come
 * back with RESULT_OK as a PickerRequest in JSON under the "Tag" extra.
 */
public class ActivityImageManager extends HPActivityBase implements FragmentImageManager.ImageManagerCallback {

    public enum Page {
        MANAGER(0);

        public final int id;

        Page(int id) {
            this.id = id;
        }
    }

    private PickerRequest pickerRequest;

    public PickerRequest getPickerRequest() {
        return pickerRequest;
    }

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content_frame);
        setContentView(content);

        // A recreated activity continues with the saved request, so images chosen before are
        // kept and the source is not opened again.
        if (savedInstanceState != null && savedInstanceState.containsKey("Tag")) {
            pickerRequest = PickerRequest.fromJson(savedInstanceState.getString("Tag"));
        } else {
            Intent intent = getIntent();
            pickerRequest = new PickerRequest();
            pickerRequest.setMaxCount(intent.getIntExtra("maxCount", 0));
            pickerRequest.setSource(intent.getIntExtra("source", 0));
            pickerRequest.setNameType(intent.getIntExtra("generateNameType", 0));
            pickerRequest.setChatId(intent.getStringExtra("chatId"));
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(Page.MANAGER.toString());
        if (fragment == null) {
            fragment = new FragmentImageManager();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, Page.MANAGER.toString())
                    .commit();
        }
        ((FragmentImageManager) fragment).setCallback(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pickerRequest != null)
            outState.putString("Tag", PickerRequest.toJson(pickerRequest));
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        setLoading(isLoading);
    }

    @Override
    public void onBack(PickerRequest request) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onNext(PickerRequest request) {
        Intent result = new Intent();
        result.putExtra("Tag", PickerRequest.toJson(request));
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
