/*
 * A binding for main_layout with no variables and no observables. The constructor looks up three
 * views once, and every binding hook is either empty or returns false. DataBinderMapper builds it
 * from main_layout's root.
 */
package com.evnelia.dragon.ball.dbz.free.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.evnelia.dragon.ball.dbz.free.DetachingRecyclerView;
import com.evnelia.dragon.ball.dbz.free.R;

/**
 * Binding of main_layout, written by hand as the data binding compiler would: its toolbar, its
 * list and its content ad layout.
 */
public class MainLayoutBinding extends ViewDataBinding {

    public final Toolbar primaryView;
    public final DetachingRecyclerView secondaryView;
    public final LinearLayout tertiaryView;

    public MainLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 means there are no observable fields, so onFieldChange never has a change to
        // report.
        super(bindingComponent, root, 0);
        // A view missing from the layout leaves its field null, while a view of another type
        // throws ClassCastException here.
        primaryView = (Toolbar) root.findViewById(R.id.toolbar);
        secondaryView = (DetachingRecyclerView) root.findViewById(R.id.list);
        tertiaryView = (LinearLayout) root.findViewById(R.id.contentAdLayout);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false tells the caller the variable id is unknown, since the layout declares
        // no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
