/*
 * Decides whether to show two one-time hints about the trash chat group, one for the trash entry
 * and one for its menu, and shows each as a HudTooltip overlay. A hint is offered only when no
 * other hint is active, a profile exists and the hint's bit is clear in the profile's server
 * flags. Dismissing by tap or back press sets that bit through SessionManager so it stays hidden,
 * clears the active tooltip and retints the status bar. Each hint is checked at most once until
 * reset is called.
 */
package com.zenvitor.language.android.controllers;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.zenvitor.android.common.servers.request.ServerFlags;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.android.common.ui.window.StatusBarTint;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.List;

public class TrashTooltipController {

	//region Field definition
	private final ProfileSession profileSource;
	/**
	 * Filled on first successful lookup; a null result is not cached, so the next call asks the
	 * session again.
	 */
	private ProfileInfo cachedProfile;
	private boolean inboxTipShown;
	private boolean contactsTipShown;
	private boolean groupTipShown;
	private boolean menuTipShown;
	private boolean profileTipShown;
	private boolean chatTipShown;
	private boolean searchTipShown;
	private boolean photoTipShown;
	private boolean callTipShown;
	private boolean trashTipDismissed;
	/**
	 * The tooltip now on screen, or null; both hint checks refuse to show while it is set.
	 */
	private Checkable activeTooltip;
	private boolean bannerTipShown;
	/**
	 * Marks that the trash hint was already considered, so later calls return false until reset.
	 */
	private boolean trashTipChecked;
	private boolean stickerTipShown;
	private boolean trashMenuTipChecked;
	private boolean trashMenuTipDismissed;
	//endregion
	
	public TrashTooltipController(ProfileSession profileSource) {
		this.profileSource = profileSource;
	}
	
	/**
	 * Поле для кэширования профиля для последующего использования при работе укозателями
	 */
	public ProfileInfo getProfile(){
		if(cachedProfile == null)
			cachedProfile = profileSource.getCurrentProfile();
		return cachedProfile;
	}

	/**
	 * Clears every per-session flag so the hints are considered again; the cached profile is kept.
	 */
	public void reset() {
		this.chatTipShown = false;
		this.inboxTipShown = false;
		this.contactsTipShown = false;
		this.groupTipShown = false;
		this.menuTipShown = false;
		this.profileTipShown = false;
		this.callTipShown = false;
		this.searchTipShown = false;
		this.photoTipShown = false;
		this.trashTipDismissed = false;
		this.stickerTipShown = false;
		this.trashMenuTipDismissed = false;
		this.trashTipChecked = false;
		this.trashMenuTipChecked = false;
		this.bannerTipShown = false;
	}

	private boolean shouldShowTrashTip(){
		// Only the first call after construction or reset can return true. Example: with server
		// flags 0 the FLAG_TRASH_TIP bit is clear and the hint shows; every later call returns
		// false.
		if (!trashTipChecked) {
			trashTipChecked = true;
			ProfileInfo profile = getProfile();
			if (activeTooltip == null && profile != null && (profile.getServerFlags() & ServerFlags.FLAG_TRASH_TIP) == 0)
				return true;
		}
		return false;
	}

	private boolean shouldShowTrashMenuTip(){
		if (!trashMenuTipChecked) {
			trashMenuTipChecked = true;
			ProfileInfo profile = getProfile();
			if (activeTooltip == null && profile != null && (profile.getServerFlags() & ServerFlags.FLAG_TRASH_MENU_TIP) == 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns true when the trash hint was shown, anchoring the text to trashView below it
	 * (EVEN_TOP) and snapshotting anchorView above the dim background.
	 */
	public boolean showHints(HudRootView rootView, View anchorView, View trashView){
		if (shouldShowTrashTip()) {
			List<HudTooltip.TooltipItem> tooltipItems = new ArrayList<HudTooltip.TooltipItem>();
			tooltipItems.add(new HudTooltip.TooltipItem(HudTooltip.ItemType.TEXT, trashView, ProgramAccess.getStringById(R.string.trash_tip), R.drawable.ic_chat_tooltip_arrow_light_top, HudTooltip.Placement.EVEN_TOP));

			HudTooltip tooltip = new HudTooltip(rootView);
			tooltip.setCallback(new HudTooltip.TooltipCallback() {
				@Override
				public void onTooltipClick() {
					saveTipFlag();
					updateStatusBar(false);
				}

				@Override
				public void onBackPressed() {
					saveTipFlag();
					updateStatusBar(false);
				}

				@Override
				public void onButtonClick() {
				}

				// Adds FLAG_TRASH_TIP to the saved profile flags by OR-ing it in, so other bits
				// are preserved, and drops the active tooltip so another hint may show.
				private void saveTipFlag() {
					ProfileUpdate profileUpdate = SessionManager.createSession(getProfile());
					profileUpdate.setServerFlags(profileUpdate.getServerFlags() | ServerFlags.FLAG_TRASH_TIP);
					SessionManager.saveSession(profileUpdate);
					activeTooltip = null;
				}
			});

			tooltip.addItems(tooltipItems);
			tooltip.show(ProgramAccess.getColorById(R.color.lrp_dark_transparency), anchorView);
			// Set after show; the overlay's items appear about 100 ms later.
			this.activeTooltip = tooltip;
			return true;
		}else
			return false;
	}
	
	/**
	 * Same flow as showHints, for the trash menu hint and FLAG_TRASH_MENU_TIP.
	 */
	public boolean updateLayout(HudRootView rootView, View anchorView, View trashMenuView){
		if (shouldShowTrashMenuTip()) {
			List<HudTooltip.TooltipItem> tooltipItems = new ArrayList<HudTooltip.TooltipItem>();
			tooltipItems.add(new HudTooltip.TooltipItem(HudTooltip.ItemType.TEXT, trashMenuView, ProgramAccess.getStringById(R.string.trash_menu_tip), R.drawable.ic_chat_tooltip_arrow_light_top, HudTooltip.Placement.EVEN_TOP));

			HudTooltip tooltip = new HudTooltip(rootView);
			tooltip.setCallback(new HudTooltip.TooltipCallback() {
				@Override
				public void onTooltipClick() {
					saveTipFlag();
					updateStatusBar(false);
				}

				@Override
				public void onBackPressed() {
					saveTipFlag();
					updateStatusBar(false);
				}

				@Override
				public void onButtonClick() {
				}

				private void saveTipFlag() {
					ProfileUpdate profileUpdate = SessionManager.createSession(getProfile());
					profileUpdate.setServerFlags(profileUpdate.getServerFlags() | ServerFlags.FLAG_TRASH_MENU_TIP);
					SessionManager.saveSession(profileUpdate);
					activeTooltip = null;
				}
			});

			tooltip.addItems(tooltipItems);
			tooltip.show(ProgramAccess.getColorById(R.color.lrp_dark_transparency), anchorView);
			this.activeTooltip = tooltip;
			return true;
		}else
			return false;
	}
	
	public boolean onBackPressed(){
		// Returns true only when a tooltip is active and was visible, in which case it has just
		// been hidden and its flag saved.
		return activeTooltip != null ? activeTooltip.isReady() : false;
	}
	
	public void hideTooltip() {
		// Hides without saving the flag, so the hint can return after reset.
		if(activeTooltip != null) {
			activeTooltip.prepare();
			activeTooltip = null;
			updateStatusBar(false);
		}
	}
	
	/**
	 * Retints the status bar of the current activity, if any, after an overlay is removed; the
	 * argument is not read.
	 */
	private void updateStatusBar(boolean isTooltip) {
		Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
		if(activity != null) {
			Window window = activity.getWindow();
			if(window != null) {
				StatusBarTint.tintStatusBar(activity, window);
			}
		}
	}
}
