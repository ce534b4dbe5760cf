package com.cs.dynamictheme.statistic;

import com.cs.dynamictheme.DynamicThemeState;
import com.cs.dynamictheme.constants.ThemeEnv;
import com.cs.statistic.StatisticsManager;

public class ThemeStatistic {
    /**
     * Operation name of the apply record.
     */
    public static final String OPERATION_APPLY = "theme_apply";

    /**
     * Records that the theme pkgName was applied, with the launcher it was applied to.
     */
    public static void uploadThemeApplyStatistic(String pkgName) {
        StatisticsManager.getInstance(DynamicThemeState.sContext).uploadStaticData(
                OPERATION_APPLY + "||" + pkgName + "||" + ThemeEnv.sLauncherPackage);
    }
}
