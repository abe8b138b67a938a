/*
 * Shows a MomentFeedbackMenu arc menu on a HudRootView overlay, centred on an anchor view, and
 * reports the chosen index to an ItemSelectListener and to the item. show() makes the overlay
 * visible, then builds the menu in a posted runnable, adds it to the container, positions it with
 * placeMenu, and fades the overlay in before opening the menu. placeMenu measures the menu and
 * turns its arc away from any container edge it would cross. It also installs a touch listener so
 * that a tap on the overlay closes the menu. hidePopup handles every teardown: a selection, a
 * toggle to closed, an outside touch or the menu view detaching.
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
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.arc_menu.ArcMenu.ArcDirection;
import com.zenvitor.language.android.ui.custom.MomentFeedbackMenu;

public class ArcMenuPopup<T extends PositionListener> implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener {
	private final HudRootView container;
	/**
	 * Non-null only while a menu is attached; hidePopup nulls it, and the fade-in callback checks
	 * it so that a menu dismissed during the fade is not opened.
	 */
	private MomentFeedbackMenu popup;
	private T item;
	private final View anchor;
	private final ItemSelectListener<T> listener;

	public ArcMenuPopup(HudRootView rootView, T item, View view, ItemSelectListener<T> listener) {
		this.container = rootView;
		this.item = item;
		this.anchor = view;
		this.listener = listener;
	}

	public void show() {
		container.setVisibility(View.VISIBLE);
		// The 1 ms delay moves menu construction out of show() and onto a later pass of the
		// container's message queue.
		container.postDelayed(new Runnable() {
			@Override
			public void run() {
				container.setBackgroundColor(ProgramAccess.getColor(android.R.color.transparent));
				popup = new MomentFeedbackMenu(ProgramAccess.getContext());
				popup.setListener(new MomentFeedbackMenu.MomentFeedbackMenuListener() {
					@Override
					public void onItemSelected(int index) {
						// Index 0 closes the menu without reporting anything; any other index goes
						// first to the listener, then to the item, and the menu is hidden with
						// animation in both cases.
						if (index != 0) {
							if (listener != null)
								listener.onItemSelected(index, item);
							if (item != null)
								item.onIndexChanged(index);
						}
						hidePopup(true);
					}

					@Override
					public void onToggled(boolean toggleState) {
						// Only a toggle to the closed state dismisses the menu; toggling open is
						// ignored.
						if (!toggleState)
							hidePopup(true);
					}
				});
				View v = popup.getView();
				// If something else detaches the menu view, onViewDetachedFromWindow tears the
				// popup down without animation.
				v.addOnAttachStateChangeListener(ArcMenuPopup.this);
				// RIGHT is the starting direction; placeMenu may replace it when the menu would
				// overflow.
				popup.setDirection(ArcDirection.RIGHT);
				container.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				placeMenu(popup, true);
				AnimatorSet animatorSet = AnimationHelper.fadeInAnimator(container, new AnimationHelper.AnimationCallback() {
					@Override
					public void onFinished() {
						// The menu opens only if the overlay is still shown and no dismissal
						// cleared popup during the 50 ms fade.
						if (container.isShown() && popup != null)
							popup.setMenuOpen(true, true);
					}
				});
				animatorSet.setDuration(50L);
				animatorSet.start();
			}
		}, 1L);
	}

	/**
	 * The second call passes false for allowAdjustDirection, so a diagonal correction re-places
	 * the menu at most once and cannot recurse further.
	 */
	private void placeMenu(MomentFeedbackMenu popup, boolean allowAdjustDirection) {
		View v = popup.getView();
		Rect boundsRoot = ViewUtils.getBounds(container);
		Rect boundsAnchor = ViewUtils.getBounds(anchor);
		// A measure spec of 0 is UNSPECIFIED mode, so this yields the menu's natural size whatever
		// the container's size.
		v.measure(0, 0);
		int mmWidth = v.getMeasuredWidth();
		int mmHeight = v.getMeasuredHeight();
		int anchorTop = boundsAnchor.top + boundsAnchor.height() / 2;
		int anchorStart = boundsAnchor.left + boundsAnchor.width() / 2;
		// These values put the menu's centre on the anchor's centre, with margins relative to the
		// container; e.g. anchor left 100, width 40 gives centre 120, so a 200-wide menu starts at
		// 20, which is a margin of 20 in a container at left 0.
		int menuTop = anchorTop - mmHeight / 2;
		int menuStart = anchorStart - mmWidth / 2;
		int marginTop = menuTop - boundsRoot.top;
		int marginStart = menuStart - boundsRoot.left;
		int offsetTop = 0;
		int offsetStart = 0;
		// 1: menu overflows the end/bottom edge, -1: the start/top edge, 0: fits
		int dirH = 0;
		int dirV = 0;
		// Example: container width 300, marginStart 200, menu width 200 gives 100 < 200, so dirH
		// is 1 and offsetStart is (300 - 200 - 200) / 2 = -50.
		if (boundsRoot.width() - marginStart < mmWidth) {
			dirH = 1;
			offsetStart = (boundsRoot.width() - mmWidth - marginStart) / 2;
		} else if (marginStart < 0) {
			dirH = -1;
		}
		if (boundsRoot.height() - marginTop < mmHeight) {
			dirV = 1;
			offsetTop = (boundsRoot.height() - mmHeight - marginTop) / 2;
		} else if (marginTop < 0) {
			dirV = -1;
		}
		// Overflow on one axis only turns the arc toward the opposite side and keeps these
		// margins; a corner overflow sets a diagonal direction, re-runs placement with the new
		// size, and returns so that this pass's stale values are not applied.
		if (allowAdjustDirection && (dirV != 0 || dirH != 0)) {
			if (dirH > 0 && dirV == 0) {
				popup.setDirection(ArcDirection.LEFT);
			} else if (dirH < 0 && dirV == 0) {
				popup.setDirection(ArcDirection.RIGHT);
			} else if (dirH == 0 && dirV > 0) {
				popup.setDirection(ArcDirection.TOP);
			} else if (dirH == 0 && dirV < 0) {
				popup.setDirection(ArcDirection.BOTTOM);
			} else if (dirH > 0 && dirV > 0) {
				popup.setDirection(ArcDirection.TOP_LEFT);
				placeMenu(popup, false);
				return;
			} else if (dirH < 0 && dirV < 0) {
				popup.setDirection(ArcDirection.BOTTOM_RIGHT);
				placeMenu(popup, false);
				return;
			} else if (dirH > 0 && dirV < 0) {
				popup.setDirection(ArcDirection.BOTTOM_LEFT);
				placeMenu(popup, false);
				return;
			} else if (dirH < 0 && dirV > 0) {
				popup.setDirection(ArcDirection.TOP_RIGHT);
				placeMenu(popup, false);
				return;
			}
		}
		// The offsets stay 0 unless the end or bottom edge overflowed, in which case they hold
		// half of that (negative) overflow.
		v.scrollTo(offsetStart, offsetTop);
		// The cast relies on the RelativeLayout params passed to addView in show().
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		lp.setMargins(marginStart, marginTop, 0, 0);
		// Each placement replaces the container's touch listener; ACTION_DOWN closes the menu
		// without animation, and returning true consumes every touch on the overlay while the menu
		// is open.
		container.setTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					hidePopup(false);
				return true;
			}
		});
	}

	private void hidePopup(boolean isAnimation) {
		// Once the view has no parent, further calls do nothing; removing the attach listener
		// first keeps removeView from re-entering through onViewDetachedFromWindow.
		if (popup != null && popup.getView().getParent() != null) {
			popup.getView().removeOnAttachStateChangeListener(this);
			if (isAnimation) {
				AnimatorSet animSet = AnimationHelper.fadeOutAnimator(container, null);
				animSet.setDuration(150L);
				animSet.start();
				// The view is removed 200 ms later, after the 150 ms fade ends, and the guard is
				// checked again because a non-animated hide may already have run.
				container.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (popup != null && popup.getView().getParent() != null) {
							View v = popup.getView();
							popup = null;
							container.removeView(v);

							container.setVisibility(View.GONE);
							popup = null;
							if (listener != null)
								listener.onDismiss();
						}
					}
				}, 200L);
			} else {
				View v = popup.getView();
				popup = null;

				container.setBackgroundColor(ProgramAccess.getColor(android.R.color.transparent));
				container.removeView(v);
				container.setVisibility(View.GONE);
				if (listener != null)
					listener.onDismiss();
			}
			// The touch listener from placeMenu is cleared at once, even while the animated
			// removal is still pending.
			container.setTouchListener(null);
		}
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		hidePopup(false);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
	}

	@Override
	public void onViewAttachedToWindow(View v) {
	}

	public interface ItemSelectListener<T extends PositionListener> {
		void onItemSelected(int index, T item);

		void onDismiss();
	}

}
