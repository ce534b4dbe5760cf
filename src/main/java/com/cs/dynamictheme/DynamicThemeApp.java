/*
 * At attach time, finds the first root asset whose name starts with "external_lib" and copies it
 * into the app's private "libs" directory if it is not already there. It then builds a class
 * loader over the app APK plus that file and hands it to ClassLoaderManager to replace the system
 * class loader. Because attachBaseContext runs before onCreate, this happens before the app's
 * other classes are used.
 */
package com.cs.dynamictheme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.cs.dynamictheme.classloader.ClassLoaderManager;
import com.cs.dynamictheme.utils.FileUtils;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;

public class DynamicThemeApp extends MultiDexApplication {

    private static final String EXTERNAL_LIB_FILE_PREFIX = "external_lib";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        installExternalDex(base);
    }

    @SuppressLint("NewApi")
    private void installExternalDex(Context context) {
        File libFile = getDir("libs", MODE_PRIVATE);
        if (!libFile.exists()) {
            libFile.mkdirs();
        }
        String libPath = libFile.getAbsolutePath();
        String externalFileName = null;
        try {
            String[] assetNames = getAssets().list("");
            for (String assetName : assetNames) {
                // Only the first match in the order AssetManager.list returns is used.
                if (assetName.startsWith(EXTERNAL_LIB_FILE_PREFIX)) {
                    externalFileName = assetName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If no asset matched or the listing threw, the original class loader stays in place.
        if (!TextUtils.isEmpty(externalFileName)) {
            String apkPath = libPath + File.separator + externalFileName;
            File apkFile = new File(apkPath);
            // An existing copy is reused as is. It is copied only when the file is missing.
            if (!apkFile.exists()) {
                libFile.delete();
                libFile.mkdirs();
                FileUtils.copyFileFromAsset(this, externalFileName, apkPath);
            }

            ClassLoader myClassLoader = getClassLoader();
            String sourceDir = getApplicationInfo().sourceDir;
            // A colon-separated dex path with the app APK first, so its classes are found before
            // same-named classes in the external file.
            String sourceDirs = sourceDir + ":" + apkPath;

            // The parent is the original loader's parent, not the original loader, so this loader
            // resolves app classes itself instead of delegating them back.
            ClassLoader topClassLoader = new PathClassLoader(sourceDirs, myClassLoader.getParent());
            try {
                // Fall back to a DexClassLoader when the path loader cannot resolve the GL classes
                topClassLoader.loadClass("com.cs.gl.view.GLView");
            } catch (Throwable e) {
                // The DexClassLoader writes its optimized output to the private "dex" directory.
                topClassLoader = new DexClassLoader(sourceDirs, getDir("dex", MODE_PRIVATE).getAbsolutePath(), null, myClassLoader.getParent());
            }

            ClassLoaderManager.getInstance().replaceSystemClassLoader(context, topClassLoader);
        }
    }
}
