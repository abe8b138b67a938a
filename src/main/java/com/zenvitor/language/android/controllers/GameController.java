/*
 * Coordinates a phrase list panel and a phrase details panel on a game screen, showing at most one
 * of them at a time through a three-value view state. The constructor measures vertical positions
 * from screen and resource sizes, builds both child controllers with those positions, wires their
 * listeners, then hides both panels. Picking a phrase in the list fills the details panel and
 * switches to it, with a slide when the list is showing. Closing details, pressing back or sending
 * a phrase switches back to the list. Events from both children are forwarded to one outer
 * Listener.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.view.View;

import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.KeyboardListener;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.controls.SwipeView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.servers.api.SearchResult;
import com.zenvitor.language.android.servers.api.SearchSettings;

import java.util.List;

public class GameController {
	/**
	 * Callbacks to the hosting screen; every call from this class is skipped when the listener is
	 * null.
	 */
	public interface Listener {
		void onSendText(final TextMessage vm);
		void onSelectionChanged(boolean isVisible);
		boolean canShowButton(View vBtnStart, View vPanel);
		void onHoldTick(int vId);
		void onBusyChanged(boolean isBusy);
		void onStartClicked(int vMode);
	}

	/**
	 * NONE hides both panels, LIST shows only the phrase list, and DETAILS shows only the details
	 * panel once any slide has finished.
	 */
	private enum ViewState {NONE, LIST, DETAILS};
    
	private final Context context;
    private final View anchorView;
    private final View swipeView;
    private final HudRootView hudRoot;
    private final ProfileSession profile;
    private final KeyboardListener profileBinder;
    private final SearchSettings serverData;
    private final Listener listener;
    /**
     * Starts as null, so the constructor's first switch to NONE is not treated as leaving NONE and
     * raises no busy callbacks.
     */
    private ViewState viewState;
    private GamePhraseController phrasesListController;
    private PhraseDetailController detailsController;
    /**
     * Pixel positions are set only in computeLayoutSizes and handed to the child controllers when
     * they are created.
     */
    private int listTop;
    private int listBottom;
    private int detailsTop;
    
    public GameController(Context context, View anchorView,
    		View swipeView, HudRootView hudRoot,
    		ProfileSession profile, SearchSettings serverData, 
    		final KeyboardListener profileListener, final Listener listener) {
    	this.context = context;
    	this.anchorView = anchorView;
    	this.swipeView = swipeView;
    	this.hudRoot = hudRoot;
    	this.profile = profile;
    	this.serverData = serverData;
    	this.profileBinder = profileListener;
    	this.listener = listener;

    	// Must run before createViews, which passes listTop, listBottom and detailsTop to the
    	// child constructors; createViews must in turn precede bindListeners and setViewState,
    	// which dereference both controllers.
    	computeLayoutSizes();

    	// Create all child views.
    	createViews();
    	bindListeners();
		setViewState(ViewState.NONE, false);
    }
    
    private void computeLayoutSizes() {
		int sdkAvailableHeight = AppInfo.DeviceInfo.getScreenHeight();
		int headerHeight = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.fragment_header_height);
		int inputHeight = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.chat_input_panel_height);
		int chatTableHeight = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.chat_tablecontrolheight);
		int controlDividersHeight = ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.chat_input_control_divider);
		// Centres the chat table in the space left after the header and input. With a 1920 px
		// screen, a 150 header, a 120 input and a 600 table, listTop = (1920 - 870) * 0.5 = 525
		// and listBottom = 1125; with a 10 px divider, detailsTop = 1135.
		listTop = (int)((sdkAvailableHeight - (headerHeight + inputHeight + chatTableHeight)) * 0.5f);
		listBottom = listTop + chatTableHeight;
		detailsTop = listBottom + controlDividersHeight;
    }
    
    GamePhraseController getListController() {
		return phrasesListController;
	}
	
    private PhraseDetailController getDetailsController() {
		return detailsController;
	}
    
    public void showResults(SearchResult sr, Product vPhrase) {
    	// Dropping the pending refresh first keeps the LIST branch of setViewState from reloading
    	// the list that showPhrases is about to fill.
    	if (viewState == ViewState.DETAILS)
    		getDetailsController().clearRefreshPending();
    	setViewState(ViewState.LIST, true);
    	getListController().showPhrases(sr, vPhrase);
    }
	
	private void setViewState(ViewState state, boolean animate) {
		// Repeating the current state does nothing, so no animation restarts and no busy callbacks
		// fire.
		if (viewState == state)
			return;
		// Leaving the hidden state is reported as busy while the panels change.
		boolean wasBeforeNone = viewState == ViewState.NONE;
		// The busy true and false calls both fire synchronously inside this call, before any slide
		// has finished.
		if (wasBeforeNone && listener != null)
			listener.onBusyChanged(true);
		this.viewState = state;
		switch (this.viewState) {
		case NONE:
			phrasesListController.getView().setVisibility(View.GONE);
			detailsController.getView().setVisibility(View.GONE);
			break;
		case LIST:
			// A refresh flagged by the details panel is applied to the list on return, and the
			// flag is reset so it runs once.
			if (detailsController.isRefreshPending()) {
				phrasesListController.refreshList();
				detailsController.clearRefreshPending();
			}
			// The list becomes visible before the slide so both panels are on screen while it
			// runs. Details is hidden, and the button notification sent, only after the animation
			// ends, posted through the list view's queue.
			if (animate && detailsController.getView().getVisibility() == View.VISIBLE) {
				phrasesListController.getView().setVisibility(View.VISIBLE);
				AnimationHelper.slideViewsRight(detailsController.getView(),
						anchorView, new AnimationHelper.AnimationCallback() {
							@Override
							public void onFinished() {
								phrasesListController.getView().post(new Runnable() {
									@Override
									public void run() {
										detailsController.getView().setVisibility(View.GONE);
										phrasesListController.notifyButtonShown();
									}
								});
							}
						}, 200);
			} else {
				// Without animation, or when details is not showing, the switch is immediate and
				// the button notification fires at once.
				detailsController.getView().setVisibility(View.GONE);
				phrasesListController.getView().setVisibility(View.VISIBLE);
				phrasesListController.notifyButtonShown();
			}
			break;
		case DETAILS:
			// Mirrors the LIST slide: details becomes visible first, and the list is hidden once
			// the slide has finished.
			if (animate && phrasesListController.getView().getVisibility() == View.VISIBLE) {
				detailsController.getView().setVisibility(View.VISIBLE);
				AnimationHelper.slideViewsLeft(
						anchorView, detailsController.getView(), new AnimationHelper.AnimationCallback() {
							@Override
							public void onFinished() {
								detailsController.getView().post(new Runnable() {
									@Override
									public void run() {
										phrasesListController.getView().setVisibility(View.GONE);
									}
								});
							}
						}, 200);
			} else {
				phrasesListController.getView().setVisibility(View.GONE);
				detailsController.getView().setVisibility(View.VISIBLE);
			}
			break;
		}
		if (wasBeforeNone && listener != null)
			listener.onBusyChanged(false);
	}

	public void onAction(int vAction, Object request) {
		// Action 0 forces the list into view without animation; every action, 0 included, is then
		// passed to the list as its mode.
		if (vAction == 0) {
			setViewState(ViewState.LIST, false);
		}
		phrasesListController.setMode(vAction, request);
	}

	public void onBackPressed() {
		phrasesListController.clearPhrases();
		if (viewState == ViewState.DETAILS)
			setViewState(ViewState.LIST, false);
	}
	
	public boolean handleBack() {
		boolean handled = false;

		// A running recording in details takes precedence: cancelling it consumes the back press
		// and leaves the view state unchanged.
		handled = handled || detailsController.tryCancelRecording();
		
		if (!handled) {
			if (viewState == ViewState.DETAILS) {
				// The list receives the phrase that details currently holds before the list is
				// shown again.
				phrasesListController.updatePhrase(detailsController.getCurrentPhrase());
				setViewState(ViewState.LIST, true);
				handled = true;
			}
		}
		
		if( !handled) {
			phrasesListController.hasItems();
		}
		
		// True only when a recording was cancelled or details was closed; false leaves the back
		// press to the caller.
		return handled;
	}
	
	public void hideDetails() {
		if (viewState == ViewState.DETAILS)
			setViewState(ViewState.LIST, true);
	}
	
	private void createViews() {
		phrasesListController = new GamePhraseController(context, 
				anchorView.findViewById(R.id.pnlPhrasesList),
				hudRoot, profile, serverData, profileBinder, listTop, listBottom);
		// swipeView is cast to SwipeView, so the constructor argument must be one.
		detailsController = new PhraseDetailController(context, (SwipeView)swipeView,
				hudRoot, serverData, profile, detailsTop);
	}
	
	private void bindListeners() {
		phrasesListController.setListener(new GamePhraseController.GameListener() {
			@Override
			public void onVisibilityChanged(boolean isVisible) {
				if (listener != null)
					listener.onSelectionChanged(isVisible);
			}

			@Override
			public void onPhraseSelected(PhraseItem vPhrase, List<PhraseItem> lstPhrases) {
				// Details is filled before the state change, so the panel already holds the phrase
				// when it appears.
				detailsController.showPhrase(vPhrase, lstPhrases);
				setViewState(ViewState.DETAILS, true);
			}

			@Override
			public void onStartClicked(int vMode) {
				if (listener != null)
					listener.onStartClicked(vMode);
			}

			@Override
			public boolean canShowButton(View vBtnStart, View vPanel) {
				// The start button is allowed only while LIST is active; in NONE or DETAILS, or
				// with no listener, the answer is false.
				return viewState == ViewState.LIST && listener != null
						? listener.canShowButton(vBtnStart, vPanel) : false;
			}

			@Override
			public void onBusyChanged(boolean isBusy) {
				if (listener != null)
					listener.onBusyChanged(isBusy);
			}
		});
		detailsController.setListener(new PhraseDetailController.PhraseDetailListener() {
			@Override
			public void onClose() {
				phrasesListController.updatePhrase(detailsController.getCurrentPhrase());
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
	
	public void setItems(boolean vAnimate, List<ContentFlag> lstItems) {
		phrasesListController.updateItems(vAnimate, lstItems);
		detailsController.setVocabList(vAnimate, lstItems);
	}
	
	public void setListVisible(boolean value) {
		phrasesListController.setStartStopVisible(value);
	}
	
	public void setListLoading(boolean vLoading) {
		phrasesListController.setCompact(vLoading);
	}
	
	public void setDetailsLoading(boolean isLoading) {
		detailsController.setControlsVisible(isLoading);
	}
	
	public void refresh() {
		phrasesListController.refreshList();
		// The list is always refreshed; details is refreshed only when it is the active panel.
		if (viewState == ViewState.DETAILS)
			detailsController.refresh();
	}

	public void setFilters(List<Integer> lstIds) {
		phrasesListController.setSelectedIds(lstIds);
	}
}
