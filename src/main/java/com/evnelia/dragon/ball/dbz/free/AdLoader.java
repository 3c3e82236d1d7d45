/*
 * Gates and fills banner ad slots using two static flags that are set once the country is known.
 * loadAd first asks shouldLoadAds, then asks the AdManager's banner helper, and hides the slot
 * unless both say yes.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.evnelia.dragon.ball.dbz.free.ads.AdSlot;

/**
 * Loads ads into their slots once EuCountryCallback has told whether the device is in the EU.
 */
public final class AdLoader {

    /**
     * Null until the country is known.
     */
    static Boolean euCountry;
    static boolean personalizedAds;

    public static void setEuCountry(boolean euCountry) {
        AdLoader.euCountry = euCountry;
    }

    public static void setPersonalizedAds(boolean personalizedAds) {
        AdLoader.personalizedAds = personalizedAds;
    }

    /**
     * Ads load once the country is known: personalised outside the EU, non-personalised inside it.
     */
    public static boolean shouldLoadAds() {
        // euCountry is tested for null first because the != unboxes it. For example, EU with
        // personalised ads off gives true, while EU with personalised ads on gives false.
        return euCountry != null && personalizedAds != euCountry;
    }

    /**
     * Fills the slot's layout through the banner helper; a layout that shows no ad is hidden.
     */
    public static void loadAd(Activity activity, LinearLayout layout, AdSlot slot) {
        if (layout != null) {
            boolean shown = shouldLoadAds()
                    && AdManager.getInstance(activity).bannerHelper.showAd(activity, layout, layout.getId());
            layout.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }
}
