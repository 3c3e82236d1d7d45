package com.evnelia.dragon.ball.dbz.free;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class EuConsentChecker {

    /**
     * Starts the activity's delayed ad load only when AdLoader reports that ads should load.
     */
    public static void checkEuConsent(AndromoActivity activity) {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        final boolean euCountry = prefs.getBoolean("eu_country", false);

        boolean load_ads = AdLoader.shouldLoadAds();
        if(load_ads) {
            activity.onDelayedAdLoad();
        }
    }
}
