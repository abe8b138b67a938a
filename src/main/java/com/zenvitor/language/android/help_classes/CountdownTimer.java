/*
 * Reports whether a duration in milliseconds has not yet passed since start(). A startTime of 0
 * means idle, and the first isRunning() after expiry resets it, so the timer needs start() again.
 */
package com.zenvitor.language.android.help_classes;

public class CountdownTimer {

	private long startTime;
	private final long stopTime;
	

	public CountdownTimer(long stopTime) 
	{
		startTime = 0;
		this.stopTime = stopTime;
	}

	public void start()
	{
		startTime = System.currentTimeMillis();
	}

	
	public boolean isRunning()
	{
		if (startTime == 0)
			return false;

        long currentTime = System.currentTimeMillis();
		if (startTime + stopTime > currentTime)
		{
			return true;
		}
		
		startTime = 0;
		return false;
	}
	
	
}
