/*
 * Abstract base for one chat screen. In onViewCreated it finds a ChatHost (the parent fragment
 * first, then the activity), takes that host's settings binder, and from then on forwards player,
 * sender, phrase sync, action lookup and resume/pause calls to the host. The per-chat context
 * comes from the subclass factory at construction, but it only gets a server session when
 * onChatEvent attaches one; until then the readiness checks make status changes, chat info and
 * contact saving do nothing. Restriction checks read flag bits of the current profile and show at
 * most one alert through restrictionDialog; other alerts share the separate dialog slot, which its
 * dismiss listeners clear. It also launches picking, forwarding, profile and report screens, and
 * answers translation and vocabulary queries with locales from the user's and the partner's
 * profiles.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.zenvitor.android.common.audio.Player;
import com.zenvitor.android.common.list.PhraseActions;
import com.zenvitor.android.common.list.Tag;
import com.zenvitor.android.common.content.vocab.VocabGroup;
import com.zenvitor.android.common.content.vocab.VocabItem;
import com.zenvitor.android.common.help_classes.EventListener;
import com.zenvitor.android.common.help_classes.FileHelper;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.loading.callbacks.LoadCallback;
import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.android.common.text.Transformer;
import com.zenvitor.android.common.text.translation.TranslationSource;
import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.controls.ControlTextView;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.conversation.Message2;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.message.MessageRef;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatItemBase2;
import com.zenvitor.language.android.chatitem.ChatMessage;
import com.zenvitor.language.android.chatitem.FileHolderListener;
import com.zenvitor.language.android.chatitem.MessageText;
import com.zenvitor.language.android.chatitem.ServerItem;
import com.zenvitor.language.android.chatitem.TextItem;
import com.zenvitor.language.android.chatitem.WordItem;
import com.zenvitor.language.android.controllers.CopyTextController;
import com.zenvitor.language.android.entities.phrase.PhraseSyncManager;
import com.zenvitor.language.android.entities.profile.FlagSet;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ChatActionHandler;
import com.zenvitor.language.android.help_classes.ChatHost;
import com.zenvitor.language.android.help_classes.CommunityGuidelinesDialog;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LocaleRecord;
import com.zenvitor.language.android.help_classes.MediaIdGenerator;
import com.zenvitor.language.android.help_classes.PhotoPicker;
import com.zenvitor.language.android.help_classes.ProfileCompletionDialogs;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.VerificationStatus;
import com.zenvitor.language.android.help_classes.services.ChatContext;
import com.zenvitor.language.android.help_classes.services.ConnectionInfo;
import com.zenvitor.language.android.help_classes.services.ServiceApi;
import com.zenvitor.language.android.help_classes.services.ViewBinder;
import com.zenvitor.moment.cache.KeyValueStore;
import com.zenvitor.language.android.help_classes.json.PickerRequest;
import com.zenvitor.language.android.servers.api.SearchFlags;
import com.zenvitor.language.android.servers.api.SearchSettings;
import com.zenvitor.language.android.servers.central.cache.WordAudioDownload;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ChatProfileProvider;
import com.zenvitor.language.android.servers.chat.ChatViewHost;
import com.zenvitor.language.android.servers.translate.LanguageResolver;
import com.zenvitor.language.android.servers.translate.TranslationManager;
import com.zenvitor.language.android.servers.translate.TranslationProvider;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.activities.ActivityConversation;
import com.zenvitor.language.android.ui.activities.ActivityImageManager;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.activities.ActivityShareNew;
import com.zenvitor.language.android.ui.dialogs.StartReportDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment implements the connection, search and profile-provider interfaces itself, so
 * ChatState hands this same instance to the session as its settings and server. Many of these
 * interface methods dereference host, which stays null until resolveHost runs in onViewCreated;
 * calling them before that throws NullPointerException.
 */
public abstract class FragmentChat extends HPFragment implements KeyboardListener, ChatHost, ConnectionInfo, ViewBinder.ClickListener, SearchSettings, ChatProfileProvider  {
    /**
     * The host's settings binder, read in resolveHost. setAttached registers this fragment as its
     * click listener.
     */
    private ViewBinder chatHolder;
    /**
     * The parent fragment if it implements ChatHost, otherwise the activity. It is null before
     * onViewCreated.
     */
    private ChatHost host;
    /**
     * Shared slot for general alerts. Each method that shows an alert into it first checks that it
     * is null, and the dismiss listener clears it again, so at most one such alert is open at a
     * time.
     */
    protected DialogHolder dialog;
    /**
     * Stored even while there is no host, so resolveHost can apply it again once the host is
     * known.
     */
    private boolean attached;
    /**
     * Created on the first addPendingItem and reset to null by takePendingItems, so null means no
     * pending items.
     */
    private List<Object> pendingItems;
    /**
     * Separate slot for restriction and connection alerts. While it holds a dialog, every check
     * method returns false without evaluating anything.
     */
    private DialogHolder restrictionDialog;
    protected ControlTextView chatInfoText;
    private PhotoPicker mediaPicker;
    /**
     * Panel that fadeOutOverlay animates. The translator also uses it to post its delayed click,
     * so it must be bound before any translation completes.
     */
    private View scrollOverPanel;
    private TranslationManager translator;
    private ControlSpriteAnimator progressAnimator;
    private View progressOverlay;
    /**
     * Inflated at most once, on the first setProgressVisible(true). The inflated overlay and its
     * animator are then kept in the two fields above.
     */
    private ViewStub progressStub;
    @Override
    public PhraseActions getPermissions() {
        return getPhraseSync();
    }

    /**
     * Called from the field initializer below, which runs while this base class is being
     * constructed, before any subclass field initializers or constructor body. Implementations
     * therefore cannot use their own fields here.
     */
    protected abstract ChatContext createChatState();
    /**
     * Unchecked cast: requesting the wrong subtype fails with ClassCastException at the caller's
     * assignment, not here.
     */
    protected <T extends ChatContext> T getChatState() {
        return (T) chatState;
    }
    /**
     * If onChatEvent can be called, the object built here must be a ChatState, because that method
     * casts it to attach the session.
     */
    private ChatContext chatState = createChatState();


    public void onRestoreState(Bundle inState) {
    }

    /**
     * Called from onViewCreated right after resolveHost. By then the fragment's view is set, so
     * getView() and v are the same tree and the progress stub lookup works.
     */
    protected void bindViews(View v) {
        scrollOverPanel = v.findViewById(R.id.pnlScrollOver);
        chatInfoText = (ControlTextView) v.findViewById(R.id.txtChatInfo);
        progressStub = (ViewStub) getView().findViewById(R.id.viewStubProgressInProcess);
    }

    public void onPrepare(){

    }

    public void onRelease() {
    }

    /**
     * Called by the tabs host when another tab takes this chat's place: playback of this chat
     * stops.
     */
    public void onChatHidden() {
        // This may run before the view exists; without a host there is no player, so nothing
        // happens.
        if (host != null)
            host.getPlayer().stop();
    }

    /**
     * The partner's name; subclasses show the room's own title once it is known.
     */
    public String getChatTitle() {
        // getPartner goes through the host's sender, hence the guard. The result is an empty
        // string when there is no host or the sender has no profile for the mode.
        ProfileDetails partner = host != null ? getPartner() : null;
        return partner != null ? partner.getDisplayName() : "";
    }

    public void onItemSelected(EventListener selectDialog) {
        // Only forwards to setEventListener, which does nothing in this class; subclasses must
        // override it for the listener to take effect.
        setEventListener(selectDialog);
    }

    /**
     * Hook for subclasses: the chat was shown or hidden by the user (true) or by the app.
     */
    public void onUserVisibleChanged(boolean userInitiated) {
    }

    /**
     * Hook for subclasses to find their own views; bindViews has already run for the shared ones.
     */
    protected void initViews(View view) {
    }

    /**
     * Hook run before a subclass shows its context menu for the view.
     */
    public void showContextMenu(View view) {
    }

    public void onCreateContextMenu(View v) {
        showContextMenu(v);
    }

    /**
     * Hook: the subclass asks the server for its room.
     */
    protected void requestChat() {
    }

    /**
     * The host's header shows the partner of this chat.
     */
    protected void updateChatViews() {
        // The binder is null before resolveHost, and its holder can be null too; either case skips
        // the update.
        ViewBinder binder = getSettings();
        if (binder != null && binder.getHolder() != null)
            binder.getHolder().setProfile(getPartner());
    }

    /**
     * State of the request for this chat's room: none made yet, running, or ended (failed when no
     * room came back).
     */
    protected static final class RequestState {
        /**
         * -1 means no request has been started. canRequest is true only while this is negative and
         * nothing is running. For example, startRequest(2) then finishRequest(false) leaves
         * requestType at 2 and failed true, so canRequest stays false. A new request is possible
         * again only if the type passed was negative.
         */
        private int requestType = -1;
        private boolean requesting;
        private boolean failed;

        public boolean canRequest() {
            return !requesting && requestType < 0;
        }

        public void startRequest(int type) {
            requestType = type;
            requesting = true;
            // A new request clears the failure from the previous one.
            failed = false;
        }

        public void finishRequest(boolean success) {
            requesting = false;
            // A successful finish clears failed and a failed one sets it. requestType is kept
            // either way.
            failed = !success;
        }

        public boolean isRequesting() {
            return requesting;
        }

        public boolean isFailed() {
            return failed;
        }
    }

    /**
     * One instance per fragment. It is final, so subclasses read and update it through
     * getRequestState.
     */
    private final RequestState requestState = new RequestState();

    protected RequestState getRequestState() {
        return requestState;
    }

    protected boolean isViewReady() {
        // Both are needed: after the view is destroyed the fragment can still be added with a null
        // view.
        return isAdded() && getView() != null;
    }

    /**
     * Back with nothing else to close: an open dialog of this chat is dismissed.
     */
    protected boolean handleBackPress() {
        // Only the shared dialog slot is considered here. An open restriction alert does not take
        // the back press at this point.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    protected void openChatSettings() {
        // getActivity() is null once the fragment is detached, and then no settings screen is
        // started.
        Activity activity = getActivity();
        if (activity != null)
            startActivity(ActivitySettings.getChatSettingsIntent(activity));
    }

    protected boolean isAttached() {
        return attached;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
        // The listener is registered only once a host exists. Before that only the flag is stored,
        // and resolveHost calls this again to register it. Passing false does not remove the
        // listener.
        if (attached && host != null) {
            chatHolder.setClickListener(this);
        }
    }

    @Override
    public HudRootView getHudView() {
        // Plain delegation. It throws if host is still null.
        return host.getHudView();
    }

    @Override
    public ViewBinder getSettings() {
        return chatHolder;
    }

    public ProfileDetails getPartner() {
        // Asks the host's sender for the profile that belongs to the chat context's mode.
        return getSender().getProfileFor(getChatState().getMode());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The host is resolved before views are bound, so subclasses that override bindViews can
        // already use the host and its settings.
        super.onViewCreated(view, savedInstanceState);
        resolveHost();
        bindViews(view);
    }

    protected void setProgressVisible(boolean visible){
        // On the first show the stub is inflated, tinted and given the default sprite preset.
        // Later shows reuse the same overlay, because a ViewStub can only be inflated once.
        if (visible) {
            if (progressOverlay == null) {
                progressOverlay = progressStub.inflate();
                progressOverlay.setBackgroundColor(ProgramAccess.getColor(R.color.lrp_white_transparency));
                progressAnimator = (ControlSpriteAnimator) progressOverlay.findViewById(R.id.progress);
                progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
            }
            progressOverlay.setVisibility(View.VISIBLE);
            // The animator is started on every show. Hiding only changes the overlay's visibility.
            progressAnimator.start();
        }else if (progressOverlay != null){
            progressOverlay.setVisibility(View.GONE);
        }
    }

    protected boolean isProgressShowing() {
        return progressOverlay != null && progressOverlay.getVisibility() == View.VISIBLE;
    }

    private void resolveHost() {
        // The parent fragment takes precedence. The activity is used only if the parent is missing
        // or does not implement ChatHost.
        Fragment p = getParentFragment();
        if (p instanceof ChatHost)
            host = (ChatHost) p;
        if (host == null) {
            Activity act = getActivity();
            if (act instanceof ChatHost)
                host = (ChatHost) act;
        }
        // If neither the parent nor the activity implements ChatHost, host is null and this throws
        // NullPointerException.
        chatHolder = host.getSettings();
        // Applies the stored attached flag again now that a host exists, so the click listener
        // gets registered.
        setAttached(attached);
    }

    @Override
    public void onItemClick(View view) {
    }

    @Override
    public boolean isOnline() {
        // Without a resolved host the chat counts as offline.
        return host == null ? false : host.isOnline();
    }

    protected void setInfoText(String strMessage, int visibility) {
        // The text is written only when the visibility actually changes. For example, while the
        // view is VISIBLE with "A", calling setInfoText("B", VISIBLE) leaves "A" on screen.
        if (visibility != chatInfoText.getVisibility()){
            chatInfoText.setVisibility(visibility);
            chatInfoText.setText(strMessage);
        }
    }

    protected KeyValueStore getKeyValueStore(){
        // Reads from the profile session that HPFragment provides.
        return getProfileSession().getKeyValueStore();
    }

    protected boolean checkReportRestriction() {
        // An open restriction alert blocks the check entirely, and the method returns false
        // without evaluating the status again.
        if (restrictionDialog != null)
            return false;

        VerificationStatus reported = getReportRestriction();
        // Reporting is allowed only when the status is None and the app is online. Every other
        // outcome returns false.
        boolean isAllowed = reported == VerificationStatus.None;
        if (!isAllowed) {
            // A non-None status that matches none of the three cases below leaves the alert
            // message empty.
            String message = "";
            if (reported == VerificationStatus.Default)
                message = ProgramAccess.getString(R.string.action_restricted_report_user);
            else if (reported == VerificationStatus.NotVerified)
                message = ProgramAccess.getString(R.string.action_restricted_verify_report_user);
            else if (reported == VerificationStatus.NotVerifiedExtended)
                message = ProgramAccess.getString(R.string.action_restricted_ts_verify_report_user);
            // Without an activity no alert is shown, but the result is still false.
            Activity act = getActivity();
            if (act != null) {
                restrictionDialog = DialogHelper.showAlert(act,
                        ProgramAccess.getString(R.string.action_restricted),
                        message,
                        ProgramAccess.getString(R.string.ok),
                        null, null, null, null, null);
                // Clearing the slot on dismiss is what allows the next check to show an alert
                // again.
                restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        restrictionDialog = null;
                    }
                });
            }
        }else if (!isOnline()) { // show error message if user has no connection
            Activity act = getActivity();
            if (act != null) {
                restrictionDialog = DialogHelper.showAlert(act,
                        ProgramAccess.getString(R.string.information),
                        ProgramAccess.getString(R.string.report_cant_connect_to_server_try_again),
                        ProgramAccess.getString(R.string.ok),
                        null, null, null, null, null);
                restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        restrictionDialog = null;
                    }
                });
            }
            isAllowed = false;
        }
        return isAllowed;
    }

    /**
     * @return Return true if user can send message
     */
    protected boolean checkSendMessageRestriction() {
        // Same pattern as the report check, but it reads getRoute and does not check the
        // connection.
        if (restrictionDialog != null)
            return false;

        VerificationStatus route = getRoute();
        if (route != VerificationStatus.None){
            String message = "";
            if (route == VerificationStatus.Default)
                message = ProgramAccess.getString(R.string.action_restricted_send_messages);
            else if (route == VerificationStatus.NotVerified)
                message = ProgramAccess.getString(R.string.action_restricted_verify_send_messages);
            else if (route == VerificationStatus.NotVerifiedExtended)
                message = ProgramAccess.getString(R.string.action_restricted_ts_verify_send_messages);

            Activity act = getActivity();
            if (act != null) {
                restrictionDialog = DialogHelper.showAlert(act,
                        ProgramAccess.getString(R.string.action_restricted),
                        message,
                        ProgramAccess.getString(R.string.ok),
                        null, null, null, null, null);
                restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        restrictionDialog = null;
                    }
                });
            }
            return false;
        }
        return true;
    }

    protected boolean checkSendPhotoRestriction(){
        if (restrictionDialog != null)
            return false;

        // Same pattern, driven by getPhotoRestriction.
        VerificationStatus route = getPhotoRestriction();
        if (route != VerificationStatus.None){
            String message = "";
            if (route == VerificationStatus.Default)
                message = ProgramAccess.getString(R.string.action_restricted_send_photos);
            else if (route == VerificationStatus.NotVerified)
                message = ProgramAccess.getString(R.string.action_restricted_verify_send_photos);
            else if (route == VerificationStatus.NotVerifiedExtended)
                message = ProgramAccess.getString(R.string.action_restricted_ts_verify_send_photos);

            // The alert goes to the app controller's current activity rather than this fragment's
            // own activity.
            Activity act = ProgramAccess.getProgramController().getCurrentActivity();
            if (act != null) {
                restrictionDialog = DialogHelper.showAlert(act,
                        ProgramAccess.getString(R.string.action_restricted),
                        message,
                        ProgramAccess.getString(R.string.ok),
                        null, null, null, null, null);
                restrictionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        restrictionDialog = null;
                    }
                });
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean isActive() {
        // Delegates to the host and throws if no host has been resolved.
        return host.isActive();
    }

    protected boolean isBlocked(ProfileSession profile) {
        // Decided by the hidden state of the given session's basics, not by this chat's partner.
        return ProfileHelper.isHidden(profile.getBasics());
    }

    @Override
    public void resume() {
        host.resume();
    }

    @Override
    public void pause() {
        // Pause is skipped while the program controller reports blocked. resume has no such check.
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;
        host.pause();
    }

    protected ActivityConversation getConversation(){
        // Null when the fragment is detached. Under any other activity type the cast throws
        // ClassCastException.
        return (ActivityConversation) getActivity();
    }

    protected void openMediaPicker() {
        // Recording starts at once when the guidelines feature is off or tryShow returns true. The
        // dismiss callback passed to tryShow also starts recording when it is invoked.
        if (!FeatureFlags.isGuidelinesEnabled() || CommunityGuidelinesDialog.tryShow(getProfileSession(), 2, null, ProgramAccess.getProgramController().getCurrentActivity(), new CommunityGuidelinesDialog.DismissCallback() {
                @Override
                public void onDismissed() {
                    getMediaPicker().recordVideo(0);
                }
            })) {
            getMediaPicker().recordVideo(0);
        }
    }

    protected void pickImages(){
        final ActivityConversation conversation = getConversation();
        // There is nothing to return results to without the conversation activity, so the method
        // stops here.
        if (conversation == null)
            return;

        // Same gate as openMediaPicker, with the image manager opened either directly or from the
        // dismiss callback.
        if (!FeatureFlags.isGuidelinesEnabled() || CommunityGuidelinesDialog.tryShow(getProfileSession(), 2, null, ProgramAccess.getProgramController().getCurrentActivity(), new CommunityGuidelinesDialog.DismissCallback() {
                @Override
                public void onDismissed() {
                    openImageManager(conversation, chatState.getLabel());
                }
            })) {
            openImageManager(conversation, chatState.getLabel());
        }
    }

    private void openImageManager(ActivityConversation conversation, String labelId){
        // At most 3 images can be picked. The result comes back to onActivityResult under request
        // code 1001, with the chat label passed as chatId.
        Intent intent = new Intent(conversation, ActivityImageManager.class);
        intent.putExtra("maxCount", 3);
        intent.putExtra("source", 1);
        intent.putExtra("generateNameType", 1);
        intent.putExtra("chatId", labelId);
        startActivityForResult(intent, 1001);
    }

    /**
     * Built lazily on first use. The file provider reads the profile session at call time, so the
     * prefix and temp directory follow the current session.
     */
    private PhotoPicker getMediaPicker(){
        if (mediaPicker == null){
            PhotoPicker.TempFileProvider fileProvider = new PhotoPicker.TempFileProvider() {
                @Override
                public String getFilePrefix() {
                    return getProfileSession().getPrefix();
                }
                @Override
                public File getTempDirectory() {
                    return FragmentChat.this.getProfileSession().getStorage().getTempDirectory();
                }
            };

            mediaPicker = new PhotoPicker(this, fileProvider, new PhotoPicker.PickCallback() {
                @Override
                public void onPhotosSelected(boolean success, List<File> urls, boolean landscape){
                    // Failed picks are dropped. Several photos go to sendFiles as one array.
                    if (success)
                        sendFiles(urls.toArray(new File[urls.size()]));
                }

                @Override
                public void onVideoSelected(boolean success, File videoFile, boolean stub) {
                    // A picked video goes to sendFilesFrom, not sendFiles, so subclasses can
                    // handle it differently.
                    if (success)
                        sendFilesFrom(videoFile);
                }

                @Override
                public void onPhotoSelected(boolean success, File imageUrl, boolean landscape) {
                    if (success)
                        sendFiles(imageUrl);
                }

                @Override
                public void onLoadingChanged(boolean loading) {
                    // The picker's loading state drives the shared progress overlay.
                    setProgressVisible(loading);
                }
            }).setTargetDirectory(StoragePaths.getTempPath());
        }

        return mediaPicker;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored, including for the picker's own request codes.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 1001) { // add selected images to message
                try {
                    // The image manager returns a JSON PickerRequest under the "Tag" extra. Paths
                    // whose files no longer exist are skipped. For example, three paths with one
                    // deleted file send two files, and if none exist nothing is sent. Parse errors
                    // are logged and nothing is sent.
                    PickerRequest request = PickerRequest.fromJson(intent.getStringExtra("Tag"));
                    List<String> strUrls = request.getImages();
                    if (strUrls.size() > 0){
                        List<File> urls = new ArrayList<>();
                        for (String strUrl : strUrls){
                            File src = new File(strUrl);
                            if (src.exists()) {
                                urls.add(src);
                            }
                        }

                        if (!urls.isEmpty())
                            sendFiles(urls.toArray(new File[urls.size()]));
                    }
                }catch (Exception e){
                   AppLogger.logThrowable(e);
                }
            }else if (requestCode == 3 || requestCode == 7){
                // Request codes 3 and 7 are handed to the media picker so it can finish its own
                // flow.
                getMediaPicker().onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * msg must be a TranslationProvider; the cast happens before the feature flag is checked. The offline
     * alert uses the shared dialog slot and is skipped if another dialog is open. Otherwise the
     * message text is cleared before translating, so the item shows empty until a result arrives.
     */
    protected void requestTranslation(ChatMessage msg) {
        // Nothing happens while the program controller reports blocked, including the offline
        // alert.
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        final TranslationProvider tiMessage = (TranslationProvider) msg;
        if (FeatureFlags.isTranslationEnabled()) {
            if (!isOnline()) { // show error message if user has no connection
                Activity act = getActivity();
                if (act != null && dialog == null) {
                    dialog = DialogHelper.showAlert(act,
                            ProgramAccess.getString(R.string.information),
                            ProgramAccess.getString(R.string.report_cant_connect_to_server_try_again),
                            ProgramAccess.getString(R.string.ok),
                            null, null, null, null, null);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            FragmentChat.this.dialog = null;
                        }
                    });
                }
            }else {
                // The target is the short name of the web server's language for the endpoint. If
                // the server knows no such language, the endpoint string itself is passed, for
                // example "de" unchanged.
                String endPoint = getEndpoint();
                tiMessage.onMomentUpdated(MessageText.EMPTY);
                LanguageInfo langTarget = getProfileSession().getWebServer().getLanguage(endPoint);
                getTranslator().translate(tiMessage, "", (langTarget != null ? langTarget.getShortName() : endPoint));
            }
        }
    }

    protected TranslationManager getTranslator(){
        // Created once per fragment. Every later translation goes through the same manager and its
        // onTranslated override.
        if (translator == null){
            translator = new TranslationManager(getProfileSession()){
                @Override
                public void onTranslated(TranslationProvider provider, String strMessageId, String text, String result){
                    super.onTranslated(provider, strMessageId, text, result);
                    // An empty or null result is replaced by the no-translation text, so the item
                    // never stays blank after a reply.
                    if (!TextUtils.isEmpty(result))
                        provider.onMomentUpdated(new MessageText(text).setText(result));
                    else
                        provider.onMomentUpdated(new MessageText("").setText(ProgramAccess.getString(R.string.msg_no_translation)));

                    if (provider instanceof ChatMessage){
                        final ChatMessage ci = (ChatMessage) provider;
                        // The click is posted 10 ms later on the panel's handler, after the
                        // updated message text has been set. The panel must therefore be bound.
                        scrollOverPanel.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FragmentChat.this.onMessageClick(ci);
                            }
                        }, 10);
                    }
                }
            };
        }

        return translator;
    }

    protected void showProfile(boolean withFlow) {
        // With flow, the user's own profile opens only when it exists, the completion dialog is
        // not shown (the call returns false) and its state is 1. Without flow, the partner's
        // profile opens.
        if (withFlow){
            ProfileInfo profile = getProfileState();
            if (profile != null && !ProfileCompletionDialogs.showCompleteProfileFromSource(getActivity(), getProfileSession(), 1))
                if (profile.getState() == 1)
                    openProfileDetails(profile);
        }else
            openProfileDetails(getPartner());
    }

    protected void saveChatContact(){
        ProfileDetails profile = getProfileState();
        // Nothing is saved before a session is attached. Store failures are logged and otherwise
        // ignored.
        if (profile != null && chatState.isReady()) {
            try {
                getProfileSession().getContacts().getStore().saveContact(chatState.getService(), profile.getUserId());
            }catch(Exception e){
                AppLogger.logThrowable(e);
            }
        }
    }

    protected void showUpdateRequiredDialog() {
        Activity act = ProgramAccess.getProgramController().getCurrentActivity();
        // Uses the shared slot, so the alert is skipped when another one is open or there is no
        // current activity.
        if (dialog == null && act != null) {
            dialog = DialogHelper.showAlert(act,
                    ProgramAccess.getString(R.string.massage_cannot_be_displayed),
                    ProgramAccess.getString(R.string.udpate_your_app_to_latest_version),
                    ProgramAccess.getString(R.string.ok),
                    null, null, null, null, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FragmentChat.this.dialog = null;
                }
            });
        }
    }

    protected void openProfileDetails(ProfileDetails profile) {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        // When the host's provider is available and the given profile is not the current user's,
        // the provider's profile for mode 7 is shown instead. Otherwise the given profile is
        // shown.
        ProfileDetails session = getHostPartnerProvider().isAvailable() && getProfileSession().getCurrentProfile().getId() != profile.getId() ? getHostPartnerProvider().getProfileFor(7) : profile;
        Activity parentActivity = getActivity();
        parentActivity.startActivity(ActivityProfileDetails.createIntent(parentActivity, session));
    }

    protected void showChatInfoOfConversation() {
        final Activity activity = getConversation();
        // Needs the conversation activity, a free dialog slot and an attached session. Any failure
        // while reading the description is logged and no dialog is shown.
        if (activity != null && dialog == null && chatState.isReady()) {
            try {
                // The description is read once here; the copy button puts this same text on the
                // clipboard.
                final String text = chatState.getService().getChatInfo().getDescription().toString();

                dialog = DialogHelper.showAlert(activity, "Chat Info", text, "Copy To Clipboard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ProgramAccess.copyToClipboard(text);
                        Toast.makeText(activity, "Text has been copied to clipboard", Toast.LENGTH_SHORT).show();
                    }
                }, null, null, "Cancel", null);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FragmentChat.this.dialog = null;
                    }
                });

            }catch (Exception e){
                AppLogger.logThrowable(e);
            }
        }
    }


    protected void showChatInfo(final Activity activity) {
        // Same dialog as showChatInfoOfConversation, but shown over the activity the caller passes
        // in.
        if (activity != null && dialog == null && chatState.isReady()) {
            try {
                final String text = chatState.getService().getChatInfo().getDescription().toString();

                dialog = DialogHelper.showAlert(activity, "Chat Info", text, "Copy To Clipboard", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ProgramAccess.copyToClipboard(text);
                        Toast.makeText(activity, "Text has been copied to clipboard", Toast.LENGTH_SHORT).show();
                    }
                }, null, null, "Cancel", null);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FragmentChat.this.dialog = null;
                    }
                });

            }catch (Exception e){
                AppLogger.logThrowable(e);
            }
        }
    }

    protected void checkReport() {
        final ActivityConversation conversation = getConversation();
        // The steps run in order: the blocked check, then the profile completion prompt, then the
        // restriction check, which can show its own alert.
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        if (ProfileCompletionDialogs.showCompleteProfileFromSource(conversation, getProfileSession(), 4))
            return;

        final ProfileInfo profile = getProfileState();
        // checkReportRestriction is evaluated last, so its alerts appear only for a user profile
        // in state 1.
        if (profile != null && profile.getState() == 1 && checkReportRestriction()) {
            String overlay = null;

            // In basic mode a report needs hasNonZeroFlags to be true, otherwise
            // meetsScoreThreshold. A failing check only adds a notice; it does not block the
            // report.
            if (FeatureFlags.useBasicVerification()) {
                if (!ProfileHelper.hasNonZeroFlags((HasCounter) profile))
                    overlay = ProgramAccess.getString(R.string.not_verified_report);
            } else {
                if (!ProfileHelper.meetsScoreThreshold((HasCounter) profile))
                    overlay = ProgramAccess.getString(R.string.not_verified_ts_report);
            }

            if (!TextUtils.isEmpty(overlay)) {
                if (conversation != null) {
                    // This notice is not stored in the dialog slot. "Next" continues to the
                    // report, and the other button opens account management.
                    DialogHelper.showAlert(conversation,
                            null,
                            overlay,
                            ProgramAccess.getString(R.string.next),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showReportDialog();
                                }
                            },
                            null,
                            null,
                            ProgramAccess.getString(R.string.account_management),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(ActivitySettings.getAccountManagementIntent((Context) conversation));
                                }
                            });
                }
            } else {
                showReportDialog();
            }
        }
    }

    protected void checkNetwork() {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;
    }

    protected void showReportDialog() {
        // An open restriction alert suppresses the report dialog.
        if (restrictionDialog != null)
            return;

        // The reported profile is chosen by the same rule as in openProfileDetails. The local
        // dialog variable shadows the field, so the shared slot is not used here.
        ProfileDetails profile = getHostPartnerProvider().isAvailable() ? getHostPartnerProvider().getProfileFor(7) : getPartner();
        StartReportDialog dialog = StartReportDialog.createUserReportDialog(getProfileSession(), "FCR", profile.getUserId(), profile.getReportLevel());
        dialog.show(getFragmentManager(), "StartReportDialog");
    }

    protected void refreshConversation(boolean restart) {
        ActivityConversation conversation = getConversation();
        // The whole conversation activity reloads whatever restart is.
        if (conversation != null)
            conversation.reload();
    }

    protected void fadeOutOverlay() {
        // The panel starts transparent and visible. After the animation, the post resets it to
        // transparent and hidden, so the next call starts from the same state.
        scrollOverPanel.setAlpha(0.0f);
        scrollOverPanel.setVisibility(View.VISIBLE);
        AnimationHelper.scrollOverAnimator(scrollOverPanel, new AnimationHelper.AnimationCallback() {
            @Override
            public void onFinished() {
                scrollOverPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollOverPanel.setAlpha(0.0f);
                        scrollOverPanel.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    protected void addPendingItem(Object ciNested) {
        if (pendingItems == null)
            pendingItems = new ArrayList<>();

        // getNestedManager is called only when an item starts a new batch. For example, adding A
        // (size 1) calls it, adding B (size 2) does not, takePendingItems returns [A, B] and
        // clears the list, and adding C calls it again.
        pendingItems.add(ciNested);
        if (pendingItems.size() == 1)
            getNestedManager();
    }

    protected abstract void getNestedManager();

    protected List<Object> takePendingItems() {
        // Returns null when nothing is pending. The list is handed over and not reused.
        List<Object> items = pendingItems;
        pendingItems = null;
        return items;
    }

    protected File createMediaFile(String ext, int fileType) {
        // An empty extension or any exception from the id generator or chooseFile yields null;
        // exceptions are also logged. Callers must handle null.
        if (StringUtils.isEmpty(ext))
            return null;

        File file = null;
        try {
            // The file name is derived from this chat's identifier (the session label or the
            // context's id), the user's profile id and the file type.
            file = FileHelper.chooseFile(ext, MediaIdGenerator.instance.generateChatId(getIdentifier(), getProfileId(), fileType));
        } catch (Exception e) {
            AppLogger.logException("Chat: send media", e);
        }
        return file;
    }

    /**
     * Messages carrying FLAG_2 or FLAG_1048576 get a not-allowed alert instead. This check runs
     * before the offline check, so it works offline too. When another dialog is open, the method
     * returns silently. msg must be a ChatItemBase2.
     */
    protected void forwardMessage(ChatMessage msg) {
        // Without the conversation activity nothing happens, not even the not-allowed alert.
        ActivityConversation conversation = getConversation();
        if (conversation == null)
            return;

        Flags flags = new Flags(msg.getFlags());
        if (flags.includes(Flags.FLAG_2) || flags.includes(Flags.FLAG_1048576)) {
            if (dialog != null)
                return;

            dialog = DialogHelper.showAlert(conversation, null,
                    ProgramAccess.getString(R.string.forward_is_not_allowed_for_this_message),
                    ProgramAccess.getString(R.string.ok),
                    null, null, null, null, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FragmentChat.this.dialog = null;
                }
            });
            return;
        }

        // The blocked check applies only to forwardable messages.
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        // A cast failure or an exception from buildMessage is logged, and the share screen is not
        // opened.
        try {
            ChatItemBase2 ciSource = (ChatItemBase2) msg;
            com.zenvitor.chat.message.ChatMessage cm = ciSource.getSession3().getOwner();

            Intent intent = new Intent(conversation, ActivityShareNew.class);
            // The share screen receives the prepared message as a string, share type 4 and the
            // partner's user id.
            intent.putExtra("Message", buildMessage(cm).toString());
            intent.putExtra("ShareType", 4);
            intent.putExtra("UserId", getPartner().getUserId());
            startActivity(intent);
        }catch (Exception e){
            AppLogger.logThrowable(e);
        }
    }

    /**
     * Works on the result of ChatMessage.copy: its attachment is marked as forwarded and given a
     * MessageRef built from that object's url, key and formatted text. The returned value is that
     * object's last message. Exceptions go to the caller.
     */
    protected Message2 buildMessage(com.zenvitor.chat.message.ChatMessage message) throws Exception{
        com.zenvitor.chat.message.ChatMessage cmFwdReference = com.zenvitor.chat.message.ChatMessage.copy(message);

        PhraseBookItem pbiPrepared = cmFwdReference.getAttachment(false);
        pbiPrepared.setIsFrw(1);
        MessageRef frwData = new MessageRef();
        frwData.setUid(cmFwdReference.getUrl());
        frwData.setCid(cmFwdReference.getKey());
        frwData.setTime(cmFwdReference.getFormattedText());
        pbiPrepared.setFrwData(frwData);
        return cmFwdReference.getLastMessage();
    }

    protected void loadMoreHistory() {
        // More history is requested by setting the session status to 3, so it follows the same
        // guards as setChatStatus.
        setChatStatus(3);
    }

    protected void showTextSelection(final String text) {
        final ActivityConversation conversation = getConversation();
        // Needs non-empty text, the conversation activity and a free dialog slot; otherwise
        // nothing is shown.
        if (!TextUtils.isEmpty(text) && conversation != null && dialog == null) {
            final CopyTextController controller = new CopyTextController(conversation, this);
            controller.setListener(new CopyTextController.CopyTextListener() {
                @Override
                public void onClose() {
                    if (dialog != null)
                        dialog.dismiss();
                }

                @Override
                public void onCopy(String text) {
                    ProgramAccess.copyToClipboard(text);
                    if (dialog != null)
                        dialog.dismiss();
                }

                @Override
                public void onInsert(String text) {
                    // Insert sends the selected text through onTextSent, which subclasses
                    // implement, and then closes the dialog.
                    onTextSent(text);
                    if (dialog != null)
                        dialog.dismiss();
                }
            });

            final DialogView view = new DialogView(getContext());
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setContent(controller.getView());
            view.setColorScheme(DialogView.ColorScheme.Transparent);
            dialog = DialogHelper.showDialogView((Context) conversation, view);
            // Dismissing by any route releases the controller, clears the view and frees the slot.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    controller.dismiss();
                    view.clear();
                    FragmentChat.this.dialog = null;
                }
            });

            // The text is set and the controller shown only after the dialog exists, so the
            // controller's callbacks can already dismiss it.
            controller.setText(text);
            controller.show();
        }
    }

    protected void setChatStatus(int status) {
        // The status is not sent while the program controller reports an active session, or before
        // the chat context has a session.
        if (ProgramAccess.getProgramController().isSessionActive())
            return;

        if (!chatState.isReady())
            return;

        ChatBaseHost session = chatState.getService();
        if (session != null)
            session.setStatus(status);
    }

    @Override
    public VerificationStatus getRoute() {
        VerificationStatus route = VerificationStatus.None;
        ProfileDetails profile = getProfileSession().getCurrentProfile();

        if (profile != null) {
            if (ProfileHelper.hasFlagsAs((HasProfileType) getPartner(), 64))
                return VerificationStatus.None;

            FlagSet flagset = profile.getFlags();
            // Flag 8 is tested first, so a profile with both 8 and 16 gets Default.
            if (flagset.hasFlag(8))
                route = VerificationStatus.Default;
            else if (flagset.hasFlag(16)) {
                if (FeatureFlags.useBasicVerification()) {
                    if (!ProfileHelper.hasNonZeroFlags((HasCounter) profile))
                        route = VerificationStatus.NotVerified;
                } else {
                    if (!ProfileHelper.meetsScoreThreshold((HasCounter) profile))
                        route = VerificationStatus.NotVerifiedExtended;
                }
            }
        }
        return route;
    }

    /**
     * Same structure as getRoute, with own flags 32 and 64 in place of 8 and 16. The partner
     * exemption is the same.
     */
    public VerificationStatus getPhotoRestriction(){
        VerificationStatus route = VerificationStatus.None;
        ProfileDetails profile = getProfileSession().getCurrentProfile();

        if (profile != null) {
            if(ProfileHelper.hasFlagsAs((HasProfileType) getPartner(), 64))
                return VerificationStatus.None;

            FlagSet flagset = profile.getFlags();
            if (flagset.hasFlag(32))
                route = VerificationStatus.Default;
            else if (flagset.hasFlag(64)){
                if (FeatureFlags.useBasicVerification()){
                    if (!ProfileHelper.hasNonZeroFlags((HasCounter) profile))
                        route = VerificationStatus.NotVerified;
                }else{
                    if (!ProfileHelper.meetsScoreThreshold((HasCounter) profile))
                        route = VerificationStatus.NotVerifiedExtended;
                }
            }
        }
        return route;
    }

    /**
     * Same structure with flags 256 and 512, but without the partner exemption, so a restriction
     * applies whoever the partner is.
     */
    public VerificationStatus getReportRestriction() {
        VerificationStatus route = VerificationStatus.None;
        ProfileDetails profile = getProfileSession().getCurrentProfile();

        if (profile != null) {
            FlagSet flagset = profile.getFlags();

            if (flagset.hasFlag(256))
                route = VerificationStatus.Default;
            else if (flagset.hasFlag(512)) {
                if (FeatureFlags.useBasicVerification()) {
                    if (!ProfileHelper.hasNonZeroFlags((HasCounter) profile))
                        route = VerificationStatus.NotVerified;
                } else {
                    if (!ProfileHelper.meetsScoreThreshold((HasCounter) profile))
                        route = VerificationStatus.NotVerifiedExtended;
                }
            }
        }
        return route;
    }

    @Override
    public ControlKeyboardDetector.KeyboardState getKeyboardMode() {
        // This base class reports no keyboard state.
        return null;
    }

    @Override
    public void onKeyboardStateChanged(ControlKeyboardDetector.KeyboardListener listener) {
    }

    @Override
    public ServiceApi getSender() {
        // getSender and getHostPartnerProvider both return the host's sender.
        return host.getSender();
    }

    public ServiceApi getHostPartnerProvider(){
        return host.getSender();
    }

    public void setEventListener(EventListener action) {
    }

    @Override
    public boolean isEnabled() {
        // isLoading runs first, so the service is non-null before the casts. The attached session
        // must be a ChatViewHost, and the result is false without group info.
        return isLoading() && ((ChatViewHost) chatState.getService()).getGroupInfo() != null && ((ChatViewHost) chatState.getService()).getGroupInfo().isEnabled();
    }

    public boolean isGroupVisible() {
        return isLoading() && ((ChatViewHost) chatState.getService()).getGroupInfo() != null && ((ChatViewHost) chatState.getService()).getGroupInfo().isVisible();
    }

    /**
     * The session is attached to this chat's context before the host is notified, so the host
     * already sees a ready context.
     */
    @Override
    public void onChatEvent(ChatBaseHost session) {
        ((ChatState) chatState).attachSession(session);
        host.onChatEvent(session);
    }

    /**
     * Holds the session once attached. Before that, readiness is false and the label comes from
     * the id given at construction.
     */
    protected abstract class ChatState implements ChatContext {
        private final String sessionId;
        private ChatBaseHost session;

        public ChatState(String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public boolean isReady() {
            return session != null;
        }

        @Override
        public String getLabel() {
            // Before attach, the constructor's sessionId is returned; afterwards, the session's
            // label. For example, "abc" until attach and then whatever the session reports.
            return session != null ? session.getLabel() : sessionId;
        }

        @Override
        public <T extends ChatBaseHost> T getService() {
            return (T) session;
        }

        /**
         * Needs the host and a partner: the filter comes from the host's action handler for the
         * partner's user id, and the session's selection listener is set to this fragment.
         */
        private void attachSession(ChatBaseHost session) {
            this.session = session;
            this.session.setSelectionListener(getSettings());

            ChatActionHandler action = getAction(getPartner().getUserId());
            session.setFilter(action);
            session.onEntry(getPhraseSync());
            session.onEntry(getPhraseSync());
        }

        @Override
        public ConnectionInfo getSettings() {
            return FragmentChat.this;
        }

        @Override
        public SearchSettings getServer() {
            return FragmentChat.this;
        }
    }

    protected void onTextChanged(String text) {
    }

    protected void onMessageClick(ChatMessage item) {
    }

    protected void sendFilesFrom(File... files) {
    }

    protected void sendFiles(File... files) {
    }

    protected void onTextSent(String text) {
    }

    protected abstract void onStateChanged(boolean active);

    public void onMessage(ServerItem item) {
    }

    /**
     * The chat module changed this chat's room (the conversation's chat broadcast, a ChatUpdate
     * bundle): new messages, acknowledged ones.
     */
    public void onChatChanged(Bundle update) {
    }

    public void onHolderChanged(FileHolderListener holder) {
    }

    /**
     * Read from the host's binder, so it throws before resolveHost has run.
     */
    protected String getChatId(){
        return chatHolder.getChatId();
    }

    /**
     * The chat id from the settings binder, as getChatId.
     */
    @Override
    public String getId2() {
        // Same value as getChatId.
        return getChatId();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public int getKeyboardHeight() {
        return 0;
    }

    @Override
    public Player getPlayer() {
        // Delegates to the host and throws without one.
        return host.getPlayer();
    }

    @Override
    public ProfileSession getProfile() {
        return getProfileSession();
    }

    public PhraseSyncManager getPhraseSync() {
        return host.getPhraseSync();
    }

    @Override
    public ChatActionHandler getAction(String profileId) {
        // Action handlers come from the host, keyed by profile id.
        return host.getAction(profileId);
    }

    @Override
    public void requestWithType(String os, String languageCode, Tag type, ResultHandler callback) {
        // Queues a WordAudioDownload on the media cache's request queue. The result is delivered
        // to the caller's handler, not to this fragment.
        getProfileSession().getMediaCache().getRequestQueue().request(new WordAudioDownload(
os, languageCode, type, getProfileSession()), callback);
    }

    @Override
    public String getTitle() {
        // The language code resolved for the profile session. getCode returns the same value.
        return LanguageResolver.getLanguageCode(getProfileSession());
    }

    @Override
    public String getToken() {
        String token = null;
        // Three steps: the first enabled locale among the user's sorted languages, then the
        // partner's locale if it is enabled, then the default language. For example, a user with
        // [ja, fr] where only fr is enabled gives fr.
        ProfileDetails mine = getProfileState();

        if (mine != null) {
            List<LocaleRecord> langs = LanguageHelper.sortItems(mine.getLanguageList());
            if (langs != null && langs.size() > 0)
                for (LocaleRecord lrLang : langs) {   // first language that is translatable
                    String locale = lrLang.getLocale();
                    if (LanguageHelper.isEnabledFor(locale, getProfileSession())) {
                        token = locale;
                        break;
                    }
                }
        }

        if (StringUtils.isEmpty(token)) {
            ProfileDetails partner = getPartner();
            if (partner != null) {
                LocaleRecord lrPartner = partner.getLocaleRecord();
                String partnerLocale;
                if (lrPartner != null && LanguageHelper.isEnabledFor(partnerLocale = lrPartner.getLocale(), getProfileSession()))
                    token = partnerLocale;
            }
        }

        // Only reached when neither profile gave an enabled locale, so the result always has a
        // value.
        if (StringUtils.isEmpty(token)) // get default language
            token = LanguageHelper.getDefaultLanguage();
        return token;
    }

    @Override
    public List<String> getTags() {
        // Up to two entries, the user's locale first and then the partner's. Missing profiles or
        // locale records are skipped, and a locale shared by both appears twice.
        List<LocaleRecord> llrs = new ArrayList<>();
        List<ProfileDetails> lpds = new ArrayList<>();
        lpds.add(getProfileState());
        lpds.add(getPartner());

        for (ProfileDetails pd : lpds){
            LocaleRecord lr = pd != null ? pd.getLocaleRecord() : null;
            if (lr != null)
                llrs.add(lr);
        }

        List<String> locales = new ArrayList<>(llrs.size());
        for (LocaleRecord lr : llrs)
            locales.add(lr.getLocale());
        return locales;
    }

    @Override
    public Map<String, String> getHeaders() {
        List<ProfileDetails> lpds = new ArrayList<>();
        lpds.add(getProfileState());
        lpds.add(getPartner());
        // Maps each user id to its locale, so at most two entries. If both profiles share a user
        // id, the partner's locale overwrites the user's.
        Map<String, String> locales = new HashMap<>();

        for (ProfileDetails pd : lpds){
            LocaleRecord lr = pd != null ? pd.getLocaleRecord() : null;
            if (lr != null)
                locales.put(pd.getUserId(), lr.getLocale());
        }

        return locales;
    }

    @Override
    public String getEndpoint() {
        // The session's language, also used by requestTranslation to pick the target language.
        return LanguageResolver.getLanguage(getProfileSession());
    }

    @Override
    public void request(String query, final LoadCallback callback) {
        getProfileSession().getVocabs().loadTranslations(query, new Transformer<VocabGroup, List<TranslationSource>>() {
            @Override
            public List<TranslationSource> transform(VocabGroup vocabItems) {
                // A null group, null list or empty list gives an empty result rather than null.
                if (vocabItems == null || vocabItems.getVocabs() == null || vocabItems.getVocabs().size() == 0)
                    return new ArrayList<>();

                List<TranslationSource> result = new ArrayList<>(vocabItems.getVocabs().size());
                WordItem last = null;
                // A group word starts a new top-level entry. Words before the first group stay
                // top-level, and later words become children of the latest group. For example,
                // [w1, G1, w2, w3, G2, w4] gives [w1, G1(w2, w3), G2(w4)].
                for (VocabItem vi : vocabItems.getVocabs()) {
                    WordItem word = new WordItem(vi).setService(chatState.getServer()).setCallback(vocabItems);
                    if (word.isGroup()) {
                        result.add(word);
                        last = word;
                    } else if (last == null) {
                        result.add(word);
                    } else {
                        last.addChild(word);
                    }
                }
                return result;
            }
        }, callback);
    }

    @Override
    public SearchFlags getVisibility() {
        return SearchFlags.HIDDEN;
    }

    @Override
    public boolean isLoading() {
        // False until a session is attached, whatever the service would report.
        return chatState.isReady() && chatState.getService().isLoading();
    }

    @Override
    public String getIdentifier() {
        // The session's label once attached, otherwise the chat context's id. createMediaFile
        // names files with it.
        return chatState.getLabel();
    }

    @Override
    public File getCacheFile() {
        return getProfileSession().getStorage().getCacheDirectory();
    }

    @Override
    public String getCode() {
        // Same value as getTitle.
        return getTitle();
    }
}
