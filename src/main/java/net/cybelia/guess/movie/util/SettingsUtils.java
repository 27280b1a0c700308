/*
 * Stores settings as key-value string rows in the LitePal SettingsPreference table, with typed put
 * and get helpers that convert through String.valueOf and the matching parse method. Writes update
 * the existing row for a key or insert a new one, and reads take the first matching row.
 */
package net.cybelia.guess.movie.util;

import android.content.ContentValues;

import java.util.List;

import net.cybelia.guess.movie.litepal.SettingsPreference;

import org.litepal.crud.DataSupport;

public class SettingsUtils {

    public static boolean putBoolean(String key, boolean value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putDouble(String key, double value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putFloat(String key, float value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putInt(String key, int value) {
        return putString(key, String.valueOf(value));
    }

    public static boolean putLong(String key, long value) {
        return putString(key, String.valueOf(value));
    }

    /**
     * Returns true when the update touched at least one row or the new row saved; checking hasKey
     * first keeps one row per key as long as writes go through here.
     */
    public static boolean putString(String key, String value) {
        if (hasKey(key)) {
            ContentValues values = new ContentValues();
            values.put("value", value);
            return DataSupport.updateAll(SettingsPreference.class, values, "key = ?", key) > 0;
        } else {
            SettingsPreference settingsPreference = new SettingsPreference(key, value);
            return settingsPreference.save();
        }
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Boolean.parseBoolean yields true only for "true" ignoring case, so any other stored text
     * reads as false rather than defaultValue.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        String val = getString(key);
        if (val != null) {
            return Boolean.parseBoolean(val);
        }
        return defaultValue;
    }

    public static double getDouble(String key) {
        return getDouble(key, 0.0D);
    }

    public static double getDouble(String key, double defaultValue) {
        String val = getString(key);
        if (val != null) {
            return Double.parseDouble(val);
        }
        return defaultValue;
    }

    public static float getFloat(String key) {
        return getFloat(key, 0.0F);
    }

    public static float getFloat(String key, float defaultValue) {
        String val = getString(key);
        if (val != null) {
            return Float.parseFloat(val);
        }
        return defaultValue;
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * A missing key returns defaultValue, but stored text that is not an integer, such as a value
     * written by putDouble, makes Integer.parseInt throw NumberFormatException.
     */
    public static int getInt(String key, int defaultValue) {
        String val = getString(key);
        if (val != null) {
            return Integer.parseInt(val);
        }
        return defaultValue;
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defaultValue) {
        String val = getString(key);
        if (val != null) {
            return Long.parseLong(val);
        }
        return defaultValue;
    }

    public static String getString(String key) {
        // If several rows share the key only the first returned is read; null means no row
        // matched.
        List<SettingsPreference> settingsPreferenceList = DataSupport.where("key = ?", key).find(SettingsPreference.class);
        if (settingsPreferenceList != null && settingsPreferenceList.size() > 0) {
            SettingsPreference sp = settingsPreferenceList.get(0);
            if (sp != null) {
                return sp.getValue();
            }
        }
        return null;
    }

    public static boolean removeKey(String key) {
        // True only if at least one row was deleted, so removing an absent key returns false.
        return DataSupport.deleteAll(SettingsPreference.class, "key = ?", key) > 0;
    }

    public static boolean hasKey(String key) {
        return DataSupport.isExist(SettingsPreference.class, "key = ?", key);
    }

}
