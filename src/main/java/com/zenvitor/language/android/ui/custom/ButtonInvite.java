/*
 * Button with four appearance states. Each setter replaces both the text colour and the background
 * drawable, both looked up through ProgramAccess, so the most recent call decides the look and no
 * state is stored.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class ButtonInvite extends AppCompatButton {

	public ButtonInvite(Context context) {
		super(context);
	}
	
	public ButtonInvite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ButtonInvite(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Each state pairs a colour resource with its own background drawable; a new state must set
	 * both, otherwise the previous state's colour or background stays.
	 */
	public void setNotActiveState(){
		setTextColor(ProgramAccess.getColor(R.color.gray));
    	setBackgroundDrawable(ProgramAccess.getDrawable(R.drawable.btn_switch_invite_not_enable));
	}
	
	public void setNoneState(){
		setTextColor(ProgramAccess.getColor(R.color.progress_lesson_green));
    	setBackgroundDrawable(ProgramAccess.getDrawable(R.drawable.btn_switch_invite_disable));
	}
	
	public void setWasInLPState() {
		setTextColor(ProgramAccess.getColor(R.color.white));
        setBackgroundDrawable(ProgramAccess.getDrawable(R.drawable.btn_switch_invite_active));
	}
	
	public void setOpenState() {
		setTextColor(ProgramAccess.getColor(R.color.amethyst));
        setBackgroundDrawable(ProgramAccess.getDrawable(R.drawable.btn_switch_invite_activated));
	}

}
