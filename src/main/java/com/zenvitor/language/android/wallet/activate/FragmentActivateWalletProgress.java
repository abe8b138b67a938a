/*
 * Shows a full-screen progress animation while wallet activation finishes, then reports the
 * outcome to the ProgressListener callback target. Once the profile is ready and a non-empty
 * "Token" argument is present, it fetches a PollStatus and updates the status texts for codes 2, 3
 * and 4. It fetches again every 2000 ms until code 5 reports SUCCESS. A null status or code 6 ends
 * polling and falls back to the user's wallet state, where 1 reports SUCCESS and anything else
 * ERROR. Event 201 runs that wallet-state check again.
 */
package com.zenvitor.language.android.wallet.activate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.ProgressStyles;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.api_financial_account.FinAccountServer;
import com.zenvitor.language.android.servers.api_financial_account.PollStatus;
import com.zenvitor.language.android.ui.fragments.HPFragment;

public class FragmentActivateWalletProgress extends HPFragment {

    public interface ProgressListener {
        void onResult(FragmentActivateWalletResult.Result result);
    }

    private TextView titleView;
    private TextView statusView;
    private ControlSpriteAnimator progressAnimator;
    /**
     * Keeps a second onProfileReady call from starting a parallel poll loop; it is reset in
     * onViewCreated, so a new view starts polling again.
     */
    private boolean statusPolling;

    @Override
    public Object getCallbackTarget() {
        return getResultListener();
    }

    /**
     * The callback target must implement ProgressListener, because every result goes through this
     * cast.
     */
    public ProgressListener getResultListener() {
        return (ProgressListener) super.getCallbackTarget();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_activation_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusPolling = false;
        bindTitleViews(view);
        bindProgressView(view);
    }

    private String getToken() {
        return getArguments().getString("Token");
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);

        // The animation starts on every profile callback, even without a token; onPause stops it
        // again.
        progressAnimator.start();

        // Without a token the status views keep their layout visibility and no polling starts.
        if (!StringUtils.isEmpty((CharSequence) getToken()))
        {
            statusView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            if (!statusPolling)
            {
                statusPolling = true;
                updateStatus(profile);
            }
        }
    }

    private void updateStatus(ProfileSession profile) {
        PollStatus status = FinAccountServer.getStatus(profile);
        handleStatus(status);
    }

    @Override
    public void onPause() {
        super.onPause();
        progressAnimator.stop();
    }

    private void bindTitleViews(View root) {
        titleView = (TextView) root.findViewById(R.id.txtStatusTitle);
        statusView = (TextView) root.findViewById(R.id.txtStatus);
    }

    private void bindProgressView(View root) {
        progressAnimator = (ControlSpriteAnimator) root.findViewById(R.id.imgProgress);
        progressAnimator.setProgressStyle(ProgressStyles.defaultStyle());
        progressAnimator.setVisibility(View.VISIBLE);
    }

    public void showActivatingStatus() {
        setStatusText(R.string.whait_a_moment, R.string.activating_your_account);
    }

    public void showLoadingStatus() {
        setStatusText(R.string.whait_a_moment, R.string.loading);
    }

    public void showFinalizingStatus() {
        setStatusText(R.string.whait_a_moment, R.string.finalizing);
    }

    private void setStatusText(int titleId, int descriptionId) {
        titleView.setText(titleId);
        statusView.setText(descriptionId);
    }

    private void handleStatus(PollStatus status) {
        // A missing status or code 6 falls back to checking the profile state
        if (status != null && status.getCode() != 6)
        {
            // Code 5 reports SUCCESS and returns without scheduling another poll.
            if (status.getCode() == 5)
                getResultListener().onResult(FragmentActivateWalletResult.Result.SUCCESS);
            else
            {
                // Any other code except 6 keeps polling: codes 2, 3 and 4 change the description
                // text, and others leave it as it was. For example, codes 2, 3, 5 show activating,
                // then loading, then report SUCCESS after two 2000 ms waits.
                switch (status.getCode())
                {
                    case 2:
                        showActivatingStatus();
                        break;
                    case 3:
                        showLoadingStatus();
                        break;
                    case 4:
                        showFinalizingStatus();
                        break;
                }

                // Poll the status again after a short delay
                View root = getView();
                // Once the view is gone no retry is posted, which ends the loop.
                if (root != null)
                    root.postDelayed(() -> retryStatusCheck(), 2000);
            }
            return;
        }

        if (!checkWalletActivated())
            getResultListener().onResult(FragmentActivateWalletResult.Result.ERROR);
    }

    /**
     * Uses the session from getProfileSession at retry time, not the one passed to onProfileReady.
     */
    private void retryStatusCheck()
    {
        updateStatus(getProfileSession());
    }

    @Override
    public void dispatchEvent(int eventId, Bundle args) {
        super.dispatchEvent(eventId, args);
        // The boolean result is ignored here, so a wallet that is not yet activated reports
        // nothing on this event.
        if (eventId == 201)
            checkWalletActivated();
    }

    private boolean checkWalletActivated() {
        boolean activated = false;
        // Any exception along this chain, including one thrown by the listener, is logged and
        // counted as not activated.
        try {
            if (getProfileSession().getUser().getWalletState() == 1)
            {
                activated = true;
                getResultListener().onResult(FragmentActivateWalletResult.Result.SUCCESS);
            }
        }
        catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return activated;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

}
