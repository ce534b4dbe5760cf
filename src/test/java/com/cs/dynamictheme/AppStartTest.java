/*
 * Robolectric tests of the app's start-up. They check the launcher fields that
 * DynamicThemeState.init leaves in ThemeEnv, what StatisticsManager holds once the activity opens,
 * and Machine.getIMEI when a device id is given. The last two call
 * DynamicThemeApp.attachBaseContext directly and inspect the libs directory and, by reflection,
 * the class loader held by the app's package info, with and without the library asset.
 */
package com.cs.dynamictheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;

import com.cs.dynamictheme.constants.ThemeEnv;
import com.cs.dynamictheme.utils.Machine;
import com.cs.statistic.StatisticsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app sets up before its screen: the launcher named in the manifest, the statistics'
 * basic information and the external library step.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestMetaDataNamesTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        // init takes the application twice, a new drawer and null; ThemeEnv is then expected to
        // name the launcher and flag it as 3D.
        DynamicThemeState.init(app, app, new WallpaperDrawer(app), null);

        assertEquals("com.home.threedlauncher.phone", ThemeEnv.sLauncherPackage);
        assertEquals("3D Launcher", ThemeEnv.sLauncherName);
        assertTrue(ThemeEnv.sIs3DLauncher);
    }

    @Test
    public void openingTheAppRecordsBasicStatisticsInfo() {
        // setup runs create, start and resume, after which the statistics are expected to know the
        // process, the channel and the provider authority.
        Robolectric.buildActivity(DynamicThemeActivity.class).setup();

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        assertEquals(pkg, StatisticsManager.getProcessName());
        assertEquals(Constants.CHANNEL_ID, StatisticsManager.getChannel());
        assertEquals(pkg + ".staticsdkprovider", StatisticsManager.getProviderAuthority());
        // Without READ_PHONE_STATE the platform gives no device id, and the start goes on.
        assertNull(StatisticsManager.getImei());
    }

    @Test
    public void deviceIdIsReadWhenThePlatformGivesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting READ_PHONE_STATE lets the platform hand out the id set on the shadow; without
        // it getIMEI returns null, as the statistics test expects.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager manager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setDeviceId("356938035643809");

        assertEquals("356938035643809", Machine.getIMEI(app));
    }

    @Test
    public void externalLibAssetIsCopiedAndJoinsTheClassPath() throws Exception {
        // A one-entry zip laid out like an APK, with the library under assets/, so an AssetManager
        // pointed at it opens external_lib_gl.jar.
        File apk = File.createTempFile("lib", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/external_lib_gl.jar"));
            out.write("gl classes".getBytes());
            out.closeEntry();
        }
        // addAssetPath is hidden from the public SDK, so it is called by reflection; the anonymous
        // app hands this manager to attachBaseContext.
        final AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getAbsolutePath());
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        DynamicThemeApp app = new DynamicThemeApp() {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };

        app.attachBaseContext(base);

        File lib = new File(app.getDir("libs", Context.MODE_PRIVATE), "external_lib_gl.jar");
        assertEquals("gl classes", new String(Files.readAllBytes(lib.toPath())));
        String classPath = loadedApkClassLoader(base).toString();
        // The loader's description, also the failure message, must list the app's own sourceDir
        // before the copied jar, so the app's classes come ahead of the library's.
        assertTrue(classPath, classPath.indexOf(app.getApplicationInfo().sourceDir) < classPath.indexOf(lib.getPath()));
    }

    @Test
    public void withoutExternalLibAssetNothingIsLoaded() throws Exception {
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        Object before = loadedApkClassLoader(base);
        DynamicThemeApp app = new DynamicThemeApp();

        app.attachBaseContext(base);

        assertEquals(0, app.getDir("libs", Context.MODE_PRIVATE).list().length);
        // With no asset to copy, the libs directory stays empty and the very same loader object
        // remains.
        assertSame(before, loadedApkClassLoader(base));
    }

    /**
     * The class loader the app's classes come from, where ClassLoaderManager swaps it.
     */
    private static Object loadedApkClassLoader(Context base) throws Exception {
        // ContextImpl.mPackageInfo holds the LoadedApk and LoadedApk.mClassLoader its loader; both
        // fields are private, hence setAccessible.
        Field packageInfo = Class.forName("android.app.ContextImpl").getDeclaredField("mPackageInfo");
        packageInfo.setAccessible(true);
        Field classLoader = Class.forName("android.app.LoadedApk").getDeclaredField("mClassLoader");
        classLoader.setAccessible(true);
        return classLoader.get(packageInfo.get(base));
    }
}
