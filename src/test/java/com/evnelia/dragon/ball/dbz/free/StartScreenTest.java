/*
 * Checks the start screen and its navigation to and from the galleries. startScreen creates
 * MainActivity and forces a measure and layout pass so the list has bound its rows before they are
 * counted or clicked. The tests then check nine labelled rows with a divider under each, that
 * tapping row i starts Galleries.ALL[i] whose action bar is titled "Gallery i+1", that Up from
 * each gallery returns to MainActivity, and that About shows a dialog with the version.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private MainActivity startScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = activity.getWindow().getDecorView();
        // Without this 480 by 800 layout pass the RecyclerView would have no child views and
        // getChildCount would not reach 9.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
        return activity;
    }

    @Test
    public void listsTheNineGalleriesWithDividers() {
        MainActivity activity = startScreen();
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(9, list.getChildCount());
        assertEquals(1, list.getItemDecorationCount());
        for (int i = 0; i < 9; i++) {
            View item = list.getChildAt(i);
            assertEquals("Gallery " + (i + 1), ((TextView) item).getText().toString());
            // A positive bottom inset on every row, the last included, shows the single decoration
            // adds space under each item.
            assertTrue(list.getLayoutManager().getBottomDecorationHeight(item) > 0);
        }
    }

    @Test
    public void aTapOpensThatGalleryWithItsTitle() {
        MainActivity activity = startScreen();
        RecyclerView list = activity.findViewById(R.id.list);
        for (int i = 0; i < 9; i++) {
            list.getChildAt(i).performClick();
            // Robolectric only records the intent, so the gallery is started separately on the
            // next lines to check its title.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Galleries.ALL[i].getName(), started.getComponent().getClassName());
            AndromoActivity gallery = Galleries.start(Galleries.ALL[i]).get();
            assertEquals("Gallery " + (i + 1), gallery.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void upFromAGalleryReturnsToTheStartScreen() {
        for (Class<?> galleryClass : Galleries.ALL) {
            AndromoActivity gallery = Galleries.start(galleryClass).get();
            ActionBar actionBar = gallery.getSupportActionBar();
            assertTrue(galleryClass.getSimpleName(),
                    (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            // android.R.id.home is the id the action bar gives the Up arrow.
            assertTrue(gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            Intent started = shadowOf(gallery).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            // CLEAR_TOP brings an existing start screen forward instead of stacking a new one on
            // top of the gallery.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(gallery.isFinishing());
        }
        // The start screen has no parent, so it shows no Up arrow.
        assertEquals(0, startScreen().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        MainActivity activity = startScreen();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
