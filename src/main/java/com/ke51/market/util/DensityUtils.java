/*
 * Converts dp to whole pixels using the display density of the app context, or of the system
 * resources when that context is null.
 */
package com.ke51.market.util;

import android.content.Context;
import android.content.res.Resources;

import com.ke51.market.App;

/**
 * 描述：dp/px 转换
 */
public class DensityUtils {

    /**
     * dp 转 px，四舍五入到整像素
     */
    public static int dp2px(float dpValue) {
        Context context = App.getAppContext();
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        final float scale = res.getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values half up, so 11 dp at density 1.5 gives
        // 16.5 and then 17 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
