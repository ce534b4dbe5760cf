/*
 * Reads the display's pixel width, height and orientation from the system resources on each call,
 * so no Context is needed; any orientation but landscape, undefined included, counts as portrait.
 */
package com.cs.dynamictheme.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The display's size and orientation, which need no context.
 */
public class WindowController {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait() {
        return Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
