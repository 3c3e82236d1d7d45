/*
 * Turns a detected country code into a flag, then persists and applies it. The flag is saved in
 * default shared preferences under "eu_country" and passed to AdLoader, and when set it turns
 * personalized ads off. Finally the consent check runs for the activity.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Locale;

final class EuCountryCallback implements CountryDetector.CountryCallback {

    /**
     * Context for the preferences lookup and target of the consent check.
     */
    final AndromoActivity activity;

    EuCountryCallback(AndromoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCountryCode(String countryCode) {

        final boolean euCountry;

        // Only codes of exactly two characters are compared; null, empty or longer values such as
        // three-letter codes give false.
        if(countryCode != null && countryCode.length() == 2) {
            // Upper-casing with Locale.US keeps the match independent of the device locale, so
            // "de" matches "DE".
            countryCode = countryCode.toUpperCase(Locale.US);
            euCountry = ("BE".equals(countryCode) ||
                        "BG".equals(countryCode) ||
                        "CZ".equals(countryCode) ||
                        "DK".equals(countryCode) ||
                        "DE".equals(countryCode) ||
                        "EE".equals(countryCode) ||
                        "IE".equals(countryCode) ||
                        "GR".equals(countryCode) ||
                        "ES".equals(countryCode) ||
                        "FR".equals(countryCode) ||
                        "HR".equals(countryCode) ||
                        "IT".equals(countryCode) ||
                        "CY".equals(countryCode) ||
                        "LV".equals(countryCode) ||
                        "LT".equals(countryCode) ||
                        "LU".equals(countryCode) ||
                        "HU".equals(countryCode) ||
                        "MT".equals(countryCode) ||
                        "NL".equals(countryCode) ||
                        "AT".equals(countryCode) ||
                        "PL".equals(countryCode) ||
                        "PT".equals(countryCode) ||
                        "RO".equals(countryCode) ||
                        "SI".equals(countryCode) ||
                        "SK".equals(countryCode) ||
                        "FI".equals(countryCode) ||
                        "SE".equals(countryCode) ||
                        "UK".equals(countryCode) ||
                        "GB".equals(countryCode) ||
                        "EU".equals(countryCode));
        } else {
            euCountry = false;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // apply() writes asynchronously, so the value is in memory at once but may reach disk
        // later; AdLoader is updated before the check so it sees the new flag.
        prefs.edit().putBoolean("eu_country", euCountry).apply();
        AdLoader.setEuCountry(euCountry);
        AdLoader.setPersonalizedAds(!euCountry);
        EuConsentChecker.checkEuConsent(activity);
    }
}
