/*
 * Applies a language code to both a context's resources and the JVM default locale.
 */
package com.dm.apps.weatheralerts.dp.commons;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class AppLanguageHelper {

    /**
     * Switches the context's resources to lang (e.g. "en"); a null or empty lang changes nothing.
     */
    public static void setLocale(Context context, String lang) {
        if (lang == null || lang.isEmpty()) {
            return;
        }
        Locale locale = new Locale(lang);
        // This changes the default for the whole process, so later calls to Locale.getDefault,
        // such as WeatherActivity's lang, see the new language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Only this context's Resources are updated, and views that are already inflated keep the
        // text they were given.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
