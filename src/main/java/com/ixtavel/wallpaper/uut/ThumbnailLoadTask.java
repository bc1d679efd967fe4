/*
 * Pairs one view with one asset path. ThumbnailCache.get executes the task with that cache as its
 * only parameter. The worker step decodes the asset and stores it in the cache, and the
 * main-thread step fills the view.
 */
package com.ixtavel.wallpaper.uut;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads one thumbnail from the app's assets in the background into the cache, then shows it in
 * its view if the view's tag still holds that asset path.
 */
public class ThumbnailLoadTask extends AsyncTask<ThumbnailCache, Void, BitmapDrawable> {

    private final ImageView imageView;
    private final String assetPath;

    public ThumbnailLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(ThumbnailCache... caches) {
        // Runs on a worker thread; try-with-resources closes the asset stream whether decoding
        // succeeds or not.
        try (InputStream in = imageView.getContext().getAssets().open(assetPath)) {
            BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), BitmapFactory.decodeStream(in));
            // Cached before returning, so a later bind of this path hits the cache even when this
            // view no longer wants the image.
            caches[0].put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            // A missing asset caches nothing and leaves the view as it is.
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // The tag test keeps a view that was recycled for another path, and so is tagged with that
        // path, from getting this image.
        if (drawable != null && assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }

}
