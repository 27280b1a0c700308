/*
 * Drives Bmob's app-update check and lets its download go ahead only once storage permissions are
 * held. Both update and forceUpdate register a dialog-button listener on the static
 * BmobUpdateAgent before they start the check, so the listener is already set when the dialog can
 * appear. forceUpdate first requires a network connection. It also registers an update listener
 * that shows a toast when the app is already current. When the clicked button id is 6 and the
 * permissions are missing, the listener asks PermissionAgent for them and runs silentUpdate from
 * its onHasPermission callback.
 */
package net.cybelia.guess.movie.update;

import android.Manifest;
import android.content.Context;
import android.widget.Toast;

import cn.bmob.v3.listener.BmobDialogButtonListener;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;

import java.util.List;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.permission.PermissionAgent;
import net.cybelia.guess.movie.util.NetworkUtils;
import net.cybelia.guess.movie.util.PermissionUtils;

public class AppUpdateAgent {

    /**
     * Storage read and write permissions, asked for together before an update download; the same
     * array is used both to check and to request.
     */
    public final static String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Request code passed with PERMISSIONS; a permission result handler must compare against this
     * same value. FragmentActivity only takes codes of the lower 8 bits.
     */
    public final static int PERMISSION_REQUEST_CODE = 80;

    /**
     * 检查App版本更新
     *
     * @param context 上下文
     */
    public static void update(final Context context, final PermissionAgent permissionAgent) {
        // Registered before BmobUpdateAgent.update, so the click handling is in place when the
        // dialog shows. If the permissions are already held, this listener does nothing further
        // itself.
        BmobUpdateAgent.setDialogListener(new BmobDialogButtonListener() {
            @Override
            public void onClick(int buttonId) {
                if (6 == buttonId //点击立即更新
                        && !checkMorePermissions(context, PERMISSIONS)) { //判断是否有权限
                    permissionAgent.requestMorePermissions(PERMISSIONS, PERMISSION_REQUEST_CODE)
                            .onHasPermission(new PermissionAgent.Action() {
                                @Override
                                public void call() {
                                    BmobUpdateAgent.silentUpdate(context);
                                }
                            });
                }
            }
        });
        BmobUpdateAgent.update(context);
    }

    /**
     * 更新App版本
     *
     * @param context 上下文
     */
    public static void forceUpdate(final Context context, final PermissionAgent permissionAgent) {
        // Without a connection no listener is registered and only the no-network toast is shown.
        if (NetworkUtils.isConnected(context)) {
            BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                    if (1 == updateStatus) { //当前应用是最新版本
                        toast(context, R.string.version_is_newest);
                    }
                }
            });
            // Same permission-gated click handling as in update.
            BmobUpdateAgent.setDialogListener(new BmobDialogButtonListener() {
                @Override
                public void onClick(int buttonId) {
                    if (6 == buttonId //点击立即更新
                            && !checkMorePermissions(context, PERMISSIONS)) { //判断是否有权限
                        permissionAgent.requestMorePermissions(PERMISSIONS, PERMISSION_REQUEST_CODE)
                                .onHasPermission(new PermissionAgent.Action() {
                                    @Override
                                    public void call() {
                                        BmobUpdateAgent.silentUpdate(context);
                                    }
                                });
                    }
                }
            });
            BmobUpdateAgent.forceUpdate(context);
        } else {
            toast(context, R.string.no_network);
        }
    }

    /**
     * 权限检查
     *
     * @param permissions 需要进行检测的权限数组
     * @return 返回true表示已具备此权限；否则表示不具备此权限，需要申请获取
     */
    public static boolean checkMorePermissions(Context context, String[] permissions) {
        // True when the list from PermissionUtils is null or empty, which the javadoc reads as all
        // permissions held; a non-empty list makes the click handlers request them.
        return isEmpty(PermissionUtils.checkMorePermissions(context, permissions));
    }

    public static boolean isEmpty(List<? extends Object> list) {
        // Null counts as empty, so a null result from the checker also reads as granted.
        return list == null || list.size() == 0;
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Both overloads show a long-duration toast; this one takes a string resource id.
     */
    public static void toast(Context context, int messageResId) {
        Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
    }
}
