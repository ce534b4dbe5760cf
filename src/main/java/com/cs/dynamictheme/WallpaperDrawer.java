package com.cs.dynamictheme;

import android.content.Context;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cs.gl.graphics.GLCanvas;
import com.cs.gl.view.GLView;

import java.util.List;

/**
 * The theme's drawer: taps start or stop objects' click actions and double taps their
 * double-click actions, and child objects are drawn.
 */
public class WallpaperDrawer extends BaseWallpaperDrawer {
    public WallpaperDrawer(Context context) {
        super(context);
        setGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return playOrStop(e, Wallpaper3dObject.Event.EVENT_ONCLICK);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return playOrStop(e, Wallpaper3dObject.Event.EVENT_DOUBLE_CLICK);
            }
        });
    }

    /**
     * As startPreview does once its parse is over, the sensor is turned on: in the launcher
     * nothing else would.
     */
    @Override
    public synchronized void start(GLView baseView) {
        super.start(baseView);
        turnOnSensor();
    }

    /**
     * Children are drawn after their parent, moved by the parent's translation.
     */
    @Override
    protected void drawObject(GLCanvas canvas, Wallpaper3dObject obj) {
        super.drawObject(canvas, obj);
        if (obj.getChildCount() > 0) {
            int save = canvas.save();
            Wallpaper3dObject.Translation translation = obj.getTranslation();
            canvas.translate(translation.mXOffset, translation.mYOffset, translation.mZOffset);
            for (Wallpaper3dObject child : obj.getCloneChildren()) {
                if (child.isVisible()) {
                    drawObject(canvas, child);
                }
            }
            canvas.restoreToCount(save);
        }
    }

    /**
     * Toggles the action of the topmost object under the touch that has this event. The point is
     * taken where the scene's origin is drawn, less the scroll shift, so it is exact for objects
     * at depth 0.
     */
    private boolean playOrStop(MotionEvent e, int eventType) {
        if (mWallpaper3dObjects == null || mIsLoadingWallpaperConfig) {
            return false;
        }
        Wallpaper3dObject object = find(mWallpaper3dObjects,
                e.getX() - mBaseView.getWidth() / 2f + mCameraOffsetX - mCameraOffset,
                e.getY() - mBaseView.getHeight() / 2f - mCameraOffsetY, eventType);
        return object != null && object.playOrStopEventAction(eventType, true) != null;
    }

    /**
     * Searches the last drawn first, children before their parent, with the point moved into the
     * parent's frame.
     */
    private static Wallpaper3dObject find(List<Wallpaper3dObject> objects, float x, float y, int eventType) {
        for (int i = objects.size() - 1; i >= 0; i--) {
            Wallpaper3dObject object = objects.get(i);
            if (!object.isVisible()) {
                continue;
            }
            if (object.getChildCount() > 0) {
                Wallpaper3dObject.Translation translation = object.getTranslation();
                Wallpaper3dObject child = find(object.getCloneChildren(), x - translation.mXOffset,
                        y + translation.mYOffset, eventType);
                if (child != null) {
                    return child;
                }
            }
            RectF rect = object.getCurrentRect();
            if (rect != null && object.getEvent(eventType) != null && rect.contains(x, y)) {
                return object;
            }
        }
        return null;
    }
}
