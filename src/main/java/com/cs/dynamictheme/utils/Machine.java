package com.cs.dynamictheme.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class Machine {
    /**
     * Animator.pause and resume exist from KitKat on.
     */
    public static final boolean IS_SDK_ABOVE_KITKAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /**
     * The device id, or null where the platform does not give it to this app.
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager != null ? manager.getDeviceId() : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
