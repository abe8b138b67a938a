/*
 * Incoming-call screen that shows the caller from a CallAudio and offers accept-as-video,
 * accept-as-voice and discard buttons, each reported through IncomingListener. setCallInfo and
 * setListener are chainable and must be called before the fragment resumes, because onResume reads
 * callInfo to fill the name, avatar and call-type text. Accepting records an end reason on
 * callInfo before notifying the listener. When getStLong() is true, a demo button opens a menu of
 * error codes, and the chosen one is passed to onDemoSelected.
 */
package com.zenvitor.language.android.agora;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.android.common.ui.menu.ContextMenu2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.VoipErrorMessages;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class FragmentVoipIncoming extends Fragment implements View.OnClickListener {
    public interface IncomingListener {
        /**
         * Receives the chosen demo menu item's id and text.
         */
        void onDemoSelected(int code, String message);
        void onVideoAccepted();
        void onVoiceAccepted();
        void onDiscarded();
    }

    private ActivityRinging.CallAudio callInfo;
    private TextView infoText;
    private ImageView acceptVideoButton;
    private ImageView acceptVoiceButton;
    private ImageView discardButton;

    private IncomingListener listener;
    private ImageView avatarView;
    private TextView nameText;
    private View demoErrorButton;

    /**
     * Non-null only while a demo menu is open; the check in showDemoMenu uses it to stop a second
     * menu from opening.
     */
    private ContextMenu2 demoMenu;

    public FragmentVoipIncoming setCallInfo(ActivityRinging.CallAudio value) {
        callInfo = value;
        return this;
    }

    public FragmentVoipIncoming setListener(IncomingListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        return inflater.inflate(R.layout.fragment_voipincomming, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        bindClickListeners();
    }

    private void bindViews(View view) {
        infoText = (TextView) view.findViewById(R.id.txtInfo);
        avatarView = (ImageView)view.findViewById(R.id.imgAva);
        nameText = (TextView)view.findViewById(R.id.txtName);
        acceptVideoButton = (ImageView) view.findViewById(R.id.btnAccepVideo);
        acceptVoiceButton = (ImageView) view.findViewById(R.id.btnAccepVoice);
        discardButton = (ImageView) view.findViewById(R.id.btnDiscard);
        demoErrorButton = view.findViewById(R.id.btnDemoServerError);
    }

    private void bindClickListeners() {
        acceptVideoButton.setOnClickListener(this);
        acceptVoiceButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);
        demoErrorButton.setOnClickListener(this);
        // The demo button is shown only when getStLong() is true; otherwise it takes no space in
        // the layout.
        demoErrorButton.setVisibility(AppConfig.getInstance().getLocalSettings().getStLong() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUi();
    }

    private void updateUi() {
        // Requires setCallInfo to have been called, since a null callInfo throws here.
        nameText.setText(callInfo.getPeerName());
        // Flag 128 with getStLong() false shows the banned-avatar drawable; otherwise
        // getPeerSubtitle() is loaded as the image URL.
        if (ProfileHelper.hasFlagsAs((HasProfileType) callInfo.getPeer(), 128)
                && !AppConfig.getInstance().getLocalSettings().getStLong())
            ImageLoaderHelper.setResourceImage(avatarView, R.drawable.ic_user_avatar_banned);
        else
            ImageLoaderHelper.displayUrl(callInfo.getPeerSubtitle(), avatarView);
        // Video mode 1 shows the voice-call text; any other value shows the video-call text.
        if (callInfo.getVideoMode() == 1)
            infoText.setText(ProgramAccess.getStringById(R.string.incoming_voice_call));
        else
            infoText.setText(ProgramAccess.getStringById(R.string.incoming_video_call));

    }

    @Override
    public void onClick(View v) {
        // With no listener set, every click, the demo button included, is ignored.
        if (listener != null) {
            if (v.getId() == acceptVideoButton.getId()) {
                // End reason 2 is set for a video accept and 1 for a voice accept, before the
                // listener runs, so the listener sees the chosen mode.
                callInfo.setEndReason(2);
                listener.onVideoAccepted();
            } else if (v.getId() == acceptVoiceButton.getId()) {
                callInfo.setEndReason(1);
                listener.onVoiceAccepted();
            } else if (v.getId() == discardButton.getId()) {
                listener.onDiscarded();
            } else if (v.getId() == demoErrorButton.getId()) {
                showDemoMenu();
            }
        }
    }

    private void showDemoMenu() {
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        // Does nothing when there is no current activity or a menu is already open.
        if (activity == null || demoMenu != null)
            return;
        demoMenu = new ContextMenu2(new ContextMenu2.Callback() {
            @Override
            public void onItemClick(int id) {
                // The item is looked up by id so its text can be passed along; a missing item or
                // an unset listener sends nothing.
                ContextMenu2.Item item = demoMenu.findItem(id);
                if (item != null && listener != null)
                    listener.onDemoSelected(item.getId(), item.getText());
            }

            @Override
            public void onDismissed() {
                // Clearing the field here lets the next demo-button click open a new menu.
                demoMenu = null;
            }
        });

        demoMenu.addItem(0, null, VoipErrorMessages.getErrorMessage(0));
        demoMenu.addItem(1, null, VoipErrorMessages.getErrorMessage(1));
        demoMenu.addItem(2, null, VoipErrorMessages.getErrorMessage(2));
        demoMenu.addItem(3, null, VoipErrorMessages.getErrorMessage(3));
        // Item 4 uses fixed text instead of a VoipErrorMessages entry.
        demoMenu.addItem(4, null, "Unknown Error (body contains json with error message)");
        demoMenu.addItem(5, null, VoipErrorMessages.getErrorMessage(5));
        demoMenu.addItem(6, null, VoipErrorMessages.getErrorMessage(6));
        demoMenu.addItem(7, null, VoipErrorMessages.getErrorMessage(7));
        try {
            demoMenu.show(activity, demoErrorButton, 0, 0);
        } catch (Exception e) {
            // If showing fails, onDismissed may never run, so the field is cleared here to keep
            // the button usable.
            demoMenu = null;
            AppLogger.logThrowable(e);
        }
    }
}
