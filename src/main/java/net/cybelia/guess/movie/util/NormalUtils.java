/*
 * Static helpers shared across screens: package and version lookups, mail feedback, FileProvider
 * URIs, market and browser launches, copying an asset APK to the cache and installing it, random
 * characters and shuffled arrays. Version lookups fall back to 0 or null rather than throwing, and
 * callers such as ConfigManager build keys from those values. One Random instance serves both
 * random helpers.
 */
package net.cybelia.guess.movie.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Random;

import net.cybelia.guess.movie.R;
import net.cybelia.guess.movie.activity.BrowserActivity;

/**
 * 常用工具方法
 */
public class NormalUtils {

    /**
     * Shared by getRandomChar and randomArray.
     */
    private static final Random mRandom = new Random();

    /**
     * 是否已安装该应用；checkEnabled为true时还须未被停用
     */
    public static boolean checkPackageInstalled(Context context, String packageName, boolean checkEnabled) {
        try {
            // The lookup throws NameNotFoundException when the package is absent, which maps to
            // false. With checkEnabled false, any installed package passes, even a disabled one.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return !checkEnabled || info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 发邮件反馈
     */
    public static void feedback(Activity activity) {
        // mailto URI with the address from resources. The subject joins the app name, version name
        // and feedback word with spaces, and a null version name shows as "null".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + getAppVersionName(activity)
                + " " + activity.getString(R.string.feedback));
        // With no mail app, the exception is logged and swallowed, so the user sees nothing.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 其他应用可读取的文件地址
     */
    public static Uri fromFile(Context context, File file) {
        // The authority is the package name plus ".fileprovider", which must match a provider in
        // the manifest, and the file must lie under a path that provider exposes; otherwise
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info could not be read.
        return info != null ? info.versionCode : 0;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // null when the package info could not be read.
        return info != null ? info.versionName : null;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Failure is logged and reported as null, which the two version getters turn into
            // their fallbacks.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 渠道，即清单中的UMENG_CHANNEL
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest has no meta-data entries at all, and a missing
            // key yields null from getString.
            if (info.metaData != null) {
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both overloads delegate to the shared OnlineConfigAgent, so they see whatever configuration
     * it holds at the time of the call.
     */
    public static boolean getConfigParams(String key, boolean value) {
        return OnlineConfigAgent.getInstance().getConfigParams(key, value);
    }

    public static List<String> getConfigParams(String key) {
        return OnlineConfigAgent.getInstance().getConfigParams(key);
    }

    /**
     * 保存和分享图片的目录
     */
    public static File getImageRoot(Context context) {
        // A GuessMovie folder directly under the external storage root; this method does not
        // create the directory.
        return new File(Environment.getExternalStorageDirectory(), "GuessMovie");
    }

    /**
     * 随机一个常用汉字（GB2312一级汉字）
     */
    public static char getRandomChar() {
        // The first byte lies in 0xB0..0xD6 and the second in 0xA1..0xFD, because nextInt(bound)
        // excludes the bound. The pair is decoded as GB2312, and the first char of the result is
        // returned.
        byte[] bytes = {(byte) (0xB0 + mRandom.nextInt(0xD7 - 0xB0)), (byte) (0xA1 + mRandom.nextInt(0xFE - 0xA1))};
        return new String(bytes, Charset.forName("GB2312")).charAt(0);
    }

    public static String getString(Context context, int resId, String[] args) {
        // The cast makes explicit that the strings are the varargs array itself, so each one fills
        // a placeholder; for example, {"1"} puts "1" in the first.
        return context.getString(resId, (Object[]) args);
    }

    /**
     * 把assets中的安装包复制出来并安装
     */
    public static boolean installApkFromAsset(Context context, String assetName) {
        // The copy is named after the asset plus ".apk" in the app's cache directory, and it
        // overwrites any earlier copy.
        File file = new File(context.getCacheDir(), assetName + ".apk");
        // try-with-resources closes both streams even when copying fails.
        try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB blocks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Any read or write error stops before the installer is launched, and the method
            // returns false.
            e.printStackTrace();
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uses the ".downloadprovider" authority, distinct from fromFile's ".fileprovider", so
        // both must be declared, and the cache directory must be among its exposed paths.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".downloadprovider", file),
                "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        // true means the copy succeeded and the install screen was requested, not that the
        // installation happened.
        return true;
    }

    /**
     * 打开应用市场中该应用的页面
     */
    public static void installAppOnMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openWeb(Context context, String title, String url, boolean displayTitle) {
        // Delegates to BrowserActivity with the last two flags fixed to true and false.
        BrowserActivity.open(context, title, url, displayTitle, true, false);
    }

    /**
     * 1到n的随机排列
     */
    public static int[] randomArray(int n) {
        // Fills 1..n in order before shuffling. n = 0 returns an empty array, and a negative n
        // throws NegativeArraySizeException.
        int[] array = new int[n];
        for (int i = 0; i < n; i++) {
            array[i] = i + 1;
        }
        // Fisher–Yates: each position from the end swaps with a random position at or before it,
        // so every permutation is equally likely. For n = 3, it starts as 1,2,3; i = 2 swaps with
        // a j in 0..2, then i = 1 swaps with a j in 0..1.
        for (int i = n - 1; i > 0; i--) {
            int j = mRandom.nextInt(i + 1);
            int temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
        return array;
    }
}
