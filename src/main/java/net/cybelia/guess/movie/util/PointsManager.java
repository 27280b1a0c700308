/*
 * Keeps the player's point balance in the SettingsUtils key-value store under one key, through a
 * lazily created shared instance. Every operation reads the stored value fresh, so no balance is
 * cached, and a missing key reads as 0.
 */
package net.cybelia.guess.movie.util;

public class PointsManager {

    private static final String KEY_POINTS = "key_points";

    private static PointsManager mPointsManager;

    public static PointsManager getInstance() {
        if (mPointsManager == null) {
            mPointsManager = new PointsManager();
        }
        return mPointsManager;
    }

    /**
     * 积分奖励
     * @param points
     * @return 是否奖励成功
     */
    public boolean awardPoints(int points) {
        int currentPoints = queryPoints();
        return SettingsUtils.putInt(KEY_POINTS, currentPoints + points);
    }

    /**
     * 花费积分
     * @param points
     * @return 是否支付成功
     */
    public boolean spendPoints(int points) {
        int currentPoints = queryPoints();
        // Spending more than the balance writes nothing and returns false; with 30 points, a cost
        // of 50 leaves 30.
        if (currentPoints >= points) {
            return SettingsUtils.putInt(KEY_POINTS, currentPoints - points);
        }
        return false;
    }

    /**
     * 查询积分
     * @return 当前剩余积分
     */
    public int queryPoints() {
        return SettingsUtils.getInt(KEY_POINTS, 0);
    }

}
