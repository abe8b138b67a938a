/*
 * Abstract base for moment feed fragments. The "Role" and "Type" arguments pick the feed state in
 * the profile's moment cache. onViewCreated builds a ToggleFlag behind the Pausable methods and a
 * receiver that rebinds visible rows on each local "TIME_TICK_ACTION" broadcast; the receiver is
 * registered when the profile is ready and unregistered in onPause. Post actions from the holders
 * go to the host, a delete confirmation, a report flow gated by verification checks, or a
 * translation through a lazily built TranslationManager.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.MessageText;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.adapters.ItemChangeListener;
import com.zenvitor.language.android.controllers.ActionType;
import com.zenvitor.language.android.controllers.MomentPostHolder;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.MomentSearchFilter;
import com.zenvitor.language.android.help_classes.Pausable;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ToggleFlag;
import com.zenvitor.language.android.help_classes.VerificationChecker;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.language.android.servers.translate.LanguageResolver;
import com.zenvitor.language.android.servers.translate.TranslationManager;
import com.zenvitor.language.android.servers.translate.TranslationProvider;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.dialogs.StartReportDialog;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.UserRole;

abstract public class FragmentAbstractFeed extends HPFragment implements MomentPostHolder.PostActionListener, Pausable {
    /**
     * Host callbacks on top of FragmentCallbacks; getCallbackHost casts the superclass target to
     * this type.
     */
    public interface FeedHost extends FragmentCallbacks {
        void onUserSelected(ProfileBasics profile);
        void onPostAction(MomentItem2 post, UserRole role);
    }

    @Override
    public Object getCallbackTarget() {
        return getCallbackHost();
    }

    /**
     * These three fields are static, so each value is shared by every feed fragment in the
     * process.
     */
    public static int currentPage = 1;
    public static int sortMode = 0;
    public static int pageStep = 1;
    /**
     * Null until onViewCreated, so initialize, isRunning and stop must not be called before the
     * view exists.
     */
    private Pausable feedActions;
    private BroadcastReceiver timeTickReceiver;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both objects are created before initView, so subclass setup in initView can already use
        // them. Each new view gets fresh instances.
        this.feedActions = new ToggleFlag();
        this.timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshVisibleItems();
            }
        };
        initView(view);
    }

    /**
     * The "Role" argument must hold a UserRole constant name; valueOf throws for an unknown name,
     * and a missing one also fails.
     */
    public UserRole getRole() {
        return UserRole.valueOf(getArguments().getString("Role"));
    }

    /**
     * The "Type" argument must hold a ContentType constant name, in the same way as "Role".
     */
    public ContentType getType() {
        return ContentType.valueOf(getArguments().getString("Type"));
    }

    protected MomentSearchFilter getFeedProvider() {
        // Needs a profile session already; getProfileSession is not null-checked here.
        return getProfileSession().getMomentCache().getOrCreateState(getRole(), getType());
    }

    abstract protected void initView(View view);

    protected RecyclerView getRecyclerView() {
        return null;
    }

    /**
     * Needs an ItemChangeListener adapter and a LinearLayoutManager, and does nothing when the
     * adapter is empty. Otherwise it posts a rebind of the visible range with payloadMarker 1 ms
     * later. For example, rows 4 to 9 on screen give onItemChanged(4, 9, payloadMarker).
     */
    protected void refreshVisibleItems() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null) {
            return;
        }

        final ItemChangeListener adapter = (ItemChangeListener)recyclerView.getAdapter();
        if (adapter.getItemCount() == 0)
            return;

        final LinearLayoutManager mgr = (LinearLayoutManager)recyclerView.getLayoutManager();
        final int firstVisible = mgr.findFirstVisibleItemPosition();
        final int lastVisible = mgr.findLastVisibleItemPosition();

        final View v = getView();
        if (v != null) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.onItemChanged(firstVisible, lastVisible, MomentPostHolder.payloadMarker);
                }
            }, 1);
        }
    }

    /**
     * The Pausable methods all delegate to the ToggleFlag built in onViewCreated.
     */
    @Override
    public void initialize() {
        feedActions.initialize();
    }

    @Override
    public boolean isRunning() {
        return feedActions.isRunning();
    }

    @Override
    public void stop() {
        feedActions.stop();
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        Context context = getContext();
        if( context != null)
            LocalBroadcastManager.getInstance(context).registerReceiver(timeTickReceiver, new IntentFilter("TIME_TICK_ACTION"));
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        if( context != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(timeTickReceiver);
    }

    public FeedHost getCallbackHost() {
        return (FeedHost) super.getCallbackTarget();
    }

    @Override
    public void onProfileClicked(ProfileBasics profile) {
        getCallbackHost().onUserSelected(profile);
    }

    @Override
    public void onPostSelected(MomentItem2 post) {
        getCallbackHost().onPostAction(post, getRole());
    }

    /**
     * Empty hook called after a delete is confirmed and the feed type is set; subclasses override
     * it to act on the delete.
     */
    protected void onPostDeleted(MomentItem2 post) {
    }

    /**
     * Built on first use with the profile session current at that moment, then reused.
     */
    private TranslationManager reportSender = null;
    @Override
    public void onTranslateRequested(TranslationProvider provider) {
        if (!FeatureFlags.hasFlag1())
            return;

        ProfileSession profile = getProfileSession();
        if (profile == null)
            return;

        String code = LanguageResolver.getLanguage(profile);
        provider.onMomentUpdated(new MessageText(code).setFlag(true));

        // Reads the session again; the null check above covers it only while the session stays
        // unchanged.
        LanguageInfo languageInfo = getProfileSession().getLanguageCatalog().findByCode(code);
        getReportSender().translate(provider, "", languageInfo != null ? languageInfo.getShortName() : code);
    }

    private TranslationManager getReportSender() {
        if (reportSender == null) {
            reportSender = new TranslationManager(getProfileSession()) {
                @Override
                public void onTranslated(TranslationProvider provider, String langPair, String text, String translation) {
                    super.onTranslated(provider, langPair, text, translation);
                    if (!TextUtils.isEmpty(translation))
                        provider.onMomentUpdated(new MessageText(text).setTranslation(translation));
                    else
                        provider.onMomentUpdated(new MessageText("").setTranslation(ProgramAccess.getStringById(R.string.msg_no_translation)));
                }
            };
        }
        return reportSender;
    }

    /**
     * Delete and report go to the same flows for owners and supervisors. A ban only shows a toast,
     * and any other action is ignored.
     */
    @Override
    public void onPostAction(ActionType action, final MomentItem2 momentItem) {
        switch (action) {
            case MOMENT_PROFILE_DETAILS:
                onProfileClicked(momentItem.getProfileBean());
                break;
            case MOMENT_DELETE:
            case SUPERVISOR_DELETE:
                confirmDeletePost(momentItem);
                break;
            case MOMENT_PROFILE_REPORT:
            case SUPERVISOR_REPORT:
                reportPost(momentItem);
                break;
            case SUPERVISOR_BAN:
                Toast.makeText(getContext(), "Coming soon...", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Does nothing while blocked. On Yes it sets the feed type to this fragment's content type for
     * an owner view, or to COMMENTS otherwise, and then calls onPostDeleted. Exceptions are logged
     * and not rethrown, so a failure in getType or a subclass hook does not escape the dialog
     * callback.
     */
    private void confirmDeletePost(final MomentItem2 post) {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        DialogHelper.showAlert(
                getContext(), null,
                ProgramAccess.getStringById(R.string.delete_moment_post_confirmation),
                ProgramAccess.getStringById(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            post.setFeedType(post.isOwnerView() ? getType().getType() : FeedType.COMMENTS);
                            onPostDeleted(post);
                        } catch (Exception e) {
                            AppLogger.logThrowable(e);
                        }
                    }
                }, null,
                null, ProgramAccess.getStringById(R.string.no), null);
    }

    /**
     * A banned post only shows a toast. Owner view is checked first and gives type 1; otherwise
     * other view gives type 2. If neither applies, the method returns with no feedback.
     */
    private void reportPost(final MomentItem2 post) {
        if (post.isBanned()) {
            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
            return;
        }
        int reportType = -1;
        if (post.isOwnerView()) {
            reportType = 1;
        } else if (post.isOtherView()) {
            reportType = 2;
        }
        if (reportType < 0) {
            return;
        }
        showReportDialog(post, reportType);
    }

    /**
     * The check depends on hasFlag64. With it set, a profile failing hasNonZeroFlags gets an error
     * dialog but can still continue. Without it, a profile below the score threshold is handed to
     * VerificationChecker and stops there. If no activity is attached in that case, error stays
     * null and the report starts directly.
     */
    private void showReportDialog(final MomentItem2 _chatItem, final int reportType) {
        final ProfileSession profile = getProfileSession();
        if (profile == null)
            return;

        ProfileInfo profileInfo = profile.getProfileInfo();
        String error = null;
        if (FeatureFlags.hasFlag64()) {
            if (!ProfileHelper.hasNonZeroFlags((HasCounter) profileInfo))
                error = ProgramAccess.getStringById(R.string.not_verified_report_post_comment);
        } else {
            if (!ProfileHelper.meetsScoreThreshold((HasCounter) profileInfo)) {
                if (getActivity() != null) {
                    VerificationChecker.checkVerified(profileInfo, getActivity());
                    return;
                }
            }
        }

        // The Next button continues the report, and the account-management button opens the
        // settings intent. With no activity, nothing is shown and no report starts.
        if (!TextUtils.isEmpty(error)) {
            final Activity activity = getActivity();
            if (activity == null)
                return;
            DialogHelper.showAlert(activity,
                    null, error,
                    ProgramAccess.getStringById(R.string.next), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startReport(profile, _chatItem, reportType);
                        }
                    },
                    null, null,
                    ProgramAccess.getStringById(R.string.account_management),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(ActivitySettings.getAccountManagementIntent((Context) activity));
                        }
                    });
        } else {
            startReport(profile, _chatItem, reportType);
        }
    }

    /**
     * Shows the report dialog in the child fragment manager under the tag "StartReportDialog". The
     * post's user profile must not be null, since its gender is read.
     */
    private void startReport(ProfileSession profile, MomentItem2 _chatItem, int reportType) {
        StartReportDialog.createPostReportDialog(
                profile,
                "FM",
                _chatItem.getUserId(),
                _chatItem.getUserProfile().getGender(),
                reportType,
                _chatItem.getMomentId2(),
                _chatItem.getMomentText2())
                .show(getChildFragmentManager(), "StartReportDialog");
    }
}
