/*
 * Application subclass that, on startup, sets up networking, utilities, the cash box, crash
 * reporting, debugging and the upgrade SDK, and installs a QR encoder for the printer formatter.
 * It also serves static helpers to the rest of the app. init fills the static application and
 * context fields, so every static helper that reaches getAppContext depends on onCreate having run
 * first. Device checks use either the build model or a serial number taken from shared
 * preferences, falling back to system properties. The printer-capability queries combine those
 * checks.
 */
package com.ke51.market;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.be.printer.core.PrintDataFormat;
import com.be.printer.core.QREncoder;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.facebook.stetho.Stetho;
import com.ke51.market.hardware.sunmi.CashBoxManager;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.util.Encode;
import com.ke51.market.util.SPUtils;
import com.ke51.market.view.activity.LoginActivity;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Method;

public class App extends Application {
    private static final String TAG = App.class.getName();
    private static Application mApplication;

    public static Application getApplication() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    /**
     * Every step sits in one try block, so an exception in any step skips all later steps, the QR
     * encoder setup included, and is only printed.
     */
    private void init() {
        try {
            mApplication = this;
            // The application context is stored in mContext in the same expression that hands it
            // to HttpManager, so getAppContext answers from this point on.
            HttpManager.init(mContext = getApplicationContext());
            Utils.init(this);
            CashBoxManager.getInstance(this).init();

            /***bugly***/
            CrashReport.initCrashReport(getApplicationContext(), "", false);
            Stetho.initializeWithDefaults(this);

            //关闭自动更新
            Beta.autoCheckUpgrade = false;
            //初始化Bugly更新SDK
            Beta.init(this, false);

            /* 黑色二维码 */
            PrintDataFormat.get().setQrEncoder(new QREncoder() {
                @Override
                public Bitmap url2Bitmap(String url) {
                    // Renders the URL as a QR bitmap drawn in the black colour resource.
                    return Encode.encodeQR(new Encode.Builder(mContext)
                            .setColor(getResources().getColor(R.color.black))
                            .setContents(url)
                            .build());
                }

                @Override
                public Bitmap downloadBitmap(String url) {
                    try {
                        // Glide's get() blocks the calling thread until the original-size file is
                        // downloaded; any failure prints the trace and yields null instead of
                        // throwing.
                        File file = Glide.with(mContext).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        return BitmapFactory.decodeFile(file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Context mContext;

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Both version getters dereference the lookup result directly, so they throw if getPackageInfo
     * returned null or init has not yet set the context.
     */
    public static String getVersionName() {
        PackageInfo packageInfo = getPackageInfo(getAppContext());
        return packageInfo.versionName;
    }

    public static int getVersionCode() {
        PackageInfo packageInfo = getPackageInfo(getAppContext());
        return packageInfo.versionCode;
    }

    /**
     * Looks up this app's own package; on any exception the trace is printed and null is returned.
     */
    private static PackageInfo getPackageInfo(Context ctx) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager()
                    .getPackageInfo(ctx.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 获取设备序列号
     */
    public static String getSn() {
        // A non-empty stored value is returned as is; otherwise ro.serialno is read through the
        // hidden SystemProperties.get by reflection and written back, so later calls skip the
        // reflection.
        String serialNumber = SPUtils.getString("");
        if (TextUtils.isEmpty(serialNumber)) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                // get is a static method, so the receiver passed to invoke is ignored.
                serialNumber = (String) get.invoke(c, "ro.serialno");
                SPUtils.put("", serialNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return serialNumber;
    }

    /**
     * 应用端ID，格式同SN
     */
    public static String getClientId() {
        return getSn();
    }

    public static boolean isD1Device() {
        // Every serial predicate calls getSn again for the prefix test, which reads the preference
        // once more.
        return !getSn().isEmpty() && getSn().startsWith("");
    }

    public static boolean isD1sDevice() {
        return !getSn().isEmpty() && getSn().startsWith("");
    }

    public static boolean isT2LDevice() {
        return !getSn().isEmpty() && getSn().startsWith("");
    }

    public static boolean isMiniDevice() {
        return !getSn().isEmpty() && (getSn().startsWith("") || getSn().startsWith(""));
    }

    public static boolean isSupportSunmiScanner() {
        return !getSn().isEmpty() && (getSn().startsWith("") || getSn().startsWith(""));
    }

    public static boolean isS2Device() {
        // Reads the serial once into a local rather than calling getSn for each test.
        String sn = getSn();
        return !sn.isEmpty() && (sn.startsWith("") || sn.startsWith(""));
    }

    //是否支持应用内升级
    public static boolean supportUpgrade() {
        // In-app upgrade is offered on every device except those the S2 check matches.
        return !isS2Device();
    }

    public static boolean isGelishiDevice() {
        // Matches the model anywhere in the string, unlike isGlissDevice, which requires it as a
        // prefix.
        return DeviceUtils.getModel().contains("gliss");
    }

    public static boolean isT2Device() {
        return !getSn().isEmpty() && getSn().startsWith("");
    }

    public static boolean isD2Device() {
        return !getSn().isEmpty() && getSn().startsWith("");
    }

    public static boolean isD1SDevice() {
        return !getSn().isEmpty() && getSn().startsWith("");
    }

    public static boolean hasNoPrinter() {
        // Printer capability is inferred only from the serial-number checks, with no hardware
        // probe.
        return isD1Device() || isD2Device() || isD1SDevice() || isT2LDevice();
    }

    public static boolean hasInnerPrinter() {
        return isT2Device() || isMiniDevice() || isS2Device();
    }

    public static String getCardNo(String number) {
        // Appends the filler until the buffer is at least 32 characters long; input of 32 or more
        // characters skips the loop and is returned as given.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(number);
        while (stringBuffer.length() < 32) {
            stringBuffer.append("");
        }

        return stringBuffer.toString();
    }

    public static void log(String log) {
        // log and loge share the RoundTable tag, while logd writes at info level under Debug.
        Log.i("RoundTable", log);
    }

    public static void logd(String log) {
        Log.i("Debug", log);
    }


    public static void loge(String log) {
        Log.e("RoundTable", log);
    }


    public static boolean isLowDefinitionDevice() {
        return isD1Device() || isMiniDevice() || isD2Device();
    }

    public static boolean isUanDevices() {
        return DeviceUtils.getModel().contains("");
    }

    public static boolean isGlissDevice() {
        return DeviceUtils.getModel().startsWith("gliss");
    }

    public static boolean isTPS655Device() {
        return DeviceUtils.getModel().startsWith("");
    }

    public static void reStartApp() {
        Intent intent = new Intent(getAppContext(), LoginActivity.class);
        // Starting an activity from the application context rather than an activity requires
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
        // Killing the process right after the launch request drops all in-memory state, so the
        // login screen comes up in a fresh process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
