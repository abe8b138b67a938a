/*
 * Singleton that classifies URLs by substring rules. The only rule maps links containing the store
 * host to OPEN_EXTERNAL.
 */
package com.zenvitor.android.common.help_classes;

import java.util.HashMap;
import java.util.Map;

public class LinkHandler {

	public static final LinkHandler instance = new LinkHandler();
	
	public static enum LinkType{
		NONE,
		OPEN_EXTERNAL
	
	}
	
	private Map<LinkType, String> openRules = new HashMap<LinkType, String>();
	
	private LinkHandler() {
		openRules.put(LinkType.OPEN_EXTERNAL, "play.google.com");
	}

	public LinkType detectType(String url){
		// Lowercasing makes the match case-insensitive, so rule values must be lowercase to match.
		// A null url throws here.
		url = url.toLowerCase();
		for (Map.Entry<LinkType, String> entry : openRules.entrySet()) {
			if (url.contains(entry.getValue()))
				return entry.getKey();
		}
		// NONE when no rule substring occurs anywhere in the url.
		return LinkType.NONE;
	}
}
