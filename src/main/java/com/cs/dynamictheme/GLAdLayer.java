/*
 * GL relative layout that, on construction, adds a GLViewWrapper sized to match the layer itself.
 */
package com.cs.dynamictheme;

import android.content.Context;
import android.util.AttributeSet;

import com.cs.gl.view.GLRelativeLayout;
import com.cs.gl.view.GLViewWrapper;

public class GLAdLayer extends GLRelativeLayout {
	private GLViewWrapper mGLViewWrapper;

	public GLAdLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The wrapper fills the whole layer.
		mGLViewWrapper = new GLViewWrapper(context);
		addView(mGLViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
