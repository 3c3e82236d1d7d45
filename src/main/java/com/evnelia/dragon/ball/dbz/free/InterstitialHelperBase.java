/*
 * Abstract contract for full-screen ad helpers, covering enablement, readiness, caching, a layout
 * and a dismiss hook. AdManager holds the one instance in use.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.app.Activity;

/**
 * A full-screen ad helper.
 */
public abstract class InterstitialHelperBase {

    protected abstract boolean isEnabled();

    protected abstract boolean canShowAd(Activity act);

    protected abstract int getLayoutId();

    protected abstract boolean isReady();

    protected abstract boolean isCached();

    protected abstract void onAdDismissed();
}
