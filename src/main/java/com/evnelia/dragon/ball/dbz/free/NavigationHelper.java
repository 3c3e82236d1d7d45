/*
 * Resolves and opens an activity's parent screen and shows the About dialog. navigateUp relies on
 * findParent, and both menu actions return true so the caller treats the item as handled.
 */
package com.evnelia.dragon.ball.dbz.free;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

final class NavigationHelper {

    /**
     * The intent of the first class in getParentClassNamesArray that this app declares, or null.
     */
    static Intent findParent(Activity activity) {
        if (!(activity instanceof AndromoActivity)) {
            return null;
        }
        // Order matters. For example, with ["a.B", "a.C"] where only a.C is declared, a.C's intent
        // is returned; an empty array gives null.
        for (String className : ((AndromoActivity) activity).getParentClassNamesArray()) {
            Intent intent = new Intent().setClassName(activity, className);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Goes back to the parent screen, closing the screens above it.
     */
    static boolean navigateUp(AppCompatActivity activity) {
        Intent parent = findParent(activity);
        if (parent != null) {
            // CLEAR_TOP together with SINGLE_TOP brings back the existing parent instance in the
            // task and closes the screens above it, instead of stacking a new copy.
            activity.startActivity(parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        // Finishes even when there is no parent, so Up then just closes this screen.
        activity.finish();
        return true;
    }

    /**
     * Shows the app's name and version.
     */
    static boolean showAbout(AppCompatActivity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package falls back to an empty version string instead of failing the
            // dialog.
            version = "";
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.about_version, version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
