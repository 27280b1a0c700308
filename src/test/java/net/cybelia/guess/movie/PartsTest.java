/*
 * Checks the helper classes directly under Robolectric: the SettingsUtils key store in LitePal
 * rows, the PointsManager balance, OnlineConfigAgent's fetch, cache and typed getters,
 * ConfigManager's daily and per-version flags, PermissionUtils messages, PermissionAgent when the
 * permission is already held, and the clipboard and JSON helpers. Most tests read state back
 * through the same singleton or table they wrote to.
 */
package net.cybelia.guess.movie;

import static net.cybelia.guess.movie.TestSupport.config;
import static net.cybelia.guess.movie.TestSupport.idle;
import static net.cybelia.guess.movie.TestSupport.server;
import static net.cybelia.guess.movie.TestSupport.string;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.cybelia.guess.movie.activity.AboutActivity;
import net.cybelia.guess.movie.litepal.LocalOnlineConfig;
import net.cybelia.guess.movie.litepal.SettingsPreference;
import net.cybelia.guess.movie.permission.PermissionAgent;
import net.cybelia.guess.movie.util.ClipboardUtils;
import net.cybelia.guess.movie.util.ConfigManager;
import net.cybelia.guess.movie.util.JsonUtils;
import net.cybelia.guess.movie.util.OnlineConfigAgent;
import net.cybelia.guess.movie.util.PermissionUtils;
import net.cybelia.guess.movie.util.PointsManager;
import net.cybelia.guess.movie.util.SettingsUtils;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void settingsKeepOneRowAKey() {
        // A second putInt on the same key replaces the value; the LitePal count on
        // SettingsPreference proves there is still one row.
        assertFalse(SettingsUtils.hasKey("k"));
        SettingsUtils.putInt("k", 1);
        SettingsUtils.putInt("k", 2);
        assertEquals(2, SettingsUtils.getInt("k"));
        assertEquals(1, DataSupport.where("key = ?", "k").find(SettingsPreference.class).size());
        // removeKey reports true for an existing key, and getInt then falls back to the default
        // given, here 7.
        assertTrue(SettingsUtils.removeKey("k"));
        assertFalse(SettingsUtils.hasKey("k"));
        assertEquals(7, SettingsUtils.getInt("k", 7));
    }

    @Test
    public void pointsAreSpentOnlyWhenTheBalanceAllows() {
        PointsManager points = PointsManager.getInstance();
        // Spending 5 from a balance of 4 is refused and leaves 4; spending exactly the balance
        // succeeds and leaves 0.
        assertTrue(points.awardPoints(4));
        assertFalse(points.spendPoints(5));
        assertEquals(4, points.queryPoints());
        assertTrue(points.spendPoints(4));
        assertEquals(0, points.queryPoints());
    }

    @Test
    public void onlineConfigIsCachedOnceInHalfAnHourAndKeptWhenAFetchFails() throws Exception {
        OnlineConfigAgent agent = OnlineConfigAgent.getInstance();
        server("{'OnlineConfig':[{'objectId':'a','key':'pay_state','value':'3','type':'integer','updatedAt':'1'}]}");
        agent.updateOnlineConfig();
        idle();
        // The first fetch caches pay_state as 3.
        assertEquals(3, agent.getConfigParams("pay_state", 0));
        // A key absent from the served rows still reads as "nothing" rather than the null default
        // passed in.
        assertEquals("nothing", agent.getConfigParams("block_ads9", (String) null));

        server("{'OnlineConfig':[{'objectId':'a','key':'pay_state','value':'1','type':'integer','updatedAt':'2'}]}");
        agent.updateOnlineConfig();
        idle();
        assertEquals(3, agent.getConfigParams("pay_state", 0));        // not fetched again yet

        // Removing the stored update time clears the throttle, so this fetch really goes out; an
        // empty payload then counts as a failure, and the cached 3 stays.
        SettingsUtils.removeKey("key_online_config_update_time");
        server("{}");
        agent.updateOnlineConfig();
        idle();
        assertEquals(3, agent.getConfigParams("pay_state", 0));        // a failed fetch keeps the cache
    }

    @Test
    public void onlineConfigGettersReadOnlyTheirType() {
        OnlineConfigAgent agent = OnlineConfigAgent.getInstance();
        // The rows are stored directly with their types, as the string and array cases below
        // require.
        config("flag", "true", "boolean");
        config("count", "5", "string");
        config("list", "[\"a\",\"b\"]", "array");
        assertTrue(agent.getConfigParams("flag", false));
        // count is typed string, so the integer getter ignores it and returns the default 9, while
        // the string getter returns "5".
        assertEquals(9, agent.getConfigParams("count", 9));
        assertEquals("5", agent.getConfigParams("count", (String) null));
        assertEquals(Arrays.asList("a", "b"), agent.getConfigParams("list"));
        // The list getter returns null for a key that is not array-typed.
        assertNull(agent.getConfigParams("count"));
        // The no-argument getter joins rows in insertion order as key--value--type with a dashed
        // separator line, and returns null once the table is empty.
        assertEquals("flag--true--boolean\n------------------\ncount--5--string\n------------------\nlist--[\"a\",\"b\"]--array",
                agent.getConfigParams());
        DataSupport.deleteAll(LocalOnlineConfig.class);
        assertNull(agent.getConfigParams());
    }

    @Test
    public void dailyAwardsOpenAgainTheNextDayAndVersionFlagsFollowTheVersion() throws Exception {
        ConfigManager config = new ConfigManager(mApp);
        // The check-in award is open at first and closes once it is set for today.
        assertTrue(config.getAwardPointsForCheckIn());
        config.setAwardPointsForCheckIn();
        assertFalse(config.getAwardPointsForCheckIn());
        // Storing an old day stamp under the check-in key reopens the award, since it no longer
        // matches today.
        SettingsUtils.putString("key_award_points_for_check_in", "20000101");
        assertTrue(config.getAwardPointsForCheckIn());

        config.setLikeAppOfVersion(true);
        config.setAwardPointsForLikeAppOfVersion(true);
        // Installing package info with versionCode 10 changes the running version, so both
        // per-version flags read false again.
        PackageInfo info = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0);
        info.versionCode = 10;
        shadowOf(mApp.getPackageManager()).installPackage(info);
        assertFalse(config.getLikeAppOfVersion());
        assertFalse(config.getAwardPointsForLikeAppOfVersion());
    }

    @Test
    public void permissionMessagesNameEachMissingGroupOnce() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        // The two storage permissions map to one group, so storage is named once, with camera as
        // the second group.
        assertEquals(string(R.string.refuse_function_permission_message_format2,
                string(R.string.permission_group_storage), string(R.string.permission_group_camera)),
                PermissionUtils.getRefuseFunctionPermissionMessage(mApp, permissions));
        // Once camera is granted, only the storage group remains in the open-settings message.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(string(R.string.open_function_permission_message_format, string(R.string.permission_group_storage)),
                PermissionUtils.getOpenFunctionPermissionMessage(mApp, permissions));
        shadowOf(mApp).grantPermissions(permissions);
        // When every permission is held, the allow message is null.
        assertNull(PermissionUtils.getAllowAppPermissionMessage(mApp, permissions));
    }

    @Test
    public void thePermissionAgentActsAtOnceWhenThePermissionsAreHeld() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        final boolean[] called = {false};
        // The permission is already held, so the callback runs synchronously inside
        // onHasPermission and no system request is made.
        PermissionAgent.create(activity).requestMorePermissions(new String[]{Manifest.permission.CAMERA}, 1)
                .onHasPermission(new PermissionAgent.Action() {
                    @Override
                    public void call() {
                        called[0] = true;
                    }
                });
        assertTrue(called[0]);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void clipboardAndJsonHelpers() {
        ClipboardUtils.copy(mApp, "  激活码 ");
        // The pasted text comes back without the surrounding spaces that were copied.
        assertEquals("激活码", ClipboardUtils.paste(mApp));
        assertArrayEquals(new Object[]{"a", "b"}, JsonUtils.getInstance().toList("[\"a\",\"b\"]", String.class).toArray());
        // Malformed JSON makes toList return null rather than throw.
        assertNull(JsonUtils.getInstance().toList("{", String.class));
    }
}
