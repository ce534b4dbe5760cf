/*
 * Checks that starting the drawer on a 320 x 470 view turns the XML config into drawer settings, a
 * draw-ordered object list, an id-keyed map, actions, action sets and events, and that those
 * actions then play as configured. Each test gets a fresh drawer from DynamicThemeAdmin.init.
 * Frames arrive only when run advances the paused main looper, so every timing assertion works in
 * 50 ms steps. After each test the drawer is taken off the default EventBus.
 */
package com.cs.dynamictheme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.os.Looper;

import com.cs.dynamictheme.Wallpaper3dObject.ActionSet;
import com.cs.dynamictheme.Wallpaper3dObject.Event;
import com.cs.dynamictheme.Wallpaper3dObject.MoveAction;
import com.cs.dynamictheme.Wallpaper3dObject.RotateAction;
import com.cs.dynamictheme.utils.DrawUtils;
import com.cs.gl.graphics.GLCanvas;
import com.cs.gl.view.GLView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The shipped res/xml/wallpaper_config.xml, parsed by the drawer's start.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperConfigParserTest {
    private WallpaperDrawer mDrawer;
    private GLCanvas mCanvas;

    @Before
    public void setUp() {
        // Pauses Robolectric's Choreographer so animator frames fire only when run idles the
        // looper clock, which makes frame timing repeatable.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // The callback returns each result object as it was passed in, and the test sets no value
        // on it.
        DynamicThemeAdmin.init(app, app, (action, arg, result) -> result);
        mDrawer = (WallpaperDrawer) DynamicThemeAdmin.getWallpaperDrawer();
        GLView view = new GLView(app);
        view.layout(0, 0, 320, 470);
        // The view is laid out before start so that it already has its 320 x 470 size when start
        // parses the config and builds the objects.
        mDrawer.start(view);
        // A GLCanvas with no Android canvas keeps only transform, alpha and camera state, which is
        // all that calculateBgScale and render need here.
        mCanvas = new GLCanvas(null, 320, 470);
        // run(0) draws one frame at the current time without advancing the clock, so actions
        // started at launch get their first frame.
        run(0);
    }

    @After
    public void tearDown() {
        // The default bus is shared across tests, so unregistering here keeps this drawer from
        // receiving events that later tests post.
        EventBus.getDefault().unregister(mDrawer);
    }

    /**
     * Draws ms / 50 + 1 frames: one at the current time, then one after each 50 ms looper step.
     * For example, run(250) idles five times and draws six frames. Idling first lets pending
     * animator frames fire before the background scale is recomputed and the scene rendered.
     */
    private void run(long ms) {
        for (long t = 0; t <= ms; t += 50) {
            if (t > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            mDrawer.calculateBgScale(mCanvas);
            mDrawer.render(mCanvas);
        }
    }

    /**
     * Looks objects up in the drawer's map, which also holds children such as spark that the
     * top-level list leaves out.
     */
    private Wallpaper3dObject o(String id) {
        return mDrawer.mObjectMap.get(id);
    }

    @Test
    public void configSetsTheDrawerAndBuildsObjectsActionsAndEvents() {
        // The camera pivot, max angle and max offset all come from the config; the offset is given
        // in dip and converted to pixels.
        assertEquals(-400, mDrawer.mCameraPivotZ, 0);
        assertEquals(60, mDrawer.getMaxCameraAngle(), 0);
        assertEquals(DrawUtils.dip2px(60), mDrawer.getMaxOffset(), 0);
        assertTrue(mDrawer.mIsDepthEnable);

        List<String> order = new ArrayList<>();
        for (Wallpaper3dObject object : mDrawer.mWallpaper3dObjects) {
            order.add(object.getId());
        }
        // The list holds only the top-level objects, in config order; spark is reached through
        // ember's getChild and through the map.
        assertEquals(Arrays.asList("sky", "moon", "cloud", "lantern", "ember"), order);
        Wallpaper3dObject ember = o("ember");
        Wallpaper3dObject spark = o("spark");
        assertSame(spark, ember.getChild(0));
        assertEquals("ember", spark.getParentId());

        assertTrue(o("sky").isBackground());
        assertEquals(480, o("sky").getDrawable().getIntrinsicWidth());
        assertEquals(40, o("lantern").getModelItem().getXLen(), 0);
        assertEquals(200, o("cloud").getAlpha());
        assertEquals(4, o("cloud").getDrawStyle().mStyle);
        assertEquals(20, spark.getDrawStyle().mHeight);
        assertEquals(45, spark.getSelfRotation().mZRotate, 0);
        assertEquals(5, spark.getMapId());

        // drift keeps its offset as the expression "-screen_width", to be resolved later; a repeat
        // count of -1 is ValueAnimator's infinite repeat.
        MoveAction drift = (MoveAction) o("cloud").getAction("drift");
        assertEquals("-screen_width", drift.getOffsetDefinition());
        assertTrue(drift.isCycleMode());
        assertEquals(20, drift.mSpeed, 0);
        assertEquals(200, drift.getStartDelay());
        assertEquals(0, drift.getInterpolator());
        assertEquals(-1, drift.getRepeatCount());
        assertEquals(ValueAnimator.RESTART, drift.getRepeatMode());

        RotateAction swing = (RotateAction) o("lantern").getAction("swing");
        assertEquals(15, swing.getTo().z, 0);
        assertEquals(-80, swing.getAnchor().x, 0);
        assertEquals(10, swing.mTilt.x, 0);
        assertEquals(ValueAnimator.REVERSE, swing.getRepeatMode());

        // Bezier points start where the moon is.
        Wallpaper3dObject.BezierMoveAction glide = (Wallpaper3dObject.BezierMoveAction) o("moon").getAction("glide");
        assertEquals(16, glide.getPointCount());
        assertEquals(-60 + 180, glide.getPoints()[2].x, 0);
        assertEquals(-300, glide.getPoints()[2].z, 0);

        Wallpaper3dObject.FrameAction flicker = (Wallpaper3dObject.FrameAction) o("lantern").getAction("flicker");
        assertEquals(11, flicker.getEnd());
        assertEquals(600, flicker.getDuration());

        ActionSet pulse = (ActionSet) ember.getAction("pulse");
        assertEquals(ActionSet.MODE_TOGETHER, pulse.getMode());
        // pulse names grow and fade by id, and its members equal those actions, in the order the
        // config gives them.
        assertArrayEquals(new Object[]{ember.getAction("grow"), ember.getAction("fade")}, pulse.getActions());
        assertEquals(1.5f, ((Wallpaper3dObject.ScaleAction) ember.getAction("grow")).getTo(), 0);
        assertEquals(0.4f, ((Wallpaper3dObject.AlphaAction) ember.getAction("fade")).getTo(), 0);
        // A set without a duration leaves its members' own.
        assertEquals(400, ember.getAction("grow").getDuration());
        ActionSet hop = (ActionSet) ember.getAction("hop");
        assertEquals(ActionSet.MODE_SEQUENTIALLY, hop.getMode());
        assertSame(ember.getAction("fall"), hop.getActions()[1]);

        // Each event binds one trigger on one object to an action id; spark's click is bound
        // separately from ember's.
        assertEquals("pulse", ember.getEvent(Event.EVENT_ONCLICK).mActionId);
        assertEquals("hop", ember.getEvent(Event.EVENT_DOUBLE_CLICK).mActionId);
        assertEquals("swing", o("lantern").getEvent(Event.EVENT_AUTO).mActionId);
        assertEquals("flare", spark.getEvent(Event.EVENT_ONCLICK).mActionId);
    }

    /**
     * Needs both the object and the named action to exist in the given map.
     */
    private static boolean running(HashMap<String, Wallpaper3dObject> map, String id, String action) {
        return map.get(id).getAction(action).isRunning();
    }

    @Test
    public void launcherStartsAutoActionsAndThePreviewEachObjectsFirst() {
        // After 250 ms, glide, drift, swing and twinkle have started on their own, while pulse,
        // flicker and flare are still waiting.
        run(250);
        HashMap<String, Wallpaper3dObject> map = mDrawer.mObjectMap;
        assertTrue(running(map, "moon", "glide") && running(map, "cloud", "drift")
                && running(map, "lantern", "swing") && running(map, "spark", "twinkle"));
        assertFalse(running(map, "ember", "pulse") || running(map, "lantern", "flicker")
                || running(map, "spark", "flare"));

        map = new HashMap<>();
        ArrayList<Wallpaper3dObject> objects = new ArrayList<>();
        // Parses the same config into a separate map and list; the map's six entries are the five
        // top-level objects plus spark. In this map ember's pulse is running as well, while
        // flicker and flare are not.
        WallpaperConfigParser.parsePreviewConfigs(mDrawer, map, objects);
        assertEquals(6, map.size());
        assertTrue(running(map, "ember", "pulse") && running(map, "lantern", "swing")
                && running(map, "spark", "twinkle"));
        assertFalse(running(map, "lantern", "flicker") || running(map, "spark", "flare"));
        // Once over, the pulse puts the ember back.
        run(500);
        assertFalse(running(map, "ember", "pulse"));
        assertEquals(1, map.get("ember").getScale(), 0);
        assertEquals(255, map.get("ember").getAlpha());
        // These objects are not in the drawer's list, so their animators are stopped here by hand.
        for (Wallpaper3dObject object : objects) {
            object.stopAllAnimations();
        }
    }

    @Test
    public void actionsPlayOverTimeByTheirKind() {
        // An offset rotation starts from the current angle; an anchored one turns about the
        // anchor, relative to the object, with its tilt.
        RotateAction twinkle = (RotateAction) o("spark").getAction("twinkle");
        // twinkle starts from spark's current 45 degrees and adds 360, ending at 405.
        assertEquals(45, twinkle.getFrom().z, 0);
        assertEquals(405, twinkle.getTo().z, 0);
        Wallpaper3dObject.Rotation rotation = o("lantern").getRotation();
        assertEquals(0, rotation.mPx, 0);
        assertEquals(40, rotation.mPy, 0);
        assertEquals(10, rotation.mTiltX, 0);
        // The swing keeps the lantern's z angle within 15 degrees either way.
        assertTrue(Math.abs(rotation.mZRotate) <= 15);

        // The drift's offset is read at its first frame: the zoomed background and the cloud's
        // 90 px, the span it wraps within.
        Wallpaper3dObject cloud = o("cloud");
        run(250);
        // The wrap span is the zoomed background width plus the cloud's 90 px, and drift's x
        // offset is minus that span.
        float span = mDrawer.getBgWidth() + 90;
        assertEquals(-span, ((MoveAction) cloud.getAction("drift")).getOffset().x, 1e-3);
        float last = cloud.getTranslation().mXOffset;
        boolean wrapped = false;
        // Over 40 steps of 500 ms, the cloud must stay within half the span of the centre and must
        // jump right at least once, which shows it wraps instead of drifting away.
        for (int i = 0; i < 40; i++) {
            run(500);
            float x = cloud.getTranslation().mXOffset;
            assertTrue(Math.abs(x) <= span / 2);
            wrapped |= x > last;
            last = x;
        }
        assertTrue(wrapped);

        // Frames play on the model, three times, and end.
        Wallpaper3dObject lantern = o("lantern");
        // No event starts flicker, so the test starts it directly. After 300 ms the model is past
        // frame 0; 1600 ms more covers three 600 ms runs.
        lantern.startAction("flicker", true);
        run(300);
        assertTrue(lantern.getAction("flicker").isRunning());
        assertTrue(lantern.getModelItem().getCurrentFrame() > 0);
        run(1600);
        assertFalse(lantern.getAction("flicker").isRunning());

        // A sequential set: up first, then down.
        Wallpaper3dObject ember = o("ember");
        ember.startAction("hop", true);
        // Samples y every 50 ms for 700 ms: y rises between samples 1 and 3, falls between 7 and
        // 9, and ends at -120.
        float[] y = new float[14];
        for (int i = 0; i < y.length; i++) {
            run(50);
            y[i] = ember.getTranslation().mYOffset;
        }
        assertTrue(y[3] > y[1] && y[9] < y[7]);
        assertEquals(-120, y[13], 0);
        assertFalse(ember.getAction("hop").isRunning());

        // A sequential set that scales and fades puts both back at its end.
        ember.addAction("dim", ember.new ActionSet(ActionSet.MODE_SEQUENTIALLY,
                ember.new ScaleAction(1, 2, 200, null), ember.new AlphaAction(1, 0.5f, 200, null)));
        ember.startAction("dim", true);
        run(300);
        // At 300 ms the fade is under way, so alpha is below 255; by 600 ms the set has ended and
        // both scale and alpha are restored.
        assertTrue(ember.getAlpha() < 255);
        run(300);
        assertEquals(1, ember.getScale(), 0);
        assertEquals(255, ember.getAlpha());
    }
}
