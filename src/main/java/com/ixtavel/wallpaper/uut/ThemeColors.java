/*
 * Reads the theme's colorPrimary attribute, following references to the final value, and returns
 * the colour int held in the TypedValue's data.
 */
package com.ixtavel.wallpaper.uut;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeColors {

    /** The theme's primary colour. */
    public static int resolve(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

}
