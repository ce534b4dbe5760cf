/*
 * Root view of the popup dialogs. It inflates the shared dialog layout into itself and, after
 * drawing its children, cuts a nine-patch mask shape out of a top strip while the top image is
 * visible. BaseDialog builds one per dialog, looks up its child views by id, and routes top-image
 * changes through setTopImage. The top bitmap starts as a banner resource and is only checked for
 * null before masking; its pixels are not used in the mask drawing.
 */
package com.cs.dynamictheme.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.dynamictheme.utils.DrawUtils;
import com.cs.dynamictheme_commerce_free.R;

/**
 * Base view of dialog for pop display.
 *
 */
public class BaseDialogView extends LinearLayout {

    /**
     * Area the mask nine-patch is stretched over: 24dp in from each side, covering the top 6.7dp.
     * setRect rebuilds it on every draw pass.
     */
    private Rect mMaskRect;

    /**
     * Top image view from this dialog.
     */
    protected ImageView mTopImageView;

    protected ImageView mCloseImageView;

    /**
     * Bitmap currently shown in the top image view.
     */
    private Bitmap mOriginalBitmap;

    /**
     * Bound mask bitmap.
     */
    private Bitmap mMask;

    public BaseDialogView(Context context) {
        this(context, null);
    }

    public BaseDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Decoded before inflation; dispatchDraw builds a NinePatch from this bitmap's chunk.
        mMask = BitmapFactory.decodeResource(getResources(),
                R.drawable.dialogs_ad_mark_outside);

        LayoutInflater.from(context)
                .inflate(R.layout.launcher_base_dialog_layout, this);

        mOriginalBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.guide_enter_theme_store_banner);

        mTopImageView = findViewById(R.id.dialog_top_image);
        mCloseImageView = findViewById(R.id.dialog_close_img);
        // 调整根布局的左右和上方padding
        View rootView = findViewById(R.id.root_view);
        // Sets 10dp side padding and raises the top padding by 6dp from the layout value. For
        // example, with dip2px(6f) = 12px, a top padding of 20px becomes 8px.
        rootView.setPadding(DrawUtils.dip2px(10f),
                rootView.getPaddingTop() - DrawUtils.dip2px(6f),
                DrawUtils.dip2px(10f), rootView.getPaddingBottom());
    }

    public void setTopImage(int resId) {
        // If decoding throws, the exception is only printed and the previous bitmap is set again.
        // Unlike the Bitmap overload, this does not call invalidate.
        try {
            mOriginalBitmap = BitmapFactory.decodeResource(getResources(), resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTopImageView.setImageBitmap(mOriginalBitmap);
    }

    public void setTopImage(Bitmap bitmap) {
        // Null or recycled bitmaps are ignored, leaving the current image as it was.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        mOriginalBitmap = bitmap;
        mTopImageView.setImageBitmap(mOriginalBitmap);
        invalidate();
    }

    private void setRect() {
        if (mOriginalBitmap != null) {
            int bottom = DrawUtils.dip2px(6.7f);
            int left = DrawUtils.dip2px(24f);

            // The right edge mirrors the left inset, so the strip is centered. For example, a
            // 300px measured width with a 48px inset gives a strip from 48 to 252.
            int right = getMeasuredWidth() - left;
            int top = 0;
            mMaskRect = new Rect(left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that DST_OUT erases their pixels in proportion to the mask's
        // alpha, cutting the shape out of the top edge.
        super.dispatchDraw(canvas);
        //top image view visible

        if (mTopImageView != null && mTopImageView.getVisibility() == View.VISIBLE) {
            if (mOriginalBitmap != null) {
                setRect();
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.DST_OUT));
                new NinePatch(mMask, mMask.getNinePatchChunk(), null).draw(canvas, mMaskRect, paint);
                paint.setXfermode(null);
            }
        }

    }

}
