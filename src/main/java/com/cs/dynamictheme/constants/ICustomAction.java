/*
 * Shared intent keys, action strings and a type code for theme actions. Both action strings are
 * built from ThemeEnv.sLauncherPackage, so they take the launcher package read from metadata when
 * this interface is initialized.
 */
package com.cs.dynamictheme.constants;

public interface ICustomAction {

	
	public static final int CHANGE_THEME = 1;

	// action type key
	public static final String ACTION_TYPE_STRING = "type";

	/**
	 * Not a compile-time constant: its value depends on ThemeEnv loading, which reads
	 * DynamicThemeState.sContext.
	 */
	public String ACTION_THEME_PRE_BROADCAST = ThemeEnv.sLauncherPackage
			+ ".MyThemes.mythemeaction_pre";
	
	public static final String NEED_START_LAUNCHER = "need_start_launcher";
	public static final String LAUNCHER_PKGNAME_STRING = "launcher_pkgname";
	
	public static final String THEME_TYPE = "theme_type";
	public static final String PKGNAME_STRING = "pkgname";
	
	public static final String KEY_SET_WALLPAPER = "set_wallpaper";
	public static final String KEY_RELOAD_THEME = "reload_theme";
	
	
	// 应用主题的intent
	public String ACTION_MYTHEMES = ThemeEnv.sLauncherPackage + ".MyThemes";
	
	public static final String THEME_PRICE_INAPPBILLING = "theme_price_inappbilling";
	
	public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

}
