/*
 * Supplies the headers and body text of a request.
 */
package com.zenvitor.language.android.help_classes;

import java.util.Map;

public interface RequestParams {
	public Map<String, String> getHeaders();
	public String getBody();
}
