/*
 * Uses the mirror URL that the environment config picks for the production flag as the template
 * base. getVocabPath returns the field annotated with the "/v1/vocab" suffix.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.config.UrlPart;
import com.zenvitor.android.common.help_classes.config.UrlTemplate;

public class VocabApi extends UrlTemplate {

	@UrlPart(suffix = "/v1/vocab")
	private String vocabPath;

	public VocabApi(EndpointConfig environmentConfig, boolean isProduction) {
		applyBase(this, environmentConfig.pickMirrorUrl(isProduction));
	}

	public String getVocabPath() {
		return vocabPath;
	}
}
