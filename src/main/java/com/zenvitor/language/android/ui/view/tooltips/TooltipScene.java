/*
 * Holds the ordered list of tooltip steps and the one style they share; getSteps hands out the
 * same list that addStep appends to.
 */
package com.zenvitor.language.android.ui.view.tooltips;

import java.util.ArrayList;

public class TooltipScene {
	public TooltipScene(){
		steps = new ArrayList<TooltipStep>();
	}
	
	public void addStep(TooltipStep step){
		steps.add(step);		
	}
	
	public ArrayList<TooltipStep> getSteps(){
		return steps;
	}
	
	public TooltipStyle getStyle(){
		return style;
	}

    public void setStyle(TooltipStyle value) {
        style = value;
    }

    private ArrayList<TooltipStep> steps;    
	private TooltipStyle style;
}
