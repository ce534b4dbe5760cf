package com.cs.dynamictheme;

import android.content.Context;

public class WallpaperDrawer extends BaseWallpaperDrawer {
    public WallpaperDrawer(Context context) {
        super(context);
    }
}
