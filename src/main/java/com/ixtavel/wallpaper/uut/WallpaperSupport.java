/*
 * Holds one static flag, starting false, that isDisabled reports to callers.
 */
package com.ixtavel.wallpaper.uut;

/** The app-wide switch for the "set as wallpaper" action. */
public final class WallpaperSupport {

    private static boolean disabled = false;

    public static boolean isDisabled() {
        return disabled;
    }

}
