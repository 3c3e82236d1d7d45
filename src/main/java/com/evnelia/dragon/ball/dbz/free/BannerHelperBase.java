/*
 * Abstract contract for banner helpers. AdLoader relies on the result of showAd and hides the slot
 * when it is false; AdManager holds the one implementation in use.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner ad helper: shows its ad inside a screen's content layout.
 */
public abstract class BannerHelperBase {

    protected abstract boolean isEnabled();

    protected abstract boolean canShowAd(Activity act, View content);

    /**
     * Fills content with the ad; false when nothing was shown.
     */
    public abstract boolean showAd(Activity activity, ViewGroup content, int contentId);

    protected abstract int getAdHeight();
}
