// Stand-in for akexorcist's Localization library (LocalizationApplicationDelegate), written from
// the app's callers (App.attachBaseContext): stores the chosen locale and really applies it, to the
// process default, to the given context's resources and to the context handed back for attaching.
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocalizationApplicationDelegate {

    private static final String PREFERENCES_NAME = "localization_stand_in";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_COUNTRY = "country";

    /** Stores the locale the app runs in. */
    public void setDefaultLanguage(Context context, Locale locale) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, locale.getLanguage())
                .putString(KEY_COUNTRY, locale.getCountry())
                .apply();
    }

    /** The context to attach: the given one with the stored locale applied. */
    @SuppressWarnings("deprecation")
    public Context attachBaseContext(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String language = preferences.getString(KEY_LANGUAGE, null);
        if (language == null) {
            return context;
        }
        Locale locale = new Locale(language, preferences.getString(KEY_COUNTRY, ""));
        Locale.setDefault(locale);

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.setLocale(locale);
        }
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
