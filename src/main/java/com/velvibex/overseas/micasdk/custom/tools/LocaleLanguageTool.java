/*
 * Applies a language code in two ways. changeLocaleLanguage rewrites the live resource
 * configuration of a context in place; attachBaseContextAdaptByChangeLanguage returns a new
 * context built from a copy, leaving the given one untouched. Both parse the code with toLocale
 * and return early on a null or empty code. The orientation listener re-runs changeLocaleLanguage
 * with the saved code after the device turns.
 */
package com.velvibex.overseas.micasdk.custom.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.OrientationEventListener;

import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Shows the SDK in the language the game chose, e.g. "ja" or "zh-TW". An empty code leaves the
 * current language.
 */
public class LocaleLanguageTool {

    private static Locale toLocale(String languageCode) {
        // forLanguageTag reads BCP 47 tags, which use hyphens, so "zh_TW" is first turned into
        // "zh-TW".
        return Locale.forLanguageTag(languageCode.replace('_', '-'));
    }

    public static void changeLocaleLanguage(Context context, String languageCode) {
        if (StringU.isNullOrEmpty(languageCode)) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The configuration object is changed in place and pushed back through
        // updateConfiguration, so the change applies to the context's existing resources.
        configuration.setLocale(toLocale(languageCode));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Context attachBaseContextAdaptByChangeLanguage(Context context, String languageCode) {
        if (StringU.isNullOrEmpty(languageCode)) {
            return context;
        }
        // Copied so that the base context's own configuration stays unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(toLocale(languageCode));
        return context.createConfigurationContext(configuration);
    }

    /**
     * Turning the device makes the system reload the resources in its own language; this puts the
     * SDK language back each time the orientation changes between portrait and landscape.
     */
    public static class MyOrientationDetectorForResetLanguage extends OrientationEventListener {
        /**
         * Weak, so the listener does not keep a finished activity alive.
         */
        private final WeakReference<Activity> wrActivity;
        /**
         * -1 matches no configuration orientation, so the first valid event always reapplies the
         * language.
         */
        private int lastOrientation = -1;

        public MyOrientationDetectorForResetLanguage(Activity activity) {
            super(activity);
            wrActivity = new WeakReference<>(activity);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            Activity activity = wrActivity.get();
            // ORIENTATION_UNKNOWN arrives when the device lies flat; a null activity means it is
            // already gone.
            if (orientation == ORIENTATION_UNKNOWN || activity == null) {
                return;
            }
            // Compares the configuration's portrait or landscape value, not sensor degrees, so the
            // language is reapplied once per turn, not on every sensor event.
            int current = activity.getResources().getConfiguration().orientation;
            if (current != lastOrientation) {
                lastOrientation = current;
                changeLocaleLanguage(activity, ConfigsHelper.getInstance().getLanguageCode(activity));
            }
        }
    }
}
