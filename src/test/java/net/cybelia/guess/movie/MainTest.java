/*
 * Exercises MainActivity: its buttons, the popup menu, double back to exit with a rating prompt
 * that comes once, and the update check. open() builds, sets up and idles a fresh MainActivity.
 * next() pops the next started intent and turns it into a comparable string. Rating state lives in
 * ConfigManager and update data comes from the TestSupport.server stub, so tests set both before
 * calling open().
 */
package net.cybelia.guess.movie;

import static net.cybelia.guess.movie.TestSupport.adsOn;
import static net.cybelia.guess.movie.TestSupport.click;
import static net.cybelia.guess.movie.TestSupport.dialog;
import static net.cybelia.guess.movie.TestSupport.dialogMessage;
import static net.cybelia.guess.movie.TestSupport.idle;
import static net.cybelia.guess.movie.TestSupport.server;
import static net.cybelia.guess.movie.TestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bmob.v3.update.UpdateDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import net.cybelia.guess.movie.activity.AboutActivity;
import net.cybelia.guess.movie.activity.GameActivity;
import net.cybelia.guess.movie.activity.MainActivity;
import net.cybelia.guess.movie.activity.PointsActivity;
import net.cybelia.guess.movie.activity.RoundsActivity;
import net.cybelia.guess.movie.permission.PermissionAgent;
import net.cybelia.guess.movie.update.AppUpdateAgent;
import net.cybelia.guess.movie.util.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Each call creates a new MainActivity; the rating test opens several in turn to check that
     * stored state carries over.
     */
    private MainActivity open() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Returns null when nothing was started, the class name for an explicit intent, and otherwise
     * the action, a space and the data string, which is the form the market and mail assertions
     * compare against.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void buttonsOpenTheirScreensAndHelp() throws Exception {
        MainActivity activity = open();
        click(activity.findViewById(R.id.btnPlayGame));
        assertEquals(GameActivity.class.getName(), next(activity));
        click(activity.findViewById(R.id.btnRounds));
        assertEquals(RoundsActivity.class.getName(), next(activity));
        click(activity.findViewById(R.id.btnGetPoint));
        assertEquals(PointsActivity.class.getName(), next(activity));
        click(activity.findViewById(R.id.btnHelp));
        assertEquals(string(R.string.help_content), dialogMessage());
    }

    @Test
    public void menuRatesFeedsBackSharesAndShowsAbout() throws Exception {
        MainActivity activity = open();
        click(activity.findViewById(R.id.imageMenu));
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listMenu);
        // The menu lists four entries: rate, feedback, share and about, in that order.
        assertEquals(4, list.getCount());

        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        assertEquals("android.intent.action.VIEW market://details?id=net.cybelia.guess.movie", next(activity));
        // Choosing an entry also dismisses the popup.
        assertFalse(popup.isShowing());
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertEquals(Intent.ACTION_SENDTO + " mailto:" + string(R.string.feedback_email), next(activity));
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        idle();
        // Sharing opens a dialog titled share_app rather than starting an intent.
        TextView shareTitle = (TextView) dialog().findViewById(R.id.dialogTitle);
        assertEquals(string(R.string.share_app), shareTitle.getText().toString());
        list.performItemClick(null, 3, list.getItemIdAtPosition(3));
        Intent about = shadowOf(activity).getNextStartedActivity();
        // Robolectric does not launch started activities by itself, so the test builds
        // AboutActivity from the captured intent to read its version label.
        Activity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(string(R.string.version_format, "1.0.9"),
                ((TextView) aboutActivity.findViewById(R.id.textVersion)).getText().toString());
    }

    @Test
    public void backTwiceExitsAndTheRatingDialogComesOnceAfterTwoDays() throws Exception {
        ConfigManager config = new ConfigManager(mApp);
        MainActivity activity = open();
        long start = config.getStartAppTime();
        // The first open stores a non-zero start time, and a later open leaves it unchanged.
        assertTrue(start > 0);
        open();
        assertEquals(start, config.getStartAppTime());                 // stored once

        activity.onBackPressed();
        assertEquals(string(R.string.exit_again), ShadowToast.getTextOfLatestToast());
        // Within the first two days, the first back press shows only the exit toast, and the
        // second one finishes.
        assertNull(dialog());                                           // not two days yet
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        adsOn();
        // Moves the start time back 3 days (259,200,000 ms), past the two-day mark of 172,800,000
        // ms; with ads on as well, the first back press then brings up the rating dialog.
        config.setStartAppTime(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000);
        activity = open();
        activity.onBackPressed();
        click(dialog(), R.id.button2);                                  // 好评鼓励
        assertEquals("android.intent.action.VIEW market://details?id=net.cybelia.guess.movie", next(activity));
        // Rating marks the current version as liked, so the next open shows no dialog on back.
        assertTrue(config.getLikeAppOfVersion());
        activity = open();
        activity.onBackPressed();
        assertNull(dialog());
    }

    @Test
    public void complainingAlsoMarksTheVersionRated() throws Exception {
        adsOn();
        ConfigManager config = new ConfigManager(mApp);
        // Same setup as the rating case: ads on and a start time three days back.
        config.setStartAppTime(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000);
        MainActivity activity = open();
        activity.onBackPressed();
        click(dialog(), R.id.button1);                                  // 我要吐槽
        assertEquals(Intent.ACTION_SENDTO + " mailto:" + string(R.string.feedback_email), next(activity));
        // Choosing to complain opens a feedback mail and still marks the version as rated, so the
        // prompt does not come back.
        assertTrue(config.getLikeAppOfVersion());
    }

    /**
     * A single AppVersion row with versionCode 10 whose apk path does not exist; the test expects
     * it to count as newer than the installed app.
     */
    private static final String NEWER = "{'AppVersion':[{'versionCode':10,'versionName':'1.1.0','updateLog':'新题目',"
            + "'path':{'filename':'a.apk','url':'file:///nonexistent/a.apk'}}]}";

    @Test
    public void aNewerVersionIsOfferedAndUpdatingAsksForStorage() throws Exception {
        server(NEWER);
        MainActivity activity = open();
        // The update offer is started from the application context, so it is read from the
        // application shadow and not from the activity.
        Intent offer = shadowOf(mApp).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), offer.getComponent().getClassName());
        Activity update = Robolectric.buildActivity(UpdateDialogActivity.class, offer).setup().get();
        // Takes the first child of the dialog's content view and clicks its second child, which
        // the test treats as the update button; the click must request storage permission on
        // MainActivity with AppUpdateAgent's request code.
        ViewGroup screen = (ViewGroup) ((ViewGroup) update.findViewById(android.R.id.content)).getChildAt(0);
        click(screen.getChildAt(1));                                    // 立即更新, button 6
        assertEquals(AppUpdateAgent.PERMISSION_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void nothingNewerOffersNothing() throws Exception {
        // No server stub is set in this test, and opening starts no update dialog.
        open();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void forceUpdateSaysNoNetworkOrNewest() throws Exception {
        MainActivity activity = open();
        // The PermissionAgent is tied to the open MainActivity, as forceUpdate requires one.
        PermissionAgent agent = PermissionAgent.create(activity);
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Application.CONNECTIVITY_SERVICE);
        // With no active network, forceUpdate toasts no_network at once, without idling.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppUpdateAgent.forceUpdate(mApp, agent);
        assertEquals(string(R.string.no_network), ShadowToast.getTextOfLatestToast());

        // With a connected Wi-Fi network and no newer version served, the check toasts
        // version_is_newest after idling.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppUpdateAgent.forceUpdate(mApp, agent);
        idle();
        assertEquals(string(R.string.version_is_newest), ShadowToast.getTextOfLatestToast());
    }
}
