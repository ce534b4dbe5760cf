/*
 * Draws a layered dynamic wallpaper on a GL canvas from objects that WallpaperConfigParser loads
 * into an ordered list and a string-keyed map. start parses on the calling thread and startPreview
 * parses on a background AsyncTask; render skips drawing while either parse is running. Each
 * frame, render sets up the camera and the depth flag, then drawObject calls transformObject and
 * records bounds for each visible object. calculateBgScale derives mTranslateBaseWidth, which
 * updateScreenProperties turns into mCameraOffset; sensor angles from updateAngle drive both the
 * mode 1 camera rotation and the per-object parallax. clear waits for any pending parse, then
 * releases objects, sensors, the EventBus registration and texture caches.
 */
package com.cs.dynamictheme;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cs.dynamictheme.event.ActivityStateEvent;
import com.cs.dynamictheme.event.ConfigParseEvent;
import com.cs.dynamictheme.ui.GLThemePreviewView;
import com.cs.dynamictheme.utils.DrawUtils;
import com.cs.dynamictheme.utils.WindowController;
import com.cs.gl.graphics.GLCanvas;
import com.cs.gl.graphics.GLDrawable;
import com.cs.gl.view.GLView;
import com.cs.launcher.common.wallpaper.IDynamicWallpaperDrawer;
import com.cs.launcher.plugin.theme.Result;
import com.cs.model.ModelItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseWallpaperDrawer implements IDynamicWallpaperDrawer {

    /**
     * Max offset in pixel
     */
    protected int mMaxOffset = DrawUtils.dip2px(80);

    /**
     * Offset ratio for drawing background
     */
    protected float mOffsetFactor = 3;

    /**
     * Scale ratio for background
     */
    protected float mBgZoomScale = 1.0f;

    /**
     * Scroll offset percentage
     */
    protected float mScrollOffsetPercent = 0.5f;

    /**
     * Rotation, {0, 1, 2, 3}
     */
    protected int mRotation;

    /**
     * Camera mode
     */
    protected int mCameraMode = 0;

    /**
     * Pivot point camera is rotating around
     */
    protected float mCameraPivotX, mCameraPivotY, mCameraPivotZ;

    /**
     * Camera rotating angle
     */
    protected float mCameraMaxAngle = 90f;

    /**
     * Additional offset for camera
     */
    protected float mCameraOffset;

    /**
     * Camera X offset
     */
    protected float mCameraOffsetX;

    /**
     * Camera Y offset
     */
    protected float mCameraOffsetY;

    /**
     * Camera Z Offset
     */
    protected float mCameraOffsetZ;

    /**
     * Angle offset
     */
    protected float mAngleOffset;

    /**
     * Angle
     */
    protected float mAngleAxisX, mAngleAxisY;

    /**
     * Current project scale
     */
    protected float mBgProjectScale = 1;

    /**
     * Background size after zoom, as reported by the public getBgWidth and getBgHeight.
     */
    private float mBgWidth;
    private float mBgHeight;

    /**
     * Indicate if depth need to be enabled for objects
     */
    protected boolean mIsDepthEnable;

    /**
     * Base view
     */
    protected GLView mBaseView;

    /**
     * Gesture detector and gesture listener
     */
    protected GestureDetector mGestureDetector;
    /**
     * Kept alongside the detector it was built into; see setGestureListener.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener;

    /**
     * Wallpaper information
     */
    protected ArrayList<Wallpaper3dObject> mWallpaper3dObjects;
    protected HashMap<String, Wallpaper3dObject> mObjectMap;

    /**
     * Indicate if screen is scrolling or not
     */
    protected boolean mIsScreenScrolling;

    /**
     * Indicate if screen is being dragged or not
     */
    protected boolean mIsDragging;

    /**
     * Bound to this drawer in the constructor and registered or unregistered by turnOnSensor and
     * turnOffSensor.
     */
    protected SensorController mSensorCtrl;

    /**
     * Indicate if wallpaper is loading or not
     */
    protected boolean mIsLoadingWallpaperConfig;

    /**
     * Convenient result object
     */
    protected Result mResult = new Result();

    /**
     * Half the horizontal room the background can slide, computed by calculateBgScale and never
     * below 0; when it is 0, scrolling gives no translation.
     */
    protected float mTranslateBaseWidth;

    protected Context mContext;

    /**
     * Registration with the default EventBus happens only here, so after clear unregisters, this
     * instance gets no more ActivityStateEvent calls, even if start is called again.
     */
    public BaseWallpaperDrawer(Context context) {
        mContext = context;

        // Register EventBus
        EventBus.getDefault().register(this);

        mSensorCtrl = new SensorController();
        mSensorCtrl.bindDynamicWallpaperDrawer(mContext, this);
    }

    /**
     * Passing null drops the detector, after which updateTouchEvent ignores all touches.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    protected void setGestureListener(GestureDetector.SimpleOnGestureListener gestureListener) {
        mGestureListener = gestureListener;
        if (mGestureListener != null) {
            mGestureDetector = new GestureDetector(mContext, mGestureListener);
        } else {
            mGestureDetector = null;
        }
    }

    /**
     * On a fresh drawer this parses synchronously, holding the loading flag around the parse so
     * render on another thread skips drawing. If objects already exist, only their model items are
     * re-pointed at the new view. An empty parse result leaves the list empty, so the next call
     * parses again.
     */
    public synchronized void start(GLView baseView) {
        mBaseView = baseView;
        if (mWallpaper3dObjects != null && !mWallpaper3dObjects.isEmpty()) {
            for (Wallpaper3dObject object : mWallpaper3dObjects) {
                ModelItem modelItem = object.getModelItem();
                if (modelItem != null) {
                    modelItem.setView(baseView);
                }
            }
        } else {
            mWallpaper3dObjects = new ArrayList<Wallpaper3dObject>();
            mObjectMap = new HashMap<String, Wallpaper3dObject>();
            mIsLoadingWallpaperConfig = true;
            WallpaperConfigParser.parseConfigs(this, mObjectMap,
                    mWallpaper3dObjects);
            mIsLoadingWallpaperConfig = false;
        }
    }

    /**
     * Requires baseView to be a GLThemePreviewView because of the cast. The first call parses on
     * an AsyncTask and returns at once. A later call with objects present waits for any running
     * parse and then rebinds the model items to the new view.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public synchronized void startPreview(GLView baseView) {
        mBaseView = baseView;
        ((GLThemePreviewView)mBaseView).setDynamicWallpaperDrawer(this);
        if (mWallpaper3dObjects != null && !mWallpaper3dObjects.isEmpty()) {
            while (mIsLoadingWallpaperConfig) {
                SystemClock.sleep(100);
            }
            for (Wallpaper3dObject object : mWallpaper3dObjects) {
                ModelItem modelItem = object.getModelItem();
                if (modelItem != null) {
                    modelItem.setView(baseView);
                }
            }
        } else {
            mWallpaper3dObjects = new ArrayList<Wallpaper3dObject>();
            mObjectMap = new HashMap<String, Wallpaper3dObject>();
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    WallpaperConfigParser.parsePreviewConfigs(BaseWallpaperDrawer.this, mObjectMap, mWallpaper3dObjects);
                    // Cleared here, as the lists are full, so a wait on the main thread in
                    // startPreview or clear does not block the main thread's onPostExecute.
                    mIsLoadingWallpaperConfig = false;
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // Runs on the main thread after the parse.
                    turnOnSensor();
                    EventBus.getDefault().post(new ConfigParseEvent(1));
                    invalidate();
                }
            };

            // Posted before the task starts, so subscribers see the 0 event before the 1 event
            // that onPostExecute posts.
            EventBus.getDefault().post(new ConfigParseEvent(0));

            // Set before execute, so the background thread's reset to false always comes after it;
            // set after execute, it could overwrite that reset and leave render skipping forever.
            mIsLoadingWallpaperConfig = true;
            task.execute();
        }
    }

    public synchronized void stop() {

    }

    /**
     * Moves the camera by half the view size plus the offsets from setCameraOffset. Only in mode 1
     * does it also rotate around the configured pivot. Example: anglex 75 clamps to 60 and angley
     * -80 clamps to -60, giving angleX -60 and angleY 60; with a scroll percent of 1, mAngleOffset
     * is 30, so rotation 0 gives rotateCamera(-60, 90, 0, pivot).
     */
    protected void controlCamera(GLCanvas canvas) {
        canvas.translateCamera(-mBaseView.getWidth() / 2 + mCameraOffsetX,
                mBaseView.getHeight()/ 2 + mCameraOffsetY, mCameraOffsetZ);
        float cameraPivotX = mCameraPivotX;
        float cameraPivotY = mCameraPivotY;
        float cameraPivotZ = mCameraPivotZ;
        if (mCameraMode == 1) {
            float anglex = mAngleAxisX;
            float angley = mAngleAxisY;

            /** Limit range of angle */
            if (anglex > 60) {
                anglex = 60;
            } else if (anglex < -10) {
                anglex = -10;
            }
            if (angley > 60) {
                angley = 60;
            } else if (angley < -60) {
                angley = -60;
            }
            float angleX = - anglex;
            float angleY = - angley;
            float angleZ = 0;

            mAngleOffset = computeAngleOffset();

            // The scroll angle offset always follows the Y angle, whichever camera axis that lands
            // on for the current rotation.
            switch (mRotation) {
                case 0:
                    canvas.rotateCamera(angleX, angleY + mAngleOffset, angleZ, cameraPivotX, cameraPivotY, cameraPivotZ);
                    break;
                case 1:
                    canvas.rotateCamera(angleY + mAngleOffset, - angleX, angleZ, cameraPivotX, cameraPivotY, cameraPivotZ);
                    break;
                case 2:
                    canvas.rotateCamera(angleX, - angleY - mAngleOffset, angleZ, cameraPivotX, cameraPivotY, cameraPivotZ);
                    break;
                case 3:
                    canvas.rotateCamera(- angleY - mAngleOffset, angleX, angleZ, cameraPivotX, cameraPivotY, cameraPivotZ);
                    break;
                default:
                    canvas.rotateCamera(angleX, angleY + mAngleOffset, angleZ, cameraPivotX, cameraPivotY, cameraPivotZ);
                    break;
            }
        }
    }

    @Override
    public void preRender(GLCanvas canvas, float baseViewScale) {

    }
    
    /**
     * Draws nothing before start or startPreview creates the list, or while a parse runs. The
     * camera change and the depth flag are wrapped in save/restore so drawing after this call is
     * unaffected.
     */
    @Override
    public void render(GLCanvas canvas) {
        if (mWallpaper3dObjects == null || mIsLoadingWallpaperConfig) {
            return;
        }
        canvas.save();
        controlCamera(canvas);
        boolean isDepthEnable = canvas.isDepthEnabled();
        canvas.setDepthEnable(mIsDepthEnable);
        // An index loop over the live list; each object is skipped when it is not visible.
        for (int i = 0; i < mWallpaper3dObjects.size(); i ++) {
            Wallpaper3dObject object = mWallpaper3dObjects.get(i);
            if (object.isVisible()) {
                drawObject(canvas, object);
            }
        }
        canvas.setDepthEnable(isDepthEnable);
        canvas.restore();
    }
    
    @Override
    public void postRender(GLCanvas canvas, float baseViewScale) {

    }
    
    /**
     * Blocks the caller until any pending parse ends, so cleanUp never runs on a half-filled list.
     * Afterwards the list and map are empty, so a later start or startPreview parses again.
     */
    @Override
    public synchronized void clear() {
        while (mIsLoadingWallpaperConfig) {
            SystemClock.sleep(100);
        }
        if (mWallpaper3dObjects != null) {
            for (Wallpaper3dObject object : mWallpaper3dObjects) {
                object.cleanUp();
            }
            mWallpaper3dObjects.clear();
        }
        if (mObjectMap != null) {
            mObjectMap.clear();
        }
        mSensorCtrl.unregisterSensorListener();
        EventBus.getDefault().unregister(this);

        DynamicThemeState.getImageManager().release();
        // Clear model texture cache
        ModelItem.clearTextureMap();
        SystemClock.sleep(2000);
    }
    
    /**
     * Touches reach the gesture detector only when the launcher proxy reports the screen stage, a
     * query made again on every event, and only when a listener has been set.
     */
    public void updateTouchEvent(MotionEvent event) {
        if (isInScreenStage()) {
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
        }
    }

    @Override
    public void updateAngle(float aX, float aY) {
        mAngleAxisX = aX;
        mAngleAxisY = aY;
    }

    public void updateRotation(int rotation) {
        mRotation = rotation;
    }

    /**
     * Returns the first object flagged as background in list order, or null when there is none or
     * the list is missing or empty.
     */
    private Wallpaper3dObject getWallpaper3dBgObject() {
        if (mWallpaper3dObjects == null || mWallpaper3dObjects.isEmpty()) {
            return null;
        }

        for (Wallpaper3dObject object : mWallpaper3dObjects) {
            if (object.isBackground()) {
                return object;
            }
        }
        return null;
    }

    @Override
    public boolean isLoadingWallpaperConfig() {
        return mIsLoadingWallpaperConfig;
    }

    /**
     * Has an effect only when the camera mode is not 1. mBaseView is dereferenced, so this must
     * follow start or startPreview, and screenCount and totalWidth must be positive.
     */
    public void updateScreenProperties(float totalWidth, int screenCount,
                                       float scrollOffsetPercent) {
        mScrollOffsetPercent = scrollOffsetPercent;
        if (mCameraMode != 1) {
            float scrollOffset =  mScrollOffsetPercent * totalWidth * screenCount;
            float screenWidth = totalWidth;

            // Each screen takes an equal share of twice the travel, for odd counts and a single
            // screen too. Example: mTranslateBaseWidth 200, totalWidth 1080, screenCount 4 gives
            // baseValue 100. A percent of 0.5 puts scrollOffset at 2160, which makes mCameraOffset
            // 200 - (100 * 2 + 0) = 0. A percent of 0 gives 200 and a percent of 1 gives -200.
            float baseValue = mTranslateBaseWidth / (screenCount / 2f);
            // The fraction of the current screen scrolled, scaled to baseValue. With the example
            // above and a percent of 0.6, scrollOffset is 2592; 2 whole screens have passed with
            // 432 left over, so wBg is 40 and mCameraOffset is 200 - (200 + 40) = -40.
            float wBg = baseValue * (scrollOffset % screenWidth)
                    / screenWidth;

            mCameraOffset = mTranslateBaseWidth - (baseValue
                    * (int) (scrollOffset / screenWidth) + wBg);

            mBaseView.invalidate();
        }
    }

    @Override
    public void setDepthEnable(boolean isEnable) {
        mIsDepthEnable = isEnable;
    }

    @Override
    public void setCameraConfig(int cameraMode, float x, float y, float z, float maxAngle) {
        mCameraMode = cameraMode;
        mCameraPivotX = x;
        mCameraPivotY = y;
        mCameraPivotZ = z;
        mCameraMaxAngle = maxAngle;
        if (mCameraMode == -1) {
            mMaxOffset = 0;
        }
    }

    @Override
    public int getCameraMode() {
        return mCameraMode;
    }

    @Override
    public float getMaxCameraAngle() {
        return mCameraMaxAngle;
    }

    @Override
    public void invalidate() {
        if (mBaseView != null) {
            mBaseView.invalidate();
        }
    }

    @Override
    public GLView getBaseView() {
        return mBaseView;
    }

    /**
     * Returns early and keeps the previous values when there is no background object or it has no
     * drawable. Example: intrinsic width 1440 gives bgWidth 2160; with mMaxOffset 240 and factor
     * 3, 720 is reserved, so wt is 1440. If the screen is 1080 wide and the height needs no zoom,
     * the scale stays 1, offsetOfBg is 360, and at zOffset 0 mTranslateBaseWidth is 180.
     */
    @Override
    public void calculateBgScale(GLCanvas canvas) {
        Wallpaper3dObject bgObject = getWallpaper3dBgObject();
        if (bgObject == null) {
            return;
        }

        Drawable bgDrawable = bgObject.getDrawable();
        if (bgDrawable == null) {
            return;
        }

        float zOffset = 0;

        Wallpaper3dObject.Translation bgObjectTranslation = bgObject
                .getTranslation();
        if (bgObjectTranslation != null) {
            zOffset = bgObjectTranslation.mZOffset;
        }

        mBgProjectScale = canvas.getProjectScale(zOffset);

        float bgWidth = getBgWidth(bgDrawable.getIntrinsicWidth());
        float bgHeight = getBgHeight(bgDrawable.getIntrinsicHeight());

        /**
         * mBgZoomScale is used to draw background largely, but we still need
         * draw it based on screen scale.
         */
        mBgZoomScale = getBgZoomScale(bgWidth, bgHeight);

        /**
         * Zooming with mBgZoomScale will result in the background width also be
         * enlarged based on this scale. Thus, the real width of background we
         * need to take care is: wb - mMaxOffset * mOffsetFactor. This is used
         * to calculate the range of translation when scrolling.
         */
        float offsetOfBg = (bgWidth - mOffsetFactor * mMaxOffset)
                * mBgZoomScale - WindowController.getScreenWidth();
        // Depth ratio (cameraZ - z) / cameraZ, which is 1 at zOffset 0; transformObject divides by
        // the same ratio for 2D objects.
        float scale = (canvas.getCameraZ() - zOffset) / canvas.getCameraZ();
        mTranslateBaseWidth = offsetOfBg / 2f * scale;
        // Without this clamp, a background too narrow for its margin would make scrolling move it
        // the opposite way.
        if (mTranslateBaseWidth < 0) {
            mTranslateBaseWidth = 0;
        }

        mBgWidth = mBgZoomScale * bgWidth;
        mBgHeight = mBgZoomScale * bgHeight;
    }

    /**
     * Background is drawn at 1.5 times its intrinsic size.
     */
    private float getBgWidth(int dw) {
        return dw * 1.5f;
    }

    /**
     * Must use the same factor as getBgWidth, because drawObject and calculateBgScale both size
     * the background through these helpers.
     */
    private float getBgHeight(int dh) {
        return dh * 1.5f;
    }

    @Override
    public void setMaxOffset(int maxOffset) {
        mMaxOffset = maxOffset;
    }

    @Override
    public float getMaxOffset() {
        return mMaxOffset;
    }
    
    /**
     * Called after a preview parse completes and on activity state event 1.
     */
    public void turnOnSensor() {
        mSensorCtrl.registerSensorListener();
    }
    
    public void turnOffSensor() {
        mSensorCtrl.unregisterSensorListener();
    }
    
    /**
     * Determine how drawer should response Launcher's
     * behaviors.
     * 
     * @param actionType launcher event id
     * @return True indicate event is consumed, False 
     * will not .
     */
    public boolean onLauncherEvent(int actionType) {
        // Always returns false. Cases 0 and 1 iterate the object list, so they must not come
        // before start or startPreview creates it. Unlike onActivityStateEvent, this neither
        // checks the loading flag nor toggles the sensors. Case 4 and unlisted ids do nothing.
        switch (actionType) {
            case 0:
                for (Wallpaper3dObject object : mWallpaper3dObjects) {
                    object.onPause();
                }
                break;
            case 1:
                for (Wallpaper3dObject object : mWallpaper3dObjects) {
                    object.onResume();
                }
                break;
            case 2:
                DynamicThemeState.getImageManager().loadTextureBackground();
                break;
            case 3:
                DynamicThemeState.getImageManager().cancelLoadTextureBackground();
                break;
            case 5:
                mIsScreenScrolling = true;
                break;
            case 6:
                mIsScreenScrolling = false;
                break;
            case 7:
                mIsDragging = true;
                break;
            case 8:
                mIsDragging = false;
                break;
            default:
                break;
        }
        return false;
    }

    public String getPackageName() {
        return mContext.getPackageName(); 
    }

    @Override
    public float getBgWidth() {
        return mBgWidth;
    }

    @Override
    public float getBgHeight() {
        return mBgHeight;
    }

    /**
     * Does nothing here, and isCanceled below always returns false.
     */
    public void cancelLoading() {}

    public boolean isCanceled() {
        return false;
    }

    /**
     * Draw wallpaper3d object
     * @param canvas Canvas
     * @param obj Object
     */
    protected void drawObject(GLCanvas canvas, Wallpaper3dObject obj) {
        // Saves the matrix and alpha so each object's transform and alpha stay local to it. Alpha
        // is multiplied only for values from 0 to 254; 255 or a negative value leaves the canvas
        // alpha as it is.
        int save = canvas.save();
        int oldAlpha = canvas.getAlpha();

        if (obj.getAlpha() >= 0 && obj.getAlpha() < 255) {
            canvas.multiplyAlpha(obj.getAlpha());
        }

        GLDrawable drawable = obj.getDrawable();
        if (drawable != null) {
            // Do transformation for object
            transformObject(canvas, obj);

            // The background gets centered bounds at 1.5 times its intrinsic size under the zoom
            // scale; intrinsic 1440x2560 gives bounds -1080, -1920, 1080, 1920.
            if(obj.isBackground()) {
                canvas.scale(mBgZoomScale, mBgZoomScale);
                // Set bounds of wallpaper object(drawable)
                drawable.setBounds(
                        (int) (-getBgWidth(drawable.getIntrinsicWidth()) / 2f),
                        (int) (-getBgHeight(drawable.getIntrinsicHeight()) / 2f),
                        (int) (getBgWidth(drawable.getIntrinsicWidth()) / 2f),
                        (int) (getBgHeight(drawable.getIntrinsicHeight()) / 2f));
                drawable.draw(canvas);
            } else {
                Wallpaper3dObject.DrawStyle drawStyle = obj.getDrawStyle();
                // Set bounds of wallpaper object(drawable)
                if (drawStyle != null) {
                    // Styles 3 and 4 draw the drawable twice, offset by half its size in opposite
                    // directions. For 200x100, style 3 zeroes dw and gives (-100,-100,100,0) and
                    // (-100,0,100,100), two copies stacked vertically; style 4 zeroes dh and gives
                    // (-200,-50,0,50) and (0,-50,200,50), two copies side by side.
                    switch (drawStyle.mStyle) {
                        case 3:
                        case 4:
                            int dw = drawable.getIntrinsicWidth();
                            int dh = drawable.getIntrinsicHeight();
                            if (drawStyle.mStyle == 3) {
                                dw = 0;
                            } else if (drawStyle.mStyle == 4) {
                                dh = 0;
                            }
                            setBounds(obj, drawable, -dw / 2, -dh / 2);
                            drawable.draw(canvas);

                            setBounds(obj, drawable, dw / 2, dh / 2);
                            drawable.draw(canvas);
                            break;
                        // Uses the size from the draw style instead of the drawable's intrinsic
                        // size, still centered on the origin.
                        case 5:
                            setBounds(obj, drawable,
                                    -drawStyle.mWidth / 2, -drawStyle.mHeight / 2,
                                    drawStyle.mWidth / 2, drawStyle.mHeight / 2);
                            drawable.draw(canvas);
                            break;
                        default:
                            setBounds(obj, drawable);
                            drawable.draw(canvas);
                            break;
                    }
                } else {
                    setBounds(obj, drawable);
                    drawable.draw(canvas);
                }
            }
        }

        // A model item is transformed, then given bounds from its own extents, so the object's
        // original rect describes the model rather than any drawable.
        ModelItem modelItem = obj.getModelItem();
        if (modelItem != null) {

            // Do transformation for object
            transformObject(canvas, obj);

            // Set bounds of object for calculating rotation pivot from relative
            // percentage
            setBounds(obj, modelItem);

            modelItem.render(canvas);
        }

        canvas.setAlpha(oldAlpha);
        canvas.restoreToCount(save);
    }

    /**
     * Centered on the origin at intrinsic size.
     */
    private void setBounds(Wallpaper3dObject obj, Drawable drawable) {
        setBounds(obj, drawable, 0, 0);
    }

    /**
     * Integer division makes odd sizes lose a pixel: intrinsic width 101 gives -50 to 50, which is
     * 100 wide.
     */
    private void setBounds(Wallpaper3dObject obj, Drawable drawable, int offsetX,
                           int offsetY) {
        setBounds(obj, drawable,
                -drawable.getIntrinsicWidth() / 2 + offsetX,
                -drawable.getIntrinsicHeight() / 2 + offsetY,
                drawable.getIntrinsicWidth() / 2 + offsetX,
                drawable.getIntrinsicHeight() / 2 + offsetY);
    }

    /**
     * Reads the bounds back from the drawable and copies them into the object's original rect,
     * reusing the existing rect or creating an ObjectRect inner instance when there is none.
     */
    private void setBounds(Wallpaper3dObject obj, Drawable drawable, int left, int top,
                           int right, int bottom) {
        drawable.setBounds(left, top, right, bottom);
        Rect bounds = drawable.getBounds();
        RectF rect = obj.getOriginalRect();
        if (rect == null) {
            rect = obj.new ObjectRect();
        }
        rect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        obj.setOriginalRect(rect);
    }

    /**
     * Model extents are multiplied by the density and centered: an XLen of 100 at density 2 gives
     * -100 to 100.
     */
    private void setBounds(Wallpaper3dObject obj, ModelItem modelItem) {
        float width = modelItem.getXLen() * DrawUtils.sDensity;
        float height = modelItem.getYLen() * DrawUtils.sDensity;

        float left = -width / 2;
        float top = -height / 2;
        float right = left + width;
        float bottom = top + height;

        RectF rect = obj.getOriginalRect();
        if (rect == null) {
            rect = obj.new ObjectRect();
        }
        rect.set(left, top, right, bottom);
        obj.setOriginalRect(rect);
    }

    /**
     * Transform object
     * @param canvas GLCanvas
     * @param obj Wallpaper3dObject
     */
    protected void transformObject(GLCanvas canvas, Wallpaper3dObject obj) {
        Wallpaper3dObject.Translation translation = obj.getTranslation();

        /** Initial translation offset */
        float xOffset = 0f;
        float yOffset = 0f;
        float zOffset = 0f;

        /** Do offset translation */
        if (translation != null) {
            xOffset = translation.mXOffset;
            yOffset = translation.mYOffset;
            zOffset = translation.mZOffset;
        }

        float scale = obj.getScale();
        // Model scale includes the density, matching the density-scaled bounds set in drawObject.
        if (obj.getModelItem() != null) {
            scale *= DrawUtils.sDensity;
        }

        if (obj.getModelItem() != null) {
            float ax = 0;
            // In mode 1 the camera rotation provides the motion, so model items get no scroll
            // translation.
            if (mCameraMode != 1) {
                ax = mCameraOffset;
            }
            canvas.translate(xOffset + ax , yOffset, zOffset);
            Wallpaper3dObject.Rotation rotation = obj.getRotation();
            if (rotation != null) {
                canvas.rotateEuler(rotation.mTiltX, rotation.mTiltY, rotation.mTiltZ);
                // A pivot of (-1, -1, -1) rotates about the current origin; any other pivot is
                // handled by translating there, rotating and translating back.
                if (rotation.mPx == -1 && rotation.mPy == -1 && rotation.mPz == -1) {
                    canvas.rotateEuler(rotation.mXRotate, rotation.mYRotate, rotation.mZRotate);
                } else {
                    canvas.translate(rotation.mPx, rotation.mPy, rotation.mPz);
                    canvas.rotateEuler(rotation.mXRotate, rotation.mYRotate, rotation.mZRotate);
                    canvas.translate(-rotation.mPx, -rotation.mPy, -rotation.mPz);
                }
            }
            Wallpaper3dObject.SelfRotation selfRotation = obj.getSelfRotation();
            if (selfRotation != null) {
                // Tilt is applied before the spin, so the spin turns about the tilted axes.
                canvas.rotateEuler(selfRotation.mTiltX, selfRotation.mTiltY, selfRotation.mTiltZ);
                canvas.rotateEuler(selfRotation.mXRotate, selfRotation.mYRotate, selfRotation.mZRotate);
            }
            canvas.scale(scale, scale, scale);
        } else {
            /**
             * Translation is done in the 2D plane, so the project scale is
             * counted here, letting the canvas translate with the right ratio
             * and move like a 3D object.
             */
            float depthScale = (canvas.getCameraZ() - zOffset) / canvas.getCameraZ();
            // Dividing by the depth ratio keeps the on-screen motion proportional: mCameraOffset
            // 60 with a ratio of 1.5 translates by 40, and zOffset 0 gives the full 60.
            float ax = mCameraOffset / depthScale;
            canvas.translate(xOffset + ax, yOffset, 0);

            float anglex = mAngleAxisX;
            float angley = mAngleAxisY;

            /**
             * Offset the object according to the sensor angle: the background
             * moves by the full ratio, other objects by a ratio depending on
             * their depth.
             */
            float dx = 0f;
            float dy = 0f;

            if(obj.isBackground()) {
                /**
                 * Translation direction is inverted relative to the angle.
                 */
                if (zOffset < 0){
                    // The background shifts only when its zOffset is negative, reaching mMaxOffset
                    // at mCameraMaxAngle: angley 45, mMaxOffset 240 and max angle 90 give dx -120.
                    // The angles are unclamped here, so tilts past the maximum shift further.
                    dx = - angley * mMaxOffset / mCameraMaxAngle;
                    dy = - anglex * mMaxOffset / mCameraMaxAngle;
                }
            } else {
                float depth = 0f;
                float bgDepth = canvas.getDepthForProjectScale(mBgProjectScale);
                /**
                 * If no depth could be derived from the background project
                 * scale, use the depth of the last theme object.
                 */
                if (bgDepth == 0) {
                    // getTranslation gives a zero translation to an object that has none.
                    depth = mWallpaper3dObjects.get(mWallpaper3dObjects.size() - 1)
                            .getTranslation().mZOffset;
                }else {
                    depth = bgDepth;
                }
                /**
                 * The ratio between the object's depth and the pivot depth
                 * determines the translation ratio, so objects with greater
                 * depth move faster than objects with smaller depth.
                 */
                float ratio = 0f;
                if (depth > 0){
                    // Depth 0 leaves the ratio at 0, so the object does not move with the sensor.
                    // With depth -1000 and zOffset -500, the ratio is 0.5 and the object shifts
                    // half as far as the background.
                    ratio = - zOffset / depth;
                } else if (depth < 0){
                    ratio = zOffset / depth;
                }
                dx = - angley * mMaxOffset / mCameraMaxAngle * ratio;
                dy = - anglex * mMaxOffset / mCameraMaxAngle * ratio;
            }

            // The same axis mapping as controlCamera: rotation 1, for example, translates by (-dy,
            // dx).
            switch (mRotation) {
                case 0:
                    canvas.translate(dx, dy, 0);
                    break;
                case 1:
                    canvas.translate(- dy, dx, 0);
                    break;
                case 2:
                    canvas.translate(dx, - dy, 0);
                    break;
                case 3:
                    canvas.translate(dy, - dx, 0);
                    break;
                default:
                    canvas.translate(dx, dy, 0);
                    break;
            }

            Wallpaper3dObject.SelfRotation selfRotation = obj.getSelfRotation();
            // Unlike the model path, 2D objects ignore the tilt fields of their self rotation.
            if (selfRotation != null) {
                canvas.rotateEuler(selfRotation.mXRotate,
                        selfRotation.mYRotate, selfRotation.mZRotate);
            }
            canvas.scale(scale, scale, scale);
        }
    }
    
    /**
     * Compute scrolling offset angle.
     */
    protected float computeAngleOffset() {
        // Maps the scroll percent linearly: 0 gives -30, 0.5 gives 0 and 1 gives 30.
        return 60 * (mScrollOffsetPercent - 0.5f);
    }

    /**
     * Compute the zoom scale so that the background, minus the space reserved
     * for translation, still covers the screen.
     * 
     * @param wb Width of background drawable.
     * @param hb Height of background drawable.
     * @return the larger of the width and height scale
     */
    private float getBgZoomScale(float wb, float hb) {
        float wf = 1f;
        float hf = 1f;

        // Example with the reserved width at 720 and a 1080 screen: wb 900 leaves wt 180, so wf is
        // 6; wb 600 makes wt negative, so wf is (1080 + 720) / 600 = 3.
        float wt = wb - mOffsetFactor * mMaxOffset;
        if(wt < 0) {
            wf = (WindowController.getScreenWidth() + mOffsetFactor * mMaxOffset) / wb;
        } else if (wt < WindowController.getScreenWidth()) {
            wf = WindowController.getScreenWidth() / wt;
        }

        float ht = hb - mMaxOffset * 2;
        if (ht < 0) {
            hf = (WindowController.getScreenHeight() + 2 * mMaxOffset) / hb;
        } else if (ht < WindowController.getScreenHeight()) {
            hf = WindowController.getScreenHeight() / ht;
        }

        return Math.max(wf, hf);
    }

    @Subscribe
    public void onActivityStateEvent(ActivityStateEvent event) {
        // Events that arrive during a parse are dropped, not queued. Cases 0 and 1 also switch the
        // sensors off and on, which onLauncherEvent does not do.
        if (!isLoadingWallpaperConfig()) {
            switch (event.mEventId) {
                case 0:
                    turnOffSensor();
                    for (Wallpaper3dObject object : mWallpaper3dObjects) {
                        object.onPause();
                    }
                    break;
                case 1:
                    turnOnSensor();
                    for (Wallpaper3dObject object : mWallpaper3dObjects) {
                        object.onResume();
                    }
                    break;
                case 2:
                    DynamicThemeState.getImageManager().loadTextureBackground();
                    break;
                case 3:
                    DynamicThemeState.getImageManager().cancelLoadTextureBackground();
                    break;
                default:
                    break;
            }
        }
    }

    protected boolean isInScreenStage() {
        // Asks the launcher proxy with action 5 on every call and reuses mResult; the answer
        // counts only when mNumResult1 is exactly 1.
        mResult = DynamicThemeState.getLauncherProxy().action2(5,0,mResult);
        return mResult.mNumResult1 == 1.0;
    }

    public void setCameraOffset(float x, float y, float z) {
        // controlCamera adds these offsets to its camera translation on every frame.
        mCameraOffsetX = x;
        mCameraOffsetY = y;
        mCameraOffsetZ = z;
    }

}
