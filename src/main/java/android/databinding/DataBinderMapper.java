/*
 * Maps layout ids and root tags to binding classes for DataBindingUtil. Only main_layout has one,
 * which is built as a MainLayoutBinding over its inflated root.
 */
package android.databinding;

import android.view.View;

import com.evnelia.dragon.ball.dbz.free.R;
import com.evnelia.dragon.ball.dbz.free.databinding.MainLayoutBinding;

/**
 * Written by hand as the data binding compiler would: maps the app's bound layout to its binding.
 */
class DataBinderMapper {

    static final int TARGET_MIN_SDK = 14;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.main_layout) {
            return new MainLayoutBinding(bindingComponent, view);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * A null tag or an unknown tag gives 0, which means no bound layout; the literal-first equals
     * is what keeps a null tag from throwing.
     */
    int getLayoutId(String tag) {
        return "layout/main_layout_0".equals(tag) ? R.layout.main_layout : 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}
