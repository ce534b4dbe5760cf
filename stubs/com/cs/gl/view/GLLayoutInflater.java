package com.cs.gl.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Stand-in for the GL framework's inflater: Android's LayoutInflater builds the GL views, which
 * are Android views here.
 */
public class GLLayoutInflater {
    private final LayoutInflater mInflater;

    private GLLayoutInflater(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public static GLLayoutInflater from(Context context) {
        return new GLLayoutInflater(context);
    }

    /**
     * Inflates the layout, attached to parent when one is given, and returns its root.
     */
    public GLView inflate(int resource, ViewGroup parent) {
        return (GLView) mInflater.inflate(resource, parent);
    }
}
