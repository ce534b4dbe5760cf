/*
 * Holds launcher settings read once from the app's metadata when the class initializes, flags
 * derived from them, and TokenCoin switches.
 */
package com.cs.dynamictheme.constants;

import com.cs.dynamictheme.DynamicThemeState;
import com.cs.dynamictheme.utils.AppUtils;

public class ThemeEnv {

	/**
	 * Read from DynamicThemeState.sContext at class load, so that context must already be set.
	 */
	public static String sLauncherPackage = AppUtils.getMetaData(DynamicThemeState.sContext, "launcher_package");
	public static String sLauncherName = AppUtils.getMetaData(DynamicThemeState.sContext, "launcher_name");

	/**
	 * Throws NullPointerException if sLauncherPackage came back null.
	 */
	public static boolean sIsVLauncher = sLauncherPackage.equals("com.vivid.launcher");
	public static boolean sIs3DLauncher = sLauncherPackage.equals("com.home.threedlauncher.phone");

	/** TokenCoin测试服务器 */
	public static boolean sTokenCoinSdkTestServer = false;
	/** TokenCoin测试模式，输出日志 */
	public static boolean sTokenCoinEnableLog = false;
}
