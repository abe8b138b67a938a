/*
 * Turns raw sensor angles into one of four coarse orientations and logs an analytics event when
 * the orientation switches. onOrientationChanged resolves each valid angle to an orientation and
 * stores it only while a current activity exists. It then remembers the angle, and that stored
 * angle decides whether later switches are logged. getOrientation reports the latest stored value,
 * which stays NONE until the first accepted angle arrives.
 */
package com.zenvitor.language.android.help_classes;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;

import com.zenvitor.language.android.analytics2.Analytics;

import java.util.HashMap;
import java.util.Map;

public class OrientationListener extends OrientationEventListener {

	/**
	 * -1 means no angle has been accepted yet, and it keeps the first orientation that gets stored
	 * from producing an analytics event.
	 */
	private int lastAngle = -1;
	private Orientation orientation = Orientation.NONE;

	public OrientationListener(Context context, int rate) {
		super(context, rate);
	}
	
	public Orientation getOrientation() {
		return orientation;
	}

	@Override
	public void onOrientationChanged(int angle) {
		// Negative angles, such as the platform's ORIENTATION_UNKNOWN of -1, are ignored and leave
		// both the orientation and lastAngle unchanged.
		if(angle < 0)
			return;
		
		Orientation newOrientation = resolveOrientation(angle, orientation);
		if (newOrientation != orientation) {
			if (newOrientation != Orientation.NONE) {
				Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
				// Without a current activity the switch is dropped and lastAngle is not updated,
				// so the same switch is tried again on the next angle.
				if(activity == null)
					return;
				
				// A switch is logged only after an earlier angle has been stored, so the first
				// real orientation is set silently.
				if (lastAngle != -1) {
					Map<String, String> eventParams = new HashMap<String, String>();
					eventParams.put("From", orientationName(orientation));
					eventParams.put("To", orientationName(newOrientation));
					eventParams.put("Source", activity.getClass().getSimpleName());
					Analytics.logEventWithParams("Action Orientation", eventParams);
				}
				
				orientation = newOrientation;
			}
		}
		// The angle is recorded even when the orientation did not change.
		lastAngle = angle;
	}
	
	static public String orientationName(Orientation value) {
		switch(value) {
			case PORTRAIT:
				return "Portrait";
			case PORTRAIT_UPSIDE:
				return "Portrait Upside";
			case LANDSCAPE_LEFT:
				return "Landscape Left";
			case LANDSCAPE_RIGHT:
				return "Landscape Right";
		}
		// NONE has no name and maps to an empty string.
		return "";
	}

	/**
	 * Because the four ranges do not overlap, the result depends only on the angle and not on the
	 * current orientation. For example, 100 gives LANDSCAPE_LEFT from any state and 300 gives
	 * LANDSCAPE_RIGHT. Within 0 to 359 no angle falls outside all the ranges.
	 */
	private Orientation resolveOrientation(int angle, Orientation orientation) {
		switch (orientation) {
		case PORTRAIT_UPSIDE:
			if (isPortraitUpside(angle))
				return Orientation.PORTRAIT_UPSIDE;
			if (isPortrait(angle))
				return Orientation.PORTRAIT;
			if (isLandscapeLeft(angle))
				return Orientation.LANDSCAPE_LEFT;
			if (isLandscapeRight(angle))
				return Orientation.LANDSCAPE_RIGHT;
			break;
		case LANDSCAPE_LEFT:
			if (isLandscapeLeft(angle))
				return Orientation.LANDSCAPE_LEFT;
			if (isPortrait(angle))
				return Orientation.PORTRAIT;
			if (isPortraitUpside(angle))
				return Orientation.PORTRAIT_UPSIDE;
			if (isLandscapeRight(angle))
				return Orientation.LANDSCAPE_RIGHT;
			break;
		case LANDSCAPE_RIGHT:
			if (isLandscapeRight(angle))
				return Orientation.LANDSCAPE_RIGHT;
			if (isPortrait(angle))
				return Orientation.PORTRAIT;
			if (isPortraitUpside(angle))
				return Orientation.PORTRAIT_UPSIDE;
			if (isLandscapeLeft(angle))
				return Orientation.LANDSCAPE_LEFT;
			break;
		default:
			if (isPortrait(angle))
				return Orientation.PORTRAIT;
			if (isPortraitUpside(angle))
				return Orientation.PORTRAIT_UPSIDE;
			if (isLandscapeLeft(angle))
				return Orientation.LANDSCAPE_LEFT;
			if (isLandscapeRight(angle))
				return Orientation.LANDSCAPE_RIGHT;
			break;
		}
		return Orientation.NONE;
	}

	/**
	 * Each range includes its upper bound, so 45 counts as portrait and 46 as landscape left.
	 * Portrait wraps through 0 and covers 316 to 359 and 0 to 45.
	 */
	private boolean isPortrait(int angle) {
		return angle > 315 || angle <= 45;
	}

	private boolean isLandscapeLeft(int angle) {
		return angle > 45 && angle <= 135;
	}

	private boolean isPortraitUpside(int angle) {
		return angle > 135 && angle <= 225;
	}

	private boolean isLandscapeRight(int angle) {
		return angle > 225 && angle <= 315;
	}

	public enum Orientation {
		NONE, PORTRAIT, PORTRAIT_UPSIDE, LANDSCAPE_LEFT, LANDSCAPE_RIGHT
	}
}
