package com.cs.dynamictheme.utils;

import android.content.Context;
import android.content.res.Resources;

public class DrawUtils {
    /**
     * Starts at the display's density, so dip2px works before the first resetDensity.
     */
    public static float sDensity = Resources.getSystem().getDisplayMetrics().density;

    public static int dip2px(float dip) {
        return (int) (dip * sDensity + 0.5f);
    }

    public static void resetDensity(Context context) {
        sDensity = context.getResources().getDisplayMetrics().density;
    }
}
