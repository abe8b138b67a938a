/*
 * Draws a tutorial overlay: it fills itself with the scene style's color, erases a hole of each
 * step's shape over that step's anchor, and draws each item's text with a nine-patch box above or
 * below the anchor. Until setTooltipScene supplies a scene, it draws like a plain FrameLayout.
 * Item and style sizes are dp scaled by the density read in init, but the style's arrow height is
 * used as pixels.
 */
package com.zenvitor.language.android.ui.view.tooltips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.language.android.ui.view.tooltips.TooltipStep.Placement;

public class TooltipsView extends FrameLayout {
	public TooltipsView(Context context) {
		super(context);
		init();
	}

    public TooltipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TooltipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
	
	private void init() {
		// FrameLayout skips onDraw by default, so drawing is turned back on; the hardware layer
		// gives the view its own buffer, which the CLEAR paint in drawShape makes transparent.
		setWillNotDraw(false);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// All dp-to-pixel math below uses this value.
		density = metrics.density;
		// 24 dp is the fallback when the system status_bar_height dimension is missing; getBounds
		// receives this value for every anchor.
		statusBarHeight = (int)(24 * density);
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (scene != null) {
			// The style color is a color resource id; the fill goes first so that the holes and
			// text land on top of it.
			canvas.drawColor(getContext().getResources().getColor(scene.getStyle().getColor()));
			if (!scene.getSteps().isEmpty()) {
				// Steps draw in list order, each erasing its hole before drawing its items, so a
				// later hole also clears earlier text it overlaps.
				for(TooltipStep step : scene.getSteps()) {
					drawShape(canvas, step.getAnchor(), step.getShape());
					if (step.getItems() != null && !step.getItems().isEmpty()) {
						drawStep(canvas, step);
					}
				}
			}
		} else {
			super.onDraw(canvas);
		}
	}

	private void drawStep(Canvas canvas, TooltipStep step) {
		TooltipStyle style = scene.getStyle();
		for (TooltipItem item : step.getItems()) {
			// The item's own anchor sets the horizontal center of its box, while the step's anchor
			// sets the vertical edge the box sits against.
			Rect rAnchor = ViewUtils.getBounds(item.getAnchor(), statusBarHeight);
			Rect rAnchors = ViewUtils.getBounds(step.getAnchor(), statusBarHeight);
	        Rect rBackground = new Rect();
	        
	        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	        textPaint.setTypeface(item.getTypeface());
	        textPaint.setTextSize(item.getTextSize() * density); 
	        textPaint.setColor(getContext().getResources().getColor(item.getColor()));
	        int textWidth = 0;
	        // Item width is in dp; width 0 makes the layout as wide as the measured text, cast
	        // down to int.
	        if (item.getWidth() != 0) {
	        	textWidth = (int)(item.getWidth() * density);
	        } else {
	        	textWidth = (int) textPaint.measureText(item.getText(), 0, item.getText().length());
	        }
	        
		    StaticLayout layout = new StaticLayout(
		    		item.getText(), 
		    		textPaint, 
		    		textWidth, 
		    		item.getAlignment(), 
		    		1.0F, 
		    		0.0F, 
		    		false);
		    int xLayout = 0;
		    int yLayout = 0;
		    
			Placement placement = step.getPlacement();
			switch(placement) {
				case TOP_OF:
					// At density 2, an item anchor from x 100 to 300 and a style width of 150 give
					// a box from 50 to 350; a step anchor top of 800, a gap of 10 and an item
					// height of 60 give bottom 780 and top 660.
					rBackground.left = rAnchor.left + ( rAnchor.right - rAnchor.left ) / 2 - (int)(style.getWidth() * density / 2); 
					rBackground.bottom = rAnchors.top - (int)(style.getGap() * density);
					rBackground.top = rBackground.bottom - (int)(item.getHeight() * density);
					rBackground.right = rBackground.left + (int)(style.getWidth() * density);

					// The text starts half its width left of the box's left edge and sits one
					// arrow height above the box; a 300 px layout with left 50 gives x -100, which
					// drawLayout then clamps.
					xLayout = rBackground.left - (layout.getWidth()) / 2;					
					yLayout = rBackground.top - style.getArrowHeight() - layout.getHeight();
					break;
				case BOTTOM_OF:
					rBackground.left = rAnchor.left + ( rAnchor.right - rAnchor.left ) / 2 - (int)(style.getWidth() * density / 2); 
					rBackground.top = rAnchors.bottom + (int)(style.getGap() * density);
					rBackground.right = rBackground.left + (int)(style.getWidth() * density);
					rBackground.bottom = rBackground.top + (int)(item.getHeight() * density);
	
					xLayout = rBackground.left - (layout.getWidth()) / 2;
					yLayout = rBackground.bottom + style.getArrowHeight();
					break;
	        }                
			// The step's offset value is passed as the drawable resource id of the box.
			drawBackground(canvas, rBackground, step.getOffset());
			drawLayout(canvas, layout, xLayout, yLayout, item.getOffsetRight(), item.getOffsetLeft());
		}
	}
		
    // Clears a transparent hole of the given shape over the anchor view
    private void drawShape(Canvas canvas, View anchor, TooltipShape shape) {
        Paint eraser = new Paint();
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));	
        RectF rect = new RectF(ViewUtils.getBounds(anchor, statusBarHeight));
        switch(shape) {
        	case CIRCLE:
        		// The radius is half the anchor's larger side, centered on its bounds.
        		int radius = computeRadius(anchor);
        		canvas.drawCircle(rect.centerX(), rect.centerY(), radius, eraser);
        		break;
        	case RECTANGLE:
        		canvas.drawRect(rect, eraser);
        		break;
        	case OVAL:
        		int rx = (int)(32 * density);
        		int ry = (int)(32 * density);
        		canvas.drawRoundRect(rect, rx, ry, eraser);        		
        		break;
        }
    }
    
    private int computeRadius(View anchor) {
    	int w = anchor.getWidth();
    	int h = anchor.getHeight();
    	// For a 121 by 80 view, 121 halves by integer division to 60.
    	int radius = (int) Math.floor(w > h ? w : h) / 2;
    	return radius;
    }
	
	public void setTooltipScene(TooltipScene tooltipScene){
		scene = tooltipScene;
	}

    /*==============================================================================================
     * draw background
     *=============================================================================================*/
    private void drawBackground(Canvas canvas, Rect r, int resourceId) {
    	NinePatchDrawable ninePatchDrawable = (NinePatchDrawable)getContext().getResources().getDrawable(resourceId);
    	ninePatchDrawable.setBounds(r);
    	ninePatchDrawable.draw(canvas);
    }

    /*==============================================================================================
     * draw content
     *=============================================================================================*/
    private void drawLayout(Canvas canvas, StaticLayout layout, int textX, int textY, int offsetRight, int offsetLeft) 
    {
    	if (offsetRight != 0) {
    		textX += density*offsetRight;
    	}
    	if (offsetLeft != 0) {
    		textX -= density*offsetLeft;
    	}
    	// Keeps a 22 dp margin on each side: at density 2 on a 1080 px screen, a 600 px layout at
    	// x 500 would end at 1100, past 1036, so x becomes 436; the left check takes precedence
    	// when the text is too wide for both margins.
    	int minX = (int)(density*22);
    	if (textX < minX) {
    		textX = minX;
    	} else if (layout.getWidth() + textX > getResources().getDisplayMetrics().widthPixels - 22*density){
    		textX = (int)(getResources().getDisplayMetrics().widthPixels - 22*density - layout.getWidth());
    	}
    			
        canvas.save();
        canvas.translate(textX, textY);
        layout.draw(canvas);
        canvas.restore();
    }
    
    private float density;
	private TooltipScene scene;
	private int statusBarHeight;
}
