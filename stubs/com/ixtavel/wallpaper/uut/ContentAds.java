// Stand-in for an ad service, which is not part of this app: it shows no ad.
package com.ixtavel.wallpaper.uut;

import android.app.Activity;
import android.widget.LinearLayout;

public final class ContentAds {

    public static void show(Activity activity, LinearLayout adLayout) {
    }

}
