/*
 * Robolectric tests over all nine galleries. The first test checks the page count, the first
 * page's texts, the decoded photo and swiping. The second checks the captions menu item across
 * pages and across activity recreation. Glide delivers images asynchronously, so awaitPhoto polls
 * while draining the main looper.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Drawable awaitPhoto(View page) throws InterruptedException {
        ImageView photo = page.findViewById(R.id.photo);
        // Polls up to 100 rounds of 20 ms, about two seconds, then returns whatever drawable is
        // set, which may be null.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
        return photo.getDrawable();
    }

    private static void assertSameColour(int expected, int actual) {
        // Each RGB channel may differ by at most 15, and alpha is not compared.
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void eachGalleryOpensOnItsFirstPhotoAndSwipesToTheNext() throws Exception {
        for (int g = 0; g < Galleries.ALL.length; g++) {
            AndromoActivity gallery = Galleries.start(Galleries.ALL[g]).get();
            ViewPager pager = Galleries.pager(gallery);
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals(0, pager.getCurrentItem());
            View first = Galleries.page(gallery, 0);
            assertEquals("Photo 1", text(first, R.id.title));
            // Captions number the galleries from 1 in ALL's order, so index g is gallery g + 1.
            assertEquals("Photo 1 of gallery " + (g + 1), text(first, R.id.caption));
            // The page shows the first asset, decoded as GlideConfiguration asks.
            Bitmap shown = ((GlideBitmapDrawable) awaitPhoto(first)).getBitmap();
            assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
            // The gallery's number appears twice in the asset path, and both come from its class
            // name.
            Bitmap asset = BitmapFactory.decodeStream(gallery.getAssets().open(
                    "Gallery" + Galleries.id(Galleries.ALL[g]) + "/gallery_821848_685324_" + Galleries.id(Galleries.ALL[g]) + "/photo1.jpg"));
            // Compares the asset's pixel at (80, 60) with the centre of the shown bitmap, so those
            // two points must be the same spot in the photo.
            assertSameColour(asset.getPixel(80, 60), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

            pager.setCurrentItem(1);
            // Idling lets the pager settle on page 1 before that page is fetched.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Photo 2", text(Galleries.page(gallery, pager.getCurrentItem()), R.id.title));
        }
    }

    @Test
    public void theCaptionsItemTogglesEveryPageAndSurvivesRecreation() {
        for (Class<?> galleryClass : Galleries.ALL) {
            String name = galleryClass.getSimpleName();
            ActivityController<? extends AndromoActivity> controller = Galleries.start(galleryClass);
            AndromoActivity gallery = controller.get();
            View current = Galleries.page(gallery, 0).findViewById(R.id.captionPanel);
            View next = Galleries.page(gallery, 1).findViewById(R.id.captionPanel);
            assertEquals(name, View.VISIBLE, current.getVisibility());

            // One menu click toggles every page, but only the visible page fades: page 0 gets an
            // animation, while page 1 is hidden without one.
            shadowOf(gallery).clickMenuItem(R.id.captions);
            assertEquals(name, View.GONE, current.getVisibility());
            assertNotNull(name, current.getAnimation());
            assertEquals(name, View.GONE, next.getVisibility());
            assertNull(name, next.getAnimation());

            // Recreation re-creates the fragments from their saved arguments, where
            // setCaptionVisible stored the hidden state.
            gallery = controller.recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(name, View.GONE, Galleries.page(gallery, 0).findViewById(R.id.captionPanel).getVisibility());

            // Toggling again after recreation must show captions on both pages, so the new
            // activity must also know the captions were hidden.
            shadowOf(gallery).clickMenuItem(R.id.captions);
            assertEquals(name, View.VISIBLE, Galleries.page(gallery, 0).findViewById(R.id.captionPanel).getVisibility());
            assertEquals(name, View.VISIBLE, Galleries.page(gallery, 1).findViewById(R.id.captionPanel).getVisibility());
        }
    }
}
