/*
 * Static holder for the host and root contexts, the wallpaper drawer, the launcher proxy and an
 * LRU image manager. Everything is shared across the process. init must run before the getters
 * return non-null values. exit posts ActivityStateEvent 4 to listeners.
 */
package com.cs.dynamictheme;

import android.app.ActivityManager;
import android.content.Context;

import com.cs.dynamictheme.event.ActivityStateEvent;
import com.cs.gl.graphics.ext.texturecache.CacheType;
import com.cs.gl.graphics.ext.texturecache.ImageManager;
import com.cs.gl.graphics.ext.texturecache.ImageManagerFactory;
import com.cs.launcher.common.wallpaper.IDynamicWallpaperDrawer;
import com.cs.launcher.plugin.theme.IThemeLauncherProxy;

import org.greenrobot.eventbus.EventBus;

public class DynamicThemeState {
    public static Context sHostContext;
    /**
     * Also read by Constants.PROCESS_NAME to build the statistics settings.
     */
    public static Context sContext;
    private static ImageManager sImageManager;
    private static IDynamicWallpaperDrawer sWallpaperDrawer;
    private static IThemeLauncherProxy sLauncherProxy;

    public static void init(Context host, Context root, IDynamicWallpaperDrawer wallpaperDrawer, IThemeLauncherProxy launcherProxy) {
        sHostContext = host;
        sContext = root;

        // On re-init, the old drawer is cleared before it is replaced.
        if (sWallpaperDrawer != null) {
            sWallpaperDrawer.clear();
        }
        sWallpaperDrawer = wallpaperDrawer;
        sLauncherProxy = launcherProxy;
        ActivityManager activityManager = (ActivityManager) sHostContext.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        // Sized from the heap class in MB. For example, memoryClass 64 gives 1048576 × 64 / 16 =
        // 4194304 bytes (4 MB) of RAM cache, and three times that, 12 MB, on disk.
        int cacheRAMCacheSize = (1024 * 1024 * memoryClass / 16);
        int cacheDiskCacheSize = (1024 * 1024 * memoryClass / 16 * 3);
        sImageManager = ImageManagerFactory.buildImageManager(sContext, CacheType.LruType, cacheRAMCacheSize, cacheDiskCacheSize);
    }

    public static IDynamicWallpaperDrawer getWallpaperDrawer() {
        return sWallpaperDrawer;
    }

    public static IThemeLauncherProxy getLauncherProxy() {
        return sLauncherProxy;
    }

    public static ImageManager getImageManager() {
        return sImageManager;
    }

    public static void exit() {
        EventBus.getDefault().post(new ActivityStateEvent(4));
    }
}
