/*
 * Shows a swipeable gallery of bundled image assets, one fragment per page, with toolbar and
 * context-menu actions to toggle captions, share the current image or set it as wallpaper. The
 * pager adapter builds each page from parallel string-array resources and keeps weak references to
 * live fragments, so caption visibility can be pushed to pages already created. Setting a
 * wallpaper first checks external-storage write permission. It then copies the asset into the
 * public Pictures folder, looks it up or registers it in the media store, and hands it to an
 * ATTACH_DATA chooser, with a direct WallpaperManager write as the other path. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast when a
 * wallpaper-change broadcast arrives while a direct write is pending.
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

public class Gallery158329 extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable
     * delegates to it.
     */
    private static AndromoActivity.ParentNavigationHelper parentHelper = new AndromoActivity.ParentNavigationHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    /**
     * Set to 2 in checkPermissionAndSetWallpaper and used by the rationale dialog's request;
     * onRequestPermissionsResult matches the same literal 2.
     */
    private int storagePermissionRequestCode;
    int selectedPosition = -1;
    /**
     * Read once when the instance is constructed, so a later change to the flag does not affect an
     * activity already built.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsAvailable = true;
    /**
     * The same receiver object must be passed to registerReceiver in onCreate and
     * unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set true just before a direct WallpaperManager write and cleared on failure or by the
     * receiver after its toast, so wallpaper changes made while nothing is pending show no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts as captionsAvailable; onCreate replaces it with the saved value when state is
     * restored.
     */
    private boolean captionsVisible = this.captionsAvailable;
    /**
     * Assigned in onCreate before the adapter is created, because getItem passes it to every new
     * page fragment.
     */
    private AdManager adManager = null;
    /**
     * Read in onCreate; only when true is the starting page taken from the launching intent's
     * extras.
     */
    private boolean openedWithIndex = false;

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * When permission is already held, the wallpaper is set at once for the current page.
     * Otherwise the answer arrives later in onRequestPermissionsResult, which resumes with
     * whatever page is current at that moment.
     */
    private void checkPermissionAndSetWallpaper() {
        this.storagePermissionRequestCode = 2;
        // Any result other than PERMISSION_GRANTED means storage is not writable yet, so the
        // copy into Pictures cannot be made.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // True when the user has already declined once, so an explanation dialog is shown
            // before the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                // The same listener serves both dialog buttons; only
                // BUTTON_POSITIVE goes on to the system prompt, any other choice
                // drops the request.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery158329.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery158329.this.storagePermissionRequestCode);
                                return;
                            default:
                                return;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            // Literal 2 must stay equal to the value of storagePermissionRequestCode and the case
            // in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
            return;
        }
        setAsWallpaper(this.photoPager.getCurrentItem());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty grantResults array, as when the request is interrupted, is treated like
                // a denial: nothing happens and no message is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.photoPager.getCurrentItem());
                    return;
                }
                return;
            default:
                // Unrecognised request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Items are removed rather than hidden, so disabled features never appear in the toolbar
        // or overflow.
        if (menu != null) {
            if (!this.captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // Share is added in code rather than from the menu resource and pinned to the toolbar as
        // an icon.
        if (this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The current page animates its caption change; the loop below switches the other
                // created pages without animation.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.photoPager.getCurrentItem();
                refreshFragmentState(currentItem, this.captionsVisible, true);
                // Positions with no entry or a cleared reference give null and are skipped; those
                // pages read the new captionsVisible when getItem builds them again.
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = this.pagerAdapter.pageFragments.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (!(i == currentItem || photoViewerFragment == null)) {
                        photoViewerFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkPermissionAndSetWallpaper();
                return true;
            case R.id.share:
                // The intent is built for whichever page is showing when the item is tapped.
                startActivity(createShareIntent(this.photoPager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // The group id, not the item id, tells the actions apart: group 1 is wallpaper and
            // group 3 is share, both with item id 0.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.photoPager.getCurrentItem();
        // Without a valid page there is nothing to act on, so the base class handles the item.
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        // A known group returns true even when its feature is disabled, which consumes the
        // selection.
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    checkPermissionAndSetWallpaper();
                    break;
                }
                break;
            case 2:
                break;
            case 3:
                if (this.shareEnabled) {
                    Intent shareIntent = createShareIntent(currentItem);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                        break;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery158329_activity_title);
        // A bundle without the key falls back to visible captions.
        if (bundle != null) {
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsAvailable;
        }
        // Must happen before the adapter exists, since getItem hands adManager to each fragment.
        this.adManager = AdManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Listens for wallpaper changes so a pending direct write can be confirmed to the user.
        registerReceiver(this.wallpaperChangeReceiver, intentFilter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.photoPager = (PhotoViewPager) findViewById(R.id.pager);
        // 16dp becomes 32px at density 2.0 and 48px at 3.0.
        this.photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.photoPager.setAdapter(this.pagerAdapter);
        // The activity itself receives page events, which keep caption state in sync on
        // neighbouring pages.
        this.photoPager.setOnPageChangeListener(this);
        if (this.openedWithIndex) {
            int startIndex;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                startIndex = extras.getInt("index_position", -1);
            } else {
                startIndex = -1;
            }
            // -1 marks both a missing extras bundle and a missing key, leaving the pager on its
            // first page.
            if (startIndex != -1) {
                this.photoPager.setCurrentItem(startIndex, false);
            }
        }
        // The content ad is loaded here and again from onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlot.CONTENT);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both this page and the next are refreshed; refreshFragmentState ignores a position past the last
        // page.
        refreshFragmentState(position, this.captionsVisible, false);
        refreshFragmentState(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // The pager's activeItem is reset on every page change before the new page's caption state
        // is applied.
        this.photoPager.activeItem = null;
        refreshFragmentState(position, this.captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * The bounds check lets callers pass position+1 or other out-of-range positions safely.
     * instantiateItem is called for its return value, and the adapter override also records the
     * result in pageFragments.
     */
    private void refreshFragmentState(int position, boolean visible, boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.photoPager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Copies in 8192-byte chunks until read returns -1; each write uses the count read, so a short
     * last chunk of 100 bytes writes only those 100. IOExceptions are printed and rethrown, which
     * makes exportImageToGallery return null.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        byte[] buffer = new byte[8192];
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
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

    /**
     * Builds a chooser around an image/jpeg SEND intent whose stream is the asset path under the
     * app's FileAssetProvider authority. Returns null when sharing is off or no path exists for position.
     */
    private Intent createShareIntent(int position) {
        // Returns null when sharing is off or getPhotoPath gives the empty string.
        if (this.shareEnabled) {
            Intent intent;
            if (this.shareEnabled) {
                intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.evnelia.dragon.ball.dbz.free.provider.FileAssetProvider/" + photoPath));
                } else {
                    intent = null;
                }
            } else {
                intent = null;
            }
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
            return null;
        }
        return null;
    }

    /**
     * Maps a pager position to its asset path. The empty string means the position is outside the
     * array or its entry is blank, and callers test for that value.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery158329_photo_files);
        // With five files, positions 0 to 4 give a path, while -1 or 5 give the empty string.
        if (position < 0 || position >= photoFiles.length || "".equals(photoFiles[position])) {
            return "";
        }
        return "Gallery158329/gallery_821848_685324_158329/" + photoFiles[position];
    }

    /**
     * Has two strategies: export the asset and let another app set it through ATTACH_DATA, or
     * write the asset straight to WallpaperManager. Failures of the export show a toast.
     */
    private void setAsWallpaper(int position) {
        if (this.wallpaperEnabled) {
            InputStream stream;
            // The chooser path runs on API 9 and above or when WallpaperHelper reports ATTACH_DATA
            // support; other devices go to the direct write further down.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsAttachData()) {
                if (this.wallpaperEnabled) {
                    String photoPath = getPhotoPath(position);
                    if (photoPath != "") {
                        // A copy on external storage is needed because the receiving app gets a
                        // media-store URI, not the packed asset.
                        Uri exportedUri = exportImageToGallery(position, this.wallpaperEnabled);
                        if (exportedUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File file = new File(exportedUri.getPath());
                        String absolutePath = file.getAbsolutePath();
                        Uri mediaUri;
                        // Looks the exported path up in the images table; an existing row is
                        // reused, otherwise one is inserted below.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // For a row with _id 42 the result is the images EXTERNAL_CONTENT_URI
                            // with 42 appended.
                            mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                        } else if (file.exists()) {
                            // The new row carries only the file path.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_data", absolutePath);
                            mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        } else {
                            mediaUri = null;
                        }
                        // Closed after both branches, so the cursor is released whether or not a
                        // row was found.
                        if (cursor != null) {
                            cursor.close();
                        }
                        // When no media URI could be obtained the method returns without a
                        // message.
                        if (mediaUri != null) {
                            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                            intent.setDataAndType(mediaUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the chosen app open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser open its target in a separate task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                                return;
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                    return;
                                }
                                try {
                                    if (photoPath != "") {
                                        try {
                                            // Set before writing so the change broadcast, which
                                            // can come back at once, finds the flag already true.
                                            this.wallpaperPending = true;
                                            stream = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                // Closed in finally so the asset stream is released
                                                // even when setStream throws.
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                            return;
                                        } catch (IOException e2) {
                                            // Cleared on failure so a later unrelated wallpaper
                                            // change does not show the success toast.
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                    return;
                                } catch (NullPointerException e3) {
                                    return;
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            // Devices below API 9 without ATTACH_DATA support write the asset directly.
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                try {
                    this.wallpaperPending = true;
                    stream = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        stream.close();
                    }
                    getActivityTitleForAnalytics();
                    return;
                } catch (IOException e4) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private Uri exportImageToGallery(int position, boolean asWallpaper) {
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri == null) {
                return null;
            }
            File file;
            String lastPathSegment = assetUri.getLastPathSegment();
            // The extension keeps its dot, so a.jpg gives .jpg.
            String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
            // Wallpaper copies are named wallpaper plus the original extension, so cat.png becomes
            // wallpaper.png; other exports keep their own name.
            if (asWallpaper) {
                if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "wallpaper";
                    extension = ".jpg";
                } else {
                    extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                    lastPathSegment = "wallpaper";
                }
            } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                lastPathSegment = "image";
                extension = ".jpg";
            }
            // getExternalStoragePublicDirectory exists from API 8; older devices build the same
            // Pictures path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "learn to draw goku");
            } else {
                file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "learn to draw goku");
            }
            if (!file.exists()) {
                // Creates any missing parent folders; its boolean result is not checked.
                file.mkdirs();
            }
            String targetPath = file.getAbsolutePath();
            if (targetPath != null) {
                targetPath = uniqueFilePath(targetPath, lastPathSegment, extension);
            }
            Uri fileUri = targetPath != null ? Uri.parse(targetPath) : null;
            File targetFile = fileUri != null ? new File(fileUri.getPath()) : null;
            if (targetFile == null) {
                return fileUri;
            }
            try {
                // openFd gives a descriptor into the asset, which copyAssetToFile streams out.
                copyAssetToFile(getResources().getAssets().openFd(photoPath), targetFile);
                // The scan broadcast makes the new file visible to gallery apps.
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                return fileUri;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private static String uniqueFilePath(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the content ad into the same layout used in onCreate.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlot.CONTENT);
    }

    @Override
    protected boolean isParentReachable() {
        // The string argument is passed to the shared helper unchanged.
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; leaving it registered would leak the activity
        // through the receiver.
        unregisterReceiver(this.wallpaperChangeReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // Same key that onCreate and onRestoreInstanceState read back.
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // The field is restored before the base call, so anything the base call triggers sees the
        // saved caption state.
        if (bundle != null) {
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery158329_activity_title);
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen fragments and keeps their saved state.
     * pageFragments tracks the fragments currently created, by position, so the activity can reach
     * them without the pager.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references keep the map from holding destroyed fragments in memory; a collected or
         * cleared entry reads as null.
         */
        Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery158329.this.getResources();
            String[] photoFiles;
            String[] photoTitles;
            String[] photoCaptions;
            if (resources != null) {
                photoFiles = resources.getStringArray(R.array.Gallery158329_photo_files);
                photoTitles = resources.getStringArray(R.array.Gallery158329_photo_titles);
                photoCaptions = resources.getStringArray(R.array.Gallery158329_photo_captions);
                if (!(photoFiles == null || photoTitles == null || photoCaptions == null)) {
                    // The caption state and ad manager at creation time are passed in, so a page
                    // rebuilt later picks up the current toggle.
                    return PhotoViewerFragment.newInstance("Gallery158329/gallery_821848_685324_158329/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery158329.this.captionsVisible, Gallery158329.this.adManager);
                }
            }
            return null;
        }

        @Override
        public final int getCount() {
            // Reads the resource array on every call rather than caching its length.
            return Gallery158329.this.getResources().getStringArray(R.array.Gallery158329_photo_files).length;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            // The base returns the fragment already added for this position, or builds one through
            // getItem.
            Object item = super.instantiateItem(viewGroup, position);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> weakReference = this.pageFragments.get(position);
                if (weakReference != null) {
                    // Any earlier reference for the position is cleared before it is replaced by
                    // the current fragment.
                    weakReference.clear();
                }
                this.pageFragments.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return item;
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object obj) {
            super.destroyItem(viewGroup, position, obj);
            // The map entry stays but its reference is cleared, so loops over positions see null
            // for destroyed pages.
            WeakReference<Fragment> weakReference = this.pageFragments.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }
    }

    /**
     * Inner class so it can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change that follows a direct write from this activity produces the toast; the
            // flag is then cleared so one write gives one message.
            if (Gallery158329.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery158329.this.wallpaperPending = false;
            }
        }
    }
}
