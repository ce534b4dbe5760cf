package com.cs.dynamictheme.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cs.dynamictheme.common.R;
import com.cs.dynamictheme.event.PreviewScrollEvent;
import com.cs.dynamictheme.utils.DrawUtils;
import com.cs.dynamictheme.utils.WindowController;
import com.cs.gl.graphics.GLCanvas;
import com.cs.gl.view.GLView;
import com.cs.launcher.common.wallpaper.IDynamicWallpaperDrawer;

import org.greenrobot.eventbus.EventBus;

/**
 * A phone showing the launcher's home screens over the theme's wallpaper. Swiping moves through
 * the screens and the wallpaper follows, as on the launcher; the last screen stands for the ad.
 */
public class GLThemePreviewView extends GLView {
    /**
     * Three home screens and the ad's.
     */
    private static final int SCREEN_COUNT = 4;
    private static final int AD_SCREEN = SCREEN_COUNT - 1;
    private static final int START_SCREEN = 1;

    private IDynamicWallpaperDrawer mDrawer;
    private View mWorkspace;
    private View mIndicator;
    private final Drawable mPhoneBg;
    private final Drawable mIndicatorSelected;
    private final Drawable mIndicatorUnselected;
    private final Drawable mLoadingAd;
    private final Drawable mLoadingAdMask;
    private final int mIndicatorSize;

    /**
     * The phone frame's bezel around the workspace, at the sides and at the top and bottom.
     */
    private final int mFrameSide = DrawUtils.dip2px(10);
    private final int mFrameTopBottom = DrawUtils.dip2px(30);

    /**
     * Scroll position in screens, from 0 to SCREEN_COUNT - 1; it starts on the middle home screen.
     */
    private float mScroll = START_SCREEN;
    private int mCurrentScreen = START_SCREEN;
    private float mDownX;
    private float mDownScroll;

    public GLThemePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        mPhoneBg = res.getDrawable(R.drawable.phone_bg);
        mIndicatorSelected = res.getDrawable(R.drawable.indicator_selected);
        mIndicatorUnselected = res.getDrawable(R.drawable.indicator_unselected);
        mLoadingAd = res.getDrawable(R.drawable.loading_ad);
        mLoadingAdMask = res.getDrawable(R.drawable.loading_ad_mask);
        mIndicatorSize = res.getDimensionPixelSize(R.dimen.indicator_size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWorkspace = findViewById(R.id.launcher_workspace);
        mIndicator = findViewById(R.id.indicator);
    }

    public void setDynamicWallpaperDrawer(IDynamicWallpaperDrawer drawer) {
        mDrawer = drawer;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = mWorkspace.getLeft();
        int top = mWorkspace.getTop();
        int width = mWorkspace.getWidth();
        int height = mWorkspace.getHeight();
        mPhoneBg.setBounds(left - mFrameSide, top - mFrameTopBottom, left + width + mFrameSide,
                top + height + mFrameTopBottom);
        mPhoneBg.draw(canvas);

        canvas.save();
        canvas.clipRect(left, top, left + width, top + height);
        if (mDrawer != null) {
            // The drawer draws at screen size around this view's centre, so the centre is moved
            // to the workspace's and the screen scaled down to the workspace. GL's Y axis is up.
            int screenWidth = WindowController.getScreenWidth();
            float scale = (float) width / screenWidth;
            GLCanvas glCanvas = new GLCanvas(canvas, screenWidth, WindowController.getScreenHeight());
            glCanvas.save();
            glCanvas.translate(left + width / 2f, -(top + height / 2f), 0);
            glCanvas.scale(scale, scale);
            glCanvas.translate(-getWidth() / 2f, getHeight() / 2f, 0);
            mDrawer.calculateBgScale(glCanvas);
            mDrawer.preRender(glCanvas, scale);
            mDrawer.render(glCanvas);
            mDrawer.postRender(glCanvas, scale);
            glCanvas.restore();
        }
        // The ad screen slides in from the right as it is scrolled to.
        int adLeft = left + Math.round((AD_SCREEN - mScroll) * width);
        mLoadingAd.setBounds(adLeft, top, adLeft + width, top + height);
        mLoadingAd.draw(canvas);
        mLoadingAdMask.setBounds(mLoadingAd.getBounds());
        mLoadingAdMask.draw(canvas);
        canvas.restore();

        // One dot per screen with a dot's gap between, centred in the indicator strip.
        int x = mIndicator.getLeft() + (mIndicator.getWidth() - (2 * SCREEN_COUNT - 1) * mIndicatorSize) / 2;
        int y = mIndicator.getTop();
        for (int i = 0; i < SCREEN_COUNT; i++) {
            Drawable dot = i == mCurrentScreen ? mIndicatorSelected : mIndicatorUnselected;
            dot.setBounds(x, y, x + mIndicatorSize, y + mIndicatorSize);
            dot.draw(canvas);
            x += 2 * mIndicatorSize;
        }
    }

    /**
     * Dragging scrolls by the workspace's width per screen; lifting snaps to the nearest screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownScroll = mScroll;
                break;
            case MotionEvent.ACTION_MOVE:
                setScroll(mDownScroll + (mDownX - event.getX()) / mWorkspace.getWidth());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setScroll(Math.round(mScroll));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The nearest screen is the current one. Reaching the ad screen posts PreviewScrollEvent 0,
     * leaving it posts 1.
     */
    private void setScroll(float scroll) {
        mScroll = Math.max(0, Math.min(AD_SCREEN, scroll));
        int screen = Math.round(mScroll);
        if (screen != mCurrentScreen) {
            if (screen == AD_SCREEN) {
                EventBus.getDefault().post(new PreviewScrollEvent(0));
            } else if (mCurrentScreen == AD_SCREEN) {
                EventBus.getDefault().post(new PreviewScrollEvent(1));
            }
            mCurrentScreen = screen;
        }
        if (mDrawer != null) {
            mDrawer.updateScreenProperties(WindowController.getScreenWidth(), SCREEN_COUNT,
                    mScroll / (SCREEN_COUNT - 1));
        }
        invalidate();
    }
}
