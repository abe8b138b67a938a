/*
 * Contract for a session component: look up a profile by hping, send an ExecutableRequest for an
 * AuthResponse, set the profile bundle and current update, check an update as active or valid, and
 * clear or stop.
 */
package com.zenvitor.language.android.servers.session;

import com.zenvitor.language.android.entities.profile.ProfileHolder;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.ResultBundle;
import com.zenvitor.language.android.rest.ExecutableRequest;
import com.zenvitor.language.android.rest.response.AuthResponse;

public interface SessionController{
    ProfileHolder findProfile(String hping);
    AuthResponse sendRequest(ExecutableRequest request);
    void clear();
    void setProfile(ResultBundle resultBundle);
    void setCurrent(ProfileUpdate profileUpdate);
    void stop();

    boolean isActive(ProfileUpdate pu);
    boolean isValid(ProfileUpdate pu);
}
