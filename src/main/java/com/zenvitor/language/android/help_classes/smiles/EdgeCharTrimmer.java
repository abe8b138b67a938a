/*
 * Drops the first and last character; inputs shorter than two characters come back unchanged.
 */
package com.zenvitor.language.android.help_classes.smiles;

import com.zenvitor.android.common.help_classes.spans.TagStripper;

public class EdgeCharTrimmer implements TagStripper {

    @Override
	public String strip(String s) {
		try{
			return s.substring(1, s.length() - 1);
		}catch (Exception e){
			return s;
		}
	}
	
}
