/*
 * An interstitial helper that never shows: it is disabled, never ready or cached, and ignores
 * dismissal; only getLayoutId gives a real value, the layout id held in AdConfig.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.app.Activity;

public final class NoOpInterstitialAd extends InterstitialHelperBase {

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean canShowAd(Activity act) {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return AdConfig.interstitialLayoutId;
    }

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean isCached() {
        return false;
    }

    @Override
    protected final void onAdDismissed() {

    }
}
