/*
 * Holds one element of an animated 3D wallpaper: an optional drawable or model item, its transform
 * state (translation, rotation about itself or an anchor, scale, alpha, visibility, mirroring),
 * and child elements. Renderers read these fields when drawing. The inner Action classes wrap
 * Android animators and write interpolated values straight into the owning object's fields, then
 * invalidate the base view. Events map a trigger kind (auto, click, double click) to an action id
 * in the action map, and the recursive start, stop, toggle and query methods walk those events and
 * then every child. Start and stop run on the main looper, and onPause/onResume pause or resume
 * every stored action.
 */
package com.cs.dynamictheme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.cs.dynamictheme.utils.Machine;
import com.cs.dynamictheme.utils.WindowController;
import com.cs.gl.graphics.GLDrawable;
import com.cs.gl.math3d.Point;
import com.cs.gl.view.GLContentView;
import com.cs.gl.view.GLView;
import com.cs.launcher.common.wallpaper.IDynamicWallpaperDrawer;
import com.cs.model.ModelItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class Wallpaper3dObject {
    /**
     * View that is invalidated after each animation frame and that start/stop post to when called
     * off the main thread; cleanUp sets it to null.
     */
    protected GLView mBaseView;
    /**
     * Gives the background width and height used by screen-relative moves; when it is null,
     * MoveAction falls back to WindowController's screen size.
     */
    protected IDynamicWallpaperDrawer mDrawer;

    protected String mId;
    /**
     * Written by addChild and by the parent's setId, so a child's value follows its parent's
     * current id.
     */
    protected String mParentId;
    protected GLDrawable mDrawable;
    protected ModelItem mModelItem;
    protected Object mDrawableTag;
    /**
     * Created on the first addChild; every recursive start, stop, toggle and cleanup method treats
     * null as having no children.
     */
    protected ArrayList<Wallpaper3dObject> mChildren;
    /**
     * Multiplies each edge of mOriginalRect to give mCurrentRect; ScaleAction writes it directly
     * every frame.
     */
    protected float mScale = 1.0f;
    /**
     * Kept on a 0 to 255 scale; AlphaAction converts its 0 to 1 fractions into this range.
     */
    protected int mAlpha = 255;
    /**
     * When set, MoveAction mirrors the x movement around its start x instead of moving toward the
     * target x.
     */
    protected boolean mIsOverTurn;
    protected boolean mIsBackground;
    protected boolean mIsVisible = true;
    /**
     * mCurrentRect is mOriginalRect scaled about the origin and is built as an ObjectRect, so hit
     * tests on it account for translation and z rotation.
     */
    protected RectF mOriginalRect, mCurrentRect;
    /**
     * Null is read as a zero offset by every move; MoveAction and BezierMoveAction create it on
     * their first frame.
     */
    protected Translation mTranslation;
    /**
     * Keyed by event id, so an object holds at most one event per trigger kind.
     */
    protected HashMap<Integer, Event> mEventMap;
    /**
     * Rotation about an anchor point, written by RotateAction when it has an anchor; mSelfRotation
     * is used when it has none.
     */
    protected Rotation mRotation;
    protected SelfRotation mSelfRotation;
    /**
     * Keyed by action id string, which is the id that Event.mActionId refers to.
     */
    protected HashMap<String, Action> mActionMap;
    protected DrawStyle mDrawStyle;
    /**
     * Read by Action.doStart so an action started while the object is paused is paused right after
     * it starts.
     */
    protected boolean mIsPaused;
    protected int mMapId;

    @Deprecated
    public Wallpaper3dObject(String id, GLView baseView) {
        mId = id;
        mBaseView = baseView;
    }

    /**
     * The drawer must be non-null, since the base view is read from it here.
     */
    public Wallpaper3dObject(String id, IDynamicWallpaperDrawer drawer) {
        mId = id;
        mDrawer = drawer;
        mBaseView = drawer.getBaseView();
    }

    /**
     * Rewrites each child's parent id so children keep pointing at this object under its new id.
     */
    public void setId(String id) {
        mId = id;
        if (mChildren != null) {
            for (Wallpaper3dObject ob : mChildren) {
                ob.setParentId(id);
            }
        }
    }

    public String getId() {
        return mId;
    }

    public void setParentId(String id) {
        mParentId = id;
    }

    public String getParentId() {
        return mParentId;
    }

    public void setMapId(int mapId) {
        mMapId = mapId;
    }

    public int getMapId() {
        return mMapId;
    }

    public void setTranslation(Translation translate) {
        mTranslation = translate;
    }

    public Translation getTranslation() {
        // Created on first read so callers can write offsets into it directly; a fresh Translation
        // is all zeros, the same origin a null translation gives in MoveAction.
        if (mTranslation == null) {
            mTranslation = new Translation();
        }

        return mTranslation;
    }

    public Object getDrawableTag() {
        return mDrawableTag;
    }

    public GLDrawable getDrawable() {
        return mDrawable;
    }

    /**
     * Recomputes the current rect at once; for example scale 2 turns an original rect from
     * (-10,-5) to (10,5) into (-20,-10) to (20,10).
     */
    public void setScale(float scale) {
        mScale = scale;
        updateCurrentRect();
    }

    public float getScale() {
        return mScale;
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setSelfRotate(SelfRotation rotate) {
        mSelfRotation = rotate;
    }

    public SelfRotation getSelfRotation() {
        // Created on first read, like getTranslation, so the caller always gets an object it can
        // write into.
        if (mSelfRotation == null) {
            mSelfRotation = new SelfRotation();
        }

        return mSelfRotation;
    }

    public void setRotate(Rotation rotate) {
        mRotation = rotate;
    }

    public Rotation getRotation() {
        if (mRotation == null) {
            mRotation = new Rotation();
        }

        return mRotation;
    }

    /**
     * The tag is replaced on every call, but a null drawable keeps whatever GLDrawable was set
     * before.
     */
    public void setDrawable(Object tag, Drawable drawable) {
        mDrawableTag = tag;
        if (drawable != null) {
            mDrawable = GLDrawable.getDrawable(drawable);
        }
    }

    public boolean isBackground() {
        return mIsBackground;
    }

    public void setBackground(boolean isOnBack) {
        mIsBackground = isOnBack;
    }

    public void setModelItem(ModelItem item) {
        mModelItem = item;
    }

    public ModelItem getModelItem() {
        return mModelItem;
    }

    public RectF getOriginalRect() {
        return mOriginalRect;
    }

    public void setOriginalRect(RectF rect) {
        mOriginalRect = rect;
        updateCurrentRect();
    }

    /**
     * Does nothing until an original rect exists, and reuses one ObjectRect after the first call.
     * Scaling is about the origin, not the rect's center: left 10 and right 30 at scale 2 become
     * 20 and 60.
     */
    protected void updateCurrentRect() {
        if (mOriginalRect != null) {
            if (mCurrentRect == null) {
                mCurrentRect = new ObjectRect();
            }

            mCurrentRect.set(mOriginalRect.left * mScale, mOriginalRect.top * mScale,
                    mOriginalRect.right * mScale, mOriginalRect.bottom * mScale);
        }
    }

    public RectF getCurrentRect() {
        return mCurrentRect;
    }

    public void addEvent(Event event) {
        if (mEventMap == null) {
            mEventMap = new HashMap<>();
        }

        // A second event with the same id replaces the first.
        mEventMap.put(event.mEventId, event);
    }

    public Event getEvent(int eventId) {
        return mEventMap == null ? null : mEventMap.get(eventId);
    }

    public Collection<Action> getAllActions() {
        // Returns the map's live values view, or null before any action was added.
        return mActionMap != null ? mActionMap.values() : null;
    }

    public Action getAction(String actionId) {
        return mActionMap != null ? mActionMap.get(actionId) : null;
    }

    public Collection<Event> getAllEvents() {
        return mEventMap != null ? mEventMap.values() : null;
    }

    public void addChild(Wallpaper3dObject child) {
        if (mChildren == null) {
            mChildren = new ArrayList<>();
        }

        // The child's parent id is written directly, without going through setParentId.
        child.mParentId = mId;
        mChildren.add(child);
    }

    public Wallpaper3dObject getChild(int index) {
        return mChildren != null ? mChildren.get(index) : null;
    }

    public int getChildCount() {
        return mChildren != null ? mChildren.size() : 0;
    }

    public ArrayList<Wallpaper3dObject> getCloneChildren() {
        // Copies only the list; the child objects themselves are shared with this object.
        return mChildren != null ? new ArrayList<>(mChildren) : null;
    }

    private void clearChildren() {
        if (mChildren != null) {
            // Each child is cleaned up, releasing its drawable, model and actions, before the list
            // is emptied.
            for (Wallpaper3dObject ob : mChildren) {
                ob.cleanUp();
            }
            mChildren.clear();
        }
    }

    /**
     * Releases the drawable and model, queues the stop of every action, then cleans up children
     * recursively. The action stop runs later through GLContentView.postStatic, after this method
     * has returned and after the drawer and view references below are cleared.
     */
    public void cleanUp() {
        if (mDrawable != null) {
            mDrawable.clear();
        }

        if (mModelItem != null) {
            mModelItem.cleanup();
        }

        clearAllActions();
        clearChildren();
        mDrawer = null;
        mBaseView = null;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean visible) {
        this.mIsVisible = visible;
    }

    public boolean isOverTurn() {
        return mIsOverTurn;
    }

    public void setOverTurn(boolean isOverTurn) {
        mIsOverTurn = isOverTurn;
    }

    public void move(Point offset) {
        // Runs at once with zero duration and is not stored in the action map. With mOffset set,
        // doStart recomputes from and to from the current translation and applies the final value:
        // translation x 5 plus offset x 3 gives 8.
        MoveAction action = new MoveAction(offset, 0, null);
        action.mOffset = offset;
        action.start();
    }

    public void moveTo(Point toPoint) {
        Point fromPoint;
        // A missing translation means the move starts at the origin.
        if (mTranslation == null) {
            fromPoint = new Point();
        } else {
            fromPoint = new Point(mTranslation.mXOffset, mTranslation.mYOffset, mTranslation.mZOffset);
        }

        moveTo(fromPoint, toPoint);
    }

    public void moveTo(Point fromPoint, Point toPoint) {
        // Zero duration makes doStart apply the final value at once, placing the translation at
        // toPoint, or at the x mirrored around fromPoint when mIsOverTurn is set.
        MoveAction action = new MoveAction(fromPoint, toPoint, 0, null);
        action.mFrom = fromPoint;
        action.mTo = toPoint;
        action.start();
    }

    public void rotate(Degree offset) {
        // Without an anchor, the offset is added at once to the current self rotation; the action
        // is not kept in the action map.
        RotateAction action = new RotateAction(offset, null, 0, null);
        action.mOffset = offset;
        action.start();
    }

    public void rotate(Degree offset, Point anchor) {
        // With an anchor, mRotation is changed instead and its pivot is set to the anchor relative
        // to the current translation.
        RotateAction action = new RotateAction(offset, anchor, 0, null);
        action.mOffset = offset;
        action.mAnchor = anchor;
        action.start();
    }

    /**
     * A running action under the same tag, or one waiting out its start delay, is stopped before
     * it is replaced, so two animators do not drive the same fields. An idle one is simply dropped.
     */
    public void addAction(String actionId, Action action) {
        if (mActionMap == null) {
            mActionMap = new HashMap<>();
        }

        Action existing = mActionMap.get(actionId);
        // isRunning alone misses an animator still in its start delay, so isStarted is also
        // checked.
        if (existing != null && (existing.isRunning() || existing.mAnimator != null && existing.mAnimator.isStarted()
                || existing.mAnimatorSet != null && existing.mAnimatorSet.isStarted())) {
            existing.stop();
        }

        mActionMap.put(actionId, action);
    }

    public void startAction(String actionId, Action action) {
        // Stored first, so addAction can stop an older action under the same id before this one
        // starts.
        addAction(actionId, action);
        action.start();
    }

    /**
     * Only restarts an action already stored under this id and only when it is not running. The
     * reset flag is set before start because doStart reads it to decide whether to save the
     * current state.
     */
    public void startAction(String actionId, boolean needResetStatusAfterEnd) {
        Action existing = mActionMap.get(actionId);
        if (existing != null && !existing.isRunning()) {
            existing.setNeedResetStatusAfterEnd(needResetStatusAfterEnd);
            existing.start();
        }
    }

    /**
     * Wraps the actions in one ActionSet stored under actionId, so stopAction(actionId) stops
     * them all.
     */
    public void startActionsSequentially(String actionId, Action... actions) {
        ActionSet actionSet = new ActionSet(ActionSet.MODE_SEQUENTIALLY, actions);
        actionSet.setTag(actionId);
        addAction(actionId, actionSet);
        actionSet.start();
    }

    /**
     * Same as the sequential form, but every member animator plays at once.
     */
    public void startActionsTogether(String actionId, Action... actions) {
        ActionSet actionSet = new ActionSet(ActionSet.MODE_TOGETHER, actions);
        actionSet.setTag(actionId);
        addAction(actionId, actionSet);
        actionSet.start();
    }

    public void pauseAction(String actionId) {
        // Pausing is done only when Machine.IS_SDK_ABOVE_KITKAT is true; otherwise this does
        // nothing.
        if (Machine.IS_SDK_ABOVE_KITKAT && mActionMap != null) {
            Action a = mActionMap.get(actionId);
            if (a != null) {
                a.pause();
            }
        }
    }

    public void onPause() {
        // The flag is set even when the SDK check below fails, so actions started later still go
        // through Action.pause, which repeats the check.
        mIsPaused = true;
        if (Machine.IS_SDK_ABOVE_KITKAT && mActionMap != null) {
            // Every stored action gets pause, whether or not it is running.
            Set<String> keys = mActionMap.keySet();
            for (String key : keys) {
                Action a = mActionMap.get(key);
                a.pause();
            }
        }
    }

    public void onResume() {
        // Clearing the flag first means actions started after this call are no longer paused in
        // doStart.
        mIsPaused = false;
        if (Machine.IS_SDK_ABOVE_KITKAT && mActionMap != null) {
            Set<String> keys = mActionMap.keySet();
            for (String key : keys) {
                Action a = mActionMap.get(key);
                a.resume();
            }
        }
    }

    public void stopAction(String actionId) {
        if (mActionMap != null) {
            Action a = mActionMap.get(actionId);
            if (a != null) {
                // The stop may be posted to the base view when called off the main thread, so the
                // action can still be running when this returns.
                a.stop();
            }
        }
    }

    /**
     * Returns true when an event of this kind exists, even if its action id has no stored action
     * or the action is already running; startAllAnimations relies on that to pick one kind.
     */
    private boolean startAction(int event, boolean needResetStatusAfterEnd) {
        Event autoEvent = getEvent(event);
        boolean isStart = false;
        if (autoEvent != null) {
            isStart = true;
            Action a = getAction(autoEvent.mActionId);
            if (a != null) {
                startAction(autoEvent.mActionId, needResetStatusAfterEnd);
            }
        }

        return isStart;
    }

    /**
     * Starts at most one event kind per object: the first present among auto, click and double
     * click. An object with click and double-click events but no auto event starts only its click
     * action. Children are then handled the same way, whatever this object started.
     */
    public void startAllAnimations(boolean needResetAnimationAfterEnd) {
        boolean isStart = startAction(Event.EVENT_AUTO, needResetAnimationAfterEnd);

        if (!isStart) {
            isStart = startAction(Event.EVENT_ONCLICK, needResetAnimationAfterEnd);
        }

        if (!isStart) {
            startAction(Event.EVENT_DOUBLE_CLICK, needResetAnimationAfterEnd);
        }

        if (mChildren != null) {
            for (Wallpaper3dObject child : mChildren) {
                child.startAllAnimations(needResetAnimationAfterEnd);
            }
        }
    }

    /**
     * Unlike startAllAnimations, click and double-click actions are never started here.
     */
    public void startAllAutoAnimations(boolean needResetAnimationAfterEnd) {
        startAction(Event.EVENT_AUTO, needResetAnimationAfterEnd);

        if (mChildren != null) {
            for (Wallpaper3dObject child : mChildren) {
                child.startAllAutoAnimations(needResetAnimationAfterEnd);
            }
        }
    }

    /**
     * Stops the action only when it is running; the returned flag says whether an event of this
     * kind exists.
     */
    private boolean stopAction(int event) {
        boolean isStop = false;
        Event clickEvent = getEvent(event);
        if (clickEvent != null) {
            isStop = true;
            Action a = getAction(clickEvent.mActionId);
            if (a != null && a.isRunning()) {
                a.stop();
            }
        }

        return isStop;
    }

    /**
     * Stops the actions of all three event kinds, unlike the start methods that pick one.
     */
    public void stopAllAnimations() {
        stopAction(Event.EVENT_AUTO);
        stopAction(Event.EVENT_ONCLICK);
        stopAction(Event.EVENT_DOUBLE_CLICK);

        if (mChildren != null) {
            for (Wallpaper3dObject child : mChildren) {
                child.stopAllAnimations();
            }
        }
    }

    /**
     * Three outcomes: false when a running action was stopped, true when an idle one was started,
     * and null when there is no event of this kind or no stored action for it.
     */
    Boolean playOrStopEventAction(int event, boolean needResetStatusAfterEnd) {
        Event clickEvent = getEvent(event);
        if (clickEvent != null) {
            Action a = getAction(clickEvent.mActionId);
            if (a != null) {
                if (a.isRunning()) {
                    a.stop();
                    return false;
                } else {
                    startAction(clickEvent.mActionId, needResetStatusAfterEnd);
                    return true;
                }
            }
        }

        return null;
    }

    /**
     * Toggles the first event kind that has a stored action; null sends the search to the next
     * kind, while false or true ends it. If the auto action was running it is stopped and the
     * click action is not touched. Child results are OR-ed in, so true means this object or some
     * child started an action.
     */
    public boolean playOrStopAutoAnimations(boolean needResetAnimationAfterEnd) {
        Boolean status = playOrStopEventAction(Event.EVENT_AUTO, needResetAnimationAfterEnd);

        if (status == null) {
            status = playOrStopEventAction(Event.EVENT_ONCLICK, needResetAnimationAfterEnd);
        }

        if (status == null) {
            status = playOrStopEventAction(Event.EVENT_DOUBLE_CLICK, needResetAnimationAfterEnd);
        }

        status = status == null ? false : status;

        if (mChildren != null) {
            for (Wallpaper3dObject child : mChildren) {
                status |= child.playOrStopAutoAnimations(needResetAnimationAfterEnd);
            }
        }

        return status;
    }

    /**
     * True only when the event exists and its action id resolves to a stored action.
     */
    private Boolean hasAction(int event) {
        Event clickEvent = getEvent(event);
        if (clickEvent != null) {
            Action a = getAction(clickEvent.mActionId);
            if (a != null) {
                return true;
            }
        }

        return false;
    }

    public boolean hasAnimation() {
        boolean status = hasAction(Event.EVENT_AUTO);

        if (!status) {
            status = hasAction(Event.EVENT_ONCLICK);
        }

        if (!status) {
            status = hasAction(Event.EVENT_DOUBLE_CLICK);
        }

        // Children are asked only when this object has none of the three event actions itself.
        if (!status && mChildren != null) {
            for (Wallpaper3dObject child : mChildren) {
                status |= child.hasAnimation();
            }
        }

        return status;
    }

    public void clearAllActions() {
        if (mActionMap != null) {
            // The map is read inside the posted runnable, so actions added between this call and
            // its run are stopped and removed too.
            GLContentView.postStatic(new Runnable() {
                @Override
                public void run() {
                    Set<String> keys = mActionMap.keySet();
                    for (String key : keys) {
                        Action a = mActionMap.get(key);
                        a.stop();
                    }
                    mActionMap.clear();
                }
            });
        }
    }

    public DrawStyle getDrawStyle() {
        return mDrawStyle;
    }

    public void setDrawStyle(DrawStyle drawStyle) {
        this.mDrawStyle = drawStyle;
    }

    /**
     * Offsets of the object in its scene; copy gives actions an independent snapshot to restore
     * later.
     */
    public static class Translation {
        public float mXOffset;
        public float mYOffset;
        public float mZOffset;

        public Translation copy() {
            Translation copy = new Translation();
            copy.mXOffset = mXOffset;
            copy.mYOffset = mYOffset;
            copy.mZOffset = mZOffset;
            return copy;
        }
    }

    /**
     * Per-axis angles about the object itself plus tilt values copied from RotateAction;
     * ObjectRect treats mZRotate as degrees.
     */
    public static class SelfRotation {
        public float mXRotate;
        public float mYRotate;
        public float mZRotate;

        public float mTiltX;
        public float mTiltY;
        public float mTiltZ;

        public SelfRotation copy() {
            SelfRotation copy = new SelfRotation();

            copy.mXRotate = mXRotate;
            copy.mYRotate = mYRotate;
            copy.mZRotate = mZRotate;

            copy.mTiltX = mTiltX;
            copy.mTiltY = mTiltY;
            copy.mTiltZ = mTiltZ;

            return copy;
        }
    }

    /**
     * Adds a pivot, which RotateAction sets to the anchor minus the translation; each pivot
     * coordinate starts at -1 until an anchored rotation writes it.
     */
    public static class Rotation extends SelfRotation {
        public float mPx = -1;
        public float mPy = -1;
        public float mPz = -1;

        @Override
        public Rotation copy() {
            // Built as a Rotation so the pivot fields survive the copy, which the inherited
            // SelfRotation.copy would drop.
            Rotation copy = new Rotation();

            copy.mXRotate = mXRotate;
            copy.mYRotate = mYRotate;
            copy.mZRotate = mZRotate;

            copy.mTiltX = mTiltX;
            copy.mTiltY = mTiltY;
            copy.mTiltZ = mTiltZ;

            copy.mPx = mPx;
            copy.mPy = mPy;
            copy.mPz = mPz;

            return copy;
        }

    }

    /**
     * Plain style and size data; nothing in this class reads it.
     */
    public static class DrawStyle {
        public int mStyle;
        public int mWidth;
        public int mHeight;
    }

    /**
     * Per-axis angle values used as rotation from, to, offset and tilt.
     */
    public static class Degree {
        public float x;
        public float y;
        public float z;

        public Degree() {

        }

        public Degree(float x, float y, float z) {
            set(x, y, z);
        }

        public Degree set(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        /**
         * Copies the coordinates, so later changes to the point do not reach this degree.
         */
        public Degree set(Point point) {
            x = point.x;
            y = point.y;
            z = point.z;
            return this;
        }
    }

    /**
     * Base of every animation applied to the outer object. Each instance owns exactly one backend
     * chosen by its type: a ValueAnimator, an AnimatorSet or a model FrameAnimation, and every
     * method dispatches to whichever is non-null. Being an inner class, its subclasses write frame
     * values straight into the enclosing object's fields. The usual sequence is configure, start,
     * doStart with an optional status save, frame updates, then onFinish with an optional status
     * reset.
     */
    public abstract class Action {
        public static final int TYPE_ANIMATOR = 0;
        public static final int TYPE_ANIMATOR_SET = 1;
        public static final int TYPE_FRAME_ANIMATION = 2;

        ValueAnimator mAnimator;
        /**
         * doStart applies the last entry directly when the duration is zero or less, so subclasses
         * using the ValueAnimator fill it with the same end value their animator uses.
         */
        Object[] mValues;
        AnimatorSet mAnimatorSet;
        ModelItem.FrameAnimation mFrameAnimation;

        long mStartDelay;
        long mDuration;
        /**
         * -1 means no interpolator code was set, and setInterpolator leaves the animator's
         * interpolator as it is.
         */
        int mInterpolator = -1;
        int mRepeatMode;
        int mRepeatCount;
        boolean mNeedResetStatusAfterEnd;

        /**
         * setTag stores it; the startActions methods set it to the id the set is stored under.
         */
        String mTag;

        /**
         * For the ValueAnimator backend, both end and cancel call onFinish, so a stopped action
         * can still reset status. The AnimatorSet backend calls onFinish on end only.
         */
        public Action(int type) {
            switch (type) {
                case TYPE_ANIMATOR:
                    mAnimator = new ValueAnimator();
                    mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Subclasses receive the animated value already unwrapped; for the
                            // float actions it is the 0 to 1 fraction.
                            Action.this.onAnimationUpdate(animation.getAnimatedValue());
                        }
                    });

                    mAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            onFinish();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            onFinish();
                        }
                    });
                    break;

                case TYPE_ANIMATOR_SET:
                    mAnimatorSet = new AnimatorSet();
                    mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            onFinish();
                        }
                    });
                    break;
                case TYPE_FRAME_ANIMATION:
                    // A frame action can only be built after setModelItem; with no model item
                    // requireNonNull throws a NullPointerException.
                    mFrameAnimation = new ModelItem.FrameAnimation(Objects.requireNonNull(mModelItem));
                    mFrameAnimation.setAnimationListener(new ModelItem.AnimationListener() {
                        @Override
                        public void onAnimationFinish() {
                            Action.this.onFinish();
                        }
                    });
                    break;
            }
        }

        /**
         * Restores the saved state only when the reset flag is set, then redraws so the restored
         * state becomes visible.
         */
        protected void onFinish() {
            if (mNeedResetStatusAfterEnd) {
                resetStatus();
                if (mBaseView != null) {
                    mBaseView.invalidate();
                }
            }
        }

        public void setTag(String tag) {
            mTag = tag;
        }

        public String getTag() {
            return mTag;
        }

        public void setNeedResetStatusAfterEnd(boolean need) {
            mNeedResetStatusAfterEnd = need;
        }

        /**
         * Only the ValueAnimator backend takes these values; other backends ignore the call.
         */
        public void setFloatValue(float... values) {
            if (mAnimator != null) {
                mAnimator.setFloatValues(values);
            }
        }

        /**
         * The delay is stored for getStartDelay and forwarded to whichever backend exists, as a
         * start offset for frame animations.
         */
        public void setStartDelay(long delay) {
            mStartDelay = delay;

            if (mAnimator != null) {
                mAnimator.setStartDelay(delay);
            } else if (mAnimatorSet != null) {
                mAnimatorSet.setStartDelay(delay);
            } else if (mFrameAnimation != null) {
                mFrameAnimation.startOffset(delay);
            }
        }

        public abstract void refreshProperties();

        public abstract void onAnimationUpdate(Object value);

        /**
         * On the main looper the action starts at once; from another thread it is posted to the
         * base view, which must then be non-null.
         */
        final void start() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                doStart();
            } else {
                mBaseView.post(new Runnable() {

                    @Override
                    public void run() {
                        doStart();
                    }
                });
            }
        }

        /**
         * With a zero or negative duration no animator runs: properties are computed and the last
         * value is applied synchronously, so onFinish and added listeners do not fire on this
         * path. A MoveAction with values {0,1} jumps straight to its target. The status is saved
         * before anything changes so a later reset restores the pre-start state.
         */
        protected void doStart() {
            if (mNeedResetStatusAfterEnd) {
                saveStatus(true);
            }

            if (mAnimator != null) {
                if (mAnimator.getDuration() <= 0) {
                    refreshProperties();
                    onAnimationUpdate(mValues[mValues.length - 1]);
                } else {
                    mAnimator.start();
                    // Keeps an action started while the object is paused from moving until
                    // onResume.
                    if (mIsPaused) {
                        pause();
                    }
                }
            } else if (mAnimatorSet != null) {
                mAnimatorSet.start();
                if (mIsPaused) {
                    pause();
                }
            } else if (mFrameAnimation != null) {
                // Frame animations run through the model item rather than being started directly.
                mModelItem.startFrameAnimation(mFrameAnimation);
            }
        }

        protected abstract void saveStatus(boolean saveObjectValue);

        protected abstract void resetStatus();

        /**
         * Same threading as start: runs inline on the main looper, otherwise posted to the base
         * view.
         */
        final void stop() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                doStop();
            } else {
                mBaseView.post(new Runnable() {

                    @Override
                    public void run() {
                        doStop();
                    }
                });
            }
        }

        /**
         * Cancelling a ValueAnimator reaches onAnimationCancel, and through it onFinish.
         */
        protected void doStop() {
            if (mAnimator != null) {
                mAnimator.cancel();
            } else if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
            } else if (mFrameAnimation != null) {
                mModelItem.stopFrameAnimation();
            }
        }

        /**
         * For a frame animation the listener is wrapped, and onAnimationEnd receives null as the
         * animator, so such listeners must not use that argument.
         */
        public void addAnimatorListener(final Animator.AnimatorListener l) {
            if (mAnimator != null) {
                mAnimator.addListener(l);
            } else if (mAnimatorSet != null) {
                mAnimatorSet.addListener(l);
            } else if (mFrameAnimation != null) {
                mFrameAnimation.setAnimationListener(new ModelItem.AnimationListener() {
                    @Override
                    public void onAnimationFinish() {
                        l.onAnimationEnd(null);
                    }
                });
            }
        }

        /**
         * An AnimatorSet has no repeat settings, so for that backend the values are only stored.
         */
        public void setRepeat(int mode, int count) {
            mRepeatMode = mode;
            mRepeatCount = count;

            if (mAnimator != null) {
                mAnimator.setRepeatMode(mode);
                mAnimator.setRepeatCount(count);
            } else if (mFrameAnimation != null) {
                mFrameAnimation.repeatMode(mode).repeatCount(count);
            }
        }

        /**
         * ValueAnimator.isRunning is false during the start delay, so a delayed action reads as
         * not running until its delay passes.
         */
        public boolean isRunning() {
            return mAnimator != null ?
                    mAnimator.isRunning() :
                    mAnimatorSet != null ?
                            mAnimatorSet.isRunning() :
                            mFrameAnimation != null ? mFrameAnimation.isRunning() : false;
        }

        /**
         * Only animator backends are paused, and only when Machine.IS_SDK_ABOVE_KITKAT is true;
         * frame animations keep playing.
         */
        public void pause() {
            if (Machine.IS_SDK_ABOVE_KITKAT) {
                if (mAnimator != null) {
                    mAnimator.pause();
                } else if (mAnimatorSet != null) {
                    mAnimatorSet.pause();
                }
            }
        }

        public void resume() {
            if (Machine.IS_SDK_ABOVE_KITKAT) {
                if (mAnimator != null) {
                    mAnimator.resume();
                } else if (mAnimatorSet != null) {
                    mAnimatorSet.resume();
                }
            }
        }

        /**
         * On an AnimatorSet the duration applies to every member animator.
         */
        public void setDuration(long duration) {
            mDuration = duration;

            if (mAnimator != null) {
                mAnimator.setDuration(duration);
            } else if (mAnimatorSet != null) {
                mAnimatorSet.setDuration(duration);
            } else if (mFrameAnimation != null) {
                mFrameAnimation.duration(duration);
            }
        }

        /**
         * Codes 0, 1 and 2 select linear, accelerate-decelerate and decelerate. Any other
         * non-negative code passes null, which ValueAnimator treats as linear, and -1 leaves the
         * current interpolator.
         */
        public void setInterpolator(int type) {
            mInterpolator = type;

            if (mInterpolator != -1) {
                Interpolator interpolator = null;
                switch (type) {
                    case 0:
                        interpolator = new LinearInterpolator();
                        break;
                    case 1:
                        interpolator = new AccelerateDecelerateInterpolator();
                        break;
                    case 2:
                        interpolator = new DecelerateInterpolator();
                        break;
                }

                if (mAnimator != null) {
                    mAnimator.setInterpolator(interpolator);
                } else if (mAnimatorSet != null) {
                    mAnimatorSet.setInterpolator(interpolator);
                }
            }
        }

        public long getStartDelay() {
            return mStartDelay;
        }

        public long getDuration() {
            return mDuration;
        }

        public int getInterpolator() {
            return mInterpolator;
        }

        public int getRepeatMode() {
            return mRepeatMode;
        }

        public int getRepeatCount() {
            return mRepeatCount;
        }
    }

    /*
     * Rotate action.
     */
    public class RotateAction extends Action {
        Degree mFrom, mTo;

        Degree mTilt;
        Point mAnchor;
        Degree mOffset;

        private Rotation mRotateStatus;
        private SelfRotation mSelfRotateStatus;

        public RotateAction() {
            super(TYPE_ANIMATOR);
            // The fraction runs from 0 to 1, and the array matches it so the zero-duration path in
            // doStart applies fraction 1.
            mValues = new Float[]{0.f, 1.f};
            mAnimator.setFloatValues(0.f, 1.f);
        }

        public RotateAction(Degree offset, long duration, Interpolator interpolator) {
            this(offset, null, duration, interpolator);
        }

        public RotateAction(Degree offset, Point anchor, long duration, Interpolator interpolator) {
            this(offset, anchor, null, duration, interpolator);
        }

        /**
         * The offset is relative to the angles current at start; the tilt, when given, is copied
         * into the rotation on every frame.
         */
        public RotateAction(Degree offset, Point anchor, Degree tilt, long duration,
                            Interpolator interpolator) {
            this();
            mOffset = offset;
            mAnchor = anchor;
            mTilt = tilt;
            mAnimator.setDuration(duration);
            mAnimator.setInterpolator(interpolator);
        }

        public void setFrom(Degree from) {
            mFrom = from;
        }

        public void setTo(Degree to) {
            mTo = to;
        }

        public void setOffset(Degree offset) {
            mOffset = offset;
        }

        public void setAnchor(Point anchor) {
            mAnchor = anchor;
        }

        public Degree getFrom() {
            return mFrom;
        }

        public Degree getTo() {
            return mTo;
        }

        public Degree getOffset() {
            return mOffset;
        }

        public Point getAnchor() {
            return mAnchor;
        }

        @Override
        public void saveStatus(boolean saveObjectValue) {
            // Copies are taken so frame updates, which write into the live rotation objects, do
            // not alter the saved state; a missing rotation saves as all zeros.
            if (saveObjectValue) {
                if (mSelfRotation != null) {
                    mSelfRotateStatus = mSelfRotation.copy();
                } else {
                    mSelfRotateStatus = new SelfRotation();
                }

                if (mRotation != null) {
                    mRotateStatus = mRotation.copy();
                } else {
                    mRotateStatus = new Rotation();
                }
            }
        }

        /**
         * The saved copies become the live objects. Offset-based from and to are cleared so the
         * next run recomputes them from the restored angles.
         */
        @Override
        public void resetStatus() {
            if (mSelfRotateStatus != null) {
                mSelfRotation = mSelfRotateStatus;
            }

            if (mRotateStatus != null) {
                mRotation = mRotateStatus;
            }

            if (mOffset != null) {
                mFrom = null;
                mTo = null;
            }
        }

        /**
         * Only offset mode derives values; otherwise mFrom and mTo must come from setFrom and
         * setTo. A self rotation of z 30 with offset z 90 gives from 30 and to 120.
         */
        @Override
        public void refreshProperties() {
            if (mOffset != null) {
                if (mAnchor == null) {
                    if (mSelfRotation == null) {
                        mFrom = new Degree();
                    } else {
                        mFrom = new Degree(mSelfRotation.mXRotate, mSelfRotation.mYRotate, mSelfRotation.mZRotate);
                    }

                    mTo = new Degree(mFrom.x + mOffset.x, mFrom.y + mOffset.y,
                            mFrom.z + mOffset.z);
                } else {
                    if (mRotation == null) {
                        mFrom = new Degree();
                    } else {
                        mFrom = new Degree(mRotation.mXRotate, mRotation.mYRotate, mRotation.mZRotate);
                    }

                    mTo = new Degree(mFrom.x + mOffset.x, mFrom.y + mOffset.y,
                            mFrom.z + mOffset.z);
                }
            }
        }

        @Override
        public void onAnimationUpdate(Object value) {
            Float time = (Float) value;

            // Derived lazily on the first frame, so an offset rotation starts from the angles the
            // object has when it begins moving, not when the action was built.
            if (mFrom == null || mTo == null) {
                refreshProperties();
            }

            if (mAnchor == null) {
                if (mSelfRotation == null) {
                    mSelfRotation = new SelfRotation();
                }

                if (mTilt != null) {
                    mSelfRotation.mTiltX = mTilt.x;
                    mSelfRotation.mTiltY = mTilt.y;
                    mSelfRotation.mTiltZ = mTilt.z;
                }

                // Linear in the animated fraction: from 30 to 120 at fraction 0.5 gives 75.
                mSelfRotation.mXRotate = mFrom.x + (mTo.x - mFrom.x) * time;
                mSelfRotation.mYRotate = mFrom.y + (mTo.y - mFrom.y) * time;
                mSelfRotation.mZRotate = mFrom.z + (mTo.z - mFrom.z) * time;
            } else {
                if (mRotation == null) {
                    mRotation = new Rotation();
                }

                // The pivot is stored relative to the translation: anchor x 100 with translation x
                // 40 gives pivot x 60.
                if (mTranslation != null) {
                    mRotation.mPx = mAnchor.x - mTranslation.mXOffset;
                    mRotation.mPy = mAnchor.y - mTranslation.mYOffset;
                    mRotation.mPz = mAnchor.z - mTranslation.mZOffset;
                } else {
                    mRotation.mPx = mAnchor.x;
                    mRotation.mPy = mAnchor.y;
                    mRotation.mPz = mAnchor.z;
                }

                if (mTilt != null) {
                    mRotation.mTiltX = mTilt.x;
                    mRotation.mTiltY = mTilt.y;
                    mRotation.mTiltZ = mTilt.z;
                }

                mRotation.mXRotate = mFrom.x + (mTo.x - mFrom.x) * time;
                mRotation.mYRotate = mFrom.y + (mTo.y - mFrom.y) * time;
                mRotation.mZRotate = mFrom.z + (mTo.z - mFrom.z) * time;
            }

            if (mBaseView != null) {
                mBaseView.invalidate();
            }
        }

        /**
         * Offset-based rotations drop from and to so each run adds the offset again from the
         * angles reached, turning 0 to 90 and then 90 to 180.
         */
        @Override
        protected void onFinish() {
            super.onFinish();

            if (mOffset != null) {
                mFrom = null;
                mTo = null;
            }
        }
    }

    /*
     * Move object animation implement.
     */
    public class MoveAction extends Action {
        Point mOffset, mFrom, mTo;
        boolean mIsCycleMode;

        /**
         * Named positions such as screen edges or widths, resolved by extractByDefinition against
         * the background or screen size.
         */
        String mOffsetDefinition, mFromDefinition, mToDefinition;
        Translation mTranslateStatus;
        float mSpeed;

        public MoveAction() {
            super(TYPE_ANIMATOR);
            mValues = new Float[]{0f, 1f};
            mAnimator.setFloatValues(0, 1);
        }

        public MoveAction(float xOffset, float yOffset, float zOffset, long duration, Interpolator interpolator) {
            this();
            mOffset = new Point(xOffset, yOffset, zOffset);
            mAnimator.setDuration(duration);
            mAnimator.setInterpolator(interpolator);
        }

        /**
         * The start point is captured here, at construction, not when the move starts.
         */
        public MoveAction(Point to, long duration, Interpolator interpolator) {
            this();
            if (mTranslation == null) {
                mFrom = new Point();
            } else {
                mFrom = new Point(mTranslation.mXOffset, mTranslation.mYOffset, mTranslation.mZOffset);
            }
            mTo = to;
            mAnimator.setDuration(duration);
            mAnimator.setInterpolator(interpolator);
        }

        public MoveAction(Point from, Point to, long duration, Interpolator interpolator) {
            this();
            mAnimator.setFloatValues(0, 1);
            mFrom = from;
            mTo = to;
            mAnimator.setDuration(duration);
            mAnimator.setInterpolator(interpolator);
        }

        public void setCycleMode(boolean isCycleMode) {
            mIsCycleMode = isCycleMode;
        }

        public boolean isCycleMode() {
            return mIsCycleMode;
        }

        public void setFrom(Point from) {
            mFrom = from;
        }

        public void setTo(Point to) {
            mTo = to;
        }

        public void setOffset(float xOffset, float yOffset, float zOffset) {
            mOffset = new Point(xOffset, yOffset, zOffset);
        }

        public Point getFrom() {
            return mFrom;
        }

        public Point getTo() {
            return mTo;
        }

        public Point getOffset() {
            return mOffset;
        }

        public void setFromDefinition(String definition) {
            mFromDefinition = definition;
        }

        public void setToDefinition(String definition) {
            mToDefinition = definition;
        }

        public void setOffsetDefinition(String offsetDefinition) {
            mOffsetDefinition = offsetDefinition;
        }

        public String getFromDefinition() {
            return mFromDefinition;
        }

        public String getToDefinition() {
            return mToDefinition;
        }

        public String getOffsetDefinition() {
            return mOffsetDefinition;
        }

        public void setSpeed(float speed) {
            mSpeed = speed;
        }

        /**
         * A fixed offset takes precedence over definitions. Otherwise from and to definitions are
         * resolved, and an offset definition then overrides both from the current translation.
         * With translation x 50, "screen_width" and a width of 1080 outside cycle mode, the move
         * runs from x 50 to 1130.
         */
        @Override
        public void refreshProperties() {
            if (mOffset != null) {
                if (mTranslation == null) {
                    mFrom = new Point();
                } else {
                    mFrom = new Point(mTranslation.mXOffset, mTranslation.mYOffset, mTranslation.mZOffset);
                }
                mTo = new Point(mFrom.x + mOffset.x, mFrom.y + mOffset.y, mFrom.z + mOffset.z);
            } else {
                if (mFromDefinition != null) {
                    mFrom = extractByDefinition(mFromDefinition);
                }

                if (mToDefinition != null) {
                    mTo = extractByDefinition(mToDefinition);
                }

                if (mOffsetDefinition != null) {
                    mOffset = extractByDefinition(mOffsetDefinition);
                    if (mOffset != null) {
                        if (mTranslation == null) {
                            mFrom = new Point();
                        } else {
                            mFrom = new Point(mTranslation.mXOffset, mTranslation.mYOffset, mTranslation.mZOffset);
                        }
                        mTo = new Point(mFrom.x + mOffset.x, mFrom.y + mOffset.y, mFrom.z + mOffset.z);
                    }
                }
            }
        }

        /**
         * Coordinates are centered on the screen, so the left edge is -width/2. In cycle mode
         * edges are pushed out by half the object's size so it sits fully off screen: width 1080
         * and a rect 200 wide give "screen_left" x = -540 - 100 = -640. Unknown names give null.
         * The position and edge names read mTranslation directly, so it must already exist.
         */
        private Point extractByDefinition(String definitionPoint) {
            Point newPoint = null;
            float bodyOffsetWidth = 0, bodyOffsetHeight = 0;
            if (mIsCycleMode && mCurrentRect != null) {
                bodyOffsetWidth = mCurrentRect.width() / 2;
                bodyOffsetHeight = mCurrentRect.height() / 2;
            }
            float screenW, screenH;

            if (mDrawer != null) {
                screenW = mDrawer.getBgWidth();
                screenH = mDrawer.getBgHeight();
            } else {
                screenW = WindowController.getScreenWidth();
                screenH = WindowController.getScreenHeight();
            }
            if ("position".equals(definitionPoint)) {
                newPoint = new Point(mTranslation.mXOffset, mTranslation.mYOffset, mTranslation.mZOffset);
            } else if ("screen_left".equals(definitionPoint)) {
                newPoint = new Point(-screenW / 2 - bodyOffsetWidth, mTranslation.mYOffset, mTranslation.mZOffset);
            } else if ("screen_top".equals(definitionPoint)) {
                newPoint = new Point(mTranslation.mXOffset, -screenH / 2 - bodyOffsetHeight, mTranslation.mZOffset);
            } else if ("screen_right".equals(definitionPoint)) {
                newPoint = new Point(screenW / 2 + bodyOffsetWidth, mTranslation.mYOffset, mTranslation.mZOffset);
            } else if ("screen_bottom".equals(definitionPoint)) {
                newPoint = new Point(mTranslation.mXOffset, screenH / 2 + bodyOffsetHeight, mTranslation.mZOffset);
            } else if ("screen_width".equals(definitionPoint)) {
                // Width and height names give pure offsets, with the body size doubled in cycle
                // mode to cover both half-widths.
                newPoint = new Point(screenW + bodyOffsetWidth * 2, 0, 0);
            } else if ("screen_height".equals(definitionPoint)) {
                newPoint = new Point(0, screenH + bodyOffsetHeight * 2, 0);
            } else if ("-screen_width".equals(definitionPoint)) {
                newPoint = new Point(-(screenW + bodyOffsetWidth * 2), 0, 0);
            } else if ("-screen_height".equals(definitionPoint)) {
                newPoint = new Point(0, -(screenH + bodyOffsetHeight * 2), 0);
            }
            return newPoint;
        }

        @Override
        public void onAnimationUpdate(Object value) {
            Float time = (Float) value;
            // Derived lazily on the first frame, so definitions and offsets use the translation
            // and size current at that moment.
            if (mFrom == null || mTo == null) {
                refreshProperties();
            }

            if (mTranslation == null) {
                mTranslation = new Translation();
            }

            float xOffset, yOffset, zOffset;
            xOffset = mFrom.x + (mTo.x - mFrom.x) * time;
            yOffset = mFrom.y + (mTo.y - mFrom.y) * time;
            zOffset = mFrom.z + (mTo.z - mFrom.z) * time;

            // Mirrors the x movement around the start: from 0 toward 10 at fraction 1 gives -10.
            if (mIsOverTurn) {
                xOffset = mFrom.x - (mTo.x - mFrom.x) * time;
            }

            float screenW, screenH;

            // The wrap span is the object's size plus the screen size. With width 1080 and a rect
            // 200 wide the limit is 640, so x 700 becomes 700 - 1280 = -580. Only one axis is
            // wrapped per frame, x before y.
            if (mIsCycleMode && mCurrentRect != null) {
                if (mDrawer != null) {
                    screenW = mDrawer.getBgWidth();
                    screenH = mDrawer.getBgHeight();
                } else {
                    screenW = WindowController.getScreenWidth();
                    screenH = WindowController.getScreenHeight();
                }
                if (xOffset < -(mCurrentRect.width() + screenW) / 2) {
                    xOffset = xOffset + (mCurrentRect.width() + screenW);
                } else if (xOffset > (mCurrentRect.width() + screenW) / 2) {
                    xOffset = xOffset - (mCurrentRect.width() + screenW);
                } else if (yOffset < -(mCurrentRect.height() + screenH) / 2) {
                    yOffset = yOffset + (mCurrentRect.height() + screenH);
                } else if (yOffset > (mCurrentRect.height() + screenH) / 2) {
                    yOffset = yOffset - (mCurrentRect.height() + screenH);
                }
            }

            mTranslation.mXOffset = xOffset;
            mTranslation.mYOffset = yOffset;
            mTranslation.mZOffset = zOffset;
            if (mBaseView != null) {
                mBaseView.invalidate();
            }
        }

        /**
         * Drops values derived at run time so the next start resolves them again from the new
         * position. Clearing mOffset for an offset definition matters because a leftover offset
         * would send refreshProperties down the fixed-offset branch.
         */
        @Override
        protected void onFinish() {
            super.onFinish();

            if (mOffset != null) {
                mFrom = null;
                mTo = null;
            }

            if (mOffsetDefinition != null) {
                mFrom = null;
                mTo = null;
                mOffset = null;
            }

            if (mFromDefinition != null) {
                mFrom = null;
            }

            if (mToDefinition != null) {
                mTo = null;
            }
        }

        @Override
        public void saveStatus(boolean saveObjectValue) {
            // A missing translation saves as zeros, so a reset puts the object back at the origin.
            if (saveObjectValue) {
                if (mTranslation != null) {
                    mTranslateStatus = mTranslation.copy();
                } else {
                    mTranslateStatus = new Translation();
                }
            }
        }

        @Override
        public void resetStatus() {
            // The saved copy becomes the live translation; offset moves drop from and to so a
            // restart recomputes them from the restored position.
            if (mTranslateStatus != null) {
                mTranslation = mTranslateStatus;
            }

            if (mOffset != null) {
                mFrom = null;
                mTo = null;
            }
        }
    }

    /*
     * Move action implement by bezier curve.
     */
    public class BezierMoveAction extends Action {
        private int mPointCount;
        private Point[] mPoints;

        private Translation mTranslateStatus;

        /**
         * No values are set here, so setPoints must run before the action starts.
         */
        public BezierMoveAction() {
            super(TYPE_ANIMATOR);
        }

        public BezierMoveAction(long duration, Interpolator interpolator, int pointCount,
                                Point... points) {
            this();
            setPoints(pointCount, points);
            mAnimator.setDuration(duration);
            mAnimator.setInterpolator(interpolator);
        }

        public void setPoints(int pointCount, Point... points) {
            if (mTranslation != null) {
                // Shifts the whole path so its first point lands on the current translation:
                // translation (10,0,0) and first point (0,0,0) give a shift of 10 on x for every
                // point.
                Point first = points[0];
                // Taken before the loop, since the first point is moved by it as well.
                float dx = mTranslation.mXOffset - first.x;
                float dy = mTranslation.mYOffset - first.y;
                float dz = mTranslation.mZOffset - first.z;
                for (Point p : points) {
                    p.translate(dx, dy, dz);
                }
            }

            mPoints = points;
            mPointCount = pointCount;

            ArrayList<Point> bezierPoints = generateBezierPoints(pointCount, points);
            mValues = bezierPoints.toArray();
            mAnimator.setObjectValues(mValues);
            // One Point instance is reused for every frame, so onAnimationUpdate copies its
            // coordinates out at once rather than keeping the reference.
            mAnimator.setEvaluator(new TypeEvaluator<Point>() {
                Point mPoint = new Point();

                @Override
                public Point evaluate(float fraction, Point startValue, Point endValue) {
                    float x = startValue.x + (endValue.x - startValue.x) * fraction;
                    float y = startValue.y + (endValue.y - startValue.y) * fraction;
                    float z = startValue.z + (endValue.z - startValue.z) * fraction;

                    mPoint.set(x, y, z);
                    return mPoint;
                }
            });
        }

        /**
         * Midpoints wrap around, so each point gets an incoming and an outgoing control point as
         * if the path were closed. Segments are built only from point i to point i+1 for i below
         * the last point, so the curve runs from the first point to the last.
         */
        private ArrayList<Point> generateBezierPoints(int pointCount, Point[] originPoint) {
            ArrayList<Point> bezierPoints = new ArrayList<>();
            int originCount = originPoint.length;
            float scale = 0.6f;
            Point[] midPoints = new Point[originCount];
            for (int i = 0; i < originCount; i++) {
                int nextI = (i + 1) % originCount;
                midPoints[i] = new Point();
                midPoints[i].x = (originPoint[i].x + originPoint[nextI].x) / 2.0f;
                midPoints[i].y = (originPoint[i].y + originPoint[nextI].y) / 2.0f;
                midPoints[i].z = (originPoint[i].z + originPoint[nextI].z) / 2.0f;
            }

            Point[] extraPoints = new Point[2 * originCount];
            for (int i = 0; i < extraPoints.length; i++) {
                extraPoints[i] = new Point();
            }

            // The point minus the average of its two neighbouring midpoints shifts those midpoints
            // onto the point, and scale 0.6 then pulls them toward it, giving control point 2i
            // before the point and 2i+1 after it.
            for (int i = 0; i < originCount; i++) {
                int backI = (i + originCount - 1) % originCount;
                Point mid = new Point();
                mid.x = (midPoints[i].x + midPoints[backI].x) / 2.0f;
                mid.y = (midPoints[i].y + midPoints[backI].y) / 2.0f;
                mid.z = (midPoints[i].z + midPoints[backI].z) / 2.0f;

                float offX = originPoint[i].x - mid.x;
                float offY = originPoint[i].y - mid.y;
                float offZ = originPoint[i].z - mid.z;

                int extraI = i * 2;
                extraPoints[extraI].x = midPoints[backI].x + offX;
                extraPoints[extraI].y = midPoints[backI].y + offY;
                extraPoints[extraI].z = midPoints[backI].z + offZ;

                float offsetX = (extraPoints[extraI].x - originPoint[i].x) * scale;
                float offsetY = (extraPoints[extraI].y - originPoint[i].y) * scale;
                float offsetZ = (extraPoints[extraI].z - originPoint[i].z) * scale;

                extraPoints[extraI].x = originPoint[i].x + offsetX;
                extraPoints[extraI].y = originPoint[i].y + offsetY;
                extraPoints[extraI].z = originPoint[i].z + offsetZ;

                extraI += 1;
                extraI %= 2 * originCount;
                extraPoints[extraI].x = midPoints[i].x + offX;
                extraPoints[extraI].y = midPoints[i].y + offY;
                extraPoints[extraI].z = midPoints[i].z + offZ;

                offsetX = (extraPoints[extraI].x - originPoint[i].x) * scale;
                offsetY = (extraPoints[extraI].y - originPoint[i].y) * scale;
                offsetZ = (extraPoints[extraI].z - originPoint[i].z) * scale;

                extraPoints[extraI].x = originPoint[i].x + offsetX;
                extraPoints[extraI].y = originPoint[i].y + offsetY;
                extraPoints[extraI].z = originPoint[i].z + offsetZ;
            }

            Point[] controlPoint = new Point[4];
            // Segment i uses point i, its outgoing control point 2i+1, the incoming control point
            // of the next point, then that point.
            for (int i = 0; i < originCount - 1; i++) {
                controlPoint[0] = originPoint[i];

                int extraI = i * 2;
                controlPoint[1] = extraPoints[extraI + 1];
                extraI += 2;
                extraI %= 2 * originCount;
                controlPoint[2] = extraPoints[extraI];

                int nextI = (i + 1) % originCount;
                controlPoint[3] = originPoint[nextI];
                // Sampling runs u from 1 down toward 0 in steps of 1/pointCount; with pointCount 4
                // the samples are at u 1, 0.75, 0.5, 0.25 and 0, five per segment, and each
                // segment's last sample equals the next segment's first. With pointCount 0 the
                // step is infinite, giving one sample per segment.
                float u = 1.0f;
                float step = 1f / pointCount;

                while (u >= 0) {
                    float px = bezierX(u, controlPoint);
                    float py = bezierY(u, controlPoint);
                    float pz = bezierZ(u, controlPoint);

                    u -= step;

                    bezierPoints.add(new Point(px, py, pz));
                }
            }

            return bezierPoints;
        }

        /**
         * Cubic Bernstein form with the parameter reversed, so u 1 yields the first control point
         * and u 0 the last.
         */
        float bezierX(float uu, Point[] controlP) {
            float part0 = controlP[0].x * uu * uu * uu;
            float part1 = 3 * controlP[1].x * uu * uu * (1 - uu);
            float part2 = 3 * controlP[2].x * uu * (1 - uu) * (1 - uu);
            float part3 = controlP[3].x * (1 - uu) * (1 - uu) * (1 - uu);

            return part0 + part1 + part2 + part3;
        }

        float bezierY(float uu, Point[] controlP) {
            float part0 = controlP[0].y * uu * uu * uu;
            float part1 = 3 * controlP[1].y * uu * uu * (1 - uu);
            float part2 = 3 * controlP[2].y * uu * (1 - uu) * (1 - uu);
            float part3 = controlP[3].y * (1 - uu) * (1 - uu) * (1 - uu);

            return part0 + part1 + part2 + part3;
        }

        float bezierZ(float uu, Point[] controlP) {
            float part0 = controlP[0].z * uu * uu * uu;
            float part1 = 3 * controlP[1].z * uu * uu * (1 - uu);
            float part2 = 3 * controlP[2].z * uu * (1 - uu) * (1 - uu);
            float part3 = controlP[3].z * (1 - uu) * (1 - uu) * (1 - uu);

            return part0 + part1 + part2 + part3;
        }

        @Override
        public void refreshProperties() {
        }

        @Override
        public void onAnimationUpdate(Object value) {
            // The value is the shared evaluator Point or one of the precomputed samples, and its
            // coordinates are copied into the translation.
            Point p = (Point) value;

            if (mTranslation == null) {
                mTranslation = new Translation();
            }

            mTranslation.mXOffset = p.x;
            mTranslation.mYOffset = p.y;
            mTranslation.mZOffset = p.z;
            if (mBaseView != null) {
                mBaseView.invalidate();
            }
        }

        public int getPointCount() {
            return mPointCount;
        }

        public Point[] getPoints() {
            return mPoints;
        }

        /**
         * Nothing is saved when no translation exists yet, and resetStatus then leaves the
         * translation as the curve left it.
         */
        @Override
        public void saveStatus(boolean saveObjectValue) {
            if (saveObjectValue && mTranslation != null) {
                mTranslateStatus = mTranslation.copy();
            }
        }

        @Override
        public void resetStatus() {
            if (mTranslateStatus != null) {
                mTranslation = mTranslateStatus;
            }
        }
    }

    /*
     * Scale action.
     */
    public class ScaleAction extends Action {
        float mFrom, mTo;

        float mScaleStatus;

        public ScaleAction() {
            super(TYPE_ANIMATOR);
            mValues = new Float[]{0f, 1f};
            mAnimator.setFloatValues(0, 1);
        }

        public ScaleAction(float from, float to, long duration, Interpolator interpolator) {
            this();
            mFrom = from;
            mTo = to;
            mAnimator.setDuration(duration);
            mAnimator.setInterpolator(interpolator);
        }

        /**
         * The start value is the object's scale when the action is built, not when it starts.
         */
        public ScaleAction(float to, long duration, Interpolator interpolator) {
            this();
            mFrom = mScale;
            mTo = to;
            mAnimator.setDuration(duration);
            mAnimator.setInterpolator(interpolator);
        }

        public void setFrom(float from) {
            mFrom = from;
        }

        public void setTo(float to) {
            mTo = to;
        }

        @Override
        public void refreshProperties() {
        }

        @Override
        public void onAnimationUpdate(Object value) {
            Float time = (Float) value;

            // Written directly to the field each frame, with the value logged under the tag
            // "Test".
            mScale = mFrom + (mTo - mFrom) * time;
            Log.i("Test", "onAnimationUpdate: " + mScale);
            if (mBaseView != null) {
                mBaseView.invalidate();
            }
        }

        @Override
        public void saveStatus(boolean saveObjectValue) {
            if (saveObjectValue) {
                mScaleStatus = mScale;
            }
        }

        /**
         * Restores the scale captured by the last saveStatus.
         */
        @Override
        public void resetStatus() {
            mScale = mScaleStatus;
        }

        public float getFrom() {
            return mFrom;
        }

        public float getTo() {
            return mTo;
        }
    }

    /*
     * Alpha action.
     */
    public class AlphaAction extends Action {
        float mFrom, mTo;

        int mAlphaStatus;

        public AlphaAction() {
            super(TYPE_ANIMATOR);
            mValues = new Float[]{0f, 1f};
            mAnimator.setFloatValues(0, 1);
        }

        public AlphaAction(float from, float to, long duration, Interpolator interpolator) {
            this();
            mFrom = from;
            mTo = to;
            mAnimator.setDuration(duration);
            mAnimator.setInterpolator(interpolator);
        }

        public AlphaAction(float to, long duration, Interpolator interpolator) {
            this();
            // Converts the current 0 to 255 alpha into a fraction: 128 becomes about 0.502.
            mFrom = mAlpha / 255f;
            mTo = to;
            mAnimator.setDuration(duration);
            mAnimator.setInterpolator(interpolator);
        }

        public void setFrom(float from) {
            mFrom = from;
        }

        public void setTo(float to) {
            mTo = to;
        }

        @Override
        public void refreshProperties() {
        }

        @Override
        public void onAnimationUpdate(Object value) {
            Float time = (Float) value;
            // From 0.2 to 1.0 at fraction 0.5 gives 0.6 × 255 = 153; fractions above 1 are capped
            // at 255, but there is no lower cap.
            mAlpha = Math.min(255, Math.round((mFrom + (mTo - mFrom) * time) * 255));
            if (mBaseView != null) {
                mBaseView.invalidate();
            }
        }

        @Override
        public void saveStatus(boolean saveObjectValue) {
            if (saveObjectValue) {
                mAlphaStatus = mAlpha;
            }
        }

        @Override
        public void resetStatus() {
            mAlpha = mAlphaStatus;
        }

        public float getFrom() {
            return mFrom;
        }

        public float getTo() {
            return mTo;
        }
    }

    /**
     * Plays a frame range of the model item's own animation; it produces no frame values and saves
     * no state, so a reset does nothing for it.
     */
    public class FrameAction extends Action {

        private int mStart;
        private int mEnd;

        public FrameAction() {
            super(TYPE_FRAME_ANIMATION);
        }

        /**
         * Forwards the start frame to the frame animation at once; the field only serves getStart.
         */
        public void setStart(int start) {
            mStart = start;
            mFrameAnimation.startFrame(start);
        }

        public void setEnd(int end) {
            mEnd = end;
            mFrameAnimation.stopFrame(end);
        }

        public int getStart() {
            return mStart;
        }

        public int getEnd() {
            return mEnd;
        }

        @Override
        public void refreshProperties() {
        }

        @Override
        public void onAnimationUpdate(Object value) {
        }

        @Override
        public void saveStatus(boolean saveObjectValue) {
        }

        @Override
        public void resetStatus() {
        }
    }

    /**
     * Groups actions under one AnimatorSet. Member ValueAnimators are played together or one after
     * another, while frame actions, which have no Animator, are started and stopped alongside the
     * set.
     */
    public class ActionSet extends Action {
        public static final int MODE_TOGETHER = 0;
        public static final int MODE_SEQUENTIALLY = 1;

        /**
         * -1 until setActions runs; a mode other than the two constants adds no animators to the
         * set.
         */
        private int mMode = -1;
        private ArrayList<FrameAction> mFrameActions;
        private Action[] mActions;

        public ActionSet() {
            super(TYPE_ANIMATOR_SET);
        }

        public ActionSet(int mode, Action... actions) {
            this();
            setActions(mode, actions);
        }

        /**
         * Member animators are taken by reference, so members must be fully configured here; each
         * member's own start is not used, and its zero-duration shortcut does not apply inside the
         * set.
         */
        public void setActions(int mode, Action... actions) {
            mMode = mode;
            mActions = actions;
            List<Animator> animators = new ArrayList<>();
            for (int i = 0; i < actions.length; i++) {
                if (actions[i] instanceof FrameAction) {
                    if (mFrameActions == null) {
                        mFrameActions = new ArrayList<>();
                    }
                    mFrameActions.add((FrameAction) actions[i]);
                } else {
                    animators.add(actions[i].mAnimator);
                }
            }
            if (!animators.isEmpty()) {
                switch (mMode) {
                    case MODE_TOGETHER:
                        mAnimatorSet.playTogether(animators);
                        break;

                    case MODE_SEQUENTIALLY:
                        mAnimatorSet.playSequentially(animators);
                        break;
                }
            }
        }

        @Override
        protected void doStart() {
            // The base doStart saves member state when the reset flag is set and starts the
            // AnimatorSet; frame actions are then started through start, which may post them.
            super.doStart();
            if (mFrameActions != null) {
                for (Action a : mFrameActions) {
                    a.start();
                }
            }
        }

        @Override
        protected void doStop() {
            super.doStop();
            if (mFrameActions != null) {
                for (Action a : mFrameActions) {
                    a.stop();
                }
            }
        }

        /**
         * The set counts as running while its AnimatorSet or any frame action runs, and the loop
         * stops at the first running frame action.
         */
        @Override
        public boolean isRunning() {
            boolean isRunning = super.isRunning();
            if (!isRunning && mFrameActions != null) {
                for (FrameAction action : mFrameActions) {
                    isRunning = action.isRunning();
                    if (isRunning) {
                        break;
                    }
                }
            }
            return isRunning;
        }

        @Override
        public void refreshProperties() {
        }

        @Override
        public void onAnimationUpdate(Object value) {
        }

        /**
         * Every member saves its status, as resetStatus resets every member.
         */
        @Override
        public void saveStatus(boolean saveObjectValue) {
            // In together mode every member snapshots the same starting state.
            if (mMode == MODE_TOGETHER) {
                for (Action a : mActions) {
                    a.saveStatus(true);
                }
            } else {
                boolean hasSaveTranslation = false;
                boolean hasSaveRotation = false;
                for (Action a : mActions) {
                    if (a instanceof MoveAction) {
                        if (!hasSaveTranslation) {
                            a.saveStatus(true);
                        }
                    } else if (a instanceof RotateAction) {
                        if (!hasSaveRotation) {
                            a.saveStatus(true);
                        }
                    } else {
                        a.saveStatus(true);
                    }
                }
            }
        }

        @Override
        public void resetStatus() {
            // Members reset in array order, each putting back the state it saved when the set
            // started.
            for (Action a : mActions) {
                a.resetStatus();
            }
        }

        public int getMode() {
            return mMode;
        }

        public Action[] getActions() {
            return mActions;
        }
    }

    /**
     * Hit-test rectangle that undoes the owner's translation and z rotation before running the
     * plain RectF containment test.
     */
    public class ObjectRect extends RectF {
        public ObjectRect() {
        }

        public ObjectRect(Rect r) {
            super(r);
        }

        public ObjectRect(RectF r) {
            super(r);
        }

        public ObjectRect(float left, float top, float right, float bottom) {
            super(left, top, right, bottom);
        }

        @Override
        public boolean contains(float x, float y) {
            // x has the translation subtracted while y has it added.
            if (mTranslation != null) {
                x -= mTranslation.mXOffset;
                y += mTranslation.mYOffset;
            }

            double newX = x, newY = y;
            if (mSelfRotation != null && mSelfRotation.mZRotate != 0) {
                // Normalised into the range 0 to 360: a z rotation of 30 gives -30 % 360 = -30,
                // then 330.
                float rotate = -mSelfRotation.mZRotate % 360;
                if (rotate < 0) {
                    rotate += 360;
                }

                double rotateD = Math.PI * rotate / 180;

                double originX = x;
                double originY = -y;

                double r = Math.sqrt(originX * originX + originY * originY);
                double d = Math.atan2(originY, originX);

                // The point is rotated in polar form; newY's magnitude comes from Pythagoras and
                // its sign from the angle test below, with y negated for the polar step.
                newX = r * Math.cos(d + rotateD);
                newY = Math.sqrt(originX * originX + originY * originY - newX * newX);

                d = Math.toDegrees(Math.atan2(originY, originX));
                if ((rotate > (360 - d)) ||
                        ((rotate > -d) && (rotate < 180 - d))) {
                    newY = -newY;
                }
            }

            return super.contains((float) newX, (float) newY);
        }
    }

    /**
     * Binds a trigger kind to the id of a stored action; the event and action maps are linked only
     * through that id.
     */
    public class Event {
        public static final int EVENT_AUTO = 0;
        public static final int EVENT_ONCLICK = 1;
        public static final int EVENT_DOUBLE_CLICK = 2;

        public int mEventId;
        public String mActionId;

        public Event(int eventId, String actionId) {
            mEventId = eventId;
            mActionId = actionId;
        }
    }
}
