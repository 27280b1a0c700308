/*
 * Part of the stand-in for the GDT ad SDK (com.qq.e), which no registry serves: the plain
 * placeholder that every stand-in ad shows instead of a real ad, with no network.
 */
package com.qq.e.comm.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class PlaceholderAd {

    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static TextView createView(Context context, String label) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setTextSize(24);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(160);
        return view;
    }

    public static Dialog createDialog(Context context, TextView view) {
        view.setMinHeight(480);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        return dialog;
    }
}
