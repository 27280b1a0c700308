/*
 * Base for the app's activities. On creation it builds the settings and points helpers and reads
 * ad and payment switches from the online configuration, which subclasses then consult. It also
 * offers shared helpers for toasts, one- and two-button dialogs, sharing through a ShareFragment,
 * launcher shortcuts, media scanning, order numbers, external links and a bottom banner ad. Ads
 * appear only when both the local flag and the online flag are true, so loadBannerAD2 must run
 * after onCreate has set them.
 */
package net.cybelia.guess.movie.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.app.AlertDialog;
import net.cybelia.guess.movie.constant.AdsConstants;
import net.cybelia.guess.movie.data.ShareData;
import net.cybelia.guess.movie.fragment.ShareFragment;
import net.cybelia.guess.movie.util.ConfigManager;
import net.cybelia.guess.movie.util.NormalUtils;
import net.cybelia.guess.movie.util.OnlineConfigAgent;
import net.cybelia.guess.movie.util.PointsManager;

/**
 * 所有页面的基类：设置、积分、广告开关和常用方法
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Logging tag taken from the simple name of the concrete subclass, so each screen logs under
     * its own name.
     */
    protected String mTag = getClass().getSimpleName();
    protected ConfigManager mConfig;
    protected PointsManager mPointsManager;
    protected LayoutInflater mLayoutInflater;

    /**
     * Protected and non-final, so a subclass can set it to false before loadBannerAD2 to keep ads
     * off its screen.
     */
    protected boolean mDisplayAds = true;               // 本地广告开关
    /**
     * Stays false unless onCreate finds a block_ads entry for this version code.
     */
    protected boolean mOnlineDisplayAds = false;        // 在线广告开关
    protected int mPayState = 0;                        // 在线支付开关：1微信，2支付宝
    protected int mPayPluginVersion = 0;                // 在线支付插件版本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = new ConfigManager(this);
        mPointsManager = PointsManager.getInstance();
        mLayoutInflater = LayoutInflater.from(this);

        // 在线配置block_ads+版本号中不含本渠道时显示广告，拉取成功前不显示。
        OnlineConfigAgent agent = OnlineConfigAgent.getInstance();
        // The key is "block_ads" plus the version code, so version code 12 reads "block_ads12".
        // The null fallback means there is no entry.
        String blockAds = agent.getConfigParams("block_ads" + NormalUtils.getAppVersionCode(this), (String) null);
        // With no entry, ads stay off. Otherwise the value is split on commas, and ads show unless
        // this channel is one of the parts. For example, the value "a,b" shows ads for channel "c"
        // and hides them for channel "b". A null channel never matches, so it shows ads.
        mOnlineDisplayAds = blockAds != null
                && !Arrays.asList(blockAds.split(",")).contains(NormalUtils.getChannel(this));
        // 0 is the fallback passed in for a missing value; the same holds for the plugin version
        // below.
        mPayState = agent.getConfigParams("pay_state", 0);
        mPayPluginVersion = agent.getConfigParams("pay_plugin_version", 0);
    }

    /**
     * Short toast from a string resource id.
     */
    public void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Two-button dialog built from resource ids; listener1 belongs to button1 and listener2 to
     * button2.
     */
    public void showDialog(int title, int message, int button1, int button2,
                           DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
        new AlertDialog.Builder(this)
                .setDialogTitle(title)
                .setDialogMessage(message)
                .setButton1(button1, listener1)
                .setButton2(button2, listener2)
                .show();
    }

    /**
     * Single-button dialog built from plain strings; help passes null as the listener.
     */
    public void showDialog(String title, String message, String button1, DialogInterface.OnClickListener listener1) {
        new AlertDialog.Builder(this)
                .setDialogTitle(title)
                .setDialogMessage(message)
                .setButton1(button1, listener1)
                .show();
    }

    /**
     * Shows the share sheet as a dialog fragment tagged "share", with the data handed over through
     * the fragment's setArguments overload.
     */
    public void share(ShareData data) {
        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(data);
        fragment.show(getSupportFragmentManager(), "share");
    }

    /**
     * Type 0 shares text, so the null path is fine: ShareData.isEmpty then looks only at the text.
     */
    public void shareApp() {
        share(new ShareData(0, getString(R.string.share_app), getString(R.string.app_name),
                getString(R.string.share_app_text), null));
    }

    public void help() {
        showDialog(getString(R.string.help), getString(R.string.help_content), getString(R.string.ok), null);
    }

    /**
     * 请求评价：喜欢则去市场评价，不喜欢则反馈
     */
    public void evaluateApp(final Callback encourage, final Callback complain) {
        // Button1 is the complain button and runs complain; button2 runs encourage. Both callbacks
        // must be non-null, or the click throws NullPointerException.
        showDialog(R.string.friend_hint, R.string.evaluate_app_message, R.string.complain, R.string.encourage,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        complain.callback();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        encourage.callback();
                    }
                });
    }

    /**
     * 创建桌面快捷方式
     * @param duplicate 是否允许重复创建
     */
    public void createShortCut(boolean duplicate) {
        // Uses the launcher install broadcast; the shortcut starts LoadingActivity, and the
        // "duplicate" extra tells the launcher whether another copy may be added.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        shortcut.putExtra("duplicate", duplicate);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(this, LoadingActivity.class));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher));
        // Sent as a broadcast, so nothing comes back, and this call cannot tell whether a launcher
        // added the shortcut.
        sendBroadcast(shortcut);
    }

    /**
     * True for both null and an empty list, so callers need no separate null check.
     */
    public boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 通知图库有新图片
     */
    public void updatePhotos(String path) {
        // Asks the media scanner to index the single file at path so that it shows up in gallery
        // apps.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /**
     * The pattern yields 14 digits, and 1000 + nextInt(9000) adds a suffix in 1000..9999, so the
     * id is always 18 digits long.
     */
    public String getOrderId() {
        return DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString()
                + (1000 + new Random().nextInt(9000));
    }

    /**
     * 交给其他应用打开
     */
    public void openBrowser(String url) {
        // Any failure, such as no app handling the URL, is caught and reported with the
        // open_failure toast instead of crashing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            toast(R.string.open_failure);
        }
    }

    /**
     * 在页面底部显示横幅广告
     */
    public void loadBannerAD2() {
        // Both switches must be on; mOnlineDisplayAds is set in onCreate, so call this only after
        // super.onCreate.
        if (mDisplayAds && mOnlineDisplayAds) {
            UnifiedBannerView banner = new UnifiedBannerView(this, AdsConstants.GDT_APPID, AdsConstants.GDT_BANNER_ID);
            // The banner is added over the activity's content frame and pinned to the bottom, so
            // each call adds one more banner.
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            content.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            banner.loadAD();
        }
    }

    /**
     * Parameterless hook that evaluateApp runs for each of its two answers.
     */
    public interface Callback {
        void callback();
    }

    /**
     * 可点击的文字，保留原有颜色，underline决定是否加下划线
     */
    public static class Clickable extends ClickableSpan {
        /**
         * Receives every tap on the span, so it must not be null.
         */
        private final View.OnClickListener mListener;
        private final boolean mUnderline;

        public Clickable(View.OnClickListener listener, boolean underline) {
            mListener = listener;
            mUnderline = underline;
        }

        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        /**
         * Only the underline flag is set and super is not called, so no link colour is applied.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(mUnderline);
        }
    }
}
