/*
 * Immutable width and height in ints, read from and written as "w;h" text, with scaled copies and
 * an origin-based Rect.
 */
package com.zenvitor.language.android.help_classes;

import android.graphics.Rect;

import java.util.Locale;

public class Size
{
	public static final Size ZERO = new Size(0, 0);

	public static final Size DEFAULT = new Size(50, 50);
	
	private final int width;

	private final int height;

	public Size(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public static Size parse(String s) {
		if (s == null || s.isEmpty())
            return ZERO;

		Size size;
		try {
			// Example: "12.7;3.9" splits into 12.7 and 3.9, truncated to 12x3; text with no ";" or
			// a non-number part lands in the catch and gives ZERO.
			String[] sizes = s.split(";");
			float w = Float.valueOf(sizes[0]);
			float h = Float.valueOf(sizes[1]);
			size = new Size((int) w, (int) h);
		} catch (Exception e) {
			size = ZERO;
		}

        return size;
    }

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public Size scale(float density)
	{
		// Truncates: a side of 3 at density 1.5 gives 4.5, stored as 4.
		return new Size((int) (getWidth() * density), (int) (getHeight() * density));
	}

	@Override
	public String toString()
	{
		return String.format(Locale.US, "%d%s%d", getWidth(), ";", getHeight());
	}

	public boolean isEmpty() {
		return getWidth() == 0 && getHeight() == 0;
	}

    public Rect toRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }
}
