/*
 * Bmob row for one online setting with key, value and type; it has no setters here, and
 * LocalOnlineConfig copies its fields for local storage.
 */
package net.cybelia.guess.movie.bmob;

import cn.bmob.v3.BmobObject;

/**
 * 在线配置参数
 */
public class OnlineConfig extends BmobObject {

    private String key;
    private String value;
    private String type;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
