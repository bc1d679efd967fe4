/*
 * Tests the long-press menu of the photo index: each test launches the screen, long-presses a
 * tile, picks an entry by its text and checks what followed. Set as wallpaper copies the asset
 * into a public pictures folder, asking for storage permission first when it is missing. It then
 * announces the copy to the media scanner and offers it through an attach-data chooser, or sets
 * the wallpaper itself when that cannot start. Share hands out a FileAssetProvider URI.
 */
package com.ixtavel.wallpaper.uut;

import static com.ixtavel.wallpaper.uut.PhotoIndexTest.FOLDER;
import static com.ixtavel.wallpaper.uut.PhotoIndexTest.launch;
import static com.ixtavel.wallpaper.uut.PhotoIndexTest.tile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoMenuTest {

    /** Long-presses a tile and returns the context menu the framework shows for it. */
    static AlertDialog longPress(Activity activity, int position) {
        ((View) tile(activity, position).getParent()).performLongClick();
        // Idling lets the long-click work finish so the dialog exists; the cast fails if the
        // latest dialog is of another class.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks every entry whose text equals item, so an unknown text clicks nothing; the final idle
     * lets the chosen action's posted work finish.
     */
    static void pick(Activity activity, int position, String item) {
        ListView list = longPress(activity, position).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                // performItemClick needs a row view, so one is built from the adapter for position
                // i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The folder where the tests expect wallpaper copies, under the public pictures directory.
     */
    static File copies() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Motorcross HD Wallpaper");
    }

    static byte[] asset(String file) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(FOLDER + file)) {
            return in.readAllBytes();
        }
    }

    static Intent startedChooser(Activity activity, String action) {
        // Consumes the next started intent, which must be a chooser wrapping an intent of the
        // given action, and returns that inner intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    @Test
    public void longPressShowsTheMenuWithItsTitle() {
        AlertDialog menu = longPress(launch(), 0);

        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        ListView list = menu.getListView();
        assertEquals(2, list.getCount());
        assertEquals("Set as wallpaper", list.getAdapter().getItem(0).toString());
        assertEquals("Share", list.getAdapter().getItem(1).toString());
    }

    @Test
    public void setAsWallpaperCopiesThePhotoUnderAFreeNameAndOffersSetAs() throws Exception {
        // Granted up front so the action copies at once instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Activity activity = launch();

        pick(activity, 0, "Set as wallpaper");

        File copy = new File(copies(), "wallpaper.jpg");
        // The copy is byte-for-byte the asset, not re-encoded.
        assertArrayEquals(asset("photo_red.jpg"), Files.readAllBytes(copy.toPath()));
        // The first broadcast asks the media scanner to scan the copy's path.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getPath(), scan.getData().getPath());
        Intent setAs = startedChooser(activity, Intent.ACTION_ATTACH_DATA);
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        assertEquals("image/*", setAs.getType());

        // wallpaper.jpg now exists, so the next copy takes the first free name, wallpaper1.jpg,
        // and leaves the first copy untouched.
        pick(activity, 1, "Set as wallpaper");

        assertArrayEquals(asset("photo_red.jpg"), Files.readAllBytes(copy.toPath()));
        assertArrayEquals(asset("photo_green.jpg"), Files.readAllBytes(new File(copies(), "wallpaper1.jpg").toPath()));
    }

    @Test
    public void aCopyTheMediaStoreKnowsIsOfferedByItsIdAndTheQueryClosed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        RoboCursor known = new RoboCursor();
        known.setColumnNames(Collections.singletonList(BaseColumns._ID));
        known.setResults(new Object[][]{{7}});
        // The content resolver now answers queries on EXTERNAL_CONTENT_URI with one row whose _ID
        // is 7, as if the media store already knew the copy.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, known);
        Activity activity = launch();

        pick(activity, 0, "Set as wallpaper");

        // The query looks the copy up by its full path, passed as the first selection argument.
        assertEquals(new File(copies(), "wallpaper.jpg").getPath(), known.selectionArgs[0]);
        // The offered URI is the content URI with the found id appended, ending in /7.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", startedChooser(activity, Intent.ACTION_ATTACH_DATA).getData().toString());
        // The cursor is closed after the id is read.
        assertTrue(known.isClosed());
    }

    @Test
    public void aCopyThatFailsIsToastedAndNotOffered() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Creating the parents first lets createNewFile succeed. That leaves a plain file at the
        // folder's path, so the copy cannot be written.
        copies().getParentFile().mkdirs();
        assertTrue(copies().createNewFile()); // a file where the folder should be
        Activity activity = launch();

        pick(activity, 0, "Set as wallpaper");

        // A failed copy starts no chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutASetAsAppTheWallpaperIsSetDirectlyAndToastedOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // With activity checking on, starting an intent that no activity resolves throws, so the
        // set-as step cannot start and the screen falls back to WallpaperManager.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity activity = launch();

        pick(activity, 2, "Set as wallpaper");

        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(56, wallpaper.getWidth());
        // No toast yet: success is announced only once the system reports the change.
        assertNull(ShadowToast.getLatestToast());
        // the system announces the change; only the first announcement is this screen's
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Idling delivers both broadcasts, yet only one toast shows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutStoragePermissionTheActionAsksForIt() {
        Activity activity = launch();

        pick(activity, 1, "Set as wallpaper");

        // Request code 2 is the one the later grant and denial results carry.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Nothing is copied while the request is pending.
        assertFalse(copies().exists());
    }

    @Test
    public void theRationaleDialogAsksOnlyFromItsPositiveButton() {
        // Makes the screen explain the request in its own dialog before asking.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        Activity activity = launch();

        pick(activity, 0, "Set as wallpaper");

        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the dialog without requesting.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // A button click dismisses the dialog, so it is shown again for the positive button.
        rationale.show();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aGrantSetsTheRememberedPhotoAndADenialNothing() throws Exception {
        Activity activity = launch();
        pick(activity, 1, "Set as wallpaper");
        shadowOf(activity).getNextStartedActivity(); // the permission request
        String[] asked = {WRITE_EXTERNAL_STORAGE};

        // A denial and an empty result, which the system delivers when a request is interrupted,
        // both do nothing.
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(copies().exists());

        // The grant runs the action remembered from the pick at position 1, so photo_green.jpg
        // lands under the first free name.
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        startedChooser(activity, Intent.ACTION_ATTACH_DATA);
        assertArrayEquals(asset("photo_green.jpg"), Files.readAllBytes(new File(copies(), "wallpaper.jpg").toPath()));
    }

    @Test
    public void shareSendsThePhotoThroughTheAppsProvider() throws Exception {
        Activity activity = launch();

        pick(activity, 0, "Share");

        Intent send = startedChooser(activity, Intent.ACTION_SEND);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's authority is the provider's class name, and its path is the asset path.
        assertEquals("content://com.ixtavel.wallpaper.uut.provider.FileAssetProvider/" + FOLDER + "photo_red.jpg", stream.toString());
        ContentResolver resolver = activity.getContentResolver();
        // Resolves through FileAssetProvider.getType, which guesses from the .jpg extension.
        assertEquals("image/jpeg", resolver.getType(stream));
        // Reading goes through openAssetFile and yields the asset's exact bytes.
        try (InputStream in = resolver.openInputStream(stream)) {
            assertArrayEquals(asset("photo_red.jpg"), in.readAllBytes());
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void theProviderHasNoFileForAPathThatNamesNoAsset() throws Exception {
        RuntimeEnvironment.getApplication().getContentResolver().openInputStream(
                Uri.parse("content://com.ixtavel.wallpaper.uut.provider.FileAssetProvider/" + FOLDER + "none.jpg"));
    }

}
