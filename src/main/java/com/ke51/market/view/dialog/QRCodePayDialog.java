/*
 * Shows a payment dialog with a price and title and waits for a code from either a Sunmi camera
 * scanner or a hardware scan gun, switching to a spinning loading state as soon as input arrives.
 * Both input paths feed the same ScanGunKeyEventHelper, whose listener the caller supplies through
 * setScanGunKeyEventListener. mPaying is set when input arrives and decides whether the close icon
 * asks for confirmation first. Views are bound in onCreate, so methods that touch them need the
 * dialog to have been created; onStop releases the scanner and helper and notifies the listener.
 */
package com.ke51.market.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ke51.market.App;
import com.ke51.market.R;
import com.ke51.market.hardware.sunmi.t1mini.scan.SunmiScanner;
import com.ke51.market.util.ScanGunKeyEventHelper;

import de.greenrobot.event.EventBus;

public class QRCodePayDialog extends Dialog {
    private Activity context;
    private PayQRCodeDialogListener mListener;
    private String mPrice;
    private boolean mPaying;
    private AlertDialog alertDialog;
    private String mTitle;
    private SunmiScanner sunmiScanner;

    Button btHide;
    ImageView ivClose;
    SurfaceView surface_view;
    ImageView ivLoading;
    ImageView ivReadCard;
    TextView tvPrice;
    TextView tvHint;
    TextView tvTitle;
    private Unbinder unbinder;

    /**
     * Window feature, keyboard mode and animation are set here before any content exists; price,
     * title and listener are kept for onCreate.
     */
    public QRCodePayDialog(Activity context, String price, String title, PayQRCodeDialogListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setWindowAnimations(R.style.DialogAnimStyle);
        this.context = context;
        this.mPrice = price;
        this.mListener = listener;
        this.mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_qrcode_pay);
        unbinder = ButterKnife.bind(this);
        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.CENTER;

        win.setAttributes(lp);
        // The back key and outside taps cannot cancel, so the close icon is the user's way out and
        // it goes through onClick.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        tvPrice.setText(mPrice + "元");
        // The camera scanner is created only on supported devices; otherwise sunmiScanner stays
        // null and, within this dialog, only key events reach the helper.
        if (App.isSupportSunmiScanner()) {
            sunmiScanner = new SunmiScanner(context, result -> QRCodePayDialog.this.onScanSucceed(result));
            sunmiScanner.onStart(surface_view);
        }
        tvTitle.setText(mTitle);
    }

    /**
     * Camera results skip key parsing: the loading state and paying flag are set, then the text
     * goes to the helper's performScanSuccess as a complete code.
     */
    public void onScanSucceed(String result) {
        loading();
        mPaying = true;
        mScanGunKeyEventHelper.performScanSuccess(result);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            // Once input has arrived, closing asks first; the confirmation dialog is built on
            // first need and reused, and only its confirm button closes this dialog.
            if (mPaying) {
                if (alertDialog == null) {
                    alertDialog = new AlertDialog(getContext()) {
                        @Override
                        public void onConfirm() {
                            close();
                        }
                    }.setTitle("正在支付")
                            .setHint("用户可能正在支付，是否确认取消？")
                            .setConfirmText("是")
                            .setCancelText("否");
                }
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
            } else {
                close();
            }
        }
    }

    /**
     * The listener is told here and again from onStop, which dismiss leads to, so it can hear
     * about one close twice.
     */
    private void close() {
        mListener.onClosePayQRCodeDialog();
        if (analysisKeyEvent) analysisKeyEvent = false;
        dismiss();
    }

    public void setScanGunKeyEventListener(ScanGunKeyEventHelper.OnScanListener listener) {
        mScanGunKeyEventHelper.setOnScanListener(listener);
    }

    private boolean analysisKeyEvent = false;
    private ScanGunKeyEventHelper mScanGunKeyEventHelper = new ScanGunKeyEventHelper(false);

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //忽略虚拟键盘的按键
        if (event.getDevice() != null && !"Virtual".equals(event.getDevice().getName())) {
            // Every non-virtual key event, down or up, enters the paying state and restarts the
            // spinner; ENTER also sets analysisKeyEvent, which close() clears.
            loading();
            mPaying = true;
            mScanGunKeyEventHelper.analysisKeyEvent(event, null);
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                analysisKeyEvent = true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setPayStatus(String status) {
        // tvHint is null until onCreate binds the views, so a status sent before then is dropped.
        if (tvHint != null) {
            tvHint.setText(status);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // sunmiScanner is null when the device lacks the camera scanner or after an earlier stop.
        if (sunmiScanner != null) {
            sunmiScanner.onStop();
        }
        mListener.onClosePayQRCodeDialog();
        mScanGunKeyEventHelper.onDestroy();
        sunmiScanner = null;
        EventBus.getDefault().unregister(this);
    }

    private void loading() {
        // Swaps the read-card image for a spinner. The spinner turns once every 1000 ms and
        // repeats forever, around the image's own centre.
        ivLoading.setVisibility(View.VISIBLE);
        ivReadCard.setVisibility(View.INVISIBLE);
        Animation rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        ivLoading.startAnimation(rotateAnim);
        tvHint.setText("正在处理...");
    }

    public static interface PayQRCodeDialogListener {
        void onClosePayQRCodeDialog();
    }

    @Override
    public void dismiss() {
        // Closes the confirmation dialog first so it does not stay on screen after this one is
        // gone.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        super.dismiss();
    }
}
