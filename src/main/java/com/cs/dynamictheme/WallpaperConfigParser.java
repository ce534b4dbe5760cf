/*
 * Builds the object tree and its actions from one pull-parse of the config resource, then starts
 * animations in the way the caller needs. parse keeps a stack of open object elements. An object
 * with no open parent goes into the top-level list; otherwise it becomes a child of the innermost
 * open object. Every object is also put in the map by id. Event and action elements attach to
 * whichever object is on top of the stack. Because set members are looked up while the set element
 * is read, each member must already have been added to that object.
 */
package com.cs.dynamictheme;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.cs.dynamictheme.utils.DrawUtils;
import com.cs.dynamictheme_commerce_free.R;
import com.cs.gl.math3d.Point;
import com.cs.model.ModelItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the theme's wallpaper, res/xml/wallpaper_config.xml, in one pass. The root element holds
 * the drawer settings; each object element is an object, and object elements inside it are its
 * children. Inside an object, event elements map an event type to an action id, and the action
 * elements (move, rotate, bezier, scale, alpha, frame, set) are registered under their id. A set
 * names actions declared before it in the same object.
 */
public class WallpaperConfigParser {
    /**
     * The log tag used when the config cannot be read to the end.
     */
    private static final String TAG = "WallpaperConfigParser";

    /**
     * Indexes are the event ids, the interpolator types of Action.setInterpolator and the
     * ActionSet modes.
     */
    private static final List<String> EVENTS = Arrays.asList("auto", "click", "double_click");
    /**
     * indexOf returns -1 for a missing or unknown name. For example, an action with no
     * interpolator attribute passes -1 to setInterpolator.
     */
    private static final List<String> INTERPOLATORS = Arrays.asList("linear", "accelerate_decelerate",
            "decelerate");
    /**
     * "together" maps to 0 and "sequential" to 1.
     */
    private static final List<String> SET_MODES = Arrays.asList("together", "sequential");

    /**
     * For the launcher, on the caller's thread. Only auto actions start; they are the wallpaper's
     * own motion and keep where they end.
     */
    public static void parseConfigs(BaseWallpaperDrawer drawer, HashMap<String, Wallpaper3dObject> objectMap,
                                    ArrayList<Wallpaper3dObject> objects) {
        // Both collections are filled before any animation starts. The loop that follows walks
        // only the top-level list.
        parse(drawer, objectMap, objects);
        for (Wallpaper3dObject object : objects) {
            object.startAllAutoAnimations(false);
        }
    }

    /**
     * For the preview, where nobody taps: each object plays its first event action, and one that
     * ends puts the object back as configured.
     */
    public static void parsePreviewConfigs(BaseWallpaperDrawer drawer, HashMap<String, Wallpaper3dObject> objectMap,
                                           ArrayList<Wallpaper3dObject> objects) {
        parse(drawer, objectMap, objects);
        for (Wallpaper3dObject object : objects) {
            object.startAllAnimations(true);
        }
    }

    private static void parse(BaseWallpaperDrawer drawer, HashMap<String, Wallpaper3dObject> objectMap,
                              ArrayList<Wallpaper3dObject> objects) {
        // The innermost open object is at the top of the stack, where peek finds it.
        ArrayDeque<Wallpaper3dObject> open = new ArrayDeque<>();
        XmlResourceParser p = drawer.mContext.getResources().getXml(R.xml.wallpaper_config);
        try {
            // The loop starts from the current event, so no event is skipped, and it runs until
            // END_DOCUMENT.
            for (int type = p.getEventType(); type != XmlPullParser.END_DOCUMENT; type = p.next()) {
                // Only object elements are pushed, so only an object end tag pops; each push is
                // matched by exactly one pop.
                if (type == XmlPullParser.END_TAG && "object".equals(p.getName())) {
                    open.pop();
                } else if (type == XmlPullParser.START_TAG) {
                    String tag = p.getName();
                    if ("wallpaper".equals(tag)) {
                        readSettings(drawer, p);
                    } else if ("object".equals(tag)) {
                        Wallpaper3dObject object = readObject(drawer, p);
                        // An empty stack means the object sits at the top level.
                        if (open.isEmpty()) {
                            objects.add(object);
                        } else {
                            open.peek().addChild(object);
                        }
                        // An object with a duplicate id replaces the earlier map entry, but both
                        // objects stay in the tree.
                        objectMap.put(object.getId(), object);
                        // The object is pushed after it is attached, so the elements nested inside
                        // it go to it.
                        open.push(object);
                    } else if ("event".equals(tag)) {
                        Wallpaper3dObject object = open.peek();
                        object.addEvent(object.new Event(EVENTS.indexOf(str(p, "type")), str(p, "action")));
                    } else {
                        // Every other element name is read as an action, and names that are not
                        // listed fall to the set branch of readAction.
                        open.peek().addAction(str(p, "id"), readAction(open.peek(), tag, p));
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Objects and actions read before the failure stay in the map and list.
            Log.w(TAG, "Wallpaper config not read to the end", e);
        } finally {
            p.close();
        }
    }

    private static void readSettings(BaseWallpaperDrawer drawer, XmlPullParser p) {
        // Before the camera config, which zeroes it in mode -1.
        if (str(p, "max_offset") != null) {
            // max_offset is written in dp and converted to px here.
            drawer.setMaxOffset(DrawUtils.dip2px(num(p, "max_offset", 0)));
        }
        Point pivot = point(p, "camera_pivot", "0,0,0");
        drawer.setCameraConfig((int) num(p, "camera_mode", 0), pivot.x, pivot.y, pivot.z,
                num(p, "max_angle", drawer.getMaxCameraAngle()));
        Point offset = point(p, "camera_offset", "0,0,0");
        drawer.setCameraOffset(offset.x, offset.y, offset.z);
        // parseBoolean is false for null, so depth stays off unless the attribute is "true", in
        // any letter case.
        drawer.setDepthEnable(Boolean.parseBoolean(str(p, "depth")));
    }

    private static Wallpaper3dObject readObject(BaseWallpaperDrawer drawer, XmlPullParser p) throws IOException {
        Context context = drawer.mContext;
        Wallpaper3dObject object = new Wallpaper3dObject(str(p, "id"), drawer);
        String drawable = str(p, "drawable");
        if (drawable != null) {
            Resources res = context.getResources();
            // The drawable is looked up by name in the app's own package at run time. An unknown
            // name makes getIdentifier return 0, and getDrawable throws for that.
            object.setDrawable(drawable,
                    res.getDrawable(res.getIdentifier(drawable, "drawable", context.getPackageName())));
        }
        if (str(p, "model") != null) {
            ModelItem modelItem = new ModelItem(context, str(p, "model"));
            modelItem.setView(drawer.getBaseView());
            object.setModelItem(modelItem);
        }
        object.setBackground(Boolean.parseBoolean(str(p, "background")));
        // Unlike background and over_turn, which need "true", an object is visible unless the
        // attribute is exactly "false".
        object.setVisible(!"false".equals(str(p, "visible")));
        object.setScale(num(p, "scale", 1));
        // alpha is on the 0–255 scale and defaults to fully opaque, 255.
        object.setAlpha((int) num(p, "alpha", 255));
        object.setOverTurn(Boolean.parseBoolean(str(p, "over_turn")));
        object.setMapId((int) num(p, "map_id", 0));

        // Every object gets a translation: move definitions and the drawer's depth fallback read it.
        Point position = point(p, "position", "0,0,0");
        Wallpaper3dObject.Translation translation = new Wallpaper3dObject.Translation();
        translation.mXOffset = position.x;
        translation.mYOffset = position.y;
        translation.mZOffset = position.z;
        object.setTranslation(translation);

        // When pivot is missing, each of its coordinates is -1.
        Point pivot = point(p, "pivot", "-1,-1,-1");
        Wallpaper3dObject.Rotation rotation = object.getRotation();
        // The object's own rotation is filled in place. Rotation is accepted here because it is a
        // SelfRotation subtype.
        readAngles(p, "rotate", rotation);
        rotation.mPx = pivot.x;
        rotation.mPy = pivot.y;
        rotation.mPz = pivot.z;

        Point tilt = point(p, "tilt", "0,0,0");
        Wallpaper3dObject.SelfRotation selfRotation = object.getSelfRotation();
        readAngles(p, "self_rotate", selfRotation);
        selfRotation.mTiltX = tilt.x;
        selfRotation.mTiltY = tilt.y;
        selfRotation.mTiltZ = tilt.z;

        // A draw style is created only when the style attribute is present; width and height then
        // default to 0.
        if (str(p, "style") != null) {
            Wallpaper3dObject.DrawStyle style = new Wallpaper3dObject.DrawStyle();
            style.mStyle = (int) num(p, "style", 0);
            style.mWidth = (int) num(p, "width", 0);
            style.mHeight = (int) num(p, "height", 0);
            object.setDrawStyle(style);
        }
        return object;
    }

    private static Wallpaper3dObject.Action readAction(Wallpaper3dObject object, String tag, XmlPullParser p) {
        Wallpaper3dObject.Action action;
        switch (tag) {
            case "move":
                Wallpaper3dObject.MoveAction move = object.new MoveAction();
                Point offset = point(p, "offset", null);
                if (offset != null) {
                    move.setOffset(offset.x, offset.y, offset.z);
                }
                // from and to stay null when they are missing.
                move.setFrom(point(p, "from", null));
                move.setTo(point(p, "to", null));
                move.setOffsetDefinition(str(p, "offset_def"));
                move.setFromDefinition(str(p, "from_def"));
                move.setToDefinition(str(p, "to_def"));
                move.setCycleMode(Boolean.parseBoolean(str(p, "cycle")));
                move.setSpeed(num(p, "speed", 0));
                action = move;
                break;
            case "rotate":
                Wallpaper3dObject.RotateAction rotate = object.new RotateAction();
                // degree gives null for any missing attribute.
                rotate.setFrom(degree(p, "from"));
                rotate.setTo(degree(p, "to"));
                rotate.setOffset(degree(p, "offset"));
                rotate.setAnchor(point(p, "anchor", null));
                rotate.mTilt = degree(p, "tilt");
                action = rotate;
                break;
            case "bezier":
                // Points are separated by semicolons, and each point is x,y,z; for example,
                // "0,0,0;100,50,0" gives two points.
                String[] values = str(p, "points").split(";");
                Point[] points = new Point[values.length];
                for (int i = 0; i < values.length; i++) {
                    points[i] = point(values[i]);
                }
                Wallpaper3dObject.BezierMoveAction bezier = object.new BezierMoveAction();
                // count defaults to 10.
                bezier.setPoints((int) num(p, "count", 10), points);
                action = bezier;
                break;
            case "scale":
                Wallpaper3dObject.ScaleAction scale = object.new ScaleAction();
                // The defaults come from the scale the object element already set. For example, an
                // object with scale="2" and a scale action with only to="3" animates from 2 to 3.
                scale.setFrom(num(p, "from", object.getScale()));
                scale.setTo(num(p, "to", object.getScale()));
                action = scale;
                break;
            case "alpha":
                Wallpaper3dObject.AlphaAction alpha = object.new AlphaAction();
                // Alpha actions use the 0–1 scale, so an object alpha of 204 gives a default of
                // 0.8.
                alpha.setFrom(num(p, "from", object.getAlpha() / 255f));
                alpha.setTo(num(p, "to", object.getAlpha() / 255f));
                action = alpha;
                break;
            case "frame":
                Wallpaper3dObject.FrameAction frame = object.new FrameAction();
                frame.setStart((int) num(p, "start", 0));
                // end defaults to the model's last frame index; for example, 30 frames gives 29.
                frame.setEnd((int) num(p, "end", object.getModelItem().getFrameCount() - 1));
                action = frame;
                break;
            default: // set
                // Ids are split on commas and trimmed, so "a, b" names "a" and "b". Each id is
                // resolved right away, so it must refer to an action already added to this object.
                String[] ids = str(p, "actions").split(",");
                Wallpaper3dObject.Action[] members = new Wallpaper3dObject.Action[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    members[i] = object.getAction(ids[i].trim());
                }
                action = object.new ActionSet(SET_MODES.indexOf(str(p, "mode")), members);
                break;
        }
        // The tag is the same id that parse uses as the addAction key.
        action.setTag(str(p, "id"));
        // A set's duration would override its members' own, so it is set only when given.
        if (str(p, "duration") != null) {
            action.setDuration((long) num(p, "duration", 0));
        }
        action.setStartDelay((long) num(p, "start_delay", 0));
        // A missing or unknown interpolator name arrives as -1.
        action.setInterpolator(INTERPOLATORS.indexOf(str(p, "interpolator")));
        if (str(p, "repeat_count") != null) {
            // RESTART is used unless repeat_mode is exactly "reverse", and repeat is set only when
            // repeat_count is given.
            action.setRepeat("reverse".equals(str(p, "repeat_mode")) ? ValueAnimator.REVERSE : ValueAnimator.RESTART,
                    (int) num(p, "repeat_count", 0));
        }
        return action;
    }

    private static String str(XmlPullParser p, String name) {
        // Attributes are read with no namespace; a missing attribute gives null.
        return p.getAttributeValue(null, name);
    }

    private static float num(XmlPullParser p, String name, float defaultValue) {
        String value = str(p, name);
        // A present attribute must parse as a float; a missing one gives the default.
        return value != null ? Float.parseFloat(value) : defaultValue;
    }

    private static Point point(XmlPullParser p, String name, String defaultValue) {
        String value = str(p, name);
        // The attribute wins over the default string; with neither, the result is null.
        return value != null ? point(value) : defaultValue != null ? point(defaultValue) : null;
    }

    private static Point point(String value) {
        // The value must hold at least three comma-separated numbers, and spaces around them are
        // trimmed; for example, "1, 2 ,3" gives (1, 2, 3).
        String[] c = value.split(",");
        return new Point(Float.parseFloat(c[0].trim()), Float.parseFloat(c[1].trim()),
                Float.parseFloat(c[2].trim()));
    }

    /**
     * Sets the rotation angles, 0 where the attribute is missing.
     */
    private static void readAngles(XmlPullParser p, String name, Wallpaper3dObject.SelfRotation rotation) {
        Point angles = point(p, name, "0,0,0");
        rotation.mXRotate = angles.x;
        rotation.mYRotate = angles.y;
        rotation.mZRotate = angles.z;
    }

    private static Wallpaper3dObject.Degree degree(XmlPullParser p, String name) {
        Point point = point(p, name, null);
        return point != null ? new Wallpaper3dObject.Degree().set(point) : null;
    }
}
