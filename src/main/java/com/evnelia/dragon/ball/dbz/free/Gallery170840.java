/*
 * Shows a swipeable full-screen photo gallery whose images come from bundled assets, with options
 * to toggle captions, share the current photo and set it as the wallpaper. The pager adapter
 * builds one viewer fragment per entry of the photo-files string array, and weak references to
 * live fragments let the activity push the shared captionVisible flag to every page. Sharing hands
 * the asset path to a content provider URI, while setting a wallpaper first asks for storage
 * permission, then copies the asset into the public Pictures folder and offers it through a "set
 * as" chooser. A direct WallpaperManager path raises wallpaperPending so the registered broadcast
 * receiver can confirm success with a toast.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Gallery170840
        extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

  /**
   * Created in onCreate and read by the menu, page and caption handlers, so none of them may run
   * before onCreate has set it up.
   */
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager viewPager;

    /**
     * Set to 2 just before a permission request, so the dialog listener sends the same code that
     * onRequestPermissionsResult matches.
     */
    private int permissionRequestCode;

  int initialPage = -1;


    @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery170840_activity_title);
  }


  /**
   * Shared by every instance of this activity because it is static; it decides whether
   * up-navigation to a parent screen is possible.
   */
  private static ParentNavigationHelper reachabilityHelper = new ParentNavigationHelper();

  @Override
  protected boolean isParentReachable() {
    return reachabilityHelper.isParentReachable(this, "material");
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart, with or without a
        // background image, and passes any other style through unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

  private boolean useIntentIndex = false;
    /**
     * Read once when the activity is built, so a feature-flag change only takes effect for new
     * instances.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }



    @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);

    // The wallpaper entry goes into group 1 and the share entry into group 3;
    // onContextItemSelected dispatches on these group ids, not on item ids, so the two places must
    // agree.
    if (wallpaperEnabled) {
        menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }

    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

  }


  @Override
  public boolean onContextItemSelected(MenuItem item) {

    // The current page index is only checked against -1; the actual photo lookup and its range
    // check happen later in createShareIntent through getPhotoPath.
    int page = viewPager.getCurrentItem();
    if (page != -1) {
      switch (item.getGroupId()) {

          case 1:
              if (wallpaperEnabled) {
                  // Goes through the permission flow, which reads the pager's current item again
                  // rather than using page.
                  setWallpaperWithPermission();
              }
              return true;

          case 2:
              return true;

          case 3:
              if (shareEnabled) {
                  Intent shareIntent = createShareIntent(page);
                  // createShareIntent returns null when the page has no asset path, so nothing is
                  // launched in that case.
                  if (shareIntent != null) {
                      startActivity(shareIntent);
                  }
              }
              return true;

      }
        return super.onContextItemSelected(item);
    } else {
        return super.onContextItemSelected(item);
    }
  }

  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  private boolean wallpaperPending = false;

  private boolean captionVisible = captionsEnabled;
  private AdManager adManager = null;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MenuInflater inflater = getMenuInflater();
    // The inflated resource menu supplies the caption and wallpaper items; each is removed again
    // below when its feature is off.
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }

      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }

    }

    if (shareEnabled) {
      // The share item is added in code with id R.id.share so that onOptionsItemSelected can match
      // it like the inflated items.
      MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
      if (menuItem != null) {

        // Specify that the item should always be shown in the action bar if there's enough space
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Set the share icon
        if (menuItem != null) {
          menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          menuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int currentPage = viewPager.getCurrentItem();

    switch (item.getItemId()) {

      // The current page is redrawn with animation, and every other live fragment is updated
      // without animation so off-screen pages are already in the new state when swiped to.
      case R.id.captions:
        // Update the captions visibility state flag.
        captionVisible = !captionVisible;

        // Repopulate the current page separately so it can be animated
        updateFragment(currentPage, captionVisible, true);

        // Populate all other pages.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          Fragment storedFragment = null;
          // Entries for destroyed pages remain in the map but their references were cleared, so
          // get() returns null and the page is skipped; pages created later read captionVisible in
          // getItem instead.
          WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
          if (fragmentRef != null) {
            storedFragment = fragmentRef.get();
          }
          PhotoViewerFragment fragment = (PhotoViewerFragment) storedFragment;
          if (i != currentPage && fragment != null) {
            fragment.setCaptionVisible(captionVisible, false);
          }
        }
        return true;

      case R.id.set_as_wallpaper:
        setWallpaperWithPermission();
        return true;

      case R.id.share:
        // Uses the same share intent as the context menu, built from the page currently shown.
        startActivity(createShareIntent(viewPager.getCurrentItem()));
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }




  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery170840_activity_title);

    if (savedInstanceState != null) {
        // A restored state wins over the default; a bundle without the key falls back to showing
        // captions.
        captionVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
        captionVisible = captionsEnabled;
    }

    adManager = AdManager.getInstance(this);

    // Register for 'wallpaper set' confirmation
    registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

    // Prepare photo adapter
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    viewPager = (PhotoViewPager) findViewById(R.id.pager);
      // Converts a 16dp gap between pages into pixels for this screen; for example a density of
      // 2.0 gives a 32-pixel margin.
      final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
              16, getResources().getDisplayMetrics());
      viewPager.setPageMargin(pageMargin);

    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(this);

    // Optionally specify the starting page from an intent
    if (useIntentIndex) {
      Bundle extras = getIntent().getExtras();
      int index = -1;
      if (extras != null) {
        index = extras.getInt("index_position", -1);
      }

      if (index != -1) {
        viewPager.setCurrentItem(index, false);
      }
    }

      {
          // Loads the content ad into the layout slot at creation; onDelayedAdLoad repeats the
          // same call later.
          AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlot.CONTENT);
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
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Both the page being left and the next one can be on screen during a drag, so both get the
    // caption state; updateFragment ignores position + 1 past the last page.
    updateFragment(position, captionVisible, false);
    updateFragment(position + 1, captionVisible, false);
  }

  @Override
  public void onPageSelected(int position) {
    // Clears the pager's activeItem field on every page change before the newly selected page gets
    // the caption state.
    viewPager.activeItem = null;

    updateFragment(position, captionVisible, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(wallpaperReceiver);

  }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Stored under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read back.
            savedInstanceState.putBoolean("CaptionState", captionVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Set before the superclass restores its views, so fragments rebuilt during the
            // restore see the saved caption state.
            captionVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();

        {
            AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSlot.CONTENT);
        }

    }

  /**
   * Each page is a PhotoViewerFragment; as a FragmentStatePagerAdapter it saves and destroys pages
   * that move out of range rather than keeping them all.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    //Stores WeakReferences to each fragment, enabling direct access to a fragment by position
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // The page count equals the length of the photo-files array; the titles and captions arrays
      // are indexed with the same position, so they must be at least as long.
      return getResources().getStringArray(R.array.Gallery170840_photo_files).length;
    }

    @Override
    public Fragment getItem(int position) {

      PhotoViewerFragment fragment = null;

      Resources res = getResources();
      if (res != null) {
        // Get the file, title, and caption for this particular photo
        String[] photoAssets = res.getStringArray(R.array.Gallery170840_photo_files);
        String[] titles = res.getStringArray(R.array.Gallery170840_photo_titles);
        String[] captions = res.getStringArray(R.array.Gallery170840_photo_captions);

        // Instantiate the Fragment
        if (photoAssets != null && titles != null && captions != null) {
            // The asset path is the gallery folder, then the fixed subfolder, then the file name,
            // the same layout getPhotoPath builds; the fragment starts with the activity's current
            // caption state.
            fragment = PhotoViewerFragment.newInstance("Gallery170840" + "/" +
                    ("gallery_821848_685324_170840") + "/" + photoAssets[position],
                    titles[position], captions[position], captionVisible, adManager);
        }
      }

      return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The superclass returns the fragment it already holds for this position or creates one
      // through getItem, so this method also serves as a lookup.
      Object object = super.instantiateItem(container, position);

      if (object != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment) object;

        // Clears any older reference before storing the new one, so each position maps to the
        // latest fragment.
        WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
        if (fragmentRef != null) {
          fragmentRef.clear();
        }
        fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }

      return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);

      // Only the reference is cleared; the map entry stays, so later lookups find an empty
      // reference and must check for null.
      WeakReference<Fragment> fragment = fragmentRefs.get(position);
      if (fragment != null) {
        fragment.clear();
      }
    }
  }

  private String getPhotoPath(int page) {

    String galleryFilePath = "Gallery170840";
    String subPath = "gallery_821848_685324_170840";

    Resources res = getResources();
    String chosenAsset;
    String[] photoAssets = res.getStringArray(R.array.Gallery170840_photo_files);
    // Returns an empty string for a page out of range or an empty file entry; callers treat that
    // empty result as "no photo". For example page 2 with entry "b.jpg" gives
    // "Gallery170840/gallery_821848_685324_170840/b.jpg".
    if (page >= 0 && page < photoAssets.length && !"".equals(photoAssets[page])) {
      chosenAsset = galleryFilePath + "/" + subPath + "/" + photoAssets[page];
    } else {
        return "";
    }
    return chosenAsset;
  }

  /**
   * Returns the share intent which will be fired when the user selects the share button
   * in the photo viewer's options menu.
   * @return the {@link Intent} to be fired for sharing the current photo.
   */
  private Intent createShareIntent(int page) {
    if (shareEnabled) {
      if (shareEnabled) {

        // Define share intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The send intent always declares JPEG data, whatever extension the asset file has.
        shareIntent.setType("image/jpeg");

        // Grab the file name of current page
        String assetPath = getPhotoPath(page);

        // Attach a stream generated by the FileAssetProvider to the intent
        if (assetPath != "") {
            // The photo is not copied; receivers read it through the app's asset content provider,
            // whose authority comes first in the URI, followed by the relative asset path.
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("content://com.evnelia.dragon.ball.dbz.free.provider.FileAssetProvider/" + assetPath));
        } else {
            shareIntent = null;
        }

        if (shareIntent != null) {
            // Wrapping in a chooser lets the user pick the target app each time.
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
      }
    }

    return null;
  }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 2:
                // Applies the wallpaper only if the first requested permission was granted; a
                // denial or an empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(viewPager.getCurrentItem());
                }
                break;

            default:
                // Any other request code belongs to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void setWallpaperWithPermission() {
        permissionRequestCode = 2;
        // Writing the exported copy to shared storage needs this permission, so the wallpaper is
        // only applied once it is held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            // Provide additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Use an alert to show more information.
                String message = getString(R.string.file_save_permission_request);

                // Flag the permission request code and call action once user affirms alert
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button triggers the request; Cancel falls through and leaves
                        // the wallpaper unchanged.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Gallery170840.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener);

                // The request waits for the user's answer in this dialog; the result then arrives
                // in onRequestPermissionsResult.
                builder.create().show();


            } else {

                // Otherwise request the permission directly.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }

        } else {
            // Successfully have permission
            applyWallpaper(viewPager.getCurrentItem());
        }
    }



  private void applyWallpaper(int page) {

    if (wallpaperEnabled) {
      // On these devices the wallpaper is offered through an "attach data" chooser using a
      // MediaStore URI for an exported copy; otherwise the asset is streamed straight into
      // WallpaperManager.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsAttachData()) {
        // Platforms >= 2.3 use the new exportPhoto + ATTACH_DATA method

        if (wallpaperEnabled) {

          // Export the photo (if needed)
          String photoPath = getPhotoPath(page);
          if (photoPath != "") {
              // Exports the asset under the base name "wallpaper"; a null result means the copy
              // failed and the user is told with a toast.
              Uri fileUri = exportPhoto(page, wallpaperEnabled);
              if (fileUri == null) {
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  return;
              }
              File exportedFile = new File(fileUri.getPath());
              String exportedPath = exportedFile.getAbsolutePath();
              ContentResolver cr = getContentResolver();
              // Define the content provider selection criteria
              String selectionClause = MediaStore.Images.Media.DATA + "=? ";
              String[] selectionArgs = {exportedPath};
              // Looks up an existing MediaStore image row whose DATA column equals the exported
              // file path, so its id can form a content URI.
              Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                      new String[]{MediaStore.MediaColumns._ID},
                      selectionClause, selectionArgs, null);
              Uri contentUri = null;
              if (cursor != null && cursor.moveToFirst()) {
                  int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                  contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
              } else if (exportedFile.exists()) {
                  ContentValues cv = new ContentValues();
                  cv.put(MediaStore.MediaColumns.DATA, exportedPath);
                  contentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
              }
              if (cursor != null) {
                  cursor.close();
              }

              if (contentUri != null) {

                  // Attempt to use the exported uri to launch a "set as" intent
                  Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                  intent.setDataAndType(contentUri, "image/*");
                  intent.putExtra("mimeType", "image/*");
                  // Read and write grants let the receiving app open the image through the content
                  // URI.
                  intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                  intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                  // NEW_TASK starts the chosen app in its own task, separate from this activity.
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  getActivityTitleForAnalytics();

                  try {
                      startActivity(intent);
                  } catch (ActivityNotFoundException anfe) {
                      // No activity can handle the "set as" chooser
                      if (WallpaperHelper.hasFallback()) {
                          WallpaperHelper.showFallback(this);
                      } else {
                          // For devices with no alternate wallpaper setting, revert to using Manager
                          try {
                              if (photoPath != "") {
                                  try {
                                      // Set before writing so the WALLPAPER_CHANGED broadcast
                                      // triggers the success toast; reset on failure so a later
                                      // unrelated change shows nothing.
                                      wallpaperPending = true;
                                      InputStream istr = getResources().getAssets().open(photoPath);
                                      WallpaperManager wm = WallpaperManager.getInstance(this);
                                      try {
                                          wm.setStream(istr);
                                      } finally {
                                          // The asset stream is closed whether or not setStream
                                          // succeeds.
                                          istr.close();
                                      }
                                      getActivityTitleForAnalytics();
                                  } catch (IOException e) {
                                      wallpaperPending = false;
                                      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                  }
                              }
                          } catch (NullPointerException ne) {
                              // Ignored; the wallpaper stays unchanged
                          }
                      }
                  }
              }
          }
        }

      } else {
        // Versions < 2.3 use the traditional WallpaperManager method

        String photoPath = getPhotoPath(page);
        if (photoPath != "") {
          try {
            // Raised before the write for the same reason as in the fallback above, so the
            // receiver can confirm the change.
            wallpaperPending = true;
            InputStream istr = getResources().getAssets().open(photoPath);
            WallpaperManager wm = WallpaperManager.getInstance(this);
            try {
              wm.setStream(istr);
            } finally {
              istr.close();
            }
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /**
   * Copies the page's asset into the public Pictures folder and returns the new file's URI.
   * Returns null when the page has no asset path or the copy fails.
   */
  private Uri exportPhoto(int page, boolean isWallpaperPage) {
    String photoPath = getPhotoPath(page);
    Uri photoUri = null;

    if (photoPath != "") {
      // The asset path is parsed as a URI only to get its last path segment, the file name with
      // its extension.
      photoUri = Uri.parse(photoPath);
      if (photoUri != null) {
          File file = null;
        String filename = photoUri.getLastPathSegment();
        String extension = filename.substring(filename.lastIndexOf("."));
        // Wallpaper exports are renamed "wallpaper" but keep the asset's extension; for example
        // "pics/sky.png" becomes "wallpaper.png", or "wallpaper1.png" if that already exists.
        if (isWallpaperPage) {
          if (filename != null && !"".equals(filename)) {
            extension = filename.substring(filename.lastIndexOf("."));
          } else {
            extension = ".jpg";
          }
          filename = "wallpaper";
        } else {
          if (filename == null || "".equals(filename)) {
            extension = ".jpg";
            filename = "image";
          }
        }
        File folder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          // Saves into an app-specific subfolder of the public Pictures directory; older releases
          // build the same location from the external storage root.
          folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "learn to draw goku");
        } else {
          folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "learn to draw goku");
        }

        if (!folder.exists()) {
          folder.mkdirs();
        }
        String folderPath = folder.getAbsolutePath();
        String fileUri = null;
        if (folderPath != null) {
          // Picks a file name that does not exist yet, so an earlier export is never overwritten.
          fileUri = uniqueFilePath(folderPath, filename, extension);
        }
        if (fileUri != null) {
          photoUri = Uri.parse(fileUri);
          if (photoUri != null) {
            file = new File(photoUri.getPath());
          }
        } else {
          photoUri = null;
        }
          if (file != null) {
              try {
                  // AssetManager.openFd only works for assets stored uncompressed; if it throws,
                  // the IOException is caught and the method returns null.
                  copyAssetToFile(getResources().getAssets().openFd(photoPath), file);
                  // The media scan broadcast asks the system to index the new file so other apps
                  // and MediaStore queries can see it.
                  Intent mediaScanIntent = new Intent(
                          Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                  sendBroadcast(mediaScanIntent);

              } catch (IOException e) {
                  e.printStackTrace();
                  return null;
              }
          }
      }
    }

      return photoUri;
  }

  private static String uniqueFilePath(String folderPath, String fileName, String fileExt) {
      int index = 0;
      String fileNameWithExt = fileName + fileExt;
      File file = new File(folderPath, fileNameWithExt);

      while(file.exists()) {
          fileNameWithExt = fileName + (++index) + fileExt;
          file = new File(folderPath, fileNameWithExt);
      }

      return "file://" + folderPath + File.separator + fileNameWithExt;
  }

    private static void copyAssetToFile(AssetFileDescriptor affd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(affd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int len;

            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The error is logged and then rethrown so exportPhoto can report failure by returning
            // null.
            throw e;
        } finally {
            // Both streams are closed in the finally block, so nothing stays open after a failed
            // copy; an error while closing is also rethrown.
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
   * Updates the existing fragment at an adapter position, if it exists.
   *
   * @param position Adapter position of the fragment to update
   * @param showCaption Show/hide caption signal
   * @param isAnimated Whether or not the action should be animated
   */
  private void updateFragment(int position, boolean showCaption, boolean isAnimated) {

    // Capture the current fragment and populate caption
    if (position >= 0 && position < pagerAdapter.getCount()) {
      // Through the adapter override this returns the existing fragment for the position or
      // creates one, and records its weak reference.
      PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
      if (fragment != null) {
        fragment.setCaptionVisible(showCaption, isAnimated);
      }
    }
  }

  /**
   * WALLPAPER_CHANGED arrives for any wallpaper change, so the toast is shown only when this
   * activity set the wallpaper directly.
   */
  private final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctxt, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(ctxt, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        // Cleared after one toast, so later wallpaper changes from elsewhere stay silent.
        wallpaperPending = false;
      }
    }
  }

}
