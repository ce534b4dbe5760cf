package com.cs.dynamictheme;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cs.dynamictheme_commerce_free.R;
import com.cs.gl.widget.GLTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the theme app as the launcher icon would, on a 360 x 640 dp phone without the launcher,
 * and prints what the screen shows once loading is over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeAppExample {
    @Test
    public void run() {
        // setup() idles the main looper, which plays the loading animation frame by frame until
        // the preview's background parse is over.
        DynamicThemeActivity activity = Robolectric.buildActivity(DynamicThemeActivity.class).setup().get();

        System.out.println("Description: " + ((GLTextView) activity.findViewById(R.id.txt_desc)).getText());
        System.out.println("Button:      " + ((GLTextView) activity.findViewById(R.id.btn_action)).getText());
        View preview = activity.findViewById(R.id.preview);
        View workspace = activity.findViewById(R.id.launcher_workspace);
        System.out.println("Preview:     " + preview.getWidth() + " x " + preview.getHeight()
                + " px, wallpaper drawn in a " + workspace.getWidth() + " x " + workspace.getHeight() + " px workspace");
        System.out.println("Wallpaper:   " + ((BaseWallpaperDrawer) DynamicThemeState.getWallpaperDrawer())
                .mWallpaper3dObjects.size() + " objects loaded from the theme's config");
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View layer = content.getChildAt(i);
            if (layer instanceof LoadingContainer || layer instanceof FullAdContainer) {
                System.out.println((layer instanceof LoadingContainer ? "Loading:     " : "Ad layer:    ")
                        + (layer.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
            }
        }
        System.out.println("Exit dialog: " + (ShadowDialog.getLatestDialog() == null ? "not shown" : "shown"));
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            System.out.println("Broadcast:   " + intent.getAction());
        }
    }
}
