package com.cs.gl.graphics.ext.texturecache;

import android.content.Context;

/**
 * Stand-in for the GL framework's texture cache factory.
 */
public class ImageManagerFactory {
    public static ImageManager buildImageManager(Context context, CacheType type, int ramCacheSize, int diskCacheSize) {
        return new ImageManager();
    }
}
