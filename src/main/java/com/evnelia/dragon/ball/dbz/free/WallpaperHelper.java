/*
 * Supplies fixed answers for the wallpaper path: both checks return false, and showFallback opens
 * the set-wallpaper chooser.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.content.Context;
import android.content.Intent;

/**
 * Answers the galleries' questions on how to set a wallpaper.
 */
final class WallpaperHelper {

    /**
     * Whether the ATTACH_DATA chooser may be used below API 9, where it is not offered.
     */
    static boolean supportsAttachData() {
        return false;
    }

    /**
     * Whether a device-specific way exists when no app takes ATTACH_DATA; no device needs one.
     */
    static boolean hasFallback() {
        return false;
    }

    /**
     * The fallback: the system's wallpaper picker.
     */
    static void showFallback(Context context) {
        // The context should be an Activity, because starting an activity from another kind of
        // context without FLAG_ACTIVITY_NEW_TASK throws.
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                context.getString(R.string.set_as_chooser_title)));
    }
}
