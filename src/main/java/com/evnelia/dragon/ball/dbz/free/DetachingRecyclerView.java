package com.evnelia.dragon.ball.dbz.free;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A {@link RecyclerView} that detaches its {@link Adapter} when the view is
 * detached from its window, so that no references to the {@link Adapter} or
 * its {@link ViewHolder}s are kept by this view.
 */
public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Detaches the {@link Adapter} and the references to its {@link ViewHolder}s
     * so that they are no longer referenced from this {@link RecyclerView}.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Let RecyclerView finish its own detach work before the adapter is removed.
        super.onDetachedFromWindow();
        // Passing true removes and recycles the current item views, so no ViewHolder from the old
        // adapter stays attached to this view.
        swapAdapter(null, true);
    }
}
