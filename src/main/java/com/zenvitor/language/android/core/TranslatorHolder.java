package com.zenvitor.language.android.core;

import com.zenvitor.language.android.servers.translate.TranslationManager;

/**
 * Supplies the translator (TranslationManager) that ProfileFacade exposes through getTranslatorModel.
 */
public interface TranslatorHolder {
    TranslationManager getTranslator();
}
