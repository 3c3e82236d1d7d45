/*
 * Checks sharing of gallery photos under Robolectric. For every class in Galleries.ALL the first
 * test triggers Share from the toolbar and from the photo's context menu, and sharedPhoto unwraps
 * the chooser intent to compare its EXTRA_STREAM URI with the expected asset path. The second test
 * resolves such URIs through the ContentResolver, checking that the provider under PROVIDER serves
 * the same bytes as the app's assets, describes the file by name, size and type, and fails for a
 * missing path. read drains and closes a stream so both sides can be compared byte for byte.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final String PROVIDER = "content://com.evnelia.dragon.ball.dbz.free.provider.FileAssetProvider/";

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Each pass copies at most 4096 bytes, so a 10000-byte asset takes at least three reads
        // (4096, 4096, 1808) before read returns -1.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each share must be checked exactly
     * once, in the order it happened.
     */
    private static Uri sharedPhoto(AndromoActivity gallery) {
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void shareSendsTheCurrentPhotoFromTheToolbarAndTheContextMenu() {
        for (Class<?> galleryClass : Galleries.ALL) {
            // For id 170841 this gives PROVIDER + "Gallery170841/gallery_821848_685324_170841/",
            // the same layout as the asset path in the second test.
            String folder = PROVIDER + "Gallery" + Galleries.id(galleryClass) + "/gallery_821848_685324_" + Galleries.id(galleryClass) + "/";
            AndromoActivity gallery = Galleries.start(galleryClass).get();
            assertTrue(shadowOf(gallery).clickMenuItem(R.id.share));
            assertEquals(Uri.parse(folder + "photo1.jpg"), sharedPhoto(gallery));

            // Pages count from 0, so item 2 is the third photo, hence photo3.jpg below.
            Galleries.pager(gallery).setCurrentItem(2);
            // Runs the main looper's pending tasks so the page change has taken effect before its
            // view is used.
            shadowOf(Looper.getMainLooper()).idle();
            // A long press on the photo builds the activity's context menu.
            ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
            Galleries.page(gallery, 2).findViewById(R.id.photo).createContextMenu(menu);
            // The test relies on Share being the last entry the photo adds to the menu.
            MenuItem share = menu.getItem(menu.size() - 1);
            assertEquals("Share", share.getTitle().toString());
            assertTrue(gallery.onContextItemSelected(share));
            assertEquals(Uri.parse(folder + "photo3.jpg"), sharedPhoto(gallery));
        }
    }

    @Test
    public void theProviderOpensAndDescribesAssetsAndRefusesMissingOnes() throws Exception {
        String path = "Gallery170841/gallery_821848_685324_170841/photo2.jpg";
        byte[] asset = read(RuntimeEnvironment.getApplication().getAssets().open(path));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(PROVIDER + path);

        assertArrayEquals(asset, read(resolver.openInputStream(uri)));
        assertArrayEquals(asset, read(resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo2.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        }

        // The folder exists but the file does not, so only the asset lookup fails.
        Uri missing = Uri.parse(PROVIDER + "Gallery170841/none.jpg");
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
        // A missing file still yields one row, but without a SIZE column, which getColumnIndex
        // reports as -1.
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }
}
