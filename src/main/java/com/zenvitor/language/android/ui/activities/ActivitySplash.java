/*
 * Decides where a fresh launch goes once the session state is known. On resume it sends the user
 * to ActivityHouseKeeping when no authorization level is set. Otherwise it starts a background
 * check for an existing session. When that check finishes, routeLaunch hands share intents and
 * deep links to DeepLinkHandler if a profile exists, and falls back to the login flow when it does
 * not. Every path ends by finishing this activity, immediately or after the sign-in dialog closes.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.authorize.AuthorizationManager;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileHolder;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.cache.ResultGate;
import com.zenvitor.language.android.intents.LoginIntent;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.notifications.DeepLinkHandler;
import com.zenvitor.language.android.travel.access.TravelAccessChecker;
import com.zenvitor.language.android.ui.custom.connection.ControlConnectionState;

import java.lang.ref.WeakReference;

/** Активность на время первоначальной загрузки приложения.
 *
 */
public class ActivitySplash extends ActivityAppCompatBase {

    private AsyncTask<Void, Integer, Boolean> loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher start while the task already has other activities only brings that task
        // forward, so this extra copy closes without showing anything.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TravelAccessChecker.instance.reset();
        ControlConnectionState.reset();
        // Without an authorization level, ActivityHouseKeeping starts in a fresh task and receives
        // the original extras bundled under "What".
        if (AuthorizationManager.isLevelSet())
            startLoading();
        else {
            final Intent intent = new Intent(this, ActivityHouseKeeping.class);
            intent.putExtra("What", getIntent().getExtras());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    private void startLoading() {
        // The null check keeps repeated onResume calls from starting a second load while one is
        // running.
        if (loadTask == null) {
            loadTask = new SplashLoadTask(this);
            loadTask.executeOnExecutor(BackgroundExecutors.pool);
        }
    }

    private void onLoadFinished(Boolean success) {
        // Reset first so a later onResume can start loading again.
        this.loadTask = null;
        final ProfileSession profile = ensureInitialized();

        if (success) {
            // With no profile, or with its data already available, routing happens at once.
            // Otherwise the session is refreshed and routing waits for the gate, continuing only
            // when the completion reports byServer.
            if (profile == null || profile.getDataGate().isReady())
                routeLaunch(profile);
            else {
                profile.getSessionTask().refresh();
                profile.getDataGate().requestData(3, new ResultGate(3) {
                    @Override
                    public void onComplete(boolean byServer) {
                        if (byServer)
                            routeLaunch(profile);
                    }
                });
            }
        } else {
            // A failed check routes as signed out, which leads to the sign-in dialog or the login
            // screen.
            routeLaunch((ProfileContext) null);
        }
    }

    /**
     * Overrides the base hook with an empty body.
     */
    @Override
    protected void authorizeUser() {

    }

    private ProfileSession ensureInitialized() {
        final ProfileHolder holder = SessionManager.current();
        return holder == null ? null : holder.getProfileSession();
    }

    private boolean isShareIntent(Intent intent) {
        final String action = intent.getAction();
        final String type = intent.getType();
        // Example: ACTION_SEND with type "image/png" or "text/plain" is a share; "text/html", an
        // empty type or any other action is not.
        final boolean isAction = Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
        final boolean hasContent = !StringUtils.isEmpty(type)
                && (type.startsWith("image/") || type.startsWith("text/plain"));
        return isAction && hasContent;
    }

    private void routeLaunch(ProfileContext profile) {
        final Intent incoming = getIntent();

        if (profile != null) {
            final DeepLinkHandler linkHandler = new DeepLinkHandler(profile);
            final int routeResult;
            if (isShareIntent(incoming)) {
                routeResult = linkHandler.handleShare(this, incoming, ensureInitialized().getMedia().getTempDirectory());
            } else {
                routeResult = linkHandler.handleUri(this, incoming.getData());
            }
            // Handler result 0 just closes the splash. Result 1 shows the sign-in dialog. Any
            // other value launches the handler's activity stack and then closes.
            if (routeResult != 0) {
                if (routeResult == 1) {
                    showSignInRequired(incoming);
                } else {
                    linkHandler.launchStack(this);
                    finish();
                }
            } else {
                finish();
            }
            return;
        }

        // Without a profile, shared content cannot be handled, so the user is told to sign in
        // before reaching the login screen.
        if (isShareIntent(incoming)) {
            showSignInRequired(incoming);
        } else {
            openMainWithIntent(incoming);
        }
    }

    private void showSignInRequired(final Intent original) {
        DialogHelper.showAlert(this, ProgramAccess.getString(R.string.sign_in_required),
                ProgramAccess.getString(R.string.about_sign_in_required),
                ProgramAccess.getString(R.string.ok), null, null, null, null, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The login screen opens only after the dialog closes, whichever way it is
                        // closed.
                        openMainWithIntent(original);
                    }
                });
    }

    private void openMainWithIntent(Intent original) {
        final Intent intent = new LoginIntent(this).transferLoginExtras(original);
        // Clearing the task leaves the splash out of the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Static, with a weak reference, so a pending task does not hold the activity in memory.
     */
    private static class SplashLoadTask extends AsyncTask<Void, Integer, Boolean> {
        WeakReference<ActivitySplash> activityRef;

        SplashLoadTask(ActivitySplash activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return loadInBackground(voids);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onLoadResult(success);
        }

        protected Boolean loadInBackground(Void... params) {
            // A successful load means only that SessionManager reports a session; it runs on the
            // BackgroundExecutors pool.
            return SessionManager.hasSession();
        }

        protected void onLoadResult(Boolean success) {
            super.onPostExecute(success);
            final ActivitySplash activity = activityRef.get();
            // Results that arrive after the activity is gone or finishing are dropped.
            if (activity != null && !activity.isFinishing())
                activity.onLoadFinished(success);
        }
    }
}
