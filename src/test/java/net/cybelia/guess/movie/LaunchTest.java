/*
 * Drives LoadingActivity under Robolectric through its launch flow: the consent dialog, the
 * permission request, the forced-permission dialogs and the ad splash, asserting which intent or
 * dialog follows each step. launch() gives a fresh, set-up activity after an idle step.
 * rationale() and answer() stand in for the system permission UI by setting the shadow's rationale
 * flag and calling onRequestPermissionsResult directly. Consent and online config are written
 * before launch() so that the activity sees them when it starts.
 */
package net.cybelia.guess.movie;

import static net.cybelia.guess.movie.TestSupport.adsOn;
import static net.cybelia.guess.movie.TestSupport.click;
import static net.cybelia.guess.movie.TestSupport.config;
import static net.cybelia.guess.movie.TestSupport.dialog;
import static net.cybelia.guess.movie.TestSupport.dialogMessage;
import static net.cybelia.guess.movie.TestSupport.idle;
import static net.cybelia.guess.movie.TestSupport.idleFor;
import static net.cybelia.guess.movie.TestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import net.cybelia.guess.movie.activity.BrowserActivity;
import net.cybelia.guess.movie.activity.LoadingActivity;
import net.cybelia.guess.movie.activity.MainActivity;
import net.cybelia.guess.movie.util.ConfigManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Builds a new LoadingActivity through setup() (create, start, resume) and idles before
     * returning it; every call yields a separate instance, which lets the first test check what
     * survives into a second launch.
     */
    private LoadingActivity launch() throws InterruptedException {
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * Applies the same rationale flag to every permission in LoadingActivity.PERMISSIONS; the
     * forced-permission test uses true for a plain earlier refusal and false for a refusal with
     * "don't ask again".
     */
    private void rationale(boolean show) {
        for (String permission : LoadingActivity.PERMISSIONS) {
            shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    /**
     * The grant-results array passed on is always a fresh int array of zeros, equal to
     * PackageManager.PERMISSION_GRANTED whatever grant is; the two cases differ only in whether
     * the application shadow holds the permissions.
     */
    private void answer(LoadingActivity activity, boolean grant) {
        if (grant) {
            shadowOf(mApp).grantPermissions(LoadingActivity.PERMISSIONS);
        }
        activity.onRequestPermissionsResult(LoadingActivity.PERMISSION_REQUEST_CODE, LoadingActivity.PERMISSIONS,
                new int[LoadingActivity.PERMISSIONS.length]);
    }

    @Test
    public void firstLaunchAgreesAsksPermissionsAndOpensMain() throws Exception {
        // No consent is stored yet, so the first launch must show the privacy dialog.
        LoadingActivity activity = launch();
        assertNotNull(dialog());
        click(dialog(), R.id.button2);                                  // 同意
        // Agreeing persists consent and is followed at once by a permission request carrying the
        // activity's request code.
        assertTrue(new ConfigManager(mApp).getAgreePrivacyPolicy());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(LoadingActivity.PERMISSION_REQUEST_CODE, shadow.getLastRequestedPermission().requestCode);

        answer(activity, false);                                        // a refusal leads on too
        // A back press while waiting must not finish the loading screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Within 1000 ms of idling after the permission answer, MainActivity is started and the
        // loading screen finishes.
        idleFor(1000);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        LoadingActivity again = launch();                               // consent is remembered
        assertNull(dialog());
        // The second launch skips the dialog but still requests permissions.
        assertNotNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void instructionLinksOpenTheBrowserAndDisagreeCloses() throws Exception {
        LoadingActivity activity = launch();
        // The instructions text carries exactly two clickable spans; the second one opens the
        // privacy policy.
        TextView text = (TextView) dialog().findViewById(R.id.textUseInstructions);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(text);
        // The span starts BrowserActivity with the privacy policy title and its URL as extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(string(R.string.privacy_policy), intent.getStringExtra("extra_title"));
        assertEquals("http://www.app-site.example/privacy_policy.html", intent.getStringExtra("extra_url"));

        click(dialog(), R.id.button1);                                  // 不同意
        assertTrue(activity.isFinishing());
        // Disagreeing finishes the activity and leaves consent unset.
        assertFalse(new ConfigManager(mApp).getAgreePrivacyPolicy());
    }

    @Test
    public void forcedPermissionsShowTheAllowThenTheSettingsDialog() throws Exception {
        // Consent is stored up front, so this launch goes straight to the system permission
        // request.
        new ConfigManager(mApp).setAgreePrivacyPolicy(true);
        config("force_request_permission", "true", "boolean");
        LoadingActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        assertNotNull(shadow.getLastRequestedPermission());             // never asked yet: the system asks

        // With rationale true, a refusal brings up the allow dialog naming the phone and storage
        // groups.
        rationale(true);
        answer(activity, false);
        idle();
        assertEquals(string(R.string.allow_app_permission_message_format2,
                string(R.string.permission_group_phone), string(R.string.permission_group_storage)), dialogMessage());
        click(dialog(), R.id.button2);                                  // 允许: asks again
        assertEquals(LoadingActivity.PERMISSION_REQUEST_CODE, shadow.getLastRequestedPermission().requestCode);

        // With rationale false, the refusal counts as permanent, and the message shown starts with
        // the open-settings text for the same two groups; startsWith allows for further text after
        // it.
        rationale(false);
        answer(activity, false);                                        // refused with "don't ask again"
        idle();
        assertTrue(dialogMessage().startsWith(string(R.string.open_app_permission_message_format2,
                string(R.string.permission_group_phone), string(R.string.permission_group_storage))));
        click(dialog(), R.id.button2);                                  // 去设置
        // Going to settings starts the application-details settings screen and finishes the
        // loading screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedPermissionsCancelCloses() throws Exception {
        new ConfigManager(mApp).setAgreePrivacyPolicy(true);
        config("force_request_permission", "true", "boolean");
        LoadingActivity activity = launch();
        rationale(true);
        // A refusal with rationale shown leads to the allow dialog, whose cancel button must
        // finish the activity.
        answer(activity, false);
        idle();
        click(dialog(), R.id.button1);                                  // 取消
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withAdsOnTheSplashShowsAndItsDismissalOpensMain() throws Exception {
        // Consent is stored and ads are on, so after permissions are granted the splash path runs
        // instead of the plain delay.
        new ConfigManager(mApp).setAgreePrivacyPolicy(true);
        adsOn();
        LoadingActivity activity = launch();
        // Pops the pending intent so the null check further down only sees what is started later.
        shadowOf(activity).getNextStartedActivity();                    // the permission request
        answer(activity, true);
        idle();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.splashContainer);
        // The splash container receives exactly one child view once permissions are granted.
        assertEquals(1, container.getChildCount());
        // MainActivity must not start within 2000 ms but must be started by 3000 ms, which pins
        // the splash dismissal between those points.
        idleFor(2000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleFor(1000);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
