package com.evnelia.dragon.ball.dbz.free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapSampler {

    /**
     * Zero or less means unset, and the getters then use 2048.
     */
    static int maxWidth = 0;
    static int maxHeight = 0;

    public static int getMaxWidth() {
        return maxWidth > 0 ? maxWidth : 2048;
    }

    public static int getMaxHeight() {
        return maxHeight > 0 ? maxHeight : 2048;
    }

    public static boolean hasMaxSize() {
        return maxWidth > 0 && maxHeight > 0;
    }

    /**
     * Clamps the request to the max size, then doubles until both halved dimensions fit. 4000x3000
     * into 1000x1000 gives 4 (1000x750). Unknown bounds (-1) give 1.
     */
    static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        final int maxWidth = getMaxWidth();
        final int maxHeight = getMaxHeight();

        if(reqWidth > maxWidth) {
            reqWidth = maxWidth;
        }

        if(reqHeight > maxHeight) {
            reqHeight = maxHeight;
        }

        // Smallest power-of-two sample size that fits both dimensions within the requested size.
        while((height / inSampleSize) > reqHeight || (width / inSampleSize) > reqWidth) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(InputStream is, int reqWidth, int reqHeight) {

        // Marked so that reset() can rewind after the bounds pass; a stream without mark support
        // is buffered first.
        if (!is.markSupported()) {
            is = new BufferedInputStream(is);
        }
        is.mark(Integer.MAX_VALUE);

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);

        // Calculate inSampleSize
        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // The bounds pass consumed the stream; reset() rewinds it to the mark.
        try {
            is.reset();
        } catch(IOException e) {
            // No-op
        }

        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

        return bitmap;
    }

}
