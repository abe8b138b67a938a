/*
 * Answers whether more than an interval, 3000 ms by default, has passed since the previous
 * isElapsed() call. Every call resets the reference time, even one that returns false.
 */
package com.zenvitor.language.android.help_classes;

import java.util.concurrent.TimeUnit;

public class ThrottleTimer {

	
	private long m_lastTime;
	private final long m_interval;
	
	public ThrottleTimer(long intervalMillis) 
	{
		m_lastTime = 0;
		m_interval = intervalMillis;
	}

	public ThrottleTimer()
	{
		this(3000);
	}
	
	public boolean isElapsed()
	{
		long currentTime = System.nanoTime();
		// The millisecond interval is converted to compare with System.nanoTime(), so 3000 ms
		// becomes 3,000,000,000 ns.
		boolean isElapsed = (currentTime > m_lastTime + TimeUnit.NANOSECONDS.convert(m_interval, TimeUnit.MILLISECONDS)); 
		m_lastTime = currentTime;
		return isElapsed;
	}
	
	
}
