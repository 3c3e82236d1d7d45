/*
 * Shows a swipeable gallery of bundled asset photos, one PhotoViewerFragment per entry of the
 * photo-files string array, with options to toggle captions, share the current photo and set it as
 * wallpaper. The pager adapter creates fragments on demand and keeps weak references to them by
 * position, so the activity can reach live fragments when it updates captions. The captionsShown
 * flag is shared across every page, reapplied as pages scroll or are selected, and kept across
 * recreation under the "CaptionState" key. Setting a wallpaper first secures storage permission,
 * then copies the asset to public storage and offers an ATTACH_DATA chooser, or writes the asset
 * stream straight to WallpaperManager. A receiver for WALLPAPER_CHANGED confirms success only
 * while wallpaperPending is set.
 */
package com.evnelia.dragon.ball.dbz.free;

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
 * Full-screen pager over the photos listed in R.array.Gallery170841_photo_files, with caption
 * toggling, sharing and set-as-wallpaper. It registers itself with the pager as the listener for
 * the onPageScrolled/onPageSelected callbacks below.
 */
public class Gallery170841 extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper serves every instance of this screen; it answers isParentReachable
     * below.
     */
    private static AndromoActivity.ParentNavigationHelper navigationHelper = new AndromoActivity.ParentNavigationHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 before any permission request and matched by the case 2 branch of
     * onRequestPermissionsResult.
     */
    private int storagePermissionRequestCode;
    int selectedIndex = -1;
    private boolean hasStartIndex = false;
    /**
     * Read once per instance from FeatureFlags; it gates both menus and setAsWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it is live for the whole life of
     * the activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Raised just before WallpaperManager.setStream is called and cleared either by the receiver's
     * toast or on IOException, so the success toast appears only for wallpapers set from this
     * screen.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsEnabled, but onCreate and onRestoreInstanceState overwrite it from the
     * saved state.
     */
    private boolean captionsShown = this.captionsEnabled;
    private AdManager adManager = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery170841_activity_title);
        // With no saved state, the caption setting starts from captionsEnabled. A saved bundle
        // without the key gives true.
        this.captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabled;
        this.adManager = AdManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(this.wallpaperReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16 dp gap between pages becomes 32 px on a density-2.0 screen.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        // The adapter is attached before the listener and before any setCurrentItem call, so the
        // start page is jumped to without animation and the listener then sees that jump.
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // The "index_position" extra is read only when hasStartIndex is set. A missing extra or
        // bundle leaves startIndex at -1, which keeps the pager on page 0.
        if (this.hasStartIndex) {
            int startIndex = -1;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                startIndex = bundle.getInt("index_position", -1);
            }
            if (startIndex != -1) {
                this.pager.setCurrentItem(startIndex, false);
            }
        }
        // Loads the content ad into the layout's ad container; onDelayedAdLoad repeats this same
        // call.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlot.CONTENT);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Inflated items are removed when their feature is off, so the captions toggle and the
        // wallpaper item appear only when enabled.
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // The share item is added in code rather than inflated. SHOW_AS_ACTION_ALWAYS keeps it
        // always visible in the toolbar.
        if (this.shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        // The share item is added before calling super, so any items the base class adds come
        // after it.
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page is animated through refreshFragment, which can create its
                // fragment. The loop then sets every other cached fragment without animation.
                this.captionsShown = !this.captionsShown;
                int currentIndex = this.pager.getCurrentItem();
                refreshFragment(currentIndex, this.captionsShown, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment cachedFragment = null;
                    // fragmentRefs may hold a cleared reference for a destroyed page; get() then
                    // returns null and that page is skipped. It picks up the new flag from
                    // captionsShown in getItem when it is rebuilt.
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(i);
                    if (reference != null) {
                        cachedFragment = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if (!(i == currentIndex || fragment == null)) {
                        fragment.setCaptionVisible(this.captionsShown, false);
                    }
                }
                return true;
            case R.id.share:
                startActivity(createShareIntent(this.pager.getCurrentItem()));
                return true;
            case R.id.set_as_wallpaper:
                // Wallpaper setting goes through the permission check first; setAsWallpaper runs
                // at once only if the permission is already granted, otherwise after
                // onRequestPermissionsResult.
                ensureStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids carry the action: group 1 is wallpaper and group 3 is share. All items share
        // item id 0, so onContextItemSelected switches on getGroupId.
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        // Both actions work on the page showing now, not on the view the menu was opened from.
        int index = this.pager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        ensureStoragePermission();
                        break;
                    }
                    break;
                // Group 2 is never added by onCreateContextMenu; it is consumed with no action.
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent shareIntent = createShareIntent(index);
                        // createShareIntent gives null when sharing is off or the photo has no
                        // asset path, and then nothing is started.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            break;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlot.CONTENT);
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    public void onPageScrollStateChanged(int state) {
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170841_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart, so this screen always uses a
     * pinned toolbar style; any other style id passes through unchanged.
     */
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" key.
        return navigationHelper.isParentReachable(this, "material");
    }

    protected boolean isDetailActivity() {
        return true;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onPageSelected(int position) {
        // Clears the pager's active item before the newly selected page's caption state is
        // reapplied.
        this.pager.activeItem = null;
        refreshFragment(position, this.captionsShown, false);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While a drag is in progress the page at position and the one to its right can both be on
        // screen, so both get the current caption state. On the last page of five, position 4
        // refreshes page 4 and the call for 5 is dropped by the bounds check in refreshFragment.
        refreshFragment(position, this.captionsShown, false);
        refreshFragment(position + 1, this.captionsShown, false);
    }

    /**
     * Reaches a page's fragment through the adapter's instantiateItem, which returns the fragment
     * already held for that position or builds one with getItem, and records it in fragmentRefs.
     * Out-of-range positions, such as -1 or count, are ignored.
     */
    private void refreshFragment(int position, boolean captionsFlag, boolean animateFlag) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsFlag, animateFlag);
            }
        }
    }

    /**
     * Maps a page index to its asset path under the gallery folder. The empty string marks an
     * invalid index or a blank array entry, and every caller checks for it before opening the
     * asset.
     */
    private String getPhotoAssetPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery170841_photo_files);
        if (index < 0 || index >= photoFiles.length || "".equals(photoFiles[index])) {
            return "";
        }
        // For example, entry "a.jpg" becomes "Gallery170841/gallery_821848_685324_170841/a.jpg",
        // the same prefix getItem gives each fragment.
        return "Gallery170841/gallery_821848_685324_170841/" + photoFiles[index];
    }

    private Intent createShareIntent(int index) {
        if (this.shareEnabled) {
            Intent intent = null;
            if (this.shareEnabled) {
                intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");
                String fileAssetPrefix = "content://com.evnelia.dragon.ball.dbz.free.provider.FileAssetProvider/";
                String photoAssetPath = getPhotoAssetPath(index);
                // The stream extra points at the content provider URI built from the prefix plus
                // the asset path. An invalid index yields null, so no chooser is made.
                if (photoAssetPath != "") {
                    intent.putExtra("android.intent.extra.STREAM", Uri.parse(fileAssetPrefix + photoAssetPath));
                } else {
                    intent = null;
                }
            }
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    private void ensureStoragePermission() {
        // The same code is passed whether the request goes through the rationale dialog or
        // straight to requestPermissions.
        this.storagePermissionRequestCode = 2;
        // Without PERMISSION_GRANTED, either a rationale dialog is shown first or
        // permission is requested directly.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String explanation = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Any other button dismisses without requesting.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery170841.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery170841.this.storagePermissionRequestCode);
                                return;
                            default:
                                return;
                        }
                    }
                };
                // Both buttons share one listener; it acts only on BUTTON_POSITIVE, so cancel
                // leaves the wallpaper unset with no further request.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(explanation).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, this.storagePermissionRequestCode);
            return;
        }
        // With the permission already held, this is the only path that calls setAsWallpaper
        // without waiting for a result callback.
        setAsWallpaper(this.pager.getCurrentItem());
    }

    private void setAsWallpaper(int index) {
        if (this.wallpaperEnabled) {
            // Takes the direct path only on SDK levels below GINGERBREAD where WallpaperHelper
            // reports no ATTACH_DATA support: the asset stream is written to the wallpaper, and
            // the receiver's toast confirms it. All other devices take the chooser path below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsAttachData()) {
                String photoAssetPath = getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    try {
                        this.wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(photoAssetPath);
                        try {
                            // The stream is closed in finally whether setStream succeeds or
                            // throws; an IOException from either step resets wallpaperPending and
                            // shows the failure toast.
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.wallpaperEnabled) {
                String photoAssetPath = getPhotoAssetPath(index);
                if (photoAssetPath != "") {
                    // The photo is copied to public storage first because the ATTACH_DATA receiver
                    // needs a MediaStore content URI, not a packaged asset.
                    Uri androidFileUri = copyPhotoToStorage(index, this.wallpaperEnabled);
                    if (androidFileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File androidFile = new File(androidFileUri.getPath());
                    String filePath = androidFile.getAbsolutePath();
                    // Looks up the media row whose _data column equals the copied file's absolute
                    // path. If a row exists its _id is appended to the images URI; for example id
                    // 57 gives the images URI with "/57" at the end.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null);
                    Uri contentUri;
                    if (cursor != null && cursor.moveToFirst()) {
                        int fileId = cursor.getInt(cursor.getColumnIndex("_id"));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(fileId));
                    } else if (androidFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put("_data", filePath);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        contentUri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (contentUri != null) {
                        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The read and write grants let the receiving app open the URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK is added to the chooser intent itself, which is what
                        // startActivity launches.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e2) {
                            // When no activity handles the chooser, the helper's fallback is shown
                            // if one exists. Otherwise the asset is streamed straight into
                            // WallpaperManager, as in the direct path above.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                                return;
                            }
                            try {
                                if (photoAssetPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        InputStream stream = getResources().getAssets().open(photoAssetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        } finally {
                                            stream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e3) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e4) {
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri copyPhotoToStorage(int index, boolean renameForWallpaper) {
        String photoAssetPath = getPhotoAssetPath(index);
        File destFile = null;
        if (photoAssetPath != "") {
            Uri assetUri = Uri.parse(photoAssetPath);
            if (assetUri != null) {
                String photoFileName = assetUri.getLastPathSegment();
                // The extension includes the dot, because substring starts at the last '.'.
                String extension = photoFileName.substring(photoFileName.lastIndexOf("."));
                if (renameForWallpaper) {
                    if (photoFileName != null && !"".equals(photoFileName)) {
                        extension = photoFileName.substring(photoFileName.lastIndexOf("."));
                        photoFileName = "wallpaper";
                    } else {
                        photoFileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (photoFileName == null || "".equals(photoFileName)) {
                    photoFileName = "image";
                    extension = ".jpg";
                }
                File folder;
                // FROYO and later use the platform's public Pictures directory; older releases
                // build the same Pictures path from the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "learn to draw goku");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "learn to draw goku");
                }
                // mkdirs creates any missing parents; its result is not checked, so a failure
                // shows up later as an IOException from the copy.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                String filePath = folder.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFilePath(filePath, photoFileName, extension);
                }
                Uri androidFileUri;
                if (filePath != null) {
                    androidFileUri = Uri.parse(filePath);
                    if (androidFileUri != null) {
                        destFile = new File(androidFileUri.getPath());
                    }
                } else {
                    androidFileUri = null;
                }
                if (destFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the APK. Otherwise
                        // it throws an IOException, which is printed here, and null is returned.
                        copyAssetToFile(getResources().getAssets().openFd(photoAssetPath), destFile);
                        // The scan request is sent only after a full copy, so the media scanner
                        // indexes the new image.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", androidFileUri));
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        return null;
                    }
                }
                return androidFileUri;
            }
        }
        return null;
    }

    private static String uniqueFilePath(String folderPath, String fileName, String extension) {
        String possibleName = fileName + extension;
        File file = new File(folderPath, possibleName);
        int i = 0;
        while (file.exists()) {
            i++;
            possibleName = fileName + i + extension;
            file = new File(folderPath, possibleName);
        }
        return "file://" + folderPath + File.separator + possibleName;
    }

    /**
     * Streams the asset into destFile in 8 KB chunks until read returns -1. Any IOException is
     * printed and rethrown to the caller after both streams have been closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            while (true) {
                int i = inputStream.read(buffer);
                if (i == -1) {
                    break;
                }
                // Only the i bytes read on this pass are written, so a short last chunk does not
                // write stale buffer bytes.
                outputStream.write(buffer, 0, i);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate. Without it the activity would stay
        // registered after it is destroyed.
        unregisterReceiver(this.wallpaperReceiver);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Runs after onCreate, so the restored value here wins over what onCreate read from
            // the same bundle; both read the same key.
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under the same key onCreate and onRestoreInstanceState read, so a toggle made
            // by the user survives rotation.
            outState.putBoolean("CaptionState", this.captionsShown);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the storagePermissionRequestCode value of 2; other codes go to the base
            // class.
            case 2:
                // A grant resumes the wallpaper flow for the current page. A denial or
                // an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.pager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    // Shows a confirmation once a wallpaper set from this screen has been applied.
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            // WALLPAPER_CHANGED is also sent for wallpaper changes made elsewhere, so the flag
            // limits the toast to changes this screen started, and clearing it shows the toast at
            // most once per attempt.
            if (Gallery170841.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery170841.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per photo-file entry and keeps a position-keyed map of weak
     * references, so the activity can reach live fragments without keeping destroyed ones in
     * memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are page positions. Entries are cleared but never removed, so a key may map to a
         * reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference marks the page as gone for the caption loop in
            // onOptionsItemSelected while the key stays in the map.
            WeakReference<Fragment> reference = this.fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        public final int getCount() {
            // The page count is read from the resource array on every call, so it always matches
            // getPhotoAssetPath's bounds.
            return Gallery170841.this.getResources().getStringArray(R.array.Gallery170841_photo_files).length;
        }

        public final Fragment getItem(int position) {
            Resources resources = Gallery170841.this.getResources();
            if (resources != null) {
                // Titles and captions are parallel arrays indexed by position, so each must have
                // at least as many entries as the files array or this throws for the last pages.
                String[] photoFiles = resources.getStringArray(R.array.Gallery170841_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery170841_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery170841_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The fragment starts with the activity's current caption state, so pages
                    // built after a toggle already match it.
                    return PhotoViewerFragment.newInstance("Gallery170841/gallery_821848_685324_170841/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], Gallery170841.this.captionsShown, Gallery170841.this.adManager);
                }
            }
            return null;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment it already holds for this position or builds one
            // through getItem. Either way the map is repointed at the returned instance, replacing
            // any older reference.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> reference = this.fragmentRefs.get(position);
                if (reference != null) {
                    reference.clear();
                }
                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
    }
}
