/*
 * Shows a feedback arc menu on a HUD overlay next to an anchor view, then removes it again. show()
 * posts the build, adds the menu view to hudRoot, places it with positionMenu and fades the
 * overlay in before opening the arc. Every way of dismissing the menu leads into hide(): a
 * selection, closing the arc, a press on the overlay, or the menu view leaving the window. hide()
 * checks the menu field and the view's parent so the teardown and onDismiss do not repeat.
 */
package com.zenvitor.language.android.controllers;

import android.animation.AnimatorSet;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatItem;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.arc_menu.ArcMenu;
import com.zenvitor.language.android.ui.custom.FeedbackMenu;

public class ArcMenuPresenter implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener {
	/**
	 * onAction receives the chosen index with the ChatItem; onDismiss comes once the menu view has
	 * been removed from the overlay.
	 */
	public interface ProfileActionListener {
		void onDismiss();
		void onAction(int action, ChatItem chatItem);
	}
	
	private final HudRootView hudRoot;
	private FeedbackMenu menu;
	private ChatItem item;
	private final View anchor;
	private final ProfileActionListener listener;
	
	public ArcMenuPresenter(HudRootView hudRoot, ChatItem item, View anchor, ProfileActionListener listener) {
		this.hudRoot = hudRoot;
		this.item = item;
		this.anchor = anchor;
		this.listener = listener;
	}
	
	public void show() {
		hudRoot.setVisibility(View.VISIBLE);
		// The build is posted rather than run inline, so it happens on a later pass of the UI
		// thread after the overlay has been made visible.
		hudRoot.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				hudRoot.setBackgroundColor(ProgramAccess.getColorById(R.color.lrp_dark_transparency));
				menu = new FeedbackMenu(ProgramAccess.getAppContext());
				menu.setListener(new FeedbackMenu.FeedbackMenuListener() {
					
					@Override
					public void onToggled(boolean toOpen) {
						if (!toOpen)
							hide(true);
					}

					@Override
					public void onItemSelected(int index) {
						// Index 0 reports nothing to the listener or the item; every selection,
						// including 0, then closes the menu with animation.
						if (index != 0) {
							if (listener != null)
								listener.onAction(index, item);
							if (item != null)
								item.sendResponse(index);
						}
						hide(true);
					}
				});
				View menuProfile = menu.getView();
				menuProfile.addOnAttachStateChangeListener(ArcMenuPresenter.this);
				menu.setMenuDirection(ArcMenu.ArcDirection.BOTTOM);
				// RelativeLayout params are required here because positionMenu casts the view's
				// layout params to that type to set its margins.
				hudRoot.addView(menuProfile, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				positionMenu(menu, true);
				
				AnimatorSet appearAnimation = AnimationHelper.fadeInAnimator(hudRoot, new AnimationHelper.AnimationCallback() {
					
					@Override
					public void onFinished() {
						// The fade can finish after the menu was already dismissed, so the arc
						// opens only while the overlay is still shown and menu is set.
						if (hudRoot.isShown() && menu != null)
							menu.setMenuOpen(true, true);
					}
				});
				appearAnimation.setDuration(50);
				appearAnimation.start();
			}
		}, 1);
	}
	
	/**
	 * Centres the menu on the anchor in hudRoot coordinates and, on the first pass, turns the arc
	 * away from an edge it overflows. When both axes overflow, it picks a diagonal direction and
	 * measures again with tryRearrange false, so it recurses at most once.
	 */
	private void positionMenu(FeedbackMenu menuProfile, boolean tryRearrange) {
		int scrollX = 0;
		int scrollY = 0;
		// 1: the menu overflows the far edge, -1: it starts before the near edge, 0: it fits
		int vFlip = 0, hFlip = 0;
		View menuProfileView = menuProfile.getView();
		Rect hudRootRect = ViewUtils.getRect(hudRoot);
		Rect anchorRect = ViewUtils.getRect(anchor);

		menuProfileView.measure(0, 0);
		int popupWidth = menuProfileView.getMeasuredWidth();
		int popupHeight = menuProfileView.getMeasuredHeight();

		int centerY = anchorRect.top + (anchorRect.height() / 2);
		// For example, an anchor spanning x 700 to 900 with a 300-wide menu, and hudRoot at left
		// 0, gives xPos 800 - 150 = 650.
		int xPos = anchorRect.left + anchorRect.width() / 2 - popupWidth / 2 - hudRootRect.left;
		int yPos = centerY - (popupHeight / 2) - hudRootRect.top;
		if ((hudRootRect.width() - xPos) < popupWidth) {
			// Continuing the example, in a 900-wide hudRoot 900 - 650 = 250 is less than 300, so
			// scrollX = (900 - 300 - 650) / 2 = -25, hFlip is 1 and the arc turns LEFT.
			scrollX = (hudRootRect.width() - popupWidth - xPos) / 2;
			hFlip = 1;
		} else if (xPos < 0) {
			hFlip = -1;
		}
		if ((hudRootRect.height() - yPos) < popupHeight) {
			scrollY = (hudRootRect.height() - popupHeight - yPos) / 2;
			vFlip = 1;
		} else if (yPos < 0) {
			vFlip = -1;
		}

		// A single-axis overflow only changes the direction and keeps the position already
		// computed; a combination with no branch here keeps the current direction.
		if (tryRearrange && (vFlip != 0 || hFlip != 0)) {
			if (hFlip > 0 && vFlip == 0)
				menuProfile.setMenuDirection(ArcMenu.ArcDirection.LEFT);
			else if (hFlip < 0 && vFlip == 0)
				menuProfile.setMenuDirection(ArcMenu.ArcDirection.RIGHT);
			else if (hFlip == 0 && vFlip > 0)
				menuProfile.setMenuDirection(ArcMenu.ArcDirection.TOP);
			else if (hFlip > 0 && vFlip > 0) {
				menuProfile.setMenuDirection(ArcMenu.ArcDirection.TOP_LEFT);
				positionMenu(menuProfile, false);
				return;
			} 
			else if (hFlip < 0 && vFlip < 0) {
				menuProfile.setMenuDirection(ArcMenu.ArcDirection.BOTTOM_RIGHT);
				positionMenu(menuProfile, false);
				return ;
			} 
			else if (hFlip > 0 && vFlip < 0) {
				menuProfile.setMenuDirection(ArcMenu.ArcDirection.BOTTOM_LEFT);
				positionMenu(menuProfile, false);
				return ;
			} 
			else if (hFlip < 0 && vFlip > 0) {
				menuProfile.setMenuDirection(ArcMenu.ArcDirection.TOP_RIGHT);
				positionMenu(menuProfile, false);
				return ;
			}
		}
		menuProfileView.scrollTo(scrollX, scrollY);
		RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)menuProfileView.getLayoutParams());
		params.setMargins(xPos, yPos, 0, 0);
		// Any press that reaches the overlay dismisses the menu without animation, and every event
		// returns true.
		hudRoot.setTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hide(false);
				}
				return true;
			}
		});

	}
	
	/**
	 * Returns early when there is no menu or its view has no parent. The attach listener is
	 * removed first, so removing the view cannot call back into hide through
	 * onViewDetachedFromWindow.
	 */
	private void hide(boolean usingAnimation) {
		if (menu != null) {
			if (menu.getView().getParent() == null)
				return;
			menu.getView().removeOnAttachStateChangeListener(this);
		}
		else
			return;
		
		if (usingAnimation) {
			AnimatorSet appearAnimation = AnimationHelper.fadeOutAnimator(hudRoot, null);
			appearAnimation.setDuration(150);
			appearAnimation.start();
			
			// The 200 ms delay outlasts the 150 ms fade; the runnable checks menu again because an
			// immediate hide may have removed it in the meantime.
			hudRoot.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (menu == null || menu.getView().getParent() == null)
						return;
					
					View menuProfileView = menu.getView();
					menu = null;
					hudRoot.setBackgroundColor(ProgramAccess.getColorById(android.R.color.transparent));
					hudRoot.removeView(menuProfileView);
					hudRoot.setVisibility(View.GONE);
					
					menu = null;
					if (listener != null)
						listener.onDismiss();
				}
			}, 200);
			
		} else {
			View menuProfileView = menu.getView();
			menu = null;
			hudRoot.setBackgroundColor(ProgramAccess.getColorById(android.R.color.transparent));
			hudRoot.removeView(menuProfileView);
			hudRoot.setVisibility(View.GONE);
			
			if (listener != null)
				listener.onDismiss();
		}
		
		// The overlay stops catching touches at once, even while the animated path is still
		// waiting to remove the view.
		hudRoot.setTouchListener(null);
	}

	@Override
	public void onViewDetachedFromWindow(View view) {
		hide(false);
	}

	@Override
	public void onViewAttachedToWindow(View view) {
	}

	@Override
	public void onLayoutChange(View view, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
	}
	
}
