/*
 * Wraps an Android Presentation, a dialog shown on a secondary display. Each instance registers
 * itself with the shared BasePresentationHelper singleton as it is constructed, and it reports
 * show and hide to that helper. It also keeps its own isShow flag in step with those calls. show
 * swallows any exception, so a failed show leaves isShow unchanged. dismiss clears the flag but
 * does not notify the helper.
 */
package com.ke51.market.hardware.vicescreen.s2screen;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.ke51.market.App;

public class BasePresentation extends Presentation {
    private static final String TAG = "BasePresentation";
    public BasePresentationHelper helper = BasePresentationHelper.getInstance();
    /**
     * Registration runs during field initialization, before the constructor body. The value the
     * helper returns is passed back to it on each show.
     */
    int index = helper.add(this);
    public boolean isShow = false;

    public BasePresentation(Context outerContext, Display display) {
        super(outerContext, display);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void hide() {
        super.hide();
        helper.hide(this);
        isShow = false;
        Log.i(TAG, "hide");
    }

    @Override
    public void show() {
        try {
            if (App.isGelishiDevice()) {
                // On devices that App.isGelishiDevice reports, the window type is switched to a
                // system alert before super.show.
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            super.show();
            Log.i(TAG, "show");
            helper.show(index);
            isShow = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 缩放和布局
     *
     * @param paddingLeft 距离left距离
     * @param paddingTop  距离top距离
     */
    protected void scale(int paddingLeft, int paddingTop, View v) {

    }

    @Override
    public void dismiss() {
        isShow = false;
        Log.i(TAG, "dismiss");
        super.dismiss();
    }
}
