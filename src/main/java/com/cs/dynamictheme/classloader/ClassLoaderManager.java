/*
 * Swaps the class loader held by an Android ContextImpl's package info, using reflection on the
 * hidden classes android.app.ContextImpl and android.app.LoadedApk. Callers get the single
 * instance from getInstance and then call replaceSystemClassLoader. Each call first fills the
 * static class and field slots, so each lookup is done once and then reused.
 */
package com.cs.dynamictheme.classloader;

import android.content.Context;

import java.lang.reflect.Field;

public class ClassLoaderManager {

	private static ClassLoaderManager sInstance;

	private static Class<?> sClass_ContextImpl;
	private static Field sField_ContextImpl_PackageInfo;

	private static Class<?> sClass_LoadedApk;
	private static Field sField_LoadedApk_ClassLoader;

	private ClassLoaderManager() {
	}

	/**
	 * 把ContextImpl所持有的LoadedApk中的ClassLoader直接替换为传入的ClassLoader。
	 */
	public void replaceSystemClassLoader(Context context, ClassLoader classLoader) {
		initStatic();
		
		//Try to replace the system class loader.
		if (sClass_ContextImpl.isInstance(context)) {
			try {
				// Reads the context's mPackageInfo, a LoadedApk, and overwrites its mClassLoader
				// field with the given loader.
				Object loadedApk = sField_ContextImpl_PackageInfo
						.get(context);
				sField_LoadedApk_ClassLoader
						.set(loadedApk, classLoader);
				
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else {
			throw new RuntimeException("Context should be ContextImpl!");
		}
	}

	/**
	 * Each lookup runs only while its static slot is still null. Any failure, such as a class or
	 * field missing on this platform build, is rethrown unchecked.
	 */
	private void initStatic() {
		try {
			if (sClass_ContextImpl == null) {
				sClass_ContextImpl = Class.forName("android.app.ContextImpl");
			}
			if (sClass_LoadedApk == null) {
				sClass_LoadedApk = Class.forName("android.app.LoadedApk");
			}

			if (sField_ContextImpl_PackageInfo == null) {
				sField_ContextImpl_PackageInfo = sClass_ContextImpl
						.getDeclaredField("mPackageInfo");
				sField_ContextImpl_PackageInfo.setAccessible(true);
			}
			if (sField_LoadedApk_ClassLoader == null) {
				sField_LoadedApk_ClassLoader = sClass_LoadedApk
						.getDeclaredField("mClassLoader");
				sField_LoadedApk_ClassLoader.setAccessible(true);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static ClassLoaderManager getInstance() {
		if (sInstance == null) {
			sInstance = new ClassLoaderManager();
		}
		return sInstance;
	}

}
