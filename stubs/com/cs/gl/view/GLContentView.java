package com.cs.gl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the GL framework's surface: an Android FrameLayout holding one GL content view
 * and, above it, the overlaid 2D view group.
 */
public class GLContentView extends FrameLayout {
    /**
     * When set, the content tree is cleaned up (GLView.doCleanup) as the surface leaves the
     * window.
     */
    public static boolean sEnableAutoCleanUp;

    private static long sFrameTimeStamp;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private GLView mContentView;
    private ViewGroup mOverlayedViewGroup;

    /**
     * @param translucent kept for the framework's signature; the stand-in draws as a plain view
     */
    public GLContentView(Context context, boolean translucent) {
        super(context);
    }

    public void setContentView(GLView contentView) {
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;
        if (contentView != null) {
            addView(contentView, 0, new LayoutParams(-1, -1));
        }
    }

    public GLView getContentView() {
        return mContentView;
    }

    public void setOverlayedViewGroup(ViewGroup viewGroup) {
        if (mOverlayedViewGroup != null) {
            removeView(mOverlayedViewGroup);
        }
        mOverlayedViewGroup = viewGroup;
        addView(viewGroup, new LayoutParams(-1, -1));
    }

    public ViewGroup getOverlayedViewGroup() {
        return mOverlayedViewGroup;
    }

    /**
     * Restarts the frame clock from now.
     */
    public static void resetFrameTimeStamp() {
        sFrameTimeStamp = SystemClock.uptimeMillis();
    }

    /**
     * Runs the runnable on the main thread.
     */
    public static void postStatic(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sEnableAutoCleanUp && mContentView != null) {
            mContentView.cleanup();
        }
    }
}
