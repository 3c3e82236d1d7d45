/*
 * Checks Set as wallpaper for every gallery under Robolectric. setUp installs MediaStoreRows as
 * the MediaStore provider and points folder at the public Pictures subfolder the app saves into,
 * and emptyFolder clears it before each gallery so file names start fresh. With write permission
 * the first photo is copied there, its path inserted into the media store and an ATTACH_DATA
 * chooser started; when no activity can take the chooser the wallpaper is set directly and a toast
 * follows the change broadcast. Without permission the tests follow request, rationale dialog and
 * grant, after which the save goes ahead.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Stands in for the device's MediaStore, which accepts the file path of an app targeting 28;
     * Robolectric's own refuses it.
     */
    public static final class MediaStoreRows extends ContentProvider {
        /**
         * Keeps every inserted row in order; insert returns the URI with the new count appended,
         * so the first insert gives id 1, the second id 2.
         */
        final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returning no cursor here means any lookup through this provider sees no rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private ShadowApplication application;
    private MediaStoreRows mediaStore;
    private File folder;

    @Before
    public void setUp() {
        // Registering under MediaStore.AUTHORITY makes this provider, not Robolectric's, receive
        // the app's inserts.
        mediaStore = Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        application = shadowOf(RuntimeEnvironment.getApplication());
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "learn to draw goku");
    }

    private void emptyFolder() {
        File[] files = folder.listFiles();
        // listFiles gives null while the folder does not exist yet, and the loop then does
        // nothing; a failed delete fails the test, since a leftover file would change the next
        // saved name.
        for (int i = 0; files != null && i < files.length; i++) {
            assertTrue(files[i].delete());
        }
    }

    private static byte[] firstPhoto(AndromoActivity gallery) throws Exception {
        String id = Galleries.id(gallery.getClass());
        // Uses the same asset path the gallery shows first, so the saved file can be compared with
        // it byte for byte.
        try (InputStream in = gallery.getAssets().open("Gallery" + id + "/gallery_821848_685324_" + id + "/photo1.jpg")) {
            return in.readAllBytes();
        }
    }

    private static void assertAttachDataChooser(AndromoActivity gallery) {
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertNotNull(attach.getData());
    }

    @Test
    public void withThePermissionThePhotoIsSavedRegisteredAndOfferedToTheChooser() throws Exception {
        application.grantPermissions(WRITE);
        for (Class<?> galleryClass : Galleries.ALL) {
            emptyFolder();
            AndromoActivity gallery = Galleries.start(galleryClass).get();

            assertTrue(shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper));
            File saved = new File(folder, "wallpaper.jpg");
            assertArrayEquals(galleryClass.getSimpleName(), firstPhoto(gallery), Files.readAllBytes(saved.toPath()));
            // The last inserted row must carry the absolute path in the "_data" column.
            assertEquals(saved.getAbsolutePath(), mediaStore.inserted.get(mediaStore.inserted.size() - 1).getAsString("_data"));
            assertAttachDataChooser(gallery);

            // The folder is not emptied here, so with wallpaper.jpg present the second save must
            // pick wallpaper1.jpg.
            shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
            assertTrue(new File(folder, "wallpaper1.jpg").exists());
        }
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetAndConfirmed() {
        application.grantPermissions(WRITE);
        // With activity checking on, starting an intent nothing resolves throws, which sends the
        // app to its direct WallpaperManager path.
        application.checkActivities(true);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        for (Class<?> galleryClass : Galleries.ALL) {
            emptyFolder();
            // Re-enabled for each gallery so every iteration starts from the same shadow state.
            shadowOf(wallpaperManager).setIsSetWallpaperAllowed(true);
            AndromoActivity gallery = Galleries.start(galleryClass).get();
            // The baseline lets the check below count only the toast from this gallery.
            int toasts = ShadowToast.shownToastCount();

            shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
            assertNotNull(galleryClass.getSimpleName(), shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
            // The app's confirmation waits for this broadcast, and the looper must run before the
            // toast is counted.
            gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
            // Clearing ensures the getBitmap check on the next gallery cannot pass on an earlier
            // wallpaper.
            wallpaperManager.clearWallpaper();
        }
    }

    @Test
    public void withoutThePermissionItIsRequestedExplainedAfterADenialAndAGrantGoesOn() {
        application.denyPermissions(WRITE);
        for (Class<?> galleryClass : Galleries.ALL) {
            emptyFolder();
            // With no rationale to show, the first click must request the permission directly.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
            AndromoActivity gallery = Galleries.start(galleryClass).get();

            shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
            ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
            assertEquals(galleryClass.getSimpleName(), 2, request.requestCode);
            assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);

            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
            shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The same request object proves the rationale dialog was shown instead of a second
            // request.
            assertTrue(shadowOf(gallery).getLastRequestedPermission() == request);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The request from the positive button is only made once the looper runs.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
            assertTrue(shadowOf(gallery).getLastRequestedPermission() != request);

            assertFalse(new File(folder, "wallpaper.jpg").exists());
            // 0 is PackageManager.PERMISSION_GRANTED; only this result lets the pending save go
            // ahead.
            gallery.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{0});
            assertTrue(new File(folder, "wallpaper.jpg").exists());
            assertAttachDataChooser(gallery);
        }
    }
}
