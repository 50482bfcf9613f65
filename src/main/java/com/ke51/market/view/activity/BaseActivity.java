/*
 * Base activity whose onCreate sets a full-screen window with a transparent status bar. Its shared
 * helpers hide the soft keyboard when a touch lands outside the focused EditText, reuse one
 * progress dialog, enable or disable whole view trees, and scroll a root view above the keyboard.
 * registerToEventBus pairs with an unregister in onDestroy. Subclasses can override
 * hideKeyboardWhenTouch to turn off the touch-to-hide behaviour.
 */
package com.ke51.market.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ke51.market.bean.result.BaseResult;
import com.ke51.market.net.http.utils.ParamsMaker;
import com.ke51.market.net.http.utils.ParamsMap;
import com.ke51.market.view.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate, so it is null before super.onCreate has run.
     */
    public Activity context;
    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // From Lollipop on, content is laid out under a transparent status bar. The FULLSCREEN
        // flag below is applied on every version.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from keeping a reference to this activity after it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void toast(String msg) {
        MyToast.show(this, msg);
    }

    public void toast(BaseResult result) {
        MyToast.show(this, result.errmsg);
    }

    public void toast(String msg, boolean isLong) {
        MyToast.show(this, msg, isLong);
    }

    /**
     * 点击EditText以外的地方隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, so once per gesture. The event still goes on to super, so
        // the touched view receives it as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Bounds use the EditText's window position plus its size, with strict comparisons, so a
        // touch exactly on an edge counts as outside. Example: left 100, top 200, width 300,
        // height 50 gives x between 100 and 400 and y between 200 and 250. A touch at (150, 260)
        // returns true and hides the keyboard.
        if (hideKeyboardWhenTouch() && v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Defaults to true. An override returning false keeps the keyboard open on outside touches.
     */
    public boolean hideKeyboardWhenTouch() {
        return true;
    }

    /**
     * 显示键盘
     */
    public void showSoftInput(View v) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInput(View v) {
        if (v != null) ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }


    public ParamsMap map() {
        return ParamsMaker.get().make();
    }

    public ParamsMap map(String key, String value) {
        return ParamsMaker.get().make(key, value);
    }

    protected void showViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }
    }

    protected void hideViews(View... views) {
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
    }

    protected String getText(TextView tv) {
        return tv.getText().toString();
    }

    public void setEnabled(View view, boolean enabled) {
        if (view == null) return;
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            // Breadth-first walk over a queue of ViewGroups. Each group is set, then each
            // non-group child is set directly and each child group is queued, so every descendant
            // gets the same state.
            LinkedList<ViewGroup> linkedList = new LinkedList<ViewGroup>();
            linkedList.add(vg);
            while (!linkedList.isEmpty()) {
                ViewGroup parent = linkedList.removeFirst();
                parent.setEnabled(enabled);
                for (int x = 0; x < parent.getChildCount(); x++)
                    if (parent.getChildAt(x) instanceof ViewGroup)
                        linkedList.addLast((ViewGroup) parent.getChildAt(x));
                    else
                        parent.getChildAt(x).setEnabled(enabled);
            }
        } else {
            view.setEnabled(enabled);
        }
    }


    /**
     * Each call adds another layout listener to root. None is ever removed here.
     */
    protected void controlKeyboardLayout(final View root, final View scrollToView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        // visible area of the window
                        root.getWindowVisibleDisplayFrame(rect);
                        // the hidden height exceeds 100px: the soft keyboard is showing
                        if (root.getRootView().getHeight() - rect.bottom > 100) {
                            int[] location = new int[2];
                            scrollToView.getLocationInWindow(location);
                            // scroll so that the bottom of scrollToView sits above the keyboard
                            int scrollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                            root.scrollTo(0, scrollHeight);
                        } else {
                            // keyboard hidden: restore position
                            root.scrollTo(0, 0);
                        }
                    }
                });
    }

    public void goToActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showProgressDialog() {
        showProgressDialog("请稍后...");
    }

    public void showProgressDialog(String msg) {
        try {
            if (!isFinishing()) {
                // The dialog is created once, cannot be cancelled, and is reused with a new
                // message on each call. Nothing is shown once the activity is finishing.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(this);
                    mProgressDialog.setCancelable(false);
                }
                mProgressDialog.setMessage(msg);
                mProgressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        try {
            // Does nothing if the dialog was never shown.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void statusBarLightMode() {
        // Replaces the flags set in onCreate, so LAYOUT_STABLE is dropped while LAYOUT_FULLSCREEN
        // is kept.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public boolean isEmpty(Object obj) {
        if (null == obj) {
            return true;
        }
        if (obj instanceof String) {
            return TextUtils.isEmpty((String) obj);
        }
        // Only ArrayList is checked, so other List or Collection types, and any other object,
        // count as not empty.
        if (obj instanceof ArrayList) {
            return ((ArrayList) obj).isEmpty();
        }
        return false;
    }

    public boolean notEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * 订阅注册
     */
    protected void registerToEventBus() {
        // The guard matters because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void unregisterFromEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


}
