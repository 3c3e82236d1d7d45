/*
 * Shows a swipeable pager of bundled asset photos with captions, and lets the user share a photo
 * or set it as the wallpaper. The photo list comes from a string-array resource. The inner adapter
 * builds one viewer fragment per page and keeps weak references to them, so a caption toggle can
 * reach the pages that are alive. Setting a wallpaper goes from the menu to a storage permission
 * check and then to setAsWallpaper. That step copies the asset into the public Pictures folder,
 * looks up its MediaStore entry and offers an attach-data chooser, or falls back to writing the
 * stream directly. The wallpaperPending flag is shared with a broadcast receiver that shows a
 * success toast once the system reports the change.
 */
package com.evnelia.dragon.ball.dbz.free;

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
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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

public class Gallery170844 extends AndromoActivity implements ViewPager.OnPageChangeListener {
  /**
   * Shared by every instance and created once in the static block below; isParentReachable
   * delegates to it.
   */
  private static AndromoActivity.ParentNavigationHelper navigationHelper;
  PhotoPagerAdapter adapter;
  PhotoViewPager pager;

  /**
   * Set to 2 before asking for storage permission; onRequestPermissionsResult matches that same
   * code to resume setting the wallpaper.
   */
  private int permissionRequestCode;
  int selectedIndex = -1;
  /**
   * Stays false here, so onCreate skips reading the "index_position" extra and the pager opens on
   * its default page.
   */
  private boolean useIntentIndex = false;

  /**
   * Read once per instance from FeatureFlags; it gates the wallpaper menu entries and every branch
   * of setAsWallpaper.
   */
  private boolean wallpaperAllowed = !FeatureFlags.isWallpaperDisabled();
  private boolean shareAllowed = true;
  private boolean captionsAllowed = true;
  private final BroadcastReceiver wallpaperReceiver = new Gallery170844.WallpaperChangedReceiver();
  /**
   * Set true only just before a direct WallpaperManager write, and cleared on failure or after the
   * receiver's toast. The attach-data chooser path never sets it, so that path gives no success
   * toast.
   */
  private boolean wallpaperPending = false;
  /**
   * Only a starting value; onCreate overwrites it from saved state (default true) or from
   * captionsAllowed before any fragment is built.
   */
  private boolean captionsVisible = captionsAllowed;
  /**
   * Stays null until onCreate fetches it; every fragment created by getItem receives it.
   */
  private AdManager adManager = null;


    static {
    navigationHelper = new AndromoActivity.ParentNavigationHelper();
  }


  // --------------------------------------- Methods ---------------------------------------

  // Saves the photo at the given position to the Pictures folder and returns its file URI
  private Uri exportPhoto(int photoPos, boolean isWallpaper) {
    String assetPath = getPhotoPath(photoPos);
    File exportFile = null;
    Uri photoUri;
    Uri exportUri = null;
    String exportDir;
    String targetFileName = "";
    String targetFileExt = "";
    File destDir;

    if (assetPath != "") {
      // The asset path is relative, so parsing it only serves to pick out the file name as the
      // last path segment.
      photoUri = Uri.parse(assetPath);
      if (photoUri != null) {
        targetFileName = photoUri.getLastPathSegment();
        // The extension keeps its dot, taken from the last '.', so "a.png" gives ".png".
        targetFileExt = targetFileName.substring(targetFileName.lastIndexOf("."));

        // Wallpaper exports are renamed to "wallpaper" plus the source extension, so "a.png"
        // becomes "wallpaper.png", or "wallpaper1.png" if that name is already taken.
        if (isWallpaper) {
          if ((targetFileName == null) || ("".equals(targetFileName))) {
            targetFileName = "wallpaper";
            targetFileExt = ".jpg";
          } else {
            targetFileExt = targetFileName.substring(targetFileName.lastIndexOf("."));
            targetFileName = "wallpaper";
          }
        }
        else {
          if ((targetFileName == null) || ("".equals(targetFileName))) {
            targetFileName = "image";
            targetFileExt = ".jpg";
          }
        }

        // API 8 and up have a public Pictures directory; older devices build the path by hand
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
        {
          // Exports go into a "learn to draw goku" subfolder of the shared Pictures directory,
          // which is why the write permission is requested first.
          destDir = new File (android.os.Environment.getExternalStoragePublicDirectory(
              android.os.Environment.DIRECTORY_PICTURES), File.separator + "learn to draw goku");
        }
        else
        {
          destDir = new File (android.os.Environment.getExternalStorageDirectory() +
             File.separator + "Pictures" + File.separator + "learn to draw goku");
        }

        // Creates the whole missing folder chain; if the folder still cannot be written, opening
        // the output stream during the copy throws an IOException.
        if(!destDir.exists()) {
          destDir.mkdirs();
        }

        exportDir = destDir.getAbsolutePath();
        if(exportDir != null) {
          exportDir = uniqueFileUri(exportDir, targetFileName, targetFileExt);
        }

        if(exportDir != null) {
          exportUri = Uri.parse(exportDir);
          if(exportUri != null) {
            exportFile = new File(exportUri.getPath());
          }
        }

        if(exportFile != null) {
          try {
            // Copy failures are logged here, and null is returned to the caller.
            copyAssetToFile(this.getResources().getAssets().openFd(assetPath), exportFile);

            // Ask the media scanner to index the new file so it shows up in the gallery
            sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri) );
          } catch (IOException e) {
            e.printStackTrace();
            return null;
          }
        }
      }
    }
    // Null when the asset path is empty or the copy failed; otherwise the file URI.
    return exportUri;
  }

  // From a base directory and prefix/suffix, come up with a unique URI
  private static String uniqueFileUri(String baseDir, String prefix, String suffix) {
    String incrementPrefix;
    int index;
    File testFile;

    // The plain name is tried first, so a free folder yields exactly prefix + suffix.
    String fileName = prefix + suffix;

    // If the plain name is taken, add a sequence # to the prefix, starting at 1,
    // until a name is found that does not yet exist
    testFile = new File(baseDir, fileName);
    index = 0;
    // Example: if "wallpaper.jpg" and "wallpaper1.jpg" exist, the loop stops at index 2 and picks
    // "wallpaper2.jpg"; the number goes before the extension.
    while (testFile.exists()) {
      index++;
      incrementPrefix = prefix + index;
      fileName = incrementPrefix + suffix;
      testFile = new File(baseDir, fileName);
    }

    // The raw absolute path is joined to the scheme without encoding; exportPhoto parses the
    // result and reads back the path.
    return "file://" + baseDir + File.separator + fileName;
  }

  // Ensure 'SetAsWallpaper' has the necessary permission to set the wallpaper
  private void setWallpaperChecked()
  {
    // Both request branches must use 2, because that is the case onRequestPermissionsResult
    // handles.
    permissionRequestCode = 2;

    // When permission is already held, the wallpaper is set at once for the page on screen;
    // otherwise the result arrives later in onRequestPermissionsResult.
    if (ContextCompat.checkSelfPermission(this,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

        String dialogText = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener =
            new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                // Cancel ends the wallpaper flow quietly; only OK goes on to the system permission
                // prompt.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                  return;
                }

                ActivityCompat.requestPermissions(Gallery170844.this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, permissionRequestCode);
              }
            };

          (new AlertDialog.Builder(this)).setMessage(dialogText)
          .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
      }
      else {
        ActivityCompat.requestPermissions(this,
            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
      }
    } else {
      setAsWallpaper(pager.getCurrentItem());
    }
  }

  // Applies caption visibility state to a particular fragment
  private void applyCaptionState(int position, boolean visible, boolean animate) {
    PhotoViewerFragment fragment;

    // The bounds check lets onPageScrolled pass position + 1 on the last page without effect.
    if (position >= 0 && position < adapter.getCount()) {
      // instantiateItem returns the fragment the adapter already holds for this page, or builds
      // one through getItem, so the state is applied even to a page not yet shown.
      fragment = ((PhotoViewerFragment) adapter.instantiateItem(pager, position));

      if (fragment != null) {
        fragment.setCaptionVisible(visible, animate);
      }
    }
  }

  // Copy an asset to a file
  private static void copyAssetToFile( AssetFileDescriptor assetFd, File destination ) throws IOException {
    // Both streams start as null so the finally block only closes what was actually opened.
    InputStream in=null;
    OutputStream out=null;

    try {
      // Copies in 8 KB chunks until read returns -1 at the end of the asset.
      byte[] buf = new byte[8192];

      in = new BufferedInputStream(assetFd.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(destination));

      int len;
      while ((len = in.read(buf)) != -1) {
        out.write(buf, 0, len);
      }
    } catch (IOException e) {
      e.printStackTrace();
      // Errors are logged and rethrown, so exportPhoto sees the failure and returns null.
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

  // --------------------------------------- Helpers ---------------------------------------

  private Intent createShareIntent(int itemIndex) {
    // Returns null when sharing is off or the position has no photo; otherwise it returns a
    // chooser that wraps an ACTION_SEND intent.
    Intent shareIntent = null;
    String targetPath;

    if(shareAllowed) {
      if (shareAllowed) {
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        targetPath = getPhotoPath(itemIndex);
        if (targetPath != "") {
          // The stream URI points at the app's FileAssetProvider authority followed by the
          // asset-relative path, so the receiving app reads the image through that provider rather
          // than from a file.
          shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.evnelia.dragon.ball.dbz.free.provider" + ".FileAssetProvider/" + targetPath));
        } else {
          shareIntent = null;
        }
      }

      if(shareIntent != null) {
        shareIntent =
            Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    return shareIntent;
  }

  // --------------------------------------- Helpers ---------------------------------------

  private String getPhotoPath(int position)
  {
    // Stays empty when the position is out of range or its array entry is blank; callers treat an
    // empty result as having no photo.
    String result = "";
    String[] asset_paths;

    Resources resources = getResources();
    asset_paths = resources.getStringArray(R.array.Gallery170844_photo_files);

    if(position >= 0 && position < asset_paths.length) {
      if(!"".equals(asset_paths[position])) {
        // Example: an entry "a.jpg" becomes "Gallery170844/gallery_821848_685324_170844/a.jpg",
        // the same layout getItem uses for the viewer.
        result = "Gallery170844/" + "gallery_821848_685324_170844" +
            "/" + asset_paths[position];
      }
    }

    return result;
  }

  // Sets the user's wallpaper using an attach-data intent or,
  // on devices below Android 2.3 (API 9), directly through the WallpaperManager
  @SuppressWarnings("deprecation")
  private void setAsWallpaper(int itemIndex) {
    Intent intent;
    String targetPath;
    Uri photoRefUri;
    Uri exportUri;
    ContentResolver cr;
    Cursor mediaCursor;
    String filePath;
    String[] whereArgs;
    String[] projection;
    int id;
    ContentValues values;


    if(wallpaperAllowed) {

      // The direct WallpaperManager route is taken only when both conditions hold: the platform is
      // below API 9 and WallpaperHelper reports no attach-data support.
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD
          && !WallpaperHelper.supportsAttachData()) {
        if (wallpaperAllowed) {
          targetPath = getPhotoPath(itemIndex);
          if (targetPath != "") {
            try {
              // Set before writing, so the WALLPAPER_CHANGED broadcast that the write triggers
              // finds the flag and shows the success toast.
              wallpaperPending = true;
              InputStream stream = getResources().getAssets().open(targetPath);
              try {
                WallpaperManager.getInstance(this).setStream(stream);
              } finally {
                stream.close();
              }
              getActivityTitleForAnalytics();
            } catch (IOException e) {
              // Failed to set wallpaper
              wallpaperPending = false;
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
          }
        }
      }
      else {

        if(wallpaperAllowed) {
          targetPath = getPhotoPath(itemIndex);
          if (targetPath != "") {
            // The export is needed because the attach-data chooser must be given a content URI
            // backed by a real file.
            exportUri = exportPhoto(itemIndex, wallpaperAllowed);
            if (exportUri == null) {
              Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
              return;
            }

            File file = new File(exportUri.getPath());
            filePath = file.getAbsolutePath();
            cr = getContentResolver();
            projection = new String[]{
                MediaStore.Images.ImageColumns._ID};
            photoRefUri = null;

            // Query for the ID of the media matching the file path
            whereArgs = new String[]{filePath};
            // Looks up the exported file's MediaStore row by its absolute path, to build a content
            // URI from the row id.
            mediaCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.Media.DATA + "=? ",
                whereArgs, null);


            if(mediaCursor != null && mediaCursor.moveToFirst()) {
              int idIndex = mediaCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
              id = mediaCursor.getInt(idIndex);
              // set the URI by id
              photoRefUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
              // file exists with correct path, but not in MediaStore. MediaScanner has not scanned yet
              values=new ContentValues();
              values.put(MediaStore.MediaColumns.DATA, filePath);

              photoRefUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (mediaCursor != null) {
              mediaCursor.close();
            }

            // With no content URI the method ends without any message to the user.
            if (photoRefUri != null) {
              intent = new Intent(Intent.ACTION_ATTACH_DATA);
              intent.setDataAndType(photoRefUri, "image/*");
              intent.putExtra("mimeType", "image/*");
              // The grant flags let the chosen wallpaper or editor app open the MediaStore URI.
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                  .FLAG_GRANT_WRITE_URI_PERMISSION);
              Intent chooser = Intent.createChooser(intent, getString(R.string
                  .set_as_chooser_title));
              chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

              getActivityTitleForAnalytics();

              try {
                startActivity(chooser);
              } catch (ActivityNotFoundException e) {
                // When no app handles the chooser, WallpaperHelper's fallback is preferred over
                // writing the stream directly.
                if (WallpaperHelper.hasFallback()) {
                  WallpaperHelper.showFallback(this);
                  return;
                } else {
                  // Failed to ATTACH_DATA. Go ahead and try to set the wallpaper directly instead

                  try {
                    if (targetPath != "") {
                      try {
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(targetPath);
                        try {
                          WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                          stream.close();
                        }
                        getActivityTitleForAnalytics();
                      } catch (IOException ex) {
                        // Failed to set wallpaper
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                      }
                    }
                  } catch (NullPointerException ex2) {
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Registered in onCreate for ACTION_WALLPAPER_CHANGED and removed in onDestroy. It toasts only
   * for a change this activity started, and clearing the flag limits that to one toast per
   * request.
   */
  private final class WallpaperChangedReceiver extends BroadcastReceiver {
    private WallpaperChangedReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
      if (Gallery170844.this.wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery170844.this.wallpaperPending = false;
      }
    }
  }


  /**
   * Pages are rebuilt on demand from the resource arrays. The fragments map holds weak references
   * by position, so the caption toggle can reach live pages without keeping destroyed ones in
   * memory.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();


    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final void destroyItem( ViewGroup container, int position, Object object ) {
      WeakReference<Fragment> item;
      // The map entry stays in place but its reference is cleared, so later lookups see null for
      // this page.
      super.destroyItem(container, position, object);

      item = fragments.get(position);
      if (item != null) {
        item.clear();
      }
    }

    @Override
    public final int getCount() {
      // The page count is read from resources on each call, so it always matches the filenames
      // array.
      return getResources().getStringArray(R.array.Gallery170844_photo_files).length;
    }

    @Override
    public final Fragment getItem(int position) {
      PhotoViewerFragment fragment;

      Resources resources = getResources();
      if (resources != null)
      {
        String[] filenames = resources.getStringArray(R.array.Gallery170844_photo_files);
        String[] titles = resources.getStringArray(R.array.Gallery170844_photo_titles);
        // The titles and captions arrays are read at the same position as filenames, so each must
        // be at least as long as it, or indexing fails.
        String[] captions = resources.getStringArray(R.array.Gallery170844_photo_captions);

        fragment = null;

        if (filenames != null && titles != null  && captions != null )
        {
          // Passing captionsVisible here lets pages recreated after a toggle start in the current
          // caption state.
          fragment = PhotoViewerFragment.newInstance("Gallery170844/" + "gallery_821848_685324_170844" + "/" +
              filenames[position], titles[position], captions[position], captionsVisible, adManager);
        }
      }
      else
      {
        fragment = null;
      }

      return fragment;
    }

    @Override
    public final Object instantiateItem( ViewGroup container, int position ) {
      // The superclass may return a fragment restored from saved state instead of calling getItem,
      // so the reference is refreshed on every call and not only in getItem.
      Object item = super.instantiateItem(container, position);
      WeakReference<Fragment> ref;

      if (item != null) {
        PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
        ref = fragments.get(position);
        if (ref != null) {
          ref.clear();
        }

        fragments.put(position, new WeakReference<Fragment>(photoViewerFragment));
      }

      return item;
    }
  }



  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery170844_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
  return "Photo";
  }

  @Override
  protected int getDetailOverridesResId() {
    // The unpinned styles are swapped for their pinned versions; any other style passes through
    // unchanged.
    int result = super.getDetailOverridesResId();

    if(result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      result = R.style.DetailOverrides_PinnedWithBackgroundImage;
    }
    else if(result == R.style.DetailOverrides_UnpinnedNoImage) {
      result = R.style.DetailOverrides_PinnedNoImage;
    }
    return result;
  }

  @Override
  protected boolean getHandleCustomWindowColor(){
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity(){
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
    Intent intent;
    int currentItemIndex = pager.getCurrentItem();

    if (currentItemIndex != -1) {
      // Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares,
      // while 2 is consumed without action.
      switch (item.getGroupId()) {
        case 1:
          if(wallpaperAllowed) {
            setWallpaperChecked();
          }
          break;
        case 2:
          /* DO NOTHING */
          break;
        case 3:
          if(shareAllowed) {
            intent = createShareIntent(currentItemIndex);
            if (intent != null) {
              startActivity(intent);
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

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent;
    IntentFilter wallpaperFilter;
    Bundle args;

    setToolbarTitle(R.string.Gallery170844_activity_title);

    // The caption state is restored before the adapter is created, so the first fragments built
    // get the saved value.
    if(savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionsVisible = captionsAllowed;
    }

    adManager = AdManager.getInstance(this);

    // Listen for "Wallpaper Changed" messages from the system in order to provide a toast with a friendly message
    wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Must stay paired with the unregisterReceiver call in onDestroy.
    registerReceiver(wallpaperReceiver, wallpaperFilter);

    adapter = new PhotoPagerAdapter(getSupportFragmentManager());

    pager = (PhotoViewPager) findViewById(R.id.pager);

    // Converts 16 dp to pixels for the current screen; at density 2.0 this gives a 32 px gap
    // between pages.
    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    pager.setPageMargin(margin);
    pager.setAdapter(adapter);
    // The activity itself receives page events, which keep the caption state in step while
    // swiping.
    pager.setOnPageChangeListener(this);

    if (useIntentIndex) {
      intent = getIntent();
      args = intent.getExtras();
      int index = -1;

      if (args != null) {
        index = args.getInt("index_position", -1);
      }
      if (index != -1) {
        pager.setCurrentItem(index, false);
      }

    }

    LinearLayout adView = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adView, com.evnelia.dragon.ball.dbz.free.ads.AdSlot.CONTENT);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu
      .ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    menu.setHeaderTitle(R.string.photo_context_menu_title);

    if(wallpaperAllowed) {
      // The group id, not the item id, is what onContextItemSelected switches on.
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if(shareAllowed) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    MenuItem item;

    if(menu != null) {
      // Entries come from the inflated menu and are removed when their feature is off; share is
      // added in code instead, as an always-visible action.
      if(!captionsAllowed) {
        menu.removeItem(R.id.captions);
      }

      if(!wallpaperAllowed) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if(shareAllowed) {
      item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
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
    // Loads the content ad again into the same layout slot that onCreate uses.
    super.onDelayedAdLoad();

    LinearLayout adView = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, adView, com.evnelia.dragon.ball.dbz.free.ads.AdSlot.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(this.wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intent intent;

    switch (item.getItemId()) {
      case R.id.captions:
        // Only the flag is flipped here; pages not alive pick up the new value when getItem
        // rebuilds them.
        captionsVisible = !captionsVisible;

        // Animate the caption alpha of the current page.
        // All other fragments update immediately and without an animation
        int currentPage = pager.getCurrentItem();
        applyCaptionState(currentPage, captionsVisible, true);
        for (int i = 0; i < adapter.getCount(); i++) {
          Fragment cached = null;
          WeakReference<Fragment> ref = adapter.fragments.get(i);
          if (ref != null) {
            cached = ref.get();
          }
          PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
          // Only pages that are currently alive are updated here
          if (i != currentPage && fragment != null) {
            fragment.setCaptionVisible(captionsVisible, false);
          }
        }

        return true;
      case R.id.set_as_wallpaper:
        setWallpaperChecked();
        return true;
      case R.id.share:
        intent = createShareIntent(pager.getCurrentItem());
        startActivity(intent);
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Updates both the page being left and its right-hand neighbour during a drag, so the incoming
    // page already shows the current caption state.
    applyCaptionState(position, captionsVisible, false);
    applyCaptionState(position + 1, captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position) {
    pager.activeItem = null;
    // Applies the state without animation in case the selected page was built before the last
    // toggle.
    applyCaptionState(position, captionsVisible, false);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
      grantResults) {
    switch (requestCode) {
      case 2: {
        // An empty result array (an interrupted request) or a denial leaves the wallpaper
        // unchanged and shows nothing.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

          // Permission was granted
          setAsWallpaper(pager.getCurrentItem());

        }
        break;
      }

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onRestoreInstanceState( Bundle savedInstanceState ) {
    if (savedInstanceState != null) {
      // Uses the same key and default as onCreate, so both restore paths agree.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }

    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState( Bundle outState ) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Saved under "CaptionState", the key both onCreate and onRestoreInstanceState read.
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
    // This layout supplies R.id.pager and R.id.contentAdLayout, which onCreate looks up.
    setContentView(R.layout.photo_main);
  }
}
