/*
 * Shows one step of the invite wizard, built from a role and step number passed in its arguments,
 * and forwards the wizard's navigation to the host that holds the steps. The host is the base
 * callback target cast to DashboardStepHost, so whatever the base class returns there must
 * implement it. setupStep creates the InviteWizard, then sets the host's action title, turns the
 * filter off and turns the status on. A restored tab turns the filter off again.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.ui.view.invite.InviteItem;
import com.zenvitor.language.android.ui.view.invite.InvitePresenter;
import com.zenvitor.language.android.ui.view.invite.InviteWizard;

public class FragmentInviteDashboardStep extends HPFragment implements InviteItem, InviteWizard.WizardListener {
	private InviteWizard dashboardView;
	private String tag;
	private int role;

	@Override
	public Object getCallbackTarget() {
		return getStepHost();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_invite_teacher_step_dashboard, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupStep(view);
	}

	/**
	 * A missing Bundle, or an error while building the wizard, leaves dashboardView null and is
	 * only logged; the host is configured either way.
	 */
	private void setupStep(View view) {
		Bundle args = getArguments();
		if (args != null) {
			try {
				role = args.getInt("Role");
				int step = args.getInt("Step");
				tag = args.getString("Tag");
				dashboardView = new InviteWizard(getProfileSession(), view, this);
				dashboardView.setupSteps(role, step);
			} catch (Exception ex) {
				AppLogger.logErrorOf(ex);
			}
		}
		
		DashboardStepHost dashboardController = getStepHost();
		if (dashboardController != null) {
			dashboardController.setActionTitle(getString(R.string.start_lesson));
			dashboardController.setFilterEnabled(false);
			dashboardController.setStatusEnabled(true);
		}
	}

	@Override
	protected void onRestoreTabState(Bundle savedInstanceState) {
		super.onRestoreTabState(savedInstanceState);
		// Unlike setupStep, this assumes a host is present.
		getStepHost().setFilterEnabled(false);
	}

	@Override
	public int getIconResId() {
		// Returns the role value from the arguments as is.
		return this.role;
	}

	/**
	 * Casts the base class's callback target. getCallbackTarget above returns this result, and the
	 * super call keeps it from recursing into that override.
	 */
	public DashboardStepHost getStepHost() {
		return (DashboardStepHost)super.getCallbackTarget();
	}

	/**
	 * The keys must match those read in setupStep.
	 */
	public static Bundle newArguments(int role, int step, String tag) {
		Bundle args = new Bundle();
		args.putString("Tag", tag);
		args.putInt("Role", role);
		args.putInt("Step", step);
		return args;
	}

	@Override
	public String getName() {
		// Null until setupStep has read the arguments.
		return tag;
	}

	@Override
	public void onBackStep() {
		getStepHost().goBack(this);
	}

	@Override
	public void onNextStep(String tag, boolean request) {
		getStepHost().goNext(tag, request);
	}

	@Override
	public InvitePresenter getPresenter() {
		return getStepHost().getPresenter();
	}

	@Override
	public FragmentManager getPickerFragmentManager() {
		return getFragmentManager();
	}

	public interface DashboardStepHost {
		void setFilterEnabled(boolean filterEnabled);

		void setActionTitle(String header);

		void goBack(FragmentTabsBase fragment);

		void goNext(String fragmentTag, boolean permissionGranted);

		InvitePresenter getPresenter();

		void setStatusEnabled(boolean statusEnabled);
	}
}
