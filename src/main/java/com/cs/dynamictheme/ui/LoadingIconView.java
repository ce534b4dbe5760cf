package com.cs.dynamictheme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The icon the full-screen ad layer shows while its ad loads.
 */
public class LoadingIconView extends ImageView {
    public LoadingIconView(Context context) {
        super(context);
    }

    public LoadingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
