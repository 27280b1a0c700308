/*
 * Runs one runtime-permission request for an Activity or a support Fragment and calls a stored
 * Action once the permissions are held. Callers chain create, requestMorePermissions and
 * onHasPermission, then forward the host's onRequestPermissionsResult here along with the request
 * code. PermissionUtils reports the outcome through two callback sets: granted runs the action and
 * a plain denial shows a dialog whose second button asks again. A denial marked never-ask triggers
 * a direct re-request at check time, or a dialog offering the app settings after a request. The
 * cancel button in either dialog only toasts a refusal message.
 */
package net.cybelia.guess.movie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.app.AlertDialog;
import net.cybelia.guess.movie.util.PermissionUtils;

public class PermissionAgent {

    /**
     * Set by each create call to the agent that call returns.
     */
    private static PermissionAgent mPermissionAgent;

    /**
     * Exactly one of mActivity and mFragment is set, chosen by the constructor, and each call
     * below tries the activity first.
     */
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * The activity's base context or the fragment's context, used for messages, toasts and opening
     * settings. The fragment's context is taken at creation, so it is null if the fragment is not
     * attached yet.
     */
    private Context mContext;

    private String[] mPermissions;
    /**
     * Compared in onRequestPermissionsResult, so results carrying any other code are ignored.
     */
    private int mRequestCode;

    private PermissionAgent(Activity activity) {
        mActivity = activity;
        mContext = mActivity.getBaseContext();
    }

    private PermissionAgent(Fragment fragment) {
        mFragment = fragment;
        mContext = mFragment.getContext();
    }

    public static PermissionAgent create(Activity activity) {
        mPermissionAgent = new PermissionAgent(activity);
        return mPermissionAgent;
    }

    public static PermissionAgent create(Fragment fragment) {
        mPermissionAgent = new PermissionAgent(fragment);
        return mPermissionAgent;
    }

    /**
     * Only stores the values and returns this for chaining; call it before onHasPermission, which
     * checks whatever mPermissions holds.
     */
    public PermissionAgent requestMorePermissions(String[] permissions, int requestCode) {
        mPermissions = permissions;
        mRequestCode = requestCode;
        return this;
    }

    /**
     * Used for the first check; here a never-ask denial goes straight to a system request instead
     * of a dialog.
     */
    private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack =
            new PermissionUtils.PermissionCheckCallBack() {

                /** 已经拥有该权限 */
                @Override
                public void onHasPermission() {
                    doNext();
                }

                /** 用户已经拒绝该权限 */
                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    String message = PermissionUtils.getAllowFunctionPermissionMessage(mContext, permission);
                    // A null message skips the dialog, so the action never runs.
                    if (message != null) {
                        showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
                    }
                }

                /** 用户已经拒绝该权限并且勾选了never ask again */
                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    if (mActivity != null) {
                        PermissionUtils.requestMorePermissions(mActivity, mPermissions, mRequestCode);
                    } else if (mFragment != null) {
                        PermissionUtils.requestMorePermissions(mFragment, mPermissions, mRequestCode);
                    }
                }
            };

    /**
     * Used for request results; here a never-ask denial offers the app settings, because the
     * system would not show its prompt again.
     */
    private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack =
            new PermissionUtils.PermissionCheckCallBack() {

                /** 已经拥有该权限 */
                @Override
                public void onHasPermission() {
                    doNext();
                }

                /** 用户已经拒绝该权限 */
                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    String message = PermissionUtils.getAllowFunctionPermissionMessage(mContext, permission);
                    if (message != null) {
                        showPermissionsDialog(message, R.string.allow_permission, mAllowListener);
                    }
                }

                /** 用户已经拒绝该权限并且勾选了never ask again */
                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    String message = PermissionUtils.getOpenFunctionPermissionMessage(mContext, permission);
                    if (message != null) {
                        showPermissionsDialog(message, R.string.open_permission, mOpenListener);
                    }
                }
            };

    /**
     * Asks again with the same permissions and code, so the result returns through
     * onRequestPermissionsResult.
     */
    private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mActivity != null) {
                PermissionUtils.requestMorePermissions(mActivity, mPermissions, mRequestCode);
            } else if (mFragment != null) {
                PermissionUtils.requestMorePermissions(mFragment, mPermissions, mRequestCode);
            }
        }
    };

    private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Opening settings does not run the action; the caller has to check again after the
            // user returns.
            PermissionUtils.openAppSetting(mContext);
        }
    };

    /**
     * Both dialogs share this button; it only shows a refusal toast, so the pending action is
     * dropped.
     */
    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String message = PermissionUtils.getRefuseFunctionPermissionMessage(mContext, mPermissions);
            if (message != null) {
                toast(message);
            }
        }
    };

    public interface Action {
        void call();
    }

    /**
     * Set by each onHasPermission call and run by doNext on success; a later call replaces an
     * action still waiting.
     */
    private Action mAction;

    public void onHasPermission(Action action) {
        mAction = action;

        // 需要动态申请权限时才检查，否则直接执行
        if (PermissionUtils.canMakeSmores()) {
            // With neither host set, nothing is checked and the action does not run.
            if (mActivity != null) {
                PermissionUtils.checkMorePermissions(mActivity, mPermissions, mCheckPermissionCheckCallBack);
            } else if (mFragment != null) {
                PermissionUtils.checkMorePermissions(mFragment, mPermissions, mCheckPermissionCheckCallBack);
            }
        } else {
            // When PermissionUtils.canMakeSmores() returns false, the action runs at once without
            // any check.
            doNext();
        }
    }

    private void doNext() {
        if (mAction != null) {
            mAction.call();
        }
    }

    /**
     * A fragment-based agent uses the fragment's activity, and the dialog is skipped if no
     * activity is available. The dialog cannot be cancelled, so the user must pick a button:
     * button1 refuses and button2 runs the given listener.
     */
    private void showPermissionsDialog(String message, int id, DialogInterface.OnClickListener listener) {
        Activity activity = mActivity;
        if (activity == null) {
            if (mFragment != null) {
                activity = mFragment.getActivity();
            }
        }

        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setDialogTitle(R.string.request_permission_title)
                    .setDialogMessage(message)
                    .setButton1(R.string.cancel_permission, mCancelListener)
                    .setButton2(id, listener)
                    .setDialogCancelable(false)
                    .show();
        }
    }

    /**
     * Hosts must forward their own onRequestPermissionsResult here; a request code that doesn't
     * match is ignored.
     */
    public void onRequestPermissionsResult(int requestCode) {
        if (requestCode == mRequestCode) {
            if (mActivity != null) {
                PermissionUtils.onRequestMorePermissionsResult(mActivity, mPermissions, mRequestPermissionCheckCallBack);
            } else if (mFragment != null) {
                PermissionUtils.onRequestMorePermissionsResult(mFragment, mPermissions, mRequestPermissionCheckCallBack);
            }
        }
    }

    private void toast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
}
