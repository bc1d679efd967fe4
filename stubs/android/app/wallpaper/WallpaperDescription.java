// Host stand-in: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which the
// SDK 35 runtime lacks; without it WallpaperManager.getInstance fails under Robolectric.
package android.app.wallpaper;

/**
 * Has no members, unlike the SDK class.
 */
public final class WallpaperDescription {
}
