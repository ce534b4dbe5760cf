/*
 * Drives the drawer the way the launcher would, on a 320 x 470 mdpi screen: frames, launcher
 * events, taps, accelerometer tilt, screen scrolls and background zoom. The admin callback answers
 * action 5 with mStage and every other action with 0, and the tap test sets mStage to 0 to show
 * that taps then do nothing. An accelerometer is added to the shadow sensor manager before start,
 * so the drawer has a sensor to register its listener on. tearDown unregisters the drawer only if
 * clear has not already done so.
 */
package com.cs.dynamictheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cs.dynamictheme.event.ActivityStateEvent;
import com.cs.gl.graphics.GLCanvas;
import com.cs.gl.graphics.ext.texturecache.ImageManager;
import com.cs.gl.view.GLView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * The launcher's side: a 320 x 470 mdpi screen, the shipped config (wp_bg drawn at 720 x 570, at
 * depth -400; max offset 60, max angle 60).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class WallpaperDrawerTest {
    /**
     * The value the callback reports for action 5; it is 1 unless a test changes it.
     */
    private double mStage = 1;
    private SensorManager mSensors;
    private WallpaperDrawer mDrawer;
    private GLCanvas mCanvas;

    @Before
    public void setUp() {
        // Frames come as the looper clock advances, not on their own.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        mSensors = app.getSystemService(SensorManager.class);
        // The accelerometer must exist before start so that the drawer's sensor listener can be
        // registered.
        shadowOf(mSensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        DynamicThemeAdmin.init(app, app, (action, arg, result) -> {
            result.mNumResult1 = action == 5 ? mStage : 0;
            return result;
        });
        mDrawer = (WallpaperDrawer) DynamicThemeAdmin.getWallpaperDrawer();
        GLView view = new GLView(app);
        view.layout(0, 0, 320, 470);
        mDrawer.start(view);
        mCanvas = new GLCanvas(null, 320, 470);
        run(0);
    }

    @After
    public void tearDown() {
        // clear unregisters the drawer itself, so this checks first.
        if (EventBus.getDefault().isRegistered(mDrawer)) {
            EventBus.getDefault().unregister(mDrawer);
        }
    }

    /** Frames every 50 ms of looper time, and one now. */
    private void run(long ms) {
        // run(500), for example, draws eleven frames across 500 ms of looper time.
        for (long t = 0; t <= ms; t += 50) {
            if (t > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            mDrawer.calculateBgScale(mCanvas);
            mDrawer.render(mCanvas);
        }
    }

    private Wallpaper3dObject.Translation at(String id) {
        return mDrawer.mObjectMap.get(id).getTranslation();
    }

    private boolean running(String id, String action) {
        return mDrawer.mObjectMap.get(id).getAction(action).isRunning();
    }

    @Test
    public void launcherDrawsMovingObjectsUntilCleared() {
        // Within one second, glide moves the moon right and drift moves the cloud left.
        float moonX = at("moon").mXOffset;
        float cloudX = at("cloud").mXOffset;
        run(1000);
        assertTrue(at("moon").mXOffset > moonX);
        assertTrue(at("cloud").mXOffset < cloudX);

        // Event 0 freezes the scene, so the moon keeps its x for 500 ms, until event 1 lets it
        // move again.
        mDrawer.onLauncherEvent(0);
        moonX = at("moon").mXOffset;
        run(500);
        assertEquals(moonX, at("moon").mXOffset, 0);
        mDrawer.onLauncherEvent(1);
        run(500);
        assertNotEquals(moonX, at("moon").mXOffset, 0);

        // Events 2 and 3 turn the image manager's background texture loading on and off.
        ImageManager images = DynamicThemeState.getImageManager();
        mDrawer.onLauncherEvent(2);
        assertTrue(images.isLoadingTextureBackground());
        mDrawer.onLauncherEvent(3);
        assertFalse(images.isLoadingTextureBackground());

        // clear empties the list and the map, releases the images, leaves the EventBus and drops
        // the sensor listener.
        mDrawer.clear();
        assertTrue(mDrawer.mWallpaper3dObjects.isEmpty());
        assertTrue(mDrawer.mObjectMap.isEmpty());
        assertTrue(images.isReleased());
        assertFalse(EventBus.getDefault().isRegistered(mDrawer));
        assertFalse(shadowOf(mSensors).hasListener(mDrawer.mSensorCtrl));
    }

    private void touch(int action, float x, float y) {
        // Down and up share one timestamp and one point, and they go straight to the drawer rather
        // than through a view.
        long now = SystemClock.uptimeMillis();
        mDrawer.updateTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A tap is confirmed once the double-tap timeout (300 ms) has passed. */
    private void tap(float x, float y, boolean twice) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        if (twice) {
            // The second tap comes 100 ms after the first, inside the double-tap window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            touch(MotionEvent.ACTION_DOWN, x, y);
            touch(MotionEvent.ACTION_UP, x, y);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    @Test
    public void tapsToggleTheTappedObjectsActionsOnlyOnTheScreenStage() {
        // The ember is drawn 70 right of and 120 below the centre, its spark 44 above it.
        float x = 160 + 70;
        float y = 235 + 120;
        // A second tap on a running pulse stops it and puts ember's scale back to 1.
        tap(x, y, false);
        assertTrue(running("ember", "pulse"));
        tap(x, y, false);
        assertFalse(running("ember", "pulse"));
        assertEquals(1f, mDrawer.mObjectMap.get("ember").getScale(), 0);

        // A double tap starts hop and stops pulse; 700 ms later hop has ended with ember at y
        // -120.
        tap(x, y, true);
        assertTrue(running("ember", "hop"));
        assertFalse(running("ember", "pulse"));
        run(700);
        assertEquals(-120, at("ember").mYOffset, 0);

        // 44 px higher is spark, a child drawn above ember, so spark's flare starts and ember's
        // pulse stays off.
        tap(x, y - 44, false);
        assertTrue(running("spark", "flare"));
        assertFalse(running("ember", "pulse"));

        // Single or double taps away from every object start nothing.
        tap(20, 20, false);
        tap(20, 20, true);
        assertFalse(running("ember", "pulse") || running("ember", "hop") || running("lantern", "flicker"));

        // With the callback reporting stage 0, the same tap on ember does nothing.
        mStage = 0;
        tap(x, y, false);
        assertFalse(running("ember", "pulse"));

        // Turned by -30 degrees, a rect below the origin holds a point turned the other way.
        Wallpaper3dObject turned = new Wallpaper3dObject("turned", mDrawer);
        turned.getSelfRotation().mZRotate = -30;
        turned.setOriginalRect(turned.new ObjectRect(-50, 10, 50, 30));
        // Both points lie 40 from the origin, 60 degrees either side of the x axis, so only the
        // direction of the turn decides which one falls inside the rect.
        assertTrue(turned.getCurrentRect().contains(20, 34.64f));
        assertFalse(turned.getCurrentRect().contains(20, -34.64f));
    }

    /**
     * transformObject applies the object's whole transform to a fresh state-only canvas; in
     * column-major order, element 12 is the x translation.
     */
    private float shownX(String id) {
        GLCanvas canvas = new GLCanvas(null, 320, 470);
        mDrawer.transformObject(canvas, mDrawer.mObjectMap.get(id));
        return canvas.getMatrix()[12];
    }

    @Test
    public void tiltShiftsObjectsByDepthWhileTheSensorIsOn() {
        assertTrue(shadowOf(mSensors).hasListener(mDrawer.mSensorCtrl));
        float sky = shownX("sky");
        float moon = shownX("moon");
        float ember = shownX("ember");
        Sensor sensor = mSensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A gravity of (3, 4, 5) gives atan2(4, 5) degrees about X and atan2(3, 5) degrees about
        // Y.
        shadowOf(mSensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensor, new float[]{3, 4, 5}).build());
        assertEquals(Math.toDegrees(Math.atan2(4, 5)), mDrawer.mAngleAxisX, 1e-4);
        assertEquals(Math.toDegrees(Math.atan2(3, 5)), mDrawer.mAngleAxisY, 1e-4);

        // The background shifts fully, the moon (depth -300 of -400) by 3/4, the ember (0) not.
        float full = -mDrawer.mAngleAxisY * 60 / 60;
        assertEquals(full, shownX("sky") - sky, 1e-2);
        assertEquals(full * 0.75f, shownX("moon") - moon, 1e-2);
        assertEquals(0, shownX("ember") - ember, 1e-4);

        // ActivityStateEvent 0 removes the sensor listener and ActivityStateEvent 1 registers it
        // again.
        EventBus.getDefault().post(new ActivityStateEvent(0));
        assertFalse(shadowOf(mSensors).hasListener(mDrawer.mSensorCtrl));
        EventBus.getDefault().post(new ActivityStateEvent(1));
        assertTrue(shadowOf(mSensors).hasListener(mDrawer.mSensorCtrl));
    }

    @Test
    public void scrollMovesTheCameraAcrossTheBackgroundsTravel() {
        // 720 - 3 * 60 = 540 wide, zoomed by 470 / 450 (below): half the overflow, seen at depth -400.
        float cameraZ = mCanvas.getCameraZ();
        // (cameraZ + 400) / cameraZ is the inverse of the projection scale at depth -400, which
        // turns the on-screen overflow into distance at the background's depth.
        float travel = (540 * 470f / 450 - 320) / 2 * (cameraZ + 400) / cameraZ;
        assertEquals(travel, mDrawer.mTranslateBaseWidth, 1e-2);

        // The offset is travel * (1 - 2 * scroll): with 4 screens, a scroll of 0.5 gives 0, 0
        // gives +travel and 1 gives -travel.
        mDrawer.updateScreenProperties(320, 4, 0.5f);
        assertEquals(0, mDrawer.mCameraOffset, 1e-3);
        mDrawer.updateScreenProperties(320, 4, 0);
        assertEquals(travel, mDrawer.mCameraOffset, 1e-3);
        mDrawer.updateScreenProperties(320, 4, 1);
        assertEquals(-travel, mDrawer.mCameraOffset, 1e-3);
        // Any count of screens spans the whole travel: 1.5 of 5 screens in, or a quarter of one.
        mDrawer.updateScreenProperties(320, 5, 0.3f);
        assertEquals(travel * 0.4f, mDrawer.mCameraOffset, 1e-3);
        mDrawer.updateScreenProperties(320, 1, 0.25f);
        assertEquals(travel / 2, mDrawer.mCameraOffset, 1e-3);

        // A camera that turns does not slide.
        mDrawer.setCameraConfig(1, 0, 0, 0, 60);
        mDrawer.updateScreenProperties(320, 5, 0);
        // The offset stays at its last value, travel / 2, even though the scroll is now 0.
        assertEquals(travel / 2, mDrawer.mCameraOffset, 1e-3);
    }

    /**
     * Recomputes the zoom and checks it against wp_bg's 720 x 570, scaled by that zoom.
     */
    private void assertZoom(float zoom) {
        mDrawer.calculateBgScale(mCanvas);
        assertEquals(zoom, mDrawer.mBgZoomScale, 1e-4);
        assertEquals(720 * zoom, mDrawer.getBgWidth(), 1e-2);
        assertEquals(570 * zoom, mDrawer.getBgHeight(), 1e-2);
    }

    @Test
    public void backgroundZoomsToCoverTheScreenBesideItsStrips() {
        // Strips of 3 and 2 max offsets leave 540 x 450: too low, so the height decides.
        assertZoom(470f / 450);
        // 720 - 660 = 60 wide: the width decides, and nothing is left to scroll.
        mDrawer.setMaxOffset(220);
        // A max offset of 220 leaves 720 - 3 * 220 = 60 wide, so covering 320 takes 320 / 60, and
        // no overflow is left to scroll.
        assertZoom(320f / 60);
        assertEquals(0, mDrawer.mTranslateBaseWidth, 0);
        // Strips wider than the image: it must cover the screen and the strips.
        mDrawer.setMaxOffset(1000);
        // Strips of 3 * 1000 = 3000 are wider than 720, so the image is zoomed until its width
        // spans 320 + 3000.
        assertZoom((320f + 3000) / 720);
    }
}
