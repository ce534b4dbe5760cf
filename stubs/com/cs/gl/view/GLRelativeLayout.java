package com.cs.gl.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the GL framework's relative layout: a GL view group (a FrameLayout here), so its
 * children are placed with layout_gravity and margins.
 */
public class GLRelativeLayout extends GLView {
    public GLRelativeLayout(Context context) {
        super(context);
    }

    public GLRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
