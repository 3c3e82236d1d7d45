/*
 * Shows the bundled photos of one asset folder in a swipeable pager, and lets the user toggle
 * captions, share the current photo and set it as wallpaper. PhotoPagerAdapter builds each page
 * from the same index of three parallel string arrays (files, titles, captions) and keeps weak
 * references to the fragments it has handed out. The menu toggle, the page-change callbacks and
 * the saved instance state all share captionState. The wallpaper action runs from a menu item
 * through checkPermissionAndSave, and if needed through the permission dialog and
 * onRequestPermissionsResult, to setAsWallpaper. WallpaperChangeReceiver is registered in onCreate
 * and unregistered in onDestroy, and shows a success toast after a direct wallpaper write.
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

public class Gallery170843 extends AndromoActivity
    implements ViewPager.OnPageChangeListener
{
    /**
     * The page count and page content come from the photo file array. Beside the fragment
     * manager's own bookkeeping, the adapter maps each position to a weak reference to the
     * fragment last instantiated there, so the caption toggle can reach pages that already exist.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {

        /**
         * After the base class drops the page, the weak reference at that position is cleared so
         * the caption loop in onOptionsItemSelected skips it. The map entry itself stays and holds
         * an empty reference.
         */
        @Override
        public final void destroyItem(ViewGroup viewgroup, int position, Object obj)
        {
            super.destroyItem(viewgroup, position, obj);
            WeakReference<Fragment> weakreference = fragmentRefs.get(position);
            if (weakreference != null)
            {
                weakreference.clear();
            }
        }

        @Override
        public final int getCount()
        {
            // The count is read from resources on each call, so it always matches the length of
            // the file array that getItem and getPhotoPath index with the same position.
            return Gallery170843.this.getResources().getStringArray(R.array.Gallery170843_photo_files).length;
        }

        /**
         * Reads index position of the files, titles and captions arrays, so the titles and
         * captions arrays need at least as many entries as the files array or indexing throws. The
         * current captionState is passed in, so a page created later starts in the caption mode
         * chosen by the toggle. Null is returned only when the resources or one of the arrays is
         * null.
         */
        @Override
        public final Fragment getItem(int position)
        {
            Resources resources = Gallery170843.this.getResources();
            if (resources != null)
            {
                String photoFiles[] = resources.getStringArray(R.array.Gallery170843_photo_files);
                String photoTitles[] = resources.getStringArray(R.array.Gallery170843_photo_titles);
                String photoCaptions[] = resources.getStringArray(R.array.Gallery170843_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null)
                {
                    // The asset path uses the same folder prefix as getPhotoPath, so sharing and
                    // setting the wallpaper resolve the same asset this page shows.
                    return PhotoViewerFragment.newInstance("Gallery170843/gallery_821848_685324_170843/" + photoFiles[position], photoTitles[position], photoCaptions[position], captionState, adManager);
                }
            }
            return null;
        }

        /**
         * Both the pager and setFragmentCaptions call this. The base class returns the fragment it
         * already holds for the position, or creates one through getItem. The result is cast to
         * PhotoViewerFragment, so every page must be one. The old weak reference is cleared and
         * replaced, so the map always points at the latest instance.
         */
        @Override
        public final Object instantiateItem(ViewGroup viewgroup, int position)
        {
            Object obj = super.instantiateItem(viewgroup, position);
            if (obj != null)
            {
                PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)obj;
                WeakReference<Fragment> weakreference = fragmentRefs.get(position);
                if (weakreference != null)
                {
                    weakreference.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(photoviewerfragment));
            }
            return obj;
        }

        /**
         * Maps a position to a weak reference, so the map does not keep the fragments reachable.
         * Entries are only ever replaced or cleared, never removed.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fragmentmanager)
        {
            super(fragmentmanager);
            fragmentRefs = new HashMap<>();
        }
    }

    /**
     * Handles the system WALLPAPER_CHANGED broadcast. It shows the toast only while
     * wallpaperSetPending is set and then clears the flag, so later wallpaper changes made
     * elsewhere stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperSetPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }

        private WallpaperChangeReceiver()
        {
        }

    }


    /**
     * Sharing and captions start on, and wallpaper support depends on FeatureFlags. captionState
     * starts equal to captionsEnabled until onCreate reads the saved value. The receiver is
     * created here but registered only in onCreate.
     */
    public Gallery170843()
    {
        lastPosition = -1;
        restoreIndexFromIntent = false;
        wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
        shareEnabled = true;
        captionsEnabled = true;
        wallpaperSetPending = false;
        captionState = captionsEnabled;
        adManager = null;
        wallpaperReceiver = new WallpaperChangeReceiver();
    }

    // Copies the photo asset into the public pictures folder and returns its file:// URI
    private Uri copyAssetToPictures(int position, boolean asWallpaper)
    {
        String assetPath = getPhotoPath(position);
        File file = null;
        if (assetPath != "")
        {
            Uri uri = Uri.parse(assetPath);
            if (uri != null)
            {
                String name = uri.getLastPathSegment();
                // Takes the extension from the last dot, dot included, so "photo.jpg" gives
                // ".jpg". The asset name must contain a dot for this substring call to succeed.
                String extension = name.substring(name.lastIndexOf("."));
                // With asWallpaper set, the copy is named "wallpaper" but keeps the asset's
                // extension. For example, "photo.jpg" becomes "wallpaper.jpg", or "wallpaper1.jpg"
                // if that name is taken.
                if (asWallpaper)
                {
                    if (name != null && !"".equals(name))
                    {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else
                    {
                        name = "wallpaper";
                        extension = ".jpg";
                    }
                } else
                if (name == null || "".equals(name))
                {
                    name = "image";
                    extension = ".jpg";
                }
                File directory;
                // On API 8 and above the platform's public Pictures directory is used. Older
                // versions build the same path by hand under the external storage root. Both place
                // the copy in the same app subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "learn to draw goku");
                } else
                {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "learn to draw goku");
                }
                // If mkdirs fails, opening the output stream in copyAssetToFile throws an
                // IOException, and the catch below returns null.
                if (!directory.exists())
                {
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null)
                {
                    absolutePath = uniqueFileUri(absolutePath, name, extension);
                }
                Uri fileUri;
                if (absolutePath != null)
                {
                    fileUri = Uri.parse(absolutePath);
                    if (fileUri != null)
                    {
                        file = new File(fileUri.getPath());
                    }
                } else
                {
                    fileUri = null;
                }
                if (file != null)
                {
                    try
                    {
                        // openFd needs the asset stored uncompressed in the APK. On an IOException
                        // null is returned.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), file);
                        // Asks the media scanner to index the new copy so it can show up in the
                        // MediaStore and in gallery apps.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
                        return fileUri;
                    }
                    catch (IOException ioexception)
                    {
                        ioexception.printStackTrace();
                        return null;
                    }
                }
                // Reached only when no File could be built, and in that case fileUri is null as
                // well.
                return fileUri;
            }
        }
        return null;
    }

    // Appends a counter to the name until no file with that name exists in the directory
    private static String uniqueFileUri(String directory, String baseName, String extension)
    {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int i = 0;
        while (file.exists())
        {
            i++;
            fileName = baseName + i + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Calls setAsWallpaper at once when write-storage permission is already held. Otherwise it
     * requests the permission, first showing a rationale dialog when the platform says one is due.
     * Request code 2 matches the check in onRequestPermissionsResult, which finishes the flow once
     * permission is granted.
     */
    private void checkPermissionAndSave()
    {
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onclicklistener = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialoginterface, int which)
                    {
                        // The same listener serves both
                        // buttons, so any other button just closes the dialog without a request.
                        switch (which)
                        {
                        default:
                            return;

                        case DialogInterface.BUTTON_POSITIVE:
                            break;
                        }
                        // Only the OK button reaches this request, and its result arrives in
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Gallery170843.this, new String[] {
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                        }, permissionRequestCode);
                    }

                };
                (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, onclicklistener).setNegativeButton(android.R.string.cancel, onclicklistener).create().show();
                return;
            } else
            {
                ActivityCompat.requestPermissions(this, new String[] {
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                }, permissionRequestCode);
                return;
            }
        } else
        {
            setAsWallpaper(viewPager.getCurrentItem());
            return;
        }
    }

    /**
     * Goes through instantiateItem instead of the weak map, so it gets the fragment the adapter
     * holds for that position, or a new one, and the weak map is refreshed at the same time.
     */
    private void setFragmentCaptions(int position, boolean visible, boolean animate)
    {
        // Out-of-range positions are ignored. This covers the position + 1 call made while on the last
        // page.
        if (position >= 0 && position < pagerAdapter.getCount())
        {
            PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
            if (photoviewerfragment != null)
            {
                photoviewerfragment.setCaptionVisible(visible, animate);
            }
        }
    }

    /**
     * Streams the asset into the file in 8 KB chunks and overwrites any existing content. Errors
     * are logged and rethrown so copyAssetToPictures can return null.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetfiledescriptor, File file)
        throws IOException
    {
        InputStream inputstream = null;
        OutputStream outputstream = null;
        try
        {
            byte buffer[] = new byte[8192];
            inputstream = new BufferedInputStream(assetfiledescriptor.createInputStream());
            outputstream = new BufferedOutputStream(new FileOutputStream(file));
            int length;
            while ((length = inputstream.read(buffer)) != -1)
            {
                outputstream.write(buffer, 0, length);
            }
        }
        catch (IOException ioexception)
        {
            ioexception.printStackTrace();
            throw ioexception;
        }
        finally
        {
            // Closing the BufferedOutputStream flushes its last buffered bytes, so the file is
            // complete only after this close.
            try
            {
                if (inputstream != null)
                {
                    inputstream.close();
                }
                if (outputstream != null)
                {
                    outputstream.close();
                }
            }
            catch (IOException ioexception1)
            {
                ioexception1.printStackTrace();
                throw ioexception1;
            }
        }
    }

    /**
     * Wraps an ACTION_SEND intent in a chooser. The stream extra is a content URI made of the
     * provider authority followed by the asset path. The type is always image/jpeg. Returns null
     * when sharing is off or the position has no photo.
     */
    private Intent createShareIntent(int position)
    {
        if (shareEnabled)
        {
            Intent intent;
            if (shareEnabled)
            {
                intent = new Intent("android.intent.action.SEND");
                intent.setType("image/jpeg");
                String assetPath = getPhotoPath(position);
                if (assetPath != "")
                {
                    intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.evnelia.dragon.ball.dbz.free.provider.FileAssetProvider/" + assetPath));
                } else
                {
                    intent = null;
                }
            } else
            {
                intent = null;
            }
            if (intent != null)
            {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    private String getPhotoPath(int position)
    {
        String photoFiles[] = getResources().getStringArray(R.array.Gallery170843_photo_files);
        // An out-of-range position or an empty entry gives an empty string, which callers treat
        // as "no photo".
        if (position < 0 || position >= photoFiles.length || "".equals(photoFiles[position]))
        {
            return "";
        } else
        {
            // For example, a file entry "a.jpg" gives the folder prefix followed by "a.jpg", the
            // same path the adapter hands to the page.
            return "Gallery170843/gallery_821848_685324_170843/" + photoFiles[position];
        }
    }

    /**
     * There are two routes. On API levels below 9, when WallpaperHelper.supportsAttachData() is
     * false, the asset stream goes straight to WallpaperManager.setStream. Otherwise the photo is
     * copied to the pictures folder and mapped to a MediaStore image URI, and an ATTACH_DATA
     * chooser is offered. If no activity handles that intent, WallpaperHelper's fallback is used
     * when available, else setStream directly.
     */
    private void setAsWallpaper(int position)
    {
        if (!wallpaperEnabled)
        {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsAttachData())
        {
            String assetPath = getPhotoPath(position);
            if (assetPath != "")
            {
                try
                {
                    // The flag is set before setStream so the WALLPAPER_CHANGED broadcast it
                    // triggers shows the success toast. It is reset on failure so the receiver
                    // stays silent.
                    wallpaperSetPending = true;
                    InputStream inputstream = getResources().getAssets().open(assetPath);
                    try
                    {
                        WallpaperManager.getInstance(this).setStream(inputstream);
                    }
                    finally
                    {
                        inputstream.close();
                    }
                    getActivityTitleForAnalytics();
                    return;
                }
                catch (IOException ioexception)
                {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            return;
        }
        if (!wallpaperEnabled)
        {
            return;
        }
        String assetPath = getPhotoPath(position);
        if (assetPath == "")
        {
            return;
        }
        // wallpaperEnabled is always true at this point, so the copy is named "wallpaper" with the
        // asset's extension.
        Uri uri = copyAssetToPictures(position, wallpaperEnabled);
        if (uri == null)
        {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(uri.getPath());
        String absolutePath = file.getAbsolutePath();
        // Looks for an existing MediaStore image row whose _data column equals the copy's absolute
        // path. The _id of the first match is appended to the external images URI.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
            "_id"
        }, "_data=? ", new String[] {
            absolutePath
        }, null);
        Uri imageUri;
        if (cursor != null && cursor.moveToFirst())
        {
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
        } else
        if (file.exists())
        {
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("_data", absolutePath);
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentvalues);
        } else
        {
            imageUri = null;
        }
        if (cursor != null)
        {
            cursor.close();
        }
        // Without a MediaStore URI no chooser is shown, and the method returns without a toast.
        if (imageUri == null)
        {
            return;
        }
        Intent intent = new Intent("android.intent.action.ATTACH_DATA");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // The read and write grants let the chosen app open the MediaStore URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        try
        {
            startActivity(chooser);
            return;
        }
        catch (ActivityNotFoundException activitynotfoundexception)
        {
            // Reached when no installed app accepts ATTACH_DATA.
            if (WallpaperHelper.hasFallback())
            {
                WallpaperHelper.showFallback(this);
                return;
            }
            try
            {
                if (assetPath != "")
                {
                    try
                    {
                        wallpaperSetPending = true;
                        InputStream inputstream1 = getResources().getAssets().open(assetPath);
                        try
                        {
                            WallpaperManager.getInstance(this).setStream(inputstream1);
                        }
                        finally
                        {
                            inputstream1.close();
                        }
                        getActivityTitleForAnalytics();
                        return;
                    }
                    catch (IOException ioexception1)
                    {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            }
            catch (NullPointerException nullpointerexception)
            {
                return;
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Applies the caption state without animation to this page and the page after it.
        setFragmentCaptions(position, captionState, false);
        // While dragging forward, position + 1 is the page sliding in, so it already shows the
        // right caption state before it settles.
        setFragmentCaptions(position + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(int position)
    {
        viewPager.activeItem = null;
        // Applies the caption state to the selected page without animation.
        setFragmentCaptions(position, captionState, false);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery170843_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * Swaps the two unpinned detail styles for their pinned versions and returns any other style
     * unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (resId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            return R.style.DetailOverrides_PinnedNoImage;
        } else
        {
            return resId;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group id set in onCreateContextMenu: group 1 starts the wallpaper flow and
     * group 3 shares. Group 2 is consumed with no action, and other groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuitem)
    {
        int position = viewPager.getCurrentItem();
        if (position == -1)
        {
            return super.onContextItemSelected(menuitem);
        }
        switch (menuitem.getGroupId())
        {
        default:
            return super.onContextItemSelected(menuitem);

        case 1:
            if (wallpaperEnabled)
            {
                checkPermissionAndSave();
            }
            return true;

        case 2:
            return true;

        case 3:
            if (shareEnabled)
            {
                Intent intent = createShareIntent(position);
                if (intent != null)
                {
                    startActivity(intent);
                }
            }
            return true;
        }
    }

    /**
     * captionState comes from the saved bundle (default true) or else from captionsEnabled.
     * adManager and captionState are set before setAdapter because getItem passes both to each new
     * page. The receiver registered here is unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery170843_activity_title);
        if (bundle != null)
        {
            captionState = bundle.getBoolean("CaptionState", true);
        } else
        {
            captionState = captionsEnabled;
        }
        adManager = AdManager.getInstance(this);
        registerReceiver(wallpaperReceiver, new IntentFilter("android.intent.action.WALLPAPER_CHANGED"));
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager)findViewById(R.id.pager);
        // The margin is 16 dp. For example, at density 2.0 this
        // gives 32 px.
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // The start page comes from the "index_position" extra. A missing extra or missing extras
        // give -1, which leaves the pager's current item unchanged.
        if (restoreIndexFromIntent)
        {
            Bundle extras = getIntent().getExtras();
            int startIndex;
            if (extras != null)
            {
                startIndex = extras.getInt("index_position", -1);
            } else
            {
                startIndex = -1;
            }
            if (startIndex != -1)
            {
                viewPager.setCurrentItem(startIndex, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.evnelia.dragon.ball.dbz.free.ads.AdSlot.CONTENT);
    }

    /**
     * The group ids 1 and 3 must match the cases in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        contextmenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
        {
            contextmenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            contextmenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Removes the captions and wallpaper items from the inflated menu when those features are off.
     * The share item is added in code with id R.id.share, which onOptionsItemSelected handles, and
     * is always shown as a toolbar action with a share icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuItem menuitem;
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
        {
            if (!captionsEnabled)
            {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled)
        {
            menuitem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuitem != null)
            {
                menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuitem != null)
                {
                    menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuitem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.evnelia.dragon.ball.dbz.free.ads.AdSlot.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * The captions toggle animates the current page and updates other live pages from the weak map
     * without animation. Pages created later pick up the new captionState through getItem. The
     * wallpaper and share items act on the current page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch (menuitem.getItemId())
        {
        case R.id.captions:
            captionState = !captionState;
            int currentIndex = viewPager.getCurrentItem();
            setFragmentCaptions(currentIndex, captionState, true);
            for (int j = 0; j < pagerAdapter.getCount(); j++)
            {
                Fragment fragment = null;
                WeakReference<Fragment> weakreference = pagerAdapter.fragmentRefs.get(j);
                if (weakreference != null)
                {
                    fragment = weakreference.get();
                }
                PhotoViewerFragment photoviewerfragment = (PhotoViewerFragment)fragment;
                if (j != currentIndex && photoviewerfragment != null)
                {
                    photoviewerfragment.setCaptionVisible(captionState, false);
                }
            }

            return true;

        case R.id.set_as_wallpaper:
            checkPermissionAndSave();
            return true;

        case R.id.share:
            startActivity(createShareIntent(viewPager.getCurrentItem()));
            return true;

        default:
            return super.onOptionsItemSelected(menuitem);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Only request code 2 is handled here, and only a grant continues: setAsWallpaper runs for the
     * page current at that moment. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int grantResults[])
    {
        if (requestCode != 2)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Reads the same "CaptionState" key as onCreate with the same default of true.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        if (bundle != null)
        {
            captionState = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Stores captionState under the key read back in onCreate and onRestoreInstanceState, so the
     * caption mode survives recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        if (bundle != null)
        {
            bundle.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    /**
     * A single static helper shared by all instances, created in the static block below and used
     * by isParentReachable.
     */
    private static AndromoActivity.ParentNavigationHelper activityHelper;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    private int permissionRequestCode;
    int lastPosition;
    private boolean restoreIndexFromIntent;
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    private boolean captionsEnabled;
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * True from a direct setStream call until the next WALLPAPER_CHANGED broadcast reaches
     * WallpaperChangeReceiver, or until setStream fails.
     */
    private boolean wallpaperSetPending;
    /**
     * The current caption visibility, shared by the pages, the page-change callbacks, the menu
     * toggle and the saved state.
     */
    private boolean captionState;
    private AdManager adManager;

    static 
    {
        activityHelper = new AndromoActivity.ParentNavigationHelper();
    }
}
