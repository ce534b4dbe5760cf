/*
 * Base for GL activities. On create it sets global GL options, builds a GLContentView surface with
 * an overlay frame, fills it from the subclass's initContentView, and adds a plain 2D FrameLayout
 * above it. Lifecycle callbacks post ActivityStateEvent codes (pause 0, resume 1, stop 2, start
 * 3), and finish ends the whole process.
 */
package com.cs.dynamictheme;

import android.os.Bundle;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cs.dynamictheme.event.ActivityStateEvent;
import com.cs.dynamictheme.utils.DrawUtils;
import com.cs.gl.GLActivity;
import com.cs.gl.Timer;
import com.cs.gl.graphics.GLCanvas;
import com.cs.gl.view.GLContentView;
import com.cs.gl.view.GLView;

import org.greenrobot.eventbus.EventBus;

public abstract class GLBaseActivity extends GLActivity {
	protected GLContentView mContentView;
	protected FrameLayout m2DViewLayer;
	protected FrameLayout mOverlayViewGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initComponents();
	}
	
	private void initComponents() {
		// Global GL settings are applied before the content view is created.
		GLCanvas.setDefaultFov(60f);
		Timer.setAutoUpdate(hashCode(), false);
		GLContentView.sEnableAutoCleanUp = true;
		GLContentView.resetFrameTimeStamp();
		
		// The anonymous subclass resets DrawUtils density on every size change, such as a
		// rotation.
		mContentView = new GLContentView(getApplicationContext(), false) {
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				DrawUtils.resetDensity(GLBaseActivity.this.getApplicationContext());
			}
		};
		mOverlayViewGroup = new FrameLayout(getApplicationContext());
		mContentView.setOverlayedViewGroup(mOverlayViewGroup);
		mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setSurfaceView(mContentView, true);
		
		// The subclass's initContentView runs here, inside onCreate, so fields the subclass sets
		// after super.onCreate are still unset.
		mContentView.setContentView(initContentView());
		
		m2DViewLayer = new FrameLayout(getApplicationContext());
		// Added after the surface, so the 2D layer draws on top of it.
		addContentView(m2DViewLayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Puts the new surface at index 0 of the old view's parent, so siblings stay above it. The old
	 * view must still be attached to a parent.
	 */
	public void reCreateSurfaceView(){
		GLContentView oldContentView = mContentView;
		super.reCreateSurfaceView(false);
		mContentView = getSurfaceView();
		ViewGroup parent = (ViewGroup)oldContentView.getParent();
		parent.removeViewInLayout(oldContentView);
		parent.addView(mContentView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().post(new ActivityStateEvent(0));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().post(new ActivityStateEvent(1));
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().post(new ActivityStateEvent(3));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().post(new ActivityStateEvent(2));
	}
	
	@Override
	public void finish() {
		super.finish();
		// Killing the process discards all static state, including DynamicThemeState, so the next
		// launch initializes from scratch.
		Process.killProcess(Process.myPid());
	}
	
	protected abstract GLView initContentView();
}
