/*
 * A Robolectric test that stands in for the launcher and drives the theme's wallpaper drawer the
 * way a host would. It calls DynamicThemeAdmin.init with a launcher proxy, takes the drawer from
 * the admin, lays out a base view and starts the drawer on it. After that, every scene change is
 * followed by frames(), which moves the paused looper clock on in 50 ms steps and renders once per
 * step. Readings come from the same drawer cast to BaseWallpaperDrawer. drawnAt asks that drawer
 * to transform one object on a fresh canvas, so positions can be printed without drawing anything.
 */
package com.cs.dynamictheme;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cs.dynamictheme.utils.WindowController;
import com.cs.gl.graphics.GLCanvas;
import com.cs.gl.view.GLView;
import com.cs.launcher.common.wallpaper.IDynamicWallpaperDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * Plays the launcher's part for the theme's plug-in: it hands the theme a host context and a
 * launcher proxy, starts the wallpaper on its home screen's base view and drives it frame by
 * frame while it scrolls, taps, tilts, pauses and resumes, and finally clears it.
 * Run: mvn -B -q test -Dtest=LauncherExample
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {
    /**
     * Passed as the screen count to every updateScreenProperties call.
     */
    private static final int SCREENS = 4;

    /**
     * Every launcher call goes through this interface, just as the real host would make it.
     */
    private IDynamicWallpaperDrawer mDrawer;
    /** The same drawer, to read what it computed. */
    private BaseWallpaperDrawer mSeen;
    /**
     * One canvas, sized to the screen, is reused for every frame.
     */
    private GLCanvas mCanvas;
    private int mWidth, mHeight;

    @Test
    public void run() {
        // Frames follow the looper clock, as the launcher's render thread would.
        ShadowChoreographer.setPaused(true);
        Context host = RuntimeEnvironment.getApplication();
        SensorManager sensors = host.getSystemService(SensorManager.class);
        // The accelerometer is added before init, so getDefaultSensor finds one, both here and
        // when the theme binds its sensor listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        // The launcher answers the theme's one question: it is on its home screen stage.
        DynamicThemeAdmin.init(host, host, (action, arg, result) -> {
            // The proxy fills the result object it is given in place and answers 1 only for action
            // 5, and 0 for any other action.
            result.mNumResult1 = action == 5 ? 1 : 0;
            return result;
        });
        // The admin can only hand out a drawer after init has run.
        mDrawer = DynamicThemeAdmin.getWallpaperDrawer();
        // The cast throws ClassCastException if the admin returns a drawer that is not a
        // BaseWallpaperDrawer.
        mSeen = (BaseWallpaperDrawer) mDrawer;

        mWidth = WindowController.getScreenWidth();
        mHeight = WindowController.getScreenHeight();
        GLView baseView = new GLView(host);
        // The view gets its real size before start, because touch handling measures from the base
        // view's width and height.
        baseView.layout(0, 0, mWidth, mHeight);
        mCanvas = new GLCanvas(null, mWidth, mHeight);
        mDrawer.start(baseView);
        // frames(0) renders exactly one frame and does not advance the clock.
        frames(0);
        System.out.printf("screen %d x %d, background drawn %.0f x %.0f (zoom %.3f), scroll travel ±%.1f%n",
                mWidth, mHeight, mDrawer.getBgWidth(), mDrawer.getBgHeight(), mSeen.mBgZoomScale,
                mSeen.mTranslateBaseWidth);

        System.out.println("-- home screen swiped across its " + SCREENS + " screens");
        mDrawer.onLauncherEvent(5);
        for (int step = 0; step <= 6; step++) {
            // step / 6 walks the progress from 0 to 1; for example, step 3 gives 0.5, which is the
            // middle of the four screens.
            mDrawer.updateScreenProperties(mWidth, SCREENS, step / 6f);
            // frames(50) renders twice, with one 50 ms advance between the two renders.
            frames(50);
            System.out.printf("scroll %.2f: camera offset %7.1f   %s%n", step / 6f, mSeen.mCameraOffset, where("ember"));
        }
        mDrawer.onLauncherEvent(6);
        // The scroll is left in the middle for the rest of the run.
        mDrawer.updateScreenProperties(mWidth, SCREENS, 0.5f);

        System.out.println("-- objects over time (endless ones run twice under Robolectric)");
        for (int i = 0; i < 4; i++) {
            // Each pass renders 21 frames across 1000 ms of looper time.
            frames(1000);
            System.out.printf("t=%5d ms  %s  %s  lantern swung %5.1f deg%n", SystemClock.uptimeMillis(),
                    where("moon"), where("cloud"), mSeen.mObjectMap.get("lantern").getRotation().mZRotate);
        }

        System.out.println("-- the ember tapped (its click action: grow and fade together)");
        // The position is read before touching, so the tap lands where the ember is drawn now.
        float[] ember = drawnAt("ember");
        // Down and up come at the same time and place. The frames that follow advance the looper,
        // which lets any delayed tap handling run.
        touch(MotionEvent.ACTION_DOWN, ember[0], ember[1]);
        touch(MotionEvent.ACTION_UP, ember[0], ember[1]);
        Wallpaper3dObject tapped = mSeen.mObjectMap.get("ember");
        for (int i = 0; i < 8; i++) {
            frames(100);
            System.out.printf("scale %.2f alpha %3d%s", tapped.getScale(), tapped.getAlpha(), i % 4 == 3 ? "\n" : " | ");
        }

        System.out.println("-- the phone tilted");
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        System.out.printf("before: %s  %s  %s%n", where("sky"), where("moon"), where("ember"));
        // The event is delivered at once and no frame is rendered after it, so the positions
        // printed next come straight from the transform.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{4.9f, 3f, 8.5f}).build());
        System.out.printf("angles %.1f, %.1f: %s  %s  %s%n", mSeen.mAngleAxisX, mSeen.mAngleAxisY,
                where("sky"), where("moon"), where("ember"));

        System.out.println("-- launcher paused for 2 s, then resumed for 1 s");
        mDrawer.onLauncherEvent(0);
        // The position is taken before any time passes, so it can be compared with the one read 2
        // s later.
        String paused = where("moon");
        frames(2000);
        System.out.println("paused: " + paused + ", 2 s later: " + where("moon"));
        mDrawer.onLauncherEvent(1);
        frames(1000);
        System.out.println("resumed: " + where("moon"));

        mDrawer.clear();
        System.out.printf("-- cleared: %d objects left, textures released: %b%n",
                mSeen.mWallpaper3dObjects.size(), DynamicThemeState.getImageManager().isReleased());
    }

    /** The launcher's frames, one each 50 ms of looper time. */
    private void frames(long ms) {
        // Both t = 0 and t = ms are included, so a call makes ms / 50 + 1 renders and ms / 50
        // advances; for example, 100 ms gives 3 renders and 2 advances.
        for (long t = 0; t <= ms; t += 50) {
            // The first render uses the current time, so even frames(0) draws once.
            if (t > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            mDrawer.calculateBgScale(mCanvas);
            mDrawer.render(mCanvas);
        }
    }

    /** Where the drawer puts an object's centre on screen (scroll and tilt included, depth not). */
    private float[] drawnAt(String id) {
        // A fresh canvas means the matrix holds only this object's transform.
        GLCanvas canvas = new GLCanvas(null, mWidth, mHeight);
        mSeen.transformObject(canvas, mSeen.mObjectMap.get(id));
        float[] m = canvas.getMatrix();
        // Elements 12 and 13 are the x and y translation of a column-major 4x4 matrix, measured
        // from the screen centre. y is negated because screen y grows downwards.
        return new float[]{mWidth / 2f + m[12], mHeight / 2f - m[13]};
    }

    private String where(String id) {
        float[] at = drawnAt(id);
        return String.format("%s at (%6.1f, %6.1f)", id, at[0], at[1]);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both set to now, with meta state 0.
        mDrawer.updateTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
