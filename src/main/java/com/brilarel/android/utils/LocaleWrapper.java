/*
 * Returns a context built from a copy of the current configuration with the stored language's
 * locale, and also makes that locale the JVM default.
 */
package com.brilarel.android.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.brilarel.android.classes.Language;

import java.util.Locale;

/**
 * Gives a context the locale of the language stored in Preferences.
 */
public class LocaleWrapper {

    public static Context wrap(Context context) {
        Language language = new Preferences(context).getLanguage();
        Locale locale = new Locale(language.getCode());
        Locale.setDefault(locale);
        // A copy, so the original context's configuration stays unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
