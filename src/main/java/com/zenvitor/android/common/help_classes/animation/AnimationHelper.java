/*
 * Builds view animations from XML resources, resizes views by animating their layout height, and
 * replays a timed drag through synthetic touch events. Most factory methods load an animation or
 * animator with the context from AppUtils and attach a listener that hands only the end event to
 * an optional AnimationCallback. They then either return the result for the caller to start or
 * attach it to a view. runTimedAnimation stores a start time in a static field that every
 * animateStep frame reads, so overlapping runs share one clock.
 */
package com.zenvitor.android.common.help_classes.animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.android.common.help_classes.AppUtils;

import java.util.Calendar;

public class AnimationHelper {
	public interface AnimationCallback{
		void onFinished();
	}
	
	/**
	 * Set by runTimedAnimation and read on each animateStep frame to compute elapsed time;
	 * starting a second run before the first ends resets the clock for both.
	 */
	private static Calendar startTime;
	
	/**
	 * Start and repeat events are ignored and a null callback is accepted, so callers pass null
	 * when they need no completion notice.
	 */
	public static Animation.AnimationListener createAnimationEndListener(final AnimationCallback callback){
		return new Animation.AnimationListener() {
		    public void onAnimationStart(Animation animation) {}
		 
		    @Override
		    public void onAnimationRepeat(Animation animation) {}
		    
		    @Override 
		    public void onAnimationEnd(Animation animation) {
				if (callback != null)
					callback.onFinished();
		    }
		};
	}
	
	/**
	 * The Animator counterpart of createAnimationEndListener; cancel is ignored, and only
	 * onAnimationEnd reaches the callback.
	 */
	public static Animator.AnimatorListener createAnimatorEndListener(final AnimationCallback callback){
		return new Animator.AnimatorListener() {
		    public void onAnimationStart(Animator animation) {}
		 
		    @Override
		    public void onAnimationRepeat(Animator animation) {}
		    
		    @Override 
		    public void onAnimationEnd(Animator animation) {
				if (callback != null)
					callback.onFinished();
		    }
			@Override
			public void onAnimationCancel(Animator animation) {}
		};
	}
	
	/**
	 * Returns null when the copy throws, after logging the error, so callers must check the
	 * result.
	 */
	public static Bitmap captureView(View v){
    	Bitmap cacheBitmap = null;
    	v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        try{
            // The copy keeps the pixels after the drawing cache is disabled and released two lines
            // below.
            cacheBitmap= Bitmap.createBitmap(v.getDrawingCache());
        }catch (Exception e){
        	AppLog.logError(e);
        }
        v.setDrawingCacheEnabled(false); // clear drawing cache
        return cacheBitmap;
	}
	
	public static Animation createFromBottomAnimation(final AnimationCallback callback){
        Animation animation = AnimationUtils.loadAnimation(AppUtils.getAppContext(), R.anim.viewfrombottom);
        animation.setAnimationListener(createAnimationEndListener(callback));
		// Identity interpolator: output equals input, so progress is linear in time and replaces
		// whatever interpolator the XML declared.
		animation.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				return input;
			}
		});
        return animation;
	}
	
	public static Animation createToBottomAnimation(final AnimationCallback callback){
		  Animation animation = AnimationUtils.loadAnimation(AppUtils.getAppContext(), R.anim.viewtobottom);
		  animation.setAnimationListener(createAnimationEndListener(callback));
		  animation.setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float input) {
					return input;
				}
			});
		  return animation;
     }
	
	/**
	 * The returned set is not started; the caller starts it, and the callback fires when the whole
	 * set ends.
	 */
	public static AnimatorSet fadeOutProgressAnimator(View wrapper, AnimationCallback callback){
		AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(AppUtils.getAppContext(), R.animator.fadeoutprogress);
		animatorSet.setTarget(wrapper);
		animatorSet.addListener(createAnimatorEndListener(callback));
		return animatorSet;
	}
	
	public static AnimatorSet fadeInProgressAnimator(View wrapper, AnimationCallback callback){
		AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(AppUtils.getAppContext(), R.animator.fadeinprogress);
		animatorSet.setTarget(wrapper);
		animatorSet.addListener(createAnimatorEndListener(callback));
		return animatorSet;
	}
	
	public static AnimatorSet fadeOutAnimator(View wrapper, AnimationCallback callback){
		AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(AppUtils.getAppContext(), R.animator.fadeout);
		animatorSet.setTarget(wrapper);
		animatorSet.addListener(createAnimatorEndListener(callback));
		return animatorSet;
	}
	
	public static AnimatorSet fadeInAnimator(View wrapper, AnimationCallback callback){
		AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(AppUtils.getAppContext(), R.animator.fadein);
		animatorSet.setTarget(wrapper);
		animatorSet.addListener(createAnimatorEndListener(callback));
		return animatorSet;
	}
	
	public static AnimatorSet scrollOverAnimator(View wrapper, AnimationCallback callback){
		AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(AppUtils.getAppContext(), R.animator.scrollover);
		animatorSet.setTarget(wrapper);
		animatorSet.addListener(createAnimatorEndListener(callback));
		return animatorSet;
	}
	
	/**
	 * Only attaches the animation to the view; slideViewsLeft and slideViewsRight call start() on
	 * the result.
	 */
	public static Animation slideFromLeft(View view, AnimationCallback callback){
        Animation animation = AnimationUtils.loadAnimation(AppUtils.getAppContext(), R.anim.slidefromleft);
        animation.setAnimationListener(createAnimationEndListener(callback));
		view.setAnimation(animation);
		return animation;
	}
	
	public static Animation slideToLeft(View view, AnimationCallback callback){
        Animation animation = AnimationUtils.loadAnimation(AppUtils.getAppContext(), R.anim.slidetoleft);
        animation.setAnimationListener(createAnimationEndListener(callback));
		view.setAnimation(animation);
		return animation;
	}
	
	public static Animation slideToRight(View view, AnimationCallback callback){
        Animation animation = AnimationUtils.loadAnimation(AppUtils.getAppContext(), R.anim.slidetoright);
        animation.setAnimationListener(createAnimationEndListener(callback));
		view.setAnimation(animation);
		return animation;
	}
	
	public static Animation slideFromRight(View view, AnimationCallback callback){
        Animation animation = AnimationUtils.loadAnimation(AppUtils.getAppContext(), R.anim.slidefromright);
        animation.setAnimationListener(createAnimationEndListener(callback));
		view.setAnimation(animation);
		return animation;
	}

	/**
	 * Slides leftView out to the left and rightView in from the right with one shared duration.
	 * Only the incoming animation carries the callback, so it fires when rightView arrives. The
	 * array holds incoming first and outgoing second.
	 */
	public static Animation[] slideViewsLeft(View leftView, View rightView, AnimationCallback callback, int duration){
		Animation outgoing = slideToLeft(leftView, null);
		outgoing.setDuration(duration);
		
		Animation incoming = slideFromRight(rightView, callback);
		incoming.setDuration(duration);
		
		incoming.start();
		outgoing.start();
		return new Animation[]{incoming, outgoing};
	}
	/**
	 * Mirror of slideViewsLeft: leftView leaves to the right and rightView enters from the left.
	 */
	public static Animation[] slideViewsRight(View leftView, View rightView, AnimationCallback callback, int duration){
		Animation outgoing = slideToRight(leftView, null);
		outgoing.setDuration(duration);
		
		Animation incoming = slideFromLeft(rightView, callback);
		incoming.setDuration(duration);
		
		incoming.start();
		outgoing.start();
		return new Animation[]{incoming, outgoing};
	}
	
	/**
	 * Starts at height 0 and grows in proportion to interpolatedTime, e.g. targetHeight 200 at 0.5
	 * gives 100. On the last frame the height becomes finalHeight instead, which expandView passes
	 * as WRAP_CONTENT. The lock covers only this setup, not the later frames.
	 */
	public static synchronized void expandHeight(final View view, int duration, final int targetHeight, final int finalHeight) {
	    view.setVisibility(View.VISIBLE);
	    view.getLayoutParams().height = 0;
	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            // Only the final frame switches to finalHeight, so the last computed pixel height
	            // is not left fixed on the view.
	            if (interpolatedTime == 1){
	            	view.getLayoutParams().height = finalHeight;
		            view.requestLayout();
	            }
	            else{
	            	view.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
	            	view.requestLayout();
	            }

	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    a.setDuration(duration);
	    view.startAnimation(a);
	}
	
	 /**
	  * Measures the view at the parent's exact width with unbounded height to get its natural
	  * height. The parent must be a View and already laid out, or the width used is 0.
	  */
	 public static synchronized void expandView(View view, int duration)
	 {        
		view.setVisibility(View.VISIBLE);
	    view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
	            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    expandHeight(view, duration, view.getMeasuredHeight(), LayoutParams.WRAP_CONTENT);
	}

	 /**
	  * Shrinks from the height captured before the animation starts, e.g. 300 at 0.25 gives 300 -
	  * 75 = 225. On the last frame the view is hidden with GONE and its height reset to
	  * WRAP_CONTENT, so a later expandView measures it naturally.
	  */
	 public static synchronized void collapseView(final View view, int duration)
	 {
		final int measuredHeight =  view.getMeasuredHeight();
	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	        	if (interpolatedTime == 1) {
		        	  view.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		        	  view.setVisibility(View.GONE);
		        	  view.requestLayout();
	        	}
	        	else {
	        		  view.getLayoutParams().height = measuredHeight - (int) (measuredHeight * interpolatedTime);
	                  view.requestLayout();
	        	}
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    a.setDuration(duration);
	    view.startAnimation(a);
	}
	 
	/**
	 * Drives a drag across the view through onTouchEvent: DOWN first, then MOVE events whose x
	 * follows elapsed time, then UP once more than 80% of the duration has passed. Direction 1
	 * moves from the right edge toward the left; any other value moves left to right.
	 */
	public static void runTimedAnimation(final View view, final int duration, final int direction, AnimationCallback callback){
		startTime = Calendar.getInstance();
		animateStep(view, duration, 0, direction, callback, false);
	}
	
	// Feeds synthetic touch events to the view, one step per posted frame, until the elapsed time passes 80% of the duration
	private  static void animateStep(final View view, final int duration, final int step, final int direction, final AnimationCallback callback, final boolean finished){
		if (callback != null && finished){
			callback.onFinished();
			return;
		}
		// new Handler() binds to the calling thread's Looper, so runTimedAnimation must run on a
		// thread that has one.
		final Handler handler = new Handler();
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				int action = step==0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
				boolean fin = false;
				 final Calendar cal = Calendar.getInstance();
		         final float frameTime = (float)(cal.getTimeInMillis() - startTime.getTimeInMillis());
		         final float frameTimeD = frameTime/duration; 
		         int x;
				 try{
					// With width 1000, duration 600 and 150 ms elapsed, frameTimeD is 0.25, giving
					// x 750 for direction 1 and 250 otherwise.
					x = direction == 1 ? (int)(view.getWidth() - view.getWidth() * frameTimeD) : (int)(view.getWidth() * frameTimeD);
					 if (frameTimeD > 0.8f){
						 fin = true;
						 action = MotionEvent.ACTION_UP;
					 }
				 }
				 catch(Exception e){
					 // Any failure while computing the position ends the gesture with UP at x 0.
					 x = 0;
					 action = MotionEvent.ACTION_UP;
				 }
		         try{
		        	 // The step counter is passed as the event time, with downTime 0 and y 0.
		        	 view.onTouchEvent(
		        			 MotionEvent.obtain(0, step, action, x, 0, 0));
		         }
		         catch(Exception e){
		        	 if (callback != null)
		        		 callback.onFinished();
		         }
		         // A DOWN or MOVE step schedules the next one; UP ends the chain and runs the
		         // callback.
		         if (action != MotionEvent.ACTION_UP)
		        	 animateStep(view, duration, step + 1, direction, callback, fin);
		         else if (callback != null)
		        	 callback.onFinished();
			}
		};
		 // Aims for about 15 ms per frame: duration 600 gives count 40 and delay 15. A duration
		 // below 15 gives count 0, which becomes 1, so the single delay equals the whole duration.
		 int count = duration/15;
		 handler.postDelayed(runnable, duration/(count == 0 ? 1 : count));
	}
}
