package com.ke51.market.view.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a scrolling view T under a header. When T is scrolled to its top, a downward drag pulls
 * the header open ("下拉刷新"); once it is pulled past the refresh height it reads "松开刷新", and
 * letting go starts the refresh: the header stays open with a spinner ("正在刷新...") and the
 * listener's onPullDownToRefresh runs. The owner closes it with onRefreshComplete / onReset when
 * its work is done. Only the pull from the start is offered.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float FRICTION = 2.0f;
    private static final int REFRESH_HEIGHT_DP = 56;

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    protected T mRefreshableView;
    private LinearLayout mHeader;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;

    private OnRefreshListener2<T> mListener;
    private int mState = STATE_RESET;
    private final int mTouchSlop;
    private final int mRefreshHeight;
    private boolean mIsBeingDragged;
    private float mInitialY;
    private float mLastX;
    private float mLastY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The layout's padding is meant for the wrapped view, which gets the same attributes.
        setPadding(0, 0, 0, 0);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, REFRESH_HEIGHT_DP,
                getResources().getDisplayMetrics());

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(HORIZONTAL);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(GONE);
        mHeader.addView(mHeaderProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mHeaderText = new TextView(context);
        mHeaderText.setTextColor(Color.parseColor("#999999"));
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mHeaderText.setPadding(mRefreshHeight / 4, 0, 0, 0);
        mHeader.addView(mHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        onReset();
    }

    /**
     * Builds the wrapped view; it receives the layout's attributes.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the wrapped view shows its very top, so a downward drag is a pull.
     */
    protected abstract boolean isReadyForPullStart();

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /**
     * Ends the refresh started by a pull.
     */
    public final void onRefreshComplete() {
        if (mState == STATE_REFRESHING) {
            onReset();
        }
    }

    /**
     * Closes the header and makes the view ready for the next pull.
     */
    public void onReset() {
        mIsBeingDragged = false;
        setState(STATE_RESET);
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isReadyForPullStart()) {
                    float dy = event.getY() - mLastY;
                    float dx = Math.abs(event.getX() - mLastX);
                    // A clear downward drag, more vertical than horizontal, starts the pull.
                    if (dy > mTouchSlop && dy > dx) {
                        mIsBeingDragged = true;
                        mInitialY = event.getY();
                        mLastY = event.getY();
                    }
                }
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mState == STATE_REFRESHING) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. an empty grid.
                if (isReadyForPullStart()) {
                    mLastX = event.getX();
                    mLastY = mInitialY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && isReadyForPullStart() && event.getY() - mLastY > mTouchSlop) {
                    mIsBeingDragged = true;
                    mInitialY = event.getY();
                }
                if (mIsBeingDragged) {
                    mLastY = event.getY();
                    pull(Math.round(Math.max(0, mLastY - mInitialY) / FRICTION));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == STATE_RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        onReset();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void pull(int distance) {
        // The header may be pulled to twice the refresh height; past the refresh height a
        // release refreshes.
        setHeaderHeight(Math.min(distance, mRefreshHeight * 2));
        setState(distance >= mRefreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
    }

    private void startRefresh() {
        setState(STATE_REFRESHING);
        setHeaderHeight(mRefreshHeight);
        if (mListener != null) {
            mListener.onPullDownToRefresh(this);
        }
    }

    private void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                mHeaderProgress.setVisibility(GONE);
                mHeaderText.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                mHeaderProgress.setVisibility(VISIBLE);
                mHeaderText.setText("正在刷新...");
                break;
            default:
                mHeaderProgress.setVisibility(GONE);
                mHeaderText.setText("下拉刷新");
                break;
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            mHeader.setLayoutParams(lp);
        }
    }

    public interface OnRefreshListener2<V extends View> {
        /**
         * The header was pulled down past the refresh height and let go.
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * Part of the listener's shape; this view offers only the pull from the start, so it is
         * not called.
         */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
