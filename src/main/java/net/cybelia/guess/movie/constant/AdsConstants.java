/*
 * Holds constant string identifiers for an ad SDK: one app ID plus splash, banner and interstitial
 * slot IDs.
 */
package net.cybelia.guess.movie.constant;

public class AdsConstants {
    // 广点通
    public static final String GDT_APPID = "YOUR_GDT_APP_ID";
    public static final String GDT_SPLASH_ID = "YOUR_GDT_SPLASH_ID";
    public static final String GDT_BANNER_ID = "YOUR_GDT_BANNER_ID";
    public static final String GDT_INTERSTITIAL_ID = "YOUR_GDT_INTERSTITIAL_ID";
}
