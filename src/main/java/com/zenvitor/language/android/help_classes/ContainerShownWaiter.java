/*
 * Layout that lays a loading view over its content and calls onShown once the container has a real
 * size and is visible. initView inflates the loading layout and registers a global-layout
 * listener. The first layout pass with nonzero width and height unregisters the listener and posts
 * a visibility check one millisecond later. markShown skips the wait and hides the loading view
 * and calls onShown straight away.
 */
package com.zenvitor.language.android.help_classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zenvitor.language.android.R;

public abstract class ContainerShownWaiter extends RelativeLayout {

	private View loadingView;
	/**
	 * Field initializers run before any constructor body, so this listener already exists when
	 * initView registers it.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (ContainerShownWaiter.this.getWidth() > 0 && ContainerShownWaiter.this.getHeight() > 0) {
				ContainerShownWaiter.this.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

				postDelayed(new Runnable() {
					@Override
					public void run() {
						// The listener is already removed, so if the view is not shown at this
						// moment, this path never calls onShown and the loading view stays until
						// hideLoading or markShown.
						if (isShown()) {
							loadingView.setVisibility(View.GONE);
							onShown();
						}
					}
				}, 1);
			}
		}
	};

	protected abstract void onShown();

	public ContainerShownWaiter(Context context) {
		super(context);
		initView();
	}

	public ContainerShownWaiter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ContainerShownWaiter(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_txtloading, this, true);
		loadingView = findViewById(R.id.txtLoading);
		getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
	}

	public void setView(View view) {
		// Index 0 puts the content beneath the loading view, which was added first and is now
		// drawn over it.
		addView(view, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Stops waiting: the content counts as shown at once.
	 */
	public void markShown() {
		// If the automatic path has already run, this calls onShown a second time.
		getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		hideLoading();
		onShown();
	}
}
