/*
 * LitePal row holding one string setting value under its key.
 */
package net.cybelia.guess.movie.litepal;

import org.litepal.crud.DataSupport;

/**
 * 本地设置，一个键一行
 */
public class SettingsPreference extends DataSupport {

    private String key;
    private String value;

    /**
     * No-argument constructor that LitePal uses to read rows back.
     */
    public SettingsPreference() {
    }

    public SettingsPreference(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
