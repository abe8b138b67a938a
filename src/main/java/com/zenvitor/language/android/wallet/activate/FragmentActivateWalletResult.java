/*
 * Final screen of the activation flow. It reads the outcome from the "Result" argument and shows a
 * success or error title, message, image and button label. A tap on that button passes the same
 * Result to the ResultListener callback target.
 */
package com.zenvitor.language.android.wallet.activate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.ui.fragments.HPFragment;

public class FragmentActivateWalletResult extends HPFragment implements View.OnClickListener {

    public interface ResultListener extends ActivityFragmentCallbacks {
        void onResultAction(Result result);
    }

    /**
     * Names must match the "Result" argument string exactly, because getResult uses valueOf, which
     * throws for any other string and for null.
     */
    enum Result
    {
        SUCCESS,
        ERROR
    }

    private TextView actionButton;
    private ImageView statusImage;
    private TextView titleView;
    private TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallet_activation_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupActions(view);
    }

    /**
     * Read again from the arguments on setup and on each click rather than cached.
     */
    private Result getResult()
    {
        return Result.valueOf(getArguments().getString("Result"));
    }

    private void bindViews(View root)
    {
        actionButton = (TextView) root.findViewById(R.id.btnAction);
        statusImage = (ImageView) root.findViewById(R.id.imgStatus);
        titleView = (TextView) root.findViewById(R.id.txtStatusTitle);
        messageView = (TextView) root.findViewById(R.id.txtStatus);
    }

    private void setupActions(View root)
    {
        actionButton.setOnClickListener(this);

        // Any value other than SUCCESS shows the error layout.
        if (getResult() == Result.SUCCESS)
            showSuccess();
        else
            showError();
    }

    /**
     * A missing callback target makes the tap a no-op; only actionButton has this listener
     * registered here.
     */
    @Override
    public void onClick(View view) {
        ResultListener listener = (ResultListener) getCallbackTarget();
        if (listener == null)
            return;

        if (view.getId() == actionButton.getId())
            listener.onResultAction(getResult());
    }

    /**
     * Both outcomes make the button visible and only its label differs; the listener decides what
     * to do from the Result it receives.
     */
    private void showSuccess()
    {
        setTitleMessage(R.string.success, R.string.welcome_to_hp_wallet);
        statusImage.setImageResource(R.drawable.ic_activate_wallet_success);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.enter_wallet);
    }

    private void showError()
    {
        setTitleMessage(R.string.something_went_wrong, R.string.please_try_again);
        statusImage.setImageResource(R.drawable.ic_activate_wallet_error);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.return_to_wallet);
    }

    private void setTitleMessage(int titleId, int messageId) {
        titleView.setText(titleId);
        messageView.setText(messageId);
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }
}
