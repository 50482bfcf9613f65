package com.ke51.market.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round check box drawn on a Canvas: a grey ring when unchecked, a filled circle with a white
 * tick when checked. A click toggles it with a short animation. The listener hears every change
 * of state, from a click or from setChecked.
 */
public class SmoothCheckBox extends View {
    private static final int COLOR_CHECKED = Color.parseColor("#EA6B2C");
    private static final int COLOR_UNCHECKED_STROKE = Color.parseColor("#CCCCCC");
    private static final long ANIM_DURATION = 200;
    private static final int DEF_SIZE_DP = 25;

    private boolean mChecked;
    /**
     * 0 = fully unchecked, 1 = fully checked; drawing follows this value while animating.
     */
    private float mFraction;
    private ValueAnimator mAnimator;
    private OnCheckedChangeListener mListener;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTickPath = new Path();
    private final RectF mOval = new RectF();

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(COLOR_CHECKED);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(COLOR_UNCHECKED_STROKE);
        mTickPaint.setStyle(Paint.Style.STROKE);
        mTickPaint.setColor(Color.WHITE);
        mTickPaint.setStrokeCap(Paint.Cap.ROUND);
        mTickPaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!isChecked(), true);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) (DEF_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        int w = resolveSize(def, widthMeasureSpec);
        int h = resolveSize(def, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) return;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float radius = size / 2f;
        float stroke = Math.max(1f, size / 12f);

        // the ring, inset by half its width so it is not clipped
        mStrokePaint.setStrokeWidth(stroke);
        mOval.set(cx - radius + stroke / 2, cy - radius + stroke / 2, cx + radius - stroke / 2, cy + radius - stroke / 2);
        canvas.drawOval(mOval, mStrokePaint);

        // the fill grows from the centre with the fraction
        if (mFraction > 0) {
            float r = radius * mFraction;
            canvas.drawCircle(cx, cy, r, mFillPaint);
        }

        // the tick appears in the second half of the animation
        if (mFraction > 0.5f) {
            float alpha = (mFraction - 0.5f) * 2;
            mTickPaint.setAlpha((int) (255 * alpha));
            mTickPaint.setStrokeWidth(stroke * 1.5f);
            mTickPath.reset();
            mTickPath.moveTo(cx - radius * 0.45f, cy + radius * 0.02f);
            mTickPath.lineTo(cx - radius * 0.12f, cy + radius * 0.33f);
            mTickPath.lineTo(cx + radius * 0.45f, cy - radius * 0.28f);
            canvas.drawPath(mTickPath, mTickPaint);
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /**
     * With animate the fill and tick grow (or shrink) over 200 ms; otherwise the new state shows
     * at once. The listener is told only when the state really changes.
     */
    public void setChecked(boolean checked, boolean animate) {
        boolean changed = mChecked != checked;
        mChecked = checked;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        float target = checked ? 1f : 0f;
        if (animate && changed) {
            mAnimator = ValueAnimator.ofFloat(mFraction, target);
            mAnimator.setDuration(ANIM_DURATION);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mFraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else {
            mFraction = target;
            invalidate();
        }
        if (changed && mListener != null) {
            mListener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }
}
