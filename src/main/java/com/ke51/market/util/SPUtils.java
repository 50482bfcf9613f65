/*
 * Wraps one private SharedPreferences file behind static typed getters and a put that picks the
 * setter by the value's type. The file is opened once, from the application context, when the
 * class loads. Every write goes through the nested compat helper, which calls Editor.apply by
 * reflection when it is found and falls back to commit. On top of these it keeps a per-day order
 * sequence number under SP_DAY_NO, which restarts at 1 when the stored last order time is not
 * today. The key constants name entries that other utilities share, such as the shop info JSON.
 */
package com.ke51.market.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.TimeUtils;
import com.ke51.market.App;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SPUtils {

    public static final String FILE_NAME = "DinnerOffline";
    public static final String CF_PRINT_SET_PASSWORD = "print_set_password";

    public static final String  SP_TEL = "tel"; // 市场tel
    public static final String SP_TOKEN = "SP_TOKEN"; //授权Token
    public static final String SP_SHOP_INFO = "SP_SHOP_INFO";//门店信息
    private static final String DAYOFMONTH = "day_of_month";// 结菜日期 （几号）

    //Login,设置
    public static final String SP_SETTING_AUTO_ERASE = "SP_SETTING_AUTO_ERASE";//自动抹零
    public static final String SP_SETTING_SCALES = "SP_SETTING_SCALES";//是否有电子称
    public static final String SP_SETTING_INPUT_SCREEN = "SP_SETTING_INPUT_SCREEN";//录入
    public static final String SP_SETTING_PRINT = "SP_SETTING_PRINT";//打印
    public static final String SP_SETTING_GATHER_VOICE = "SP_SETTING_GATHER_VOICE";//语音提示
    public static final String SP_SETTING_PSW = "SP_SETTING_PSW";
    public static final String SP_SETTING_REMB_PSW = "SP_SETTING_REMB_PSW";
    public static final String SP_LAST_NOTICE_ID = "SP_LAST_NOTICE_ID"; //上次公告Id

    public static final String SP_DAY_NO = "SP_DAY_NO";     // 当日订单序列号
    public static final String SP_LAST_ORDER_TIME_MILLIS = "SP_LAST_ORDER_TIME_MILLIS";  // 最近下单时间

    public static final String CF_DEVICES_TYPE = "CF_DEVICES_TYPE";// usb打印机类型

    public static final String CF_USB_PRINT_BRAND = "CF_USB_PRINT_BRAND";//usb 打印机品牌

    public static final String CF_NOTE_DEFAULT = "CF_NOTE_DEFAULT";// 菜品备注模板

    /*
    Mallcoo - 当前账号信息
     */
    public static final String CLIENT_ID = "client_id";
    public static final String ACCOUNT_INFO = "account_info";
    public static final String CF_VICESCREEN_SIZE = "vicescreen_size";
    public static final String CF_PRINT_PASSWORD = "print_password";
    public static final String SP_ENABLE_WALLET_PAY = "SP_ENABLE_WALLET_PAY";

    public static final String SP_VIP_MANAGER_AUTH = "SP_VIP_MANAGER_AUTH";
    public static final String SP_VIP_CONSUME_LIMIT = "SP_VIP_CONSUME_LIMIT";

    /**
     * Opened eagerly during static initialisation, so App.getAppContext() must already return a
     * context the first time any SPUtils member is touched; every method here shares this single
     * instance.
     */
    private static SharedPreferences sp = App.getAppContext().getSharedPreferences(
            FILE_NAME, Context.MODE_PRIVATE);

    /**
     * 存储基本类型数据，String、int、float、boolean、long
     */
    public static void put(String key, Object value) {
        // Dispatches on the runtime type: boxed String, Integer, Boolean, Float and Long go to
        // their typed setters. Anything else, including a Double or null, is stored as
        // String.valueOf(value), so null becomes the text "null" and a Double 1.5 becomes "1.5",
        // and both can then be read back only with getString.
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 获取基本数据值，String
     */
    public static String getString(String key, String defaultObject) {
        return sp.getString(key, defaultObject);
    }

    public static String getString(String key) {
        // A missing key reads as the empty string, not null.
        return sp.getString(key, "");
    }

    /**
     * 获取基本数据值，int
     */
    public static int getInt(String key, int defaultObject) {
        // SharedPreferences throws ClassCastException when the key holds a different type, for
        // example a value that put stored as a Long.
        return sp.getInt(key, defaultObject);
    }

    public static int getInt(String key) {
        return sp.getInt(key, 0);
    }

    /**
     * 获取基本数据值，float
     */
    public static float getFloat(String key, float defaultObject) {
        return sp.getFloat(key, defaultObject);
    }

    public static float getFloat(String key) {
        return sp.getFloat(key, 0f);
    }

    /**
     * 获取基本数据值，long
     */
    public static long getLong(String key) {
        // This is the only long getter; an absent key reads as 0, which getDaySerialNum treats as
        // a time that is not today.
        return sp.getLong(key, 0L);
    }

    /**
     * 获取基本数据值，boolean
     */
    public static boolean getBoolean(String key, boolean defaultObject) {
        return sp.getBoolean(key, defaultObject);
    }

    public static boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    /**
     * 删除指定数据
     */
    public static void remove(String key) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);

    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(String key) {
        // Tells an absent key apart from one that holds the same value as a getter's default.
        return sp.contains(key);

    }

    /**
     * 返回所有键值对
     */
    public static Map<String, ?> getAll(Context context) {
        return sp.getAll();

    }

    /**
     * SharedPreferencesCompat.
     * 支持时使用apply方法，否则使用commit方法保存
     */
    private static class SharedPreferencesCompat {
        /**
         * Resolved once, when the nested class is first used; it stays null if Editor exposes no
         * public apply method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        /**
         * apply updates memory at once and writes to disk asynchronously, while commit writes
         * synchronously on the calling thread. When the method is missing or the reflective call
         * fails, control falls through to commit, so the edit is still saved.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }

    /***
     * 获取当日订单序列号
     */
    public static String getDaySerialNum(boolean refresh){
        // Returns the current number and, when refresh is true, stores number + 1 and the current
        // time so the next call yields the following number. Example: 5 stored by an order earlier
        // today returns "5" and stores 6, while a last order time from another day returns "1" and
        // stores 2. With refresh false nothing is written and the stored number is returned as is,
        // or 1 if none was ever stored.
        int daySerialNum = getInt(SP_DAY_NO, 1);
        // The day check applies only when refresh is true, so a read-only call never resets the
        // count.
        if (!TimeUtils.isToday(getLong(SP_LAST_ORDER_TIME_MILLIS)) && refresh){
            // 隔天，重置序列号
            daySerialNum = 1;
            put(SP_LAST_ORDER_TIME_MILLIS, System.currentTimeMillis());
        }
        if (refresh) {
            put(SP_LAST_ORDER_TIME_MILLIS, System.currentTimeMillis());
            put(SP_DAY_NO, daySerialNum + 1);
        }
        return  daySerialNum + "";
    }

    /**
     * Sets the next number and stamps the current time as the last order time, so the value counts
     * as today's and is not reset on the next refreshing call.
     */
    public static void setDaySerialNum(int number){
        put(SP_LAST_ORDER_TIME_MILLIS, System.currentTimeMillis());
        put(SP_DAY_NO, number);
    }
    public static String getDaySerialNum(){
        return getDaySerialNum(false);
    }

    public static void setDayOfMonth(int number) {
        put(DAYOFMONTH, number);
    }

    public static int getDayOfMonth() {
        return getInt(DAYOFMONTH, 50);
    }
}
