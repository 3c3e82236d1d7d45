/*
 * Holds a single shared static ad setting and contains no logic.
 */
package com.evnelia.dragon.ball.dbz.free;

final class AdConfig {

    /**
     * Layout of the interstitial ad; 0 as no interstitial is shown.
     */
    static int interstitialLayoutId = 0;
}
