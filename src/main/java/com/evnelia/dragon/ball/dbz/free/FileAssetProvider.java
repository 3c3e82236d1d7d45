/*
 * Serves files from the application's assets directory as a content provider, using the URI path
 * minus its leading character as the asset name. onCreate caches the AssetManager that
 * openAssetFile, openTypedAssetFile and query all read through, so it must run before them. query
 * describes the asset in a single row, and write operations change nothing. Every asset is typed
 * as image/jpeg, whatever its contents.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Gives access to the files in this APK's assets/ directory.
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * Formats the URI into the localized message carried by every FileNotFoundException thrown
     * here.
     */
    private static String buildErrorMessage(Uri uri) {
        return AndromoApplication.getInstance()
                                 .getString(R.string.unable_to_open_file, uri);
    }

    /**
     * Set once in onCreate and shared by all lookups below.
     */
    private AssetManager assetManager;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Assets are read-only, so deletes and updates report zero rows affected.
        return (0);
    }

    @Override
    public String getType(Uri uri) {
        // The same MIME type is returned for every URI and matches the mime_type column from
        // query.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return (null);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return (true);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        AssetFileDescriptor result = null;
        // Drops the leading slash, so "/img/a.jpg" names the asset "img/a.jpg".
        String path = uri.getPath().substring(1);

        if (path == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        try {
            result = assetManager.openFd(path);
        } catch (IOException e) {
            // Any IOException from openFd is reported as FileNotFoundException, the only checked
            // exception this method may throw.
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        return (result);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return (null);
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        AssetFileDescriptor result = null;
        String path = uri.getPath().substring(1);

        if (path == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        try {
            // The MIME filter and options are ignored; lookup is the same as openAssetFile.
            result = assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        return (result);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays 0 when openFd fails, so a missing asset still gets a row, just without the _size
        // column.
        long size = 0;
        String path = uri.getPath().substring(1);

        if (path != null) {
            try {
                AssetFileDescriptor fd = assetManager.openFd(path);

                if (fd != null) {
                    size = fd.getLength();

                    try {
                        // Only the length was needed; a failure on close is ignored because the
                        // size is already read.
                        fd.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
            }
        }

        String[] projections;

        // The size column is only reported when the size is known
        if (size == 0) {
            projections = new String[]{
                    "_display_name",
                    "mime_type",
                    "_data"
            };
        } else {
            projections = new String[]{
                    "_display_name",
                    "_size",
                    "mime_type",
                    "_data"
            };
        }

        MatrixCursor matrixCursor = new MatrixCursor(projections);

        if (size == 0) {
            // Display name and _data both use the last path segment: "/img/a.jpg" gives "a.jpg".
            matrixCursor.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            matrixCursor.addRow(new Object[]{uri.getLastPathSegment(), size, "image/jpeg", uri.getLastPathSegment()});
        }

        return (matrixCursor);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return (0);
    }
}
