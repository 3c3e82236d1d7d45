/*
 * Pages through photos bundled as app assets, one fragment per page, and offers share,
 * set-as-wallpaper and a caption toggle from the options and context menus. Each page is built
 * from three parallel string arrays: file names, titles and captions. The pager adapter keeps weak
 * references to the fragments it creates so the caption toggle can reach pages that are off
 * screen, and the page-change callbacks apply the current caption state to pages as they scroll
 * into view. Setting a wallpaper first checks storage permission, then copies the asset into a
 * public pictures folder, finds or registers it in the media store and offers an attach-data
 * chooser, falling back to streaming the asset straight to the wallpaper manager. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast when the wallpaper
 * changes while a direct set is pending.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
 * Gallery screen that pages through bundled asset photos, with a captions toggle, sharing and
 * set-as-wallpaper. The onPageScrolled and onPageSelected callbacks keep caption visibility in step on the pages a swipe
 * shows.
 */
public class Gallery170836 extends AndromoActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * Supplies one PhotoViewerFragment per photo; because the state adapter may destroy and
	 * rebuild fragments as the user swipes, it also records the live fragment for each position in
	 * fragmentRefs.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The map entry stays in place but is cleared, so weakRef.get() returns null and the
			// caption loop in onOptionsItemSelected skips that position.
			WeakReference<Fragment> weakRef = fragmentRefs.get(position);
			if (weakRef != null) {
				weakRef.clear();
			}
		}

		@Override
		public int getCount() {
			// The page count comes from the file array alone, so the title and caption arrays must
			// be at least as long for getItem to index them at every position.
			return getResources().getStringArray(R.array.Gallery170836_photo_files).length;
		}

		@Override
		public Fragment getItem(int index) {
			Resources resources = getResources();
			if (resources == null) {
				return null;
			}
			// The arrays are parallel: index 2, for example, yields the asset at the gallery
			// folder plus photos[2], with titles[2] and captions[2].
			String photos[] = resources.getStringArray(R.array.Gallery170836_photo_files);
			String titles[] = resources.getStringArray(R.array.Gallery170836_photo_titles);
			String captions[] = resources.getStringArray(R.array.Gallery170836_photo_captions);
			if (photos == null || titles == null || captions == null) {
				return null;
			} else {
				// The fragment receives captionsVisible as it is when the fragment is built, so a
				// page first created after a toggle already starts in the new state.
				return PhotoViewerFragment.newInstance("Gallery170836/gallery_821848_685324_170836/" + photos[index], titles[index], captions[index], captionsVisible, adHelper);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment the manager already holds for this position, or
			// builds one through getItem; updateFragmentState relies on this to fetch the fragment
			// for an index.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment)item;
				WeakReference<Fragment> weakRef = fragmentRefs.get(position);
				if (weakRef != null) {
					weakRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			return item;
		}

		/**
		 * Keyed by page position; entries are replaced on each instantiateItem and only cleared,
		 * never removed, on destroyItem.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs;

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
		}
	}

	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// WALLPAPER_CHANGED arrives for any wallpaper change, so the pending flag limits the
			// toast to a change that follows this screen's own direct setStream call, and resets
			// it so the toast shows once.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}

		private WallpaperReceiver() {
			super();
		}

	}


	/**
	 * Wallpaper support depends on the feature flag, while sharing and captions are switched on
	 * here; captionsVisible starts equal to captionsEnabled and onCreate may replace it from saved
	 * state.
	 */
	public Gallery170836() {
		lastIndex = -1;
		useIntentIndex = false;
		wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
		shareEnabled = true;
		captionsEnabled = true;
		wallpaperReceiver = new WallpaperReceiver();
		wallpaperPending = false;
		captionsVisible = captionsEnabled;
		adHelper = null;
	}

	private Uri exportPhoto(int photoIndex, boolean useDefaultName) {
		String photoFile = getPhotoPath(photoIndex);
		if (photoFile == "") {
			return null;
		}
		Uri photoUri = Uri.parse(photoFile);
		if (photoUri == null) {
			return null;
		}
		String filename = photoUri.getLastPathSegment();
		// The extension includes the dot, so "dragon.png" gives ".png".
		String extension = filename.substring(filename.lastIndexOf("."));
		if (useDefaultName) {
			if (filename == null || "".equals(filename)) {
				filename = "wallpaper";
				extension = ".jpg";
			} else {
				extension = filename.substring(filename.lastIndexOf("."));
				filename = "wallpaper";
			}
		} else
		if (filename == null || "".equals(filename)) {
			filename = "image";
			extension = ".jpg";
		}
		File path;
		// getExternalStoragePublicDirectory exists from API 8 (Froyo); older devices build the
		// same Pictures path by hand from the storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "learn to draw goku");
		} else {
			path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "learn to draw goku");
		}
		// Creates the folder and any missing parents so the later FileOutputStream has a directory
		// to write into.
		if (!path.exists()) {
			path.mkdirs();
		}
		String url = path.getAbsolutePath();
		if (url != null) {
			url = buildUniqueFileUrl(url, filename, extension);
		}
		Uri fileUri = null;
		if (url != null) {
			fileUri = Uri.parse(url);
		}
		File file = null;
		if (fileUri != null) {
			file = new File(fileUri.getPath());
		}
		if (file != null) {
			try {
				AssetFileDescriptor inputFileDescriptor = getResources().getAssets().openFd(photoFile);
				copyAssetToFile(inputFileDescriptor, file);
				// Asking the scanner to index the new file lets setAsWallpaper find it later in
				// MediaStore by its path.
				sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", fileUri));
			}
			catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return fileUri;
	}

	/**
	 * Returns photo asset path given an index
	 */

	private String getPhotoPath(int index) {
		Resources r = getResources();
		String photos[] = r.getStringArray(R.array.Gallery170836_photo_files);
		// A negative or too-large index, or a blank array entry, yields the empty string, which
		// every caller treats as "no photo".
		if (index < 0 || index >= photos.length || "".equals(photos[index])) {
			return "";
		}
		return "Gallery170836/gallery_821848_685324_170836/" + photos[index];
	}

	/**
	 * Create a unique filename from the base and extension passed
	 * in and the target folder
	 */

	private static String buildUniqueFileUrl(String path, String basename, String extension) {
		String filename = basename + extension;
		int number = 0;
		for (File file = new File(path, filename); file.exists(); file = new File(path, filename)) {
			number++;
			filename = basename + number + extension;
		}

		return "file://" + path + File.separator + filename;
	}

	/**
	 * Streams the asset into the target file in 8 KB chunks; any read or write error is printed
	 * and rethrown to exportPhoto, which then returns null.
	 */
	private static void copyAssetToFile(AssetFileDescriptor inputFile, File outputFile) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		byte buf[] = new byte[8192];
		try {
			input = new BufferedInputStream(inputFile.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(outputFile));
			int len;
			while ((len = input.read(buf)) != -1)  {
				output.write(buf, 0, len);
			}
		}
		catch (IOException e1) {
			e1.printStackTrace();
			throw e1;
		} finally {
			// Both streams are closed whether the copy succeeded or failed, and an error while
			// closing is printed and rethrown as well.
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			}
			catch (IOException e2) {
				e2.printStackTrace();
				throw e2;
			}
		}
	}

	/**
	 * Asks the user to grant the necessary permission to save a file
	 */

	private void ensureStoragePermission() {
		// Request code 2 is the one onRequestPermissionsResult matches to resume setAsWallpaper
		// once permission is granted.
		permissionRequestCode = 2;
		int permission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
		// With the permission already held, the wallpaper is set at once for the page currently
		// shown.
		if (permission == PackageManager.PERMISSION_GRANTED) {
			setAsWallpaper(pager.getCurrentItem());
			return;
		}
		// The rationale flag is true when the user has declined before without choosing not to be
		// asked again; the dialog explains the need and only its OK button issues the request.
		boolean shouldGetPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
		if (shouldGetPermission) {
			String message = getString(R.string.file_save_permission_request);
			
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public final void onClick(DialogInterface dialog, int which) {
					switch (which) {
					default:
						return;

					// Any other button closes the rationale without asking.
					case DialogInterface.BUTTON_POSITIVE:
						ActivityCompat.requestPermissions(Gallery170836.this, new String[] {
								"android.permission.WRITE_EXTERNAL_STORAGE"
						}, permissionRequestCode);
						return;
					}
				}

			};
			(new android.support.v7.app.AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			return;
		} else
		{
		
			// No explanation is needed, so the system prompt is shown directly and its answer
			// arrives in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[] {
					"android.permission.WRITE_EXTERNAL_STORAGE"
			}, 2);
			return;
		}
	}

	/**
	 * The bounds check lets callers pass neighbouring indices freely; onPageScrolled on the last
	 * page passes count, which is ignored. instantiateItem returns the fragment already held for
	 * that index, or builds it.
	 */
	private void updateFragmentState(int index, boolean visible, boolean animate) {
		if (index >= 0 && index < adapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(pager, index);
			if (fragment != null) {
				fragment.setCaptionVisible(visible, animate);
			}
		}
	}

	/**
	 * Builds an ACTION_SEND chooser whose stream extra is a content URI made from the app's
	 * file-asset provider authority plus the asset path; it returns null when sharing is off or
	 * the index has no photo.
	 */
	private Intent createShareIntent(int photoIndex) {
		Intent intent = null;
		if (shareEnabled) {
			if (shareEnabled) {
				intent = new Intent("android.intent.action.SEND");
				intent.setType("image/jpeg");
				String photoFile = getPhotoPath(photoIndex);
				if (photoFile != "") {
					intent.putExtra("android.intent.extra.STREAM", Uri.parse("content://com.evnelia.dragon.ball.dbz.free.provider.FileAssetProvider/" + photoFile));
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


	private void setAsWallpaper(int index) {
		if (!wallpaperEnabled) {
			return;
		}
		
		// From API 9 (Gingerbread), or when WallpaperHelper reports attach-data support, the photo
		// is handed to another app through a chooser; otherwise the else branch streams the asset
		// to WallpaperManager directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsAttachData())
		{
			if (wallpaperEnabled) {
				String photoFile = getPhotoPath(index);
				if (photoFile != "") {
					// Passing true saves the copy under the "wallpaper" base name.
					Uri photoUri = exportPhoto(index, true);
					if (photoUri == null) {
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
					File photoFileObj = new File(photoUri.getPath());
					String photoPath = photoFileObj.getAbsolutePath();
					ContentResolver cr = getContentResolver();
					// Looks up the exported file's MediaStore row by its absolute path in the
					// _data column; a row with id 42, for example, gives the images content URI
					// with "/42" appended.
					android.database.Cursor c = cr.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
							"_id"
					}, "_data=? ", new String[] {
							photoPath
					}, null);
					if (c != null && c.moveToFirst()) {
						int idCol = c.getColumnIndex("_id");
						int id = c.getInt(idCol);
						photoUri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (photoFileObj.exists()) {
						ContentValues values = new ContentValues();
						values.put("_data", photoPath);
						photoUri = cr.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);	
					} else {
						photoUri = null;
					}
					if (c != null) {
						c.close();
					}
										
					if (photoUri != null) {
						Intent intent = new Intent("android.intent.action.ATTACH_DATA");
						intent.setDataAndType(photoUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The grant flags give the app the user picks access to the content URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity(chooserIntent);
						}
						catch (ActivityNotFoundException e) {
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.showFallback(this);
							} else {
								try {
									if (photoFile != "") {

										try {
											// The flag is set before setStream so the
											// WALLPAPER_CHANGED broadcast it causes shows the
											// success toast; an IOException clears it and shows
											// the failure toast instead.
											wallpaperPending = true;
											InputStream stream = getResources().getAssets().open(photoFile);
											try {
												WallpaperManager.getInstance(this).setStream(stream);
											} finally {
												stream.close();
											}
											getActivityTitleForAnalytics();
										}
										catch (IOException ioe) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException npe) {
									return;
								}
							}
							return;
						}
						
					}
				}
			}
			return;
		} else {
			// On older devices the asset is streamed directly, with the same pending-flag handling
			// as the fallback above.
			String photoFile = getPhotoPath(index);
			if (photoFile != "")
			{
				try
				{
					wallpaperPending = true;
					InputStream stream = getResources().getAssets().open(photoFile);
					try {
						WallpaperManager.getInstance(this).setStream(stream);
					} finally {
						stream.close();
					}
					getActivityTitleForAnalytics();
				}
				catch (IOException ioe)
				{
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			} 
			return;
		}
	}

	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery170836_activity_title);
	}

	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	/**
	 * Swaps the two unpinned detail styles for their pinned counterparts and returns any other
	 * style from the base class unchanged.
	 */
	protected int getDetailOverridesResId() {
		int origResId = super.getDetailOverridesResId();
		if (origResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		return origResId != R.style.DetailOverrides_UnpinnedNoImage ? origResId : R.style.DetailOverrides_PinnedNoImage;
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	protected boolean isDetailActivity() {
		return true;
	}

	protected boolean isParentReachable() {
		return navHelper.isParentReachable(this, "material");
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public boolean onContextItemSelected(MenuItem item) {
		// A -1 index falls through to the base class without acting on any photo.
		int photoIndex = pager.getCurrentItem();
		if (photoIndex == -1) {
			return super.onContextItemSelected(item);
		}
		// Group ids match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares;
		// group 2 is consumed without any action.
		switch (item.getGroupId()) {
		case 1: 
			if (wallpaperEnabled) {
				ensureStoragePermission();
			}
			return true;

		case 2: 
			return true;
			
		case 3: 
			if (shareEnabled) {
				Intent shareIntent = createShareIntent(photoIndex);
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			return true;
			
		}
		return super.onContextItemSelected(item);
	}

	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setToolbarTitle(R.string.Gallery170836_activity_title);
		// Saved state takes precedence over the default, and a missing key means captions are
		// shown.
		captionsVisible = savedState != null ? savedState.getBoolean("CaptionState", true) : captionsEnabled;
		adHelper = AdManager.getInstance(this);
		IntentFilter filter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		// This registration is paired with the unregisterReceiver call in onDestroy.
		registerReceiver(wallpaperReceiver, filter);
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager)findViewById(R.id.pager);
		// The margin is 16dp, e.g. 32px at density 2.0.
		pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		// The "index_position" extra selects the starting page without animation; a missing extra
		// or -1 leaves the pager on page 0.
		if (useIntentIndex) {
			int position = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				position = extras.getInt("index_position", -1);
			}
			if (position != -1) {
				pager.setCurrentItem(position, false);
			}
		}
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSlot.CONTENT);
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * Captions and wallpaper items are removed from the inflated menu when disabled, while the
	 * share item is added here and always shown as an action with its icon.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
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

	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSlot.CONTENT);
	}

	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			return super.onOptionsItemSelected(item);

		case R.id.set_as_wallpaper: 
			ensureStoragePermission();
			return true;
		case R.id.share: 
			Intent shareIntent = createShareIntent(pager.getCurrentItem());
			startActivity(shareIntent);
			return true;
		case R.id.captions: 
			// The current page animates its change; other live pages are updated through the
			// adapter's weak references without animation, and pages not yet built pick the new
			// state up in getItem.
			captionsVisible = !captionsVisible;
			int currentIndex = pager.getCurrentItem();
			updateFragmentState(currentIndex, captionsVisible, true);
			
			for (int i = 0; i < adapter.getCount(); i++) {
				
					PhotoViewerFragment fragment = null;
					WeakReference<Fragment> weakRef = adapter.fragmentRefs.get(i);
					if (weakRef != null) {
						fragment = (PhotoViewerFragment)weakRef.get();
					}
					if (i != currentIndex && fragment != null) {
						fragment.setCaptionVisible(captionsVisible, false);
					}
				}
			
			return true;
		}
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe the page at position and the one to its right are both partly visible;
		// dragging from page 3 toward 4 reports position 3, so pages 3 and 4 are updated.
		updateFragmentState(position, captionsVisible, false);
		
		updateFragmentState(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.activeItem = null;
		updateFragmentState(position, captionsVisible, false);
	}

	public void onRequestPermissionsResult(int
			requestCode, String permissions[], int grantResults[]) {
		switch (requestCode) {
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;

		case 2:
			// Only a grant resumes the wallpaper action; a denial, or an empty result from a
			// cancelled request, ends it silently.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(pager.getCurrentItem());
			}
			
			return;
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the same key and default as onCreate, so captions are shown when the key is
			// absent.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// The key written here is read back in onCreate and onRestoreInstanceState.
			savedInstanceState.putBoolean("CaptionState", captionsVisible);
		}
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		// The layout must provide the pager and contentAdLayout views that onCreate looks up.
		setContentView(R.layout.photo_main);
	}

	private static AndromoActivity.ParentNavigationHelper navHelper = new AndromoActivity.ParentNavigationHelper();
	PhotoPagerAdapter adapter;
	int lastIndex;
	PhotoViewPager pager;
	private boolean useIntentIndex;
	private boolean wallpaperEnabled;
	private boolean shareEnabled;
	private boolean captionsEnabled;
	private final BroadcastReceiver wallpaperReceiver;
	/**
	 * Set only around a direct setStream call and read by the wallpaper receiver.
	 */
	private boolean wallpaperPending;
	/**
	 * Current caption state: it is passed to newly built fragments, applied on page changes and
	 * toggled from the options menu.
	 */
	private boolean captionsVisible;
	private AdManager adHelper;
	private int permissionRequestCode;
}
