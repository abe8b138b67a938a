package com.zenvitor.android.common.help_classes.animation.curl;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the page list under an orthographic projection. Its y axis runs from 1 at the top to -1 at
 * the bottom, and its x range scales with the aspect ratio.
 */
public class CurlRenderer implements GLSurfaceView.Renderer {
	
	public interface Callback {
		public void onPageSizeChanged(int pageWidth, int pageHeight);
		public void onSurfaceCreated();
		public void onFrameStart();
	}

	public interface FirstFrameListener {
        void onFirstFrameDrawn();
    }

	private boolean firstFrameDrawn;
	private FirstFrameListener listener;

	private Callback callback;
	private Vector<CurlPage> pages;

	private int viewWidth;
	private int viewHeight;

	private int clearColor;

	private RectF leftRect;
	private RectF rightRect;
	private RectF margins = new RectF();

	// 1 = one page, 2 = two pages.
	private int pageMode = 1;
	private RectF pageBounds = new RectF();

	/**
	 * Constructor for renderer class.
	 * 
	 * @param callback
	 *            Callback class which we will notify about page size etc.
	 *            changes.
	 */
	public CurlRenderer(Callback callback) {
		this.callback = callback;
		this.pages = new Vector<CurlPage>();
		this.leftRect = new RectF();
		this.rightRect = new RectF();
	}

	/**
	 * Add new page.
	 * 
	 * @param page
	 *            Added page.
	 */
	public synchronized void addPage(CurlPage page) {
		// First remove the page if already in the list.
		removePage(page);
		// Add to the page list.
		pages.add(page);
	}

	/**
	 * Returns the shared rectangles that updateLayout rewrites in place. Any side other than 1 or
	 * 2 gives null.
	 */
	public RectF getRect(int side) {
		// Side 1 maps to the left rectangle, side 2 to the right one.
		if (side == 1)
			return leftRect;
		else if (side == 2)
			return rightRect;
		return null;
	}

	/**
	 * This shares a lock with addPage and removePage, so the page list cannot change during a
	 * frame.
	 */
	public synchronized void onDrawFrame(GL10 gl) {
		callback.onFrameStart();

		gl.glClearColor(((float) Color.red(clearColor) / 255f),
						((float) Color.green(clearColor) / 255f),
						((float) Color.blue(clearColor) / 255f),
						((float) Color.alpha(clearColor) / 255f));
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		gl.glLoadIdentity();

		// Pages draw in list order with depth testing off, so later pages cover earlier ones.
		for (int i = 0; i < pages.size(); i++) {
			pages.get(i).draw(gl);
		}

		// Fires only once. While no listener is set the flag stays false, so a listener set later
		// fires on the next frame.
		if(listener!=null && !firstFrameDrawn){
			firstFrameDrawn = true;
			listener.onFirstFrameDrawn();
		}
	}

	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		viewWidth = width;
		viewHeight = height;

		// A 1080x1920 surface gives a ratio of 0.5625, so x spans -0.5625 to 0.5625.
		float ratio = (float) width / height;
		pageBounds.top = 1.0f;
		pageBounds.bottom = -1.0f;
		pageBounds.left = -ratio;
		pageBounds.right = ratio;

		// Update rectangles.
		updateLayout();

		// Setup GL view.

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, pageBounds.left, pageBounds.right, pageBounds.bottom, pageBounds.top);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		// Set really nice perspective calculations.
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
		gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);

		gl.glEnable(GL10.GL_LINE_SMOOTH);

		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_CULL_FACE);

		callback.onSurfaceCreated();
	}

	/**
	 * Removes the page from page queues.
	 * 
	 * @param page
	 *            Page to remove.
	 */
	public synchronized void removePage(CurlPage page) {
		// remove drops only the first occurrence, so the loop runs until none remain. This is how
		// addPage moves a page to the end of the draw order.
		while (pages.remove(page))
			;
	}

	/**
	 * Set background/clear color.
	 * 
	 * @param color
	 *            ARGB value for the color
	 */
	public void setClearColor(int color) {
		clearColor = color;
	}

	/**
	 * Set margins (or padding). Note: margins are proportional. Meaning a value
	 * of .1f will produce a 10% margin.
	 * 
	 * @param left
	 *            Left margin.
	 * @param top
	 *            Top margin.
	 * @param right
	 *            Right margin.
	 * @param bottom
	 *            Bottom margin.
	 */
	public synchronized void setMargins(float left, float top, float right,
			float bottom) {
		margins.left = left;
		margins.top = top;
		margins.right = right;
		margins.bottom = bottom;
		updateLayout();
	}

	/**
	 * Values other than 1 and 2 are ignored.
	 */
	public synchronized void setPageMode(int mode) {
		if (mode == 1) {
			pageMode = mode;
			updateLayout();
		} else if (mode == 2) {
			pageMode = mode;
			updateLayout();
		}
	}

	/**
	 * Maps point from screen to page coordinates (a.k.a unprojection).
	 * 
	 * @param point
	 *            Point to map.
	 */

	public void mapToPage(PointF point) {
		// With a width of 1080 and a ratio of 0.5625, x 540 maps to 0.
		point.x = pageBounds.left + pageBounds.width() * point.x / viewWidth;
		// height() is -2 here because bottom lies below top, so this computes 1 - 2 * y /
		// viewHeight. y 0 maps to 1, and y viewHeight maps to -1.
		point.y = pageBounds.top - -pageBounds.height() * point.y / viewHeight;
	}

	/**
	 * Set the size of the Page
	 */
	private void updateLayout() {

		// Skipped until onSurfaceChanged has set pageBounds. Margins set earlier are applied on
		// that call.
		if ((pageBounds.width() == 0) || (pageBounds.height() == 0)) {
			return;
		}

		if (pageMode == 1) {
			rightRect.set(pageBounds);
			rightRect.left += pageBounds.width() * margins.left;
			rightRect.right -= pageBounds.width() * margins.right;
			// height() is negative, so adding moves the top edge down and subtracting moves the
			// bottom edge up.
			rightRect.top += pageBounds.height() * margins.top;
			rightRect.bottom -= pageBounds.height() * margins.bottom;
			// Left rectangle is the right one shifted by its own width.
			leftRect.set(rightRect);
			// The left rectangle sits directly left of the right one and shares its size.
			leftRect.offset(-rightRect.width(), 0);
			// Converts page units to pixels. On a 1080-wide view with a bounds width of 1.125 and
			// margins of 0.1 on each side, the rectangle is 0.9 wide and is reported as 864.
			callback.onPageSizeChanged((int) (rightRect.width() * viewWidth / pageBounds.width()),
					(int) (rightRect.height() * viewHeight / pageBounds.height()));
		} else if(pageMode == 2){
			rightRect.set(pageBounds);
			rightRect.left += pageBounds.width() * margins.left;
			rightRect.right -= pageBounds.width() * margins.right;
			rightRect.top += pageBounds.height() * margins.top;
			rightRect.bottom -= pageBounds.height() * margins.bottom;
			// Split the area into left and right halves.
			leftRect.set(rightRect);
			// The midpoint becomes the shared edge of both halves.
			leftRect.right = (leftRect.right + leftRect.left) / 2;
			rightRect.left = leftRect.right;
			callback.onPageSizeChanged((int) (rightRect.width() * viewWidth / pageBounds.width()),
					(int) (rightRect.height() * viewHeight / pageBounds.height()));
		}
	}

	public void setFirstFrameListener(FirstFrameListener listener) {
		this.listener = listener;
	}

}
