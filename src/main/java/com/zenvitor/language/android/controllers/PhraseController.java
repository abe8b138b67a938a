/*
 * Hosts a searchable phrase list and a phrase details panel, showing one at a time. It forwards
 * search, visibility, busy, text and hold events to one outer Listener, which may be null. The
 * starting state and the layout sizes both follow serverData's visibility: when visible, the list
 * shows at once and both sizes are -1; otherwise both panels start hidden. Switching state cancels
 * any slide still running. The transitionAnimations field is the shared marker that lets the
 * delayed callbacks of a cancelled slide see that they were replaced.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.controls.SwipeView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.servers.api.SearchSettings;

import java.util.List;

class PhraseController extends ServiceBase {
	public interface Listener {
		void onSendText(final TextMessage vm);
		void onSearch(String text);
		void onHoldTick(int vId);
		void onVisibilityChanged(boolean isVisible);
		void onBusyChanged(boolean isBusy);
	}
    
	private enum ViewState {NONE, LIST, DETAILS};

	private final Context context;
    private final View anchorView;
    private final View swipeView;
    private final HudRootView hudRoot;
    private final KeyboardListener profileBinder;
    private final SearchSettings serverData;
    private final Listener listener;
    private ViewState state;
    /**
     * Animations of the slide in progress as returned by AnimationHelper; null when no slide runs,
     * or after one has finished or been cancelled.
     */
    private Animation[] transitionAnimations;
    private PhraseListController phrasesList;
    private PhraseDetailController detailsPanel;
    /**
     * Both are -1 when serverData is visible; otherwise the offset goes to the list controller and
     * the height to the details controller.
     */
    private int detailsOffsetY;
    private int detailsHeight;
    
    public PhraseController(Context context, ProfileSession profile, View anchorView, 
    		View swipeView, HudRootView hudRoot,
    		final KeyboardListener profileBinder, SearchSettings serverData, final Listener listener) {
    	super(profile);
    	this.context = context;
    	this.anchorView = anchorView;
    	this.swipeView = swipeView;
    	this.hudRoot = hudRoot;
    	this.profileBinder = profileBinder;
		this.serverData = serverData;
    	this.listener = listener;

    	computeLayoutSizes();

    	// Create all child views.
    	createViews();
    	bindListeners();
    	// State starts as null, so neither initial switch counts as leaving NONE and no busy
    	// callbacks fire.
    	if (serverData.getVisibility().isVisible())
			setViewState(ViewState.LIST, false);
    	else
    		setViewState(ViewState.NONE, false);
    }

    private void computeLayoutSizes() {
		int sdkAvailableHeight = AppInfo.DeviceInfo.getScreenHeight();
		int headerHeight = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.fragment_header_height);
		int inputHeight = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.chat_input_panel_height);
		int chatTableHeight = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.chat_tablecontrolheight);
		int controlDividersHeight = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.chat_input_control_divider);
		// With a 1920 px screen, a 150 header, a 120 input and a 600 table, the offset is (1920 -
		// 870) * 0.6 = 630; with a 10 px divider, the height is 630 + 10 + 600 = 1240.
		detailsOffsetY = serverData.getVisibility().isVisible() ? -1 : (int)((sdkAvailableHeight - (headerHeight + inputHeight + chatTableHeight)) * 0.6f);
		detailsHeight = serverData.getVisibility().isVisible() ? -1 : detailsOffsetY + controlDividersHeight + chatTableHeight;
    }
    
    public PhraseListController getPhrasesList() {
		return phrasesList;
	}
	
	public PhraseDetailController getDetailsPanel() {
		return detailsPanel;
	}

	/**
	 * Empties the list without changing which panel is shown.
	 */
	public void clear() { phrasesList.clearPhrases(); }
	
	private void setViewState(ViewState state, boolean animate) {
		// There is no early return for the same state. The field is cleared before cancelling, so
		// any callback of the old slide that runs afterwards finds null and leaves the panels
		// alone.
		if (transitionAnimations != null) {
			Animation[] running = transitionAnimations;
			transitionAnimations = null;
			for (Animation anim : running)
				anim.cancel();
			
			transitionAnimations = null;
		}
		// Leaving the hidden state is reported as busy while the panels change.
		boolean wasBeforeNone = this.state == ViewState.NONE;
		if (wasBeforeNone && listener != null)
			listener.onBusyChanged(true);
		this.state = state;
		switch (this.state) {
		case NONE:
			phrasesList.getView().setVisibility(View.GONE);
			detailsPanel.getView().setVisibility(View.GONE);
			break;
		case LIST:
			if (detailsPanel.isRefreshPending()) {
				phrasesList.refreshList();
				detailsPanel.clearRefreshPending();
			}
			if (animate && detailsPanel.getView().getVisibility() == View.VISIBLE) {
				phrasesList.getView().setVisibility(View.VISIBLE);
				// The returned animations become the marker. The end callback and the posted
				// runnable both check it, so a transition cancelled in between does not hide a
				// panel the newer state shows.
				transitionAnimations = AnimationHelper.slideViewsRight(detailsPanel.getView(),
						anchorView, new AnimationHelper.AnimationCallback() {
							@Override
							public void onFinished() {
								// A cancelled transition leaves the panels to the one that replaced it.
								if (transitionAnimations == null)
									return;

								phrasesList.getView().post(new Runnable() {
									@Override
									public void run() {
										if (transitionAnimations == null)
											return;
										
										detailsPanel.getView().setVisibility(View.GONE);
										// Clearing the marker ends the transition, so the next
										// setViewState has nothing to cancel.
										transitionAnimations = null;
									}
								});
							}
						}, 200);
			} else {
				detailsPanel.getView().setVisibility(View.GONE);
				phrasesList.getView().setVisibility(View.VISIBLE);
			}
			break;
		case DETAILS:
			// Mirrors the LIST slide: details is shown first, and the list is hidden only if the
			// marker survives until the posted runnable runs.
			if (animate && phrasesList.getView().getVisibility() == View.VISIBLE) {
				detailsPanel.getView().setVisibility(View.VISIBLE);
				transitionAnimations = AnimationHelper.slideViewsLeft(
						anchorView, detailsPanel.getView(), new AnimationHelper.AnimationCallback() {
							@Override
							public void onFinished() {
								if (transitionAnimations == null)
									return;

								detailsPanel.getView().post(new Runnable() {
									@Override
									public void run() {
										if (transitionAnimations == null)
											return;
										
										phrasesList.getView().setVisibility(View.GONE);
										transitionAnimations = null;
									}
								});
							}
						}, 200);
			} else {
				phrasesList.getView().setVisibility(View.GONE);
				detailsPanel.getView().setVisibility(View.VISIBLE);
			}
			break;
		}
		if (wasBeforeNone && listener != null)
			listener.onBusyChanged(false);
	}

	public void onAction(int vAction, Object request) {
		// Actions 0, 1 and 2 all switch to the list without animation; any other action keeps the
		// current state. Every action is passed on as the list mode.
		if (vAction == 0) {
			setViewState(ViewState.LIST, false);
		} else if (vAction == 1) {
			setViewState(ViewState.LIST, false);
		} else if (vAction == 2) {
			setViewState(ViewState.LIST, false);
		}
		phrasesList.setMode(vAction, request);
	}

	public void onBackPressed() {
		phrasesList.clearPhrases();
		if (state == ViewState.DETAILS)
			setViewState(ViewState.LIST, false);
	}
	
	public boolean handleBack() {
		boolean handled = false;

		// Cancelling a running recording consumes the back press before any state change is
		// considered.
		handled = handled || detailsPanel.tryCancelRecording();
		
		if (!handled) {
			if (state == ViewState.DETAILS) {
				// The list receives the phrase that details currently holds before it is shown
				// again; true is returned only for a cancelled recording or a closed details
				// panel.
				phrasesList.updatePhrase(detailsPanel.getCurrentPhrase());
				setViewState(ViewState.LIST, true);
				handled = true;
			}
		}
		
		if( !handled) {
			phrasesList.hasContent();
		}
		
		return handled;
	}
	
	private void createViews() {
		phrasesList = new PhraseListController(context, getProfile(),
				anchorView.findViewById(R.id.pnlPhrasesList),
				hudRoot, profileBinder, serverData, detailsOffsetY);
		// The list takes the profile held by ServiceBase, while details takes the one from
		// serverData; swipeView must be a SwipeView for the cast.
		detailsPanel = new PhraseDetailController(context, (SwipeView)swipeView,
				hudRoot, serverData, serverData.getProfile(), detailsHeight);
	}
	
	private void bindListeners() {
		phrasesList.setListener(new PhraseListController.PhraseListListener() {
			@Override
			public void onSearchSubmitted(String text) {
				if (listener != null)
					listener.onSearch(text);
			}

			@Override
			public void onVisibilityChanged(boolean isVisible) {
				if (listener != null)
					listener.onVisibilityChanged(isVisible);
			}

			@Override
			public void onPhraseSelected(PhraseItem vPhrase, List<PhraseItem> lstPhrases) {
				// Details is filled before the state change, so it holds the phrase when it slides
				// in.
				detailsPanel.showPhrase(vPhrase, lstPhrases);
				setViewState(ViewState.DETAILS, true);
			}

			@Override
			public void onBusyChanged(boolean isBusy) {
				if (listener != null)
					listener.onBusyChanged(isBusy);
			}
		});
		detailsPanel.setListener(new PhraseDetailController.PhraseDetailListener() {
			@Override
			public void onClose() {
				phrasesList.updatePhrase(detailsPanel.getCurrentPhrase());
				setViewState(ViewState.LIST, true);
			}

			@Override
			public void onPhraseEvent(TextMessage vm) {
				// The view returns to the list before the message is handed to the listener.
				setViewState(ViewState.LIST, true);
				if (listener != null)
					listener.onSendText(vm);
			}
			
			@Override
			public void onHoldTick(int vId) {
				if (listener != null)
					listener.onHoldTick(vId);
			}
		});
	}
	

}
