/*
 * Shows a grid of photo thumbnails stored as app assets and lets the user open one, set it as
 * wallpaper or share it. onCreate sizes the thumbnails from the display, builds the grid and
 * attaches PhotoGridAdapter, whose holders open the detail activity on tap and build a context
 * menu on long press. onContextItemSelected sends the menu group to the wallpaper or share path.
 * The wallpaper path first needs storage write permission, so the position is parked in
 * pendingItemPosition until onRequestPermissionsResult calls setAsWallpaper. A receiver registered
 * in onCreate and unregistered in onDestroy shows a success toast only while wallpaperSetPending
 * is set.
 */
package com.ixtavel.wallpaper.uut;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery128745 extends AndromoActivity {

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it for the current theme.
     */
    private static AndromoActivity.ThemeChecker sThemeChecker = new AndromoActivity.ThemeChecker();

    /**
     * -1 means the color is not resolved yet; onCreate resolves it only while it still holds -1.
     */
    int themeColor = -1;
    private int lastSelected = -1;

    /**
     * Read once when the activity object is built; it decides whether holders get a context menu,
     * whether the wallpaper item is added, and whether setAsWallpaper does anything.
     */
    private boolean wallpaperAllowed = !WallpaperSupport.isDisabled();
    /**
     * Not reassigned in this class; together with wallpaperAllowed it decides whether long press
     * shows a menu at all.
     */
    private boolean shareAllowed = true;

    PhotoGridAdapter adapter;
    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Registered in onCreate and unregistered in onDestroy, so each create is paired with exactly
     * one unregister.
     */
    private final BroadcastReceiver setWallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set true only just before a direct WallpaperManager.setStream call and cleared on failure or
     * by the receiver, so wallpaper changes made through the chooser give no toast from here.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Filled in by onCreate before the adapter exists; every ThumbnailHolder reads it for its
     * square size, so holders made earlier would get 0.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * Set to 2 before the permission request so the rationale dialog, which runs later, asks with
     * the code that onRequestPermissionsResult matches.
     */
    int pendingRequestCode;
    /**
     * Remembers which photo to use once the permission answer arrives in
     * onRequestPermissionsResult.
     */
    private int pendingItemPosition;

    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a vertical list.
     */
    private int layoutType = 1;

    private final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any ACTION_WALLPAPER_CHANGED arriving while the flag is false is ignored; clearing
            // it after the toast keeps later changes silent.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Item count and thumbnail names come from the index array, while wallpaper and share use
     * getAssetPath, which reads a separate array at the same position.
     */
    public final class PhotoGridAdapter extends RecyclerView.Adapter {

        private Context context;
        private final LayoutInflater inflater;

        private ThumbnailCache imageLoader = null;

        int photoIndexArrayId = R.array.Gallery128745_photo_index_files;
        /**
         * These field initializers run when the adapter is constructed and use the outer
         * activity's resources, so the adapter can only be built once the activity has a context,
         * as in onCreate.
         */
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(photoIndexArrayId);

        public PhotoGridAdapter(Context context) {

            this.context = context;
            inflater = LayoutInflater.from(context);
            // Thumbnails go through the shared cache instance instead of one per adapter.
            imageLoader = ThumbnailCache.getInstance(context);

        }

        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView) {

                super(itemView);
                itemView.setOnClickListener(this);
                // With both actions disabled no listener is set, so a long press shows no menu.
                if (wallpaperAllowed || shareAllowed) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Square thumbnail whose side comes from the size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }

            }

            @Override
            public void onClick(View v) {

                // The position can be RecyclerView.NO_POSITION (-1) if the holder has been
                // unbound; it is passed on unchanged.
                int position = getAdapterPosition();

                // open the detail screen for the selected photo
                try {
                    // The detail class is loaded by name; if it cannot be found the tap does
                    // nothing.
                    Class activityClass = Class.forName("com.ixtavel.wallpaper.uut.Gallery128745_Content");
                    Intent intent = new Intent(Gallery128745.this, activityClass);
                    // If the detail activity is already in the back stack, the activities above it
                    // are cleared and it is reused.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", position);
                    ActivityStarter.start(Gallery128745.this, intent);
                } catch (ClassNotFoundException e) {
                }

            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

                int itemPosition = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperAllowed) {
                    // The item id carries the adapter position and the group id carries the action
                    // (1 wallpaper, 3 share); long-pressing the fifth thumbnail adds items with id
                    // 4.
                    menu.add(1, itemPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareAllowed) {
                    menu.add(3, itemPosition, 0, R.string.photo_context_menu_share);
                }

            }

        }

        @Override
        public final int getItemCount() {

            // The index array and the array read by getAssetPath must have the same length and
            // order, or a tapped thumbnail would map to a different file.
            return photoFiles.length;

        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Asset paths are relative to the assets root; entry "a.jpg" becomes the gallery
                // folder path plus "/a.jpg".
                String assetFileName = "Gallery128745/gallery_747083_578290_128745/" + photoFiles[position];
                ThumbnailLoadTask task = new ThumbnailLoadTask(thumbnailHolder.thumbnail, assetFileName);
                // The tag records which asset this view expects; on a cache hit the image is shown
                // at once and the tag is cleared.
                thumbnailHolder.thumbnail.setTag(assetFileName);
                // A non-null result is a cached drawable shown immediately; a null result leaves
                // the view to the task handed to the cache.
                BitmapDrawable cachedThumbnail = imageLoader.get(assetFileName, task);
                if (cachedThumbnail != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(cachedThumbnail);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated against the parent for layout params but not attached, as RecyclerView
            // attaches the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view);

        }

    }

    private Uri prepareWallpaperUri(int itemPosition, boolean forWallpaper) {

        Uri wallpaperUri = null;
        File wallpaperFile = null;

        String wallpaperAssetPath = getAssetPath(itemPosition);

        if (wallpaperAssetPath != "") {
            Uri assetUri = Uri.parse(wallpaperAssetPath);

            if (assetUri != null) {

                String fileName;

                String lastPathSegment = assetUri.getLastPathSegment();
                // The extension is everything from the last dot, so "beach.jpg" gives ".jpg".
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));

                if (forWallpaper) {
                    fileName = "wallpaper";
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                    } else {
                        // default extension
                        extension = ".jpg";
                    }
                }
                else {
                    if (lastPathSegment != null && !"".equals(lastPathSegment)) {
                        fileName = lastPathSegment;
                    } else {
                        // default name and extension
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File wallpaperFolder;

                // FROYO is API 8, the first level with getExternalStoragePublicDirectory; older
                // devices build the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    wallpaperFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Motorcross HD Wallpaper");
                } else {
                    // API 7
                    wallpaperFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Motorcross HD Wallpaper");
                }

                // Creates the folder and any missing parents on first use.
                if (!wallpaperFolder.exists()) {
                    wallpaperFolder.mkdirs();
                }

                String destinationFolderPath = wallpaperFolder.getAbsolutePath();
                String destinationFilePath;

                boolean isFileCopied = false;

                if (destinationFolderPath != null) {
                    destinationFilePath = uniqueFilePath(destinationFolderPath, fileName, extension);
                }
                else {
                    destinationFilePath = null;
                }

                if (destinationFilePath != null) {
                    wallpaperUri = Uri.parse(destinationFilePath);

                    if (wallpaperUri != null) {
                        wallpaperFile = new File(wallpaperUri.getPath());
                    }
                } else {
                    wallpaperUri = null;
                }

                if (wallpaperFile != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the package;
                        // otherwise it throws FileNotFoundException, an IOException, so the method
                        // returns null.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(wallpaperAssetPath);
                        copyAssetToFile(afd, wallpaperFile);
                        isFileCopied = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // a failed copy is not handed on
                        wallpaperUri = null;
                    }
                }

                if (isFileCopied) {
                    // Scanning happens only after a successful copy, so the gallery and MediaStore
                    // can see the new file.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri));
                }

            }

        }

        return wallpaperUri;

    }

    /**
     * Maps a grid position to its asset path, or "" when the array entry at that position is
     * empty; position 2 with entry "c.jpg" gives the gallery folder plus "/c.jpg".
     */
    private String getAssetPath(int itemPosition) {

        String wallpaperAssetPath = "";

        // look up the asset file name for this position
        String[] photoFiles = getResources().getStringArray(R.array.Gallery128745_photo_files);

        if (photoFiles[itemPosition] != "") {
            wallpaperAssetPath = "Gallery128745/gallery_747083_578290_128745/" + photoFiles[itemPosition];
        }

        return wallpaperAssetPath;

    }

    private static String uniqueFilePath(String path, String baseFileName, String extension)
    {

        int suffix = 0;
        String file = baseFileName + extension;
        File dir = new File(path);
        File candidate = new File(dir, file);

        while (candidate.exists()) {
            suffix++;
            file = baseFileName + suffix + extension;
            candidate = new File(dir, file);
        }

        return "file://" + path + File.separator + file;

    }

    /**
     * Streams the asset into the file in 8 KB chunks; errors are printed and rethrown so
     * prepareWallpaperUri can drop the uri.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] data = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            int count = 0;
            // read returns -1 at end of stream; each pass writes only the count bytes actually
            // read.
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

    }

    /**
     * On API 9 and up, or where VendorWallpaper is available, copies the asset to storage, turns
     * it into a MediaStore uri and offers an "attach data" chooser; if nothing handles it, it
     * tries the vendor picker, then sets the wallpaper straight from the asset. Older devices
     * without the vendor option only use the direct path.
     */
    private void setAsWallpaper(int itemPosition) {

        if (wallpaperAllowed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || VendorWallpaper.isAvailable()) {
                if (wallpaperAllowed) {
                    String wallpaperAssetPath = getAssetPath(itemPosition);
                    if (wallpaperAssetPath != "") {
                        Uri wallpaperUri = prepareWallpaperUri(itemPosition, wallpaperAllowed);
                        // A null uri means the copy failed or the asset path was empty, so the
                        // user is told and nothing else runs.
                        if (wallpaperUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File wallpaperFile = new File(wallpaperUri.getPath());
                        String externalStoragePath = wallpaperFile.getAbsolutePath();
                        // Looks up an existing MediaStore row for the copied file by its path,
                        // since the scan requested earlier may already have added one.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{externalStoragePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                            wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (wallpaperFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, externalStoragePath);
                            wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            wallpaperUri = null;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (wallpaperUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the receiving app open the content uri without its own storage
                            // permission.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // Fallback order when no activity handles the chooser: vendor
                                // picker first, then setting the wallpaper directly.
                                if (VendorWallpaper.hasPicker()) {
                                    VendorWallpaper.showPicker(this);
                                } else {
                                    // fall back to setting the wallpaper directly
                                        try {
                                            if (wallpaperAssetPath != "") {
                                                try {
                                                    // Set before setStream so the WALLPAPER_CHANGED
                                                    // broadcast that setStream causes finds the flag set
                                                    // and shows the toast.
                                                    wallpaperSetPending = true;
                                                    InputStream imageStream = getResources().getAssets().open(wallpaperAssetPath);
                                                    try {
                                                        WallpaperManager.getInstance(this).setStream(imageStream);
                                                    } finally {
                                                        // The asset stream is closed in finally even if
                                                        // setStream throws.
                                                        imageStream.close();
                                                    }
                                                    getActivityTitleForAnalytics();
                                                } catch (IOException e1) {
                                                    // Cleared so a later wallpaper change made elsewhere
                                                    // gives no success toast.
                                                    wallpaperSetPending = false;
                                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                        catch (NullPointerException e2) {
                                        }
                                }
                            }
                        }
                    }
                }
            }
            else {

                // before API 9, set the wallpaper directly

                String wallpaperAssetPath = getAssetPath(itemPosition);

                // Same direct path as the fallback above, used when neither the API level nor the
                // vendor option allows the chooser.
                if (wallpaperAssetPath != "") {

                    try {
                        // Set before setStream for the same reason as in the fallback: the
                        // receiver must see it when the change broadcast arrives.
                        wallpaperSetPending = true;
                        InputStream imageStream = getResources().getAssets().open(wallpaperAssetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(imageStream);
                        } finally {
                            imageStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Reset on failure so the toast is not shown for a later unrelated change.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

    /**
     * Title and type strings reported to the superclass's analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery128745_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {

        return false;

    }

    @Override
    public String[] getParentClassNamesArray() {

        // Class names of the possible parent screens come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);

    }

    @Override
    protected boolean isDetailActivity() {

        return false;

    }

    @Override
    protected boolean isParentReachable() {

        // Going up to the parent is offered only under the "material" theme.
        return sThemeChecker.isTheme(this, "material");

    }

    @Override
    protected boolean isToolbarEnabled() {

        return true;

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * The item id is the adapter position and the group id the action, both set in
     * ThumbnailHolder.onCreateContextMenu.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean handled = true;
        int itemSelected = item.getItemId();

        // getAdapterPosition() returns NO_POSITION when the holder is not bound to a position, so
        // such items go to the superclass.
        if (itemSelected != RecyclerView.NO_POSITION) {

            switch (item.getGroupId()) {

                case 1:

                    // handle Set As
                    if (wallpaperAllowed) {
                        // Code 2 is the case onRequestPermissionsResult handles, where it
                        // continues with pendingItemPosition.
                        pendingRequestCode = 2;
                        pendingItemPosition = itemSelected;
                        // With the permission already granted the wallpaper is set at once;
                        // otherwise the request is sent, after a rationale dialog if the system
                        // asks for one.
                        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                                String rationaleMsg = getString(R.string.file_save_permission_request);
                                // One listener serves both buttons; only OK sends the request, so
                                // Cancel leaves the wallpaper unchanged.
                                DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dlgInterface, int msg) {
                                        switch (msg) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery128745.this, new String[]{WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                AlertDialog alert = new AlertDialog.Builder(Gallery128745.this)
                                        .setMessage(rationaleMsg)
                                        .setPositiveButton(android.R.string.ok, okButtonListener)
                                        .setNegativeButton(android.R.string.cancel, okButtonListener)
                                        .create()
                                        ;
                                alert.show();
                            }
                            else {
                                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        }
                        else {
                            setAsWallpaper(itemSelected);
                        }
                    }

                    break;
                // The menu built by ThumbnailHolder adds only groups 1 and 3; group 2 items count
                // as handled with no action.
                case 2:

                    break;
                case 3:

                    // handle Share
                    if (shareAllowed) {

                        Intent shareIntent = null;

                        if (shareAllowed) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            String wallpaperAssetPath = getAssetPath(itemSelected);
                            if (wallpaperAssetPath != "") {
                                // The asset is shared through a content uri built from the
                                // provider authority plus the asset path, so no copy and no
                                // storage permission are needed.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.ixtavel.wallpaper.uut.provider.FileAssetProvider/" + wallpaperAssetPath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                            else {
                                shareIntent = null;
                            }
                        }

                        // With an empty asset path the intent is dropped and nothing is started.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }

                    }

                    break;
                default:
                    // Groups other than 1 to 3 go to the superclass.
                    handled = super.onContextItemSelected(item);
                    break;
            }

        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        IntentFilter setWallpaperfilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered first thing after super.onCreate; onDestroy unregisters it.
        registerReceiver(setWallpaperReceiver, setWallpaperfilter);

        if (themeColor == -1) {
            themeColor = ThemeColors.resolve(this);
        }

        setToolbarTitle(R.string.Gallery128745_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {

            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Thumbnails are at most a third of the shorter side and the column count is rounded
            // up so they fill the width; for 1000x1800, min(333, 600)=333, 1000/333=3, 3 < 3.003
            // so 4 columns, then 1000/4=250.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;

            // Compares with the exact quotient so any leftover width adds a column; for 1080x1920,
            // 1080/360 is exactly 3 and no column is added.
            if (columnCount < (double)display.getWidth() / thumbnailSize) {
                ++columnCount;
            }
            // Recomputed from the final column count so columns times size never exceeds the
            // display width.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch(layoutType) {

                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);

            }

            recyclerView.setLayoutManager(layoutManager);

            // Created after thumbnailSize is final, since its holders read that field.
            adapter = new PhotoGridAdapter(this);

            if (layoutType == 1) {
                // Spacing is only added in grid mode.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);

        }

        // Fills the ad area of the layout after the grid is set up.
        ContentAds.show(this, findViewById(R.id.contentAdLayout));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Pairs with the registration in onCreate; after this the activity gets no more wallpaper
        // broadcasts.
        unregisterReceiver(setWallpaperReceiver);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            // Case 2 is the wallpaper request sent from onContextItemSelected or its rationale
            // dialog.
            case 2:

                // An empty result array means the request was interrupted; a denial or an empty
                // array leaves the wallpaper unchanged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemPosition);
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    @Override
    protected void setContentView() {

        // The layout must contain the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);

    }

}
