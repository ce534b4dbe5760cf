package com.cs.model;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cs.gl.graphics.GLCanvas;
import com.cs.gl.view.GLView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Stand-in for the launcher's 3D model library. A model file here is a properties file in the
 * theme's assets: x_len and y_len (its size in dp), frames (its frame count) and color (the
 * colour of the box that stands for it). The stand-in draws that box and really plays frame
 * animations over time.
 */
public class ModelItem {
    /**
     * Loaded model files by asset name, shared by all models until clearTextureMap.
     */
    private static final HashMap<String, Properties> sTextureMap = new HashMap<>();

    private final float mXLen;
    private final float mYLen;
    private final int mFrameCount;
    private final Paint mPaint = new Paint();
    private GLView mView;
    private FrameAnimation mFrameAnimation;
    private int mCurrentFrame;

    public ModelItem(Context context, String assetName) throws IOException {
        Properties model;
        synchronized (sTextureMap) {
            model = sTextureMap.get(assetName);
            if (model == null) {
                model = new Properties();
                try (InputStream in = context.getAssets().open(assetName)) {
                    model.load(in);
                }
                sTextureMap.put(assetName, model);
            }
        }
        mXLen = Float.parseFloat(model.getProperty("x_len"));
        mYLen = Float.parseFloat(model.getProperty("y_len"));
        mFrameCount = Integer.parseInt(model.getProperty("frames", "1"));
        mPaint.setColor(Color.parseColor(model.getProperty("color", "#FFFFFF")));
    }

    public static void clearTextureMap() {
        synchronized (sTextureMap) {
            sTextureMap.clear();
        }
    }

    public void setView(GLView view) {
        mView = view;
    }

    public float getXLen() {
        return mXLen;
    }

    public float getYLen() {
        return mYLen;
    }

    public int getFrameCount() {
        return mFrameCount;
    }

    public int getCurrentFrame() {
        return mCurrentFrame;
    }

    /**
     * Draws the model's box, centred on the current origin, with the canvas alpha.
     */
    public void render(GLCanvas canvas) {
        Canvas androidCanvas = canvas.getAndroidCanvas();
        if (androidCanvas != null) {
            mPaint.setAlpha(canvas.getAlpha());
            androidCanvas.drawRect(-mXLen / 2, -mYLen / 2, mXLen / 2, mYLen / 2, mPaint);
        }
    }

    public void startFrameAnimation(FrameAnimation animation) {
        stopFrameAnimation();
        mFrameAnimation = animation;
        animation.start();
    }

    public void stopFrameAnimation() {
        if (mFrameAnimation != null) {
            mFrameAnimation.cancel();
            mFrameAnimation = null;
        }
    }

    public void cleanup() {
        stopFrameAnimation();
        mView = null;
    }

    private void showFrame(int frame) {
        mCurrentFrame = frame;
        if (mView != null) {
            mView.invalidate();
        }
    }

    public interface AnimationListener {
        void onAnimationFinish();
    }

    /**
     * Plays the model's frames from startFrame to stopFrame over the duration, after the start
     * offset, repeated as set (repeat mode and count as ValueAnimator takes them). The listener
     * hears when it ends or is stopped.
     */
    public static class FrameAnimation {
        private final ModelItem mModelItem;
        private AnimationListener mListener;
        private long mStartOffset;
        private long mDuration;
        private int mRepeatMode = ValueAnimator.RESTART;
        private int mRepeatCount;
        private int mStartFrame;
        private int mStopFrame;
        private ValueAnimator mAnimator;

        public FrameAnimation(ModelItem modelItem) {
            mModelItem = modelItem;
            mStopFrame = modelItem.mFrameCount - 1;
        }

        public void setAnimationListener(AnimationListener listener) {
            mListener = listener;
        }

        public FrameAnimation startOffset(long startOffset) {
            mStartOffset = startOffset;
            return this;
        }

        public FrameAnimation duration(long duration) {
            mDuration = duration;
            return this;
        }

        public FrameAnimation repeatMode(int repeatMode) {
            mRepeatMode = repeatMode;
            return this;
        }

        public FrameAnimation repeatCount(int repeatCount) {
            mRepeatCount = repeatCount;
            return this;
        }

        public FrameAnimation startFrame(int startFrame) {
            mStartFrame = startFrame;
            return this;
        }

        public FrameAnimation stopFrame(int stopFrame) {
            mStopFrame = stopFrame;
            return this;
        }

        /**
         * True from start, offset included, until the end.
         */
        public boolean isRunning() {
            return mAnimator != null && mAnimator.isStarted();
        }

        void start() {
            mAnimator = ValueAnimator.ofInt(mStartFrame, mStopFrame);
            mAnimator.setDuration(mDuration);
            mAnimator.setStartDelay(mStartOffset);
            mAnimator.setRepeatMode(mRepeatMode);
            mAnimator.setRepeatCount(mRepeatCount);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mModelItem.showFrame((Integer) animation.getAnimatedValue());
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mListener != null) {
                        mListener.onAnimationFinish();
                    }
                }
            });
            mAnimator.start();
        }

        void cancel() {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
        }
    }
}
