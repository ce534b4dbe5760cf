package com.cs.dynamictheme;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LoadingContainer extends FrameLayout {
    public LoadingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnim(Animator.AnimatorListener listener) {
        listener.onAnimationEnd(null);
    }
}
