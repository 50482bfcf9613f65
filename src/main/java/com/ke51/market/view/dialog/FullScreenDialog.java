/*
 * Dialog that sets the inherited fullScreen flag in both constructors and can be closed neither by
 * the back key nor by touching outside.
 */
package com.ke51.market.view.dialog;

import android.content.Context;
import android.os.Bundle;

public class FullScreenDialog extends BaseDialog {


    public FullScreenDialog(Context context) {
        super(context);
        // The flag is set in the constructor so it is already in place when BaseDialog's onCreate
        // runs.
        fullScreen = true;
    }

    public FullScreenDialog(Context context, int themeResId) {
        super(context, themeResId);
        fullScreen = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        this.setCancelable(false);// 按返回键能否退出默认true
    }
}
