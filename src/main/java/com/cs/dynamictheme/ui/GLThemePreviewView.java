package com.cs.dynamictheme.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.cs.gl.view.GLView;
import com.cs.launcher.common.wallpaper.IDynamicWallpaperDrawer;

public class GLThemePreviewView extends GLView {
    private IDynamicWallpaperDrawer mDrawer;

    public GLThemePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDynamicWallpaperDrawer(IDynamicWallpaperDrawer drawer) {
        mDrawer = drawer;
    }
}
