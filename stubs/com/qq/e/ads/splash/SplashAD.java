/*
 * Stand-in for the GDT ad SDK's SplashAD: shows the placeholder ad in the container for three
 * seconds and reports loaded, present, exposure, a tick a second and dismissed, as the SDK does;
 * a tap on it reports clicked.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.PlaceholderAd;

public class SplashAD {

    private static final long DURATION = 3000L;

    private final Activity mActivity;
    private final SplashADListener mListener;

    /**
     * appId and posId are ignored, and onNoAD never comes, whereas the SDK reports it when no ad
     * is served.
     */
    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        final View view = PlaceholderAd.createView(mActivity, "广告 AD");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onADClicked();
            }
        });
        PlaceholderAd.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mListener.onADPresent();
                mListener.onADExposure();
            }
        });
        for (long left = DURATION; left > 0; left -= 1000L) {
            final long millisUntilFinished = left;
            PlaceholderAd.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListener.onADTick(millisUntilFinished);
                }
            }, DURATION - left);
        }
        PlaceholderAd.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.onADDismissed();
            }
        }, DURATION);
    }
}
