/*
 * Shows a dimmed full-screen overlay inside a HudRootView with tooltip items placed relative to
 * on-screen anchor views, and reports taps and back presses to a TooltipCallback. Callers add
 * TooltipItems, set a callback, then call show, which clears the root and, after 100 ms, adds a
 * bitmap snapshot of the highlighted view followed by one view group per item. The visible flag is
 * shared by show, prepare, the click handler and the detach listener, and it guards every teardown
 * so hiding happens once. prepare empties and hides the root, and isReady is the back-press entry
 * point that hides and notifies.
 */
package com.zenvitor.language.android.controllers;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.android.common.ui.controls.HudRootView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.List;

public class HudTooltip implements View.OnAttachStateChangeListener, View.OnClickListener, Checkable {
	//region Field definition
	private final HudRootView rootView;	
	/**
	 * Items accumulate across addItems calls and are never cleared here, so a second show on the
	 * same instance lays out every earlier item again.
	 */
	private List<TooltipItem> items = new ArrayList<TooltipItem>();
	private TooltipCallback callback;
	/**
	 * Holds only the most recently added button, so onClick recognises clicks from that button
	 * alone.
	 */
	private TextView buttonView;	
	/**
	 * True from show until prepare; checked by the delayed layout task, prepare, isReady and the
	 * detach listener.
	 */
	private boolean visible;
	//endregion
	
	public HudTooltip(HudRootView rootView){
		this.rootView = rootView;
	}	
	
	public void setCallback(TooltipCallback callback) {
		this.callback = callback;
	}
	
	public void addItems(List<TooltipItem> items){
		this.items.addAll(items);
	}
	
	@Override
	public boolean isReady() {
		if(visible){
			prepare();
			if(callback != null)
				callback.onBackPressed();
			return true;
		}
		return false;
	}

	public void show(final int backgroundColor, final View view) {
		// visible is cleared before removeAllViews because removing old text views fires
		// onViewDetachedFromWindow, which would otherwise call prepare and hide the overlay that
		// is being shown.
		visible = false;
		rootView.removeAllViews();		
		visible = true;
		rootView.setVisibility(View.VISIBLE);
		rootView.setOnClickListener(this);
		rootView.setBackgroundColor(backgroundColor);
		
		// Layout waits 100 ms and re-checks state, so a prepare in between, or a second show whose
		// task already filled the root (child count not 0), makes this task add nothing.
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(visible && rootView.getVisibility() == View.VISIBLE && rootView.getChildCount() == 0){
					HudTooltip.this.addSnapshot(rootView, view);
					for(TooltipItem item : items){
						// Each item is guarded separately, so an exception while laying out one
						// item is logged and the remaining items are still added.
						try {
							if(item.getType() == ItemType.BUTTON)
								addButton(rootView, item.getText(), item.getView());
							else if (item.getView() == null){
								TextView textView = (TextView) LayoutInflater.from(rootView.getContext()).inflate(R.layout.layout_chat_tooltip_text, null);
								textView.setText(item.getText());
								textView.setMaxWidth(AppInfo.DeviceInfo.getScreenWidth() - ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.indent_10)*2);
								// Measuring before attachment gives the measured size that the
								// placement code needs; the max width keeps the text within the
								// screen width minus indent_10 on each side.
								textView.measure(0, 0);
								// If the text view is detached while visible, for example because
								// the root leaves the window, the overlay hides itself.
								textView.addOnAttachStateChangeListener(HudTooltip.this);
								RelativeLayout.LayoutParams textLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								textLParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
								rootView.addView(textView, textLParams);
							}else if (item.getType() == ItemType.TEXT_FIXED_ARROW){
								addFixedArrowTooltip(item.getPosition(), rootView, item.getView(), item.getText(), item.getArrowResId(), item.getXOffset(), item.getYOffset(), item.getArrowOffset());
							}else
								addArrowTooltip(item.getPosition(), rootView, item.getView(), item.getText(), item.getArrowResId(), item.getXOffset(), item.getYOffset(), item.getArrowOffset());
						} catch (Exception e) {
							AppLogger.logThrowable(e);
						}
					}
				}
			}
		}, 100);
	}
	
	/**
	 * Places a bitmap copy of the highlighted view at its reported bounds, shifted up by the
	 * status bar height, so it appears undimmed above the overlay background; nothing is added
	 * when the view is null.
	 */
	private void addSnapshot(HudRootView relativeView, View viewToSnapshot){
		if(viewToSnapshot != null){
			ImageView imageView = new ImageView(relativeView.getContext());
			imageView.setImageBitmap(AnimationHelper.captureView(viewToSnapshot));
			Rect bounds = ViewUtils.getViewBounds(viewToSnapshot);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewToSnapshot.getWidth(), viewToSnapshot.getHeight());
			layoutParams.setMargins(
					bounds.left, 
					bounds.top - AppInfo.DeviceInfo.getStatusBarHeight(), 
					0, 
					0);
			relativeView.addView(imageView, layoutParams);
		}
	}
	
	private void addButton(RelativeLayout relativeView, String text, View anchorView){ 
		// A missing or hidden anchor means no button at all, rather than one at an unrelated
		// position.
		if(anchorView == null || !anchorView.isShown())
			return;
		
		Rect anchorBounds = ViewUtils.getViewBounds(anchorView);
        // region Buttons
        buttonView = (TextView) LayoutInflater.from(relativeView.getContext()).inflate(R.layout.layout_chat_button, null);
        buttonView.setText(text);
        buttonView.setOnClickListener(this);

        RelativeLayout.LayoutParams buttonLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonView.getContext().getResources().getDimensionPixelSize(R.dimen.default_btn_height));
        // Top margin is the anchor's bottom in root coordinates plus indent_20, so the button sits
        // just under the anchor, centred horizontally.
        buttonLParams.setMargins(
                0,
                anchorBounds.bottom - AppInfo.DeviceInfo.getStatusBarHeight() + relativeView.getContext().getResources().getDimensionPixelSize(R.dimen.indent_20),
                0,
                0);
        buttonLParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        relativeView.addView(buttonView, buttonLParams);
	}

    /**
     * Places text above the anchor with a bitmap arrow directly beneath it, so the arrow's bottom
     * meets the anchor's top when arrowOffset is 0. The position argument does not affect this
     * layout.
     */
    private void addFixedArrowTooltip(Placement position, RelativeLayout relativeView, View anchorView, String text, int arrowResId, int xOffset, int yOffset, int arrowOffset){
        Rect anchorBounds = ViewUtils.getViewBounds(anchorView);
        TextView textView = (TextView) LayoutInflater.from(relativeView.getContext()).inflate(R.layout.layout_chat_tooltip_text_fixed_arrow, null);
        textView.setText(text);
        textView.setMaxWidth(AppInfo.DeviceInfo.getScreenWidth() - ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.indent_10)*2);
        textView.measure(0, 0);
        textView.addOnAttachStateChangeListener(this);
        ImageView arrowImg = new ImageView(relativeView.getContext());
        arrowImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Bitmap bmpArrow = ImageLoaderHelper.loadResourceBitmap(arrowResId);
        arrowImg.setImageBitmap(bmpArrow);
        RelativeLayout.LayoutParams textLParams;
        RelativeLayout.LayoutParams arrowLParams;

        int xArrowPos, yTopPos;
        // The arrow is centred on the anchor's horizontal middle plus xOffset; e.g. left 100 and
        // width 60 give 130.
        xArrowPos = anchorBounds.left + anchorBounds.width() / 2 + xOffset;

        // Text is centred on the arrow, then clamped to edgeMargin from each side of the root.
        // With arrow x 130 and text width 300 the left margin would be -20, so it becomes
        // edgeMargin; if it would overflow the right edge it becomes root width minus edgeMargin
        // minus text width.
        int xPosLeftMargin = xArrowPos - textView.getMeasuredWidth() / 2;
        if (xPosLeftMargin < edgeMargin) {
            xPosLeftMargin = edgeMargin;
        } else if (xPosLeftMargin + textView.getMeasuredWidth() > relativeView.getWidth() - edgeMargin) {
            xPosLeftMargin = relativeView.getWidth() - edgeMargin - textView.getMeasuredWidth();
        }

        // region Height of text and arrow placed above the anchor
        int lineHeight;
        int lineStartY;

        lineHeight = bmpArrow.getHeight() + textView.getMeasuredHeight();
        lineStartY = textView.getMeasuredHeight();

        // Example: anchor top 500, status bar 50, arrow 20, text 80 gives yTopPos 350, text
        // 350-430 and arrow 430-450, where 450 is the anchor top in root coordinates.
        yTopPos = anchorBounds.top - (AppInfo.DeviceInfo.getStatusBarHeight() + lineHeight) + arrowOffset;

        // region Text view
        textLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLParams.setMargins(
                xPosLeftMargin + yOffset,
                yTopPos,
                        0,
                        0);

        // region Anchor arrow
        arrowLParams = new RelativeLayout.LayoutParams(bmpArrow.getWidth(), bmpArrow.getHeight());
        arrowLParams.setMargins(
                xArrowPos - (bmpArrow.getWidth() / 2),
                yTopPos + lineStartY,
                0,
                0);

        relativeView.addView(arrowImg, arrowLParams);
        relativeView.addView(textView, textLParams);
    }
	
	/**
	 * Places text above (EVEN, ODD) or below (EVEN_TOP, ODD_TOP) the anchor, joined to it by a
	 * plain view of lineWidth drawn with the arrow resource, centred on the anchor's middle plus
	 * xOffset.
	 */
	private void addArrowTooltip(Placement position, RelativeLayout relativeView, View anchorView, String text, int arrowResId, int xOffset, int yOffset, int arrowOffset){
		Rect anchorBounds = ViewUtils.getViewBounds(anchorView);
		TextView textView = (TextView) LayoutInflater.from(relativeView.getContext()).inflate(R.layout.layout_chat_tooltip_text, null);
		textView.setText(text);
		textView.setMaxWidth(AppInfo.DeviceInfo.getScreenWidth() - ProgramAccess.getProgramController().getResources().getDimensionPixelSize(R.dimen.indent_10)*2);
		textView.measure(0, 0);
		textView.addOnAttachStateChangeListener(this);
		
		View anchorArrowView = new View(relativeView.getContext());
		anchorArrowView.setBackgroundResource(arrowResId);
		RelativeLayout.LayoutParams anchorLParams;
		RelativeLayout.LayoutParams textLParams;
		
		int xArrowPos, yArrowPos;

		int arrowHeight;
		// EVEN variants use the tooltip_even gap and ODD variants the tooltip_odd gap between
		// anchor and text.
		if(position ==  Placement.EVEN || position ==  Placement.EVEN_TOP)
			arrowHeight = evenArrowSize;
		else
			arrowHeight = oddArrowSize;
		
		xArrowPos = anchorBounds.left + anchorBounds.width()/2 + xOffset;
		
		int xPosLeftMargin = xArrowPos - textView.getMeasuredWidth()/2;
		if(xPosLeftMargin < edgeMargin)
			xPosLeftMargin = edgeMargin;
		else if(xPosLeftMargin + textView.getMeasuredWidth() > relativeView.getWidth() - edgeMargin)
			xPosLeftMargin = relativeView.getWidth() - edgeMargin - textView.getMeasuredWidth();

		// Above the anchor: EVEN also lifts the text by its own height. Example: anchor top 500,
		// status bar 50, gap 30, text 80 gives yArrowPos 340, text 340-420 and a line from 420
		// down to 450.
		if(position ==  Placement.EVEN || position ==  Placement.ODD){
			yArrowPos = anchorBounds.top - AppInfo.DeviceInfo.getStatusBarHeight() - arrowHeight;
			
			if(position ==  Placement.EVEN)
				yArrowPos -= textView.getMeasuredHeight();

			yArrowPos += arrowOffset;
			// Line height runs from the text's bottom to the anchor's top in root coordinates.
			anchorLParams = new RelativeLayout.LayoutParams(lineWidth, anchorBounds.top - AppInfo.DeviceInfo.getStatusBarHeight() - (textView.getMeasuredHeight() + yArrowPos));
			anchorLParams.setMargins(
					xArrowPos - lineWidth/2,
					textView.getMeasuredHeight() + yArrowPos,
					0,
					0);
			textLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textLParams.setMargins(
					xPosLeftMargin + yOffset,
					yArrowPos,
					0,
					0);
		}else{
			yArrowPos = anchorBounds.bottom - AppInfo.DeviceInfo.getStatusBarHeight() + arrowHeight;
			if(position ==  Placement.EVEN_TOP)
				yArrowPos -= textView.getMeasuredHeight();
				
			yArrowPos += arrowOffset;
			anchorLParams = new RelativeLayout.LayoutParams(lineWidth, yArrowPos - (anchorBounds.bottom - AppInfo.DeviceInfo.getStatusBarHeight()));
			anchorLParams.setMargins(
					xArrowPos - lineWidth/2,
					anchorBounds.bottom - AppInfo.DeviceInfo.getStatusBarHeight(),
					0,
					0);
			textLParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textLParams.setMargins(
					xPosLeftMargin + yOffset, 
					yArrowPos, 
					0, 
					0);
		}

		// The line is added before the text so the text draws on top where they meet.
		relativeView.addView(anchorArrowView, anchorLParams);
		relativeView.addView(textView, textLParams);
	}
	
	@Override
	public void prepare() {
		if(visible){
			visible = false;
			rootView.setBackgroundColor(ProgramAccess.getColorById(android.R.color.transparent));
			rootView.removeAllViews();
			rootView.setVisibility(View.GONE);
			rootView.setOnClickListener(null);
		}
	}
	
	@Override
	public void onViewAttachedToWindow(View v) {}

	@Override
	public void onViewDetachedFromWindow(View v) {
		if(visible)
			prepare();
	}

	@Override
	public void onClick(View v) {
		if(buttonView != null && v.getId() == buttonView.getId()){
			if(callback != null)
				callback.onButtonClick();		
		}else if(rootView.getId() == v.getId()){
			prepare();
			if(callback != null)
				callback.onTooltipClick();
		}
	}

	/**
	 * show picks the layout per item: BUTTON adds a button, an item without a view is centred
	 * text, TEXT_FIXED_ARROW uses the bitmap arrow, and anything else uses the line arrow.
	 */
	public enum ItemType {
		TEXT,
		BUTTON,
		TEXT_FIXED_ARROW
	}
	
	/**
	 * EVEN and ODD place text above the anchor, EVEN_TOP and ODD_TOP below; EVEN variants also
	 * shift the text up by its own height.
	 */
	public enum Placement {
		EVEN,
		ODD,
		EVEN_TOP,
		ODD_TOP		
	}
	
	/**
	 * Describes one overlay element: its type, anchor view, text, arrow drawable and placement,
	 * with offsets that default to 0 so the arrow is centred on the anchor.
	 */
	public static class TooltipItem{
		//region Field definition
		private final ItemType type;
		private Placement position;
		private View view;
		private final String text;
		private int xOffset = 0;
		private int yOffset = 0;
		private int arrowOffset = 0;
		private int arrowResId;
		//endregion
		
		public TooltipItem(final ItemType type, final View view, final String text, final int arrowResId, final Placement position){
			this.type = type;
			this.view = view;
			this.text = text;
			this.arrowResId = arrowResId;
			this.position = position;
		}
		
		public ItemType getType() {
			return type;
		}

		public Placement getPosition() {
			return position;
		}

		public int getArrowResId() {
			return arrowResId;
		}

		public View getView() {
			return view;
		}

		public String getText() {
			return text;
		}
		
		public int getXOffset() {
			return xOffset;
		}

		public int getYOffset() {
			return yOffset;
		}

		public int getArrowOffset() {
			return arrowOffset;
		}
	}
	
	/**
	 * onButtonClick follows a tap on the item button, onTooltipClick follows a tap on the overlay
	 * after it hides, and onBackPressed follows isReady hiding it.
	 */
	public static interface TooltipCallback {
		void onButtonClick();
		void onTooltipClick();
		void onBackPressed();
	}
	
	//region Field definition
	private int edgeMargin = ProgramAccess.getContext().getResources().getDimensionPixelOffset(R.dimen.settings_indent_10);
	/**
	 * Instance initializers run during construction before the constructor body, even though
	 * declared last, so these sizes are set before show can use them.
	 */
	private int	evenArrowSize = ProgramAccess.getContext().getResources().getDimensionPixelOffset(R.dimen.tooltip_even);
	private int	oddArrowSize = ProgramAccess.getContext().getResources().getDimensionPixelOffset(R.dimen.tooltip_odd);
	private int	lineWidth = ProgramAccess.getContext().getResources().getDimensionPixelOffset(R.dimen.tooltip_line_width);
	//endregion
}
