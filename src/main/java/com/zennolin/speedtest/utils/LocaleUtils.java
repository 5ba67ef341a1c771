/*
 * Turns a language menu index into a Locale and applies it both as the JVM default and to the
 * app's resource configuration.
 */
package com.zennolin.speedtest.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app's language by its index in the language menu: 0 English, 1 Hindi, 2 French,
 * 3 German, 4 Indonesian, 5 Spanish, 6 Thai, 7 Japanese.
 */
public class LocaleUtils {

    /**
     * Order must match the menu indexes; "in" is the legacy ISO code for Indonesian.
     */
    private static final String[] LANGUAGES = {"en", "hi", "fr", "de", "in", "es", "th", "ja"};
    private static String defaultLanguage = "en";

    public static void initialize(Context context, String language) {
        defaultLanguage = language;
    }

    public static void setLocale(Context context, int index) {
        // An out-of-range index such as -1 or 8 falls back to the language last given to
        // initialize, or "en" before any call.
        String language = index >= 0 && index < LANGUAGES.length ? LANGUAGES[index] : defaultLanguage;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
