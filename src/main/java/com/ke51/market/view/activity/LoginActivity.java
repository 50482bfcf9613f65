/*
 * Login screen: on creation it loads the scale and password settings, fills in the phone number
 * from stored shop info, fills in the password when the remember option is on, and asks for
 * storage and overlay permissions. A login click checks both fields, shows a progress dialog and
 * queues a LoginTask through TaskManager. The success and offline callbacks open MainActivity and
 * close this screen, while an error only dismisses the dialog and shows the message. The remember
 * checkbox writes its state straight into PswCfg, and that flag is what the next LoginTask
 * receives.
 */
package com.ke51.market.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.ke51.market.R;
import com.ke51.market.bean.ShopInfo;
import com.ke51.market.net.websocket.EchoWebSocketManager;
import com.ke51.market.setting.PswCfg;
import com.ke51.market.setting.ScalesConfig;
import com.ke51.market.task.LoginTask;
import com.ke51.market.task.TaskManager;
import com.ke51.market.util.DeviceUtils;
import com.ke51.market.util.ShopInfoUtils;
import com.ke51.market.view.dialog.AlertDialog;
import com.ke51.market.view.widget.SmoothCheckBox;
import com.sun.jna.Pointer;

public class LoginActivity extends BaseActivity {

    // Views are bound by LoginActivity$$ViewBinder
    EditText etTel;
    EditText etPsw;
    Button btnLogin;
    LinearLayout llRemb;
    SmoothCheckBox cbRemb;
    Button btnHide;

    /**
     * Loaded once in initData and shared by the checkbox listener and the login click, so toggling
     * the box changes the flag passed to the next LoginTask without reloading.
     */
    private PswCfg mPswCfg;
    private ShopInfo mShopInfo;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // bind must follow setContentView so the binder finds the views, and initData must follow
        // bind because it dereferences cbRemb, etPsw, etTel and btnHide.
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        ScalesConfig config = new ScalesConfig().load();
        // Copies the two loaded values into static fields of ScalesConfig, so they can be read
        // later without holding this config instance.
        ScalesConfig.RETAIN_THREE = config.retain_three;
        ScalesConfig.BEEP_AFTER_KEEP = config.beep_after_keep;
        /**登录界面不重新连接websocket**/
        EchoWebSocketManager.get().cancelReconnect();

        mPswCfg = new PswCfg().load();
        // The saved state is set before the listener is attached, so restoring it does not trigger
        // an update write.
        cbRemb.setChecked(mPswCfg.remb_psw);
        cbRemb.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                mPswCfg.remb_psw = isChecked;
                mPswCfg.update();
            }
        });
        // The password is filled in only when remembering is on, while the phone number below
        // depends only on shop info being present.
        if (mPswCfg.remb_psw) {
            etPsw.setText(mPswCfg.psw);
        }
        verifyPermissions(this);
        mShopInfo  = ShopInfoUtils.get().getShopInfo();
        // With shop info present, focus goes to btnHide when the password is already filled and to
        // the password field otherwise; setFocusableInTouchMode is needed because requestFocus
        // fails in touch mode on a button that is not focusable there. Without shop info, focus is
        // left unchanged.
        if(mShopInfo!=null) {
            etTel.setText(mShopInfo.tel);
            if (mPswCfg.remb_psw) {
                btnHide.setFocusableInTouchMode(true);
                btnHide.requestFocus();
            } else {
                etPsw.requestFocus();
            }
        }
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_remember:
                cbRemb.setChecked(!cbRemb.isChecked());
                break;
            case R.id.btn_login:
                // Both values are trimmed before the isEmpty check, so the toast stops the login
                // before any dialog or task starts.
                String psw = etPsw.getText().toString().trim();
                String tel = etTel.getText().toString().trim();
                if (isEmpty(psw) || isEmpty(tel)) {
                    toast("手机号或密码不能为空");
                    return;
                }
                showProgressDialog();

                // The remember flag is read at click time. Each success path dismisses the dialog
                // before navigating and then calls finish, so the login screen is not left behind
                // MainActivity. On error the screen stays up for another attempt.
                TaskManager.get().addTask(new LoginTask(tel, psw,mPswCfg.remb_psw) {
                    @Override public void onLoginSuccess() {
                        dismissProgressDialog();
                        goToActivity(MainActivity.class);
                        finish();
                    }

                    @Override public void onOfflineLogin() {
                        dismissProgressDialog();
                        toast("网络不通畅，以离线模式登录");
                        goToActivity(MainActivity.class);
                        finish();
                    }

                    @Override public void onError(String result) {
                        dismissProgressDialog();
                        toast(result);
                    }
                });
                break;
        }
    }

    /**
     * Asks for both storage permissions when write permission is missing and does not wait for the
     * answer. Separately, when nativeViceScreen() is true, it shows a dialog whose confirm button
     * opens the system overlay-permission settings.
     */
    public void verifyPermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE);
        }
        // The SDK check is needed because Settings.canDrawOverlays exists only from API 23; &&
        // stops before that call on older devices.
        if (DeviceUtils.get().nativeViceScreen() &&Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            new AlertDialog(LoginActivity.this) {
                @Override public void onConfirm() {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // The package: URI opens this app's own entry in the overlay settings, not the
                    // general list.
                    intent.setData(Uri.parse("package:"+getPackageName()));
                    startActivity(intent);
                }
            }.setHint("显示副屏内容需要权限\"允许出现在其他应用上\",点击确认去设置。").setTitle("没有权限").show();
        }
    }

    public static Pointer nativePointer;
}
