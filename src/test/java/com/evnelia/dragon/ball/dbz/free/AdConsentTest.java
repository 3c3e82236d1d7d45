/*
 * Robolectric tests of the EU consent path. Each test opens a probed gallery with stubbed network
 * and SIM countries, then checks the stored eu_country flag, AdLoader's static flags, and that
 * onDelayedAdLoad ran. The default locale is part of the country fallback and is JVM-wide, so it
 * is saved and restored around each test.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdConsentTest {

    /**
     * A gallery that records whether its delayed ad load was reached.
     */
    public static class ProbedGallery extends Gallery170841 {
        boolean delayedAdLoad;

        @Override
        public void onDelayedAdLoad() {
            super.onDelayedAdLoad();
            delayedAdLoad = true;
        }
    }

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static ProbedGallery open(String networkCountry, String simCountry) {
        // Both country codes are set before the activity is built, because onCreate detects the
        // country.
        ShadowTelephonyManager telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        telephony.setNetworkCountryIso(networkCountry);
        telephony.setSimCountryIso(simCountry);
        return Robolectric.buildActivity(ProbedGallery.class).setup().get();
    }

    private static boolean storedEuCountry() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Asserting that the key exists stops the false default from passing a non-EU check by
        // accident.
        assertTrue(prefs.contains("eu_country"));
        return prefs.getBoolean("eu_country", false);
    }

    @Test
    public void anEuNetworkCountryTurnsPersonalisedAdsOffAndReachesTheDelayedLoad() {
        ProbedGallery gallery = open("it", "");
        assertTrue(storedEuCountry());
        assertFalse(AdLoader.personalizedAds);
        assertTrue(AdLoader.shouldLoadAds());
        assertTrue(gallery.delayedAdLoad);
        // The no-op banner shows nothing, and its slot takes no room.
        LinearLayout slot = gallery.findViewById(R.id.contentAdLayout);
        assertEquals(0, slot.getChildCount());
        assertEquals(View.GONE, slot.getVisibility());
    }

    @Test
    public void otherCodesAreNonEuAndTheCountryFallsBackFromNetworkToSimToLocale() {
        // None of these counts as EU. "us" and "ITA" come from the network, and "" falls through
        // an empty SIM to the US locale.
        for (String code : new String[]{"us", "ITA", ""}) {
            Locale.setDefault(Locale.US);
            ProbedGallery gallery = open(code, "");
            assertFalse(code, storedEuCountry());
            assertTrue(AdLoader.personalizedAds);
            assertTrue(gallery.delayedAdLoad);
        }
        // The network code is empty, so the SIM's "de" decides, and the result is EU.
        open("", "de");
        assertTrue(storedEuCountry());
        // A network code wins over the SIM, so "us" makes the result non-EU.
        open("us", "de");
        assertFalse(storedEuCountry());
        Locale.setDefault(Locale.FRANCE);
        // Both codes are empty, so the locale's "FR" decides and the result is EU. The check
        // therefore accepts the locale's upper-case code as well as the lower-case network codes.
        open("", "");
        assertTrue(storedEuCountry());
    }
}
