/*
 * Shows a screen of ways to earn points, builds one button per option loaded in the background,
 * and keeps the coin balance on the right-hand button current. Each button carries its PointData
 * as a tag, and onClick sends it by type to check-in, store rating, interstitial or reward-video
 * ads, payment, or activation-code handling. Every successful path ends in awardPoints, which
 * posts "event_point_change" on EventBus; onEventMainThread receives that event and redraws the
 * balance. Payment spans several calls that share state: a click stores mPointData, bmobPay fills
 * mOrderForm, and the mPListener callbacks later save that order and award the stored package's
 * points.
 */
package net.cybelia.guess.movie.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import bmob.pay.BP;
import bmob.pay.PListener;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.app.AlertDialog;
import net.cybelia.guess.movie.bmob.OrderForm;
import net.cybelia.guess.movie.data.PayData;
import net.cybelia.guess.movie.data.PointData;
import net.cybelia.guess.movie.util.AbstractAsyncTask;
import net.cybelia.guess.movie.util.LogUtils;
import net.cybelia.guess.movie.util.NormalUtils;
import net.cybelia.guess.movie.util.PointsManager;
import net.cybelia.guess.movie.util.PointsUtils;

public class PointsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Ids that link the pay-method dialog entries back to a method; the dialog position alone is
     * not enough, because only enabled methods are listed.
     */
    private static final int ID_PAY_WEIXIN = 0;
    private static final int ID_PAY_ALIPAY = 1;
    /**
     * Twenty seconds, in milliseconds, between opening the store page and granting the "like app"
     * reward.
     */
    private static final long DELAY_LIKE_APP = 20 * 1000;

    private View mProgress;
    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private LinearLayout mGroupOptions;
    private Button mBtnRight;
    private RewardVideoAD mRewardVideoAD;
    private UnifiedInterstitialAD mUnifiedInterstitialAD;
    /**
     * Created on the main thread, so the delayed like-app reward also runs on the main thread and
     * can touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Order being paid for. bmobPay replaces it on each attempt, and the payment callbacks save
     * it.
     */
    private OrderForm mOrderForm;
    /**
     * Package chosen by the last "pay" click. bmobPay prices the order from it and succeed()
     * awards its points, so it must be set before either runs.
     */
    private PointData mPointData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points);

        mProgress = findViewById(R.id.progress);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mGroupOptions = (LinearLayout) findViewById(R.id.groupOptions);
        mBtnRight = (Button) findViewById(R.id.btnRight);

        mTextTitle.setText(R.string.get_point);
        mBtnBack.setOnClickListener(this);
        mBtnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_coin,
                0, 0, 0);
        // The button only displays the balance; it stays disabled, so it never reaches onClick.
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setEnabled(false);

        // Registered before the first award can post "event_point_change", and unregistered in
        // onDestroy, so a closed screen is not refreshed.
        EventBus.getDefault().register(this);

        displayPoints();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for every String posted on EventBus; strings other than
     * "event_point_change" are ignored.
     */
    public void onEventMainThread(String event) {
        if ("event_point_change".equals(event)) {
            displayPoints();
        }
    }

    private void displayPoints() {
        // Reads the balance through the inherited mPointsManager, while awardPoints writes through
        // PointsManager.getInstance().
        int points = mPointsManager.queryPoints();
        mBtnRight.setText(String.valueOf(points));
    }

    private void loadData() {
        new LoadDataAsyncTask().execute();
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnBack) {
            finish();
        } else {
            Object object = view.getTag();
            // Only buttons built by LoadDataAsyncTask carry a PointData tag. A tag with any other
            // type string matches no branch and does nothing.
            if (object != null && object instanceof PointData) {
                PointData data = (PointData) object;
                String type = data.getType();
                int points = data.getPoint();
                if ("checkin".equals(type)) {
                    awardPointsForCheckin(points);
                } else if ("like_app".equals(type)) {
                    awardPointsForLikeApp(points);
                } else if ("watch_video".equals(type)) {
                    awardPointsForWatchVideo(points);
                } else if ("click_ad".equals(type)) {
                    awardPointsForClickAds2(points);
                } else if ("pay".equals(type)) {
                    // Kept in a field because the pay dialog and the payment callbacks need it
                    // after this handler returns.
                    mPointData = data;
                    pay();
                } else if ("code".equals(type)) {
                    activate();
                }
            }
        }
    }

    private void pay() {
        // mPayState is a bit set: bit 1 turns on Weixin and bit 2 turns on Alipay. For example, 3
        // lists both methods, 2 lists only Alipay, and 0 lists none, which leads to the failure
        // toast below.
        boolean isWeixinPayOpen = (mPayState & 1) == 1;
        boolean isAlipayOpen = (mPayState & 2) == 2;

        final List<PayData> allPay = new ArrayList<>();
        if (isWeixinPayOpen) {
            allPay.add(new PayData(ID_PAY_WEIXIN, getString(R.string.weixin_pay_label)));
        }
        if (isAlipayOpen) {
            allPay.add(new PayData(ID_PAY_ALIPAY, getString(R.string.alipay_pay_label)));
        }

        if (allPay.size() > 0) {
            String[] payItems = new String[allPay.size()];
            for (int i = 0; i < allPay.size(); i++) {
                payItems[i] = allPay.get(i).getName();
            }

            new AlertDialog.Builder(this)
                    .setDialogItems(payItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is a position in the shown list. It is mapped back through
                            // allPay, because the position of Alipay shifts when Weixin is off.
                            int id = allPay.get(which).getId();
                            if (id == ID_PAY_ALIPAY) {
                                bmobPay(true);
                            } else if (id == ID_PAY_WEIXIN) {
                                bmobPay(false);
                            }
                        }
                    })
                    .show();
        } else {
            toast(R.string.pay_unknown_failure);
        }
    }

    /**
     * Asks for a code in a dialog. The code is used as the object id of an OrderForm record on
     * Bmob.
     */
    private void activate() {
        View inputLayout = mLayoutInflater.inflate(R.layout.input_layout, mGroupOptions, false);
        final EditText editText1 = (EditText) inputLayout.findViewById(R.id.editText1);

        editText1.setHint(R.string.input_activation_code);

        // Auto-dismiss is off, so the dialog stays open after a failed attempt and the user can
        // retry. doneActivationCode closes it only after points are granted.
        new AlertDialog.Builder(this)
                .setAutoDismiss(false)
                .setDialogTitle(R.string.activation_code_get_point)
                .setDialogView(inputLayout)
                .setButton1(R.string.cancel_label, null)
                .setButton2(R.string.activate_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String input = editText1.getText().toString();
                        doneActivationCode(dialog, input);
                    }
                })
                .show();

        // Wired up after show(), so it acts on the inflated view that is now inside the dialog.
        TextView textHelp = (TextView) inputLayout.findViewById(R.id.textHelp);
        textHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                help();
            }
        });
    }

    /**
     * Redeems a code in two asynchronous Bmob steps, a lookup and then an update. An empty input
     * never reaches the server, and a lookup error or a missing record both give "no activation
     * code".
     */
    private void doneActivationCode(final DialogInterface dialog, String objectId) {
        if (!TextUtils.isEmpty(objectId)) {
            BmobQuery<OrderForm> bmobQuery = new BmobQuery<>();
            bmobQuery.getObject(objectId, new QueryListener<OrderForm>() {
                @Override
                public void done(final OrderForm orderForm, BmobException e) {
                    if (e == null && orderForm != null) {
                        // A code is accepted only when the order is paid and availability is still
                        // false. An order whose availability is true gets the "overdue" toast,
                        // whatever its pay state; an unpaid order with availability false gets
                        // "invalid".
                        if (!orderForm.getAvailability() && orderForm.getIsPay()) {
                            final Integer point = orderForm.getPoint();
                            String channel = NormalUtils.getChannel(getBaseContext());
                            if (TextUtils.isEmpty(channel)) {
                                channel = "unknown";
                            }

                            // A fresh object holding only the fields to change. update() with the
                            // found object id writes availability true, so a second use of the
                            // same code falls into the "overdue" branch.
                            OrderForm order = new OrderForm();
                            order.setIsPay(true);
                            order.setAvailability(true);
                            order.setChannel(channel);

                            order.update(orderForm.getObjectId(), new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null) {
                                        LogUtils.i(mTag, "update succeed order success");
                                        // Points are granted only after the update succeeds. If
                                        // the record has no point value, the update has already
                                        // been written and only an "invalid" toast follows.
                                        if (point != null) {
                                            awardPoints(point);
                                            dialog.dismiss();
                                        } else {
                                            toast(R.string.activation_code_invalid);
                                        }
                                    } else {
                                        LogUtils.i(mTag, "update succeed order failure");
                                        toast(R.string.activate_failure);
                                    }
                                }
                            });
                        } else if (orderForm.getAvailability()) {
                            toast(R.string.activation_code_overdue);
                        } else if (!orderForm.getIsPay()) {
                            toast(R.string.activation_code_invalid);
                        }
                    } else {
                        toast(R.string.no_activation_code);
                    }
                }
            });
        } else {
            toast(R.string.activation_code_empty);
        }
    }

    /**
     * Checks that the chosen payment app is installed; Weixin also needs the Bmob pay plugin at
     * mPayPluginVersion or newer. It then records the order and starts payment. Each failed check
     * shows a message and returns before any order is built.
     */
    protected void bmobPay(boolean isAlipay) {
        if (isAlipay) {
            if (!NormalUtils.checkPackageInstalled(this, "com.eg.android.AlipayGphone", true)) {
                toast(R.string.please_install_alipay);
                return;
            }
        } else {
            if (!NormalUtils.checkPackageInstalled(this, "com.tencent.mm", true)) {
                toast(R.string.please_install_weixin);
                return;
            }

            // When the plugin is not current, the dialog text depends on whether an older copy is
            // installed or none at all. Both texts lead to the same install action.
            if (!BP.isAppUpToDate(getBaseContext(), "cn.bmob.knowledge", mPayPluginVersion)) {
                if (NormalUtils.checkPackageInstalled(this, "cn.bmob.knowledge", false)) {
                    displayInstallPayPluginDialog(R.string.not_new_version_plugin);
                } else {
                    displayInstallPayPluginDialog(R.string.not_installed_plugin);
                }
                return;
            }
        }

        if (mPointData != null) {
            String orderId = getOrderId();
            int point = mPointData.getPoint();
            double money = mPointData.getMoney();
            String requestPoint = String.valueOf(point);
            String name = getString(R.string.pay_order, requestPoint);
            String payType = getString(isAlipay ? R.string.alipay_pay_label : R.string.weixin_pay_label);
            String channel = NormalUtils.getChannel(getBaseContext());
            if (TextUtils.isEmpty(channel)) {
                channel = "unknown";
            }

            // Built from the selected package (points, money) and the chosen method label.
            // getOrderId gives the first id, and PListener.orderId may replace it later.
            mOrderForm = new OrderForm(orderId, name, name, point, false, payType, channel, false, money);

            // Launches a fixed external component before paying. Any exception is swallowed, so
            // payment goes ahead even if that component is absent.
            startBmobPay();

            // Asynchronous: the result arrives through mPListener, which uses the mOrderForm and
            // mPointData set above.
            BP.pay(name, name, money, isAlipay, mPListener);
        } else {
            toast(R.string.please_select_package);
        }
    }

    /**
     * Confirming the dialog installs the plugin; cancelling does nothing.
     */
    private void displayInstallPayPluginDialog(int messageId) {
        showDialog(R.string.friend_hint, messageId, R.string.cancel, R.string.ok, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                installBmobPayPlugin();
            }
        });
    }

    private void installBmobPayPlugin() {
        // Installs the APK packaged as the asset "bp.db" through NormalUtils.
        NormalUtils.installApkFromAsset(this, "bp.db");
    }

    private void startBmobPay() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName("com.bmob.app.sport", "com.bmob.app.sport.wxapi.BmobActivity");
            intent.setComponent(cn);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for BP.pay. They all read the shared mOrderForm and mPointData, so those fields
     * must not be replaced while a payment is in flight.
     */
    private PListener mPListener = new PListener() {

        // Overwrites the local order id with the one the payment service issues, so the saved
        // record uses that id.
        @Override
        public void orderId(String orderId) {
            LogUtils.i(mTag, "orderId:" + orderId);
            if (mOrderForm != null) {
                mOrderForm.setOrderId(orderId);
            }
        }

        @Override
        public void succeed() {
            LogUtils.i(mTag, "succeed");

            toast(R.string.pay_success);
            // Marks the order paid and available, then saves it. The save result is only logged,
            // and points are granted below whether or not it succeeds.
            if (mOrderForm != null) {
                mOrderForm.setIsPay(true);
                mOrderForm.setAvailability(true);
                mOrderForm.save(new SaveListener<String>() {
                    @Override
                    public void done(String t, BmobException e) {
                        if (e == null) {
                            LogUtils.i(mTag, "save succeed order success");
                        } else {
                            LogUtils.i(mTag, "save succeed order failure");
                        }
                    }
                });
            }

            if (mPointData != null) {
                int payPoints = mPointData.getPoint();
                awardPoints(payPoints);
            }
        }

        @Override
        public void fail(int code, String reason) {
            LogUtils.i(mTag, "code:" + code + ",reason:" + reason);
            // Failed attempts are saved too, with the flags left as bmobPay set them.
            if (mOrderForm != null) {
                mOrderForm.save(new SaveListener<String>() {
                    @Override
                    public void done(String t, BmobException e) {
                        if (e == null) {
                            LogUtils.i(mTag, "save fail order success");
                        } else {
                            LogUtils.i(mTag, "save fail order failure");
                        }
                    }
                });
            }

            // Codes -2 and 6001 get the user-cancel toast, and -3 reopens the plugin-install
            // dialog. Any other code gets the generic failure toast.
            if (code == -2 || code == 6001) {
                toast(R.string.user_cancel_pay);
            } else if (code == -3) {
                displayInstallPayPluginDialog(R.string.not_installed_plugin);
            } else {
                toast(R.string.pay_failure);
            }
        }

        @Override
        public void unknow() {
            toast(R.string.pay_unknown_failure);
        }
    };

    /**
     * Rebuilds the option list. The progress view is shown and old buttons are cleared before the
     * load, and the progress view is hidden after it; the points list comes from PointsUtils off
     * the main thread.
     */
    public class LoadDataAsyncTask extends AbstractAsyncTask<Void, ArrayList<PointData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mGroupOptions.removeAllViews();
        }

        @Override
        protected ArrayList<PointData> doInBackground(Void... params) {
            return PointsUtils.getPoints(getBaseContext());
        }

        @Override
        protected void onPostExecute(ArrayList<PointData> datas) {
            super.onPostExecute(datas);

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            // Null entries are skipped. An unrecognized type still gets a button with the default
            // layout text, but its clicks do nothing.
            for (PointData data : datas) {
                if (data != null) {
                    String type = data.getType();
                    int points = data.getPoint();
                    double money = data.getMoney();

                    // Inflated with the group as parent but not attached, so layout params apply;
                    // the button is attached only after the type checks below.
                    Button button = (Button) mLayoutInflater.inflate(R.layout.points_item, mGroupOptions, false);

                    if ("checkin".equals(type)) {
                        button.setBackgroundResource(R.drawable.button_selector3);
                        button.setText(getString(R.string.checkin_get_point, String.valueOf(points)));
                    } else if ("like_app".equals(type)) {
                        button.setBackgroundResource(R.drawable.button_selector3);
                        button.setText(getString(R.string.like_app_get_point, String.valueOf(points)));

                        // When mOnlineDisplayAds is false, every option except check-in is
                        // dropped, including pay and activation code.
                        if (!mOnlineDisplayAds) {
                            continue;
                        }
                    } else if ("watch_video".equals(type)) {
                        button.setBackgroundResource(R.drawable.button_selector3);
                        button.setText(getString(R.string.watch_video_get_point, String.valueOf(points)));

                        if (!mOnlineDisplayAds) {
                            continue;
                        }
                    } else if ("click_ad".equals(type)) {
                        button.setBackgroundResource(R.drawable.button_selector3);
                        button.setText(getString(R.string.click_ad_get_point, String.valueOf(points)));

                        if (!mOnlineDisplayAds) {
                            continue;
                        }
                    } else if ("pay".equals(type)) {
                        button.setBackgroundResource(R.drawable.button_selector4);
                        button.setText(getString(R.string.pay_get_point, String.valueOf(money), String.valueOf(points)));

                        if (!mOnlineDisplayAds) {
                            continue;
                        }
                    } else if ("code".equals(type)) {
                        button.setBackgroundResource(R.drawable.button_selector1);
                        button.setText(R.string.activation_code_get_point);

                        if (!mOnlineDisplayAds) {
                            continue;
                        }
                    }

                    // The tag is what onClick reads to learn the option's type and points.
                    button.setTag(data);
                    button.setOnClickListener(PointsActivity.this);
                    mGroupOptions.addView(button);
                }
            }
        }
    }

    /**
     * getAwardPointsForCheckIn acts as permission: true grants the points and marks the check-in
     * used. Once marked, later taps show the "already checked in" toast until the flag is reset.
     */
    protected void awardPointsForCheckin(int point) {
        boolean isFirstCheckin = mConfig.getAwardPointsForCheckIn();
        if (isFirstCheckin) {
            awardPoints(point);
            mConfig.setAwardPointsForCheckIn();

            MobclickAgent.onEvent(getBaseContext(), "checkin");
        } else {
            toast(R.string.today_already_checkin);
        }
    }

    protected void awardPointsForLikeApp(final int point) {
        boolean awardedForVersion = mConfig.getAwardPointsForLikeAppOfVersion();

        // Opens the store page on every tap, even when the reward has already been given.
        NormalUtils.installAppOnMarket(this, "net.cybelia.guess.movie");

        if (!awardedForVersion) {
            // Set before the delay, so further taps during the 20 seconds schedule no second
            // reward.
            mConfig.setAwardPointsForLikeAppOfVersion(true);

            // The reward fires after DELAY_LIKE_APP however long the user stays in the store;
            // awardPoints shows its dialog only if this window has focus by then.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    awardPoints(point);

                    String version = NormalUtils.getAppVersionName(getBaseContext());
                    MobclickAgent.onEvent(getBaseContext(), "like_app", version);
                }
            }, DELAY_LIKE_APP);
        }
    }

    /**
     * Loads a new interstitial on each call and replaces the field. The ad is shown as soon as it
     * arrives, and points come only from a click on it.
     */
    protected void awardPointsForClickAds2(final int point) {
        toast(R.string.waiting_label);

        UnifiedInterstitialADListener listener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                LogUtils.i(mTag, "onADReceive");

                // Null-checked because the callback reads the field, which a later call may have
                // replaced.
                if (mUnifiedInterstitialAD != null) {
                    mUnifiedInterstitialAD.show();

                    MobclickAgent.onEvent(getBaseContext(), "interstitial_ad_display");
                }
            }

            @Override
            public void onVideoCached() {
                LogUtils.i(mTag, "onVideoCached");
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.i(mTag, "onNoAD，eCode=" + adError.getErrorCode());
            }

            @Override
            public void onADOpened() {
                LogUtils.i(mTag, "onADOpened");
            }

            @Override
            public void onADExposure() {
                LogUtils.i(mTag, "onADExposure");
            }

            @Override
            public void onADClicked() {
                LogUtils.i(mTag, "onADClicked");

                // Points are granted only while the click flag allows it;
                // setAwardPointsForClickAds then records the grant. The analytics event below is
                // sent on every click.
                if (mConfig.getAwardPointsForClickAds()) {
                    awardPoints(point);
                    mConfig.setAwardPointsForClickAds();
                }

                MobclickAgent.onEvent(getBaseContext(), "interstitial_ad_click");
            }

            @Override
            public void onADLeftApplication() {
                LogUtils.i(mTag, "onADLeftApplication");
            }

            @Override
            public void onADClosed() {
                LogUtils.i(mTag, "onADClosed");
            }
        };

        // 1、创建UnifiedInterstitialAD对象：参数分别是 Activity 实例、appId、positionId、UnifiedInterstitialADListener 的实例
        mUnifiedInterstitialAD = new UnifiedInterstitialAD(this, "YOUR_AD_APP_ID", "YOUR_INTERSTITIAL_POSITION_ID", listener);

        // 2、加载插屏广告
        mUnifiedInterstitialAD.loadAD();
    }

    /**
     * Loads a reward video that plays as soon as it is loaded. Points come only from onReward, and
     * only while the watch-video flag allows them.
     */
    protected void awardPointsForWatchVideo(final int point) {
        toast(R.string.waiting_label);

        RewardVideoADListener rewardListener = new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                LogUtils.i(mTag, "onADLoad");

                showRewardVideoAD();
            }

            @Override
            public void onVideoCached() {
                LogUtils.i(mTag, "onVideoCached");
            }

            @Override
            public void onADShow() {
                LogUtils.i(mTag, "onADShow");
            }

            @Override
            public void onADExpose() {
                LogUtils.i(mTag, "onADExpose");
            }

            @Override
            public void onReward() {
                LogUtils.i(mTag, "onReward");

                // Same permission pattern as check-in: grant, then record, so repeated rewards are
                // refused until the flag is reset.
                if (mConfig.getAwardPointsForWatchVideo()) {
                    awardPoints(point);
                    mConfig.setAwardPointsForWatchVideo();
                }
            }

            @Override
            public void onADClick() {
                LogUtils.i(mTag, "onADClick");
            }

            @Override
            public void onVideoComplete() {
                LogUtils.i(mTag, "onVideoComplete");
            }

            @Override
            public void onADClose() {
                LogUtils.i(mTag, "onADClose");
            }

            @Override
            public void onError(AdError adError) {
                LogUtils.i(mTag, "onError:" + adError.getErrorCode() + "," + adError.getErrorMsg());
            }
        };

        // Like the interstitial, a new object replaces the field on each call, and
        // showRewardVideoAD reads that field.
        mRewardVideoAD = new RewardVideoAD(this, "YOUR_AD_APP_ID", "YOUR_REWARD_VIDEO_POSITION_ID", rewardListener);
        mRewardVideoAD.loadAD();
    }

    /**
     * Plays the loaded video only if it has not been shown and at least one second remains before
     * its expiry. For example, with an expiry of 50000 ms, a time of 48500 passes (48500 < 49000)
     * and 49200 is logged as expired.
     */
    protected void showRewardVideoAD() {
        if (!mRewardVideoAD.hasShown()) {
            long delta = 1000;
            long videoCacheTime = SystemClock.elapsedRealtime();
            if (videoCacheTime < mRewardVideoAD.getExpireTimestamp() - delta) {
                mRewardVideoAD.showAD();
            } else {
                LogUtils.i(mTag, "Reward video ad expired!");
            }
        } else {
            LogUtils.i(mTag, "The ad has been shown!");
        }
    }

    /**
     * Central grant used by every reward path. The EventBus refresh and the success dialog happen
     * only when the manager accepts the points; a refusal is silent.
     */
    protected void awardPoints(int point) {
        boolean ok = PointsManager.getInstance().awardPoints(point);
        if (ok) {
            EventBus.getDefault().post("event_point_change");

            String title = getString(R.string.friend_hint);
            String content = getString(R.string.award_success, String.valueOf(point));

            // While the window lacks focus (for example during an ad or in the store), the points
            // are still added but no dialog is shown.
            if (hasWindowFocus()) {
                showDialog(title, content, null, null);
            }
        }
    }

    /**
     * Starts this screen from any Context, with no extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, PointsActivity.class);
        context.startActivity(intent);
    }
}
