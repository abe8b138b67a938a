/*
 * Base for translation back ends, with three abstract entry points that match TranslationManager's
 * three flows; normalize returns its input unchanged unless a subclass overrides it.
 */
package com.zenvitor.language.android.servers.translate;

import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public abstract class Translator extends ServiceBase {

    protected Translator(ProfileSession profile) {
        super(profile);
    }

    public abstract String translateText(String text, String sourceLang, String targetLang);

    public abstract TranslationResult requestTranslation(String text, String sourceLang, String targetLang);

    public abstract TranslateResult translate(String text, String targetLang, TranslationManager.TranslationTask task);

    public String normalize(String text) {
        return text;
    }
}
