/*
 * Wraps Android runtime permission checks, requests and result handling for both Activity and
 * support Fragment callers, and builds user-facing hint text naming the permission groups still
 * missing. Checks go through ContextCompat.checkSelfPermission (fragment variants through the host
 * activity), and requests go through ActivityCompat or Fragment.requestPermissions. A denial is
 * split by shouldShowRequestPermissionRationale into an "asked and refused" case and a "not yet
 * asked or don't ask again" case, both reported through PermissionCheckCallBack. A typical flow
 * calls a check method, requests the missing permissions with a request code, then passes the
 * outcome from onRequestPermissionsResult to onRequestPermissionResult or
 * onRequestMorePermissionsResult. The only shared state is the static map from permission names to
 * group-name string resources, filled once at class load and read by the message builders.
 */
package net.cybelia.guess.movie.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.guess.movie.R;

/**
 * 权限检查工具类
 */
public class PermissionUtils {

    /**
     * 权限与对应权限组名称Map
     */
    private static Map<String, Integer> mMapOfPermission = new HashMap<>();

    static {
        // Several permissions map to the same group resource, for example the three contacts
        // permissions all map to permission_group_contacts, so getPermission deduplicates by
        // resource id rather than by permission; a permission with no entry here adds no name to
        // any message.
        mMapOfPermission.put(Manifest.permission.WRITE_CONTACTS, R.string.permission_group_contacts);
        mMapOfPermission.put(Manifest.permission.GET_ACCOUNTS, R.string.permission_group_contacts);
        mMapOfPermission.put(Manifest.permission.READ_CONTACTS, R.string.permission_group_contacts);

        mMapOfPermission.put(Manifest.permission.READ_CALL_LOG, R.string.permission_group_phone);
        mMapOfPermission.put(Manifest.permission.READ_PHONE_STATE, R.string.permission_group_phone);
        mMapOfPermission.put(Manifest.permission.CALL_PHONE, R.string.permission_group_phone);
        mMapOfPermission.put(Manifest.permission.WRITE_CALL_LOG, R.string.permission_group_phone);
        mMapOfPermission.put(Manifest.permission.USE_SIP, R.string.permission_group_phone);
        mMapOfPermission.put(Manifest.permission.PROCESS_OUTGOING_CALLS, R.string.permission_group_phone);
        // This permission is keyed by its literal string rather than a Manifest constant.
        mMapOfPermission.put("com.android.voicemail.permission.ADD_VOICEMAIL", R.string.permission_group_phone);

        mMapOfPermission.put(Manifest.permission.READ_CALENDAR, R.string.permission_group_calendar);
        mMapOfPermission.put(Manifest.permission.WRITE_CALENDAR, R.string.permission_group_calendar);

        mMapOfPermission.put(Manifest.permission.CAMERA, R.string.permission_group_camera);

        mMapOfPermission.put(Manifest.permission.BODY_SENSORS, R.string.permission_group_sensors);

        mMapOfPermission.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_group_location);
        mMapOfPermission.put(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.permission_group_location);

        mMapOfPermission.put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permission_group_storage);
        mMapOfPermission.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_group_storage);

        mMapOfPermission.put(Manifest.permission.RECORD_AUDIO, R.string.permission_group_microphone);

        mMapOfPermission.put(Manifest.permission.READ_SMS, R.string.permission_group_sms);
        mMapOfPermission.put(Manifest.permission.RECEIVE_WAP_PUSH, R.string.permission_group_sms);
        mMapOfPermission.put(Manifest.permission.RECEIVE_MMS, R.string.permission_group_sms);
        mMapOfPermission.put(Manifest.permission.RECEIVE_SMS, R.string.permission_group_sms);
        mMapOfPermission.put(Manifest.permission.SEND_SMS, R.string.permission_group_sms);
    }

    /**
     * 检查权限，判断出系统已经授予该权限还是已经被授权返回PERMISSION_GRANTED
     *
     * @param context
     * @param permission
     * @return true为已经申请到权限
     */
    public static boolean checkPermission(Context context, String permission) {
        // True only for PERMISSION_GRANTED; any other result, such as PERMISSION_DENIED, gives
        // false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the permissions not yet granted, in input order and keeping duplicates; an empty
     * list means all are granted, and the callback overloads and result handlers test exactly that
     * emptiness. Example: {CAMERA, RECORD_AUDIO} with only CAMERA granted gives [RECORD_AUDIO].
     */
    public static List<String> checkMorePermissions(Context context, String[] permissions) {
        List<String> requiredPermissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (!checkPermission(context, permissions[i])) {
                requiredPermissionList.add(permissions[i]);
            }
        }
        return requiredPermissionList;
    }

    /**
     * 申请权限
     *
     * @param activity
     * @param permission
     * @param requestCode 请求码
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // Wraps the single permission in a one-element array; the outcome arrives later in the
        // activity's onRequestPermissionsResult with the same requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * 申请权限
     *
     * @param fragment
     * @param permission
     * @param requestCode 请求码
     */
    public static void requestPermission(Fragment fragment, String permission, int requestCode) {
        // Requesting through the fragment routes the outcome to the fragment's own
        // onRequestPermissionsResult rather than the activity's.
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * 申请多权限
     *
     * @param activity
     * @param needPermissionArrayList
     * @param requestCode
     */
    public static void requestMorePermissions(Activity activity, List<String> needPermissionArrayList, int requestCode) {
        // Converts the list to an array sized to the list and delegates to the array overload.
        requestMorePermissions(activity, needPermissionArrayList.toArray(new String[needPermissionArrayList.size()]), requestCode);
    }

    /**
     * 申请多权限
     *
     * @param fragment
     * @param needPermissionArrayList
     * @param requestCode
     */
    public static void requestMorePermissions(Fragment fragment, List<String> needPermissionArrayList, int requestCode) {
        requestMorePermissions(fragment, needPermissionArrayList.toArray(new String[needPermissionArrayList.size()]), requestCode);
    }

    /**
     * 申请多权限
     *
     * @param activity
     * @param permissions
     * @param requestCode
     */
    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * 申请多权限
     *
     * @param fragment
     * @param permissions
     * @param requestCode
     */
    public static void requestMorePermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * 如果TRUE，则表示第一次申请失败或用户不选择"不再提示"选项并拒绝了权限
     * 返回FALSE，有两种情况，一种是从未申请过，另一种是拒绝并且系统不在弹出申请权限对话框（系统有个默认选项，“不再询问”）
     * 另一种情况是，权限已经申请通过了，也会返回FALSE
     *
     * @param activity
     * @param permission
     * @return
     */
    public static boolean judgePermission(Activity activity, String permission) {
        // A false result alone cannot tell a granted permission from a never-asked or blocked one,
        // so every caller here tests the grant first and only consults this for missing
        // permissions.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return true;
        }
        return false;
    }

    /**
     * Fragment counterpart, using the fragment's own rationale check instead of ActivityCompat.
     */
    public static boolean judgePermission(Fragment fragment, String permission) {
        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            return true;
        }
        return false;
    }

    /**
     * 检查权限并请求权限，权限已通过则无事发生，否则则弹出权限申请对话框
     *
     * @param activity
     * @param permission
     * @param requestCode
     */
    public static void checkAndRequestPermission(Activity activity, String permission, int requestCode) {
        //检查权限是否已通过
        if (!PermissionUtils.checkPermission(activity, permission)) {//权限未通过，则进行申请
            // No callback fires here; the caller's onRequestPermissionsResult must handle the
            // outcome for requestCode.
            PermissionUtils.requestPermission(activity, permission, requestCode);
        }
    }

    /**
     * 检查权限并请求权限，权限已通过则无事发生，否则则弹出权限申请对话框
     *
     * @param fragment
     * @param permission
     * @param requestCode
     */
    public static void checkAndRequestPermission(Fragment fragment, String permission, int requestCode) {
        //检查权限是否已通过
        if (!PermissionUtils.checkPermission(fragment.getActivity(), permission)) {//权限未通过，则进行申请
            PermissionUtils.requestPermission(fragment, permission, requestCode);
        }
    }

    /**
     * Requests only the permissions not yet granted; the request is issued whatever the list size,
     * so when all are granted it is made with an empty array.
     */
    public static void checkAndRequestMorePermissions(Activity activity, String[] needPermission, int requestCode) {
        List<String> requiredPermissionList = checkMorePermissions(activity, needPermission);
        requestMorePermissions(activity, requiredPermissionList, requestCode);
    }

    public static void checkAndRequestMorePermissions(Fragment fragment, String[] needPermission, int requestCode) {
        List<String> requiredPermissionList = checkMorePermissions(fragment.getActivity(), needPermission);
        requestMorePermissions(fragment, requiredPermissionList, requestCode);
    }

    /**
     * Reports exactly one of the three callbacks synchronously and makes no request, leaving the
     * caller to decide whether to request or to send the user to openAppSetting.
     */
    public static void checkPermission(Activity activity, String permission, PermissionCheckCallBack callback) {
        //检查权限是否已通过
        if (PermissionUtils.checkPermission(activity, permission)) {//已拥有权限
            callback.onHasPermission();
        } else {//没有权限
            if (PermissionUtils.judgePermission(activity, permission)) {//之前已经申请过，并拒绝了权限提示
                callback.onUserHasAlreadyTurnedDown(permission);
            } else {//申请弹框尚未弹出，或者用户选择了不再提示
                // This branch also covers a permission that was never requested, since the
                // rationale flag is false then too.
                callback.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            }
        }
    }

    /**
     * Fragment variant; the grant check uses the host activity while the rationale check uses the
     * fragment.
     */
    public static void checkPermission(Fragment fragment, String permission, PermissionCheckCallBack callback) {
        //检查权限是否已通过
        if (PermissionUtils.checkPermission(fragment.getActivity(), permission)) {//已拥有权限
            callback.onHasPermission();
        } else {//没有权限
            if (PermissionUtils.judgePermission(fragment, permission)) {//之前已经申请过，并拒绝了权限提示
                callback.onUserHasAlreadyTurnedDown(permission);
            } else {//申请弹框尚未弹出，或者用户选择了不再提示
                callback.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            }
        }
    }

    /**
     * Checks the whole array at once and reports onHasPermission only when nothing is missing;
     * otherwise it passes the missing subset, not the whole input, to one of the two denial
     * callbacks.
     */
    public static void checkMorePermissions(Activity activity, String[] permission, PermissionCheckCallBack callback) {
        List<String> requiredPermissionList = PermissionUtils.checkMorePermissions(activity, permission);
        if (requiredPermissionList.size() == 0) {//已拥有权限
            callback.onHasPermission();
        } else {//没有权限
            boolean turnedDownAndDontAsk = false;//是否有选择了不再提示的权限
            // The flag ends true only if no missing permission has a rationale: the first one that
            // does resets it to false and stops the loop. Example: missing [A, B], A without
            // rationale and B with it; after A the flag is true, B sets it false and breaks, so
            // onUserHasAlreadyTurnedDown receives both.
            for (int i = 0; i < requiredPermissionList.size(); i++) {
                if (PermissionUtils.judgePermission(activity, requiredPermissionList.get(i))) {//之前已经申请过，并拒绝了权限提示
                    turnedDownAndDontAsk = false;
                    break;
                }
                turnedDownAndDontAsk = true;
            }
            // Built once after the loop so whichever callback fires receives the same
            // missing-permission array as its varargs.
            String[] needRequestPermissionArray = requiredPermissionList.toArray(new String[requiredPermissionList.size()]);
            if (turnedDownAndDontAsk) {
                callback.onUserHasAlreadyTurnedDownAndDontAsk(needRequestPermissionArray);
            } else {
                callback.onUserHasAlreadyTurnedDown(needRequestPermissionArray);
            }
        }
    }

    /**
     * Fragment version of the same decision; grant checks go through the host activity, rationale
     * checks through the fragment.
     */
    public static void checkMorePermissions(Fragment fragment, String[] permission, PermissionCheckCallBack callback) {
        List<String> requiredPermissionList = PermissionUtils.checkMorePermissions(fragment.getActivity(), permission);
        if (requiredPermissionList.size() == 0) {//已拥有权限
            callback.onHasPermission();
        } else {//没有权限
            boolean turnedDownAndDontAsk = false;//是否有选择了不再提示的权限
            for (int i = 0; i < requiredPermissionList.size(); i++) {
                if (PermissionUtils.judgePermission(fragment, requiredPermissionList.get(i))) {//之前已经申请过，并拒绝了权限提示
                    turnedDownAndDontAsk = false;
                    break;
                }
                turnedDownAndDontAsk = true;
            }
            String[] needRequestPermissionArray = requiredPermissionList.toArray(new String[requiredPermissionList.size()]);
            if (turnedDownAndDontAsk) {
                callback.onUserHasAlreadyTurnedDownAndDontAsk(needRequestPermissionArray);
            } else {
                callback.onUserHasAlreadyTurnedDown(needRequestPermissionArray);
            }
        }
    }

    /**
     * 检查权限并请求权限，权限已通过则回调onHasPermission，否则则弹出权限申请对话框
     *
     * @param activity
     * @param permission
     * @param requestCode
     */
    public static void checkAndRequestPermission(Activity activity, String permission, int requestCode, PermissionRequestSuccessCallBack callback) {
        //检查权限是否已通过
        if (PermissionUtils.checkPermission(activity, permission)) {//授权成功
            // Calls onHasPermission immediately when already granted; after a request nothing is
            // called here, so a later grant must be caught in onRequestPermissionsResult.
            callback.onHasPermission();
        } else {//权限未通过，则进行申请
            PermissionUtils.requestPermission(activity, permission, requestCode);
        }
    }

    /**
     * 检查权限并请求权限，权限已通过则回调onHasPermission，否则则弹出权限申请对话框
     *
     * @param fragment
     * @param permission
     * @param requestCode
     */
    public static void checkAndRequestPermission(Fragment fragment, String permission, int requestCode, PermissionRequestSuccessCallBack callback) {
        //检查权限是否已通过
        if (PermissionUtils.checkPermission(fragment.getActivity(), permission)) {//授权成功
            callback.onHasPermission();
        } else {//权限未通过，则进行申请
            PermissionUtils.requestPermission(fragment, permission, requestCode);
        }
    }

    /**
     * Calls onHasPermission only when every permission is already granted; otherwise it requests
     * just the missing ones under requestCode.
     */
    public static void checkAndRequestMorePermissions(Activity activity, String[] needPermission, int requestCode, PermissionRequestSuccessCallBack callback) {
        List<String> requiredPermissionList = checkMorePermissions(activity, needPermission);
        if (requiredPermissionList.size() == 0) {//已拥有权限
            callback.onHasPermission();
        } else {
            requestMorePermissions(activity, requiredPermissionList, requestCode);
        }
    }

    public static void checkAndRequestMorePermissions(Fragment fragment, String[] needPermission, int requestCode, PermissionRequestSuccessCallBack callback) {
        List<String> requiredPermissionList = checkMorePermissions(fragment.getActivity(), needPermission);
        if (requiredPermissionList.size() == 0) {//已拥有权限
            callback.onHasPermission();
        } else {
            requestMorePermissions(fragment, requiredPermissionList, requestCode);
        }
    }

    /**
     * 判断权限是否申请成功
     *
     * @param grantResults 权限申请结果
     * @return true:申请成功；false:申请失败
     */
    public static boolean isPermissionRequestSuccess(int[] grantResults) {
        // Looks only at the first entry, so it fits single-permission requests; an empty array
        // counts as failure.
        return (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 处理权限申请回调
     *
     * @param activity
     * @param permission         权限名称
     * @param grantResults       授权结果
     * @param callback           结果回调
     */
    public static void onRequestPermissionResult(Activity activity, String permission, int[] grantResults, PermissionCheckCallBack callback) {
        // Classifies the outcome of a single-permission request: success comes from grantResults,
        // and on denial the rationale flag, read after the dialog has closed, separates a plain
        // refusal from "don't ask again".
        if (isPermissionRequestSuccess(grantResults)) {//请求权成功
            callback.onHasPermission();
        } else {//权限被拒绝
            if (PermissionUtils.judgePermission(activity, permission)) {//之前已经申请过，并拒绝了权限提示
                callback.onUserHasAlreadyTurnedDown(permission);
            } else {//申请弹框尚未弹出，或者用户选择了不再提示
                callback.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            }
        }
    }

    /**
     * 处理权限申请回调
     *
     * @param fragment
     * @param permission         权限名称
     * @param grantResults       授权结果
     * @param callback           结果回调
     */
    public static void onRequestPermissionResult(Fragment fragment, String permission, int[] grantResults, PermissionCheckCallBack callback) {
        if (isPermissionRequestSuccess(grantResults)) {//请求权成功
            callback.onHasPermission();
        } else {//权限被拒绝
            if (PermissionUtils.judgePermission(fragment, permission)) {//之前已经申请过，并拒绝了权限提示
                callback.onUserHasAlreadyTurnedDown(permission);
            } else {//申请弹框尚未弹出，或者用户选择了不再提示
                callback.onUserHasAlreadyTurnedDownAndDontAsk(permission);
            }
        }
    }

    /**
     * Ignores grantResults and re-queries the current grant state of every permission, so it needs
     * only the permissions array; both denial branches pass the full requested array to the
     * callback, not only the denied ones.
     */
    public static void onRequestMorePermissionsResult(Activity activity, String[] permissions, PermissionCheckCallBack callback) {
        List<String> permissionIsNotAllow = checkMorePermissions(activity, permissions);
        if (permissionIsNotAllow.size() == 0) {//请求权限成功
            callback.onHasPermission();
        } else {//部分权限或全部权限被拒绝
            boolean existUserTurnedDownAndDontAsk = false;//是否有选择了不再提示的权限
            for (int i = 0; i < permissionIsNotAllow.size(); i++) {
                // Here one missing permission without a rationale is enough to choose the "don't
                // ask again" callback, whereas the check-time overloads need all missing ones to
                // lack it. Example: denied [A, B], A blocked and B just refused, gives
                // onUserHasAlreadyTurnedDownAndDontAsk.
                if (!PermissionUtils.judgePermission(activity, permissionIsNotAllow.get(i))) {
                    existUserTurnedDownAndDontAsk = true;
                    break;
                }
            }
            if (existUserTurnedDownAndDontAsk) {//存在申请弹框尚未弹出，或者用户选择了不再提示的权限
                callback.onUserHasAlreadyTurnedDownAndDontAsk(permissions);
            } else {//存在被拒绝的权限
                callback.onUserHasAlreadyTurnedDown(permissions);
            }
        }
    }

    /**
     * Fragment variant; grant state is read through the host activity and rationale through the
     * fragment.
     */
    public static void onRequestMorePermissionsResult(Fragment fragment, String[] permissions, PermissionCheckCallBack callback) {
        List<String> permissionIsNotAllow = checkMorePermissions(fragment.getActivity(), permissions);
        if (permissionIsNotAllow.size() == 0) {//请求权限成功
            callback.onHasPermission();
        } else {//部分权限或全部权限被拒绝
            boolean existUserTurnedDownAndDontAsk = false;//是否有选择了不再提示的权限
            for (int i = 0; i < permissionIsNotAllow.size(); i++) {
                if (!PermissionUtils.judgePermission(fragment, permissionIsNotAllow.get(i))) {
                    existUserTurnedDownAndDontAsk = true;
                    break;
                }
            }
            if (existUserTurnedDownAndDontAsk) {//存在申请弹框尚未弹出，或者用户选择了不再提示的权限
                callback.onUserHasAlreadyTurnedDownAndDontAsk(permissions);
            } else {//存在被拒绝的权限
                callback.onUserHasAlreadyTurnedDown(permissions);
            }
        }
    }

    /**
     * 打开应用权限设置界面，用于在未被授权特定权限时，引导用户到应用权限设置界面
     *
     * @param context
     */
    public static void openAppSetting(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen be started from a Context that is not an
        // activity, such as the application context.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On API 9 and later the app details screen is addressed by a package: URI built from this
        // app's package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            // Up to API 8 the settings app's InstalledAppDetails activity is targeted by class
            // name with the package passed as an extra; together the two conditions cover every
            // API level.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    /**
     * True on API 23 (M) and later.
     */
    public static boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * 判断权限申请拒绝后的提示信息
     * 用于提示用户需要启动某个权限或功能必须开启某个权限
     *
     * @param permissions
     * @return
     */
    public static String getAllowAppPermissionMessage(Context context, String... permissions) {
        // Returns null when every listed permission is granted, none maps to a group, or more than
        // six distinct groups remain; otherwise it picks the format resource matching the group
        // count. Example: READ_CONTACTS, WRITE_CONTACTS and CAMERA all missing give two names, so
        // allow_app_permission_message_format2 is used.
        String message = null;
        String[] permissionNameArray = getPermission(context, permissions);
        if (permissionNameArray != null) {
            if (permissionNameArray.length == 1) {
                message = NormalUtils.getString(context, R.string.allow_app_permission_message_format, permissionNameArray);
            } else if (permissionNameArray.length == 2) {
                message = NormalUtils.getString(context, R.string.allow_app_permission_message_format2, permissionNameArray);
            } else if (permissionNameArray.length == 3) {
                message = NormalUtils.getString(context, R.string.allow_app_permission_message_format3, permissionNameArray);
            } else if (permissionNameArray.length == 4) {
                message = NormalUtils.getString(context, R.string.allow_app_permission_message_format4, permissionNameArray);
            } else if (permissionNameArray.length == 5) {
                message = NormalUtils.getString(context, R.string.allow_app_permission_message_format5, permissionNameArray);
            } else if (permissionNameArray.length == 6) {
                message = NormalUtils.getString(context, R.string.allow_app_permission_message_format6, permissionNameArray);
            }
        }
        return message;
    }

    /**
     * 判断权限申请拒绝后的提示信息
     * 用于提示用户启动某个权限或功能需要开启某个权限
     *
     * @param permissions
     * @return
     */
    public static String getOpenAppPermissionMessage(Context context, String... permissions) {
        // Same count-based selection as getAllowAppPermissionMessage but with the open_app format
        // family; null under the same conditions.
        String message = null;
        String[] permissionNameArray = getPermission(context, permissions);
        if (permissionNameArray != null) {
            if (permissionNameArray.length == 1) {
                message = NormalUtils.getString(context, R.string.open_app_permission_message_format, permissionNameArray);
            } else if (permissionNameArray.length == 2) {
                message = NormalUtils.getString(context, R.string.open_app_permission_message_format2, permissionNameArray);
            } else if (permissionNameArray.length == 3) {
                message = NormalUtils.getString(context, R.string.open_app_permission_message_format3, permissionNameArray);
            } else if (permissionNameArray.length == 4) {
                message = NormalUtils.getString(context, R.string.open_app_permission_message_format4, permissionNameArray);
            } else if (permissionNameArray.length == 5) {
                message = NormalUtils.getString(context, R.string.open_app_permission_message_format5, permissionNameArray);
            } else if (permissionNameArray.length == 6) {
                message = NormalUtils.getString(context, R.string.open_app_permission_message_format6, permissionNameArray);
            }
        }
        return message;
    }

    /**
     * 判断权限申请拒绝后的提示信息
     * 用于提示用户需要启动某个权限或功能必须开启某个权限
     *
     * @param permissions
     * @return
     */
    public static String getAllowFunctionPermissionMessage(Context context, String... permissions) {
        // Same count-based selection with the allow_function format family; null under the same
        // conditions.
        String message = null;
        String[] permissionNameArray = getPermission(context, permissions);
        if (permissionNameArray != null) {
            if (permissionNameArray.length == 1) {
                message = NormalUtils.getString(context, R.string.allow_function_permission_message_format, permissionNameArray);
            } else if (permissionNameArray.length == 2) {
                message = NormalUtils.getString(context, R.string.allow_function_permission_message_format2, permissionNameArray);
            } else if (permissionNameArray.length == 3) {
                message = NormalUtils.getString(context, R.string.allow_function_permission_message_format3, permissionNameArray);
            } else if (permissionNameArray.length == 4) {
                message = NormalUtils.getString(context, R.string.allow_function_permission_message_format4, permissionNameArray);
            } else if (permissionNameArray.length == 5) {
                message = NormalUtils.getString(context, R.string.allow_function_permission_message_format5, permissionNameArray);
            } else if (permissionNameArray.length == 6) {
                message = NormalUtils.getString(context, R.string.allow_function_permission_message_format6, permissionNameArray);
            }
        }
        return message;
    }

    /**
     * 判断权限申请拒绝后的提示信息
     * 用于提示用户启动某个权限或功能需要开启某个权限
     *
     * @param permissions
     * @return
     */
    public static String getOpenFunctionPermissionMessage(Context context, String... permissions) {
        // Same count-based selection with the open_function format family; null under the same
        // conditions.
        String message = null;
        String[] permissionNameArray = getPermission(context, permissions);
        if (permissionNameArray != null) {
            if (permissionNameArray.length == 1) {
                message = NormalUtils.getString(context, R.string.open_function_permission_message_format, permissionNameArray);
            } else if (permissionNameArray.length == 2) {
                message = NormalUtils.getString(context, R.string.open_function_permission_message_format2, permissionNameArray);
            } else if (permissionNameArray.length == 3) {
                message = NormalUtils.getString(context, R.string.open_function_permission_message_format3, permissionNameArray);
            } else if (permissionNameArray.length == 4) {
                message = NormalUtils.getString(context, R.string.open_function_permission_message_format4, permissionNameArray);
            } else if (permissionNameArray.length == 5) {
                message = NormalUtils.getString(context, R.string.open_function_permission_message_format5, permissionNameArray);
            } else if (permissionNameArray.length == 6) {
                message = NormalUtils.getString(context, R.string.open_function_permission_message_format6, permissionNameArray);
            }
        }
        return message;
    }

    /**
     * 判断权限申请拒绝后的提示信息
     * 用于提示用户拒绝某个权限后，启用某项功能需要开启某个权限
     *
     * @param permissions
     * @return
     */
    public static String getRefuseFunctionPermissionMessage(Context context, String... permissions) {
        // Same count-based selection with the refuse_function format family; null under the same
        // conditions.
        String message = null;
        String[] permissionNameArray = getPermission(context, permissions);
        if (permissionNameArray != null) {
            if (permissionNameArray.length == 1) {
                message = NormalUtils.getString(context, R.string.refuse_function_permission_message_format, permissionNameArray);
            } else if (permissionNameArray.length == 2) {
                message = NormalUtils.getString(context, R.string.refuse_function_permission_message_format2, permissionNameArray);
            } else if (permissionNameArray.length == 3) {
                message = NormalUtils.getString(context, R.string.refuse_function_permission_message_format3, permissionNameArray);
            } else if (permissionNameArray.length == 4) {
                message = NormalUtils.getString(context, R.string.refuse_function_permission_message_format4, permissionNameArray);
            } else if (permissionNameArray.length == 5) {
                message = NormalUtils.getString(context, R.string.refuse_function_permission_message_format5, permissionNameArray);
            } else if (permissionNameArray.length == 6) {
                message = NormalUtils.getString(context, R.string.refuse_function_permission_message_format6, permissionNameArray);
            }
        }
        return message;
    }

    /**
     * 根据权限获得名称
     *
     * @param permissions
     * @return
     */
    private static String[] getPermission(Context context, String... permissions) {
        // Returns the group names of the permissions still missing, one per distinct group in
        // order of first appearance; a null array, an all-granted set or permissions with no map
        // entry give null, which the message builders turn into a null message.
        if (permissions != null) {
            List<String> needPermissions = checkMorePermissions(context, permissions);
            List<Integer> permissionNameList = new ArrayList<>();
            for (String permission : needPermissions) {
                if (permission != null) {
                    Integer permissionGroup = mMapOfPermission.get(permission);
                    // Deduplicating by resource id means, for example, that SEND_SMS and READ_SMS
                    // add the SMS group name once.
                    if (permissionGroup != null && !permissionNameList.contains(permissionGroup)) {
                        permissionNameList.add(permissionGroup);
                    }
                }
            }
            int size = permissionNameList.size();
            if (size > 0) {
                String[] temp = new String[size];
                for (int i = 0; i < size; i++) {
                    // Names are resolved through the given context, so they follow its current
                    // locale.
                    temp[i] = context.getString(permissionNameList.get(i));
                }
                return temp;
            }
        }
        return null;
    }

    /**
     * Receives one outcome per check: granted, refused while the dialog can still be shown, or not
     * yet asked or blocked with "don't ask again".
     */
    public interface PermissionCheckCallBack {
        void onHasPermission();

        /**
         * Varargs lets single-permission methods pass one name and multi-permission methods pass
         * an array through the same method.
         */
        void onUserHasAlreadyTurnedDown(String... permission);

        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    /**
     * Called by the check-and-request overloads only when nothing needed requesting; it is not
     * called after a later grant.
     */
    public interface PermissionRequestSuccessCallBack {
        void onHasPermission();
    }

}
