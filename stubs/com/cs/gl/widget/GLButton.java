package com.cs.gl.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the GL framework's button: a clickable GL text view.
 */
public class GLButton extends GLTextView {
    public GLButton(Context context) {
        this(context, null);
    }

    public GLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
