/*
 * Runs the theme preview screen. On create it sets up shared theme state and statistics, and
 * starts the wallpaper drawer on the GL preview view. It then stacks a loading overlay and a
 * hidden full-screen ad layer over the GL surface. Broadcasts ask for a floating ad right away and
 * for an enter-fullscreen ad once loading ends. FullScreenAdLayerEvent ids 1 and 2 show and hide
 * the ad layer. Back presses toggle a dialog that points the user to the launcher's theme store,
 * and either dialog button leaves the screen.
 */
package com.cs.dynamictheme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.dynamictheme.constants.ICustomAction;
import com.cs.dynamictheme.constants.MarketConstant;
import com.cs.dynamictheme.constants.ThemeEnv;
import com.cs.dynamictheme.dialog.DialogStyle3;
import com.cs.dynamictheme.event.FullScreenAdLayerEvent;
import com.cs.dynamictheme.ui.GLThemePreviewView;
import com.cs.dynamictheme.utils.AppUtils;
import com.cs.dynamictheme.utils.Machine;
import com.cs.dynamictheme_commerce_free.R;
import com.cs.gl.view.GLLayoutInflater;
import com.cs.gl.view.GLView;
import com.cs.statistic.StatisticsManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicThemeActivity extends GLBaseActivity {
    private DialogStyle3 mGoDialogStyle3;
    private GLThemePreviewView mPreviewView;
    private FullAdContainer mFullAdContainer;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        // Must run before initStatisticsManager, because Constants.PROCESS_NAME reads
        // DynamicThemeState.sContext. It must also run before the drawer lookup below. No launcher
        // proxy is passed here, so getLauncherProxy returns null.
        DynamicThemeAdmin.init(getApplicationContext(), getApplicationContext(), null);
        initStatisticsManager();
        // super.onCreate builds mContentView through initContentView, so the findViewById on the
        // next line depends on it running first.
        super.onCreate(savedInstanceState);

        mPreviewView = (GLThemePreviewView) mContentView.getContentView().findViewById(R.id.preview);
        DynamicThemeState.getWallpaperDrawer().startPreview(mPreviewView);

        // The overlay is added after the GL surface and the 2D layer, so it draws above both until
        // its animation hides it.
        final LoadingContainer loadingContainer = (LoadingContainer) LayoutInflater.from(this).inflate(R.layout.loading_view_layout, null);
        addContentView(loadingContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingContainer.startAnim(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loadingContainer.setVisibility(View.GONE);

                // The enter-fullscreen ad is requested only after the loading animation has
                // finished.
                sendBroadcast(new Intent(Constants.ACTION_SHOW_THEME_APK_ENTER_FULLSCREEN_AD));
            }
        });

        // Added last, so when made visible it covers the preview and the loading overlay. It
        // starts hidden until event 1 arrives.
        mFullAdContainer = (FullAdContainer) LayoutInflater.from(getApplicationContext()).inflate(R.layout.full_ad_layer_layout, null);
        addContentView(mFullAdContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullAdContainer.setVisibility(View.GONE);

        // Needed for onFullScreenAdLayerEvent and paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initDialog();

        sendBroadcast(new Intent(Constants.ACTION_SHOW_THEME_APK_FLOATING_AD));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes view visibility. GLMainLayout.applyTheme posts id
     * 1 when applying and id 2 after its 3-second delay; any other id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFullScreenAdLayerEvent(FullScreenAdLayerEvent event) {
        if (event.mEventId == 1) {
            mFullAdContainer.setVisibility(View.VISIBLE);

            sendBroadcast(new Intent(Constants.ACTION_SHOW_THEME_APK_EXIT_FULLSCREEN_AD));
        } else if (event.mEventId == 2) {
            mFullAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the dialog once; onBackPressed only shows or dismisses it. Both buttons dismiss it
     * and then leave through onExit.
     */
    private void initDialog() {
        mGoDialogStyle3 = new DialogStyle3(this);
        mGoDialogStyle3.setTopImageVisible(true);
        mGoDialogStyle3.setCancelButtonVisible(true);
        mGoDialogStyle3.setCancelButtonText(R.string.cancel);
        mGoDialogStyle3.setCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoDialogStyle3.dismiss();
                onExit();
            }
        });
        mGoDialogStyle3.setTopImage(R.drawable.guide_enter_theme_store_banner);
        mGoDialogStyle3.setOkButtonText(R.string.ok);
        mGoDialogStyle3.setContentDescription(R.string.guide_enter_theme_dialog_desc);
        mGoDialogStyle3.setOkButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the launcher is installed, its my-themes screen opens. Otherwise the market
                // detail page is tried, falling back to the browser URL.
                if (AppUtils.isAppExist(DynamicThemeActivity.this, ThemeEnv.sLauncherPackage)) {
                    startActivity(new Intent(ICustomAction.ACTION_MYTHEMES));
                } else {
                    AppUtils.gotoBrowserIfFailtoMarket(getApplicationContext(), MarketConstant.APP_DETAIL + ThemeEnv.sLauncherPackage,
                            MarketConstant.BROWSER_APP_DETAIL + ThemeEnv.sLauncherPackage);
                }
                mGoDialogStyle3.dismiss();
                onExit();
            }
        });
    }

    /**
     * Calls the inherited back handling directly, skipping this class's override, which would only
     * toggle the dialog again.
     */
    @SuppressLint("NewApi")
    private void onExit() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back never exits directly. The first press shows the dialog and the next press dismisses
        // it.
        if (mGoDialogStyle3.isShowing()) {
            mGoDialogStyle3.dismiss();
        } else {
            mGoDialogStyle3.show();
        }
    }

    @Override
    protected GLView initContentView() {
        return GLLayoutInflater.from(getApplicationContext()).inflate(R.layout.main_layout, null);
    }

    protected void initStatisticsManager() {
        // The IMEI is passed as the device identifier, and the content provider authority comes
        // from the package name.
        StatisticsManager.initBasicInfo(Constants.PROCESS_NAME, Constants.CHANNEL_ID, Machine.getIMEI(this), Constants.STATISTIC_CONTENT_PROVIDER);
        StatisticsManager.getInstance(this).enableLog(Constants.STATISTIC_SDK_ENABLE_DEBUG);
    }
}
