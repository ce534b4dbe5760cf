package com.cs.launcher.common.wallpaper;

import android.view.MotionEvent;

import com.cs.gl.graphics.GLCanvas;
import com.cs.gl.view.GLView;

/**
 * Stand-in for the launcher's plug-in API: the wallpaper drawer a dynamic theme hands to the
 * launcher (the host), which drives it from its home screen.
 */
public interface IDynamicWallpaperDrawer {
    /**
     * Starts drawing on the launcher's base view, loading the wallpaper at once.
     */
    void start(GLView baseView);

    /**
     * Starts drawing on the theme's own preview view, loading the wallpaper in the background.
     */
    void startPreview(GLView baseView);

    void stop();

    /**
     * Fits the background to the screen; called each frame before render.
     */
    void calculateBgScale(GLCanvas canvas);

    void preRender(GLCanvas canvas, float baseViewScale);

    void render(GLCanvas canvas);

    void postRender(GLCanvas canvas, float baseViewScale);

    void clear();

    /**
     * The home screen scrolled: its width, its screen count and how far it is scrolled (0 to 1).
     */
    void updateScreenProperties(float totalWidth, int screenCount, float scrollOffsetPercent);

    void updateTouchEvent(MotionEvent event);

    /**
     * The display rotation, 0 to 3.
     */
    void updateRotation(int rotation);

    /**
     * Device tilt in degrees about the X and Y axes.
     */
    void updateAngle(float angleX, float angleY);

    /**
     * A launcher event: 0 pause, 1 resume, 2 and 3 start and stop loading textures in the
     * background, 5 and 6 scrolling starts and ends, 7 and 8 dragging starts and ends.
     *
     * @return whether the drawer consumed the event
     */
    boolean onLauncherEvent(int actionType);

    boolean isLoadingWallpaperConfig();

    void setDepthEnable(boolean isEnable);

    void setCameraConfig(int cameraMode, float x, float y, float z, float maxAngle);

    int getCameraMode();

    float getMaxCameraAngle();

    void setMaxOffset(int maxOffset);

    float getMaxOffset();

    void invalidate();

    GLView getBaseView();

    float getBgWidth();

    float getBgHeight();
}
