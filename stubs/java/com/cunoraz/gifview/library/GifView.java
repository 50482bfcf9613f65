/*
 * Stand-in for com.cunoraz.gifview.library.GifView (the gifview library, not served by any
 * registry the build can reach). The app only places it in a layout and shows or hides it, so
 * this is a plain View that draws its image, fitted and centred: the resource named by
 * android:src in the layout (the first frame of a GIF). It does not animate.
 */
package com.cunoraz.gifview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private Drawable mDrawable;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (resId != 0) {
            try {
                mDrawable = context.getResources().getDrawable(resId, context.getTheme());
            } catch (Exception e) {
                // a resource that cannot be decoded leaves the view empty
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = mDrawable == null ? 0 : Math.max(0, mDrawable.getIntrinsicWidth());
        int h = mDrawable == null ? 0 : Math.max(0, mDrawable.getIntrinsicHeight());
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable == null) return;
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;
        int iw = mDrawable.getIntrinsicWidth();
        int ih = mDrawable.getIntrinsicHeight();
        // Fit centre; a drawable without a size (a colour) fills the view.
        float scale = (iw <= 0 || ih <= 0) ? 0 : Math.min((float) w / iw, (float) h / ih);
        int dw = scale == 0 ? w : Math.round(iw * scale);
        int dh = scale == 0 ? h : Math.round(ih * scale);
        int left = getPaddingLeft() + (w - dw) / 2;
        int top = getPaddingTop() + (h - dh) / 2;
        mDrawable.setBounds(left, top, left + dw, top + dh);
        mDrawable.draw(canvas);
    }
}
