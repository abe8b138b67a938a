/*
 * Draws a custom view whose stroke width and colour come from ViewArrow XML attributes. When those
 * are absent it uses the fish_line_centerline_width dimension and the lrp_gray1 colour. onDraw
 * builds fresh paints on every pass and sizes the head from the canvas width alone.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

// Vertical line that ends in a downward arrowhead
public class ViewArrow extends View {
	private int arrowWidth;
	private int arrowColor;

	public ViewArrow(Context context) {
		this(context, null);
	}

	public ViewArrow(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ViewArrow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	/**
	 * With no attrs there is no TypedArray to read, so the same fallback values are loaded
	 * directly. The styled array is recycled once both values have been read.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray attrArray = getContext()
					.getTheme()
					.obtainStyledAttributes(attrs,
							R.styleable.ViewArrow, 0, 0);
			arrowWidth = attrArray.getDimensionPixelSize(
					0,
					context.getResources().getDimensionPixelSize(
							R.dimen.fish_line_centerline_width));
			arrowColor = attrArray.getColor(
					1,
					ProgramAccess.getColorById(R.color.lrp_gray1));
			attrArray.recycle();

		} else {
			arrowWidth = context.getResources().getDimensionPixelSize(
					R.dimen.fish_line_centerline_width);
			arrowColor = ProgramAccess.getColorById(R.color.lrp_gray1);
		}
	}
	
	/**
	 * invalidate schedules a redraw so the new colour appears without waiting for another layout
	 * change.
	 */
	public void setArrowColor(int color){
		arrowColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int startx = canvas.getWidth() / 2;
		Paint line = new Paint();
		line.setColor(arrowColor);
		line.setStrokeWidth(arrowWidth);
		// The shaft runs the full height at the horizontal centre, so the head drawn next covers
		// its lower end.
		canvas.drawLine(startx, 0, startx, canvas.getHeight(), line);

		// arrow
		Paint arrowPaint = new Paint();
		arrowPaint.setColor(arrowColor);
		arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// The head is 60% of the width tall. On a 20 by 100 px canvas toph is 12, so the base runs
		// from (0, 88) to (20, 88) and the tip sits at (10, 100).
		int toph = (int) (canvas.getWidth() * 0.6F);
		Path path = new Path();
		path.moveTo(0, canvas.getHeight() - toph);
		path.lineTo(canvas.getWidth(), canvas.getHeight() - toph);
		path.lineTo(canvas.getWidth() / 2, canvas.getHeight());
		path.lineTo(0, canvas.getHeight() - toph);
		path.close();

		canvas.drawPath(path, arrowPaint);

	}

}
