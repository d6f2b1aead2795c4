/*
 * Supplies a fixed set of six selectable languages, each with a display name, a short code and a
 * default flag. getLanguages builds them, and getDefaultLanguage scans that list for the flagged
 * entry. Two languages count as equal when their codes match, ignoring case, and toString returns
 * the display name.
 */
package com.brilarel.android.classes;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Language implements Serializable {

    private String name;
    private String code;
    private boolean defaultLanguage;

    private Language(String name, String code, boolean defaultLanguage) {
        this.name = name;
        this.code = code;
        this.defaultLanguage = defaultLanguage;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    private boolean isDefaultLanguage() {
        return defaultLanguage;
    }

    /**
     * Builds new Language objects in a fixed order on every call; Castellano with code "es" is the
     * only entry flagged as default.
     */
    public static List<Language> getLanguages(Context context) {
        List<Language> result = new ArrayList<>();
        result.add(new Language("Castellano", "es", true));
        result.add(new Language("Valencià", "eo", false));
        result.add(new Language("English", "en", false));
        result.add(new Language("Euskera", "eu", false));
        result.add(new Language("Català", "ca", false));
        result.add(new Language("Galego", "gl", false));

        return result;
    }

    /**
     * Returns the first flagged entry, which is Castellano with the list above. It returns null
     * only when no entry is flagged.
     */
    public static Language getDefaultLanguage(Context context) {
        List<Language> languages = getLanguages(context);
        for (Language language : languages) {
            if (language.isDefaultLanguage()) return language;
        }
        return null;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        // Only the codes are compared, ignoring case, so "ES" equals "es" whatever the names or
        // default flags are. This instance's code must be non-null.
        return (obj instanceof Language) && this.code.equalsIgnoreCase(((Language) obj).getCode());
    }
}
