package com.zenvitor.language.android.help_classes;

import java.util.concurrent.TimeUnit;

/**
 * Simple Help class which allow identify that something 3 sec passed from some time point.
 * Can be used in cases when Programmer does not want to allow do something more then once per 3 secs.
 * Like multiple button click.
 * Just use start and CheckExpired methods for check if X sec passed from some moment.
 * 1. Write something like so:
 * 		if(!timer.checkExpired(true)) {
 * 			timer.start();
 * 			do_something();
 * 		}
 * 	  This guarantee that do_something will executed only once per 3 secs.
 */
public class CooldownTimer {

	private final static int _delayTimeMs = 3 * 1000;
	private boolean _isActive = false;
	private long _startTime = 0;

	/**
	 * Returns true while the cooldown is running. It expires only on a call with allowReset true
	 * made at least 3000 ms after start; with false it stays active indefinitely.
	 */
	public boolean checkExpired(boolean allowReset){
		if(allowReset && _isActive)
		{
			if(now() - _startTime >= _delayTimeMs)
			{
				_startTime = 0;
				_isActive = false;
			}
		}
		return _isActive;
	}

	public void start(){
		_isActive = true;
		_startTime = now();
	}

	/**
	 * Negative once the delay has passed; meaningful only after start.
	 */
	public long getRemaining() {
		return _startTime + _delayTimeMs - now();
	}

	// The names the message action timer is used by.
	public boolean shouldShow(boolean allowReset) {
		return checkExpired(allowReset);
	}

	public long getDelay() {
		return getRemaining();
	}

	public void markShown() {
		start();
	}

	/**
	 * nanoTime is monotonic, so clock changes do not shorten or extend the cooldown.
	 */
	private long now(){
		return TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
	}
}
