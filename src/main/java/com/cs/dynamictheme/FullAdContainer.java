/*
 * Full-screen ad overlay that DynamicThemeActivity inflates and shows or hides. Once inflated, it
 * finds its ad frame and loading icon, gives the icon the app icon and sets the background color.
 */
package com.cs.dynamictheme;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cs.dynamictheme.ui.LoadingIconView;
import com.cs.dynamictheme_commerce_free.R;

public class FullAdContainer extends ConstraintLayout {
    private boolean mPendingShow = false;
    private LoadingIconView mLoadingIconView;

    private FrameLayout mAdContainer;

    public FullAdContainer(Context context) {
        super(context);
    }

    public FullAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAdContainer = findViewById(R.id.ad_container);
        mLoadingIconView = findViewById(R.id.loading);
        // The layout must contain the loading and ad_container ids, or this call fails on a null
        // view.
        mLoadingIconView.setImageResource(R.drawable.icon);
        setBackgroundResource(R.color.background);
    }
}
