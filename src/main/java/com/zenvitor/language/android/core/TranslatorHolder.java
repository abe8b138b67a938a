package com.zenvitor.language.android.core;

/**
 * Supplies the TranslatorModel that ProfileFacade exposes through getTranslatorModel.
 */
public interface TranslatorHolder {
    TranslatorModel getTranslator();
}
