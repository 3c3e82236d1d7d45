/*
 * Lets screens fetch three views of a binding without knowing its concrete class. MainActivity
 * gets its list and its ad slot this way.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Gives a screen the three views of its binding.
 */
public interface ViewProvider {

    View getPrimaryView(ViewDataBinding binding);

    View getSecondaryView(ViewDataBinding binding);

    View getTertiaryView(ViewDataBinding binding);
}
