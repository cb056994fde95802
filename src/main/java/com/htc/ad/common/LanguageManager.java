package com.htc.ad.common;

import java.util.Locale;

/**
 * Answers the device language as a language tag, for example en-US.
 */
public final class LanguageManager {
    private static final LanguageManager INSTANCE = new LanguageManager();

    private LanguageManager() {
    }

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    public String getLanguage() {
        // Reads the default locale on every call; with Locale.CANADA_FRENCH this gives fr-CA.
        return Locale.getDefault().toLanguageTag();
    }
}
