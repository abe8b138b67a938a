/*
 * A clickable span that draws its link in a fixed color and passes clicks, together with the span
 * itself, to an optional listener. The public tag holds caller data.
 */
package com.zenvitor.language.android.spans;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColoredClickableSpan extends ClickableSpan {
	private ClickListener listener;
	private int linkColor;
	public Object tag;
	
	public ColoredClickableSpan(int linkColor){
		this.linkColor = linkColor;
	}
	
	public interface ClickListener{
		void click(ColoredClickableSpan span, View widget);
	}
	
	public void setClickListener(ClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onClick(View widget) {
		if (listener != null){
			listener.click(this, widget);
		}
	}
	
	@Override
    public void updateDrawState(TextPaint ds) {
		// Must be set before super, which colors the text from ds.linkColor.
		ds.linkColor = linkColor;
        super.updateDrawState(ds);
    }
	
}
