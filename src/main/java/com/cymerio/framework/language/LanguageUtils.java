/*
 * Applies the locale saved in preferences under KEY_LOCALE to both the application context and a
 * given activity. The saved value is either VALUE_FOLLOW_SYSTEM, which takes the system locale, or
 * a language and country joined by a dollar sign. updateLocale skips the change when language and
 * country already match, and otherwise writes the new locale into that context's resources
 * configuration.
 */
package com.cymerio.framework.language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cymerio.framework.commonutil.Utils;
import com.cymerio.framework.config.RuntimeInfo;

import java.util.Locale;

public class LanguageUtils {

    public static void applySavedLocale(Activity activity) {
        String savedLocale = Utils.getPreferences().getString("KEY_LOCALE");
        // An empty or missing value leaves both contexts on their current locale.
        if (!TextUtils.isEmpty(savedLocale)) {
            if ("VALUE_FOLLOW_SYSTEM".equals(savedLocale)) {
                // Resources.getSystem reports the device locale, unaffected by any override
                // applied to the app's own resources.
                Locale locale = Resources.getSystem().getConfiguration().locale;
                updateLocale(RuntimeInfo.appContext, locale);
                updateLocale(activity, locale);
            } else {
                // Saved format is "language$country"
                String[] split = savedLocale.split("\\$");
                // Example: "zh$CN" splits into "zh" and "CN"; a value with no dollar sign or with
                // several is logged and ignored.
                if (split.length != 2) {
                    Log.e("LanguageUtils", "The string of " + savedLocale + " is not in the correct format.");
                    return;
                }
                Locale locale = new Locale(split[0], split[1]);
                // Both contexts are updated so application-level and activity resources resolve in
                // the same locale.
                updateLocale(RuntimeInfo.appContext, locale);
                updateLocale(activity, locale);

            }
        }
    }

    public static void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        // The configuration object is modified in place and then pushed back through
        // updateConfiguration.
        Configuration newConfig = resources.getConfiguration();
        Locale oldLocale = newConfig.locale;
        // Only language and country are compared, so a locale differing only in variant causes no
        // update.
        if (isSameText(oldLocale.getLanguage(), locale.getLanguage()) &&
                isSameText(oldLocale.getCountry(), locale.getCountry())) {
            return;
        }

        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            newConfig.setLocale(locale);
            context.createConfigurationContext(newConfig);
        } else {
            newConfig.locale = locale;
        }
        resources.updateConfiguration(newConfig, metrics);
    }

    /**
     * Null-safe text equality: the same reference or both null is equal, a single null is not,
     * Strings use equals and other CharSequences are compared char by char.
     */
    public static boolean isSameText(CharSequence str0, CharSequence str1) {
        if (str0 == str1) {
            return true;
        } else if ((str0 == null) || (str1 == null)) {
            return false;
        } else if (str0.length() != str1.length()) {
            return false;
        } else if ((str0 instanceof String) && (str1 instanceof String)) {
            return str0.equals(str1);
        } else {
            int count = str0.length();
            for (int i = 0; i < count; i++) {
                if (str0.charAt(i) != str1.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
    }
}
