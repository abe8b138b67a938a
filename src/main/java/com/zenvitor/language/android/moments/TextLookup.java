/*
 * Translates text for the moment library using a limited local translator and a remote one.
 * localize goes straight to the remote provider when FeatureFlags.isEnabled() is true; otherwise
 * it tries the local one and falls back to remote when that gives nothing. Each attempt runs on
 * the shared background pool while the caller blocks on its result, and any exception or empty
 * result comes back as null.
 */
package com.zenvitor.language.android.moments;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.translate.LimitedTranslator;
import com.zenvitor.language.android.servers.translate.RemoteTranslator;
import com.zenvitor.language.android.servers.translate.TranslationResult;
import com.zenvitor.language.android.servers.translate.Translator;
import com.zenvitor.moment.data.address.Localizer;

import java.util.concurrent.Callable;

public class TextLookup extends ServiceBase implements Localizer {
    private final Translator localProvider;
    private final Translator remoteProvider;

    public TextLookup(ProfileSession profileSession) {
        super(profileSession);
        this.localProvider = new LimitedTranslator(profileSession);
        this.remoteProvider = new RemoteTranslator(profileSession, false);
    }

	private boolean hasNetwork() {
		return FeatureFlags.isEnabled();
	}

    @Override
    public String localize(String text) {
        boolean mobile = hasNetwork();
        Translator translator = mobile ? remoteProvider : localProvider;
        String translation = fetchFrom(translator, text);
        // A null from the remote provider is final; only a failed local attempt gets a second try.
        if (translation == null && !mobile) {
            translator = remoteProvider;
            translation = fetchFrom(translator, text);
        }
        return translation;
    }

    private String fetchFrom(final Translator translator, final String text) {
        try {
        return (String) BackgroundExecutors.pool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                // The target locale is read from the profile's details language each time the task
                // runs.
                TranslationResult result = translator.requestTranslation(text, "", getProfile().getDetails().getLanguage().getLocale());
                if (result != null && !StringUtils.isEmpty((CharSequence) result.getSource()))
                    return result.getSource();
                return null;
            }
        }).get();
        } catch (Exception e) {
            return null;
        }
    }
}
