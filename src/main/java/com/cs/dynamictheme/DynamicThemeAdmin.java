/*
 * Wires up shared theme state by building a WallpaperDrawer on the root context and storing it in
 * DynamicThemeState. The drawer getter reads it back from there.
 */
package com.cs.dynamictheme;

import android.content.Context;

import com.cs.launcher.common.wallpaper.IDynamicWallpaperDrawer;
import com.cs.launcher.plugin.theme.IThemeLauncherProxy;

public class DynamicThemeAdmin {

    public static void init(Context host, Context root, IThemeLauncherProxy launcherProxy) {
        // Calling this again clears the previous drawer before replacing it.
        DynamicThemeState.init(host, root, new WallpaperDrawer(root), launcherProxy);
    }

    public static IDynamicWallpaperDrawer getWallpaperDrawer() {
        return DynamicThemeState.getWallpaperDrawer();
    }
}
