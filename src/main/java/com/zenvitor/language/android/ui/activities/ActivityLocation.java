package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.json.LocationQuery;
import com.zenvitor.language.android.ui.fragments.FragmentLocation;

/**
 * Location picker. The caller may pass a LocationQuery as JSON in the "Tag" extra; the chosen
 * location comes back with RESULT_OK as a LocationQuery in JSON under the same extra.
 */
public class ActivityLocation extends HPActivityBase implements FragmentLocation.LocationCallback {

    private LocationQuery locationQuery;

    public LocationQuery getLocationQuery() {
        return locationQuery;
    }

    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession session) {
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content_frame);
        setContentView(content);

        String json = savedInstanceState != null ? savedInstanceState.getString("Tag")
                : getIntent().getStringExtra("Tag");
        locationQuery = json != null ? LocationQuery.fromJson(json) : new LocationQuery();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("location");
        if (fragment == null) {
            fragment = new FragmentLocation();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, "location")
                    .commit();
        }
        ((FragmentLocation) fragment).setListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (locationQuery != null)
            outState.putString("Tag", LocationQuery.toJson(locationQuery));
    }

    @Override
    public void setLoadingState(boolean isBusy) {
        setLoading(isBusy);
    }

    @Override
    public void onLocationSelected(LocationQuery location) {
        Intent result = new Intent();
        result.putExtra("Tag", LocationQuery.toJson(location));
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void onBack() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
