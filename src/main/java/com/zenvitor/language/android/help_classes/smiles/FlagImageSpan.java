/*
 * Inline text span that shows an image from a URL inside a box sized by a placeholder. While the
 * image is not cached, getDrawable returns the placeholder decoded from a resource and asks the
 * image loader for the URL. When loading completes, the listener caches the result and calls
 * refresh on the target so the text is drawn again. Both bitmaps are held only weakly, so after
 * garbage collection the next request decodes or loads them again. draw scales the image to fit
 * the placeholder bounds, centres it, and can lay an icon over it.
 */
package com.zenvitor.language.android.help_classes.smiles;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.FallbackImageLoader;
import com.zenvitor.language.android.chatitem.Refreshable;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.lang.ref.WeakReference;

public class FlagImageSpan extends DynamicDrawableSpan {
    private static final Rect BOUNDS;

    static {
        // Runs when the class loads, so the program controller's resources must be available
        // before the first span is made; these dimensions size every drawable that has no bounds.
        final Resources res = ProgramAccess.getProgramController().getResources();
        BOUNDS = new Rect(
                0,
                0,
                res.getDimensionPixelSize(R.dimen.chat_cell_flag_width),
                res.getDimensionPixelSize(R.dimen.chat_cell_flag_height));
    }

    private final String imageUrl;
    /**
     * Held weakly so the span does not keep its view alive; a collected target simply gets no
     * refresh.
     */
    private final WeakReference<Refreshable> target;
    private final int placeholderResId;
    /**
     * Starts empty, so the first getFlagDrawable call starts a load.
     */
    private WeakReference<BitmapDrawable> cachedDrawable = new WeakReference<BitmapDrawable>(null);
    private WeakReference<BitmapDrawable> cachedPlaceholder = new WeakReference<BitmapDrawable>(null);
    /**
     * Null means no overlay icon is drawn.
     */
    private Integer iconResId;

    public FlagImageSpan(String imageUrl, int placeholderResId, Refreshable target) {
        this.imageUrl = imageUrl;
        this.placeholderResId = placeholderResId;
        this.target = new WeakReference<Refreshable>(target);
    }

    private SimpleImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String s, View v, Bitmap result) {
            // A null bitmap yields a null drawable, so the cache stays empty and the next request
            // loads again.
            cachedDrawable = new WeakReference<BitmapDrawable>(createDrawable(result));
            Refreshable target = FlagImageSpan.this.target.get();
            if (target != null)
                target.refresh();
        }
    };

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public FlagImageSpan setIconResId(int resId){
        this.iconResId = resId;
        return this;
    }

    private Bitmap loadIcon(){
        if (iconResId != null)
            return ImageLoaderHelper.loadResourceBitmap(iconResId);
        return null;
    }

    @Override
    public Drawable getDrawable() {
        return getFlagDrawable();
    }

    public BitmapDrawable getFlagDrawable() {
        BitmapDrawable drawable = cachedDrawable.get();
        // Each call made while nothing is cached starts another load request. Meanwhile the caller
        // gets the placeholder, or null if an exception came before the placeholder was set.
        if (drawable == null) {
            try {
                drawable = loadPlaceholder();
                ImageLoaderHelper.loadImage(imageUrl, FallbackImageLoader.DEFAULT_OPTIONS, imageLoadListener);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return drawable;
    }

    private BitmapDrawable loadPlaceholder() {
        BitmapDrawable placeholder = cachedPlaceholder.get();
        if (placeholder == null) {
            BitmapDrawable drawable = createDrawable(
                    BitmapFactory.decodeResource(
                            ProgramAccess.getResources(),
                            placeholderResId));
            cachedPlaceholder = new WeakReference<BitmapDrawable>(drawable);
            placeholder = drawable;
        }
        return placeholder;
    }

    private BitmapDrawable createDrawable(Bitmap bmp) {
        if (bmp == null)
            return null;
        BitmapDrawable drawable = new BitmapDrawable(ProgramAccess.getResources(), bmp);
        // A new BitmapDrawable has empty bounds, so it gets BOUNDS here, and the placeholder and
        // the loaded image share the flag size.
        if (drawable.getBounds().isEmpty())
            drawable.setBounds(BOUNDS);
        return drawable;
    }

    /**
     * The width is the placeholder's right edge, or BOUNDS when there is no placeholder, and the
     * ascent puts its full height above the baseline. Example: bounds 0,0,40,30 give width 40,
     * ascent and top -30, and descent and bottom 0.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = loadPlaceholder();
        Rect rect = (d == null) ? BOUNDS : d.getBounds();
        if (fm != null) {
            fm.ascent = -rect.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        final Drawable b = loadPlaceholder();
        final Rect placeholderBounds = b.getBounds();
        BitmapDrawable d = getFlagDrawable();

        // save and restore keep the translate from shifting anything drawn after this span.
        canvas.save();
        Bitmap bmp = d.getBitmap();
        // compute scale to change the size of the bitmap to fit into the placeholder bounds

        float pfScale = (float) placeholderBounds.width() / (float) bmp.getWidth() < (float) placeholderBounds.height() / (float) bmp.getHeight() ? (float) placeholderBounds.width() / (float) bmp.getWidth() : (float) placeholderBounds.height() / (float) bmp.getHeight();

        // compute scaled width and height
        int iScaledWidth = (int) (bmp.getWidth() * pfScale);
        int iScaledHeight = (int) (bmp.getHeight() * pfScale);

        // Example: a 40x30 placeholder and an 80x40 bitmap give a width ratio of 0.5 and a height
        // ratio of 0.75. The smaller ratio, 0.5, scales the bitmap to 40x20, leaving margins of 0
        // and 5 so the image is centred.
        int iHorizontalMargin = (placeholderBounds.width() - iScaledWidth) / 2;
        int iVerticalMargin = (placeholderBounds.height() - iScaledHeight) / 2;

        // Shifts down from the line top by half the leftover height. Example: top 0 and bottom 50
        // with placeholder bottom 30 moves by 10.
        canvas.translate(x, top + (bottom - top - placeholderBounds.bottom)/2);

        canvas.drawBitmap(
                bmp,
                new Rect(0, 0, bmp.getWidth(), bmp.getHeight()),
                new Rect(placeholderBounds.left + iHorizontalMargin,
                        placeholderBounds.top + iVerticalMargin,
                        placeholderBounds.left + iHorizontalMargin + iScaledWidth,
                        placeholderBounds.top + iVerticalMargin + iScaledHeight
                ), null);

        // The icon is stretched into the same rectangle as the image and drawn after it, so it
        // sits on top.
        Bitmap iconBitmap = loadIcon();
        if (iconBitmap != null){
            canvas.drawBitmap(
                    iconBitmap,
                    new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight()),
                    new Rect(placeholderBounds.left + iHorizontalMargin,
                            placeholderBounds.top + iVerticalMargin,
                            placeholderBounds.left + iHorizontalMargin + iScaledWidth,
                            placeholderBounds.top + iVerticalMargin + iScaledHeight
                    ), null);
        }

        canvas.restore();
    }
}
