/*
 * A ViewPager that adds one mutable field for the galleries. Its AttributeSet constructor is the
 * one used when photo_main is inflated.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The galleries' pager, R.id.pager in photo_main.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * Cleared by the galleries when a page is selected.
     */
    Object activeItem;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
