package com.cs.dynamictheme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cs.dynamictheme.common.R;
import com.cs.dynamictheme.event.ConfigParseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The overlay shown while the wallpaper config loads: the logo fills with colour from the bottom,
 * over and over, until loading is over.
 */
public class LoadingContainer extends FrameLayout {
    private final Drawable mLogoBg;
    private final Drawable mLogoMask;
    private ValueAnimator mAnimator;
    private float mProgress;
    private boolean mIsLoaded;

    public LoadingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLogoBg = getResources().getDrawable(R.drawable.logo_loading_bg);
        mLogoMask = getResources().getDrawable(R.drawable.logo_loading_mask);
    }

    /**
     * Plays rounds of the animation until, at the end of a round, the drawer is no longer loading,
     * or until ConfigParseEvent 1 ends the round at once; only then the listener hears the end.
     */
    public void startAnim(final Animator.AnimatorListener listener) {
        EventBus.getDefault().register(this);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(1000);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mIsLoaded || !DynamicThemeState.getWallpaperDrawer().isLoadingWallpaperConfig()) {
                    EventBus.getDefault().unregister(LoadingContainer.this);
                    listener.onAnimationEnd(animation);
                } else {
                    animation.start();
                }
            }
        });
        mAnimator.start();
    }

    /**
     * BaseWallpaperDrawer posts event 1 on the main thread once its parse is over.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigParseEvent(ConfigParseEvent event) {
        if (event.mEventId == 1) {
            mIsLoaded = true;
            mAnimator.end();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int w = mLogoBg.getIntrinsicWidth();
        int h = mLogoBg.getIntrinsicHeight();
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        mLogoBg.setBounds(left, top, left + w, top + h);
        mLogoBg.draw(canvas);
        // The mask is revealed from the bottom up as the round goes on.
        canvas.save();
        canvas.clipRect(left, top + h * (1 - mProgress), left + w, top + h);
        mLogoMask.setBounds(mLogoBg.getBounds());
        mLogoMask.draw(canvas);
        canvas.restore();
    }
}
