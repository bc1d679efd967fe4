/*
 * Robolectric tests of the photo index: launch from the launcher intent, grid size, background
 * thumbnail loading through ThumbnailCache, tap to the detail screen and up navigation. Before
 * each test the cache singleton is cleared and AsyncTasks go to a paused executor. A thumbnail
 * load therefore runs only when a test calls background.runAll, and shows only after the main
 * looper is idled. PhotoMenuTest reuses launch, tile and FOLDER.
 */
package com.ixtavel.wallpaper.uut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PhotoIndexTest {

    static final String FOLDER = "Gallery128745/gallery_747083_578290_128745/";

    /**
     * Queues submitted tasks without running them; runAll runs the queue and returns how many
     * tasks it ran.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    /** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER intent. */
    static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start, resume and becoming visible, so the
        // grid is laid out before tile looks it up.
        Activity activity = Robolectric.buildActivity(Gallery128745.class, intent).setup().get();
        // Checks that the manifest's launcher entry is the index screen being built.
        assertEquals(intent.getComponent().getClassName(), activity.getClass().getName());
        // Idling runs work posted during setup, such as the grid's layout passes.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static ImageView tile(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // callers pass only positions on screen.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    static Bitmap assetBitmap(String file) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(FOLDER + file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Before
    public void setUp() throws Exception {
        // a new process starts with an empty thumbnail cache
        Field instance = ThumbnailCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the field null, the next getInstance builds a fresh, empty cache. Without this, a
        // thumbnail cached by an earlier test would show at once, and the null-drawable and
        // queue-count checks would fail.
        instance.set(null, null);
        // Also covers executeOnExecutor, so the THREAD_POOL_EXECUTOR loads that ThumbnailCache.get
        // starts wait in background.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @Test
    public void launcherOpensThePhotoIndex() {
        Activity activity = launch();

        assertEquals("Photos", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        String[] photos = activity.getResources().getStringArray(R.array.Gallery128745_photo_index_files);
        assertEquals(photos.length, recycler.getAdapter().getItemCount());
        // Every photo has a child view, so all tiles are on screen and tile works for each
        // position.
        assertEquals(photos.length, recycler.getChildCount());
        // the default display is 320 x 470: tiles of at most a third of 320 give 4 columns of 80
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(80, tile(activity, 0).getLayoutParams().width);
        assertEquals(1, recycler.getItemDecorationCount());
    }

    @Test
    public void thumbnailsLoadInTheBackgroundThenShowFromTheCache() throws Exception {
        Activity activity = launch();
        ImageView first = tile(activity, 0);
        // The cache missed, and the load is queued but not yet run.
        assertNull(first.getDrawable());
        assertEquals(FOLDER + "photo_red.jpg", first.getTag());
        // a view recycled for another path is not filled with this one
        tile(activity, 1).setTag("another path");

        // runAll runs the queued doInBackground steps; the looper idle then delivers their
        // onPostExecute on the main thread.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        Bitmap asset = assetBitmap("photo_red.jpg");
        // Dimensions are compared because the test decodes its own copy of the asset, which is a
        // different Bitmap object.
        assertEquals(asset.getWidth(), shown.getWidth());
        assertEquals(asset.getHeight(), shown.getHeight());
        // Tile 1's load still ran and cached its bitmap, but the tag no longer matched, so its
        // view stayed empty.
        assertNull(tile(activity, 1).getDrawable());

        Activity again = launch();
        // Every thumbnail is now a cache hit, so the second launch queues no load and reuses the
        // very same drawable instance.
        assertEquals(0, background.runAll());
        assertSame(first.getDrawable(), tile(again, 0).getDrawable());
        // The test expects no tag on a tile filled straight from the cache.
        assertNull(tile(again, 0).getTag());
        // Tile 1 now shows the bitmap its earlier load cached, though that bitmap was never shown
        // then.
        assertTrue(tile(again, 1).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void tapOpensThatPhotoOnTheDetailScreen() throws Exception {
        Activity activity = launch();

        ((View) tile(activity, 1).getParent()).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery128745_Content.class.getName(), started.getComponent().getClassName());
        // The extra carries the adapter position, which Gallery128745_Content uses to index its
        // photo file list.
        assertEquals(1, started.getIntExtra("index_position", -1));
        // Robolectric only records started intents, so the detail screen is built from the
        // captured one.
        Activity detail = Robolectric.buildActivity(Gallery128745_Content.class, started).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.photo)).getDrawable()).getBitmap();
        Bitmap asset = assetBitmap("photo_green.jpg");
        assertEquals(asset.getWidth(), shown.getWidth());
        assertEquals(asset.getHeight(), shown.getHeight());
    }

    @Test
    public void upGoesToTheParentScreen() {
        Activity activity = launch();

        // clickMenuItem returns onOptionsItemSelected's result. True means the up branch ran,
        // which needs the material theme and a parent class that loads.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getResources().getStringArray(R.array.activity_000_classes)[0],
                started.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked; other flags may be set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

}
