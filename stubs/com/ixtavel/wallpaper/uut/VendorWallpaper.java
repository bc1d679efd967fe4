// Stand-in for a device maker's wallpaper support, which a device holds and this app does not
// rebuild: this device has none, and its picker is the system's wallpaper picker.
package com.ixtavel.wallpaper.uut;

import android.app.Activity;
import android.content.Intent;

public final class VendorWallpaper {

    public static boolean isAvailable() {
        return false;
    }

    public static boolean hasPicker() {
        return false;
    }

    public static void showPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

}
