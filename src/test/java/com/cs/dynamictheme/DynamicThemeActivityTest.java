/*
 * Robolectric tests that drive DynamicThemeActivity as a user would: opening and loading, launcher
 * detection, the action button, the back dialog, swiping the preview, drawing, the lifecycle, ad
 * layer events and recreating the surface. The shadow package manager stands in for the launcher
 * and the app store, the shadow main looper runs posted and delayed work on demand, and sent
 * broadcasts and started activities are read back from the application's shadow. Each test opens
 * its own activity through open, which keeps it in mActivity for the helpers; mStates fills only
 * while a test is registered on EventBus.
 */
package com.cs.dynamictheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cs.dynamictheme.event.ActivityStateEvent;
import com.cs.dynamictheme.event.FullScreenAdLayerEvent;
import com.cs.dynamictheme.ui.GLThemePreviewView;
import com.cs.dynamictheme.utils.WindowController;
import com.cs.dynamictheme_commerce_free.R;
import com.cs.gl.graphics.GLCanvas;
import com.cs.gl.graphics.ext.texturecache.ImageManager;
import com.cs.gl.widget.GLTextView;
import com.cs.statistic.StatisticsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicThemeActivityTest {
    /**
     * The same launcher package the manifest names; installLauncher installs it and the expected
     * intents carry it.
     */
    private static final String LAUNCHER = "com.home.threedlauncher.phone";
    /**
     * The web store page the Download paths open when no installed app handles a market link.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=" + LAUNCHER;

    private Application mApp;
    private ShadowPackageManager mPm;
    private ShadowLooper mLooper;
    /**
     * ActivityStateEvent ids, collected by onActivityStateEvent only between register and
     * unregister.
     */
    private final List<Integer> mStates = new ArrayList<>();
    private DynamicThemeActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mPm = shadowOf(mApp.getPackageManager());
        mLooper = shadowOf(Looper.getMainLooper());
    }

    @Subscribe
    public void onActivityStateEvent(ActivityStateEvent event) {
        mStates.add(event.mEventId);
    }

    /**
     * Installs the launcher with a MAIN/LAUNCHER activity so it can be started; when supported it
     * also adds a receiver for the pre-apply action, which AppUtils.isLauncherSupport queries to
     * tell a current launcher from an out-of-date one.
     */
    private void installLauncher(boolean supported) {
        PackageInfo info = new PackageInfo();
        info.packageName = LAUNCHER;
        mPm.installPackage(info);
        ComponentName home = new ComponentName(LAUNCHER, LAUNCHER + ".Home");
        mPm.addActivityIfNotPresent(home);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        mPm.addIntentFilterForActivity(home, main);
        if (supported) {
            ComponentName receiver = new ComponentName(LAUNCHER, LAUNCHER + ".ThemeReceiver");
            mPm.addReceiverIfNotPresent(receiver);
            mPm.addIntentFilterForReceiver(receiver, new IntentFilter(LAUNCHER + ".MyThemes.mythemeaction_pre"));
        }
    }

    /**
     * Idling the looper plays the loading animation, frame after frame, until the preview's
     * background parse is over, so the screen is loaded when this returns.
     */
    private void open() {
        // mActivity is set before setup so that code run while setup idles the looper, such as the
        // delayed check in the first test, can already reach the activity through layer.
        ActivityController<DynamicThemeActivity> controller = Robolectric.buildActivity(DynamicThemeActivity.class);
        mActivity = controller.get();
        controller.setup();
    }

    /**
     * Returns the first direct child of the content frame of the given type, or null when there is
     * none.
     */
    private <T extends View> T layer(Class<T> type) {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Actions of every broadcast the app has sent so far, in sending order, across all activities
     * the test opened.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private String text(int id) {
        return ((GLTextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * Each back press toggles the dialog; the latest dialog is returned so the caller can check
     * whether it is now showing.
     */
    private Dialog toggleDialog() {
        mActivity.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void openingShowsOverlayUntilLoadingIsOver() {
        // The background parse runs 3 s after it is started, and only once the overlay was seen.
        final List<Boolean> overlayBeforeParse = new ArrayList<>();
        // Every AsyncTask runs 3000 ms later on the main looper; just before it runs, the check
        // records whether the overlay is visible and the enter-fullscreen ad has not yet been
        // asked for.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
            overlayBeforeParse.add(layer(LoadingContainer.class).getVisibility() == View.VISIBLE
                    && !broadcasts().contains(Constants.ACTION_SHOW_THEME_APK_ENTER_FULLSCREEN_AD));
            task.run();
        }, 3000));
        open();
        // Exactly one entry shows that one background task ran, and that the overlay was up before
        // it.
        assertEquals(List.of(true), overlayBeforeParse);
        assertEquals(View.GONE, layer(LoadingContainer.class).getVisibility());
        // After loading, both the floating and the enter-fullscreen ad broadcasts have gone out,
        // the ad layer is hidden and the preview is the drawer's base view.
        assertTrue(broadcasts().containsAll(List.of(Constants.ACTION_SHOW_THEME_APK_FLOATING_AD,
                Constants.ACTION_SHOW_THEME_APK_ENTER_FULLSCREEN_AD)));
        assertEquals(View.GONE, layer(FullAdContainer.class).getVisibility());
        assertSame(mActivity.findViewById(R.id.preview), DynamicThemeState.getWallpaperDrawer().getBaseView());
        assertEquals(mApp.getPackageName(), StatisticsManager.getProcessName());

        // Without the event, a round that ends with the drawer no longer loading ends it too.
        final List<Animator> ended = new ArrayList<>();
        // A second container, with the drawer already loaded: nothing ends while startAnim
        // returns, and one idle lets the round run to its end, calling the listener once.
        new LoadingContainer(mActivity, null).startAnim(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ended.add(animation);
            }
        });
        assertTrue(ended.isEmpty());
        mLooper.idle();
        assertEquals(1, ended.size());
    }

    @Test
    public void previewParseEndsLoadingWithoutTheMainThread() {
        // The parse runs on its own thread; what it posts to the main looper has not run yet.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread parse = new Thread(task);
            parse.start();
            try {
                parse.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Only create runs and the looper is never idled, so the drawer's finished state below
        // comes from the parse thread alone.
        DynamicThemeActivity first = Robolectric.buildActivity(DynamicThemeActivity.class).create().get();
        BaseWallpaperDrawer drawer = (BaseWallpaperDrawer) DynamicThemeState.getWallpaperDrawer();
        assertFalse(drawer.isLoadingWallpaperConfig());
        assertEquals(5, drawer.mWallpaper3dObjects.size());

        // Starting the preview again, or a new screen clearing this drawer, must not wait forever.
        GLThemePreviewView preview = first.findViewById(R.id.preview);
        // A second startPreview on the loaded drawer, then a new activity's create, which is
        // expected to clear this drawer's objects and put a new drawer in DynamicThemeState.
        drawer.startPreview(preview);
        Robolectric.buildActivity(DynamicThemeActivity.class).create();
        assertTrue(drawer.mWallpaper3dObjects.isEmpty());
        assertNotSame(drawer, DynamicThemeState.getWallpaperDrawer());
    }

    @Test
    public void buttonFollowsLauncherState() {
        String[] labels = {"Download", "Download", "Apply"};
        int[] descs = {R.string.desc_no_launcher, R.string.desc_out_date_launcher, R.string.desc_theme_ok};
        // State 0 has no launcher, 1 a launcher without the pre-apply receiver, 2 one with it;
        // installLauncher(true) on top of state 1 adds the receiver, and each state opens a fresh
        // activity.
        for (int state = 0; state < 3; state++) {
            if (state > 0) {
                installLauncher(state == 2);
            }
            open();
            assertEquals(labels[state], text(R.id.btn_action));
            // Each description is formatted with the launcher's name, the same 3D Launcher that
            // ThemeEnv holds.
            assertEquals(mApp.getString(descs[state], "3D Launcher"), text(R.id.txt_desc));
        }
    }

    @Test
    public void applyShowsLayerAsksLauncherAndStartsItThreeSecondsLater() {
        installLauncher(true);
        open();
        // Registered after open, so only state events caused by Apply are collected.
        EventBus.getDefault().register(this);
        mActivity.findViewById(R.id.btn_action).performClick();

        assertEquals(View.VISIBLE, layer(FullAdContainer.class).getVisibility());
        assertTrue(broadcasts().contains(Constants.ACTION_SHOW_THEME_APK_EXIT_FULLSCREEN_AD));
        // The pre-apply request is the last broadcast the click sends.
        Intent pre = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals(LAUNCHER + ".MyThemes.mythemeaction_pre", pre.getAction());
        assertEquals(mApp.getPackageName(), pre.getStringExtra("pkgname"));
        assertEquals(LAUNCHER, pre.getStringExtra("launcher_pkgname"));
        // Each extra is read with a default that would fail its check, so each must be present
        // with the value shown.
        assertEquals(1, pre.getIntExtra("type", 0));
        assertTrue(pre.getBooleanExtra("reload_theme", false) && pre.getBooleanExtra("set_wallpaper", false));
        assertFalse(pre.getBooleanExtra("need_start_launcher", true));
        assertTrue(StatisticsManager.getInstance(mApp).getUploadedData()
                .contains("theme_apply||" + mApp.getPackageName() + "||" + LAUNCHER));

        // At 2900 ms nothing has started; the further 100 ms reaches the 3000 ms delay, when the
        // launcher's home activity starts, the ad layer hides and state event 4 is posted.
        mLooper.idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(mApp).getNextStartedActivity());
        mLooper.idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(LAUNCHER, started.getComponent().getPackageName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(View.GONE, layer(FullAdContainer.class).getVisibility());
        assertTrue(mStates.contains(4));
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void downloadOpensMarketOrElseBrowser() {
        open();
        View button = mActivity.findViewById(R.id.btn_action);
        // With no app for the market link, the first click falls back to the web page.
        button.performClick();
        assertEquals(Uri.parse(STORE), shadowOf(mApp).getNextStartedActivity().getData());

        Uri market = Uri.parse("market://details?id=" + LAUNCHER);
        ResolveInfo store = new ResolveInfo();
        // Registering a store activity for the market intent makes it resolve, so the next click
        // opens the market link itself.
        store.activityInfo = mPm.addActivityIfNotPresent(new ComponentName("com.android.vending", "Store"));
        mPm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        button.performClick();
        assertEquals(market, shadowOf(mApp).getNextStartedActivity().getData());
    }

    @Test
    public void backTogglesDialogAndOkOpensThemeListThenExits() {
        installLauncher(false);
        open();
        // The launcher is installed but not supported; three back presses show, hide and show the
        // dialog again.
        Dialog dialog = toggleDialog();
        assertTrue(dialog.isShowing());
        assertFalse(toggleDialog().isShowing());
        assertTrue(toggleDialog().isShowing());

        // OK with an installed launcher starts its MyThemes action, dismisses the dialog and
        // finishes the activity.
        dialog.findViewById(R.id.dialog_ok_button).performClick();
        assertEquals(LAUNCHER + ".MyThemes", shadowOf(mApp).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void dialogOkWithoutLauncherOpensStoreAndCancelExits() {
        open();
        // Without a launcher, OK opens the store page instead; a second activity then shows that
        // Cancel starts nothing yet still finishes.
        toggleDialog().findViewById(R.id.dialog_ok_button).performClick();
        assertEquals(Uri.parse(STORE), shadowOf(mApp).getNextStartedActivity().getData());
        assertTrue(mActivity.isFinishing());

        open();
        toggleDialog().findViewById(R.id.dialog_cancel_button).performClick();
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void swipingPagesWallpaperAndSwapsButtonOnAdPage() {
        installLauncher(true);
        open();
        BaseWallpaperDrawer drawer = (BaseWallpaperDrawer) DynamicThemeState.getWallpaperDrawer();
        // One page of the preview is the workspace's width, so a drag of that length moves exactly
        // one screen.
        float page = mActivity.findViewById(R.id.launcher_workspace).getWidth();

        // Two pages left from the middle home screen reach the last one, the ad's.
        swipe(300, 300 - 2 * page);
        // Dragging left by two pages from screen 1 gives scroll 1 + 2 = 3, the ad screen, and
        // offset 3 / 3 = 1.
        assertEquals(1f, drawer.mScrollOffsetPercent, 0.001f);
        assertEquals("Play Ad", text(R.id.btn_action));
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.txt_desc).getVisibility());

        // A drag short of half a page snaps back; past it, to the next page.
        swipe(100, 100 + page * 0.4f);
        // From 3, 0.4 page to the right gives 2.6, which rounds back to 3 on release.
        assertEquals(1f, drawer.mScrollOffsetPercent, 0.001f);
        assertEquals("Play Ad", text(R.id.btn_action));
        // 0.6 page gives 2.4, which rounds to screen 2 and offset 2 / 3, leaving the ad screen.
        swipe(100, 100 + page * 0.6f);
        assertEquals(2 / 3f, drawer.mScrollOffsetPercent, 0.001f);
        assertEquals("Apply", text(R.id.btn_action));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.txt_desc).getVisibility());
    }

    /** A swipe on the screen, at the height of the preview. */
    private void swipe(float fromX, float toX) {
        // Events go to the decor view so they reach the preview through normal dispatch; the
        // preview uses only the difference between down and move, so the offset between the two
        // coordinate spaces cancels.
        View view = mActivity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 100, 0));
        // UP at the last move position triggers the snap to the nearest screen.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void previewDrawsWallpaperScaledIntoWorkspace() {
        open();
        final GLThemePreviewView preview = mActivity.findViewById(R.id.preview);
        View workspace = mActivity.findViewById(R.id.launcher_workspace);
        final List<Object> calls = new ArrayList<>();
        // A recording drawer replaces the real one and logs each drawing call with the scale or
        // matrix it receives.
        preview.setDynamicWallpaperDrawer(new BaseWallpaperDrawer(mApp) {
            @Override
            public void calculateBgScale(GLCanvas canvas) {
                calls.add("bg");
            }

            @Override
            public void preRender(GLCanvas canvas, float baseViewScale) {
                calls.add(baseViewScale);
            }

            @Override
            public void render(GLCanvas canvas) {
                // The camera step of BaseWallpaperDrawer.render puts the wallpaper's origin here.
                canvas.translateCamera(-preview.getWidth() / 2f, preview.getHeight() / 2f, 0);
                float[] m = canvas.getMatrix();
                // Entries 0, 12 and 13 are compared with the scale and the workspace centre; 13 is
                // negated because GL's Y axis points up.
                calls.add(List.of(m[0], m[12], -m[13]));
            }

            @Override
            public void postRender(GLCanvas canvas, float baseViewScale) {
                calls.add(baseViewScale);
            }
        });
        // Drawing into a bitmap of the preview's size runs dispatchDraw once.
        preview.draw(new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888)));

        // The expected scale maps the screen width onto the workspace: a 540 px wide workspace on
        // a 1080 px screen gives 0.5.
        float scale = (float) workspace.getWidth() / WindowController.getScreenWidth();
        float x = (workspace.getLeft() + workspace.getRight()) / 2f;
        float y = (workspace.getTop() + workspace.getBottom()) / 2f;
        assertEquals(List.of("bg", scale, List.of(scale, x, y), scale), calls);
    }

    @Test
    public void lifecycleReachesTheDrawer() {
        SensorManager sensors = mApp.getSystemService(SensorManager.class);
        // A shadow accelerometer gives the drawer's sensor controller a sensor to register for.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<DynamicThemeActivity> controller = Robolectric.buildActivity(DynamicThemeActivity.class).setup();
        BaseWallpaperDrawer drawer = (BaseWallpaperDrawer) DynamicThemeState.getWallpaperDrawer();
        ImageManager images = DynamicThemeState.getImageManager();
        assertTrue(shadowOf(sensors).hasListener(drawer.mSensorCtrl));

        // Pausing and stopping should stop listening, pause the wallpaper object at index 1 and
        // move texture loading to the background; restarting and resuming undo all three.
        controller.pause().stop();
        assertFalse(shadowOf(sensors).hasListener(drawer.mSensorCtrl));
        assertTrue(drawer.mWallpaper3dObjects.get(1).mIsPaused);
        assertTrue(images.isLoadingTextureBackground());

        controller.restart().resume();
        assertTrue(shadowOf(sensors).hasListener(drawer.mSensorCtrl));
        assertFalse(drawer.mWallpaper3dObjects.get(1).mIsPaused);
        assertFalse(images.isLoadingTextureBackground());
    }

    @Test
    public void adLayerEventsShowAndHideLayerWithItsIcon() {
        open();
        FullAdContainer adLayer = layer(FullAdContainer.class);
        // Event id 1 shows the ad layer with its loading icon and background and asks for the
        // exit-fullscreen ad; id 2 hides it.
        EventBus.getDefault().post(new FullScreenAdLayerEvent(1));
        assertEquals(View.VISIBLE, adLayer.getVisibility());
        assertTrue(broadcasts().contains(Constants.ACTION_SHOW_THEME_APK_EXIT_FULLSCREEN_AD));
        assertNotNull(((ImageView) adLayer.findViewById(R.id.loading)).getDrawable());
        assertNotNull(adLayer.getBackground());
        EventBus.getDefault().post(new FullScreenAdLayerEvent(2));
        assertEquals(View.GONE, adLayer.getVisibility());
    }

    @Test
    public void reCreatedSurfaceLiesBeneath2DLayersAndKeepsContent() {
        installLauncher(true);
        open();
        View old = mActivity.getSurfaceView();
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        int count = content.getChildCount();
        // The new surface is expected at index 0 of the content frame, under the 2D layers,
        // holding the preview, with the old one detached and the child count unchanged; idle lets
        // any posted part of the swap run.
        mActivity.reCreateSurfaceView();
        mLooper.idle();

        assertNotSame(old, mActivity.getSurfaceView());
        assertNull(old.getParent());
        assertSame(mActivity.getSurfaceView(), content.getChildAt(0));
        assertEquals(count, content.getChildCount());
        assertSame(mActivity.getSurfaceView(), mActivity.findViewById(R.id.preview).getParent().getParent());
        // The moved content still hears the preview's paging.
        float page = mActivity.findViewById(R.id.launcher_workspace).getWidth();
        // The same two-page drag as in the paging test reaches the ad screen, and the button turns
        // to Play Ad.
        swipe(300, 300 - 2 * page);
        assertEquals("Play Ad", text(R.id.btn_action));
    }
}
