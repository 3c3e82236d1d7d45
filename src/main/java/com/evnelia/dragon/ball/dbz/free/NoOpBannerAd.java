/*
 * A banner helper that stays off: it reports itself disabled, refuses to show in every case,
 * returns false from showAd without touching the content and reserves zero height.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpBannerAd extends BannerHelperBase {

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean canShowAd(Activity act, View content) {
        return false;
    }

    @Override
    public final boolean showAd(Activity activity, ViewGroup content, int contentId) {
        return false;
    }

    @Override
    protected final int getAdHeight() {
        return 0;
    }
}
