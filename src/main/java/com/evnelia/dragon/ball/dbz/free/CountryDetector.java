/*
 * Resolves a country code synchronously and hands it to the callback exactly once, on the calling
 * thread, before detectCountry returns.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Finds the device's country code: the phone network's, else the SIM's, else the locale's.
 */
final class CountryDetector {

    interface CountryCallback {
        void onCountryCode(String countryCode);
    }

    static void detectCountry(Context context, CountryCallback callback) {
        String countryCode = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service skips straight to the locale.
        if (telephony != null) {
            countryCode = telephony.getNetworkCountryIso();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = telephony.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(countryCode)) {
            // For example, network "" and SIM "de" give "de", and both empty under Locale.FRANCE
            // give "FR". A locale without a country yields "", which is still passed on.
            countryCode = Locale.getDefault().getCountry();
        }
        callback.onCountryCode(countryCode);
    }
}
