/*
 * Routes an options-menu selection: the home button goes to NavigationHelper.navigateUp and the
 * about item to showAbout, and their results are returned; any other item gives false.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

final class OptionsMenuHandler {

    static boolean handleMenuItem(AppCompatActivity activity, MenuItem item) {
        switch(item.getItemId()) {
        case android.R.id.home:
            return NavigationHelper.navigateUp(activity);
        case R.id.about:
            return NavigationHelper.showAbout(activity);
        default:
            break;
        }
        return false;
    }
}
