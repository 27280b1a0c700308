/*
 * Stand-in for the GDT ad SDK's UnifiedBannerView: a banner that shows the placeholder ad once
 * loaded.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.PlaceholderAd;

public class UnifiedBannerView extends FrameLayout {

    /**
     * appId and posId are ignored here, whereas the SDK uses them to request ads.
     */
    public UnifiedBannerView(Activity activity, String appId, String posId) {
        super(activity);
    }

    public void loadAD() {
        addView(PlaceholderAd.createView(getContext(), "横幅广告 AD"));
    }
}
