/*
 * Stand-in for the Bmob SDK's update service (cn.bmob.v3.update). It compares the installed
 * versionCode with the newest row of the AppVersion table that the Bmob stand-in holds
 * (versionCode, versionName, updateLog, path {filename, url}), offers a newer one on
 * UpdateDialogActivity, and fetches its file into the download folder.
 */
package cn.bmob.v3.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobDialogButtonListener;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

/**
 * The version check reads the newest in-memory AppVersion row, not the server, and reports only
 * statuses 0, 1 and -1. Here update and forceUpdate run the same check. silentUpdate fetches a
 * newer file with no dialog and no listener call.
 */
public class BmobUpdateAgent {

    static BmobDialogButtonListener sDialogListener;
    private static BmobUpdateListener sUpdateListener;
    static UpdateResponse sResponse;

    public static void setDialogListener(BmobDialogButtonListener listener) {
        sDialogListener = listener;
    }

    public static void setUpdateListener(BmobUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void update(Context context) {
        check(context, true);
    }

    public static void forceUpdate(Context context) {
        check(context, true);
    }

    public static void silentUpdate(final Context context) {
        check(context, false);
    }

    private static void check(final Context context, final boolean offer) {
        BmobQuery<AppVersion> query = new BmobQuery<>();
        query.order("-versionCode");
        query.setLimit(1);
        query.findObjects(new FindListener<AppVersion>() {
            @Override
            public void done(List<AppVersion> list, BmobException e) {
                UpdateResponse newest = e == null && !list.isEmpty() ? list.get(0) : null;
                int status = e != null ? -1 : newest != null && newest.versionCode > installedVersion(context) ? 0 : 1;
                if (offer && sUpdateListener != null) {
                    sUpdateListener.onUpdateReturned(status, status == 0 ? newest : null);
                }
                if (status == 0) {
                    if (offer) {
                        sResponse = newest;
                        Intent intent = new Intent(context, UpdateDialogActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        download(context, newest);
                    }
                }
            }
        });
    }

    private static int installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static void download(Context context, final UpdateResponse response) {
        final File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                folder.mkdirs();
                String name = response.versionName + ".apk";
                try (InputStream in = new URL(response.path.getUrl()).openStream();
                     OutputStream out = new FileOutputStream(new File(folder, name))) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
