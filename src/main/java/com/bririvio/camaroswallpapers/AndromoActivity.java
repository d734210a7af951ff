/*
 * Base activity for the app's screens: onCreate runs the superclass setup and then the subclass's
 * setContentLayout. The options menu is built from the subclass's list of screen class names. Each
 * name becomes an item whose id and order are its index in that list, titled with that activity's
 * label from the package manager. Selecting an item maps its id back into a fresh call of the same
 * list and starts that class, so getActivityClasses() must return the same names in the same order
 * every time.
 */
package com.bririvio.camaroswallpapers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The base of the app's screens: lays out the content and offers the app's screens in the options
 * menu, each under its label from the manifest.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Decides whether the user is asked to rate the app.
     */
    public static class RatingHelper {
        /**
         * @param mode when to prompt; "none" never prompts
         */
        public boolean shouldPrompt(Context context, String mode) {
            // Any mode but exactly "none", null included, gives true; the context is not
            // consulted.
            return !"none".equals(mode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
    }

    protected void setActivityTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * @return the full class names of the app's screens that the options menu offers
     */
    public abstract String[] getActivityClasses();

    protected abstract boolean isContentActivity();

    protected abstract String getActivityTitle();

    protected abstract void setContentLayout();

    protected abstract String getActivityType();

    protected abstract boolean shouldPromptRating();

    /**
     * Reloads the screen's ads; a screen that shows ads loads them again.
     */
    public void reloadAds() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] classes = getActivityClasses();
        PackageManager packageManager = getPackageManager();
        for (int i = 0; i < classes.length; i++) {
            try {
                CharSequence label = packageManager.getActivityInfo(new ComponentName(this, classes[i]), 0)
                        .loadLabel(packageManager);
                // Id and order both equal i, so onOptionsItemSelected finds the class again at
                // classes[id]; e.g. the second name gets id 1.
                menu.add(Menu.NONE, i, i, label);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown class name is only logged and gets no item, while later items keep
                // their own index.
                e.printStackTrace();
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String[] classes = getActivityClasses();
        int index = item.getItemId();
        if (index >= 0 && index < classes.length) {
            ActivityNavigator.start(this, new Intent().setClassName(this, classes[index]));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
