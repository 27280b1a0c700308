/*
 * Stand-in for the GDT ad SDK's RewardVideoAD: loading reports loaded and cached; showing plays
 * the placeholder ad in a dialog for five seconds and reports shown, exposed, reward, complete
 * and closed, as the SDK does.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.qq.e.comm.util.PlaceholderAd;

/**
 * Loading always succeeds at once, with a fixed thirty-minute expiry. Because the dialog cannot be
 * cancelled, showing always pays the reward after five seconds. Unlike the SDK, it fetches no
 * video and never reports onError.
 */
public class RewardVideoAD {

    private static final long VIDEO_DURATION = 5000L;

    private final Context mContext;
    private final RewardVideoADListener mListener;
    private long mExpireTimestamp;
    private boolean mHasShown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void loadAD() {
        PlaceholderAd.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mExpireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000L;
                mListener.onADLoad();
                mListener.onVideoCached();
            }
        });
    }

    public boolean hasShown() {
        return mHasShown;
    }

    public long getExpireTimestamp() {
        return mExpireTimestamp;
    }

    public void showAD() {
        mHasShown = true;
        final Dialog dialog = PlaceholderAd.createDialog(mContext, PlaceholderAd.createView(mContext, "视频广告 AD"));
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mListener.onADClose();
            }
        });
        PlaceholderAd.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
                mListener.onADShow();
                mListener.onADExpose();
            }
        });
        PlaceholderAd.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onReward();
                mListener.onVideoComplete();
                dialog.dismiss();
            }
        }, VIDEO_DURATION);
    }
}
