/*
 * Builds whichever activity the launch intent names and lets real background threads load the
 * thumbnails. It then prints the screen's class, its title, and each visible tile's asset path and
 * drawable size. Unlike PhotoIndexTest it does not pause the executor, so it polls, sleeping and
 * idling the main looper in turn to deliver finished loads.
 */
package com.ixtavel.wallpaper.uut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the Android launcher does, under Robolectric, and prints what its first
 * screen shows. Not part of the test run: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loading the class by name follows whatever activity the manifest marks as launcher.
        Class<?> screen = Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), launch).setup().get();

        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // At most 100 rounds of 20 ms, about 2 seconds. The loop stops early once every tile has a
        // drawable; otherwise it prints whatever is there.
        for (int i = 0; i < 100 && !shown(recycler); i++) {
            Thread.sleep(20); // the thumbnails load in the background
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        for (int i = 0; i < recycler.getChildCount(); i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            // The size is printed only for tiles whose thumbnail has arrived.
            System.out.println("Photo " + i + ": " + thumbnail.getTag() + (thumbnail.getDrawable() != null
                    ? " (" + thumbnail.getDrawable().getIntrinsicWidth() + "x" + thumbnail.getDrawable().getIntrinsicHeight() + ")" : ""));
        }
    }

    /**
     * With no child views it returns true at once, so the wait loop ends immediately.
     */
    private static boolean shown(RecyclerView recycler) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

}
