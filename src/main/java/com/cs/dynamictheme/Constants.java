/*
 * Holds fixed settings for the statistics and ad SDKs, plus the broadcast actions that ask for the
 * theme APK ads. The process name and provider authority come from the root context at class load.
 */
package com.cs.dynamictheme;

public class Constants {
    public static final boolean STATISTIC_SDK_LOG = false;
    public static final boolean AD_SDK_LOG = true;
    public static final boolean STATISTIC_SDK_ENABLE_DEBUG = false;
    public static final String CHANNEL_ID = "200";
    /**
     * Read when this class first initializes, so DynamicThemeState.init must already have set
     * sContext. The string-literal constants are compile-time constants and are inlined, so using
     * them alone does not trigger this read.
     */
    public static final String PROCESS_NAME = DynamicThemeState.sContext.getPackageName();
    public static final String STATISTIC_CONTENT_PROVIDER = PROCESS_NAME + ".staticsdkprovider";
    public static final String ACTION_SHOW_THEME_APK_ENTER_FULLSCREEN_AD = "com.cs.intent.action.ACTION_SHOW_THEME_APK_ENTER_FULLSCREEN_AD";
    public static final String ACTION_SHOW_THEME_APK_EXIT_FULLSCREEN_AD = "com.cs.intent.action.ACTION_SHOW_THEME_APK_EXIT_FULLSCREEN_AD";
    public static final String ACTION_SHOW_THEME_APK_FLOATING_AD = "com.cs.intent.action.ACTION_SHOW_THEME_APK_FLOATING_AD";
}
