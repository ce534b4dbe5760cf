/*
 * Dialog variant that shows only the description text and the OK and Cancel buttons. Callers can
 * cap the description's line count.
 */
package com.cs.dynamictheme.dialog;

import android.app.Activity;

/**
 * 弹框类型3：隐藏顶部图片、右上角的"关闭"按钮、左侧图片和标题，
 * 显示描述内容以及OK和Cancel按钮。
 *
 */
public class DialogStyle3 extends BaseDialog {

	public DialogStyle3(Activity activity) {
		super(activity);
	}

	@Override
	public void initDialog() {
		setTopImageVisible(false);
		setCloseImageVisible(false);
		setContentLeftImageVisible(false);
		// With the title hidden, later setContentTitle calls do nothing, because BaseDialog only
		// sets text on visible views.
		setContentTitleVisible(false);
		mOkButton.setTextColor(mOkButtonPressedColor);
	}

	/**
	 * 设置描述内容的最大行数。
	 */
	public void setContentDescriptionMaxLines(int maxLines) {
		if (mContentDescriptView != null) {
			mContentDescriptView.setMaxLines(maxLines);
		}
	}
	
}
