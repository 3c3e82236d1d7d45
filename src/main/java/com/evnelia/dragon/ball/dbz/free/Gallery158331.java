/*
 * Shows a fixed set of bundled image assets in a swipeable pager, one PhotoViewerFragment per
 * page, and lets the user toggle captions, share the current image or set it as wallpaper.
 * PhotoPagerAdapter builds pages from three parallel string arrays and keeps weak references to
 * live fragments, so the caption toggle and the page-change callbacks can reach them. Setting a
 * wallpaper starts in ensureStoragePermission. If a permission request is needed, it continues in
 * onRequestPermissionsResult. Either way it ends in setAsWallpaper, which hands a MediaStore URI
 * of a copied file to an ACTION_ATTACH_DATA chooser or writes the asset to WallpaperManager
 * directly. The wallpaperPending flag is shared between that direct path and WallpaperReceiver, so
 * a success toast appears only for changes this screen started. Caption visibility survives
 * recreation through the CaptionState key in the saved state bundle.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.Manifest;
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evnelia.dragon.ball.dbz.free.ads.AdSlot;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that shows the photos of a gallery in a swipeable pager
 */
public class Gallery158331 extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper serves every instance of this screen.
     */
    private static AndromoActivity.ParentNavigationHelper navigationHelper = new AndromoActivity.ParentNavigationHelper();

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;

    int selectedIndex = -1;
    private boolean hasStartIndex = false;

    /**
     * Read once when the instance is constructed, so a later flag change does not affect a screen
     * that is already open.
     */
    private boolean wallpaperAllowed = !FeatureFlags.isWallpaperDisabled();
    private boolean shareAllowed = true;
    private boolean captionsAllowed = true;

    // Used to allow saving pending wallpapers after we acquire permission
    private int permissionRequestCode;

    // Used to tell user when we are finished setting the wallpaper
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    private boolean wallpaperPending = false;
    private boolean captionsVisible = captionsAllowed;  // Only set to visible by default if we allow it
    private AdManager adManager = null;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery158331_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int result = super.getDetailOverridesResId();
        // Detail screens swap each of the two unpinned styles for its pinned variant, e.g.
        // UnpinnedNoImage becomes PinnedNoImage; any other style passes through unchanged.
        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
            result = R.style.DetailOverrides_PinnedNoImage;
        }
        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int index = pager.getCurrentItem();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        // The group id given to menu.add in onCreateContextMenu picks the action: 1 is wallpaper
        // and 3 is share, and anything unrecognised goes to the base class.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperAllowed) {  // In case this is somehow disabled since the context menu creation
                    // This may set the wallpaper at once or only after a permission dialog, so the
                    // item is consumed here either way.
                    ensureStoragePermission();
                }
                return true;
            case 2:
                return true;
            case 3:
                if (shareAllowed) {
                    Intent intent = createShareIntent(index);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the title in our custom toolbar
        setToolbarTitle(R.string.Gallery158331_activity_title);

        // Get the caption visibility value
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAllowed;
        adManager = AdManager.getInstance(this);

        // Monitor wallpaper changes so we can display a toast when the requested wallpaper change succeeds.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with unregisterReceiver in onDestroy, because unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, filter);

        // Initialize the adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Get a reference to the pager
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen, e.g. 32 px at density 2.0, so adjacent
        // photos are separated while swiping.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        // Scroll and selection callbacks go to onPageScrolled and onPageSelected, which keep each
        // visible page's caption state in step with captionsVisible.
        pager.setOnPageChangeListener(this);

        // Check to see if we need to navigate immediately to a particular image
        if (hasStartIndex) {
            int startingIndex = -1;
            Bundle startingExtras = getIntent().getExtras();
            if (startingExtras != null) {
                startingIndex = startingExtras.getInt("index_position", -1);
            }
            if (startingIndex != -1) {
                pager.setCurrentItem(startingIndex, false);
            }
        }

        // Show the ad
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad loads into this same layout again if the base class asks for a later
        // load.
        AdLoader.loadAd(this, adLayout, AdSlot.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperAllowed) {
            // The group ids used here must match the cases in onContextItemSelected.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Disabled features have their items removed after inflation rather than hidden, so they
        // leave no menu entry at all.
        if (menu != null) {
            if (!captionsAllowed) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // The share action is added in code under R.id.share, which onOptionsItemSelected routes
        // like an inflated item; it is always shown in the toolbar with an icon.
        if (shareAllowed) {
            // Create the share button
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdSlot.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle toolbar actions
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;
            case R.id.captions:
                // The toggle applies to every page: the current page animates its change and the
                // others switch instantly in the loop below.
                captionsVisible = !captionsVisible;
                final int currentIndex = pager.getCurrentItem();
                updatePageFragment(currentIndex, captionsVisible, true);
                final int pageCount = pagerAdapter.getCount();
                // Every position is walked, not just the neighbours, because the cache may still
                // hold fragments for pages scrolled far away. Positions whose WeakReference is
                // absent or already cleared are skipped. Pages built later pick up the state
                // through captionsVisible in getItem.
                for (int pageOffset = 0; pageOffset < pageCount; pageOffset++) {
                    Fragment cached = null;
                    final WeakReference<Fragment> reference = pagerAdapter.fragmentCache.get(pageOffset);
                    if (reference != null) {
                        cached = reference.get();
                    }
                    final PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (pageOffset != currentIndex && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.share:
                // Launches the chooser that createShareIntent builds around an ACTION_SEND for the
                // current page.
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 2 is the value that ensureStoragePermission stores in permissionRequestCode; other
        // codes belong to the base class.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Only one permission is requested, so only the first result is checked; a denial simply
        // ends the wallpaper action.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Continue with setting the wallpaper
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Falls back to true when the bundle has no CaptionState key.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate and in onRestoreInstanceState.
        if (outState != null) {
            // Save whether or not we should show text
            outState.putBoolean("CaptionState", captionsVisible);
        }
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
        setContentView(R.layout.photo_main);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Ignore this for now
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Make sure both this page and the one we are scrolling to are in the correct states
        updatePageFragment(position, captionsVisible, false);
        // position + 1 can be one past the last page, e.g. position 9 with 10 pages gives 10; the
        // bounds check in updatePageFragment ignores it.
        updatePageFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        pager.activeItem = null;

        // Make sure the selected page is in the correct state
        updatePageFragment(position, captionsVisible, false);
    }

    /**
     * Builds one PhotoViewerFragment per entry of the photo files array and tracks live fragments
     * by position. FragmentStatePagerAdapter can destroy and later rebuild fragments, so the cache
     * holds weak references, which destroyItem clears.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. An entry that is present may still return null from get() once
         * cleared or collected, so readers must check it.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> fragment = fragmentCache.get(position);
            if (fragment != null) {
                fragment.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count is the length of the files array, read again on every call.
            final String[] photoFiles = getResources().getStringArray(R.array.Gallery158331_photo_files);
            return photoFiles.length;
        }

        @Override
        public Fragment getItem(int position) {
            final Resources resources = getResources();
            if (resources != null) {
                final String[] photoFiles = resources.getStringArray(R.array.Gallery158331_photo_files);
                final String[] photoTitles = resources.getStringArray(R.array.Gallery158331_photo_titles);
                final String[] photoCaptions = resources.getStringArray(R.array.Gallery158331_photo_captions);
                // Titles and captions are indexed with the same position as files, so both arrays
                // must have at least as many entries as the files array.
                if (photoFiles == null || photoTitles == null || photoCaptions == null) {
                    return null;
                }
                // The asset path matches the one getPhotoAssetPath builds. Passing captionsVisible
                // makes a freshly built page start in the current caption state.
                return PhotoViewerFragment.newInstance("Gallery158331" + "/" + "gallery_821848_685324_158331" + "/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionsVisible, adManager);
            } else {
                return null;
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment it already holds for this position or builds one
            // through getItem.
            Object result = super.instantiateItem(container, position);

            if (result != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                final WeakReference<Fragment> oldEntry = fragmentCache.get(position);
                // Clearing the old entry before replacing it covers a fragment rebuilt at a
                // position that already had a cache entry.
                if (oldEntry != null) {
                    oldEntry.clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }
    }

    // Checks to see if we have storage permission and asks for it if not. Will automatically set the wallpaper if the permission is
    // already granted.
    private void ensureStoragePermission() {
        // Matches the literal 2 checked in onRequestPermissionsResult, where the granted case
        // resumes setting the wallpaper.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system reports that a rationale is due, the explanation dialog comes first.
            // OK there sends the request, and Cancel drops the wallpaper action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery158331.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(Gallery158331.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            // The permission is already held, so the wallpaper is set without waiting for a
            // callback.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    // Updates the caption state
    private void updatePageFragment(int index, boolean captions, boolean animate) {
        // Out-of-range indexes are ignored, which covers the position + 1 past the end passed in
        // by onPageScrolled.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // instantiateItem builds the fragment if the adapter has none for this index, so the
            // state is applied even to a page not yet on screen.
            final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(captions, animate);
            }
        }
    }


    /**
     * Copies through an 8 KB buffer until read returns -1. Any IOException is printed and rethrown
     * so the caller can abandon the result. The finally block closes both streams, and closing the
     * buffered output flushes its last partial buffer to the file.
     */
    private static void copyAssetToFile(final AssetFileDescriptor assetFd, final File destinationFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[8192];
            int length;
            is = new BufferedInputStream(assetFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destinationFile));
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Uri copyImageToStorage(int index, boolean createForWallpaper) {
        // Create the output image
        final String sourceUriStr = getPhotoAssetPath(index);
        Uri source = null;
        if (sourceUriStr != "") {
            source = Uri.parse(sourceUriStr);
        } else {
            return null;
        }
        if (source == null) {
            return null;
        }
        final String lastPathSegment = source.getLastPathSegment();
        // Keeps the dot, e.g. photo_3.png gives .png.
        final String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
        String fileName;
        String ext;
        if (createForWallpaper) {
            // Always name the wallpaper file "wallpaper"
            fileName = lastPathSegment != null && !"".equals(lastPathSegment) ? "wallpaper" : "wallpaper";
            ext = lastPathSegment != null && !"".equals(lastPathSegment) ? extension : ".jpg";
        } else { // If we are saving to the image gallery, use the original file name
            fileName = lastPathSegment != null && !"".equals(lastPathSegment) ? lastPathSegment : "image";
            ext = lastPathSegment != null && !"".equals(lastPathSegment) ? extension : ".jpg";
        }
        File storageDirectory;
        // FROYO and later use the public Pictures directory; older levels build the same path by
        // hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            storageDirectory = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), File.separator + "learn to draw goku");
        } else {
            // Requires WRITE_EXTERNAL_STORAGE permission.
            storageDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "learn to draw goku");
        }
        // The result of mkdirs is ignored; if the folder is missing, opening the output file
        // throws an IOException, which is caught below.
        if (!storageDirectory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            storageDirectory.mkdirs();
        }

        Uri destination = null;
        File destinationFile = null;
        final String outputImage = storageDirectory.getAbsolutePath();
        String finalPath = null;
        if (outputImage != null) {
            finalPath = uniqueFilePath(outputImage, fileName, ext);
        }
        if (finalPath != null) {
            destination = Uri.parse(finalPath);
            if (destination != null) {
                destinationFile = new File(destination.getPath());
            }
        }
        // Write the file
        if (destinationFile != null) {
            try {
                final AssetFileDescriptor fd = getResources().getAssets().openFd(sourceUriStr);
                copyAssetToFile(fd, destinationFile);
                // Asks the media scanner to index the new file so that gallery apps and MediaStore
                // can see it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destination));
            } catch (IOException exception) {
                exception.printStackTrace();
                return null;
            }
        }
        // A failed copy returns null; setAsWallpaper still checks destinationFile.exists()
        // before inserting a MediaStore row.
        return destination;
    }

    private static String uniqueFilePath(final String directory, final String fileName, final String extension) {
        // Find a file name that isn't taken yet
        String prospectiveFileName = fileName + extension;
        File prospectiveFile = new File(directory, prospectiveFileName);
        int counter = 0;
        while (prospectiveFile.exists()) {
            counter++;
            prospectiveFileName = fileName + String.valueOf(counter) + extension;
            prospectiveFile = new File(directory, prospectiveFileName);
        }
        return "file://" + directory + File.separator + prospectiveFileName;
    }

    /**
     * Returns a chooser around an ACTION_SEND whose stream is a content URI made of the provider
     * authority and the relative asset path, or null when the position has no asset path.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;
        if (shareAllowed) {
            if (shareAllowed) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                final String assetSourceUriStr = getPhotoAssetPath(position);
                if (assetSourceUriStr != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.evnelia.dragon.ball.dbz.free.provider.FileAssetProvider/" + assetSourceUriStr));
                } else {
                    return null;
                }
            }
        }
        return intent != null ? Intent.createChooser(intent, getString(R.string.share_using)) : null;
    }

    // Gets the photo asset path
    private String getPhotoAssetPath(int index) {
        // Returns an empty string for an index outside the array or an empty entry. Otherwise it
        // returns the path relative to the assets root, the same one getItem passes to the
        // fragment.
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery158331_photo_files);
        if (index < 0 || index >= photoFiles.length) {
            return "";
        }
        if (!"".equals(photoFiles[index])) {
            return "Gallery158331" + "/" + "gallery_821848_685324_158331" + "/" + photoFiles[index];
        } else {
            return "";
        }
    }

    // Sets the wallpaper using the appropriate method depending on the device
    private void setAsWallpaper(final int index) {
        // Sets the wallpaper in one of two ways. The chooser path copies the asset to storage,
        // finds or creates its MediaStore row and offers it to any app that accepts
        // ACTION_ATTACH_DATA. The direct path streams the asset into WallpaperManager and relies
        // on WallpaperReceiver for the success toast.
        if (wallpaperAllowed) {
            // Uses the ACTION_ATTACH_DATA chooser when the platform level or WallpaperHelper
            // allows it; otherwise it writes the asset straight to WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsAttachData()) {
                if (wallpaperAllowed) {
                    String source = getPhotoAssetPath(index);
                    if (source != "") {
                        // A null result means the copy failed, which ends the attempt with a
                        // failure toast.
                        final Uri destination = copyImageToStorage(index, wallpaperAllowed);
                        if (destination == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        final File destinationFile = new File(destination.getPath());
                        final String destinationPath = destinationFile.getAbsolutePath();
                        // Looks for an existing MediaStore row whose DATA column equals the copy's
                        // absolute path, in case the scanner has already registered it.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{destinationPath}, null);
                        Uri uri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (destinationFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, destinationPath);

                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed after either branch. If there is no row and no
                        // file, uri stays null and nothing is launched.
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let whichever app the user picks read the content
                            // URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            final Intent chooser_intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chosen target start in its own task.
                            chooser_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser_intent);
                            } catch (ActivityNotFoundException e) {
                                // Fall back to the device specific workaround if there is one
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    try {
                                        if (source != "") {
                                            try {
                                                // Set before setStream so that the
                                                // ACTION_WALLPAPER_CHANGED broadcast the call
                                                // triggers finds the flag and shows the toast. It is
                                                // cleared on IOException so that a later, unrelated
                                                // change is not reported as a success.
                                                wallpaperPending = true;
                                                final InputStream stream = getResources().getAssets().open(source);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                } finally {
                                                    // Closed in finally whether setStream succeeds or
                                                    // throws.
                                                    stream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                wallpaperPending = false;
                                                final Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // Nothing more we can do here
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Platforms below GINGERBREAD without ACTION_ATTACH_DATA support write the asset
                // straight to WallpaperManager, with the same pending-flag handling as the
                // fallback above.
                final String source = getPhotoAssetPath(index);
                if (source != "") {
                    try {
                        wallpaperPending = true;
                        final InputStream stream = getResources().getAssets().open(source);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        final Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        }
    }

    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate. Shows the success toast only when
     * wallpaperPending is set, then clears the flag, so each direct set produces at most one
     * toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                final Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }
}
