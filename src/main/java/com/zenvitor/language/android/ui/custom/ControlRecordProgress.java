/*
 * Draws a disc that fills from the bottom up in proportion to progress over total. Each draw
 * paints the full oval into an offscreen bitmap, erases the band above the fill height with a
 * CLEAR paint, and copies the result onto the view's canvas; the fill height is eased by ratio so
 * low levels show more.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ControlRecordProgress extends View {
    private int colorRes = R.color.voice_progress_color;
    private Paint circlePaint;
    private Paint clearPaint;

    private int total, progress;

    public ControlRecordProgress(Context context) {
        super(context);
    }

    public ControlRecordProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlRecordProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Created lazily because the color comes from colorRes, which setColor may change; setColor
     * drops the cached paint so the next draw rebuilds it.
     */
    private Paint getPaintCircle(){
        if (circlePaint == null) {
            circlePaint = new Paint();
            circlePaint.setColor(ProgramAccess.getColor(colorRes));
        }
        return circlePaint;
    }

    private Paint getPaintClear(){
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return clearPaint;
    }

    public void setColor(int res){
        colorRes = res;
        // No invalidate here, so the new color appears on the next redraw.
        circlePaint = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getProgressHeight(){
        float height = 0.f;
        // Example: a 100 px view at 20 of 100 gives ratio 0.2 × 2.6 = 0.52, so 52 px are filled
        // and the top 48 px erased.
        if (total > 0 && progress > 0 && getHeight() > 0)
            height = getHeight() * ratio(progress, total);

        return (int) height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInEditMode()) {
            // An offscreen bitmap is used because CLEAR on the view's own canvas would also erase
            // what lies behind the view; it is recycled once copied.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            bitmapCanvas.drawOval(new RectF(2, 2, bitmap.getWidth() - 4, bitmap.getHeight() - 4), getPaintCircle());
            bitmapCanvas.drawRect(0, 0, bitmap.getWidth(), getHeight() - getProgressHeight(), getPaintClear());
            canvas.drawBitmap(bitmap, 0, 0, new Paint());
            bitmap.recycle();
        }
        super.onDraw(canvas);
    }

    public void setProgress(int progress, int total) {
        this.total = total;
        this.progress = progress;
        invalidate();
    }

    // r + 2r(1 - r): lifts low levels so the fill reacts visibly
    private float ratio(float x, float total) {
        // The curve reaches 1 at r = 0.5 and exceeds it above that, e.g. 0.75 gives 1.125; the
        // fill height then passes the view height, the clear rectangle gets a negative bottom and
        // the whole disc shows.
        float r = x / total;
        return r * ((1 - r) * 2 + 1);
    }
}
