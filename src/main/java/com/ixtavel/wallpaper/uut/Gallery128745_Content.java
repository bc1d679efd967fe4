/*
 * Shows one full photo. It reads the position from the starting intent, looks up that file name in
 * Gallery128745_photo_files and decodes the asset into the photo view, under a fixed activity
 * title.
 */
package com.ixtavel.wallpaper.uut;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** The detail screen: the whole photo at the "index_position" of the photo index. */
public class Gallery128745_Content extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The base onCreate sets the layout and toolbar, which the title and the photo view lookup
        // below both need.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery128745_activity_title);

        // A missing extra gives 0, the first photo; in the tests, position 1 opens
        // photo_green.jpg.
        int position = getIntent().getIntExtra("index_position", 0);
        String photoFile = getResources().getStringArray(R.array.Gallery128745_photo_files)[position];
        try (InputStream in = getAssets().open("Gallery128745/gallery_747083_578290_128745/" + photoFile)) {
            ((ImageView) findViewById(R.id.photo)).setImageDrawable(Drawable.createFromStream(in, photoFile));
        } catch (IOException e) {
            // On a read failure the trace is printed and the photo view stays empty; the stream is
            // closed either way.
            e.printStackTrace();
        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery128745_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

}
