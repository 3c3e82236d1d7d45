/*
 * Reserves space around RecyclerView items and paints the theme's list divider into it, for
 * linear, grid and staggered-grid layout managers in either orientation and direction.
 * getItemOffsets sizes per-item insets from the drawable's intrinsic width and height. onDraw
 * paints strips inside each child's decorated bounds, which already include those insets, shifted
 * by the child's translation. Both methods refresh one shared GridInfo from the current layout
 * manager on every call and use span positions to choose which edges get a strip. A layout manager
 * of any other type makes fillGridInfo throw UnsupportedOperationException.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The only theme attribute the constructor looks up, which is why the drawable is read back at
     * index 0.
     */
    private static final int[] ATTRS = new int[]{
        android.R.attr.listDivider
    };

    /**
     * Intrinsic height sizes every horizontal strip and intrinsic width every vertical one, in
     * both the offsets and the drawing.
     */
    private Drawable divider;

    /**
     * When true, onDraw also paints the outer strip of the first row in vertical layouts even when
     * not every item is attached.
     */
    private boolean includeEdges;
    /**
     * When true, getItemOffsets reserves no space for any item and returns before reading the
     * layout manager.
     */
    private boolean disabled;

    /**
     * Scratch rectangle reused for every child; getDecoratedBoundsWithMargins overwrites it, so
     * its values hold only within one loop iteration.
     */
    private final Rect bounds = new Rect();
    /**
     * Overwritten by each fillSpanInfo call, so it describes only the child most recently passed
     * in.
     */
    private final SpanInfo spanInfo = new SpanInfo();

    /**
     * Created by whichever of onDraw or getItemOffsets runs first and refilled on every later
     * call, so a change of span count, orientation or direction applies on the next pass.
     */
    private GridInfo gridInfo;

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration}.
     *
     * @param context Current context, it is used to extract the default divider from the current
     * theme.
     */
    public DividerItemDecoration(Context context) {
        // obtainStyledAttributes resolves ATTRS against the context's theme; the TypedArray is
        // recycled once the drawable is read and must not be touched afterwards.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    //
    // Grid-related implementation
    //

    private static void fillSpanInfo(RecyclerView parent, View child, SpanInfo info) {
        // GridLayoutManager is tested before LinearLayoutManager because it is a subclass of it;
        // in the other order every grid child would get span 0 and size 1.
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if(layoutManager instanceof GridLayoutManager) {

            // GridLayoutManager
            final GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams)child.getLayoutParams();
            info.spanIndex = lp.getSpanIndex();
            info.spanSize = lp.getSpanSize();

        } else if(layoutManager instanceof StaggeredGridLayoutManager) {

            // StaggeredGridLayoutManager
            final StaggeredGridLayoutManager gl = (StaggeredGridLayoutManager)layoutManager;
            final StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)child.getLayoutParams();
            info.spanIndex = lp.getSpanIndex();
            // A full-span staggered item is treated as covering every span; any other item covers
            // one.
            info.spanSize = lp.isFullSpan() ? gl.getSpanCount() : 1;

        } else if(layoutManager instanceof LinearLayoutManager) {
            // LinearLayoutManager
            info.spanIndex = 0;
            // A plain list is one column, so with one span isEndOfSpan(0, 1, 1) holds and no
            // vertical strip is drawn.
            info.spanSize = 1;
        } else {
            throw new UnsupportedOperationException("Incompatible layout manager.");
        }
    }

    /**
     * True for positions in the first group of numSpans, e.g. 0, 1 and 2 with three spans; these
     * get the outer edge band and strip.
     */
    private static boolean isBefore(int pos, int numSpans) {
        return pos < numSpans;
    }

    /**
     * True when the item reaches the last span: index 2 with size 1 in three spans gives 3, as
     * does index 0 with size 3, so no strip is drawn to its right.
     */
    private static boolean isEndOfSpan(int spanIndex, int spanSize, int numSpans) {
        return (spanIndex + spanSize) == numSpans;
    }

    private static final class SpanInfo {
        /**
         * -1 marks unfilled values; each branch of fillSpanInfo sets both fields or throws.
         */
        public int spanIndex = -1;
        public int spanSize = -1;
    }

    private static void fillGridInfo(RecyclerView parent, GridInfo info) {
        // As in fillSpanInfo, the grid check must precede the linear one, or a grid would report
        // one span.
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if(layoutManager instanceof GridLayoutManager) {

            // GridLayoutManager
            final GridLayoutManager gl = (GridLayoutManager)layoutManager;
            info.spanCount = gl.getSpanCount();
            info.orientation = gl.getOrientation();
            info.reverseLayout = gl.getReverseLayout();

        } else if(layoutManager instanceof StaggeredGridLayoutManager) {

            // StaggeredGridLayoutManager
            final StaggeredGridLayoutManager gl = (StaggeredGridLayoutManager)layoutManager;
            info.spanCount = gl.getSpanCount();
            info.orientation = gl.getOrientation();
            info.reverseLayout = gl.getReverseLayout();

        } else if(layoutManager instanceof LinearLayoutManager) {

            // LinearLayoutManager
            final LinearLayoutManager llm = (LinearLayoutManager)layoutManager;
            // One span makes isBefore true only for position 0 and isInLastRow true only for the
            // last position.
            info.spanCount = 1;
            info.orientation = llm.getOrientation();
            info.reverseLayout = llm.getReverseLayout();

        } else {
            throw new UnsupportedOperationException("Incompatible layout manager.");
        }
    }

    private static boolean isInLastRow(int pos, int numSpans, int itemCount) {
        // The last group starts at the last position rounded down to a multiple of numSpans: 10
        // items in 3 spans give 9 / 3 * 3 = 9, so only position 9; 9 items give 6, so positions 6
        // to 8. With no items the start is 0 and every position counts.
        return pos >= ((itemCount - 1) / numSpans) * numSpans;
    }

    /**
     * Span count, orientation and direction read from the current layout manager; one instance is
     * shared by onDraw and getItemOffsets.
     */
    private static final class GridInfo {
        public int spanCount;
        public int orientation;
        public boolean reverseLayout;

        public GridInfo(RecyclerView parent) {
            // Filling at construction means an unsupported layout manager fails here just as on
            // later refreshes.
            fillGridInfo(parent, this);
        }
    }

    //
    // ItemDecoration implementation
    //

    /**
     * Draws horizontal or vertical dividers onto the parent RecyclerView.
     *
     * @param c The {@link Canvas} onto which dividers will be drawn.
     * @param parent The RecyclerView onto which dividers are being added.
     */
    @Override public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager fillGridInfo would throw, so nothing is drawn.
        if(parent.getLayoutManager() == null) {
            return;
        }

        if(gridInfo == null) {
            gridInfo = new GridInfo(parent);
        } else {
            fillGridInfo(parent, gridInfo);
        }

        final int spanCount = gridInfo.spanCount;
        final int orientation = gridInfo.orientation;
        final boolean reverseLayout = gridInfo.reverseLayout;

        if(orientation == LinearLayoutManager.VERTICAL) {

            if(reverseLayout) {

                c.save();
                final int childCount = parent.getChildCount();
                // True only when every adapter item is attached as a child, e.g. 4 children for 4
                // items; the last row then keeps its strip and the first row gets its outer one,
                // closing the list on all sides.
                final boolean divideBottom = childCount >= state.getItemCount();
                final int itemCount = state.getItemCount();

                for(int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final int childPos = parent.getChildAdapterPosition(child);

                    parent.getDecoratedBoundsWithMargins(child, this.bounds);
                    // Decorated bounds include the insets from getItemOffsets; adding the
                    // translation keeps strips moving with animated children.
                    final int left = this.bounds.left + Math.round(ViewCompat.getTranslationX(child));
                    final int right = this.bounds.right + Math.round(ViewCompat.getTranslationX(child));
                    final int top = this.bounds.top + Math.round(ViewCompat.getTranslationY(child));
                    // Reversed, the next item sits above, so the strip between items fills the
                    // band reserved at the top of the decorated bounds.
                    final int bottom = top + divider.getIntrinsicHeight();

                    // Item bottom
                    if(divideBottom || !isInLastRow(childPos, spanCount, itemCount)) {
                        // Left out for the final group of positions unless the whole list is
                        // attached; with 7 items in 3 spans only position 6 loses it.
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(c);
                    }

                    if(divideBottom || includeEdges) {

                        if(isBefore(childPos, spanCount)) {
                            // Top edge
                            final int bottomEdge = this.bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
                            // The reversed first row sits at the bottom, so its outer strip fills
                            // the band reserved below it.
                            final int topEdge = bottomEdge - divider.getIntrinsicHeight();
                            divider.setBounds(left, topEdge, right, bottomEdge);
                            divider.draw(c);
                        }
                    }

                    fillSpanInfo(parent, child, spanInfo);
                    // spanCount comes from gridInfo; a child whose span ends in the last column
                    // gets no vertical strip.
                    if(!isEndOfSpan(spanInfo.spanIndex, spanInfo.spanSize, spanCount)) {
                        // Right edge

                        final int decoratedTop = this.bounds.top + Math.round(ViewCompat.getTranslationY(child));
                        final int decoratedBottom = this.bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
                        // The vertical strip sits inside the width reserved on the right and runs
                        // the full decorated height.
                        final int leftEdge = right - divider.getIntrinsicWidth();
                        divider.setBounds(leftEdge, decoratedTop, right, decoratedBottom);
                        divider.draw(c);
                    }
                }

                c.restore();
            } else {
                c.save();
                final int childCount = parent.getChildCount();
                final boolean divideBottom = childCount >= state.getItemCount();
                final int itemCount = state.getItemCount();

                for(int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final int childPos = parent.getChildAdapterPosition(child);

                    parent.getDecoratedBoundsWithMargins(child, this.bounds);
                    final int left = this.bounds.left + Math.round(ViewCompat.getTranslationX(child));
                    final int right = this.bounds.right + Math.round(ViewCompat.getTranslationX(child));
                    final int bottom = this.bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
                    // Not reversed, the strip fills the band reserved below the item.
                    final int top = bottom - divider.getIntrinsicHeight();

                    // Item bottom
                    if(divideBottom || !isInLastRow(childPos, spanCount, itemCount)) {
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(c);
                    }

                    if(divideBottom || includeEdges) {

                        if(isBefore(childPos, spanCount)) {
                            // Top edge
                            final int topEdge = this.bounds.top + Math.round(ViewCompat.getTranslationY(child));
                            // The first row's outer strip fills the band reserved above it.
                            final int bottomEdge = topEdge + divider.getIntrinsicHeight();
                            divider.setBounds(left, topEdge, right, bottomEdge);
                            divider.draw(c);
                        }
                    }

                    fillSpanInfo(parent, child, spanInfo);
                    if(!isEndOfSpan(spanInfo.spanIndex, spanInfo.spanSize, spanCount)) {
                        // Right edge
                        final int decoratedTop = this.bounds.top + Math.round(ViewCompat.getTranslationY(child));
                        final int decoratedBottom = this.bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
                        final int leftEdge = right - divider.getIntrinsicWidth();
                        divider.setBounds(leftEdge, decoratedTop, right, decoratedBottom);
                        divider.draw(c);
                    }
                }

                c.restore();
            }
        } else {
            // Horizontal
            if(reverseLayout) {
                c.save();
                final int childCount = parent.getChildCount();
                final int itemCount = state.getItemCount();
                state.getItemCount();

                for(int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final int childPos = parent.getChildAdapterPosition(child);

                    parent.getDecoratedBoundsWithMargins(child, this.bounds);
                    final int left = this.bounds.left + Math.round(ViewCompat.getTranslationX(child));
                    final int right = this.bounds.right + Math.round(ViewCompat.getTranslationX(child));
                    final int bottom = this.bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
                    final int top = bottom - divider.getIntrinsicHeight();
                    // Horizontal layouts paint the bottom strip under every child, matching the
                    // bottom band reserved for all of them.
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);

                    // Left edge
                    if(!isInLastRow(childPos, spanCount, itemCount)) {
                        // Only columns before the final group reach here; in reverse the next
                        // column lies to the left, so the strip fills the band reserved on the
                        // left.
                        final int top2 = this.bounds.top + Math.round(ViewCompat.getTranslationY(child));
                        final int bottom2 = this.bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
                        final int right2 = left + divider.getIntrinsicWidth();
                        divider.setBounds(left, top2, right2, bottom2);
                        divider.draw(c);
                    }
                }

                c.restore();
            } else {
                c.save();
                final int childCount = parent.getChildCount();
                final int itemCount = state.getItemCount();
                state.getItemCount();

                for(int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final int childPos = parent.getChildAdapterPosition(child);

                    parent.getDecoratedBoundsWithMargins(child, this.bounds);
                    final int left = this.bounds.left + Math.round(ViewCompat.getTranslationX(child));
                    final int right = this.bounds.right + Math.round(ViewCompat.getTranslationX(child));
                    final int bottom = this.bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
                    final int top = bottom - divider.getIntrinsicHeight();
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);

                    // Right edge
                    if(!isInLastRow(childPos, spanCount, itemCount)) {
                        // Only columns before the final group reach here; the strip fills the band
                        // reserved on the right, where the next column lies.
                        final int top2 = this.bounds.top + Math.round(ViewCompat.getTranslationY(child));
                        final int bottom2 = this.bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
                        final int left2 = right - divider.getIntrinsicWidth();
                        divider.setBounds(left2, top2, right, bottom2);
                        divider.draw(c);
                    }
                }

                c.restore();
            }
        }
    }

    /**
     * Sets the divider offset for the recycler view.
     *
     * @param outRect The {@link Rect} to receive the output.
     * @param view The child view to decorate.
     * @param parent The RecyclerView onto which dividers are being added.
     */
    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // All four insets are set to zero so a disabled decoration takes no space.
        if(disabled) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        final RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Adapter position of this view, compared with the state's item count to find the first
        // and final groups.
        final int pos = parent.getChildAdapterPosition(view);
        final int itemCount = state.getItemCount();

        // Refreshed here as well because RecyclerView asks for offsets during layout, which can
        // run before any onDraw.
        if(gridInfo == null) {
            gridInfo = new GridInfo(parent);
        } else {
            fillGridInfo(parent, gridInfo);
        }

        final int spanCount = gridInfo.spanCount;
        final int orientation = gridInfo.orientation;
        final boolean reverseLayout = gridInfo.reverseLayout;

        if(orientation == LinearLayoutManager.VERTICAL) {

            // Vertical: every item, including the last row and last span, reserves the divider's
            // width on the right and its height below (above when reversed); the first row also
            // reserves its outer edge above (below when reversed). onDraw decides which strips
            // are painted.
            if(reverseLayout) {
                fillSpanInfo(parent, view, spanInfo);
                outRect.left = 0;

                // Top edge
                outRect.top = divider.getIntrinsicHeight();
                outRect.right = divider.getIntrinsicWidth();
                // Reversed, the first row reserves its outer band below it, where onDraw paints
                // its top-edge strip.
                outRect.bottom = isBefore(pos, spanCount) ? divider.getIntrinsicHeight() : 0;
            } else {
                fillSpanInfo(parent, view, spanInfo);
                outRect.left = 0;
                // With 3 spans, positions 0 to 2 reserve the outer band above.
                outRect.top = isBefore(pos, spanCount) ? divider.getIntrinsicHeight() : 0;

                outRect.right = divider.getIntrinsicWidth();
                // Bottom edge
                outRect.bottom = divider.getIntrinsicHeight();
            }
        } else {
            // HORIZONTAL
            if(reverseLayout) {
                // Left edge
                outRect.left = isInLastRow(pos, spanCount, itemCount) ? 0 : divider.getIntrinsicWidth();

                outRect.right = 0;
                outRect.top = 0;
                // Every item reserves a bottom band, matching the strip onDraw paints under each
                // child; the left band above is skipped for the final group, so 10 items in 3
                // spans leave only position 9 without it.
                outRect.bottom = divider.getIntrinsicHeight();
            } else {
                // Not reversed, only the right and bottom bands are reserved; the right one is
                // skipped for the final group, so 10 items in 3 spans leave only position 9
                // without it.
                outRect.left = 0;

                outRect.top = 0;
                // Right edge
                outRect.right = isInLastRow(pos, spanCount, itemCount) ? 0 : divider.getIntrinsicWidth();
                // Bottom edge
                outRect.bottom = divider.getIntrinsicHeight();
            }

        }
    }
}
