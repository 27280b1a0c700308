/*
 * Stand-in for Bmob's pay SDK (bmob.pay), the billing service: no payment can be made here, so
 * every order is reported and then fails as unpaid. Only a test's own call to
 * payNextOrderForTest() makes the next order succeed.
 */
package bmob.pay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class BP {

    public static final int UNPAID = 10777;

    private static boolean sPayNextOrder;

    public static void payNextOrderForTest() {
        sPayNextOrder = true;
    }

    public static void pay(String name, String body, double money, boolean isAlipay, final PListener listener) {
        final boolean paid = sPayNextOrder;
        sPayNextOrder = false;
        final String orderId = UUID.randomUUID().toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.orderId(orderId);
                if (paid) {
                    listener.succeed();
                } else {
                    listener.fail(UNPAID, "unpaid");
                }
            }
        });
    }

    /**
     * True when the package is installed with at least the given versionCode.
     */
    public static boolean isAppUpToDate(Context context, String packageName, int version) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= version;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
