/*
 * Test helpers for the gallery activities. start builds one through the full Robolectric lifecycle
 * and drains the main looper, and page reaches a page's view through the pager's adapter. ALL
 * lists the gallery classes in the order the tests number them.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The nine galleries, and reaching their pages, for the tests.
 */
final class Galleries {

    static final Class<?>[] ALL = {
            Gallery158329.class, Gallery158331.class, Gallery158332.class,
            Gallery170836.class, Gallery170838.class, Gallery170840.class,
            Gallery170841.class, Gallery170843.class, Gallery170844.class
    };

    @SuppressWarnings("unchecked")
    static ActivityController<? extends AndromoActivity> start(Class<?> gallery) {
        ActivityController<? extends AndromoActivity> controller =
                Robolectric.buildActivity((Class<? extends AndromoActivity>) gallery).setup();
        // Draining the looper runs the posted work, so the pager's pages and their fragments exist
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static String id(Class<?> gallery) {
        // For example, Gallery158329 gives "158329", which the tests use to build asset paths.
        return gallery.getSimpleName().substring("Gallery".length());
    }

    static ViewPager pager(FragmentActivity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    /**
     * The view of the pager's page at position, created when the pager built it.
     */
    static View page(FragmentActivity activity, int position) {
        ViewPager pager = pager(activity);
        // getView is null for a page whose view the pager has not built.
        return ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }
}
