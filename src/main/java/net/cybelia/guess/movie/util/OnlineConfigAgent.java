/*
 * Keeps a local LitePal copy of key, value and type records fetched from Bmob, and answers typed
 * lookups from that copy. updateOnlineConfig fetches at most once per interval, measured from a
 * timestamp kept through SettingsUtils. A successful non-empty fetch replaces every local row,
 * adds a block_ads9 row when the server sent none, and records the time. The getConfigParams
 * overloads read the local row for a key and parse its value only when the stored type matches the
 * requested one; otherwise they return the caller's default.
 */
package net.cybelia.guess.movie.util;

import android.text.format.DateFormat;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.guess.movie.bmob.OnlineConfig;
import net.cybelia.guess.movie.litepal.LocalOnlineConfig;

import org.litepal.crud.DataSupport;

/**
 * 在线配置参数，从Bmob拉取后缓存到本地，并按类型读取
 */
public class OnlineConfigAgent {

    /**
     * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    private static final long ONLINE_CONFIG_UPDATE_INTERVAL = 30 * 60 * 1000;
    private static final String KEY_ONLINE_CONFIG_UPDATE_TIME = "key_online_config_update_time";
    /**
     * Object id given to the block_ads9 row that is built locally when the server sends none.
     */
    private static final String DEFAULT_OBJECT_ID = "a1b2c3d4e5";
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd kk:mm:ss";
    private static final String DEFAULT_BLOCK_ADS_VALUE = "nothing";

    private static OnlineConfigAgent mInstance;

    public static OnlineConfigAgent getInstance() {
        if (mInstance == null) {
            mInstance = new OnlineConfigAgent();
        }
        return mInstance;
    }

    /**
     * Static and public, so setDebugMode on any reference switches logging for every caller.
     */
    public static boolean LOG = false;
    public static String TAG = "OnlineConfigAgent";

    public void setDebugMode(boolean isDebug) {
        LOG = isDebug;
    }

    /**
     * 判断是否需要更新在线数据，需要时从服务器拉取并保存到本地
     */
    public void updateOnlineConfig() {
        // Before the first success the stored time is 0, so the interval equals the whole current
        // time and a fetch runs. With a last update 10 minutes ago, 600,000 ms is below 1,800,000
        // and nothing is fetched.
        long timeInterval = System.currentTimeMillis() - getOnlineConfigUpdateTime();
        log("interval is " + (timeInterval / 1000) + "s,update interval is " + (ONLINE_CONFIG_UPDATE_INTERVAL / 1000) + "s");
        if (timeInterval >= ONLINE_CONFIG_UPDATE_INTERVAL) {
            log("need update online config!");
            BmobQuery<OnlineConfig> bmobQuery = new BmobQuery<>();
            // Only these four fields are requested, with the most recently updated rows first.
            bmobQuery.addQueryKeys("objectId,key,value,type");
            bmobQuery.order("-updatedAt");
            bmobQuery.findObjects(new FindListener<OnlineConfig>() {
                @Override
                public void done(List<OnlineConfig> list, BmobException e) {
                    if (e == null) {
                        // Every successful response clears the local table, even an empty
                        // response. With an empty list nothing is saved and the timestamp stays
                        // old, so the next call fetches again.
                        DataSupport.deleteAll(LocalOnlineConfig.class);
                        if (list != null && list.size() > 0) {
                            boolean needAdd = true;
                            List<LocalOnlineConfig> onlineConfigList = new ArrayList<LocalOnlineConfig>();
                            for (OnlineConfig onlineConfig : list) {
                                if (onlineConfig != null) {
                                    // A server row with this key stops the locally built default
                                    // from being added.
                                    if ("block_ads9".equals(onlineConfig.getKey())) {
                                        needAdd = false;
                                    }
                                    LocalOnlineConfig localOnlineConfig = new LocalOnlineConfig(onlineConfig);
                                    onlineConfigList.add(localOnlineConfig);
                                    log(localOnlineConfig.toString());
                                }
                            }
                            if (needAdd) {
                                // The added row carries the value nothing, the type string, and
                                // the current time as both of its dates.
                                LocalOnlineConfig onlineConfig = getCurrentBlockAds();
                                onlineConfigList.add(onlineConfig);
                                log(onlineConfig.toString() + "(add)");
                            }
                            DataSupport.saveAll(onlineConfigList);
                            long currentTime = System.currentTimeMillis();
                            // The time is stored only after a non-empty save, so errors and empty
                            // results are retried on the next call.
                            setOnlineConfigUpdateTime(currentTime);
                            log("update online config success!");
                        }
                    } else {
                        // A failed query leaves the local rows and the timestamp as they were.
                        log("update online config failure!");
                        log("error:" + e.getErrorCode() + "," + e.getMessage());
                    }
                }
            });
        } else {
            log("no need update online config!");
        }
    }

    private LocalOnlineConfig getCurrentBlockAds() {
        String currentDate = DateFormat.format(DEFAULT_DATE_FORMAT, System.currentTimeMillis()).toString();
        return new LocalOnlineConfig(DEFAULT_OBJECT_ID, "block_ads9", DEFAULT_BLOCK_ADS_VALUE, "string", null, currentDate, currentDate);
    }

    /**
     * Returns the default when the key has no row or its type is not boolean. parseBoolean does
     * not throw, and it gives false for any text other than true, ignoring case.
     */
    public boolean getConfigParams(String key, boolean value) {
        LocalOnlineConfig onlineConfig = getOnlineConfig(key);
        if (onlineConfig != null) {
            String strValue = onlineConfig.getValue();
            if ("boolean".equals(onlineConfig.getType())) {
                try {
                    value = Boolean.parseBoolean(strValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Keeps the default on a missing row, on a type other than integer, or on text that parseInt
     * rejects: a row of type integer with value 12a keeps the default.
     */
    public int getConfigParams(String key, int value) {
        LocalOnlineConfig onlineConfig = getOnlineConfig(key);
        if (onlineConfig != null) {
            String strValue = onlineConfig.getValue();
            if ("integer".equals(onlineConfig.getType())) {
                try {
                    value = Integer.parseInt(strValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * Same rules with the type long; a parse failure is printed and the default kept.
     */
    public long getConfigParams(String key, long value) {
        LocalOnlineConfig onlineConfig = getOnlineConfig(key);
        if (onlineConfig != null) {
            String strValue = onlineConfig.getValue();
            if ("long".equals(onlineConfig.getType())) {
                try {
                    value = Long.parseLong(strValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * The float and double overloads follow the same rules, each with its own type name.
     */
    public float getConfigParams(String key, float value) {
        LocalOnlineConfig onlineConfig = getOnlineConfig(key);
        if (onlineConfig != null) {
            String strValue = onlineConfig.getValue();
            if ("float".equals(onlineConfig.getType())) {
                try {
                    value = Float.parseFloat(strValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    public double getConfigParams(String key, double value) {
        LocalOnlineConfig onlineConfig = getOnlineConfig(key);
        if (onlineConfig != null) {
            String strValue = onlineConfig.getValue();
            if ("double".equals(onlineConfig.getType())) {
                try {
                    value = Double.parseDouble(strValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * A row of type string replaces the default with its stored value, unparsed.
     */
    public String getConfigParams(String key, String value) {
        LocalOnlineConfig onlineConfig = getOnlineConfig(key);
        if (onlineConfig != null) {
            String strValue = onlineConfig.getValue();
            if ("string".equals(onlineConfig.getType())) {
                value = strValue;
            }
        }
        return value;
    }

    /**
     * No default here: returns null when the row is missing, when its type is not array, or when
     * JsonUtils cannot read the value as a JSON list of strings.
     */
    public List<String> getConfigParams(String key) {
        LocalOnlineConfig onlineConfig = getOnlineConfig(key);
        if (onlineConfig != null) {
            String value = onlineConfig.getValue();
            if ("array".equals(onlineConfig.getType())) {
                return JsonUtils.getInstance().toList(value, String.class);
            }
        }
        return null;
    }

    public LocalOnlineConfig getOnlineConfig(String key) {
        // Matches the key column exactly and returns the first row found, or null.
        List<LocalOnlineConfig> list = DataSupport.where("key = ?", key).find(LocalOnlineConfig.class);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Joins every local row as key--value--type, with a dashed separator between entries; returns
     * null when the table is empty.
     */
    public String getConfigParams() {
        List<LocalOnlineConfig> list = DataSupport.findAll(LocalOnlineConfig.class);
        if (list != null && list.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            LocalOnlineConfig onlineConfig;
            for (int index = 0; index < list.size(); index++) {
                onlineConfig = list.get(index);
                if (onlineConfig != null) {
                    buffer.append(onlineConfig.getKey() + "--" + onlineConfig.getValue() + "--" + onlineConfig.getType());
                    if (index < list.size() - 1) {
                        buffer.append("\n------------------\n");
                    }
                }
            }
            return buffer.toString();
        }
        return null;
    }

    /**
     * Returns 0 when no update has been recorded yet, which forces the first fetch.
     */
    private long getOnlineConfigUpdateTime() {
        return SettingsUtils.getLong(KEY_ONLINE_CONFIG_UPDATE_TIME, 0);
    }

    /**
     * Returns whatever SettingsUtils reports; the caller ignores it.
     */
    private boolean setOnlineConfigUpdateTime(long updateTime) {
        return SettingsUtils.putLong(KEY_ONLINE_CONFIG_UPDATE_TIME, updateTime);
    }

    private void log(String message) {
        if (LOG) {
            Log.i(TAG, message);
        }
    }
}
