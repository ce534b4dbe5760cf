package com.cs.gl;

import android.app.Activity;
import android.view.ViewGroup;

import com.cs.gl.view.GLContentView;
import com.cs.gl.view.GLView;

/**
 * Stand-in for the launcher GL framework's activity: the "surface" is a plain Android view
 * (GLContentView) set as the activity's content, so no GL surface or renderer is involved.
 */
public class GLActivity extends Activity {
    private GLContentView mSurfaceView;

    /**
     * Makes the given content view the activity's surface.
     *
     * @param translucent kept for the framework's signature; the stand-in's surface is always an
     *                    ordinary view
     */
    public void setSurfaceView(GLContentView surfaceView, boolean translucent) {
        mSurfaceView = surfaceView;
        setContentView(surfaceView);
    }

    public GLContentView getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * Builds a new surface that carries the old surface's GL content and overlay. The new surface
     * is not attached anywhere: the caller puts it in the view tree.
     */
    public void reCreateSurfaceView(boolean translucent) {
        GLContentView old = mSurfaceView;
        GLView content = old.getContentView();
        ViewGroup overlay = old.getOverlayedViewGroup();
        old.setContentView(null);
        old.removeAllViews();
        mSurfaceView = new GLContentView(getApplicationContext(), translucent);
        mSurfaceView.setLayoutParams(old.getLayoutParams());
        mSurfaceView.setContentView(content);
        if (overlay != null) {
            mSurfaceView.setOverlayedViewGroup(overlay);
        }
    }
}
