package com.cs.dynamictheme.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.cs.dynamictheme.constants.ICustomAction;
import com.cs.dynamictheme.constants.ThemeEnv;

public class AppUtils {

    /**
     * A string meta-data entry of this application's manifest, or null when there is none.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null ? metaData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isAppExist(Context context, String packageName) {
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The installed launcher can apply this theme when it receives the pre-apply broadcast that
     * Apply sends; launchers too old for dynamic themes do not.
     */
    public static boolean isLauncherSupport(Context context) {
        Intent intent = new Intent(ICustomAction.ACTION_THEME_PRE_BROADCAST);
        intent.setPackage(ThemeEnv.sLauncherPackage);
        return !context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty();
    }

    /**
     * Opens marketUrl, or browserUrl when no app handles the market link. Works from any context,
     * since the activity starts in a new task.
     */
    public static void gotoBrowserIfFailtoMarket(Context context, String marketUrl, String browserUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(browserUrl));
        }
        context.startActivity(intent);
    }
}
