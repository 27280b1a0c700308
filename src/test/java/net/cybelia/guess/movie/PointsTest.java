/*
 * Drives PointsActivity's ways of earning points: daily check-in, rating the app, a reward video,
 * an ad click, paying and activation codes, with the balance read through PointsManager. open()
 * builds the activity with window focus and idles. option() finds an option button by its
 * formatted label. install() registers a fake package. orders() reads the OrderForm rows from the
 * stubbed server. The ad switch, online config and server payload come from TestSupport, and the
 * tests reopen the activity after changing them.
 */
package net.cybelia.guess.movie;

import static net.cybelia.guess.movie.TestSupport.adsOn;
import static net.cybelia.guess.movie.TestSupport.click;
import static net.cybelia.guess.movie.TestSupport.config;
import static net.cybelia.guess.movie.TestSupport.dialog;
import static net.cybelia.guess.movie.TestSupport.dialogMessage;
import static net.cybelia.guess.movie.TestSupport.idle;
import static net.cybelia.guess.movie.TestSupport.idleFor;
import static net.cybelia.guess.movie.TestSupport.server;
import static net.cybelia.guess.movie.TestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import bmob.pay.BP;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.cybelia.guess.movie.activity.PointsActivity;
import net.cybelia.guess.movie.bmob.OrderForm;
import net.cybelia.guess.movie.util.PointsManager;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private PointsActivity open() throws Exception {
        // Builds, sets up and gives the window focus, then idles before the options are read.
        PointsActivity activity = Robolectric.buildActivity(PointsActivity.class).setup().windowFocusChanged(true).get();
        idle();
        return activity;
    }

    /**
     * Compares each button's text with the string resource formatted with args, so args must match
     * the label exactly (e.g. "5" for check-in); returns null when no option matches, which the
     * filter test asserts.
     */
    private static Button option(PointsActivity activity, int textId, Object... args) {
        LinearLayout options = (LinearLayout) activity.findViewById(R.id.groupOptions);
        String text = string(textId, args);
        for (int i = 0; i < options.getChildCount(); i++) {
            Button button = (Button) options.getChildAt(i);
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        return null;
    }

    private static int points() {
        return PointsManager.getInstance().queryPoints();
    }

    /**
     * Registers a minimal enabled package under the given name so the package manager reports it
     * as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Collects the rows inside the query listener; the idle() call lets that callback run before
     * the list is returned, and the tests then index the result by position.
     */
    private static List<OrderForm> orders() throws InterruptedException {
        final List<OrderForm> orders = new ArrayList<>();
        new BmobQuery<OrderForm>().findObjects(new FindListener<OrderForm>() {
            @Override
            public void done(List<OrderForm> list, BmobException e) {
                orders.addAll(list);
            }
        });
        idle();
        return orders;
    }

    @Test
    public void optionsFollowTheAdSwitchAndTheOnlineFilter() throws Exception {
        PointsActivity activity = open();
        // With ads off, check-in is the one option shown.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.groupOptions)).getChildCount());
        assertTrue(option(activity, R.string.checkin_get_point, "5") != null);

        adsOn();
        // With ads on and an online filter naming checkin and pay, four options remain and
        // check-in is gone.
        config("filter_get_point_9", "[\"checkin\",\"pay\"]", "array");
        activity = open();
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.groupOptions)).getChildCount());
        assertNull(option(activity, R.string.checkin_get_point, "5"));
    }

    @Test
    public void checkInAwardsOnceADay() throws Exception {
        PointsActivity activity = open();
        // The first check-in adds 5 points, shows the new balance on the right button and confirms
        // it in a dialog.
        click(option(activity, R.string.checkin_get_point, "5"));
        assertEquals(5, points());
        assertEquals("5", ((Button) activity.findViewById(R.id.btnRight)).getText().toString());
        assertEquals(string(R.string.award_success, "5"), dialogMessage());
        // A second check-in on the same day only toasts, and the balance stays at 5.
        click(option(activity, R.string.checkin_get_point, "5"));
        assertEquals(string(R.string.today_already_checkin), ShadowToast.getTextOfLatestToast());
        assertEquals(5, points());
    }

    @Test
    public void likingTheAppOpensTheMarketAndAwardsOncePerVersionLater() throws Exception {
        adsOn();
        PointsActivity activity = open();
        click(option(activity, R.string.like_app_get_point, "10"));
        // Rating opens the store page, and the award arrives only after 20000 ms of idling: 0 at
        // 19000 ms, 10 at 20000 ms.
        assertEquals("market://details?id=net.cybelia.guess.movie", shadowOf(activity).getNextStartedActivity().getDataString());
        idleFor(19000);
        assertEquals(0, points());
        idleFor(1000);
        assertEquals(10, points());
        // Rating again on the same version gives nothing, even after another 20000 ms.
        click(option(activity, R.string.like_app_get_point, "10"));
        idleFor(20000);
        assertEquals(10, points());
    }

    @Test
    public void theRewardVideoAwardsOnceADay() throws Exception {
        adsOn();
        PointsActivity activity = open();
        // The reward video awards 10 points after 5000 ms; a second viewing the same day adds
        // nothing.
        click(option(activity, R.string.watch_video_get_point, "10"));
        assertTrue(dialog() != null);                                   // the placeholder video
        idleFor(5000);
        assertEquals(10, points());
        click(option(activity, R.string.watch_video_get_point, "10"));
        idleFor(5000);
        assertEquals(10, points());
    }

    @Test
    public void aClickOnTheInterstitialAwardsOnceADay() throws Exception {
        adsOn();
        PointsActivity activity = open();
        // Two rounds of opening the ad and clicking it still leave 5 points in total.
        for (int i = 0; i < 2; i++) {
            click(option(activity, R.string.click_ad_get_point, "5"));
            Dialog ad = dialog();
            click(((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0));  // the placeholder ad
            ad.dismiss();
        }
        assertEquals(5, points());
    }

    /**
     * Expects the pay dialog to offer exactly one payment method, picks it, then idles so the
     * payment result is reported before the caller checks the toast.
     */
    private static void payWithTheOnlyWay(PointsActivity activity) throws InterruptedException {
        click(option(activity, R.string.pay_get_point, "1.0", "100"));
        ListView items = (ListView) dialog().findViewById(R.id.dialogItems);
        assertEquals(1, items.getCount());
        items.performItemClick(null, 0, 0);
        idle();
    }

    @Test
    public void payingFailsAsUnpaidUnlessTheTestPays() throws Exception {
        server("{'OrderForm':[]}");
        adsOn();
        PointsActivity activity = open();
        // Without a pay_state config, choosing to pay toasts the unknown-failure message at once.
        click(option(activity, R.string.pay_get_point, "1.0", "100"));
        assertEquals(string(R.string.pay_unknown_failure), ShadowToast.getTextOfLatestToast());

        config("pay_state", "2", "integer");                            // Alipay only
        activity = open();
        payWithTheOnlyWay(activity);
        assertEquals(string(R.string.please_install_alipay), ShadowToast.getTextOfLatestToast());

        // With the payment app installed, the payment fails, no points are given and an unpaid
        // order row is left on the server.
        install("com.eg.android.AlipayGphone");
        payWithTheOnlyWay(activity);
        assertEquals(string(R.string.pay_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(0, points());
        assertFalse(orders().get(0).getIsPay());

        // Marks the next order as paid; the second order then adds 100 points and is stored as
        // paid.
        BP.payNextOrderForTest();
        payWithTheOnlyWay(activity);
        assertEquals(string(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertEquals(100, points());
        assertTrue(orders().get(1).getIsPay());
    }

    /**
     * Opens the activation dialog, types the code and confirms it.
     */
    private void activate(PointsActivity activity, String code) throws InterruptedException {
        click(option(activity, R.string.activation_code_get_point));
        ((EditText) dialog().findViewById(R.id.editText1)).setText(code);
        click(dialog(), R.id.button2);
    }

    @Test
    public void anActivationCodeGivesAPaidUnusedOrdersPointsOnce() throws Exception {
        // Three orders: unpaid, paid but already used (availability true), and paid and unused.
        server("{'OrderForm':[{'objectId':'unpaid','point':50,'isPay':false,'availability':false},"
                + "{'objectId':'used','point':50,'isPay':true,'availability':true},"
                + "{'objectId':'paid','point':50,'isPay':true,'availability':false}]}");
        adsOn();
        PointsActivity activity = open();
        // Empty, unknown, unpaid and used codes each get their own toast and add no points.
        activate(activity, "");
        assertEquals(string(R.string.activation_code_empty), ShadowToast.getTextOfLatestToast());
        activate(activity, "nothing");
        assertEquals(string(R.string.no_activation_code), ShadowToast.getTextOfLatestToast());
        activate(activity, "unpaid");
        assertEquals(string(R.string.activation_code_invalid), ShadowToast.getTextOfLatestToast());
        activate(activity, "used");
        assertEquals(string(R.string.activation_code_overdue), ShadowToast.getTextOfLatestToast());

        // The paid, unused order adds its 50 points and is marked used, so entering it again is
        // rejected as overdue and the balance stays at 50.
        activate(activity, "paid");
        assertEquals(50, points());
        assertTrue(orders().get(2).getAvailability());
        activate(activity, "paid");
        assertEquals(string(R.string.activation_code_overdue), ShadowToast.getTextOfLatestToast());
        assertEquals(50, points());

        click(option(activity, R.string.activation_code_get_point));
        // The help link in the activation dialog shows the same help_content dialog as the main
        // screen.
        click(dialog().findViewById(R.id.textHelp));
        assertEquals(string(R.string.help_content), dialogMessage());
    }
}
