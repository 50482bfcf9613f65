package com.ke51.market.view.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ke51.market.R;
import com.ke51.market.bean.result.BaseResult;
import com.ke51.market.net.http.utils.ParamsMaker;
import com.ke51.market.net.http.utils.ParamsMap;
import com.ke51.market.view.widget.MyToast;

/**
 * Base for the app's dialogs: no title bar, a transparent window so the layout draws its own
 * background, the app's show/hide animation (cancelAnim removes it), toasts, one shared progress
 * dialog, and isStopped() for async callbacks that come back after the dialog has closed.
 * The window takes the layout's size, the whole screen when fullScreen is set (in a subclass
 * constructor or with setFullScreen before show), or a share of the screen with show(w, h).
 */
public class BaseDialog extends Dialog {
    protected Context mContext;
    /**
     * Set by a subclass constructor or by setFullScreen before show(); applied in onStart.
     */
    protected boolean fullScreen = false;

    private ProgressDialog mProgressDialog;
    private Handler mUiHandler;
    private boolean mStopped;
    private float mWidthRatio;
    private float mHeightRatio;

    public BaseDialog(Context context) {
        super(context);
        init(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mUiHandler = new Handler(Looper.getMainLooper());
        // Requested here, before any subclass calls setContentView in its own constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(R.style.DialogAnimStyle);
    }

    /**
     * Sizes the window: a share of the screen after show(float, float), the whole screen (status
     * bar hidden) when fullScreen, otherwise the layout's own size, centred.
     */
    private void applyWindowSize() {
        Window win = getWindow();
        if (mWidthRatio > 0 && mHeightRatio > 0) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            win.setLayout((int) (dm.widthPixels * mWidthRatio), (int) (dm.heightPixels * mHeightRatio));
        } else if (fullScreen) {
            win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            win.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        if (fullScreen) {
            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        win.setGravity(Gravity.CENTER);
    }

    public BaseDialog setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        applyWindowSize();
        return this;
    }

    /**
     * Shows the dialog sized as a share of the screen, e.g. show(1f, 1f) covers it all and
     * show(0.5f, 0.8f) takes half its width and 80% of its height.
     */
    public void show(float widthRatio, float heightRatio) {
        mWidthRatio = widthRatio;
        mHeightRatio = heightRatio;
        applyWindowSize();
        show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStopped = false;
        // Applied here, after the subclass's onCreate has set the content: setting the content
        // gives a floating window the theme's wrap-content size and background again.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        applyWindowSize();
    }

    @Override
    protected void onStop() {
        mStopped = true;
        super.onStop();
    }

    /**
     * True from onStop until the dialog is shown again.
     */
    public boolean isStopped() {
        return mStopped;
    }

    /**
     * Shows and hides the dialog without the window animation.
     */
    protected void cancelAnim() {
        getWindow().setWindowAnimations(0);
    }

    /**
     * Runs r at once on the main thread, otherwise posts it there.
     */
    public void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mUiHandler.post(r);
        }
    }

    public void toast(String msg) {
        MyToast.show(getContext(), msg);
    }

    public void toast(BaseResult result) {
        MyToast.show(getContext(), result.errmsg);
    }

    public ParamsMap map(String key, String value) {
        return ParamsMaker.get().make(key, value);
    }

    /**
     * One non-cancelable progress dialog is reused. It is not closed with this dialog: a confirm
     * dialog may start work in onConfirm and keep its progress showing after it has closed.
     * Errors are logged and swallowed, as in BaseActivity.
     */
    public void showProgressDialog() {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getContext());
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage("请稍后...");
            }
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
