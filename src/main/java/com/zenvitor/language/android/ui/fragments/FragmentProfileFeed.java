/*
 * Shows one user's exercises or questions in FragmentFeed's list and sets the header from the
 * content type. Pages come from ChatManager.requestFeedFrom, using the "UserId" argument together
 * with the role, type and filter. The back button calls the host's onFollowsOpened.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.model.Moment;

public class FragmentProfileFeed extends FragmentFeed implements View.OnClickListener {

    private View backButton;

    @Override
    public FragmentCallbacks getCallbacks() {
        return getHost5();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_feed, container, false);
    }

    /**
     * Read from the arguments on each call, so the "UserId" argument must be set before pages are
     * requested.
     */
    private String getUserId() {
        return getArguments().getString("UserId");
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        String txt = ProgramAccess.getString(getType() == ContentType.Exercise ? R.string.exercises : R.string.questions);
        ((TextView)view.findViewById(R.id.txtHeader)).setText(txt);

        backButton = view.findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void requestPage(String filter, ResultCallback2<Moment> callback) {
        ChatManager.requestFeedFrom(getProfileSession(), getUserId(), getRole(), getType(), filter, callback);
    }

    public ProfileFeedHost getHost5() {
        return (ProfileFeedHost) super.getCallbacks();
    }

    public interface ProfileFeedHost extends FeedHost {
        void onFollowsOpened(Fragment fragment);
    }

    /**
     * Does nothing when there is no host; otherwise a back-button click passes this fragment to
     * onFollowsOpened.
     */
    @Override
    public void onClick(View v) {
        ProfileFeedHost host = getHost5();
        if (host == null)
            return;

        if (v.getId() == backButton.getId())
            host.onFollowsOpened(this);
    }
}
