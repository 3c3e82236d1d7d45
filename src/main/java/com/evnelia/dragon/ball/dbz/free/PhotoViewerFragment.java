/*
 * Builds a gallery page from its arguments bundle, which newInstance fills and which also holds
 * the caption state, so that state outlives view destruction and activity recreation. Glide loads
 * the photo from the app's assets. The caption panel reference is only held between onCreateView
 * and onDestroyView.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of a gallery: the photo, and a caption panel with its title and caption. A long press
 * on the photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "caption_visible";

    /**
     * The app's ad helpers, handed on by the gallery; the no-op helpers show no ad on a page.
     */
    private AdManager adManager;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, AdManager adManager) {
        // getArguments is used without a null check elsewhere, so only fragments made through this
        // method work.
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // adManager is a plain field and is not in the bundle, so a fragment that the fragment
        // manager re-creates gets back only its arguments.
        fragment.adManager = adManager;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        Bundle args = getArguments();
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ARG_ASSET_PATH))).into(photo);
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.captionPanel);
        // Applies the stored state without fading; the state may have changed while the view was
        // gone.
        setCaptionVisible(args.getBoolean(ARG_CAPTION_VISIBLE), false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference stops the destroyed view from being held, and makes later
        // setCaptionVisible calls only record the state.
        captionPanel = null;
    }

    /**
     * Shows or hides the caption panel, fading it when animate is true. The state is kept for a
     * view not yet created.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // The state is written first so it holds whether or not a view exists; the arguments
        // bundle is saved with the fragment across recreation.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionPanel != null) {
            captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (animate) {
                captionPanel.startAnimation(AnimationUtils.loadAnimation(getContext(),
                        visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
        }
    }
}
