package com.cs.dynamictheme.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.dynamictheme.DynamicThemeState;
import com.cs.dynamictheme.utils.WindowController;
import com.cs.dynamictheme_commerce_free.R;

/**
 * 弹出框基类
 *
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Content image which is drawn before content title.
     */
    protected ImageView mContentLeftImageView;

    protected ImageView mFBAdChoiceView;

    /**
     * Content title View.
     */
    protected TextView mContentTitleView;

    /**
     * Description View, below content title.
     */
    protected TextView mContentDescriptView;
    /**
     * The cancel button to cancel this dialog.
     */
    protected Button mCancelButton;
    /**
     * The ok button to proceed after clicking it.
     */
    protected Button mOkButton;

    /**
     * OnClick effect for mOkButton, modify the text color.
     */
    protected int mOkButtonPressedColor;
    /**
     * OnClick effect for mOkButton, original color;
     */
    protected int mOkButtonDimColor;

    /**
     * Top image view from this dialog.
     */
    protected ImageView mTopImageView;

    /**
     * Input edit text widget.
     */
    protected EditText mEditText;
    /**
     * The layout that contains edit text.
     */
    protected LinearLayout mEditTextLayout;

    /**
     * Show the error tips of edittext.
     */
    protected RelativeLayout mEditTextErrorView;

    protected ImageView mCloseImageView;

    protected ViewGroup mTopImageLayout;

    protected ViewGroup mContentLayout;

    protected ViewGroup mCustomLayout;

    /**
     * The content view of this dialog, total.
     */
    protected BaseDialogView mContentView;

    private Activity mActivity;

    /**
     * Order matters: init() creates mContentView before setContentView, and initDialog() runs
     * after the views are found. It runs inside this constructor, before any subclass fields are
     * initialized.
     */
    public BaseDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        init();
        setContentView(mContentView);

        initDialog();

        // Full screen width in portrait; in landscape the screen height is used as the width
        // instead.
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowController.getScreenWidth();
        if (!WindowController.isPortrait()) {
            p.width = WindowController.getScreenHeight();// 横屏宽度改为高度
        }
        getWindow().setAttributes(p);

    }

    /**
     * Override this function to set up the style of this dialog, such as
     * which views are visible and their colors.
     */
    public abstract void initDialog();

    /**
     * requestWindowFeature must come before setContentView, which the constructor calls after
     * init().
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background, so only the inflated layout is visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mContentView = new BaseDialogView(mActivity);
        mTopImageView = mContentView
                .findViewById(R.id.dialog_top_image);
        mCloseImageView = mContentView
                .findViewById(R.id.dialog_close_img);
        mContentLeftImageView = mContentView
                .findViewById(R.id.ad_dialog_left_content_img);
        mContentTitleView = mContentView
                .findViewById(R.id.ad_dialog_content_title);
        mContentDescriptView = mContentView
                .findViewById(R.id.ad_dialog_content_description);
        mCancelButton = mContentView
                .findViewById(R.id.dialog_cancel_button);
        mOkButton = mContentView.findViewById(R.id.dialog_ok_button);
        // Colors are resolved through DynamicThemeState.sContext, not through the activity.
        mOkButtonPressedColor = DynamicThemeState.sContext
                .getResources()
                .getColor(R.color.base_dialog_ok_button_pressed_text_color);
        mOkButtonDimColor = DynamicThemeState.sContext.getResources().getColor(
                R.color.base_dialog_cancel_button_normal_text_color);

        mEditText = mContentView.findViewById(R.id.edit_input_edittext);
        mEditTextLayout = mContentView.findViewById(R.id.edit_input_edittext_layout);
        mEditTextErrorView = mContentView.findViewById(R.id.edit_input_error);

        mTopImageLayout = mContentView.findViewById(R.id.top_img_layout);
        mContentLayout = mContentView.findViewById(R.id.content_layout);
        mCustomLayout = mContentView.findViewById(R.id.custom_layout);
        // getCustomView() is called twice during construction, before subclass fields exist; an
        // override that returns a view on the first call must also return one on the second.
        if (getCustomView() != null) {
			mCustomLayout.addView(getCustomView());
		}
        mFBAdChoiceView = mContentView.findViewById(R.id.fb_ad_choice_link);

    }

    /**
     * 设置上方图片布局是否显示。
     */
    public void setTopImageLayoutVisible(boolean visible) {
        // Hidden parts use GONE, so they take no space in the layout.
        if (mTopImageLayout != null) {
            int visibility = View.GONE;
            if (visible) {
                visibility = View.VISIBLE;
            }
            mTopImageLayout.setVisibility(visibility);
        }
    }

    /**
     * 设置内容布局是否显示。
     */
    public void setContentLayoutVisible(boolean visible) {
        if (mContentLayout != null) {
            int visibility = View.GONE;
            if (visible) {
                visibility = View.VISIBLE;
            }
            mContentLayout.setVisibility(visibility);
        }
    }

    /**
     * 是否设置自定义按钮布局
     */
    public void setCustomLayoutVisible(boolean visible) {
        if (mCustomLayout != null) {
            int visibility = View.GONE;
            if (visible) {
                visibility = View.VISIBLE;
            }
            mCustomLayout.setVisibility(visibility);
        }
    }
    
    /**
     * Hook for adding a view to mCustomLayout. It runs from the constructor, and the default
     * returns null.
     */
    public View getCustomView(){
		return null;
    }

    /**
     * Set the top image from resource id.
     *
     * @param resId Non-zero resource id.
     */
    public void setTopImage(int resId) {
        // Content setters do nothing while their view is not VISIBLE, so set visibility first. A
        // hidden view keeps its old content, and the skipped value is not applied when it is shown
        // later.
        if (mTopImageView != null && mTopImageView.getVisibility() == View.VISIBLE) {
            // Goes through mContentView so its mask is drawn for the new bitmap.
            mContentView.setTopImage(resId);
        }
    }

    /**
     * Set the top image from a bitmap.
     *
     * @param bitmap Bitmap data to set.
     */
    public void setTopImage(Bitmap bitmap) {
        if (mTopImageView != null && mTopImageView.getVisibility() == View.VISIBLE) {
            mContentView.setTopImage(bitmap);
        }
    }

    /**
     * Set the EditText visible.
     */
    public void setEditTextVisible(boolean visible) {
        if (mEditTextLayout != null) {
            int visibility = View.GONE;
            if (visible) {
                visibility = View.VISIBLE;
            }
            mEditTextLayout.setVisibility(visibility);
        }
    }

    /**
     * Set the default text of the EditText.
     */
    public void setEditTextText(String text) {
        if (mEditText != null) {
            mEditText.setText(text);
        }
    }

    /**
     * Set the top image view visible.
     */
    public void setTopImageVisible(boolean visible) {
        if (mTopImageView != null) {
            int visibility = View.GONE;
            if (visible) {
                visibility = View.VISIBLE;
            }
            mTopImageView.setVisibility(visibility);
        }
    }

    /**
     * Set the close image view visible.
     */
    public void setCloseImageVisible(boolean visible) {
        if (mCloseImageView != null) {
            int visibility = View.GONE;
            if (visible) {
                visibility = View.VISIBLE;
            }
            mCloseImageView.setVisibility(visibility);
            // mContentView draws its mask in dispatchDraw, so it is redrawn after the change.
            mContentView.invalidate();
        }
    }

    /**
     * Unlike the other setters, this applies even while the close image is hidden.
     */
    public void setCloseImageDrawable(int resId) {
        if (mCloseImageView != null) {
            mCloseImageView.setImageResource(resId);
        }
    }

    /**
     * Set the content left image visible.
     */
    public void setContentLeftImageVisible(boolean visible) {
        if (mContentLeftImageView != null) {
            int visibility = View.GONE;
            if (visible) {
                visibility = View.VISIBLE;
            }
            mContentLeftImageView.setVisibility(visibility);
            mContentView.invalidate();
        }
    }

    /**
     * 标注是不是广告
     */
    public void setAdMaskVisible(boolean visible) {
        // setCompoundDrawables draws nothing without bounds, so bounds are set to the drawable's
        // minimum size first.
        if (visible) {
            if (mContentTitleView != null) {
                Drawable drawable = DynamicThemeState.sContext.getResources().getDrawable(
                        R.drawable.dialogs_ad_mark);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                mContentTitleView.setCompoundDrawables(drawable, null, null,
                        null);
            }
        } else {
            if (mContentTitleView != null) {
                mContentTitleView.setCompoundDrawables(null, null, null,
                        null);
            }
        }
    }

    /**
     * Set the mContentLeftImageView from resource id.
     *
     * @param resId Non-zero resource id.
     */
    public void setContentLeftImage(int resId) {
        if (mContentLeftImageView != null && mContentLeftImageView.getVisibility() == View.VISIBLE) {
            mContentLeftImageView.setImageResource(resId);
        }
    }

    /**
     * Set the mContentLeftImageView from bitmap.
     *
     * @param bitmap Bitmap data to set.
     */
    public void setContentLeftImage(Bitmap bitmap) {
        if (mContentLeftImageView != null && mContentLeftImageView.getVisibility() == View.VISIBLE) {
            mContentLeftImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * To set the content title visible.
     */
    public void setContentTitleVisible(boolean visible) {
        if (mContentTitleView != null) {
            int visibility = View.GONE;
            if (visible) {
                visibility = View.VISIBLE;
            }
            mContentTitleView.setVisibility(visibility);
        }
    }

    /**
     * To set the description view visible.
     */
    public void setContentDescriptionVisible(boolean visible) {
        if (mContentDescriptView != null) {
            int visibility = View.GONE;
            if (visible) {
                visibility = View.VISIBLE;
            }
            mContentDescriptView.setVisibility(visibility);
        }
    }

    /**
     * To set the content title.
     */
    public void setContentTitle(int resId) {
        // Same visibility rule: ignored while the title is not VISIBLE.
        if (mContentTitleView != null
                && mContentTitleView.getVisibility() == View.VISIBLE) {
            mContentTitleView.setText(resId);
        }
    }

    /**
     * To set the content title.
     */
    public void setContentTitle(CharSequence title) {
        if (mContentTitleView != null
                && mContentTitleView.getVisibility() == View.VISIBLE) {
            mContentTitleView.setText(title);
        }
    }

    /**
     * To set the content description.
     */
    public void setContentDescription(int resId) {
        if (mContentDescriptView != null
                && mContentDescriptView.getVisibility() == View.VISIBLE) {
            mContentDescriptView.setText(resId);
        }
    }

    /**
     * To set the content description.
     */
    public void setContentDescription(CharSequence description) {
        if (mContentDescriptView != null
                && mContentDescriptView.getVisibility() == View.VISIBLE) {
            mContentDescriptView.setText(description);
        }
    }

    /**
     * To set the cancel button visible.
     */
    public void setCancelButtonVisible(boolean visible) {
        if (mCancelButton != null) {
            int visibility = View.GONE;
            if (visible) {
                visibility = View.VISIBLE;
            }
            mCancelButton.setVisibility(visibility);
        }
    }

    /**
     * To set the ok button visible.
     */
    protected void setOkButtonVisible(boolean visible) {
        if (mOkButton != null) {
            int visibility = View.GONE;
            if (visible) {
                visibility = View.VISIBLE;
            }
            mOkButton.setVisibility(visibility);
        }
    }

    /**
     * Set the text of OKButton.
     */
    public void setOkButtonText(CharSequence okText) {
        // Ignored while the OK button is hidden, so call setOkButtonVisible(true) first.
        if (mOkButton != null && mOkButton.getVisibility() == View.VISIBLE) {
            mOkButton.setText(okText);
        }
    }

    /**
     * Set the text of OKButton.
     */
    public void setOkButtonText(int resId) {
        if (mOkButton != null && mOkButton.getVisibility() == View.VISIBLE) {
            mOkButton.setText(resId);
        }
    }

    public void setCancelButtonText(CharSequence cancelText) {
        if (mCancelButton != null && mCancelButton.getVisibility() == View.VISIBLE) {
            mCancelButton.setText(cancelText);
        }
    }

    /**
     * Set the text of cancelButton.
     */
    public void setCancelButtonText(int resId) {
        if (mCancelButton != null && mCancelButton.getVisibility() == View.VISIBLE) {
            mCancelButton.setText(resId);
        }
    }

    /**
     * Set the OnClickListener of the Cancel Button.
     */
    public void setCancelButtonClickListener(View.OnClickListener listener) {
        // A listener passed while the button is hidden is dropped, not kept for later.
        if (mCancelButton != null && mCancelButton.getVisibility() == View.VISIBLE) {
            mCancelButton.setOnClickListener(listener);
        }
    }

    /**
     * Set the OnClickListener of the OK Button.
     */
    public void setOkButtonClickListener(View.OnClickListener listener) {
        if (mOkButton != null && mOkButton.getVisibility() == View.VISIBLE) {
            mOkButton.setOnClickListener(listener);
        }
    }

    @Override
    public void show() {
        // Showing a dialog over a finishing activity can fail, so the call is skipped then. A null
        // activity is still allowed.
        if (mActivity == null || !mActivity.isFinishing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Also runs for a finishing activity, so the window does not outlive it; any exception
        // from super.dismiss() is swallowed.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * show dialog after {@param}duration millis
     */
    public void show(long duration) {

        // new Handler() binds to the calling thread's Looper, so call this on a thread that has
        // one. The isFinishing check runs when the delay ends, not at call time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseDialog.this.show();
            }
        }, duration);
    }

    /**
     * dismiss dialog after {@param}duration millis
     */
    public void dismiss(long duration) {
        // Same as show(long): needs a Looper thread, and the isFinishing check happens at run
        // time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseDialog.this.dismiss();
            }
        }, duration);
    }

    /**
     * 设置关闭按钮的点击监听。
     */
    public void setCloseDialogListener(View.OnClickListener listener) {
        // Ignored while the close image is hidden.
        if (mCloseImageView != null && mCloseImageView.getVisibility() == View.VISIBLE) {
            mCloseImageView.setOnClickListener(listener);
        }
    }
}
