/*
 * Hosts the screen for attaching an email to the profile and runs the request that screen
 * produces. Once the session is ready, the navigation state is read back from the saved bundle or
 * created fresh, and showScreen puts the fragment for the recorded screen into pnlFragment.
 * getScreenHandler supplies each screen's callbacks and caches one handler per screen. The email
 * handler's onNext runs an AttachEmailTask on a background pool and reports the outcome as an
 * alert or a toast; after a successful attach, the activity finishes once the alert is dismissed.
 * The Back key is offered to the current fragment first, and loading is shown through a progress
 * dialog created on first use.
 */
package com.zenvitor.language.android.ui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zenvitor.android.common.ui.callbacks.ViewSelectorCallback;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.events.KeyHandler;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.AttachEmailTask;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.Item;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.json.EmailAttachment;
import com.zenvitor.language.android.rest.request.ChangeCredentialsRequest;
import com.zenvitor.language.android.rest.response.UserResponse;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.timing.CompositeTimer;
import com.zenvitor.language.android.servers.timing.ElapsedTimer;
import com.zenvitor.language.android.servers.timing.ServerTimer;
import com.zenvitor.language.android.ui.grp_login.FragmentAttachedEmail;
import com.zenvitor.language.android.ui.custom.ProgressDialogHelper;

import java.util.HashMap;
import java.util.Map;

public class ActivityAttachEmail extends HPActivityBase {
	/**
	 * Screens this activity can show. Each has an int code used by fromCode, and its name serves
	 * as the fragment tag.
	 */
	public enum AttachFragmentType {
		AttachEmail(0);

		public final int code;

        AttachFragmentType(int value) {
			this.code = value;
		}

		/**
		 * Linear search over the values. For example, fromCode(0) gives AttachEmail, while any
		 * other code throws IllegalArgumentException instead of returning null.
		 */
		public static AttachFragmentType fromCode(int code) {
			AttachFragmentType res = null;
			for (AttachFragmentType fragment : AttachFragmentType.values()) {
				if (fragment.code == code) {
					res = fragment;
					break;
				}
			}
			if (res == null)
				throw new IllegalArgumentException("EFragment - fromInt");
			return res;
		}
	}
	
	/**
	 * Records which screen is current. It is restored from the saved bundle's "state" string as
	 * JSON and updated by every showScreen call.
	 */
	private EmailAttachment navigationState;
	private ProgressDialogHelper dialogController;
	private ScreenFactory screenFactory = new ScreenFactory();
	public EmailAttachment getNavigationState() {
        return navigationState;
    }
	
    @Override
    protected void onSessionReady(Bundle savedInstanceState, ProfileSession profileSession) {
        // State is restored before the layout is set and the screen shown, because the next line
        // reads navigationState and showScreen writes it.
        restoreState(savedInstanceState);
        setContentView(R.layout.activity_attachemail);
        showScreen(navigationState.getFragment());
    }


	private void restoreState(Bundle savedInstanceState) {
    	// obtain previous state or create a new one
    	if (savedInstanceState != null) {
    		navigationState = EmailAttachment.fromJson(savedInstanceState.getString("state"));
    	} else {
    		navigationState = new EmailAttachment();
    		navigationState.setFragment(AttachFragmentType.AttachEmail);
    	}
    }
	
    
    /**
     * Reuses a fragment already registered under the screen's tag, otherwise creates one. A type
     * that createFragment does not handle throws IllegalArgumentException.
     */
    public void showScreen(AttachFragmentType screen) {
    	FragmentManager fragmentManager = getSupportFragmentManager();
    	Fragment screenFragment = fragmentManager.findFragmentByTag(screen.toString());
		if (screenFragment == null) {
			screenFragment = createFragment(screen);
			if (screenFragment == null)
				throw new IllegalArgumentException(String.format("%s => Fragment with type %s is unsupported", this.getClass().getSimpleName(), screen.name()));
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.pnlFragment, screenFragment, screen.toString());
		// attach re-attaches a fragment that had been detached. commit only schedules the
		// transaction, so navigationState changes before the fragment is actually shown.
		transaction.attach(screenFragment);
		transaction.commit();
		navigationState.setFragment(screen);
    }
    
    
	public Fragment getCurrentFragment() {
		AttachFragmentType type = navigationState.getFragment();
		// Null when no screen has been recorded yet.
		return type != null ? getSupportFragmentManager().findFragmentByTag(type.toString()) : null;
	}
	
	/**
	 * Only the Back key is offered to the fragment, and only when the fragment is a KeyHandler. If
	 * the fragment returns true the event stops here; otherwise the activity's default handling
	 * runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment = getCurrentFragment();
			if (fragment instanceof KeyHandler)
            res = ((KeyHandler)fragment).onKey(keyCode, event);
		}
		
		if (res)
			return res;
		return super.onKeyDown(keyCode, event);
	}
    
	
	private Fragment createFragment(AttachFragmentType type) {
		Fragment fragment = null;
		switch (type) {
        case AttachEmail:
        	fragment = new FragmentAttachedEmail();
            break;
		}
		return fragment;
	}

	@Override
	protected CompositeTimer createDataSource() {
		return new CompositeTimer(getProfileSession(),
				new ElapsedTimer(getProfileSession()),
				new ServerTimer(getProfileSession()));
	}
	
	/**
	 * Returns the handler cached for the type, creating it on the first request, so repeated calls
	 * for one screen get the same object.
	 */
	public Item getScreenHandler(AttachFragmentType type) {
		return screenFactory.getHandler(type);
	}
	
	
	
	/**
	 * Created once and reused, so every setLoading call drives the same progress dialog.
	 */
	@Override
	protected ViewSelectorCallback getLoadingController() {
		if (dialogController == null)
			dialogController = new ProgressDialogHelper(this);
		return dialogController;
	}

	/**
	 * Builds and caches the handler for each screen; the map itself is created on first use.
	 */
	private class ScreenFactory {
		Map<AttachFragmentType, Item> handlers; 
		Item getHandler(AttachFragmentType type) {
			if (handlers == null)
				handlers = new HashMap<>();
			
			Item handler = handlers.get(type);
			if (handler == null)
				handlers.put(type, handler = createHandler(type));
			return handler;
		}
		
		private Item createHandler(AttachFragmentType type) {
			Item handler = null;
			switch (type) {
			case AttachEmail:
				handler = new AttachEmailHandler();
				break;
			default:
				break;
			}
			return handler;
		}
		
		
		/**
		 * Callback for FragmentAttachedEmail: Back closes the activity, and Next submits the
		 * credentials request.
		 */
		private class AttachEmailHandler implements FragmentAttachedEmail.AttachEmailCallback {
			
			@Override
			public void onBack() {
				ActivityAttachEmail.this.finish();
			}

			@Override
			public void onNext(ChangeCredentialsRequest request) {
				// Loading is switched on before the task. Both exits switch it off: onPostExecute, or
				// the catch when building or scheduling the task throws.
				setLoading(true);
				try
				{
					AttachEmailTask t = new AttachEmailTask(getProfileSession())
					{
						@Override
						protected void onPostExecute(UserResponse response)
                        {
                            super.onPostExecute(response);
                            setLoading(false);
                            // The result is handled in three ways. A successful response with a
                            // blank error shows the success alert and finishes the activity when
                            // the alert is dismissed. A successful response carrying an error
                            // shows that error's title and message, or a generic toast when both
                            // are empty. A null or unsuccessful response shows the generic toast.
                            if (response != null && response.isSuccessful()) {
                                if (response.getError().isBlank()) {
                                    DialogHelper.showAlert(
                                            ActivityAttachEmail.this,
                                            ProgramAccess.getStringById(R.string.attach_successful),
                                            ProgramAccess.getStringById(R.string.about_email_attach_successful),
                                            ActivityAttachEmail.this.getResources().getString(R.string.ok),
                                            null,
                                            null,
                                            null,
                                            null,
                                            null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            ActivityAttachEmail.this.finish();
                                        }
                                    });
                                } else {
                                    String title = getErrorTitle(response.getError());
                                    String message = getErrorMessage(response.getError());

                                    if (TextUtils.isEmpty(message) && (TextUtils.isEmpty(title))) {
                                        String errorMessage = ProgramAccess.getStringById(R.string.oops_something_broke_contact_support);
                                        Toast.makeText(ProgramAccess.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                    } else {
                                        DialogHelper.showAlert(ActivityAttachEmail.this, title, message, getResources().getString(R.string.ok), null, null, null, null, null);
                                    }
                                }
                            }
                            else {

                                String errorMessage = ProgramAccess.getStringById(R.string.oops_something_broke_contact_support);
                                Toast.makeText(ProgramAccess.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
					};
					// Runs on BackgroundExecutors.pool; onPostExecute comes back on the main
					// thread, where the dialogs and toasts are shown.
					t.executeOnExecutor(BackgroundExecutors.pool, request);
				}
				catch (Exception e)
				{
					setLoading(false);
					AppLogger.logThrowable(e);
				}
			}

        }
		
	}
}
