package com.cs.gl.view;

import android.content.Context;

/**
 * Stand-in for the GL framework's wrapper that hosts 2D Android views in a GL tree; here every GL
 * view already is an Android view group.
 */
public class GLViewWrapper extends GLView {
    public GLViewWrapper(Context context) {
        super(context);
    }
}
