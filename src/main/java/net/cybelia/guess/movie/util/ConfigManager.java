/*
 * Named settings over SettingsUtils: each getter and setter maps to one fixed key, and some keys
 * get the app's version code appended. Daily award flags store the date of the last award as a
 * yyyyMMdd string and report true while that differs from today, so each award can be given once
 * per calendar day. Per-version flags end with the version code, so a new release starts with
 * fresh keys.
 */
package net.cybelia.guess.movie.util;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * 应用设置，保存在SettingsUtils中；每日奖励按日期、评价按版本记录
 */
public class ConfigManager {

    private static final String KEY_AGREE_PRIVACY_POLICY = "key_agree_privacy_policy";
    private static final String KEY_ROUNDS = "key_rounds";
    private static final String KEY_START_APP_TIME = "key_start_app_time";
    /**
     * Keys ending in "_" are prefixes that get the version code appended; version code 12 gives
     * "key_like_app_of_version_12".
     */
    private static final String KEY_LIKE_APP_OF_VERSION = "key_like_app_of_version_";
    private static final String KEY_CREATE_SHORT_CUT = "key_create_short_cut";
    private static final String KEY_AWARD_POINTS_FOR_CHECK_IN = "key_award_points_for_check_in";
    private static final String KEY_AWARD_POINTS_FOR_CLICK_ADS = "key_award_points_for_click_ads";
    private static final String KEY_AWARD_POINTS_FOR_WATCH_VIDEO = "key_award_points_for_watch_video";
    private static final String KEY_AWARD_POINTS_FOR_LIKE_APP_OF_VERSION = "key_award_points_for_like_app_of_version_";

    /**
     * Needed only to look up the version code for the per-version keys.
     */
    private Context mContext;

    public ConfigManager(Context context) {
        mContext = context;
    }

    public boolean getAgreePrivacyPolicy() {
        return SettingsUtils.getBoolean(KEY_AGREE_PRIVACY_POLICY);
    }

    public void setAgreePrivacyPolicy(boolean agree) {
        SettingsUtils.putBoolean(KEY_AGREE_PRIVACY_POLICY, agree);
    }

    public int getRounds() {
        return SettingsUtils.getInt(KEY_ROUNDS);
    }

    public void setRounds(int rounds) {
        SettingsUtils.putInt(KEY_ROUNDS, rounds);
    }

    public long getStartAppTime() {
        return SettingsUtils.getLong(KEY_START_APP_TIME);
    }

    public void setStartAppTime(long time) {
        SettingsUtils.putLong(KEY_START_APP_TIME, time);
    }

    public boolean getLikeAppOfVersion() {
        // If the version code lookup fails it is 0, and the key becomes
        // "key_like_app_of_version_0".
        return SettingsUtils.getBoolean(KEY_LIKE_APP_OF_VERSION + NormalUtils.getAppVersionCode(mContext));
    }

    public void setLikeAppOfVersion(boolean like) {
        SettingsUtils.putBoolean(KEY_LIKE_APP_OF_VERSION + NormalUtils.getAppVersionCode(mContext), like);
    }

    public boolean getCreateShortCut() {
        return SettingsUtils.getBoolean(KEY_CREATE_SHORT_CUT);
    }

    /**
     * 今天是否还可以签到奖励
     */
    public boolean getAwardPointsForCheckIn() {
        // If today's string is stored, this returns false until the local date changes, then true
        // again.
        return !today().equals(SettingsUtils.getString(KEY_AWARD_POINTS_FOR_CHECK_IN));
    }

    public void setAwardPointsForCheckIn() {
        // Records today's date, so the check returns false for the rest of the day.
        SettingsUtils.putString(KEY_AWARD_POINTS_FOR_CHECK_IN, today());
    }

    public boolean getAwardPointsForClickAds() {
        return !today().equals(SettingsUtils.getString(KEY_AWARD_POINTS_FOR_CLICK_ADS));
    }

    public void setAwardPointsForClickAds() {
        SettingsUtils.putString(KEY_AWARD_POINTS_FOR_CLICK_ADS, today());
    }

    public boolean getAwardPointsForWatchVideo() {
        return !today().equals(SettingsUtils.getString(KEY_AWARD_POINTS_FOR_WATCH_VIDEO));
    }

    public void setAwardPointsForWatchVideo() {
        SettingsUtils.putString(KEY_AWARD_POINTS_FOR_WATCH_VIDEO, today());
    }

    /**
     * 当前版本是否已给过评价奖励
     */
    public boolean getAwardPointsForLikeAppOfVersion() {
        // Uses a key separate from the like flag, so liking and being rewarded for it are tracked
        // apart within one version.
        return SettingsUtils.getBoolean(KEY_AWARD_POINTS_FOR_LIKE_APP_OF_VERSION + NormalUtils.getAppVersionCode(mContext));
    }

    public void setAwardPointsForLikeAppOfVersion(boolean award) {
        SettingsUtils.putBoolean(KEY_AWARD_POINTS_FOR_LIKE_APP_OF_VERSION + NormalUtils.getAppVersionCode(mContext), award);
    }

    private static String today() {
        // Formats the current time in the device's default time zone, so the day rolls over at
        // local midnight.
        return DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
    }
}
