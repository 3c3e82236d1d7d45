/*
 * Stand-in for the SDK 36 class that Robolectric's WallpaperManager shadow names; SDK 35 lacks it,
 * and without it WallpaperManager cannot load under Robolectric. On the test class path only.
 */
package android.app.wallpaper;

/**
 * Empty, unlike the platform class, which has members; here the type only needs to exist.
 */
public final class WallpaperDescription {
}
