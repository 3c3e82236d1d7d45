/*
 * Builds the start screen from main_layout's binding. The secondary view becomes a vertical
 * RecyclerView of gallery titles, and the tertiary view becomes the content ad slot once ads may
 * load. Each row starts the gallery activity at the same index, so GALLERIES and GALLERY_TITLES
 * work as parallel arrays.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelia.dragon.ball.dbz.free.ads.AdSlot;
import com.evnelia.dragon.ball.dbz.free.databinding.MainLayoutBinding;

/**
 * The start screen: lists the galleries by title, and a tap opens one.
 */
public class MainActivity extends AndromoActivity {

    private static final Class<?>[] GALLERIES = {
            Gallery158329.class, Gallery158331.class, Gallery158332.class,
            Gallery170836.class, Gallery170838.class, Gallery170840.class,
            Gallery170841.class, Gallery170843.class, Gallery170844.class
    };

    /**
     * Must match GALLERIES in order and length. The item count comes from GALLERIES, so a shorter
     * title array would throw when the last rows are bound.
     */
    private static final int[] GALLERY_TITLES = {
            R.string.Gallery158329_activity_title, R.string.Gallery158331_activity_title,
            R.string.Gallery158332_activity_title, R.string.Gallery170836_activity_title,
            R.string.Gallery170838_activity_title, R.string.Gallery170840_activity_title,
            R.string.Gallery170841_activity_title, R.string.Gallery170843_activity_title,
            R.string.Gallery170844_activity_title
    };

    private final ViewProvider viewProvider = new BindingViewProvider();
    private MainLayoutBinding binding;

    @Override
    protected void setContentView() {
        // Runs inside AndromoActivity.onCreate before the toolbar lookup and the country check, so
        // binding is already set by the time onDelayedAdLoad reads it.
        binding = DataBindingUtil.setContentView(this, R.layout.main_layout);
        // The cast requires the provider's secondary view of this binding to be a RecyclerView.
        RecyclerView list = (RecyclerView) viewProvider.getSecondaryView(binding);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this));
        list.setAdapter(new GalleryAdapter());
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The cast requires the tertiary view to be a LinearLayout, which loadAd hides when no ad
        // is shown.
        AdLoader.loadAd(this, (LinearLayout) viewProvider.getTertiaryView(binding), AdSlot.CONTENT);
    }

    @Override
    protected boolean isToolbarEnabled() {
        // Returning true makes onCreate install R.id.toolbar as the action bar, so main_layout
        // must contain that view.
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Main";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    private final class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            // ViewHolder is abstract, which is why an empty anonymous subclass is used.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        /**
         * The root of simple_list_item_1 is a TextView, and the cast in the body relies on that.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((TextView) holder.itemView).setText(GALLERY_TITLES[position]);
            // A new listener on every bind replaces the one a recycled row had, so the row opens
            // the gallery it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, GALLERIES[position]));
                }
            });
        }

        @Override
        public int getItemCount() {
            return GALLERIES.length;
        }
    }
}
