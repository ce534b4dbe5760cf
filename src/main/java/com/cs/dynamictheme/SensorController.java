package com.cs.dynamictheme;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.cs.launcher.common.wallpaper.IDynamicWallpaperDrawer;

/**
 * Turns device tilt, read from the accelerometer's gravity, into the drawer's angles.
 */
public class SensorController implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private IDynamicWallpaperDrawer mDrawer;
    private boolean mIsRegistered;

    public void bindDynamicWallpaperDrawer(Context context, IDynamicWallpaperDrawer drawer) {
        mDrawer = drawer;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    /**
     * Does nothing while already listening, or on a device without the sensor.
     */
    public void registerSensorListener() {
        if (!mIsRegistered && mSensor != null) {
            mIsRegistered = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterSensorListener() {
        if (mIsRegistered) {
            mSensorManager.unregisterListener(this);
            mIsRegistered = false;
        }
    }

    /**
     * Lying flat gives 0 and 0. Tilting the top edge up turns X towards 90 degrees; tilting a side
     * edge up turns Y.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float angleX = (float) Math.toDegrees(Math.atan2(y, z));
        float angleY = (float) Math.toDegrees(Math.atan2(x, z));
        mDrawer.updateAngle(angleX, angleY);
        mDrawer.invalidate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
