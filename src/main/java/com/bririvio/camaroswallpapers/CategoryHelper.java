/*
 * Looks the activity's own runtime class name up in its getActivityClasses(), giving the same
 * index that its options-menu item uses as id.
 */
package com.bririvio.camaroswallpapers;

import java.util.Arrays;

/**
 * Finds an activity's place among the app's screens.
 */
public final class CategoryHelper {
    private CategoryHelper() {
    }

    /**
     * @return the position of the activity's own class in its getActivityClasses(), or -1 when
     * it is not listed there
     */
    public static int getCategoryId(AndromoActivity activity) {
        return Arrays.asList(activity.getActivityClasses()).indexOf(activity.getClass().getName());
    }
}
