/*
 * Shows the photos bundled in the app's assets as a swipeable pager, one PhotoViewerFragment per
 * entry of three parallel string arrays of file names, titles and captions. The inner adapter
 * builds the pages and keeps weak references to them, so the caption toggle in the options menu
 * can reach pages that are still alive. The options menu and the long-press context menu also
 * offer sharing through a content URI and setting the photo as wallpaper. Wallpaper requests first
 * pass a storage permission check, then either write the asset straight to WallpaperManager on old
 * devices, or copy it to the public Pictures folder, register it with MediaStore and open an
 * ATTACH_DATA chooser. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * shows a success toast when a wallpaper change arrives while a direct write is pending.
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

public class Gallery158332 extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * One static helper is shared by every instance of this activity and is used only to answer
	 * isParentReachable.
	 */
	private static AndromoActivity.ParentNavigationHelper navigationHelper = new AndromoActivity.ParentNavigationHelper();
	PhotoViewPager photoPager;
	PhotoPagerAdapter pagerAdapter;
	int currentPosition = -1;
	private final static String caption_state_param = "CaptionState";
	private boolean hasIndexExtra = false;
	private static final String index_extra_name = "index_position";
	/**
	 * True unless the feature flag disables wallpapers. It decides whether the wallpaper menu
	 * items exist, and setAsWallpaper checks it again before doing anything.
	 */
	private boolean wallpaperEnabled = FeatureFlags.isWallpaperDisabled()==false;
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	/**
	 * Set to true just before a direct WallpaperManager write and cleared on IOException or when
	 * the receiver handles ACTION_WALLPAPER_CHANGED. The receiver shows its success toast only
	 * while this flag is set.
	 */
	private boolean wallpaperPending = false;
	/**
	 * The caption toggle shared by all pages: new fragments are created with it, every refresh
	 * passes it, and it is saved under caption_state_param across recreation.
	 */
	private boolean captionState = captionsEnabled;
	private AdManager adManager = null;
	private static final String asset_directory = "Gallery158332";
	/**
	 * Prefix of the share URI, with the asset path appended. For example, a file named a.jpg gives
	 * the prefix followed by Gallery158332, the image subfolder and a.jpg, separated by slashes.
	 */
	private final static String share_file_provider_uri_prefix = "content://com.evnelia.dragon.ball.dbz.free.provider.FileAssetProvider/";
	private final static String image_subfolder = "gallery_821848_685324_158332";
	private final static String jpeg_mime_type = "image/jpeg";
	/**
	 * onRequestPermissionsResult matches on this request code and passes any other code to the
	 * superclass.
	 */
	private final int permissionRequestCode = 2;

	/**
	 * @return true if the parent Activity is reachable
	 */
	@Override
	protected boolean isParentReachable(){
		return navigationHelper.isParentReachable(this, "material");
	}
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery158332_activity_title);
				
		//Initialize caption state
		if(savedInstanceState != null)
		{
			// After recreation the saved toggle is used, and it defaults to true when the key is
			// missing.
			captionState = savedInstanceState.getBoolean(caption_state_param, true);
		}
		else
		{
			captionState = captionsEnabled;
		}
		
		adManager = AdManager.getInstance(this);
		
		//Setup broadcast listener for wallpaper change
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// This registration is paired with unregisterReceiver in onDestroy. Removing either side
		// leaks the receiver or makes unregisterReceiver throw IllegalArgumentException.
		registerReceiver(wallpaperChangeReceiver, intentFilter);

		//Initialize adapter and get the view pager
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		photoPager = (PhotoViewPager)findViewById(R.id.pager);
		// Converts 16 dp to pixels for the current screen density, so a density of 2.0 gives a 32
		// px gap between pages. The cast truncates any fraction.
		int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		photoPager.setPageMargin(pageMargin);
		photoPager.setAdapter(pagerAdapter);
		photoPager.setOnPageChangeListener(this);
		
		// The start index is read from the intent extra only when hasIndexExtra is set. A missing
		// extra, or a value of -1, leaves the pager on its default first page.
		int viewCurrentIndex = -1;
		if(hasIndexExtra){
			final Bundle extras = getIntent().getExtras();
			if(extras != null){
				viewCurrentIndex = extras.getInt(index_extra_name, -1);
			}
		}
		if(viewCurrentIndex != -1){
			photoPager.setCurrentItem(viewCurrentIndex, false);
		}
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		// Fills the content ad slot now; onDelayedAdLoad repeats the same call into the same
		// layout.
		AdLoader.loadAd(this, layout, com.evnelia.dragon.ball.dbz.free.ads.AdSlot.CONTENT);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	// Page scroll state changed
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// Page scrolled
	@Override
	public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
		// While dragging, the page at position and the page to its right can both be on screen, so
		// both get the current caption state. refreshPhotoFragment ignores position + 1 when it is
		// past the last page.
		refreshPhotoFragment(position, captionState, false);
		refreshPhotoFragment(position + 1, captionState, false);
	}

	// Page selected
	@Override
	public void onPageSelected(int position) {
		photoPager.activeItem = null;
		refreshPhotoFragment(position, captionState, false);
	}
	
	/**
	 * Gets the page through the adapter's instantiateItem, which returns the fragment already held
	 * for that index or creates one, and records it in fragmentCache. The range check keeps
	 * getItem from indexing the arrays out of bounds. forceRefresh is passed to the fragment
	 * unchanged.
	 */
	private void refreshPhotoFragment(int index, boolean showCaption, boolean forceRefresh){
		if(index < 0 || index >= pagerAdapter.getCount()){
			return;
		}
		
		PhotoViewerFragment currentFragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(photoPager, index);
		if(currentFragment != null)
		{
			currentFragment.setCaptionVisible(showCaption, forceRefresh);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;
		// The inflated menu holds the captions and wallpaper entries, and each is removed when its
		// feature is off. The share entry is added in code instead of being inflated.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if(menu != null)
		{
			if(!captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}
			
			if(!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if(shareEnabled)
		{
			// It is added with id R.id.share so that onOptionsItemSelected handles it. It is
			// always shown in the action bar with the share icon.
			item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if(item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if(item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo  menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Context menu entries are told apart by group id only (1 means wallpaper, 3 means share);
		// each uses item id 0. onContextItemSelected switches on the group for this reason.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		//Add menu options
		if(wallpaperEnabled)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if(shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.captions:
			// Flips the toggle. The visible page is refreshed with force, then the loop below
			// updates the other pages the adapter still references.
			captionState = !captionState;
			final int currentPosition = photoPager.getCurrentItem();
			refreshPhotoFragment(currentPosition, captionState, true);
			// Walks every position and skips any whose weak reference is missing or already
			// cleared by destroyItem or garbage collection. The current position is skipped
			// because it was already refreshed with force.
			for(int i = 0; i < pagerAdapter.getCount(); i++)
			{
				// Only fragments still held by the adapter's cache are updated
				PhotoViewerFragment nextFragment = null;
				final WeakReference<Fragment> cachedFragment = pagerAdapter.fragmentCache.get(i);
				if(cachedFragment != null)
				{
					nextFragment = (PhotoViewerFragment)cachedFragment.get();
				}
				if(i != currentPosition && nextFragment != null)
				{
					nextFragment.setCaptionVisible(captionState, false);
				}
				
			}
			return true;
		case R.id.set_as_wallpaper:
			// Setting the wallpaper always goes through the permission check. setAsWallpaper runs
			// at once if storage access is already granted, otherwise later from
			// onRequestPermissionsResult.
			checkStoragePermission();
			return true;
		case R.id.share:
			startActivity(createShareIntent(photoPager.getCurrentItem()));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int currentItemIndex = photoPager.getCurrentItem();
		
		//If the photo view is not valid then don't do anything
		if(currentItemIndex == -1)
		{
			return super.onContextItemSelected(item);
		}
		
		switch(item.getGroupId())
		{
		case 1:
			if(wallpaperEnabled)
			{
				checkStoragePermission();
			}
			return true;
		case 2:
			return true;
		case 3:
			if(shareEnabled)
			{
				// createShareIntent returns null when sharing is off or the photo has no file
				// name, and no activity is started in that case.
				Intent shareIntent = createShareIntent(currentItemIndex);
				if(shareIntent != null)
				{
					startActivity(shareIntent);
				}
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		if( outState != null)
		{
			// Saved here so that onCreate or onRestoreInstanceState can put the toggle back after
			// recreation.
			outState.putBoolean(caption_state_param, captionState);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
		if(inState != null)
		{
			// Both restore points read the same key with a default of true. This one runs after
			// onCreate and sets the toggle before the superclass restores the view state.
			captionState = inState.getBoolean(caption_state_param, true);

		}
		
		super.onRestoreInstanceState(inState);
	}
	
	@Override protected void onStart() {
	    super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onPause() {
	    super.onPause();

	}

	@Override protected void onStop() {
	    super.onStop();

	}    
		
	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(wallpaperChangeReceiver);
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, layout, com.evnelia.dragon.ball.dbz.free.ads.AdSlot.CONTENT);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * FragmentStatePagerAdapter saves and destroys pages that are off screen. fragmentCache maps
	 * each position to a weak reference to the last fragment created for it, so the caption toggle
	 * can reach live pages without keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		Map<Integer, WeakReference<Fragment>> fragmentCache;
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentCache = new HashMap<>();
		}
		
	    @Override
	    public Fragment getItem(int position) {
	    	Resources resources = getResources();
	    	if(resources == null)
	    	{
	    		return null;
	    	}
	    	
	        // The three arrays are read by the same index. The title and caption arrays must be at
	        // least as long as the file array, because getCount takes its length from the file
	        // array.
	        String[] fileNames = resources.getStringArray(R.array.Gallery158332_photo_files);
	        String[] titles = resources.getStringArray(R.array.Gallery158332_photo_titles);
	        String[] captions = resources.getStringArray(R.array.Gallery158332_photo_captions);

	        if(fileNames == null || titles == null || captions == null)
	        {
	        	return null;
	        }
	        // Builds the asset path the same way getPhotoAssetPath does. It passes the current
	        // captionState so that a page created after a toggle matches the pages already shown.
	        return PhotoViewerFragment.newInstance(asset_directory + "/" + image_subfolder + "/" + fileNames[position], titles[position], captions[position], captionState, adManager);
	    }
	    
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment the FragmentManager still holds for this
			// position, or calls getItem to create one.
			Object returnValue = super.instantiateItem(container, position);
			if(returnValue != null)
			{
				PhotoViewerFragment thisFragment = (PhotoViewerFragment)returnValue;
				// Any earlier reference for this position is cleared before it is replaced, so the
				// map holds at most one live fragment per position.
				final WeakReference<Fragment> oldFragment = fragmentCache.get(position);
				if (oldFragment != null) {
					oldFragment.clear();
				}
				fragmentCache.put(position, new WeakReference<Fragment>(thisFragment));
			}
			return returnValue;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Only the reference is cleared; the map entry stays. Later lookups therefore find a
			// reference whose get() returns null.
			final WeakReference<Fragment> cachedFragment = fragmentCache.get(position);
			if(cachedFragment != null)
			{
				cachedFragment.clear();
			}
		}
		
		@Override
		public int getCount() {
	    	Resources resources = getResources();
			// The page count is the length of the file-name array, read again from resources on
			// each call.
			return resources.getStringArray(R.array.Gallery158332_photo_files).length;
		}
	}
	
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}

	}
	
	/**
	 * Builds an ACTION_SEND intent of type image/jpeg whose EXTRA_STREAM is the provider URI for
	 * the photo, then wraps it in a chooser titled with the share_using string. It returns null
	 * when sharing is off or the photo has no asset path.
	 */
	private Intent createShareIntent(int index)
	{
		Intent result = null;
		if(!shareEnabled)
		{
			return null;
		}
		
		if(shareEnabled)
		{
			result = new Intent(Intent.ACTION_SEND);
			result.setType(jpeg_mime_type);
			String assetPath = getPhotoAssetPath(index);
			if(assetPath != "")
			{
				String assetProviderUri = share_file_provider_uri_prefix + assetPath;
				result.putExtra(Intent.EXTRA_STREAM, Uri.parse(assetProviderUri));
			}
			else
			{
				result = null;
			}
		}
		
		if(result != null)
		{
			result = Intent.createChooser(result, getString(R.string.share_using));
		}
		return result;
	}
	
	/**
	 * Takes one of two paths. On devices below Gingerbread without attach-data support, the asset
	 * stream is written directly to WallpaperManager. Otherwise the photo is copied to public
	 * storage, resolved to a MediaStore URI and offered to a "set as" chooser.
	 */
	private void setAsWallpaper(int index)
	{
		String assetPath = "";
		
		//On older devices without the chooser, set the wallpaper directly
		if((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.supportsAttachData())
		{
			if(!wallpaperEnabled)
			{
				return;
			}
			
			assetPath = getPhotoAssetPath(index);
			if(assetPath != "")
			{
				try {
					wallpaperPending = true;
					// The stream is closed in finally even if setStream throws. An IOException
					// from open or from setStream clears the pending flag and shows the failure
					// toast.
					InputStream imageStream = getResources().getAssets().open(assetPath);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					
					try {
						wallpaperManager.setStream(imageStream);
					} finally {
						imageStream.close();
					}
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			return;
		}
		
		if(wallpaperEnabled)
		{
			assetPath = getPhotoAssetPath(index);
			if(assetPath != "")
			{
				Uri photoUri = copyImageToGallery(index, wallpaperEnabled);
				if(photoUri == null)
				{
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				File photoFile = new File(photoUri.getPath());
				String filePath = photoFile.getAbsolutePath();
				Uri chooserTargetUri = null;
	
				//Create chooser target
				ContentResolver contentResolver = getContentResolver();
				// Looks for a MediaStore row whose DATA column equals the copied file's path. If
				// one exists, its id is appended to the images URI, so id 42 gives the images URI
				// with /42 at the end. Otherwise a row is inserted for the file if it exists,
				// because the scan requested during the copy may not have indexed it yet.
				Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] {filePath}, null);
				if(c != null && c.moveToFirst()) 
				{
					int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
					chooserTargetUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));     
				} 
				else if (photoFile.exists())
				{ 
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, filePath);
					chooserTargetUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				// The cursor is closed whether or not a row was found.
				if(c != null)
				{
					c.close();
				}
	
				if(chooserTargetUri != null)
				{
					Intent chooserIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					chooserIntent.setDataAndType(chooserTargetUri, "image/*");
					chooserIntent.putExtra("mimeType", "image/*");
					// Gives the chosen app read and write access to the MediaStore URI. NEW_TASK
					// is added to the chooser wrapper after it is created.
					chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION); 
					chooserIntent = Intent.createChooser(chooserIntent, getString(R.string.set_as_chooser_title));
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try
					{
						startActivity(chooserIntent);
					}
					catch(ActivityNotFoundException activityNotFoundEx)
					{
						// No activity handles ATTACH_DATA. The helper's fallback is shown when it
						// has one; otherwise the asset is written directly, the same way as on old
						// devices.
						if(WallpaperHelper.hasFallback())
						{
							WallpaperHelper.showFallback(this);
						}
						else
						{
							// Fall back to setting the wallpaper directly
							try {
								assetPath = getPhotoAssetPath(index);
													if(assetPath != "")
													{
														try {
															wallpaperPending = true;
															InputStream imageStream = getResources().getAssets().open(assetPath);
															WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
															
															try {
																wallpaperManager.setStream(imageStream);
															} finally {
																imageStream.close();
															}
															getActivityTitleForAnalytics();
														} catch (IOException e) {
															wallpaperPending = false;
															Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
														}
													}
							} catch (NullPointerException e) {
							}						
						}
					}
				}
			}
		}
	}
	
	//Get the asset path for the photo at the position indicated or an empty string if not valid
	private String getPhotoAssetPath(int position)
	{
		String assetPath = "";
		Resources resources = getResources();
		String[] fileNames = resources.getStringArray(R.array.Gallery158332_photo_files);
		// Returns an empty string for a negative index, an index past the end or an empty
		// file-name entry. With three files, position 5 gives an empty string.
		if(position >= 0 && position < fileNames.length && !"".equals(fileNames[position]))
		{
			assetPath = asset_directory + "/" + image_subfolder + "/" + fileNames[position];
		}

		return assetPath;
	}
	
	private Uri copyImageToGallery(int position, boolean isWallpaperImage)
    {
		String fileExtension = ".jpg";
		File outputFile = null;
		String fileUri = null;
		Uri outputUri = null;
		
		String assetPath = getPhotoAssetPath(position);
		if(assetPath != ""){
			Uri assetUri = Uri.parse(assetPath);
			if(assetUri != null)
			{
				String imageFileName = assetUri.getLastPathSegment();
				// The extension runs from the last dot to the end, so a file named goku.png gives
				// .png.
				fileExtension = imageFileName.substring(imageFileName.lastIndexOf("."));
				String baseOutputFileName = imageFileName;
				
				// Wallpaper copies always use the base name "wallpaper" with the source extension,
				// giving names such as wallpaper.png, then wallpaper1.png.
				if(isWallpaperImage)
				{
					if(imageFileName != null && !"".equals(imageFileName))
					{
						baseOutputFileName = "wallpaper";
						fileExtension = imageFileName.substring(imageFileName.lastIndexOf("."));
					}
					else
					{
						baseOutputFileName = "wallpaper";
						fileExtension = ".jpg";
					}
				}
				else if(imageFileName == null || "".equals(imageFileName))
				{
					baseOutputFileName = "image";
					fileExtension = ".jpg";
				}
				
				//Create output directory
				File directory = null;
				// From API 8 onward, the public Pictures directory comes from the platform. Before
				// that, the path is built from the external storage root. The subfolder is created
				// if it is missing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "learn to draw goku");
				}
				else
				{
					directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "learn to draw goku");
				}

				if(!directory.exists())
				{
					directory.mkdirs();
				}


				//Pick a file name that does not exist yet in the output directory
				fileUri = directory.getAbsolutePath();
				if(fileUri != null)
				{
					fileUri = uniqueFilePath(fileUri, baseOutputFileName, fileExtension);
				}
				
				if(fileUri != null)
				{
					outputUri = Uri.parse(fileUri);
					if(outputUri != null)
					{
						outputFile = new File(outputUri.getPath());
					}
				}

				//Save asset file to the output file
				if(outputFile != null)
				{
					try {
						// AssetManager.openFd works only for assets stored uncompressed in the
						// package; for compressed ones it throws, and the IOException is caught
						// here and null is returned.
						copyAssetToFile(getResources().getAssets().openFd(assetPath), outputFile);
						// Ask the media scanner to index the new image
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		
		return outputUri;
    }

	private static String uniqueFilePath(String path, String baseName, String extension)
	{
		String nameWithExtension = baseName + extension;
		File file = new File(path, nameWithExtension);
		int step = 0;
		while(file.exists())
		{
			++step;
			nameWithExtension = baseName + step + extension;
			file = new File(path, nameWithExtension);
		}
		
		return "file://" + path + File.separator + nameWithExtension;
	}

	/**
	 * If write access to external storage is granted, the wallpaper is set at once. Otherwise the
	 * user is shown a rationale dialog or asked for permission directly, and the result arrives in
	 * onRequestPermissionsResult. In the dialog, only the OK button sends the request; Cancel does
	 * nothing.
	 */
	private void checkStoragePermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				String alert = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								//Yes button clicked
								ActivityCompat.requestPermissions(Gallery158332.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
						}
					}
				};

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setMessage(alert).setPositiveButton(android.R.string.ok, dialogClickListener)
						.setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();

			} else {
				// No explanation needed, we can request the permission.

				// The callback method gets the result of the request.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionRequestCode);
			}

		} else {
			setAsWallpaper(photoPager.getCurrentItem());
		}
		return;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case permissionRequestCode:
				// An empty result array, or a first result that is not granted, is treated as a
				// denial, and nothing happens.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(photoPager.getCurrentItem());

				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	/* Copies the asset to the output file */
	private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File outputFile) throws IOException
	{
		// Copies in 8 KB chunks until read returns -1. Both streams are closed in finally, and
		// closing the buffered output also flushes its last chunk. Each IOException is printed and
		// rethrown, so copyImageToGallery returns null.
		InputStream in = null;
		OutputStream out = null;
		try {

			in = new BufferedInputStream(assetDescriptor.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));

			// Transfer bytes from in to out
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try{
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery158332_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}
	
	// Override the base class version so that we can change detail activity styles to pinned if needed
	@Override
	protected int getDetailOverridesResId()	{
		// Swaps the two unpinned detail styles for their pinned versions, so detail screens with
		// or without a background image keep the toolbar pinned. Any other style is returned
		// unchanged.
		int baseDetailOverrides = super.getDetailOverridesResId();
		if(baseDetailOverrides == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if(baseDetailOverrides == R.style.DetailOverrides_UnpinnedNoImage)
		{
			return R.style.DetailOverrides_PinnedNoImage;
		}
		
		return baseDetailOverrides;
	}
	@Override
	protected boolean isToolbarEnabled(){
		return true;
	}

    @Override
    protected boolean isDetailActivity() {
        return true;
    }
}
