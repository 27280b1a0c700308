/*
 * Runs the launch flow: it refreshes remote config, may show a terms dialog, asks for runtime
 * permissions, then shows a splash ad or waits briefly before opening MainActivity. The steps run
 * in a fixed order: the terms must be accepted (or skipped) before requestPermissions runs, and
 * each permission path ends in loadSplashAD, the settings screen or finish. The remote
 * "force_request_permission" flag, read in onCreate, decides whether a denial is acted on; without
 * it the permission result is ignored and the splash always follows. openMain finishes this
 * activity, so back from MainActivity does not return here.
 */
package net.cybelia.guess.movie.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.app.AlertDialog;
import net.cybelia.guess.movie.constant.Constants;
import net.cybelia.guess.movie.util.LogUtils;
import net.cybelia.guess.movie.util.NormalUtils;
import net.cybelia.guess.movie.util.OnlineConfigAgent;
import net.cybelia.guess.movie.util.PermissionUtils;

/**
 * 加载页
 */
public class LoadingActivity extends BaseActivity implements SplashADListener {

    /**
     * Permissions asked for as one batch; the same array is passed to every check and request
     * call.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Request code sent with each system permission request; onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    public static final int PERMISSION_REQUEST_CODE = 8;

    /**
     * Pause in milliseconds before opening MainActivity when no splash ad is shown.
     */
    private static final long DELAY_TIME = 1000L;

    private Handler mHandler = new Handler();

    private FrameLayout mContainer;

    private SplashAD mSplashAD;

    /**
     * Set once in onCreate; when true, denied permissions lead to explanation dialogs instead of
     * being ignored.
     */
    private boolean mForceRequestPermission = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // 通过云控接口拉取最新配置
        OnlineConfigAgent.getInstance().updateOnlineConfig();

        mContainer = (FrameLayout) findViewById(R.id.splashContainer);

        // Defaults to false when the remote parameter is absent.
        mForceRequestPermission = NormalUtils.getConfigParams("force_request_permission", false);

        // 展示使用须知。
        if (!mConfig.getAgreePrivacyPolicy() && Constants.DISPLAY_USE_INSTRUCTIONS) {
            // The dialog appears only while the user has not agreed and the constant enables it;
            // otherwise the flow goes straight to permissions.
            showUseInstructions();
        } else {
            requestPermissions();
        }
    }

    /**
     * Builds the terms text with the agreement and privacy titles as orange, tappable spans, then
     * shows it in a dialog whose buttons decide whether launch continues.
     */
    private void showUseInstructions() {
        View instructionsView = mLayoutInflater.inflate(R.layout.use_instructions, null, false);
        TextView instructions = (TextView) instructionsView.findViewById(R.id.textUseInstructions);

        final String servicesAgreement = getString(R.string.services_agreement);
        final String privacyPolicy = getString(R.string.privacy_policy);
        // The app name and both titles are formatted into the resource text, so the titles appear
        // verbatim and indexOf can find them below.
        String usageInstructions = getString(R.string.use_instructions, getString(R.string.app_name),
                servicesAgreement, privacyPolicy);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(usageInstructions);

        View.OnClickListener servicesAgreementClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NormalUtils.openWeb(LoadingActivity.this, servicesAgreement,
                        "http://www.app-site.example/services_agreement.html", true);
            }
        };
        View.OnClickListener privacyPolicyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NormalUtils.openWeb(LoadingActivity.this, privacyPolicy,
                        "http://www.app-site.example/privacy_policy.html", true);
            }
        };

        // 《用户协议》
        int servicesAgreementIndex = usageInstructions.indexOf(servicesAgreement);
        // Span ranges run from start to start + length; for example, a title found at index 12
        // with length 6 covers 12 to 18. indexOf finds only the first occurrence.
        int servicesAgreementEndIndex = servicesAgreementIndex + servicesAgreement.length();
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),
                servicesAgreementIndex, servicesAgreementEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new Clickable(servicesAgreementClickListener, false),
                servicesAgreementIndex, servicesAgreementEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 《隐私政策》
        int privacyPolicyIndex = usageInstructions.indexOf(privacyPolicy);
        int privacyPolicyEndIndex = privacyPolicyIndex + privacyPolicy.length();
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),
                privacyPolicyIndex, privacyPolicyEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new Clickable(privacyPolicyClickListener, false),
                privacyPolicyIndex, privacyPolicyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        instructions.setText(spannableStringBuilder);
        // LinkMovementMethod delivers taps to the click spans; without it the titles would be
        // coloured but not clickable.
        instructions.setMovementMethod(LinkMovementMethod.getInstance());

        // The dialog is not cancelable, so the user must pick either disagree, which finishes, or
        // agree.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setDialogTitle(R.string.friend_hint)
                .setDialogView(instructionsView)
                .setButton1(R.string.disagree, mDisagreeListener)
                .setButton2(R.string.agree, mAgreeListener)
                .setDialogCancelable(false)
                .show();
    }

    /**
     * 同意隐私政策
     */
    private DialogInterface.OnClickListener mAgreeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The agreement is stored before continuing, so on a later launch onCreate skips the
            // dialog.
            mConfig.setAgreePrivacyPolicy(true);
            requestPermissions();
        }
    };

    /**
     * 不同意隐私政策
     */
    private DialogInterface.OnClickListener mDisagreeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * When canMakeSmores is false, the permission step is skipped. Otherwise, forced mode checks
     * the current state through mCheckPermissionCheckCallBack, and normal mode asks the system and
     * continues in onRequestPermissionsResult.
     */
    private void requestPermissions() {
        if (PermissionUtils.canMakeSmores()) {
            // 检查权限（处理危险权限，需要动态申请）。
            if (mForceRequestPermission) {
                PermissionUtils.checkMorePermissions(this, PERMISSIONS, mCheckPermissionCheckCallBack);
            } else {
                // 调用系统API请求权限（处理危险权限，需要动态申请）。
                PermissionUtils.requestMorePermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        } else {
            loadSplashAD();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Normal mode goes on to the splash whatever the user chose; only forced mode inspects the
        // outcome.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (mForceRequestPermission) {
                PermissionUtils.onRequestMorePermissionsResult(this, PERMISSIONS, mRequestPermissionCheckCallBack);
            } else {
                loadSplashAD();
            }
        }
    }

    /**
     * 检查权限回调
     */
    private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {

        @Override
        public void onHasPermission() {
            loadSplashAD();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            String message = PermissionUtils.getAllowAppPermissionMessage(getBaseContext(), permission);
            if (message != null) {
                showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            // Requests again. The answer returns through onRequestPermissionsResult, where
            // mRequestPermissionCheckCallBack judges it and can offer the settings screen.
            PermissionUtils.requestMorePermissions(LoadingActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    };

    /**
     * 请求权限回调
     */
    private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {

        @Override
        public void onHasPermission() {
            loadSplashAD();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            String allowMessage = PermissionUtils.getAllowAppPermissionMessage(getBaseContext(), permission);
            if (allowMessage != null) {
                showPermissionsDialog(allowMessage, R.string.allow_permission, mAllowListener);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
            // The system no longer shows a prompt here, so the dialog sends the user to app
            // settings instead.
            String openMessage = PermissionUtils.getOpenAppPermissionMessage(getBaseContext(), permission);
            if (openMessage != null) {
                showPermissionsDialog(openMessage, R.string.open_permission, mOpenListener);
            }
        }
    };

    /**
     * 点击同意按钮回调
     */
    private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Re-requests the whole array with the same code, so the answer re-enters
            // onRequestPermissionsResult and the forced checks run again.
            PermissionUtils.requestMorePermissions(LoadingActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    };

    /**
     * 点击打开按钮回调
     */
    private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils.openAppSetting(LoadingActivity.this);
            // The activity closes after opening settings, so permissions are only checked again on
            // the next launch.
            finish();
        }
    };

    /**
     * 点击取消按钮回调
     */
    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * 显示权限对话框
     */
    private void showPermissionsDialog(String message, int permissionTextRes,
                                       DialogInterface.OnClickListener listener) {
        // Button 1 always cancels through mCancelListener, and button 2 takes the caller's label
        // and action; the dialog cannot be dismissed any other way.
        AlertDialog.Builder builder = new AlertDialog.Builder(LoadingActivity.this);
        builder.setDialogTitle(R.string.request_permission_title)
                .setDialogMessage(message)
                .setButton1(R.string.cancel_permission, mCancelListener)
                .setButton2(permissionTextRes, listener)
                .setDialogCancelable(false)
                .show();
    }

    private void loadSplashAD() {
        // The local and the online ad switch must both be on; if either is off, the flow takes the
        // one-second delay instead.
        if (mDisplayAds && mOnlineDisplayAds) {
            mSplashAD = new SplashAD(this, "YOUR_APP_ID",
                    "YOUR_SPLASH_POS_ID", this);
            if (null != mSplashAD) {
                // The ad is drawn into mContainer and reports through this class's listener
                // methods; onADDismissed or onNoAD then moves on.
                mSplashAD.fetchAndShowIn(mContainer);
                LogUtils.i(mTag, mSplashAD.toString());
            }
        } else {
            openMainForDelayed();
        }
    }

    @Override
    public void onADClicked() {
        LogUtils.i(mTag, "onADClicked");
    }

    @Override
    public void onADDismissed() {
        LogUtils.i(mTag, "onADDismissed");
        // No delay is added here, since the ad itself already held the screen.
        openMain();
    }

    @Override
    public void onADPresent() {
        LogUtils.i(mTag, "onADPresent");
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.i(mTag, "onNoAD，eCode=" + adError.getErrorCode());
        // A failed ad load falls back to the same one-second delay as the no-ad path.
        openMainForDelayed();
    }

    @Override
    public void onADTick(long l) {
        LogUtils.i(mTag, "onADTick:" + l);
    }

    @Override
    public void onADExposure() {
        LogUtils.i(mTag, "onADExposure");
    }

    @Override
    public void onADLoaded(long l) {
        LogUtils.i(mTag, "onADLoaded:" + l);
    }

    /**
     * Back is swallowed so the user cannot leave during the terms, permission or splash steps.
     */
    @Override
    public void onBackPressed() {
    }

    private void openMainForDelayed() {
        // Posts openMain to run after DELAY_TIME, 1000 ms.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                openMain();
            }
        }, DELAY_TIME);
    }

    private void openMain() {
        MainActivity.open(this);
        // Finishing after the start removes the loading screen from the back stack.
        finish();
    }
}
