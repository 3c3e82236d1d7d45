/*
 * Runs the shared screen setup in onCreate in a fixed order, and subclasses steer it through
 * overridable hooks whose defaults turn every option off. The options menu adds an About item and
 * passes selections to OptionsMenuHandler before the default handling. Whether a parent screen
 * exists for Up depends on getParentClassNamesArray, which NavigationHelper resolves.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the layout through the setContentView() hook, the toolbar, the
 * Up arrow, the detail style and the About item, and starts the EU country check for ads.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The detail style goes onto the theme before super.onCreate and before the layout, so the
        // views inflate with it. Passing true lets it override values the theme already sets.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // The content is set before the toolbar lookup and before the country check, because both
        // of them use views of the layout.
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // EuCountryCallback receives its code before detectCountry returns, so the whole check
        // finishes within onCreate.
        CountryDetector.detectCountry(this, new EuCountryCallback(this));
    }

    /**
     * Sets the screen's layout; called from onCreate.
     */
    protected abstract void setContentView();

    protected boolean isToolbarEnabled() {
        return false;
    }

    protected void setToolbarTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The empty default means no parent, so findParent returns null for screens that do not
     * override it.
     */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    /**
     * Called by EuConsentChecker once ads may load.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // CATEGORY_SECONDARY orders About after the items in the default category.
        menu.add(Menu.NONE, R.id.about, Menu.CATEGORY_SECONDARY, R.string.about);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // OptionsMenuHandler gets the first say, and only an item it leaves unhandled reaches the
        // default handling.
        return OptionsMenuHandler.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether an activity's parent screen, the first of getParentClassNamesArray that this
     * app declares, can be reached.
     */
    public static class ParentNavigationHelper {

        public boolean isParentReachable(Activity activity, String themeName) {
            return NavigationHelper.findParent(activity) != null;
        }
    }
}
