/*
 * Stand-in for com.kaopiz.kprogresshud.KProgressHUD (the KProgressHUD library, not served by any
 * registry the build can reach). Only what the app calls: create, setStyle, setCancellable,
 * setDimAmount, setLabel, setDetailsLabel, setMaxProgress, setProgress, show, dismiss. It is a real
 * Dialog: a dark rounded panel with a determinate ProgressBar, the label and the details label.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds one Dialog on the first show() and reuses it. Setters called before that are stored and
 * applied in build(); later calls update the live views. Unlike the KProgressHUD library, which
 * draws the annular style as a ring, this stub shows a horizontal ProgressBar.
 */
public class KProgressHUD {

    /**
     * Only ANNULAR_DETERMINATE is defined here, while the library also offers spin, pie and bar
     * styles. So in this stub the progress bar set up in build() is never indeterminate.
     */
    public enum Style {
        ANNULAR_DETERMINATE
    }

    private final Context mContext;
    private Style mStyle = Style.ANNULAR_DETERMINATE;
    private boolean mCancellable = true;
    private float mDimAmount = 0f;
    private String mLabel;
    private String mDetailsLabel;
    private int mMaxProgress = 100;
    private int mProgress;

    private Dialog mDialog;
    private ProgressBar mProgressBar;
    private TextView mLabelText;
    private TextView mDetailsText;

    private KProgressHUD(Context context) {
        mContext = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        mStyle = style;
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mCancellable = cancellable;
        if (mDialog != null) mDialog.setCancelable(cancellable);
        return this;
    }

    /**
     * How much the screen behind is darkened, 0 (none) to 1 (black).
     */
    public KProgressHUD setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel = label;
        if (mLabelText != null) showText(mLabelText, label);
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        mDetailsLabel = detailsLabel;
        if (mDetailsText != null) showText(mDetailsText, detailsLabel);
        return this;
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        if (mProgressBar != null) mProgressBar.setMax(maxProgress);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        if (mProgressBar != null) mProgressBar.setProgress(progress);
    }

    public KProgressHUD show() {
        if (mDialog == null) {
            build();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void build() {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout panel = new LinearLayout(mContext);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(20);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#B0000000"));
        bg.setCornerRadius(dp(10));
        panel.setBackground(bg);

        // Every style the app uses is determinate: the bar shows progress out of the maximum.
        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(mStyle != Style.ANNULAR_DETERMINATE);
        mProgressBar.setMax(mMaxProgress);
        mProgressBar.setProgress(mProgress);
        panel.addView(mProgressBar, new LinearLayout.LayoutParams(dp(200), LinearLayout.LayoutParams.WRAP_CONTENT));

        mLabelText = newText(16);
        panel.addView(mLabelText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        showText(mLabelText, mLabel);
        mDetailsText = newText(14);
        panel.addView(mDetailsText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        showText(mDetailsText, mDetailsLabel);

        // A fixed width lets long labels wrap onto more lines.
        mDialog.setContentView(panel, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setCancelable(mCancellable);
        mDialog.setCanceledOnTouchOutside(false);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = mDimAmount;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private TextView newText(int sp) {
        TextView tv = new TextView(mContext);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, dp(8), 0, 0);
        return tv;
    }

    private static void showText(TextView tv, String text) {
        tv.setText(text);
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }
}
