/*
 * Measures a SurfaceView so the video fills as much of the offered space as it can without
 * changing its aspect ratio. setVideoSize must be called before layout. While either video
 * dimension is zero or less, onMeasure keeps the default size taken from the measure specs.
 */
package com.zenvitor.language.android.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Плеер, который позволяет масштабировать видео с сохранением размера
 * Необходимо заблаговременно при помощи вызова setVideoSize() установить размер видео файла, которое будет воспроизводится.
 */
public class AdvancedVideoSurfaceView extends SurfaceView {
	public AdvancedVideoSurfaceView(Context context) {
		super(context);
	}

	public AdvancedVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedVideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
	
	/** Размеры
	 * 
	 */
    private int videoWidth; 
    private int videoHeight;
    
    public void setVideoSize(int width, int height) {
    	videoWidth = width;
    	videoHeight = height;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {

        	// Cross-multiplying compares the two ratios without dividing. For a 1920x1080 video in
        	// a 1000x1000 space, 1920*1000 > 1080*1000, so height shrinks to 1080*1000/1920 = 562
        	// and width stays 1000.
        	if ( videoWidth * height  > videoHeight * width ) 
        	{
        	    height = videoHeight * width / videoWidth;
        	} 
        	else if ( videoWidth * height  < videoHeight * width ) 
        	{
        	    width = videoWidth * height / videoHeight;
        	}

        }
        setMeasuredDimension(width, height);
    }
}
