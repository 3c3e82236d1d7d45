/*
 * Robolectric tests of small helpers: BitmapSampler's sample size and decoding, CharsetResolver's
 * reading of the content type, and HashCodeUtils and LongUtils. CharsetResolver is given a fake
 * URLConnection that never connects and answers only two header names.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    @Test
    public void bitmapSamplerHalvesUntilTheClampedRequestFits() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // Halving 4000x3000 gives 2000x1500, which is still over 1000; halving again gives
        // 1000x750, which fits, so the result is 4.
        assertEquals(4, BitmapSampler.computeSampleSize(options, 1000, 1000));
        // 10000x10000 is clamped to the 2048 max size, so 4000x3000 still needs halving.
        assertEquals(2, BitmapSampler.computeSampleSize(options, 10000, 10000));

        byte[] photo;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("Gallery158329/gallery_821848_685324_158329/photo1.jpg")) {
            Bitmap bitmap = BitmapSampler.decodeSampledBitmap(in, 80, 60);
            assertEquals(80, bitmap.getWidth());
            assertEquals(60, bitmap.getHeight());
        }
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
                .open("Gallery158329/gallery_821848_685324_158329/photo1.jpg")) {
            // The bytes are copied once so the same photo can be read again from a plain file.
            photo = in.readAllBytes();
        }

        // A file stream has no mark, so the second pass must not start at its end.
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), photo);
        try (InputStream in = new FileInputStream(file)) {
            Bitmap bitmap = BitmapSampler.decodeSampledBitmap(in, 80, 60);
            assertEquals(80, bitmap.getWidth());
        }
    }

    @Test
    public void charsetResolverTakesTheContentTypeCharsetElseFallback() throws Exception {
        // Content-Encoding names a compression, not a charset.
        assertEquals("UTF-8", CharsetResolver.resolveCharset(connection("gzip", "text/html; charset=UTF-8"), "x"));
        // The charset key matches regardless of case.
        assertEquals("ISO-8859-1", CharsetResolver.resolveCharset(connection(null, "text/html; Charset=ISO-8859-1"), "x"));
        assertEquals("x", CharsetResolver.resolveCharset(connection(null, "text/html"), "x"));
        // An empty charset value counts as none, so the fallback is returned.
        assertEquals("x", CharsetResolver.resolveCharset(connection(null, "text/html; charset="), "x"));
        // A null connection returns the fallback instead of throwing.
        assertEquals("x", CharsetResolver.resolveCharset(null, "x"));
    }

    @Test
    public void hashCodeUtilsHashesArraysByContent() {
        // 17 * 37 + 5 = 634, showing that combine multiplies by 37 and adds the value.
        assertEquals(634, HashCodeUtils.combine(17, 5));
        int nested = HashCodeUtils.appendHash(17, new Object[]{new int[]{1, 2}, "a"});
        assertEquals(nested, HashCodeUtils.appendHash(17, new Object[]{new int[]{1, 2}, "a"}));
        // The nested int array hashes as if its elements were combined one by one, in order,
        // before "a".
        int flat = HashCodeUtils.combine(HashCodeUtils.combine(HashCodeUtils.combine(17, 1), 2), "a".hashCode());
        assertEquals(flat, nested);
        // Swapping the elements changes the hash, so element order counts.
        assertNotEquals(nested, HashCodeUtils.appendHash(17, new Object[]{new int[]{2, 1}, "a"}));
        // A null array combines as 0.
        assertEquals(HashCodeUtils.combine(17, 0), HashCodeUtils.appendHash(17, null));
        // Uses values beyond the int range, for example 1L << 40 = 1099511627776.
        assertTrue(LongUtils.areEqual(1L << 40, 1L << 40));
        assertFalse(LongUtils.areEqual(1L << 40, 1L));
    }

    private static URLConnection connection(final String contentEncoding, final String contentType) throws Exception {
        return new URLConnection(new URL("http://localhost/")) {
            @Override
            public void connect() {
            }

            @Override
            public String getHeaderField(String name) {
                // Only the lower-case names are answered, so the resolver must ask for headers in
                // lower case; any other name gets null.
                return "content-encoding".equals(name) ? contentEncoding
                        : "content-type".equals(name) ? contentType : null;
            }
        };
    }
}
