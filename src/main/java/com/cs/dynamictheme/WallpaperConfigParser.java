package com.cs.dynamictheme;

import java.util.ArrayList;
import java.util.HashMap;

public class WallpaperConfigParser {
    public static void parseConfigs(BaseWallpaperDrawer drawer, HashMap<String, Wallpaper3dObject> objectMap,
                                    ArrayList<Wallpaper3dObject> objects) {
    }

    public static void parsePreviewConfigs(BaseWallpaperDrawer drawer, HashMap<String, Wallpaper3dObject> objectMap,
                                           ArrayList<Wallpaper3dObject> objects) {
    }
}
