package com.cs.gl.graphics;

import android.graphics.Canvas;
import android.opengl.Matrix;

import java.util.ArrayList;

/**
 * Stand-in for the GL framework's canvas. It renders nothing of its own: it keeps the 3D
 * transform (GL axes, Y up), the alpha, the depth switch and the camera the callers read, and
 * passes the 2D part of each transform on to the Android canvas it wraps, when there is one.
 */
public class GLCanvas {
    private static float sDefaultFov = 45f;

    private final Canvas mCanvas;
    private final float mCameraZ;
    private float[] mMatrix = new float[16];
    private final ArrayList<float[]> mSavedMatrices = new ArrayList<>();
    private int mAlpha = 255;
    private boolean mIsDepthEnabled;

    /**
     * @param canvas the Android canvas to pass 2D drawing to, or null to keep state only
     * @param height the viewport height, which with the field of view places the camera
     */
    public GLCanvas(Canvas canvas, int width, int height) {
        mCanvas = canvas;
        mCameraZ = (float) (height / 2f / Math.tan(Math.toRadians(sDefaultFov / 2f)));
        Matrix.setIdentityM(mMatrix, 0);
    }

    public static void setDefaultFov(float fov) {
        sDefaultFov = fov;
    }

    public Canvas getAndroidCanvas() {
        return mCanvas;
    }

    /**
     * The current model-view matrix (column-major, as android.opengl.Matrix uses).
     */
    public float[] getMatrix() {
        return mMatrix.clone();
    }

    /**
     * @return the count to pass to restoreToCount to undo this save
     */
    public int save() {
        mSavedMatrices.add(mMatrix.clone());
        if (mCanvas != null) {
            mCanvas.save();
        }
        return mSavedMatrices.size() - 1;
    }

    public void restore() {
        if (!mSavedMatrices.isEmpty()) {
            mMatrix = mSavedMatrices.remove(mSavedMatrices.size() - 1);
            if (mCanvas != null) {
                mCanvas.restore();
            }
        }
    }

    public void restoreToCount(int count) {
        while (mSavedMatrices.size() > count) {
            restore();
        }
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    /**
     * Scales the current alpha by alpha / 255.
     */
    public void multiplyAlpha(int alpha) {
        mAlpha = mAlpha * alpha / 255;
    }

    public boolean isDepthEnabled() {
        return mIsDepthEnabled;
    }

    public void setDepthEnable(boolean enable) {
        mIsDepthEnabled = enable;
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(mMatrix, 0, x, y, z);
        if (mCanvas != null) {
            mCanvas.translate(x, -y);
        }
    }

    /**
     * Rotates about X, then Y, then Z, in degrees.
     */
    public void rotateEuler(float x, float y, float z) {
        Matrix.rotateM(mMatrix, 0, x, 1, 0, 0);
        Matrix.rotateM(mMatrix, 0, y, 0, 1, 0);
        Matrix.rotateM(mMatrix, 0, z, 0, 0, 1);
        if (mCanvas != null) {
            mCanvas.rotate(-z);
        }
    }

    public void scale(float x, float y) {
        scale(x, y, 1);
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(mMatrix, 0, x, y, z);
        if (mCanvas != null) {
            mCanvas.scale(x, y);
        }
    }

    /**
     * Moves the camera, which moves the scene the opposite way.
     */
    public void translateCamera(float x, float y, float z) {
        Matrix.translateM(mMatrix, 0, -x, -y, -z);
        if (mCanvas != null) {
            mCanvas.translate(-x, y);
        }
    }

    /**
     * Turns the camera about the pivot (px, py, pz), which turns the scene the opposite way. Only
     * the 3D state follows it.
     */
    public void rotateCamera(float ax, float ay, float az, float px, float py, float pz) {
        Matrix.translateM(mMatrix, 0, px, py, pz);
        Matrix.rotateM(mMatrix, 0, -ax, 1, 0, 0);
        Matrix.rotateM(mMatrix, 0, -ay, 0, 1, 0);
        Matrix.rotateM(mMatrix, 0, -az, 0, 0, 1);
        Matrix.translateM(mMatrix, 0, -px, -py, -pz);
    }

    /**
     * Distance of the camera from the plane z = 0.
     */
    public float getCameraZ() {
        return mCameraZ;
    }

    /**
     * How much a thing at depth z appears scaled: 1 at z = 0, smaller farther away (z < 0).
     */
    public float getProjectScale(float z) {
        return mCameraZ / (mCameraZ - z);
    }

    /**
     * The depth at which things appear scaled by scale; the inverse of getProjectScale.
     */
    public float getDepthForProjectScale(float scale) {
        return mCameraZ - mCameraZ / scale;
    }
}
