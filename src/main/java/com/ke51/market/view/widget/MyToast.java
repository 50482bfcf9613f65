/*
 * Shows a toast with a custom layout, either at the centre or shifted from the centre by fixed
 * offsets. Both methods reuse one shared Toast, so each call replaces the view, position and
 * duration left by the previous call.
 */
package com.ke51.market.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ke51.market.R;

public class MyToast {
    /**
     * Created with the application's context (a static must keep no Activity) and reused by every
     * later call of both methods.
     */
    private static Toast toast;

    /**
     * A null context shows nothing; an empty message leaves the layout's own text in place.
     */
    public static void show(Context context, String message, boolean max) {
        if (context == null) {
            return;
        }
        View layout = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_layout, null);
        TextView toastTextView = layout.findViewById(R.id.toast_text);
        if (!TextUtils.isEmpty(message)) {
            toastTextView.setText(message);
        }
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(max ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void show(Context context, String message) {
        show(context, message, false);
    }

    /**
     * Unlike show, this does not check for a null context, and it sets the message even when it is
     * empty.
     */
    public static void showTop(Context context, String message, boolean max) {
        View layout = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_layout, null);
        TextView toastTextView = layout.findViewById(R.id.toast_text);
        toastTextView.setText(message);
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
        }
        // Same centre gravity as show, moved by fixed x and y offsets.
        toast.setGravity(Gravity.CENTER, 830, -380);
        toast.setDuration(max ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
