/*
 * A fixed switch for the wallpaper action that always returns false.
 */
package com.evnelia.dragon.ball.dbz.free;

final class FeatureFlags {

    /**
     * Whether the set-as-wallpaper action is off; the app ships with it on.
     */
    static boolean isWallpaperDisabled() {
        return false;
    }
}
