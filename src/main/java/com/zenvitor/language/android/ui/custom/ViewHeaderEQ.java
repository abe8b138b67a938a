/*
 * Draws a header shape made of two parts. The first is a rectangle across the full width that
 * stops bottomInset (25 dp) above the bottom. The second is a shallow circular arc whose lowest
 * point reaches the bottom edge. The outline is rebuilt in onMeasure. onDraw fills it with a solid
 * colour and then, if an image was set, tiles that image over it. Both paints are created lazily
 * and cached, and each setter drops its cached paint so the next draw rebuilds it from the new
 * resource.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ViewHeaderEQ extends View {
    public ViewHeaderEQ(Context context) {
        super(context);
    }

    public ViewHeaderEQ(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewHeaderEQ(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViewHeaderEQ(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private Integer imageId;
    private int bottomInset = AppInfo.DeviceInfo.instance.dpToPx(25);
    private Path outlinePath = new Path();
    private Paint bitmapPaint;
    private int backColorRes = R.color.lrp_purple7;
    private Paint backPaint;

    /**
     * Returns null while no image is set, and onDraw then skips the image layer.
     */
    public Paint getPaintBitmap() {
        if (bitmapPaint == null && imageId != null) {
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            BitmapShader shader = new BitmapShader(
                    ImageLoaderHelper.loadResourceBitmap(imageId),
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT
            );
            bitmapPaint.setShader(shader);
        }
        return bitmapPaint;
    }

    public Paint getPaintBack() {
        if (backPaint == null) {
            backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backPaint.setAntiAlias(true);
            backPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            backPaint.setColor(ProgramAccess.getColorById(backColorRes));
        }
        return backPaint;
    }

    public void setColorBack(int colorId) {
        backColorRes = colorId;
        backPaint = null;
    }

    public void setImgBack(Integer imageId) {
        this.imageId = imageId;
        bitmapPaint = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        outlinePath.reset();

        // The rectangle ends bottomInset above the bottom, leaving that band for the curved part.
        RectF rect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight() - bottomInset);
        outlinePath.addRect(rect, Path.Direction.CW);

        // Diameter of the circle whose arc spans the full width with a sag of bottomInset
        int eqDiameter = (int) ((bottomInset / 2.f + Math.pow(getMeasuredWidth(), 2) / (8.f * bottomInset)) * 2);
        // The circle's bounds are centred horizontally and end at the view's bottom edge. At x = 0
        // and x = width the circle therefore lies bottomInset above the bottom, exactly where the
        // rectangle ends.
        RectF rectEq = new RectF(
                (getMeasuredWidth() - eqDiameter) / 2,
                getMeasuredHeight() - eqDiameter,
                (getMeasuredWidth() + eqDiameter) / 2,
                getMeasuredHeight()
        );
        // Angles run clockwise from the positive x axis. Starting at 45 and sweeping 135 degrees
        // traces from the lower right, through the lowest point, to the leftmost point of the
        // circle.
        outlinePath.addArc(
                rectEq,
                45,
                180 - 45
        );

        outlinePath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(outlinePath, getPaintBack());

        Paint paintBitmap = getPaintBitmap();
        if (paintBitmap != null) {
            canvas.drawPath(outlinePath, paintBitmap);
        }
    }
}
