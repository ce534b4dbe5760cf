package com.cs.gl.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the GL framework's texture-backed drawable: it wraps an Android drawable and
 * draws it on the Android canvas under a GLCanvas, with the GLCanvas's alpha.
 */
public class GLDrawable extends Drawable {
    private Drawable mDrawable;

    private GLDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public static GLDrawable getDrawable(Drawable drawable) {
        return drawable instanceof GLDrawable ? (GLDrawable) drawable : new GLDrawable(drawable);
    }

    /**
     * Releases the wrapped drawable; a cleared drawable draws nothing.
     */
    public void clear() {
        mDrawable = null;
    }

    public void draw(GLCanvas canvas) {
        if (mDrawable != null && canvas.getAndroidCanvas() != null) {
            mDrawable.setAlpha(canvas.getAlpha());
            draw(canvas.getAndroidCanvas());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.setBounds(getBounds());
            mDrawable.draw(canvas);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable != null ? mDrawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable != null ? mDrawable.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (mDrawable != null) {
            mDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mDrawable != null) {
            mDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
