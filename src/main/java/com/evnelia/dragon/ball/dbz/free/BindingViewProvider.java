/*
 * Maps a data-binding object to up to three of its views: when the binding is a MainLayoutBinding
 * each getter returns the matching field, and any other binding, including null, gives null.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.view.View;

import com.evnelia.dragon.ball.dbz.free.databinding.MainLayoutBinding;

public final class BindingViewProvider implements ViewProvider {

    @Override
    @Nullable
    public final View getPrimaryView(ViewDataBinding binding) {
        // The instanceof test also rejects null, so callers get null both for an unknown binding
        // type and for a missing binding.
        if(binding instanceof MainLayoutBinding) {
            return ((MainLayoutBinding)binding).primaryView;
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public final View getSecondaryView(ViewDataBinding binding) {
        if(binding instanceof MainLayoutBinding) {
            return ((MainLayoutBinding)binding).secondaryView;
        } else {
            return null;
        }
    }

    @Override
    @Nullable
    public final View getTertiaryView(ViewDataBinding binding) {
        if(binding instanceof MainLayoutBinding) {
            return ((MainLayoutBinding)binding).tertiaryView;
        } else {
            return null;
        }
    }
}
