/*
 * Drives step-by-step tutorial overlays on a HudRootView and records, as bits in the profile's
 * server flags, which tutorials the user has finished. Each show method builds a TooltipScene of
 * anchored steps and puts a TooltipsView that fills the overlay through showTooltipsScene. It then
 * adds a button bar whose clicks go to a ViewLifecycle: Skip calls onShow, Next calls onHide, and
 * Done or OK calls onUpdate. Multi-screen tutorials chain by opening the next scene from inside
 * those callbacks, and each new scene clears the overlay, so only the latest scene and its buttons
 * remain. A finished tutorial calls hideTooltips and one mark*Seen method, whose bit the matching
 * is*Pending method tests.
 */
package com.zenvitor.language.android.help_classes;

import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.servers.request.ServerFlags;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.controllers.ViewLifecycle;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.ui.HudUtils;
import com.zenvitor.language.android.ui.view.tooltips.TooltipScene;
import com.zenvitor.language.android.ui.view.tooltips.TooltipShape;
import com.zenvitor.language.android.ui.view.tooltips.TooltipStep;
import com.zenvitor.language.android.ui.view.tooltips.TooltipStyle;
import com.zenvitor.language.android.ui.view.tooltips.TooltipsView;

public class ToolTipsManager {
	/**
	 * Supplies the profile the first time getProfile needs it.
	 */
	private final ProfileSession profileSession;
	/**
	 * Cached by getProfile; every pending check and every mark method after that reuses this same
	 * object.
	 */
	private ProfileInfo profile;
	/**
	 * Overlay holding the tooltip view and button bars; showTooltipsScene and hideTooltips remove
	 * all its children, including anything else added to it.
	 */
	private HudRootView hudRootView;
	/**
	 * Optional; hideTooltips notifies it only when set, and managers made by showTooltipsNow never
	 * set it.
	 */
	private OnHiddenTooltipsListener listener;
	/**
	 * Replaced by a new view on every showTooltipsScene call.
	 */
	private TooltipsView tooltipsView;

	/**
	 * Called from hideTooltips after the overlay has been faded and emptied and isTooltipsShowing
	 * has been set to false.
	 */
	public interface OnHiddenTooltipsListener {
		void onHiddenTooltips();
	}

    /**
     * No-op ViewLifecycle used as a base, so each call site overrides only the button it handles:
     * onShow for Skip, onHide for Next, onUpdate for Done or OK. A button whose method is not
     * overridden does nothing.
     */
    class EmptyTooltipCallback implements ViewLifecycle {
        @Override
        public void onShow() {
            // empty
        }

        @Override
        public void onHide() {
            // empty
        }

		@Override
		public void onUpdate() {
			// empty
		}
	}

	/**
	 * Set by most show methods to record the current scene; the wallet screens and the chat
	 * actions scene leave it unchanged.
	 */
	private TooltipStage stage = TooltipStage.NONE;
	/**
	 * Touches neither the overlay nor the profile; the profile is loaded on first use.
	 */
	public ToolTipsManager(ProfileSession profileSession, HudRootView hudRootView){
		this.hudRootView = hudRootView;
		this.profileSession = profileSession;
	}

	/**
	 * Same as the constructor; the static delayed path uses it.
	 */
	public static ToolTipsManager create(ProfileSession profileSession, HudRootView hudRootView){
		return new ToolTipsManager(profileSession, hudRootView);
	}

	public void setListener(OnHiddenTooltipsListener listener) {
		this.listener = listener;
	}

	/**
	 * First dashboard screen with Skip and Next. showTooltipsScene must run before the buttons are
	 * added, because it empties the overlay and would drop them.
	 */
	public void showBottomTabDashboardTooltips(TooltipScene scene, final ViewLifecycle callback){
		Log.v("ToolTipsManager", "showBottomTabDashboardTooltips");
		isTooltipsShowing = true;
		stage = TooltipStage.DASHBOARD_1;
		showTooltipsScene(scene);
		showSkipNextButtons(R.string.skip_tutorial, R.string.next_tip, callback);
	}

	/**
	 * Dashboard tutorial over the bottom tab bar. Skip goes straight to the Me icon tip, whose OK
	 * ends it; Next opens the bell tip, whose Done opens the Me icon tip, whose OK ends it. Both
	 * paths finish with hideTooltips and markDashboardTooltipSeen, so the flag is set only when
	 * the last tip is dismissed.
	 */
	public void showBottomTabsTooltips(final View view){

		TooltipScene scene = new TooltipScene();
		TooltipStyle style = new TooltipStyle();

		// One step highlights all four tab buttons together; its anchor is the enclosing bar, not
		// any single tab.
		TooltipStep step = new TooltipStep()
				.addItem(R.string.learn_dashboard, 96, view.findViewById(R.id.btnTabStudent))
				.addItem(R.string.teach_dashboard, 64, view.findViewById(R.id.btnTabTeacher))
				.addItem(R.string.chat, 121, view.findViewById(R.id.btnTabChat))
				.addItem(R.string.me_settings, 167, view.findViewById(R.id.btnTabSettings));
		step.setPlacement(TooltipStep.Placement.TOP_OF);
		step.setShape(TooltipShape.RECTANGLE);
		step.setAnchor(view.findViewById(R.id.linearLayout));
		// Every TOP_OF step in this class uses the plain arrow drawable, and every BOTTOM_OF step
		// uses the _top variant.
		step.setOffset(R.drawable.ic_tooltip_arrow_white);
		scene.addStep(step);
		scene.setStyle(style);

		showBottomTabDashboardTooltips(scene, new EmptyTooltipCallback(){
			@Override
			public void onShow(){
				showMeIconTooltips(view, new EmptyTooltipCallback(){
					@Override
					public void onUpdate() {
						hideTooltips();
						markDashboardTooltipSeen();
					}
				});
			}

			@Override
			public void onHide(){
				showNotificationBellTooltips(view, new EmptyTooltipCallback(){
					@Override
					public void onUpdate() {
						showMeIconTooltips(view, new EmptyTooltipCallback(){
							@Override
							public void onUpdate() {
								// The super call runs the empty base method, so it has no effect.
								super.onUpdate();
								hideTooltips();
								markDashboardTooltipSeen();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Circular highlight on the bell container. Only Done is shown, and the wrapper forwards just
	 * onUpdate to callback.
	 */
	private void showNotificationBellTooltips(final View view, final ViewLifecycle callback) {
		TooltipScene scene = new TooltipScene();
		TooltipStyle style = new TooltipStyle();
		TooltipStep step = new TooltipStep()
				.addItem(R.string.open_notification_center, 41, 128, view.findViewById(R.id.rlContainerBell), Layout.Alignment.ALIGN_OPPOSITE);
		step.setPlacement(TooltipStep.Placement.BOTTOM_OF);
		step.setShape(TooltipShape.CIRCLE);
		step.setAnchor(view.findViewById(R.id.rlContainerBell));
		step.setOffset(R.drawable.ic_tooltip_arrow_white_top);
		scene.addStep(step);
		scene.setStyle(style);
		showNotificationCenterTooltips(scene, new EmptyTooltipCallback(){
			@Override
			public void onUpdate() {
				callback.onUpdate();
			}
		});
	}

	/**
	 * Second dashboard screen, with a single Done button.
	 */
	private void showNotificationCenterTooltips(final TooltipScene scene, final ViewLifecycle callback) {
		Log.v("ToolTipsManager", "showNotificationCenterTooltips");
		isTooltipsShowing = true;
        stage = TooltipStage.DASHBOARD_2;
		showTooltipsScene(scene);
		showDoneButton(R.string.done, callback);
	}

	/**
	 * Last tip of both the dashboard and feed tutorials, pointing at the settings tab; its OK is
	 * forwarded to callback.onUpdate.
	 */
	private void showMeIconTooltips(final View view, final ViewLifecycle callback){
		TooltipScene scene = new TooltipScene();
		TooltipStyle style = new TooltipStyle();
		TooltipStep step = new TooltipStep()
				.addItem(R.string.for_more_tutorials_go_to_me_tutorials, 167, 214, view.findViewById(R.id.btnTabSettings), Layout.Alignment.ALIGN_OPPOSITE);
		step.setPlacement(TooltipStep.Placement.TOP_OF);
		step.setShape(TooltipShape.RECTANGLE);
		step.setAnchor(view.findViewById(R.id.linearLayout));
		step.setOffset(R.drawable.ic_tooltip_arrow_white);

		scene.addStep(step);
		scene.setStyle(style);
		showMeIconTooltipsScene(scene, new EmptyTooltipCallback() {
			@Override
			public void onUpdate(){
				callback.onUpdate();
			}
		});
	}

	/**
	 * Sets DASHBOARD_3 even when reached from the feed tutorial, so stage then holds a dashboard
	 * value.
	 */
	private void showMeIconTooltipsScene(final TooltipScene scene, final ViewLifecycle callback){
		Log.v("ToolTipsManager", "showTooltipsForMeIcon");
		isTooltipsShowing = true;
        stage = TooltipStage.DASHBOARD_3;
		showTooltipsScene(scene);
		showDoneButton(R.string.ok,callback);
	}

	/**
	 * Feed tutorial: a first screen with the header filter and the create button, then the fast
	 * filter bar, then the Me icon tip; Skip jumps straight to the Me icon tip. The create button
	 * is forced visible so step2 has a target, and either first-screen button sets it back to
	 * VISIBLE or GONE according to visible. Completion calls markChatTooltipSeen, which sets
	 * FEED_TOOLTIPS_SEEN.
	 */
	public void showPostFilterTooltips(final View view, final boolean visible) {

		TooltipScene scene = new TooltipScene();
		TooltipStyle style = new TooltipStyle();
		TooltipStep step = new TooltipStep()
				.addItem(R.string.filter_post_by_language, 45, view.findViewById(R.id.pnlHeader));
		step.setPlacement(TooltipStep.Placement.BOTTOM_OF);
		step.setShape(TooltipShape.RECTANGLE);
		step.setAnchor(view.findViewById(R.id.pnlHeader));
		step.setOffset(R.drawable.ic_tooltip_arrow_white_top);

		final View createButton = view.findViewById(R.id.btnCreate);
		createButton.setVisibility(View.VISIBLE);
		TooltipStep step2 = new TooltipStep()
				.addItem(R.string.post_a_question_or_exercise, 45, 160, createButton, Layout.Alignment.ALIGN_OPPOSITE);
		step2.setPlacement(TooltipStep.Placement.TOP_OF);
		step2.setShape(TooltipShape.CIRCLE);
        step2.setAnchor(createButton);
		step2.setOffset(R.drawable.ic_tooltip_arrow_white);
		scene.addStep(step);
		scene.addStep(step2);
		scene.setStyle(style);

		showFeedTooltipsStep1(scene, new EmptyTooltipCallback() {

			@Override
			public void onShow() {
				createButton.setVisibility(visible ? View.VISIBLE : View.GONE);
				// Searching from the root view lets the tab bar ids be found even when they are
				// not inside view.
				showMeIconTooltips(view.getRootView(), new EmptyTooltipCallback() {
					@Override
					public void onUpdate() {
						hideTooltips();
						markChatTooltipSeen();
					}
				});
			}

			@Override
			public void onHide() {
				// step 2
				createButton.setVisibility(visible ? View.VISIBLE : View.GONE);
				showFastFilterTooltips(view, new EmptyTooltipCallback() {

					@Override
					public void onUpdate() {
						showMeIconTooltips(view.getRootView(), new EmptyTooltipCallback() {

							@Override
							public void onUpdate() {
								hideTooltips();
								markChatTooltipSeen();
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Three fast filter buttons in one step anchored to the filter panel. The ids are looked up
	 * inside pnlFastFilters, so that panel must exist in view, or the lookups throw a
	 * NullPointerException.
	 */
	private void showFastFilterTooltips(View view, final ViewLifecycle callback) {

		// fast filters
		final View fastFilters = view.findViewById(R.id.pnlFastFilters);

		TooltipScene scene = new TooltipScene();
		TooltipStyle style = new TooltipStyle();
		TooltipStep step = new TooltipStep()

				.addItem(R.string.switch_to_question_or_exercises, 45, 160, fastFilters.findViewById(R.id.btnFFFeed), null)

				.addItem(R.string.filter_posts_by_difficulty, 80, 160, fastFilters.findViewById(R.id.btnFFDifficulty), null)

				.addItem(R.string.show_personal_or_popular_posts, 130, 160, fastFilters.findViewById(R.id.btnFFShow), Layout.Alignment.ALIGN_OPPOSITE);
		step.setPlacement(TooltipStep.Placement.BOTTOM_OF);
		step.setShape(TooltipShape.RECTANGLE);
        step.setAnchor(fastFilters);
		step.setOffset(R.drawable.ic_tooltip_arrow_white_top);

		scene.addStep(step);
		scene.setStyle(style);
		showFeedTooltipsStep2(scene, new EmptyTooltipCallback() {
			@Override
			public void onUpdate() {
                callback.onUpdate();
			}
		});
	}

    /**
     * Takes a prebuilt scene as the first feed screen; Skip and Next reach callback as onShow and
     * onHide.
     */
    public void showFeedTooltipsStep1(final TooltipScene scene, final ViewLifecycle callback){
        Log.v("ToolTipsManager", "showFeedTooltipsStep1");
        isTooltipsShowing = true;
        stage = TooltipStage.FEEDS_1;
        showTooltipsScene(scene);
        showSkipNextButtons(R.string.skip_tutorial, R.string.next_tip, callback);
    }

	/**
	 * Second feed screen, with a Done button mapped to onUpdate.
	 */
	public void showFeedTooltipsStep2(final TooltipScene scene, final ViewLifecycle callback){
		Log.v("ToolTipsManager", "showFeedTooltipsStep2");
		isTooltipsShowing = true;
		stage = TooltipStage.FEEDS_2;
		showTooltipsScene(scene);
		showDoneButton(R.string.done, callback);
	}

	/**
	 * Chat screens take a scene built by the caller. Screens 1 and 2 offer Skip and Next, and
	 * moving to the next screen is left to the caller's callback.
	 */
	public void showChatTooltips1(final TooltipScene scene, final ViewLifecycle callback) {
		Log.v("ToolTipsManager", "showChatTooltips1");
		isTooltipsShowing = true;
		stage = TooltipStage.CHAT_1;
		showTooltipsScene(scene);
		showSkipNextButtons(R.string.skip_tutorial, R.string.next_tip, callback);
	}

	public void showChatTooltips2(final TooltipScene scene, final ViewLifecycle callback) {
		Log.v("ToolTipsManager", "showChatTooltips2");
		isTooltipsShowing = true;
		stage = TooltipStage.CHAT_2;
		showTooltipsScene(scene);
		showSkipNextButtons(R.string.skip_tutorial, R.string.next_tip, callback);
	}

	/**
	 * Last chat screen: only Done, delivered as onUpdate.
	 */
	public void showChatTooltips3(final TooltipScene scene, final ViewLifecycle callback) {
		Log.v("ToolTipsManager", "showChatTooltips3");
		isTooltipsShowing = true;
		stage = TooltipStage.CHAT_3;
		showTooltipsScene(scene);
		showDoneButton(R.string.done, callback);
	}

	/**
	 * Fades and empties the overlay and clears isTooltipsShowing before telling the listener, so
	 * the listener already sees isTooltipsShowing() as false. It sets no seen flag; callers pair
	 * it with a mark method.
	 */
	public void hideTooltips(){
		resetTooltipsView();
		if (listener != null)
			listener.onHiddenTooltips();
		hudRootView.removeAllViews();
	}

	private void resetTooltipsView() {
		// Runs first, while the overlay still holds the tooltip view and buttons.
		HudUtils.fadeOut(hudRootView);
		isTooltipsShowing = false;
		hudRootView.removeAllViews();
	}

	/**
	 * True while the dashboard bit is clear in the cached profile's server flags.
	 */
	public boolean isDashboardTooltipPending() {
		ServerFlags flags = new ServerFlags(getProfile().getServerFlags());
		return !flags.hasFlag(ServerFlags.DASHBOARD_TOOLTIPS_SEEN);
	}

	/**
	 * Copies the profile into a ProfileUpdate, ORs in the bit and saves it. OR keeps every other
	 * flag: with stored flags 5 and a bit worth 2 the result is 7, and marking again still gives
	 * 7, so repeated calls change nothing.
	 */
	public void markDashboardTooltipSeen() {
		ProfileUpdate session = SessionManager.createSession(getProfile());
		session.setServerFlags(session.getServerFlags()
				| ServerFlags.DASHBOARD_TOOLTIPS_SEEN);
		SessionManager.saveSession(session);
	}

	/**
	 * Tests FEED_TOOLTIPS_SEEN, the bit markChatTooltipSeen sets.
	 */
	public boolean isChatTooltipPending() {
		ServerFlags flags = new ServerFlags(getProfile().getServerFlags());
		return !flags.hasFlag(ServerFlags.FEED_TOOLTIPS_SEEN);
	}

	public void markChatTooltipSeen() {
		ProfileUpdate session = SessionManager.createSession(getProfile());
		session.setServerFlags(session.getServerFlags()
				| ServerFlags.FEED_TOOLTIPS_SEEN);
		SessionManager.saveSession(session);
	}

	/**
	 * Same read pattern as the dashboard check, for the notification center bit.
	 */
	public boolean isNotificationCenterPending() {
		ServerFlags flags = new ServerFlags(getProfile().getServerFlags());
		return !flags.hasFlag(ServerFlags.NOTIFICATION_CENTER_SEEN);
	}

	public void markNotificationCenterSeen() {
		ProfileUpdate session = SessionManager.createSession(getProfile());
		session.setServerFlags(session.getServerFlags() | ServerFlags.NOTIFICATION_CENTER_SEEN);
		SessionManager.saveSession(session);
	}

	/**
	 * The dashboard and feed tutorials show the Me icon tip without setting this bit; it changes
	 * only through markMeIconTooltipSeen.
	 */
	public boolean isMeIconTooltipPending() {
		ServerFlags serverFlags = new ServerFlags(getProfile().getServerFlags());
		return !serverFlags.hasFlag(ServerFlags.ME_ICON_TOOLTIP_SEEN);
	}

	public void markMeIconTooltipSeen() {
		ProfileUpdate session = SessionManager.createSession(getProfile());
		session.setServerFlags(session.getServerFlags() | ServerFlags.ME_ICON_TOOLTIP_SEEN);
		SessionManager.saveSession(session);
	}

	/**
	 * A separate bit from WALLET_HOME_SEEN, which the wallet home tutorial sets.
	 */
	public boolean isWalletTooltipPending() {
		ServerFlags flags = new ServerFlags(getProfile().getServerFlags());
		return !flags.hasFlag(ServerFlags.WALLET_TOOLTIP_SEEN);
	}

	public void markWalletTooltipSeen() {
		ProfileUpdate session = SessionManager.createSession(getProfile());
		session.setServerFlags(session.getServerFlags() | ServerFlags.WALLET_TOOLTIP_SEEN);
		SessionManager.saveSession(session);
	}


	/**
	 * Loads the profile once and caches it; a null result is not cached, so the next call asks
	 * profileSession again.
	 */
	public ProfileInfo getProfile() {
		if (profile == null)
				profile = profileSession.getProfileInfo();
		return profile;
	}

	/**
	 * Set true by most show methods and set false only in resetTooltipsView;
	 * showChatActionsTooltips does not set it.
	 */
	private boolean isTooltipsShowing;
	public boolean isTooltipsShowing() {
		return isTooltipsShowing;
	}

	/**
	 * Single-screen chat tips; each has only a Done button mapped to onUpdate.
	 */
	public void showChatAudioRecordTooltips(final TooltipScene scene ,final ViewLifecycle callback) {
		Log.v("ToolTipsManager", "showChatAudioRecordTooltips");
		isTooltipsShowing = true;
		stage = TooltipStage.CHAT_AUDIO;
		showTooltipsScene(scene);
		showDoneButton(R.string.done, callback);
	}
	public void showChatPhraseBookTooltips(final TooltipScene scene, final ViewLifecycle callback) {
		Log.v("ToolTipsManager", "showChatPhraseBookTooltips");
		isTooltipsShowing = true;
		stage = TooltipStage.CHAT_PHRASES;
		showTooltipsScene(scene);
		showDoneButton(R.string.done, callback);
	}

	// ------------- Wallet Tooltips --------------

	public void showWalletTooltips(final View view) {
		// Wallet home tutorial. The lists are swapped for their empty placeholders first, so the
		// steps point at empty panels. Skip restores the lists at once and ends the tutorial,
		// while Next opens the send coins screen, which restores them on Done. Both paths end with
		// hideTooltips and then markWalletHomeSeen.
		TooltipScene scene = new TooltipScene();
		TooltipStyle style = new TooltipStyle();

		final View walletsPanel = view.findViewById(R.id.pnlWallets);
		final View listWallets = walletsPanel.findViewById(R.id.listWallets);
		final View txtEmptyList = walletsPanel.findViewById(R.id.txtEmptyList);
		final View listOrders = view.findViewById(R.id.listOrders);
		final View pnlEmptyView = view.findViewById(R.id.pnlEmptyView);

		TooltipStep step = new TooltipStep()
				.addItem(R.string.check_wallet_balances_here, 25, view.findViewById(R.id.pnlWallets));
		step.setPlacement(TooltipStep.Placement.BOTTOM_OF);
		step.setShape(TooltipShape.RECTANGLE);
		step.setAnchor(view.findViewById(R.id.pnlWallets));
		step.setOffset(R.drawable.ic_tooltip_arrow_white_top);

		TooltipStep step2 = new TooltipStep()
				.addItem(R.string.deposit_or_withdraw_coins, 25, view.findViewById(R.id.btnManage));
		step2.setPlacement(TooltipStep.Placement.TOP_OF);
		step2.setShape(TooltipShape.RECTANGLE);
		step2.setAnchor(view.findViewById(R.id.btnManage));
		step2.setOffset(R.drawable.ic_tooltip_arrow_white);

		scene.addStep(step);
		scene.addStep(step2);
		scene.setStyle(style);


		// The placeholders stay shown through the second screen, whose step2 anchors on
		// pnlEmptyView.
		listWallets.setVisibility(View.GONE);
		txtEmptyList.setVisibility(View.VISIBLE);

		listOrders.setVisibility(View.GONE);
		pnlEmptyView.setVisibility(View.VISIBLE);

		showWalletHomeFirstScreenTooltips(scene, new EmptyTooltipCallback(){

			@Override
			public void onShow() {
				listWallets.setVisibility(View.VISIBLE);
				txtEmptyList.setVisibility(View.GONE);

				listOrders.setVisibility(View.VISIBLE);
				pnlEmptyView.setVisibility(View.GONE);

				hideTooltips();
				markWalletHomeSeen();
			}

			@Override
			public void onHide() {
				showSendCoinsTooltips(view, new EmptyTooltipCallback() {
					@Override
					public void onUpdate() {
						hideTooltips();
						markWalletHomeSeen();
					}
				});
			}
		});
	}

	/**
	 * Second wallet screen. btnPay is enabled for the tour, and Done restores it and the lists
	 * before calling callback.onUpdate. The first-screen views are looked up again because they
	 * are not passed in.
	 */
	private void showSendCoinsTooltips(final View view, final EmptyTooltipCallback callback) {
		TooltipScene scene = new TooltipScene();
		TooltipStyle style = new TooltipStyle();

		final View walletsPanel = view.findViewById(R.id.pnlWallets);
		final View listWallets = walletsPanel.findViewById(R.id.listWallets);
		final View txtEmptyList = walletsPanel.findViewById(R.id.txtEmptyList);
		final View listOrders = view.findViewById(R.id.listOrders);
		final View pnlEmptyView = view.findViewById(R.id.pnlEmptyView);
		final View btnPay = view.findViewById(R.id.btnPay);
		// Captured before enabling, so Done restores the earlier state rather than leaving the
		// button enabled.
		final boolean btnPayEnabled = btnPay.isEnabled();
		btnPay.setEnabled(true);

		TooltipStep step = new TooltipStep()
				.addItem(R.string.send_coins_to_pals, 25, btnPay);
		step.setPlacement(TooltipStep.Placement.TOP_OF);
		step.setShape(TooltipShape.OVAL);
		step.setAnchor(btnPay);
		step.setOffset(R.drawable.ic_tooltip_arrow_white);

		TooltipStep step2 = new TooltipStep()
				.addItem(R.string.view_recent_transactions_here, 25, view.findViewById(R.id.pnlEmptyView));
		step2.setPlacement(TooltipStep.Placement.BOTTOM_OF);
		step2.setShape(TooltipShape.RECTANGLE);
		step2.setAnchor(view.findViewById(R.id.pnlEmptyView));
		step2.setOffset(R.drawable.ic_tooltip_arrow_white_top);

		scene.addStep(step);
		scene.addStep(step2);
		scene.setStyle(style);

		showWalletHomeSecondScreenTooltips(scene, new EmptyTooltipCallback() {
			@Override
			public void onUpdate() {
				// Restoring runs before callback.onUpdate, which hides the overlay and saves the
				// flag.
				btnPay.setEnabled(btnPayEnabled);
				listWallets.setVisibility(View.VISIBLE);
				txtEmptyList.setVisibility(View.GONE);

				listOrders.setVisibility(View.VISIBLE);
				pnlEmptyView.setVisibility(View.GONE);
				callback.onUpdate();
			}
		});
	}


	/**
	 * Sets the bit that isWalletHomePending tests.
	 */
	final void markWalletHomeSeen() {
		ProfileUpdate session = SessionManager.createSession(getProfile());
		session.setServerFlags(session.getServerFlags() | ServerFlags.WALLET_HOME_SEEN);
		SessionManager.saveSession(session);
	}

	public boolean isWalletHomePending() {
		ServerFlags flags = new ServerFlags(getProfile().getServerFlags());
		return !flags.hasFlag(ServerFlags.WALLET_HOME_SEEN);
	}

	/**
	 * Neither wallet screen sets stage, and their buttons sit near the bottom instead of the
	 * centre.
	 */
	private void showWalletHomeFirstScreenTooltips(final TooltipScene scene, final EmptyTooltipCallback callback) {
		Log.v("ToolTipsManager", "showWalletHomeFirstScreenTooltips");
		isTooltipsShowing = true;
		showTooltipsScene(scene);
		showBottomSkipNextButtons(R.string.skip_tutorial, R.string.next_tip, callback);
	}

	private void showWalletHomeSecondScreenTooltips(final TooltipScene scene, final EmptyTooltipCallback callback) {
		Log.v("ToolTipsManager", "showWalletHomeSecondScreenTooltips");
		isTooltipsShowing = true;
		showTooltipsScene(scene);
		showBottomDoneButton(R.string.done, callback);
	}

	// -------------- Chat Helper Tooltips -------------------
	public static void showTooltipsDelayed(final ProfileSession profileSession, final View view, final HudRootView hudRootView) {
		// Static entry for the chat actions tips. It returns early when HUD_TOOLTIPS_SEEN is
		// already set, otherwise it posts the show 500 ms later. new Handler() binds to the
		// calling thread's Looper and throws on a thread without one; that error and any profile
		// error are caught and logged, not rethrown.
		try{
			ProfileInfo profile = profileSession.getProfileInfo();
			if (!shouldShowHudTooltips(profile))
				return;

			Handler handler = new Handler();
			// The posted task builds its own manager, so it has no listener and shares no state
			// with any other instance.
			handler.postDelayed(() -> showTooltipsNow(profileSession, hudRootView, view), 500);
		}catch (Exception e){
			AppLogger.logThrowable(e);
		}

	}

	/**
	 * Runs on the Handler's thread after the delay; any exception is logged and dropped.
	 */
	private static void showTooltipsNow(ProfileSession profileSession, HudRootView hudRootView, View view) {
		try{
			ToolTipsManager tooltipsManager = ToolTipsManager.create(profileSession, hudRootView);
			tooltipsManager.showChatActionsTooltips(view);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Sets the bit that shouldShowHudTooltips tests.
	 */
	final void markHudTooltipsSeen() {
		ProfileUpdate session = SessionManager.createSession(getProfile());
		session.setServerFlags(session.getServerFlags() | ServerFlags.HUD_TOOLTIPS_SEEN);
		SessionManager.saveSession(session);
	}

	/**
	 * Reads the profile passed in, not a cached copy.
	 */
	private static boolean shouldShowHudTooltips(ProfileInfo profile) {
		ServerFlags flags = new ServerFlags(profile.getServerFlags());
		return !flags.hasFlag(ServerFlags.HUD_TOOLTIPS_SEEN);
	}

	/**
	 * One step over the four chat input buttons, with a Done button that hides the overlay and
	 * sets HUD_TOOLTIPS_SEEN. Unlike the other show methods, it sets neither isTooltipsShowing nor
	 * stage.
	 */
	private void showChatActionsTooltips(View view) {

		TooltipScene scene = new TooltipScene();
		TooltipStyle style = new TooltipStyle();

		TooltipStep step = new TooltipStep()
				.addItem(R.string.send_photos, 95, view.findViewById(R.id.btnGallery))
				.addItem(R.string.start_call, 75, view.findViewById(R.id.btnCall))
				.addItem(R.string.send_coins, 50, view.findViewById(R.id.btnTransaction))
				.addItem(R.string.send_gift, 25, view.findViewById(R.id.btnRedPacket));
		step.setPlacement(TooltipStep.Placement.TOP_OF);
		step.setShape(TooltipShape.RECTANGLE);
		step.setAnchor(view.findViewById(R.id.pnlInput));
		step.setOffset(R.drawable.ic_tooltip_arrow_white);
		scene.addStep(step);
		scene.setStyle(style);

		showTooltipsScene(scene);
		showDoneButton(R.string.done, new EmptyTooltipCallback(){
			@Override
			public void onUpdate() {
				hideTooltips();
				markHudTooltipsSeen();
			}
		});
	}

	// Utils
	private void showTooltipsScene(TooltipScene scene){
		// Fills the overlay with a new TooltipsView for scene. removeAllViews runs first and drops
		// the previous scene and its buttons, so a button method must be called after this one.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		tooltipsView = new TooltipsView(ProgramAccess.getContext());
		tooltipsView.setTooltipScene(scene);
		hudRootView.removeAllViews();
		hudRootView.addView(tooltipsView, rlp);
		tooltipsView.invalidate();
		hudRootView.setVisibility(View.VISIBLE);
		// The listener returns true for every event, which under Android's touch contract reports
		// each touch as handled.
		hudRootView.setTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Centred button bar with Skip hidden; the action button calls callback.onUpdate, and a null
	 * callback makes it do nothing.
	 */
	private void showDoneButton(int titleResId, final ViewLifecycle callback){
		LinearLayout btnLayout = (LinearLayout) LayoutInflater.from(hudRootView.getContext()).inflate(R.layout.layout_tooltips_action_buttons, null, false);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		hudRootView.addView(btnLayout, rlp);
		Button btnSkip = (Button)btnLayout.findViewById(R.id.btnSkipTutorials);
		btnSkip.setVisibility(View.GONE);
		Button btnAction = (Button)btnLayout.findViewById(R.id.btnNextAction);
		btnAction.setText(titleResId);
		btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onUpdate();
			}
		});
	}

	/**
	 * Skip calls onShow and Next calls onHide. The lifecycle names do not match the buttons, so
	 * overrides must follow this mapping.
	 */
	private void showSkipNextButtons(int titleResId1, int titleResId2, final ViewLifecycle callback){
		LinearLayout btnLayout = (LinearLayout) LayoutInflater.from(hudRootView.getContext()).inflate(R.layout.layout_tooltips_action_buttons,null, false);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		hudRootView.addView(btnLayout, rlp);
		Button skipBtn = (Button) btnLayout.findViewById(R.id.btnSkipTutorials);
		skipBtn.setText(titleResId1);
		skipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onShow();
			}
		});
		Button nextBtn = (Button) btnLayout.findViewById(R.id.btnNextAction);
		nextBtn.setText(titleResId2);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onHide();
			}
		});
	}

	/**
	 * Same as showDoneButton, but pinned to the bottom centre with a margin instead of centred.
	 */
	private void showBottomDoneButton(int titleResId, final ViewLifecycle callback){
		LinearLayout btnLayout = (LinearLayout) LayoutInflater.from(hudRootView.getContext()).inflate(R.layout.layout_tooltips_action_buttons, null, false);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Converts 160 dp to pixels, and the cast truncates: density 2.0 gives 320 px, 2.625 gives
		// 420 px and 0.75 gives 120 px.
		rlp.bottomMargin =(int)(160 * ProgramAccess.getResources().getDisplayMetrics().density);

		hudRootView.addView(btnLayout, rlp);

		Button btnSkip = (Button)btnLayout.findViewById(R.id.btnSkipTutorials);
		btnSkip.setVisibility(View.GONE);
		Button btnAction = (Button)btnLayout.findViewById(R.id.btnNextAction);
		btnAction.setText(titleResId);
		btnAction.setOnClickListener(v -> invokeDoneCallback(callback, v));
	}

	/**
	 * Shared by the lambda click handlers; a null callback makes the click do nothing.
	 */
	private static void invokeDoneCallback(ViewLifecycle callback, View v) {
		if (callback != null)
            callback.onUpdate();
    }

	/**
	 * Bottom-pinned variant of showSkipNextButtons, with the same mapping of Skip to onShow and
	 * Next to onHide.
	 */
	private void showBottomSkipNextButtons(int titleResId1, int titleResId2, final ViewLifecycle callback){
		LinearLayout btnLayout = (LinearLayout) LayoutInflater.from(hudRootView.getContext()).inflate(R.layout.layout_tooltips_action_buttons,null, false);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.bottomMargin = (int) (160 * ProgramAccess.getResources().getDisplayMetrics().density);

		hudRootView.addView(btnLayout, rlp);

		Button skipBtn = (Button) btnLayout.findViewById(R.id.btnSkipTutorials);
		skipBtn.setText(titleResId1);
		skipBtn.setOnClickListener(v -> invokeSkipCallback(callback, v));

		Button nextBtn = (Button) btnLayout.findViewById(R.id.btnNextAction);
		nextBtn.setText(titleResId2);
		nextBtn.setOnClickListener(v -> invokeNextCallback(callback, v));
	}

	private static void invokeSkipCallback(ViewLifecycle callback, View v) {
		if (callback != null)
            callback.onShow();
    }

	private static void invokeNextCallback(ViewLifecycle callback, View v) {
		if (callback != null)
            callback.onHide();
    }

	/**
	 * Names the scene last shown; stage holds NONE until a show method that sets a stage runs.
	 */
	public enum TooltipStage {
	    NONE,
        CHAT_1,
        CHAT_2,
        CHAT_3,
        CHAT_AUDIO,
        CHAT_PHRASES,
        DASHBOARD_1,
        DASHBOARD_2,
        DASHBOARD_3,
        FEEDS_1,
        FEEDS_2,
        FEEDS_3
    }
}
