/*
 * Lazily builds one shared AdManager whose helpers are the no-op ones, so every caller gets the
 * same two helper objects.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.content.Context;

/**
 * The app's one holder of its ad helpers.
 */
public final class AdManager {

    private static AdManager instance;

    final BannerHelperBase bannerHelper = new NoOpBannerAd();
    final InterstitialHelperBase interstitialHelper = new NoOpInterstitialAd();

    private AdManager() {
    }

    /**
     * Synchronized so that two first calls cannot build two instances.
     */
    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }
}
