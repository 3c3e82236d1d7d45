/*
 * Asks the activity to load ads now, only when AdLoader reports that ads should load.
 */
package com.evnelia.dragon.ball.dbz.free;

public final class EuConsentChecker {

    public static void checkEuConsent(AndromoActivity activity) {

        if(AdLoader.shouldLoadAds()) {
            activity.onDelayedAdLoad();
        }
    }
}
