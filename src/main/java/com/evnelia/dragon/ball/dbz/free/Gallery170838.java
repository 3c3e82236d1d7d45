/*
 * Shows a swipeable gallery of photos bundled in the app's assets, one PhotoViewerFragment per
 * entry of the Gallery170838_photo_files string array, and lets the user toggle captions, share
 * the current photo or set it as wallpaper. PhotoPagerAdapter builds fragments from three parallel
 * resource arrays and keeps weak references to them so the activity can push the shared
 * captionsVisible flag to every live page; that flag also survives recreation through the
 * "CaptionState" key. Setting a wallpaper first passes through ensureStoragePermission, then
 * either streams the asset to WallpaperManager or copies it into a public Pictures folder, finds
 * or inserts its MediaStore row and offers an ATTACH_DATA chooser. The wallpaperPending flag links
 * the direct-stream path to WallpaperChangeReceiver, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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
 * Acts as its own page-change listener; onCreate attaches it to the pager after the adapter is
 * set.
 */
public class Gallery170838 extends AndromoActivity
implements ViewPager.OnPageChangeListener {

    /**
     * Sent with every storage permission request and matched in onRequestPermissionsResult; any
     * other code goes to the superclass.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 2;

    /**
     * Static, so one helper is shared by all instances of this activity; only isParentReachable
     * uses it.
     */
    private static AndromoActivity.ParentNavigationHelper navigationHelper = new AndromoActivity.ParentNavigationHelper();

    /**
     * Read once per instance at construction; it gates the context menu entry, removes the options
     * menu entry and is checked again inside setPhotoAsWallpaper.
     */
    private boolean wallpaperSupported = !FeatureFlags.isWallpaperDisabled();

    /**
     * One receiver per activity instance; the registerReceiver in onCreate must stay paired with
     * the unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Set just before a request so the dialog's click listener, which runs later, sends the same
     * code that onRequestPermissionsResult expects.
     */
    private int storagePermissionRequestCode;

    // fields
    private AdManager adsManager = null;
    /**
     * Created in onCreate; its fragmentRefs map is read directly by the captions toggle.
     */
    Gallery170838.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * True only while the direct WallpaperManager.setStream path is in progress or has just
     * finished; the ATTACH_DATA chooser path leaves it untouched, so only direct sets produce the
     * success toast.
     */
    private boolean wallpaperPending = false;
    int currentIndex = -1;
    /**
     * While this is false, onCreate ignores the index_position extra and the pager opens on its
     * first page.
     */
    private boolean useIndexExtra = false;
    /**
     * Gates the share entry in both menus and the share intent itself; createShareIntent returns
     * null when it is false.
     */
    private boolean shareSupported = true;
    /**
     * When false, the captions toggle is removed from the options menu and pages start without
     * captions.
     */
    private boolean captionsByDefault = true;
    /**
     * Live caption state shared by all pages; onCreate and onRestoreInstanceState overwrite it
     * from saved state.
     */
    private boolean captionsVisible = captionsByDefault;

    // overrides
    @Override
    public final void onPageScrollStateChanged(final int state) {

    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels) {
        // Applies the current caption state to this page and to the following page without
        // animation. position + 1 past the last page is dropped by the bounds check in
        // setFragmentCaptions.
        setFragmentCaptions(position, captionsVisible, false);
        setFragmentCaptions(position + 1, captionsVisible, false);
    }

    /**
     * Only the selected page gets the caption state here; the neighbour that scrolls into view was
     * already updated by onPageScrolled.
     */
    @Override
    public final void onPageSelected(final int position) {
        this.pager.activeItem = null;
        setFragmentCaptions(position, captionsVisible, false);
    }

    // members
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery170838_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Forces pinned variants of the two unpinned detail styles, e.g.
     * DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage; any other style id is
     * returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        final int superResId = super.getDetailOverridesResId();

        if (superResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (superResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        } else {
            return superResId;
        }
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

    /**
     * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
     * is accepted but does nothing. Handled groups return true even when the feature flag blocks
     * the action, so the superclass never sees them.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int index = this.pager.getCurrentItem();
        if (index != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperSupported) {
                        ensureStoragePermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareSupported) {
                        Intent intent = createShareIntent(index);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery170838_activity_title);
        // With saved state the flag comes from "CaptionState", defaulting to true if the key is
        // absent; on a fresh start it comes from captionsByDefault.
        this.captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsByDefault;

        this.adsManager = AdManager.getInstance(this);

        // listen for the wallpaper change caused by ATTACH_DATA
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper action can run, so a change caused by setStream is
        // always observed while the activity exists.
        registerReceiver(wallpaperChangeReceiver, filter);

        // load photos view pager
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts a 16dp gap between pages into pixels; on a density of 2.0 that is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // jump to intent-specified photo if necessary
        if (useIndexExtra) {
            // -1 is the sentinel for "no extra", so an absent bundle or key leaves the pager on
            // its current page.
            int index = -1;

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                // false jumps straight to the page without a smooth-scroll animation.
                pager.setCurrentItem(index, false);
            }
        }

        // load ads
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.evnelia.dragon.ball.dbz.free.ads.AdSlot.CONTENT);
    }

    /**
     * Items are identified only by group id (1 wallpaper, 3 share); item ids are all 0, so
     * onContextItemSelected must switch on getGroupId.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperSupported) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareSupported) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Inflates the XML menu, drops entries for disabled features and then adds the share action in
     * code, shown as an icon on the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!this.captionsByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareSupported) {
            MenuItem item = menu.add(android.view.Menu.NONE, R.id.share,
                    android.view.Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // load ads
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), com.evnelia.dragon.ball.dbz.free.ads.AdSlot.CONTENT);
    }

    /**
     * Unregisters after super so the receiver stays live through the superclass teardown; a second
     * onDestroy without a fresh registration would throw from unregisterReceiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    /**
     * The wallpaper item does not check wallpaperSupported itself; it relies on the item being
     * removed from the menu and on setPhotoAsWallpaper rechecking the flag.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                ensureStoragePermission();
                return true;
            case R.id.share: {
                int index = this.pager.getCurrentItem();
                startActivity(createShareIntent(index));
                return true;
            }
            case R.id.captions: {
                // turn captions on/off
                this.captionsVisible = !this.captionsVisible;
                int currentIndex = this.pager.getCurrentItem();
                // The visible page animates its change; every other live page switches instantly
                // in the loop below.
                setFragmentCaptions(currentIndex, this.captionsVisible, true);

                // loop through all live fragments to turn on/off captions
                // (so captions stay in sync properly later on when
                //  navigating between photos)
                for (int index = 0; index < pagerAdapter.getCount(); index++) {
                    Fragment liveFragment = null;
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(index);
                    if (fragmentRef != null) {
                        liveFragment = fragmentRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) liveFragment;
                    if (index != currentIndex) {
                        if (fragment != null) {
                            fragment.setCaptionVisible(captionsVisible, false);
                        }
                    }
                }

                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the first grant result is checked because only one permission is ever requested. The
     * current page is read when the result arrives, so if the user swiped meanwhile, the newly
     * shown photo is the one that gets used.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE: {
                // if request is cancelled, the result arrays are empty
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int index = this.pager.getCurrentItem();
                    setPhotoAsWallpaper(index);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Restores the flag before super restores views and fragments, so any fragment rebuilt
        // through getItem reads the restored value.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "CaptionState" key read by onCreate and onRestoreInstanceState.
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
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
        // The photo_main layout must contain the PhotoViewPager with id pager and the LinearLayout
        // with id contentAdLayout that onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    /**
     * There are three outcomes: permission already held, so the wallpaper is set at once; a
     * rationale dialog shown first; or a direct system request. The last two finish in
     * onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        // first ensure that we have a valid permission to run the task that needs it
        storagePermissionRequestCode = WRITE_EXTERNAL_STORAGE_REQUEST_CODE;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // should we display a custom rationale?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);

                // define the dialog interaction's handler
                final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button triggers the system request; cancel or any
                        // other dismissal ends the flow with no wallpaper set.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery170838.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequestCode);
                                break;

                            default:
                                break;
                        }
                    }
                };

                // actually spawn the dialog
                android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(android.R.string.cancel, dialogClickListener).create();

                dialog.show();
            } else {
                // no custom rationale
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        } else {
            // already have the requested permission: carry on
            int index = this.pager.getCurrentItem();
            setPhotoAsWallpaper(index);
        }
    }

    private Uri exportPhotoToPictures(final int index, final boolean prependWallpaper) {
        // get the photo's asset path
        String photoPath = getPhotoAssetPath(index);
        Uri targetUri = null;
        if (photoPath != "") {
            Uri photoAssetUri = Uri.parse(photoPath);

            if (photoAssetUri != null) {
                // The last path segment still includes the extension, e.g. "abc.png"; the
                // extension is split off below.
                String filenameNoExt = photoAssetUri.getLastPathSegment();
                String filenameExt = "";
                int lastDotIdx = filenameNoExt.lastIndexOf(".");
                // The extension keeps its leading dot, e.g. ".png", so it can be appended directly
                // to a stem.
                filenameExt = filenameNoExt.substring(lastDotIdx);

                if (prependWallpaper) {
                    if (filenameNoExt != null && !"".equals(filenameNoExt)) {
                        int extIndex = filenameNoExt.lastIndexOf(".");
                        filenameExt = filenameNoExt.substring(extIndex);
                        filenameNoExt = "wallpaper";
                    } else {
                        filenameNoExt = "wallpaper";
                        filenameExt = ".jpg";
                    }
                } else if (filenameNoExt == null || "".equals(filenameNoExt)) {
                    filenameNoExt = "image";
                    filenameExt = ".jpg";
                }

                File galleryFolder;
                // From API 8 the public Pictures directory comes from the platform; older builds
                // put together the same Pictures path under external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    galleryFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator
                            + "learn to draw goku");
                } else {
                    galleryFolder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "learn to draw goku");
                }
                if (!galleryFolder.exists()) {
                    galleryFolder.mkdirs();
                }

                // file to create: first try to exploit the file's original name,
                //  then opt for a counter-suffixed filename if needed
                String galleryFolderPath = galleryFolder.getAbsolutePath();
                if (galleryFolderPath != null) {
                    galleryFolderPath = uniqueFilePath(galleryFolderPath, filenameNoExt, filenameExt);
                }

                File targetFile = null;
                if (galleryFolderPath != null) {
                    targetUri = Uri.parse(galleryFolderPath);
                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                }

                // copy file from assets to gallery folder
                if (targetFile != null) {
                    try {
                        // AssetManager.openFd needs the asset to be stored uncompressed in the
                        // package; otherwise it throws, and the method returns null.
                        AssetFileDescriptor pictureAFD = getResources().getAssets().openFd(photoPath);

                        copyAssetToFile(pictureAFD, targetFile);

                        // scan the file to ensure that it gets picked up
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
                        // Asks the media scanner to index the new file; scanning is asynchronous,
                        // which is why setPhotoAsWallpaper may still need to insert the MediaStore
                        // row itself.
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }
            }
        }

        return targetUri;
    }

    /**
     * instantiateItem returns the fragment the adapter already holds for index, or creates one
     * through getItem, and records it in fragmentRefs. Out-of-range indices are ignored, e.g.
     * index 10 with 10 photos.
     */
    private void setFragmentCaptions(final int index, final boolean captionsVisible, final boolean animate) {
        // ensure that the index is within valid bounds
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // change the captions display depending on the arg
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsVisible, animate);
            }
        }
    }

    /**
     * Streams the asset in 8 KiB chunks into dest, creating or overwriting the file. Errors are
     * printed and rethrown, so callers see every copy or close failure.
     */
    private static void copyAssetToFile(final AssetFileDescriptor src, final File dest) throws IOException {
        // set up the streams
        InputStream in = null;
        OutputStream out = null;
        try {
            final int bufferSize = 8 * 1024;

            byte[] buf = new byte[bufferSize];

            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            int bytesRead;
            // read returns -1 at end of stream; each chunk writes only the bytesRead bytes
            // actually filled.
            while ((bytesRead = in.read(buf)) != -1) {
                out.write(buf, 0, bytesRead);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // tidy up
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    private Intent createShareIntent(final int index) {
        Intent result = null;

        if (this.shareSupported) {
            // build a share intent for the photo, wrapped in a chooser
            Intent shareIntent;
            if (this.shareSupported) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoPath = getPhotoAssetPath(index);
                if (photoPath != "") {
                    final Uri sharedPhotoUri = Uri.parse("content://"
                            + "com.evnelia.dragon.ball.dbz.free.provider.FileAssetProvider"
                            + "/" + photoPath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, sharedPhotoUri);
                } else {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }

            if (shareIntent != null) {
                result = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return result;
    }

    /**
     * Returns "" for an out-of-range index or an empty entry; callers test the result with != "", which matches only
     * this same literal.
     */
    private String getPhotoAssetPath(final int index) {
        String result = "";

        // ensure that the index is within valid bounds
        String[] fileNames = getResources().getStringArray(R.array.Gallery170838_photo_files);
        if (index >= 0 && index < fileNames.length) {
            String photoFile = fileNames[index];
            if (!"".equals(photoFile)) {
                // Same folder prefix as getItem, so the shared, exported and displayed paths all
                // refer to the same asset.
                result = "Gallery170838/gallery_821848_685324_170838/" + photoFile;
            }
        }

        return result;
    }

    /**
     * Below API 9, and only when WallpaperHelper.supportsAttachData() is false, the asset is
     * streamed straight to WallpaperManager. Otherwise the photo is exported, resolved to a
     * MediaStore URI and offered to wallpaper apps through an ATTACH_DATA chooser, with a helper
     * prompt or a direct set as the fallback.
     */
    private void setPhotoAsWallpaper(final int index) {
        if (this.wallpaperSupported) {
            // on pre-Gingerbread devices, unless blocked, set the wallpaper directly from stream
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperHelper.supportsAttachData()) {
                String photoPath = getPhotoAssetPath(index);
                if (photoPath != "") {
                    InputStream stream;
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast it triggers
                        // reaches the receiver while the flag is still true.
                        wallpaperPending = true;
                        stream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        // Cleared on failure so a later unrelated wallpaper change does not
                        // produce a false success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // otherwise first try the ATTACH_DATA approach...
                if (wallpaperSupported) {
                    String photoPath = getPhotoAssetPath(index);
                    if (photoPath != "") {
                        // wallpaperSupported is true here, so the export is named "wallpaper" plus
                        // the asset's extension, with a counter if that name is taken.
                        // ensure that the file is visible to other apps in an accessible storage location
                        Uri wallpaperUri = exportPhotoToPictures(index, this.wallpaperSupported);
                        if (wallpaperUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // ATTACH_DATA against Images.Media.EXTERNAL_CONTENT_URI
                        File imageFile = new File(wallpaperUri.getPath());
                        String absoluteImageFilePath = imageFile.getAbsolutePath();

                        // Looks up an existing MediaStore row whose DATA column equals the
                        // exported file's absolute path.
                        String selection = MediaStore.Images.Media.DATA + "=? ";
                        String[] selectionArgs = new String[]{absoluteImageFilePath};
                        String[] projection = new String[]{MediaStore.MediaColumns._ID};

                        ContentResolver cr = getContentResolver();
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection, selection, selectionArgs, null);

                        Uri imageUri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            // A found row id of 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
                            imageUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                        } else {
                            // No row yet, usually because the scan started by
                            // exportPhotoToPictures has not finished, so the file is registered
                            // directly; insert may still return null, which skips the chooser.
                            if (imageFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, absoluteImageFilePath);

                                imageUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (imageUri != null) {
                            // broadcast an intent to launch a wallpaper setter
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            // The "mimeType" extra repeats the type for receivers that read it
                            // from extras rather than from the intent's type.
                            intent.setDataAndType(imageUri, "image/*");         // force MIME-type
                            intent.putExtra("mimeType", "image/*");

                            // Lets the chosen app read the MediaStore URI without holding storage
                            // permission itself.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                            // start the chooser in a new task
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            // No activity can handle the chooser, so either WallpaperHelper shows
                            // its fallback prompt or the asset is streamed directly as in the
                            // pre-API-9 path.
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException innerEx) {
                                // the attempt to set the wallpaper via ATTACH_DATA failed:
                                // display the prompt if necessary...
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                } else {
                                    // ...otherwise try to set the wallpaper directly
                                    try {
                                        if (photoPath != "") {
                                            InputStream stream;
                                            try {
                                                // Same pending-flag handling as the first direct
                                                // path, so the receiver toasts only after a
                                                // successful setStream.
                                                wallpaperPending = true;
                                                stream = getResources().getAssets().open(photoPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ex) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npex) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static String uniqueFilePath(final String targetPath, final String filenameNoExt, final String filenameExt) {
        String result;

        int counter = 0;
        String filenameSuffix = "";
        String filenameStem = filenameNoExt;
        File toCreate = new File(targetPath, filenameStem + filenameSuffix + filenameExt);

        while (toCreate.exists()) {
            // increment suffix, and regenerate file
            counter++;
            filenameSuffix = "" + counter;

            toCreate = new File(targetPath, filenameStem + filenameSuffix + filenameExt);
        }

        result = "file://" + targetPath + File.separator + filenameStem + filenameSuffix + filenameExt;

        return result;
    }

    // inner classes
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        // fields
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        // constructor
        public PhotoPagerAdapter(final FragmentManager mgr) {
            // FragmentStatePagerAdapter saves and destroys the state of off-screen fragments, so
            // fragmentRefs can point only to fragments that are currently attached.
            super(mgr);
        }

        // overrides
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The map entry stays but now holds a cleared reference, so callers reading
            // fragmentRefs get null for destroyed positions.
            super.destroyItem(container, position, object);

            // clear any references we may have to this fragment
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        // members
        @Override
        public final int getCount() {
            // Re-reads the resource array on each call; an empty array gives a pager with no
            // pages.
            return getResources().getStringArray(R.array.Gallery170838_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int position) {
            // Builds a fragment from the same position in the files, titles and captions arrays,
            // so the titles and captions arrays must be at least as long as the files array. The
            // current captionsVisible is passed, so pages created after a toggle start in the
            // toggled state.
            Fragment result = null;

            // get the photo number and caption arrays
            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery170838_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery170838_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery170838_photo_captions);

                // instantiate a fragment with the relevant photo number and caption
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    String photoFile = "Gallery170838/gallery_821848_685324_170838/" + photoFiles[position];
                    String photoTitle = photoTitles[position];
                    String photoCaption = photoCaptions[position];

                    result = PhotoViewerFragment.newInstance(
                            photoFile, photoTitle, photoCaption, captionsVisible, adsManager);
                }
            }

            return result;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the already attached fragment for position, or one restored
            // from saved state, or a new one from getItem; any older reference for that position
            // is cleared and replaced.
            Object obj = super.instantiateItem(container, position);

            // store our own weak reference to the fragment
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return obj;
        }
    }

    /**
     * A non-static inner class, so it reads and resets the owning activity's wallpaperPending
     * flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Any wallpaper change received while the flag is set counts as success, whatever
            // caused it; the flag is then cleared so only one toast is shown.
            if (wallpaperPending) {
                // display a wallpaper set confirmation
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

                // housekeeping
                wallpaperPending = false;
            }
        }
    }
}
