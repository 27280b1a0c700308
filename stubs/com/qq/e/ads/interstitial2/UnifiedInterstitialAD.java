/*
 * Stand-in for the GDT ad SDK's UnifiedInterstitialAD: loading reports received; show opens the
 * placeholder ad in a dialog and reports opened and exposure; a tap on it reports clicked, and
 * closing it reports closed.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.qq.e.comm.util.PlaceholderAd;

public class UnifiedInterstitialAD {

    private final Activity mActivity;
    private final UnifiedInterstitialADListener mListener;

    /**
     * appId and posId are ignored, and loading never fails, whereas the SDK may report onNoAD.
     */
    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void loadAD() {
        PlaceholderAd.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADReceive();
            }
        });
    }

    public void show() {
        TextView view = PlaceholderAd.createView(mActivity, "广告 AD");
        Dialog dialog = PlaceholderAd.createDialog(mActivity, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onADClicked();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mListener.onADClosed();
            }
        });
        dialog.show();
        mListener.onADOpened();
        mListener.onADExposure();
    }
}
