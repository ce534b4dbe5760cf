package com.cs.gl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the GL framework's base view. A GL view is an Android FrameLayout here, so
 * inflation, layout, touch, clicks and post() are Android's own.
 */
public class GLView extends FrameLayout {
    private static Context sApplicationContext;

    protected Context mContext;

    public GLView(Context context) {
        this(context, null);
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        sApplicationContext = context.getApplicationContext();
    }

    /**
     * The application context of the last GL view built.
     */
    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public void setOnClickListener(final OnClickListener listener) {
        super.setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(GLView.this);
            }
        });
    }

    /**
     * Runs doCleanup on every GL view of this tree, children first.
     */
    public void cleanup() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GLView) {
                ((GLView) child).cleanup();
            }
        }
        doCleanup();
    }

    /**
     * Releases what this view holds; called once when its surface goes away.
     */
    protected void doCleanup() {
    }

    public interface OnClickListener {
        void onClick(GLView v);
    }
}
