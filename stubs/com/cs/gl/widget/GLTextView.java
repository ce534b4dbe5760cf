package com.cs.gl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cs.gl.view.GLView;

/**
 * Stand-in for the GL framework's text view: a GL view showing one Android TextView.
 */
public class GLTextView extends GLView {
    private final TextView mTextView;

    public GLTextView(Context context) {
        this(context, null);
    }

    public GLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextView = new TextView(context);
        mTextView.setTextColor(0xFFFFFFFF);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(-1, -1));
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    public CharSequence getText() {
        return mTextView.getText();
    }
}
